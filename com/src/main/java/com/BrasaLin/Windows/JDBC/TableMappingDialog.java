/*
 * Opens a modal dialog that copies values from a column of a table in the import connection into
 * one column of a chosen target table, matching rows by an integer key. The constructor picks the
 * target table from the mode and table name, fills the combos and blocks in setVisible until the
 * dialog is disposed. Choosing another import table reloads the key and value column lists. Apply
 * runs applyMapping, which builds a key-to-row map, optionally pre-fills the target column,
 * overwrites matched rows and writes the column back through the connection for the mode. The
 * dialog closes only if that succeeds.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.SourceContext;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TableMappingDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
    /**
     * Decides where the target table comes from and which connection receives the updated column
     * in applyMapping.
     */
    protected SourceContext mode;

    protected String tableName;
    protected RefractionHelper context;
    /**
     * The target table whose column applyMapping overwrites in memory before writing it back.
     */
    protected Table_Abstract table;

    protected JButton cancelButton = new JButton(strings[8]);
    protected JButton applyButton = new JButton(strings[22]);

    protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper keyCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper targetCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper sourceKeyCombo = new ComboStringListWrapper();

    protected JCheckBox fillCheckBox = new JCheckBox(strings[3]);
    protected JTextField valueField = new JTextField(strings[15]);

    public TableMappingDialog(SourceContext modeV, String tableNameV) {
        super();
        try {
            mode = modeV;
            tableName = tableNameV;
            context = RefractionHelper.getInstance();

            Container pane = getContentPane();
            pane.setLayout(new BorderLayout());

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            GridLayoutWidget grid = layout.createGridLayoutWidget(3, strings[7], 0);
            int col = 0;
            grid.addSimple(col++, new JLabel(strings[5]), tableCombo);
            grid.addSimple(col++, new JLabel(strings[19]), keyCombo);
            grid.addSimple(col++, new JLabel(strings[4]), valueCombo);

            tableCombo.listener().addListener(this);

            // In Geometry mode the name is compared case-insensitively against two fixed texts. If
            // it matches neither, table stays null, the column-name lookup below throws, and the
            // catch reports it before the dialog is shown.
            if (mode == SourceContext.Geometry) {
                if (tableName.equalsIgnoreCase(strings[2])) {
                    table = context.shotTable();
                }
                if (tableName.equalsIgnoreCase(strings[11])) {
                    table = context.receiverTable();
                }
            } else if (mode == SourceContext.Import) {
                // In Import mode the target table is queried from the import connection using the
                // table name appended to a fixed text.
                table = context.importConnection().query(tableName, strings[9] + tableName, Pecos.B);
            }

            grid = layout.createGridLayoutWidget(3, strings[18], 0);
            col = 0;
            grid.addSimple(col++, new JLabel(strings[14]), sourceKeyCombo);
            grid.addSimple(col++, new JLabel(strings[20]), targetCombo);
            grid.addSimple(col++, new JLabel(" "), fillCheckBox);
            grid.addSimple(col++, new JLabel(strings[10]), valueField);

            fillCheckBox.setSelected(false);
            fillCheckBox.addActionListener(this);

            // Source key and target combos list the target table's columns, while the key and
            // value combos list columns of the import table picked in tableCombo.
            sourceKeyCombo.setStringArray(table.column_listOfNames());
            targetCombo.setStringArray(table.column_listOfNames());
            tableCombo.setStringArray(context.importConnection().tableNames());

            String comboSelectedString = tableCombo.getSelectedString();
            context.importConnection().columnNames(comboSelectedString);

            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addStretch(10);
            buttons.addComponent(applyButton, 0);
            buttons.addComponent(cancelButton, 0);
            buttons.addStretch(10);

            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(layout, strings[13]);
            getContentPane().add(buttons, strings[17]);

            // Application modality makes setVisible block the caller until dispose runs from Apply
            // or Cancel.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            pack();
            // Runs after pack so the key and value combos reflect the import table selected by
            // default.
            updateColumnCombos();
            // Widens the packed size by 200 pixels and keeps its height.
            setSize(getSize().width + 200, getSize().height);
            setTitle(strings[16]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Reloads both column combos from the import table currently selected. Key and value therefore
     * always offer the same column list.
     */
    protected void updateColumnCombos() {
        try {
            String oracleQuerySelect = tableCombo.getSelectedString();

            ArrayList<String> allColumns = context.importConnection().columnNames(oracleQuerySelect);
            valueCombo.setStringArray(allColumns);
            keyCombo.setStringArray(allColumns);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Returns the geometry connection, or null after reporting the exception if the lookup throws.
     */
    protected DatabaseConnection getConnection() {
        try {
            return RefractionHelper.getInstance().geometryConnection();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    /**
     * Callback from the tableCombo listener registered in the constructor. Events from any other
     * source are ignored.
     */
    public void handleGenericObjectListener(Object source, Object argument) {
        try {
            if (source == tableCombo) {
                updateColumnCombos();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Returns true only when the whole mapping ran and the column was written. A rejected target,
     * duplicate source keys or any exception return false, which keeps the dialog open.
     */
    protected boolean applyMapping() {
        try {
            // Two target columns may not be chosen.
            String targetColumnName = targetCombo.getSelectedString();
            String sourceKeyColumnName = sourceKeyCombo.getSelectedString();
            // Both forbidden names are compared case-insensitively. An error message is shown
            // before anything in the table is changed.
            boolean isRestrictedTarget = targetColumnName.equalsIgnoreCase(strings[12]) || targetColumnName.equalsIgnoreCase(strings[1]);
            if (isRestrictedTarget) {
                JOptionPane.showMessageDialog(null, strings[21], " ", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Create the hash table of the existing data.
            int sourceKeyColumnIndex = table.column_indexOfColumn(sourceKeyColumnName);
            int targetColumnIndex = table.column_indexOfColumn(targetColumnName);
            // Maps each source key value to its row, so each import row finds its target row
            // without a scan. For example, keys 5 and 7 in rows 0 and 1 give 5→0 and 7→1.
            HashMap_Integer existingKeys = new HashMap_Integer();
            for (int row = 0; row < table.row_count(); row++) {
                int key = table.getInt(row, sourceKeyColumnIndex);
                // A repeated key would make the target row ambiguous, so the mapping stops here
                // with an error and the table is left unchanged.
                if (existingKeys.containsKey(key)) {
                    JOptionPane.showMessageDialog(null, strings[6], " ", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                existingKeys.put(key, row);
            }

            // See if we need to fill the values with the default value first.
            boolean shouldDefaultFill = fillCheckBox.isSelected();
            // The fill runs before the copy, so rows whose key has no match in the import data
            // keep the fill value and matched rows are overwritten.
            if (shouldDefaultFill) {
                double fillValue = Tools_Widget.extractDouble(valueField, -9999.0, -1.0E20, 1.0E20);
                for (int row = 0; row < table.row_count(); row++) {
                    table.putDouble(row, targetColumnIndex, fillValue);
                }
            }

            // Now grab the data and replace the values.
            String tableNameV = this.tableCombo.getSelectedString();
            String keyColumn = keyCombo.getSelectedString();
            String valueColumn = valueCombo.getSelectedString();
            // The format text receives the key column, value column and import table name in that
            // order.
            String sql = String.format(strings[0], keyColumn, valueColumn, tableNameV);
            Table_Abstract query = context.importConnection().query(tableNameV, sql, Pecos.B);
            int keyColumnIndex = query.column_indexOfColumn(keyColumn);
            int valueColumnIndex = query.column_indexOfColumn(valueColumn);
            for (int row = 0; row < query.row_count(); row++) {
                int key = query.getInt(row, keyColumnIndex);
                double value = query.getDouble(row, valueColumnIndex);
                // Import keys missing from the target are skipped. With the map above, an import
                // row with key 7 and value 3.2 sets target row 1 to 3.2, and key 9 changes
                // nothing.
                if (existingKeys.containsKey(key)) {
                    int tableRow = existingKeys.get(key);
                    table.putDouble(tableRow, targetColumnIndex, value);
                }
            }

            // Only the target column is written, through the connection matching the mode. For any
            // other mode nothing is written, but the method still returns true.
            if (mode == SourceContext.Geometry) {
                context.geometryConnection().updateColumn(table, targetColumnName);
            }

            if (mode == SourceContext.Import) {
                context.importConnection().updateColumn(table, targetColumnName);
            }
            return true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == applyButton) {
                // A failed mapping returns early and keeps the dialog open so the user can change
                // the choices.
                if (applyMapping() == false) {
                    return;
                }
                dispose();
            } else if (event.getSource() == cancelButton) {
                dispose();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    private static final String[] strings;

    // Decodes the dialog texts from two encoded blocks.
    static {
        // Holds 23 texts filled from two encoded blocks, indexed by the order in which the chunks
        // appear.
        String[] decoded = new String[23];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0015';
        int position = -1;
        int key = 11;
        boolean secondBlock = false;
        // When data is empty the loop is skipped and every entry is filled with the same value.
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            // The chunk starts one past the length character, because position is incremented
            // first. The first chunk's length comes from the initial chunkLength.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                // Each character is XORed with the block key combined with one of seven masks
                // chosen by its index modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                // The character right after a chunk gives the next chunk's length, so the chunks
                // are laid out as length, text, length, text.
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // After the first block is used up, decoding restarts on the second block with its own
            // initial length and key. It stops when that block ends.
            data = "";
            dataLength = data.length();
            chunkLength = '\u001f';
            position = -1;
            key = 59;
            secondBlock = true;
        }
        strings = decoded;
    }
}
