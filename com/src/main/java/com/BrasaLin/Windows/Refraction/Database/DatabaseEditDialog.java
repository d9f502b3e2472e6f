/*
 * Shows a modal dialog that lists the rows of a table read from the project path. The user can set
 * a directory column for selected rows or for all rows, and each row gets a status label based on
 * whether a path built from its columns exists on disk. On save, that directory column is copied
 * into a second table read from the same project path, and the second table is saved. The
 * constructor reads the table, builds the layout and calls updateTable before showing; each apply
 * action rewrites cells and calls updateTable again. Labels, column names and table names all come
 * from the static strings array.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DatabaseEditDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    /**
     * Filled once by the static initializer; every label, column name and table name below is
     * looked up here by index.
     */
    private static final String[] strings;

    static {
        // String decoder.
        // 22 strings.
        String[] result = new String[22];
        int result_index = 0;

        String code_data = "";
        int code_length = "".length();
        char cleartextLength_index = '\t';
        int previousCypherIndex = -1;
        // When the encoded data is empty, all 22 entries are set to the empty string and the
        // decode loop is skipped.
        if (code_data.isEmpty()) { java.util.Arrays.fill(result, ""); strings = result; } else
        decode:
        while (true) {
            int cipherKey = 47; // Start of cipher key sequence.
            previousCypherIndex++;
            // Each record begins with a length character, and the next that many characters are
            // the encoded text; previousCypherIndex then moves past them to the next length
            // character.
            String cleartext = code_data.substring(previousCypherIndex, previousCypherIndex + cleartextLength_index);
            int cleartextIndex = -1;
            while (true) {
                char cleartextChars[] = cleartext.toCharArray();
                int cleartextLength = cleartextChars.length;
                for (int charIndex = 0; charIndex < cleartextLength; charIndex++) {
                    char c = cleartextChars[charIndex];
                    int subCipherKey;
                    switch (charIndex % 7) {
                    case 0:  subCipherKey = 87;  break;
                    case 1:  subCipherKey = 101; break;
                    case 2:  subCipherKey = 53;  break;
                    case 3:  subCipherKey = 57;  break;
                    case 4:  subCipherKey = 100; break;
                    case 5:  subCipherKey = 17;  break;
                    default: subCipherKey = 30;  break;
                    }
                    // Each character is XORed with cipherKey combined with one of seven keys
                    // chosen by its position modulo 7, so the seven keys repeat every seven
                    // characters.
                    cleartextChars[charIndex] = (char) (c ^ (cipherKey ^ subCipherKey));
                }
                String cleartex = new String(cleartextChars).intern();
                // cleartextIndex is -1 while the first block is read; once that block runs out,
                // decoding moves to the second block with a new cipherKey and starting length, and
                // case 0 then finishes when the second block ends.
                switch (cleartextIndex) {
                case 0:
                    result[result_index++] = cleartex;
                    if ((previousCypherIndex += cleartextLength_index) < code_length) {
                        cleartextLength_index = code_data.charAt(previousCypherIndex);
                        break;
                    }
                    strings = result;
                    break decode;
                default:
                    result[result_index++] = cleartex;
                    if ((previousCypherIndex += cleartextLength_index) < code_length) {
                        cleartextLength_index = code_data.charAt(previousCypherIndex);
                        continue decode;
                    }
                    // Switch to the second data block.
                    code_data = "";
                    code_length = "".length();
                    cleartextLength_index = '\u0019';
                    previousCypherIndex = -1;
                    break;
                }
                cipherKey = 62; // Start of cipher key sequence.
                previousCypherIndex++;
                cleartext = code_data.substring(previousCypherIndex, previousCypherIndex + cleartextLength_index);
                cleartextIndex = 0;
            }
        }
    }

    /**
     * Shared project helper; it supplies the path that both tables are read from and saved to, and
     * the modified flag.
     */
    protected RefractionHelper projectSettings;
    protected JButton applyToAllButton;
    protected JButton applyToSelectedButton;
    protected JButton closeButton;
    protected JButton saveButton;
    protected JTable table = new JTable();
    /**
     * Stays null when reading fails, and the constructor checks for that before calling
     * updateTable.
     */
    protected Table_Abstract dataTable;

    public DatabaseEditDialog() {
        try {
            projectSettings = RefractionHelper.getInstance();

            // Get table.
            dataTable = Table_Memory.readTable(projectSettings.projectPath(), strings[19]);

            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainPane = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget northPane = mainPane.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            applyToAllButton = northPane.createButton(strings[20], this, 0);
            applyToSelectedButton = northPane.createButton(strings[11], this, 0);
            northPane.addStretch(10);

            mainPane.addComponent(new JScrollPane(table), 10);

            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);

            LinearLayoutWidget buttonBarLeft = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonBarLeft.addStretch(10);
            saveButton = buttonBarLeft.createButton(strings[1], this, 0);
            closeButton = buttonBarLeft.createButton(strings[8], this, 0);
            buttonBarLeft.addStretch(10);

            getContentPane().add(mainPane, strings[13]);
            getContentPane().add(buttonBarLeft, strings[9]);
            // With application modality, setVisible(true) below blocks until the dialog is
            // disposed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // A null table leaves nothing to edit, so the dialog is disposed before updateTable,
            // which would otherwise dereference dataTable.
            if (dataTable == null) {
                dispose();
                return;
            }
            updateTable();
            setSize(750, 450);
            setTitle(strings[14]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            // Setup failures go to ExceptionMonitor instead of propagating out of the constructor.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Recomputes a status column for every row from its file and directory cells, then replaces
     * the JTable model so the view shows the new values.
     */
    protected void updateTable() {
        String stateValue = StateHolder.instance.getState();
        try {
            dataTable.column_indexOfColumn(strings[2]);
            int databaseColumn = dataTable.column_indexOfColumn(strings[16]);
            int databaseDirColumn = dataTable.column_indexOfColumn(strings[7]);
            // The index returned by column_append is where each row's status is written.
            int statusCol = dataTable.column_append(strings[12], DataType.Text);
            for (int rowIndex = 0; rowIndex < dataTable.row_count(); rowIndex++) {
                String databaseFilePath = dataTable.getString(rowIndex, databaseColumn);
                String databaseDir = dataTable.getString(rowIndex, databaseDirColumn);
                if (stateValue == null) return;
                String fileName;
                if (databaseFilePath.endsWith(strings[3])) {
                    fileName = databaseFilePath.substring(0, databaseFilePath.length()-strings[21].length());
                } else {
                    fileName = databaseFilePath;
                }
                String pathValue = databaseDir+ ""+ fileName;
                // Check for file.
                if (Tools_FileSystem.exists_file(pathValue)) {
                    dataTable.putString(rowIndex, statusCol, strings[6]);
                    continue;
                } else if (Tools_FileSystem.exists_file(pathValue+strings[5])) {
                    dataTable.putString(rowIndex, statusCol, strings[15]);
                    continue;
                }
                dataTable.putString(rowIndex, statusCol, strings[0]);
            }
            // The model is rebuilt only after every status cell is written.
            table.setModel(new TableModelAdapter(dataTable));
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Required by GenericObjectListener.Listener; incoming events are ignored.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object reason) {
        // Do nothing.
    }

    /**
     * Matches the event source against the four buttons. Each apply branch returns early when
     * there is nothing to do, such as no selected rows or a directory chooser that returns null.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String stateValue = StateHolder.instance.getState();
        try {
            if (e.getSource() == applyToSelectedButton) {
                int selectedRow[] = table.getSelectedRows();
                if (selectedRow == null) return;
                if (selectedRow.length < 1) return;
                // Get directory.
                String filePath = Tools_Chooser.getDirectory(strings[4]);
                if (filePath == null) return;
                // getSelectedRows gives view indices, which are used here directly as dataTable
                // rows; this matches only while the JTable is not sorted or filtered.
                int projectFileColumn = dataTable.column_indexOfColumn(strings[17]);
                for (int i = 0; i < selectedRow.length; i++) {
                    dataTable.putString(selectedRow[i], projectFileColumn, filePath);
                    if (stateValue == null) return;
                }
                updateTable();
            }
            if (e.getSource() == applyToAllButton) {
                // Get directory.
                String filePath = Tools_Chooser.getDirectory(strings[10]);
                if (filePath == null) return;
                // Writes the same directory column that updateTable reads as each row's directory,
                // so the following updateTable refreshes every status.
                int columnFileDir = dataTable.column_indexOfColumn(strings[7]);
                for (int i = 0; i < dataTable.row_count(); i++) {
                    dataTable.putString(i, columnFileDir, filePath);
                    if (stateValue == null) return;
                }
                updateTable();
            }
            if (e.getSource() == saveButton) {
                // Copy modifications to project settings.
                Table_Abstract saveTable = Table_Memory.readTable(projectSettings.projectPath(), strings[18]);
                int saveColumn = saveTable.column_indexOfColumn(strings[7]);
                int columnFileDir = dataTable.column_indexOfColumn(strings[7]);
                // The labelled block lets a null state skip both saving and the flag reset while
                // still disposing the dialog.
                copy: {
                    for (int i = 0; i < dataTable.row_count(); i++) {
                        String filePath = dataTable.getString(i, columnFileDir);
                        saveTable.putString(i, saveColumn, filePath);
                        if (stateValue == null) break copy;
                    }
                    saveTable.saveToPath(projectSettings.projectPath());
                    // This is reached only after saveToPath returns; if saving throws, the catch
                    // below runs and the dialog stays open.
                    projectSettings.setModified(false);
                }
                dispose();
            }
            if (e.getSource() == closeButton) {
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
