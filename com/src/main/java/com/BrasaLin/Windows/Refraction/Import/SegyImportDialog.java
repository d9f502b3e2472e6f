package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.NumberField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

// Dialog that lists the SEG-Y files chosen for import and checks their names against the project.
public class SegyImportDialog extends JDialog
        implements java.awt.event.ActionListener, GenericObjectListener.Listener, javax.swing.event.ListSelectionListener {
    public String getIntervalText() {
        return this.fileSelector.getPath();
    }

    public RadioChoiceWidget getIntervalWidget() {
        return this.intervalWidget;
    }

    public NumberField getDepthWidget() {
        return this.depthWidget;
    }

    //////////////////////////////
    // Interface:
    //////////////////////////////

    // set to true if the OK button was pushed instead of the cancel button. Provided because we don't know if the user
    // cancelled by pushing the cancel button or the X button. If false, should be considered the same as if
    // the user cancelled.
    public boolean accepted = false;

    protected JButton okButton = new JButton(WORDS[3]);

    // true if the option checkbox is selected:
    public boolean isOptionChecked() {
        return this.optionCheckBox.isSelected();
    }

    // returns an integer typed by the user, limited in range to [100..10000].
    public int getFieldInteger() {
        return Tools_Widget.extractInteger(this.numberField, 1000, 100, 10000);
    }

    // the table of chosen files.
    public Table_Abstract getTable() {
        return this.table;
    }

    //////////////////////////////
    // Implementation:
    //////////////////////////////

    protected JButton cancelButton = new JButton(WORDS[18]);
    protected JCheckBox cleanNamesCheckBox = new JCheckBox(WORDS[21]);
    // full paths of the chosen files, including those that are not readable SEG-Y files.
    protected ArrayList<String> selectedFiles = new ArrayList<>();
    protected JTextField numberField = new JTextField(WORDS[7]);
    protected int nameColumn;
    protected int pathColumn;
    // marks the rows whose name already exists in the project.
    protected int statusColumn;

    public SegyImportDialog() {
        try {
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget splitterWid = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget buttons = splitterWid.createHorizontal(3, null, 0);
            addButton = buttons.createButton(WORDS[9], this, 0);
            clearButton = buttons.createButton(WORDS[1], this, 0);
            removeButton = buttons.createButton(WORDS[20], this, 0);
            buttons.addStretch(10);
            buttons.addComponent(this.cleanNamesCheckBox, 0);
            this.cleanNamesCheckBox.addActionListener(this);
            // create the table of imported filenames:
            this.pathColumn = this.table.column_append(WORDS[14], DataType.Text);
            this.nameColumn = this.table.column_append(WORDS[19], DataType.Text);
            this.traceCountColumn = this.table.column_append(WORDS[12], DataType.Int);
            this.statusColumn = this.table.column_append(WORDS[22], DataType.Text);
            this.tableModel = new TableModelAdapter(this.table);
            this.fileTable.setModel(this.tableModel);
            splitterWid.addComponent(new JScrollPane(this.fileTable), 10);
            this.fileSelector = new FileChooserWidget(false, false, 3, WORDS[8], this);
            splitterWid.addComponent(this.fileSelector, 0);
            LinearLayoutWidget intervalPopup = splitterWid.createHorizontal(3, null, 0);
            intervalPopup.addComponent(this.intervalWidget, 10);
            intervalPopup.addComponent(this.depthWidget, 10);
            splitterWid.addComponent(buildOptionsPanel(), 0);
            // and the OK/cancel buttons:
            LinearLayoutWidget checkRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            checkRow.addComponent(this.okButton, 0);
            checkRow.addComponent(this.cancelButton, 0);
            // and buttons connect to ok/cancel actions
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            checkRow.addComponent(this.statusLabel, 100);
            // arrange the two rows:
            this.getContentPane().add(splitterWid, WORDS[2]);
            this.getContentPane().add(checkRow, WORDS[24]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(HIDE_ON_CLOSE);
            this.setSize(850, 600);
            this.setTitle(WORDS[17]);
            updateStatus();
            setLocationRelativeTo(null);
            fillNameColumn();
            setVisible(true);
            requestFocus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected JCheckBox optionCheckBox = new JCheckBox(WORDS[10]);

    // builds the options panel with the option checkbox and the number field.
    protected JComponent buildOptionsPanel() {
        try {
            LinearLayoutWidget wid = LinearLayoutWidget.vert(3, WORDS[5]);
            wid.addComponent(new JLabel(WORDS[11]), 0);
            wid.addComponent(this.optionCheckBox, 0);
            wid.addHorzPair(new JLabel(WORDS[16]), 0, this.numberField, 10);
            this.numberField.setEnabled(true);
            this.optionCheckBox.addActionListener(this);
            return wid;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    // names each row after the first token of its file name.
    protected void fillNameColumn() {
        try {
            for (int channelIndex = 0; channelIndex < this.table.row_count(); channelIndex++) {
                String fileName = this.table.getString(channelIndex, this.pathColumn);
                File file = new File(fileName);
                fileName = file.getName();
                ArrayList<String> tokens = Tools_Strings.tokenizer(fileName, "", false);
                this.table.putString(channelIndex, this.nameColumn, tokens.get(0));
            }
            updateStatus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
        try {
            updateStatus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void updateStatus() {
        try {
            this.okButton.setEnabled(false);
            this.statusLabel.setText(" ");
            this.statusLabel.setForeground(Color.red);
            if (this.table.row_count() < 1) { // we have to pick something.
                this.statusLabel.setText(WORDS[6]);
                return;
            }
            // the OK button stays disabled while any name already exists in the project.
            boolean problem = false;
            String root = SharedApplicationData.staticsProjectPath();
            String destination;
            for (int channelIndex = 0; channelIndex < this.table.row_count(); channelIndex++) {
                String fileName = this.table.getString(channelIndex, this.nameColumn);
                destination = root + "" + fileName;
                if (Tools_FileSystem.exists_path(destination)) {
                    problem = true;
                    this.statusLabel.setText(WORDS[13]);
                    this.table.putString(channelIndex, this.statusColumn, WORDS[23]);
                } else {
                    this.table.putString(channelIndex, this.statusColumn, " ");
                }
            }
            this.tableModel.fireTableStructureChanged();
            if (problem) {
                return;
            }
            // a selection in the file selector is also required.
            String importIntervalText = this.fileSelector.getPath();
            if (importIntervalText.isEmpty()) {
                this.statusLabel.setText(WORDS[0]);
                return;
            }
            this.okButton.setEnabled(true);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            updateStatus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public ActionHandler getPendingAction() {
        return pendingAction;
    }

    public String getSubtitle() {
        return "";
    }

    protected ActionHandler pendingAction = null;

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) { // one of the buttons:
        try {
            if (e.getSource() == this.cleanNamesCheckBox) { // user wants to change how all the names look:
                reloadTable();
                updateStatus();
            } else if (e.getSource() == this.addButton) { // user wants to add a file
                addFiles();
                updateStatus();
            } else if (e.getSource() == this.clearButton) { // user wants to clear the list:
                this.selectedFiles.clear();
                this.table.row_clear(true);
                reloadTable();
                this.tableModel.fireTableStructureChanged();
                updateStatus();
            } else if (e.getSource() == this.removeButton) { // user wants to remove the selected rows:
                int[] selection = this.fileTable.getSelectedRows();
                if (selection == null) {
                    return; // remove their files one by one, each found by its path, as unreadable files in the list have no row.
                }
                for (int channelIndex = selection.length - 1; channelIndex >= 0; channelIndex--) {
                    this.selectedFiles.remove(this.table.getString(selection[channelIndex], this.pathColumn));
                }
                reloadTable();
                updateStatus();
            } else if (e.getSource() == this.okButton) {
                this.accepted = true;
                dispose();
            } else if (e.getSource() == this.cancelButton) {
                dispose(); // just close the window; nothing is kept.
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    // convenience wrapper for adding the selected files, checking to make sure they are not duplicates:
    protected void addFiles() {
        try {
            ArrayList<String> addFileNames = Tools_Chooser.getFileNames(null);
            for (String fileName : addFileNames) { // don't add if we already have the file. Use each one once only.
                boolean exists = false;
                for (int channelIndex = 0; channelIndex < this.table.row_count(); channelIndex++) {
                    String tableValue = this.table.getString(channelIndex, this.pathColumn);
                    exists = exists || tableValue.equals(fileName);
                }
                if (!exists) {
                    this.selectedFiles.add(fileName);
                }
            }
            reloadTable();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    // read back in the arrayList of selected files into the JTable
    protected void reloadTable() {
        try {
            this.table.row_clear(true);
            for (String path : this.selectedFiles) {
                Segy segy = new Segy();
                segy.setFileName(path);
                if (segy.isFileOK()) {
                    int row = this.table.row_increment();
                    File file = new File(path);
                    String text = file.getName();
                    text = Tools_Strings.removeFileSuffix(text);
                    if (this.cleanNamesCheckBox.isSelected()) {
                        text = Tools_Strings.removeCrap(text, false);
                    }
                    this.table.putString(row, this.nameColumn, text);
                    this.table.putString(row, this.pathColumn, path);
                    this.table.putInt(row, this.traceCountColumn, (int) segy.traceCount());
                }
            }
            this.tableModel.fireTableStructureChanged();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected int traceCountColumn;
    protected RadioChoiceWidget intervalWidget = new RadioChoiceWidget(3, WORDS[15]);
    protected com.BrasaLin.Windows.Shared.NumberField depthWidget = new NumberField(3);
    protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
    protected Table_Abstract table = new Table_Memory();
    protected JTable fileTable = new JTable();
    protected JButton addButton;
    protected JButton removeButton;
    protected JButton clearButton;
    protected com.BrasaLin.Windows.Shared.FileChooserWidget fileSelector;
    protected TableModelAdapter tableModel;
    private static Exception rethrow(Exception exception) {
        return exception;
    }

    // the dialog's texts, decoded once when the class is loaded:
    private static final String[] WORDS;

    static {
        String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '!';
        int position = -1;
        int base = 105;
        boolean lastPart = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 94;
                        break;
                    case 4:
                        key = 58;
                        break;
                    case 5:
                        key = 52;
                        break;
                    default:
                        key = 22;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (base ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                // each following string is preceded by its length
                partLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u0016';
            position = -1;
            base = 79;
            lastPart = true;
        }
        WORDS = decoded;
    }
}
