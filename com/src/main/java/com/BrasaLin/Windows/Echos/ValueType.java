package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;

/**
 * The station tables of the ECHOS test wizard: a {@link StringSource} under the name that wizard uses.
 */
public class ValueType extends StringSource
{
    public ValueType(Table_Abstract shotTable, Table_Abstract recTable)
    {
        super(shotTable, recTable);
    }
}
