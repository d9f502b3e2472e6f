package com.BrasaLin.Action.Import;

/**
 * The import of an ECHOS line: the data the ECHOS wizard read from the survey (data source, data set, at most
 * maximumRows rows; -1 = all) and listed as files, imported like {@link ModelEntry} with its limits.
 */
public class EchosImport extends ModelEntry
{
    public final String dataSource;
    public final String dataSet;
    public final int maximumRows;

    public EchosImport(String dataSource, String dataSet, int maximumRows)
    {
        super();
        this.dataSource = dataSource == null ? "" : dataSource;
        this.dataSet = dataSet == null ? "" : dataSet;
        this.maximumRows = maximumRows;
    }

    @Override
    public String displayName()
    {
        String name = super.displayName();
        return dataSet.isEmpty() ? name : name + " " + dataSet;
    }
}
