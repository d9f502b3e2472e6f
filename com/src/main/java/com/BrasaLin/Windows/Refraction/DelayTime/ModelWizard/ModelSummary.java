package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * Represents the first node in the tree, which shows values for the current selection
 */
public class ModelSummary {
    DelayTimeWizard model;
    Table_Abstract baseTable;
    Table_Abstract shotTable;

    String columnName;
    int velocityColumn = -1;
    int delayColumn = -1;
    int countColumn = -1;
    int flagColumn = -1;

    private static final String[] texts;

    // Decodes the length-prefixed, XOR-masked string table in two parts with separate keys.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0004';
        int position = -1;
        int key = 50;
        boolean lastPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            data = "";
            dataLength = data.length();
            segmentLength = '\u0006';
            position = -1;
            key = 113;
            lastPart = true;
        }
        texts = decoded;
    }

    public ModelSummary(DelayTimeWizard model) {
        try {
            this.model = model;

            baseTable = model.getReceiverTable();
            shotTable = model.getShotTable();
            columnName = texts[7];

            if (shotTable == null)
                return;
            if (baseTable == null)
                return;

            if (shotTable.column_exists(columnName))
                velocityColumn = shotTable.column_indexOfColumn(columnName);

            if (baseTable.column_exists(columnName))
                delayColumn = baseTable.column_indexOfColumn(columnName);

            if (shotTable.column_exists(texts[9]))
                countColumn = shotTable.column_indexOfColumn(texts[11]);

            if (baseTable.column_exists(texts[10]))
                flagColumn = baseTable.column_indexOfColumn(texts[8]);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }


    }


    @Override
    public String toString() {
        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();

        try{
            String retval = texts[12];
            SelectionState selection = model.getSelection();
            if (selection.shotMode) {
                int count = model.getShotCount();
                if (selection.index >= 0 && selection.index < count) {
                    double vel = getVelocity(selection.index);
                    int flag = getIntValue(selection.index);

                    retval = texts[6] + String.format(texts[4], vel) + texts[1] + Integer.toString(flag);
                    return retval;
                }
                if (helpers == null)
                    return retval;
            }

            int count = model.getReceiverCount();
            if (selection.index >= 0 && selection.index < count) {
                double baseVelocity = getBaseDoubleValue(selection.index);
                int baseRefract = getBaseIntValue(selection.index);

                retval = texts[2] + String.format(texts[0], baseVelocity) + texts[5] + Integer.toString(baseRefract);
                return retval;
            }


            return retval;
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        return texts[3];

    }

    public int getIntValue(int row) throws Exception {
        int rc = 0;
        if (countColumn >= 0)
            rc = shotTable.getInt(row, this.countColumn);
        return rc;
    }

    public double getVelocity(int row) throws Exception {
        double velocity = 0;
        if (velocityColumn >= 0)
            velocity = shotTable.getDouble(row, this.velocityColumn);
        return velocity;
    }

    public int getBaseIntValue(int row) throws Exception {
        int rc = 0;
        if (flagColumn >= 0)
            rc = baseTable.getInt(row, this.flagColumn);
        return rc;
    }

    public double getBaseDoubleValue(int row) throws Exception {
        double velocity = 0;
        if (delayColumn >= 0)
            velocity = baseTable.getDouble(row, this.delayColumn);
        return velocity;
    }

}
