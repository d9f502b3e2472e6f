/*
 * A modal Swing dialog that fills one column of the session's shot or receiver table with values
 * looked up in a SQL source table by nearest-key matching. The constructor picks the destination
 * table from tbl_type, sets the two single-value flags and builds the form. Picking a source table
 * in tableCombo calls handleGenericObjectListener, which reloads the column lists into the key and
 * target combos. Pressing OK runs applyFill, which turns down reserved output columns and then
 * hands off to one of three fill methods. Each fill method queries the source, copies the closest
 * match within 0.5 into each destination row and writes the column back through the session
 * database.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ColumnMatchDialog
extends JDialog
implements GenericObjectListener.Listener, ActionListener {
    /**
     * Compared case-insensitively with strings[10] and strings[22] in the constructor to choose
     * which session table is filled.
     */
    protected String tableType;
    protected RefractionHelper session;
    /**
     * Destination of every fill. If tbl_type matches neither label this stays null, construction
     * stops at its first use, and the exception goes to ExceptionMonitor.
     */
    protected Table_Abstract table;
    /**
     * Set once from columnHasSingleValue(strings[19]). When true, the second-key row is left off
     * the form, and applyFill uses it to choose a fill method.
     */
    protected boolean receiverSingleValue;
    protected int receiverIndex;
    /**
     * Set once from columnHasSingleValue(strings[1]). When true, the third-key row and checkbox
     * are left off the form, and applyFill then acts as if the checkbox were ticked.
     */
    protected boolean shotSingleValue;
    protected int shotIndex;
    protected JButton cancelButton;
    protected JButton okButton;
    protected ComboStringListWrapper tableCombo;
    protected ComboStringListWrapper targetColumnCombo;
    protected ComboStringListWrapper keyCombo;
    protected ComboStringListWrapper secondKeyCombo;
    protected ComboStringListWrapper thirdKeyCombo;
    /**
     * While ticked, thirdKeyCombo is disabled and applyFill takes the same branch as when
     * shotSingleValue is true.
     */
    protected JCheckBox thirdKeyCheckBox;
    protected ComboStringListWrapper valueColumnCombo;
    
    public ColumnMatchDialog(String tbl_type) {
        this.cancelButton = new JButton(strings[4]);
        this.okButton = new JButton(strings[8]);
        this.tableCombo = new ComboStringListWrapper();
        this.targetColumnCombo = new ComboStringListWrapper();
        this.keyCombo = new ComboStringListWrapper();
        this.secondKeyCombo = new ComboStringListWrapper();
        this.thirdKeyCombo = new ComboStringListWrapper();
        this.thirdKeyCheckBox = new JCheckBox(strings[11]);
        this.valueColumnCombo = new ComboStringListWrapper();
        try
        {
            this.tableType = tbl_type;
            this.session = RefractionHelper.getInstance();
            
            getContentPane().setLayout(new java.awt.BorderLayout());
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            try
            {
                if (this.tableType.equalsIgnoreCase(strings[10]))
                {
                    this.table = this.session.shotTable();
                }
            }
            catch (Exception e)
            {
                throw e;
            }
            try
            {
                if (this.tableType.equalsIgnoreCase(strings[22]))
                {
                    this.table = this.session.receiverTable();
                }
            }
            catch (Exception e)
            {
                throw e;
            }
            LinearLayoutWidget valueLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[2], 0);
            
            valueLayout.addComponent(this.valueColumnCombo, 0);
            this.valueColumnCombo.setStringArray(this.table.column_listOfNames());
            
            // Both flags must be set before the grid is built, because they decide which optional
            // rows are added below.
            this.shotSingleValue = this.table.columnHasSingleValue(strings[1]);
            this.receiverSingleValue = this.table.columnHasSingleValue(strings[19]);
            
            GridLayoutWidget gridLayout = mainLayout.createGridLayoutWidget(3, strings[20], 0);
            // Row index for the grid. It is bumped only when a row is actually added, so skipped
            // optional rows leave no gaps.
            int i = 0;
            try
            {
                gridLayout.addSimple(i++, new JLabel(strings[25]), this.tableCombo);
                
                gridLayout.addSimple(i++, new JLabel(strings[5]), this.keyCombo);
                if (!this.receiverSingleValue) {
                    gridLayout.addSimple(i++, new JLabel(strings[12]), this.secondKeyCombo);
                }
            }
            catch (Exception e)
            {
                throw e;
            }
            try
            {
                if (!this.shotSingleValue)
                {
                    gridLayout.addSimple(i++, new JLabel(strings[6]), this.thirdKeyCombo);
                    gridLayout.addSimple(i++, new JLabel(" "), this.thirdKeyCheckBox);
                    this.thirdKeyCheckBox.addActionListener(this);
                }
            }
            catch (Exception e)
            {
                throw e;
            }
            gridLayout.addSimple(i++, new JLabel(strings[0]), this.targetColumnCombo);
            
            // Column combos are filled later, by display or by this listener. The listener fires
            // when the selected source table changes.
            this.tableCombo.listener().addListener(this);
            this.tableCombo.setStringArray(this.session.getSqlSource().listTables());
            String tblname = this.tableCombo.getSelectedString();
            this.session.getSqlSource().listColumns(tblname);
            
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(this.okButton, 0);
            buttonLayout.addComponent(this.cancelButton, 0);
            buttonLayout.addStretch(10);
            
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            
            getContentPane().add(mainLayout, strings[15]);
            getContentPane().add(buttonLayout, strings[24]);
            
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            
            // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window frees the dialog the
            // same way the Cancel button does.
            setDefaultCloseOperation(2);
            
            pack();
            // pack gives the minimum size; the width is then grown by 200 pixels so long column
            // names fit in the combos.
            setSize(getSize().width + 200, getSize().height);
            setTitle(strings[13]);
            setLocationRelativeTo(null);
        }
        catch (Exception e)
        {
            // Any failure while building is only logged, so the caller still gets a dialog object,
            // possibly only partly laid out.
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Reloads the table list and all column combos on each call, so a reused dialog shows the
     * source's current tables. A failure while loading is logged and the dialog still opens.
     * Because the dialog is application-modal, setVisible(true) blocks until dispose is called.
     */
    public void display()
    {
        try
        {
            try
            {
                this.tableCombo.setStringArray(this.session.getSqlSource().listTables());
                refreshColumnCombos();
            }
            catch (Exception e)
            {
                com.SoldeBex.Shared.ExceptionMonitor.add(e);
            }
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Gives the targetColumnCombo, secondKeyCombo, keyCombo and thirdKeyCombo the same column
     * list, the columns of the table now selected in tableCombo. Combos left off the form are
     * filled as well, which keeps their selections valid.
     */
    protected void refreshColumnCombos()
    {
        try {
            String tblname = this.tableCombo.getSelectedString();
            ArrayList<String> colList = this.session.getSqlSource().listColumns(tblname);
            
            this.targetColumnCombo.setStringArray(colList);
            this.secondKeyCombo.setStringArray(colList);
            this.keyCombo.setStringArray(colList);
            this.thirdKeyCombo.setStringArray(colList);
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Returns null after logging if the session lookup throws.
     */
    protected DatabaseConnection getDatabase() {
        try {
            return RefractionHelper.getInstance().getDatabase();
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
        return null;
    }
    
    /**
     * Events from any source other than tableCombo are ignored.
     */
    public void handleGenericObjectListener(Object source, Object data) {
        try {
            if (source == this.tableCombo)
            {
                refreshColumnCombos();
                return;
            }
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Fills the chosen value column by matching a single key. The method fetches key and target
     * columns from the source table and, for each destination row, takes the target value of the
     * source row whose key is closest. It returns true once the column has been written and false
     * after logging any failure.
     */
    protected boolean fillByNearestSingleKey() {
        try {
            String valueColumnName = this.valueColumnCombo.getSelectedString();
            String tableName = this.tableCombo.getSelectedString();
            String keyColumnName = this.keyCombo.getSelectedString();
            String targetColumnName = this.targetColumnCombo.getSelectedString();
            
            // strings[7] is a format that takes the key column, the target column and the table
            // name, in that order.
            String sqlQuery = String.format(this.strings[7], new Object[] { keyColumnName, targetColumnName, tableName });
            
            Table_Abstract sourceTable = this.session.getSqlSource().query(tableName, sqlQuery, com.SoldeBex.Shared.Pecos.B);
            
            int sourceKeyColumnIndex = sourceTable.column_indexOfColumn(keyColumnName);
            int sourceValueColumnIndex = sourceTable.column_indexOfColumn(targetColumnName);
            
            // The destination key column is fixed by strings[23]; the user picks only the
            // source-side key.
            int destKeyColumnIndex = this.table.column_indexOfColumn(this.strings[23]);
            int destValueColumnIndex = this.table.column_indexOfColumn(valueColumnName);
            
            for (int destRow = 0; destRow < this.table.row_count(); destRow++)
            {
                // Only source rows closer than 0.5 can match. Example: destination key 10.0 and
                // source keys 9.7, 10.2, 10.6 give distances 0.3, 0.2, 0.6, so the row with 10.2
                // wins. The strict < keeps the first row on a tie.
                double bestDist = 0.5;
                double bestValue = 0.0;
                boolean found = false;
                double distance2Receiver = this.table.getDouble(destRow, destKeyColumnIndex);
                
                // Linear scan of all source rows for every destination row, so the cost is the
                // product of the two row counts.
                for (int sourceRow = 0; sourceRow < sourceTable.row_count(); sourceRow++)
                {
                    double distance1Receiver = distance2Receiver - sourceTable.getDouble(sourceRow, sourceKeyColumnIndex);
                    distance1Receiver = Math.abs(distance1Receiver);
                    if (distance1Receiver < bestDist)
                    {
                        bestDist = distance1Receiver;
                        bestValue = sourceTable.getDouble(sourceRow, sourceValueColumnIndex);
                        found = true;
                    }
                }
                // A row with no source key within 0.5 keeps the value it already had.
                if (found) {
                    this.table.putDouble(destRow, destValueColumnIndex, bestValue);
                }
            }
            // Written only after all rows are done. An exception in the loop means nothing is
            // written, though rows already changed in memory stay changed.
            this.session.getDatabase().writeColumn(this.table, valueColumnName);
            
            return true;
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
        return false;
    }
    
    /**
     * Like fillByNearestSingleKey, but it matches on two keys: the key combo against destination
     * column strings[17], and the third-key combo against strings[18]. The distance is the sum of
     * the two absolute differences.
     */
    protected boolean fillByNearestKeyPair()
    {
        try
        {
            String valueColumnName = this.valueColumnCombo.getSelectedString();
            String tableName = this.tableCombo.getSelectedString();
            String keyColumnName = this.keyCombo.getSelectedString();
            String thirdKeyColumnName = this.thirdKeyCombo.getSelectedString();
            String targetColumnName = this.targetColumnCombo.getSelectedString();
            
            // strings[16] takes the key, the third key, the target column and the table name, in
            // that order.
            String sqlQuery = String.format(this.strings[16], new Object[] { keyColumnName, thirdKeyColumnName, targetColumnName, tableName });
            
            Table_Abstract sourceTable = this.session.getSqlSource().query(tableName, sqlQuery, com.SoldeBex.Shared.Pecos.B);
            
            int sourceKeyColumnIndex = sourceTable.column_indexOfColumn(keyColumnName);
            int sourceThirdKeyIndex = sourceTable.column_indexOfColumn(thirdKeyColumnName);
            int sourceValueColumnIndex = sourceTable.column_indexOfColumn(targetColumnName);
            
            int destKeyColumnIndex = this.table.column_indexOfColumn(this.strings[17]);
            int destThirdKeyIndex = this.table.column_indexOfColumn(this.strings[18]);
            int destValueColumnIndex = this.table.column_indexOfColumn(valueColumnName);
            
            for (int destRow = 0; destRow < this.table.row_count(); destRow++)
            {
                // The summed distance must stay under 0.5. Example: destination (100.0, 5.0)
                // against source (100.2, 5.1) gives 0.2 + 0.1 = 0.3, a match. Against (100.0, 5.6)
                // it gives 0.6, no match.
                double bestDist = 0.5;
                double bestValue = 0.0;
                boolean found = false;
                double distance2Receiver = this.table.getDouble(destRow, destKeyColumnIndex);
                double distance1Receiver = this.table.getDouble(destRow, destThirdKeyIndex);
                for (int sourceRow = 0; sourceRow < sourceTable.row_count(); sourceRow++)
                {
                    double datax = distance2Receiver - sourceTable.getDouble(sourceRow, sourceKeyColumnIndex);
                    double datay = distance1Receiver - sourceTable.getDouble(sourceRow, sourceThirdKeyIndex);
                    
                    double sumOfDists = Math.abs(datay) + Math.abs(datax);
                    if (sumOfDists < bestDist)
                    {
                        bestDist = sumOfDists;
                        bestValue = sourceTable.getDouble(sourceRow, sourceValueColumnIndex);
                        found = true;
                    }
                }
                // Rows without a match keep their current value.
                if (found) {
                    this.table.putDouble(destRow, destValueColumnIndex, bestValue);
                }
            }
            this.session.getDatabase().writeColumn(this.table, valueColumnName);
            
            return true;
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
        return false;
    }
    
    /**
     * The same two-key nearest match as fillByNearestKeyPair, but the second key comes from
     * secondKeyCombo and is compared with destination column strings[14]. The query format is
     * strings[26].
     */
    protected boolean fillByNearestKeyPairSwapped()
    {
        try
        {
            String valueColumnName = this.valueColumnCombo.getSelectedString();
            String tableName = this.tableCombo.getSelectedString();
            String keyColumnName = this.keyCombo.getSelectedString();
            String secondKeyColumnName = this.secondKeyCombo.getSelectedString();
            String targetColumnName = this.targetColumnCombo.getSelectedString();
            
            String sqlQuery = String.format(this.strings[26], new Object[] { keyColumnName, secondKeyColumnName, targetColumnName, tableName });
            
            Table_Abstract sourceTable = this.session.getSqlSource().query(tableName, sqlQuery, com.SoldeBex.Shared.Pecos.B);
            
            int sourceKeyColumnIndex = sourceTable.column_indexOfColumn(keyColumnName);
            int sourceSecondKeyIndex = sourceTable.column_indexOfColumn(secondKeyColumnName);
            int sourceValueColumnIndex = sourceTable.column_indexOfColumn(targetColumnName);
            
            int destKeyColumnIndex = this.table.column_indexOfColumn(this.strings[17]);
            int destSecondKeyIndex = this.table.column_indexOfColumn(this.strings[14]);
            int destValueColumnIndex = this.table.column_indexOfColumn(valueColumnName);
            
            for (int destRow = 0; destRow < this.table.row_count(); destRow++)
            {
                // Same 0.5 limit on the summed distance, and the same first-wins rule on ties.
                double bestDist = 0.5;
                double bestValue = 0.0;
                boolean found = false;
                double distance2Receiver = this.table.getDouble(destRow, destKeyColumnIndex);
                double distance1Receiver = this.table.getDouble(destRow, destSecondKeyIndex);
                for (int sourceRow = 0; sourceRow < sourceTable.row_count(); sourceRow++)
                {
                    double datax = distance2Receiver - sourceTable.getDouble(sourceRow, sourceKeyColumnIndex);
                    double datay = distance1Receiver - sourceTable.getDouble(sourceRow, sourceSecondKeyIndex);
                    
                    double sumOfDists = Math.abs(datax) + Math.abs(datay);
                    if (sumOfDists < bestDist)
                    {
                        bestDist = sumOfDists;
                        bestValue = sourceTable.getDouble(sourceRow, sourceValueColumnIndex);
                        found = true;
                    }
                }
                if (found) {
                    this.table.putDouble(destRow, destValueColumnIndex, bestValue);
                }
            }
            // Writes only the chosen value column back to the database.
            this.session.getDatabase().writeColumn(this.table, valueColumnName);
            
            return true;
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
        return false;
    }
    
    /**
     * Checks the output column first, then picks a fill method. Returns the chosen method's
     * result, or false if the column is reserved or no branch applies.
     */
    protected boolean applyFill()
    {
        try
        {
            String valueColumnNameForOutput = this.valueColumnCombo.getSelectedString();
            // The output may not be any of the five columns named in strings[19], [17], [1], [3]
            // and [9]. The check ignores case.
            boolean isReservedColumn = 
                        (valueColumnNameForOutput.equalsIgnoreCase(this.strings[19])) || 
                        (valueColumnNameForOutput.equalsIgnoreCase(this.strings[17])) || 
                        (valueColumnNameForOutput.equalsIgnoreCase(this.strings[1])) || 
                        (valueColumnNameForOutput.equalsIgnoreCase(this.strings[3])) || 
                        (valueColumnNameForOutput.equalsIgnoreCase(this.strings[9]));
            if (isReservedColumn)
            {
                // Message type 0 is JOptionPane.ERROR_MESSAGE. Returning false keeps the dialog
                // open so another column can be picked.
                javax.swing.JOptionPane.showMessageDialog(null, this.strings[21], " ", 0);
                
                return false;
            }
            // True when the checkbox is ticked or when the checkbox row was never shown because
            // shotSingleValue is true.
            boolean use4Keys = (this.thirdKeyCheckBox.isSelected()) || (this.shotSingleValue);
            if ((use4Keys) && (this.receiverSingleValue)) {
                return fillByNearestSingleKey();
            }
            // If use4Keys and receiverSingleValue are both false, none of the three branches runs
            // and the method falls through to return false.
            if ((!use4Keys) && (this.receiverSingleValue)) {
                return fillByNearestKeyPair();
            }
            if ((use4Keys) && (!this.receiverSingleValue)) {
                return fillByNearestKeyPairSwapped();
            }
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
        return false;
    }
    
    /**
     * Handles OK, Cancel and the checkbox. The checkbox is only listened to when it is on the
     * form.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == this.okButton)
            {
                // The dialog closes only after a successful fill, so a turned-down or failed fill
                // leaves the user's choices in place.
                if (!applyFill()) {
                    return;
                }
                dispose();
                
                return;
            }
            if (e.getSource() == this.thirdKeyCheckBox)
            {
                // Disables the third-key combo while the box is ticked, since that path does not
                // read it.
                this.thirdKeyCombo.setEnabled(!this.thirdKeyCheckBox.isSelected());
                
                return;
            }
            if (e.getSource() == this.cancelButton)
            {
                dispose();
                
                return;
            }
        }
        catch (Exception ex)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    

    private static final String[] strings; 

    // Decodes the obfuscated string table: two blocks of length-prefixed chunks, XOR-ed per character.
    static {
        // Every entry is read by index across the class, so this array must hold at least 27
        // entries.
        String[] decoded = new String[27];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // The first chunk's length is preset to 12 ('\f'); the length of each later chunk is read
        // from the data itself.
        char chunkLength = '\f';
        int pos = -1;
        int key = 53;
        boolean secondBlock = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            // Steps over the length character before reading the chunk; on the first pass it moves
            // pos from -1 to 0.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask cycles through seven values by position within the chunk. It is
                // combined with the block key, so the same character decodes differently in the
                // two blocks.
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // If data remains, the character right after this chunk is the next chunk's length.
            // Otherwise the block is finished.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Resets position, chunk length and key for the second block. After it is consumed,
            // the loop ends.
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\f';
            pos = -1;
            key = 84;
            secondBlock = true;
        }
        strings = decoded;
    }
}
