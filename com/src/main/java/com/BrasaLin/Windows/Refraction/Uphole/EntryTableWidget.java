/*
 * A wizard page that shows a ten-row grid: a read-only index column and three text columns whose
 * cells are picked from a drop-down built from the source's entries. The constructor creates the
 * in-memory table, wraps it in an EditableTableModel and attaches the combo editors. onEnter
 * rebuilds the model and the choice list over the same table, so cell values survive.
 * applySettings writes the picked values back into source.entries, and the checkbox switches
 * whether the last column can be edited. Exceptions are passed to ExceptionMonitor and are not
 * rethrown.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Data.EditableTableModel.ComboBoxCellEditor;
import com.BrasaLin.Refraction.Uphole.EntrySource;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

public class EntryTableWidget
extends LinearLayoutWidget
implements WizardPage, ActionListener, GenericObjectListener.Listener {

    /**
     * Supplies the entries offered in each drop-down; syncEntriesFromTable rewrites items of this
     * list in place.
     */
    protected EntrySource source;
    protected ArrayList<String> selectedItems;
    protected ArrayList<String> hiddenItems;
    protected ArrayList<String> columnChoices;

    protected TableScrollPane table;
    /**
     * Backing table kept for the widget's lifetime; each rebuilt model wraps this same instance,
     * so edited cells are not lost.
     */
    protected Table_Memory dataTable;
    protected EditableTableModel tableModel;

    protected JCheckBox toggleBox;

    /**
     * Indices returned by column_append, used both for dataTable and for the JTable column model,
     * so the two orders must match.
     */
    protected int indexColumn;
    protected int nameColumn;
    protected int valueColumn;
    protected int enabledColumn;

    /**
     * Seven mask values applied by position j % 7 within each decoded chunk.
     */
    private static final int[] STRING_MASK = {123, 124, 14, 23, 71, 6, 37};

    private static final String[] STRINGS;

    static {
        // The second call starts writing at the index returned by the first, so both groups land
        // in one array.
        String[] decoded = new String[20];
        int count = decodeStrings(decoded, 0, "", 8, 97);
        decodeStrings(decoded, count, "", 5, 62);
        STRINGS = decoded;
    }

    // Unpacks length-prefixed, XOR-encoded chunks into the target array; returns the next free index.
    private static int decodeStrings(String[] target, int index, String packed, int firstLength, int key) {
        int length = packed.length();
        int chunkLength = firstLength;
        int position = -1;
        // With empty input, every slot of target (not only those from index on) is set to the
        // empty string, and index is returned unchanged.
        if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return index; } else
        while (true) {
            // position starts at -1, so the first pass reads from 0; on later passes the increment
            // steps past the length character.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // Each character is XORed with the key combined with its mask value; the mask
                // position restarts at zero for every chunk.
                chars[j] = (char) (chars[j] ^ (key ^ STRING_MASK[j % 7]));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return index;
            }
            // The code value of the character after a chunk gives the next chunk's length; e.g.
            // firstLength 8 reads characters 0 to 7, then character 8 holds the next length and
            // that chunk starts at 9.
            chunkLength = packed.charAt(position);
        }
    }

    public EntryTableWidget(EntrySource source) {
        super(Direction.Vertical, 3, null);

        selectedItems = new ArrayList<>();
        hiddenItems = new ArrayList<>();
        columnChoices = new ArrayList<>();

        table = new TableScrollPane();

        dataTable = new Table_Memory();

        String[] strings = STRINGS;
        int currentDataIndex = 0;

        // Created before the try block, so the field is set even if later setup throws.
        toggleBox = new JCheckBox(strings[13]);
        try {
            this.source = source;

            addComponent(toggleBox, 0);
            // Starting unchecked leaves the last column read-only until the user ticks the box.
            toggleBox.setSelected(false);
            toggleBox.addActionListener(this);

            table.getTable().setGridColor(Color.black);
            table.getTable().setShowGrid(true);

            addComponent(table, 10);
            // A placeholder model until the real EditableTableModel is built below.
            table.getTable().setModel(new DefaultTableModel());

            dataTable.setName(strings[3]);
            indexColumn = dataTable.column_append(strings[12], DataType.Int);
            nameColumn = dataTable.column_append(strings[4], DataType.Text);
            valueColumn = dataTable.column_append(strings[8], DataType.Text);
            enabledColumn = dataTable.column_append(strings[5], DataType.Text);

            boolean isHiddenColumn;

            ArrayList<String> itemChoices = new ArrayList<>();
            // A single space stands for a blank choice; syncEntriesFromTable treats such cells as
            // empty.
            itemChoices.add(" ");
            for (String item : this.source.entries) {
                // Entries equal, ignoring case, to any of three table strings are left out of the
                // choices.
                isHiddenColumn = item.equalsIgnoreCase(strings[15]);
                if (!isHiddenColumn && !item.equalsIgnoreCase(strings[19]) &&
                        !item.equalsIgnoreCase(strings[10])) {
                    itemChoices.add(item);
                }
            }

            // currentDataIndex is 0, so exactly ten rows are added, each holding the row index
            // that row_increment returned in its index column.
            for (int i = currentDataIndex; i < 10; i++) {
                int currentRow = dataTable.row_increment();
                dataTable.putInt(currentRow, indexColumn, currentRow);
            }

            tableModel = new EditableTableModel(dataTable);
            table.getTable().setModel(tableModel);

            // One editor instance is shared by all three text columns, so they all offer the same
            // choices.
            ComboBoxCellEditor comboEditor = tableModel.createComboEditor(itemChoices);
            EditableTableModel.StringCellRenderer renderer = tableModel.createStringRenderer();

            table.getTable().getColumnModel().getColumn(nameColumn).setCellEditor(comboEditor);
            table.getTable().getColumnModel().getColumn(nameColumn).setCellRenderer(renderer);
            table.getTable().getColumnModel().getColumn(valueColumn).setCellEditor(comboEditor);
            table.getTable().getColumnModel().getColumn(valueColumn).setCellRenderer(renderer);
            table.getTable().getColumnModel().getColumn(enabledColumn).setCellEditor(comboEditor);
            table.getTable().getColumnModel().getColumn(enabledColumn).setCellRenderer(renderer);

            // Only the index column is fixed read-only; the last column follows the checkbox
            // state.
            tableModel.setColumnEditable(indexColumn, false);
            tableModel.setColumnEditable(nameColumn, true);
            tableModel.setColumnEditable(valueColumn, true);
            tableModel.setColumnEditable(enabledColumn, toggleBox.isSelected());

            table.setColumnWidth(indexColumn, 200);
            table.setColumnWidth(nameColumn, 200);
            table.setColumnWidth(valueColumn, 200);
            table.setColumnWidth(enabledColumn, 200);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the first entry containing the prefix (case-insensitive) whose text, after removing
     * every match of the regex STRINGS[14], equals value in decimal; e.g. value 7 requires the
     * stripped text to be "7". Returns null on no match or on an exception.
     */
    protected String findPrefixedEntry(int value) {
        try {
            String prefix = STRINGS[2];
            for (String entry : source.entries) {
                if (entry.toLowerCase().contains(prefix.toLowerCase())) {
                    String numberText = entry.replaceAll(STRINGS[14], "");

                    if (Integer.toString(value).equalsIgnoreCase(numberText)) {
                        return entry;
                    }
                }
            }

            return null;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Same search as findPrefixedEntry, but with the STRINGS[17] marker and the STRINGS[18]
     * pattern stripped before comparing.
     */
    protected String findSuffixedEntry(int value) {
        try {
            String suffix = STRINGS[17];
            for (String entry : source.entries) {
                if (entry.toLowerCase().contains(suffix.toLowerCase())) {
                    String numberText = entry.replaceAll(STRINGS[18], "");

                    if (Integer.toString(value).equalsIgnoreCase(numberText)) {
                        return entry;
                    }
                }
            }

            return null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Same search as findPrefixedEntry, but entries must contain the STRINGS[1] label; the same
     * STRINGS[14] pattern is stripped.
     */
    protected String findLabelledEntry(int value) {
        try {
            String label = STRINGS[1];
            for (String entry : source.entries) {
                if (entry.toLowerCase().contains(label.toLowerCase())) {
                    String numberText = entry.replaceAll(STRINGS[14], "");

                    if (Integer.toString(value).equalsIgnoreCase(numberText)) {
                        return entry;
                    }
                }
            }

            return null;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * For each non-index cell that holds a value, replaces every source entry equal to it
     * (ignoring case) with a column-specific prefix plus the row number; e.g. a name cell in row 3
     * turns the matching entry into STRINGS[6] + "3".
     */
    protected void syncEntriesFromTable() {
        try {
            Table_Abstract data = tableModel.getTable();
            for (int row = 0; row < data.row_count(); row++) {
                for (int column = 0; column < data.column_count(); column++) {
                    if (column != indexColumn) {
                        String value = data.getString(row, column);
                        // A null or single-space cell counts as empty and is skipped.
                        if (value != null && !value.equalsIgnoreCase(" ")) {

                            for (String item : source.entries) {
                                if (item.equalsIgnoreCase(value)) {
                                    String identifier = "";

                                    if (column == nameColumn) {
                                        identifier = STRINGS[6] + Integer.toString(row);
                                    }
                                    else if (column == valueColumn) {
                                        identifier = STRINGS[11] + Integer.toString(row);
                                    }
                                    else if (column == enabledColumn) {
                                        identifier = STRINGS[0] + Integer.toString(row);
                                    }

                                    if (identifier.length() > 0) {
                                        // indexOf finds the first element equal to item, and set
                                        // swaps it in place without changing the list's size.
                                        source.entries.set(source.entries.indexOf(item), identifier);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Rebuilds the choices from the current entries, which syncEntriesFromTable may have
     * rewritten, and wraps dataTable in a fresh model.
     */
    protected void rebuildTableModel() {
        try {
            ArrayList<String> itemChoices = new ArrayList<>();
            itemChoices.add(" ");
            for (String item : source.entries) {
                if (!item.equalsIgnoreCase(STRINGS[16]) &&
                        !item.equalsIgnoreCase(STRINGS[7]) &&
                        !item.equalsIgnoreCase(STRINGS[9])) {
                    itemChoices.add(item);
                }
            }

            tableModel = new EditableTableModel(dataTable);
            // Setting a new model makes the JTable rebuild its columns by default, which is why
            // the editors, renderers and editable flags are attached again below.
            table.getTable().setModel(tableModel);

            ComboBoxCellEditor comboEditor = tableModel.createComboEditor(itemChoices);
            EditableTableModel.StringCellRenderer renderer = tableModel.createStringRenderer();

            table.getTable().getColumnModel().getColumn(nameColumn).setCellEditor(comboEditor);
            table.getTable().getColumnModel().getColumn(nameColumn).setCellRenderer(renderer);
            table.getTable().getColumnModel().getColumn(valueColumn).setCellEditor(comboEditor);
            table.getTable().getColumnModel().getColumn(valueColumn).setCellRenderer(renderer);
            table.getTable().getColumnModel().getColumn(enabledColumn).setCellEditor(comboEditor);
            table.getTable().getColumnModel().getColumn(enabledColumn).setCellRenderer(renderer);

            tableModel.setColumnEditable(indexColumn, false);
            tableModel.setColumnEditable(nameColumn, true);
            tableModel.setColumnEditable(valueColumn, true);
            tableModel.setColumnEditable(enabledColumn, toggleBox.isSelected());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Copies the grid's selections into source.entries when the wizard applies this page.
     */
    @Override
    public void applySettings() {
        try {
            syncEntriesFromTable();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Only the checkbox is handled; it changes whether the last column can be edited on
            // the current model.
            if (e.getSource() == toggleBox) {
                tableModel.setColumnEditable(enabledColumn, toggleBox.isSelected());
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object args) {
    }

    /**
     * Rebuilds so the drop-downs reflect entries changed since the page was created or last shown.
     */
    @Override
    public void onEnter() {
        this.rebuildTableModel();
    }

    @Override
    public void onLeave() {
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    /**
     * The page never blocks the wizard from moving on.
     */
    @Override
    public boolean isComplete() {
        return true;
    }
}
