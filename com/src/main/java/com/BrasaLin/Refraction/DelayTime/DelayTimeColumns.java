package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionHelper;

public class DelayTimeColumns
{

    private static final String[] columnNames;

    // Decode the encoded string table: two blocks of length-prefixed segments
    static
    {
        String[] decoded = new String[4];
        int count = 0;
        for (int block = 0; block < 2; block++)
        {
            String data = block == 0 ? "" : "";
            int dataLength = data.length();
            char segmentLength = '\u000e';
            int key = block == 0 ? 36 : 105;
            int pos = -1;
            if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true)
            {
                pos++;
                char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
                for (int n = 0; n < chars.length; n++)
                {
                    int mask;
                    switch (n % 7)
                    {
                        case 0:
                            mask = 112;
                            break;
                        case 1:
                            mask = 113;
                            break;
                        case 2:
                            mask = 70;
                            break;
                        case 3:
                            mask = 27;
                            break;
                        case 4:
                            mask = 24;
                            break;
                        case 5:
                            mask = 120;
                            break;
                        default:
                            mask = 11;
                            break;
                    }
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= dataLength) { break; }
                segmentLength = data.charAt(pos);
            }
        }
        columnNames = decoded;
    }

    public static void computeAllTables()
    {
        try {
            computeTable(RefractionHelper.getInstance().receiverTable());
            computeTable(RefractionHelper.getInstance().shotTable());
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public static void computeTable(Table_Abstract table)
    {
        try
        {
            int rmsColIndex = table.column_indexOfColumn(Pecos.getColNameDtAnisMag(1));
            int vcByfordindex = table.column_indexOfColumn(Pecos.getColNameVel(0));
            int vcLvlndex = table.column_indexOfColumn(Pecos.getColNameVel(1));
            int dtcolIndex = table.column_indexOfColumn(Pecos.getColNameDT(1));
            int destCol1 = table.column_append(columnNames[3], DataType.Double);
            int destCol2 = table.column_append(columnNames[0], DataType.Double);
            for (int i = 0; i< table.row_count(); ++i)
            {
                double vcByford, vcLvl, dtc, dtrms;
                vcByford = table.getDouble(i, vcByfordindex);
                vcLvl = table.getDouble(i, vcLvlndex);
                vcByford = Math.max(vcByford, 0.1 * vcLvl);
                vcByford = Math.min(vcByford, 0.99 * vcLvl);
                dtc = table.getDouble(i, dtcolIndex);
                dtrms = table.getDouble(i, rmsColIndex);
                dtc = Math.max(1.0, dtc);
                double z = 0.001 * dtc * (vcLvl * vcByford) / Math.sqrt(vcLvl * vcLvl - vcByford * vcByford);
                // Compute error in z from dt +/- rms
                double dtP = Math.max(0.001, 0.001 * (dtc + dtrms));
                double dtM = Math.max(0.001, 0.001 * (dtc - dtrms));
                double zM = z * vcLvl / Math.sqrt(z * z + dtM * dtM * vcLvl * vcLvl);
                double zP = z * vcLvl / Math.sqrt(z * z + dtP * dtP * vcLvl * vcLvl);

                double pRms = Math.max(zM, zP);
                double mRms = Math.min(zM, zP);
                table.putDouble(i, destCol1, pRms);
                table.putDouble(i, destCol2, mRms);
            }
            com.BrasaLin.Refraction.RefractionHelper.getInstance().getDatabase().updateColumn(table, columnNames[2]);
            com.BrasaLin.Refraction.RefractionHelper.getInstance().getDatabase().updateColumn(table, columnNames[1]);
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
}
