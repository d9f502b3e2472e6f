package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected RefractionHelper refractionProject;

    protected FileChooserWidget fileField;

    protected FileListWidget fileList;

    protected JButton okButton = new JButton(strings[3]);
    protected JButton cancelButton = new JButton(strings[7]);

    public boolean cancelled = false;

    public SegyImportDialog() {
        try {
            this.refractionProject = RefractionHelper.getInstance();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget limit_layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            fileField = new FileChooserWidget(false, false, 3, strings[12], this);
            limit_layout.addComponent(fileField, 0);

            fileList = new FileListWidget(strings[6]);
            limit_layout.addComponent(fileList, 10);

            LinearLayoutWidget button_layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            button_layout.addComponent(okButton, 0);
            button_layout.addComponent(cancelButton, 0);
            button_layout.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            getContentPane().add(limit_layout, strings[0]);
            getContentPane().add(button_layout, strings[1]);

            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

            pack();
            setTitle(strings[9]);
            setLocationRelativeTo(null);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public ArrayList<String> getSelectedFiles() {
        return fileList.getItems();
    }

    public String getFileName() {
        return fileField.getPath();
    }

    public void showDialog() {
        try {
            cancelled = false;
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object value) {
    }

    protected boolean importFiles() {
        RefractionHelper[] contextRange = ContextHolder.ContextAccessor.getContexts();

        try {
            SegyImportAction importAction = new SegyImportAction();
            String file_name = fileField.getPath();
            ArrayList<String> pattern_list = getSelectedFiles();

            importAction.parameters.string_put(strings[2], file_name);

            ArrayList<String> import_files = new ArrayList<>();
            for (String file_to_import : pattern_list) {
                boolean file_in_project = false;

                String table_path = RefractionHelper.getInstance().projectPath() + "";
                Table_Abstract prodTable = Table_Memory.readTable(table_path, strings[11]);
                int trace_file_column = prodTable.column_indexOfColumn(strings[10]);
                int line_name_column = prodTable.column_indexOfColumn(strings[13]);

                // A non-null context range ends the scan with nothing to import
                if(contextRange != null) {
                    import_files.clear();
                    break;
                }

                for(int row = 0; row < prodTable.row_count(); row++) {
                    String key = prodTable.getString(row, line_name_column) + "" + prodTable.getString(row, trace_file_column);
                    if(key.equalsIgnoreCase(file_to_import)) file_in_project = true;
                }

                Segy segy_file = new Segy();
                segy_file.setFileName(file_to_import, true);
                if (segy_file.isFileOK() && !file_in_project) {
                    import_files.add(file_to_import);
                }
            }

            int import_count = import_files.size();
            if (import_count >= 1) {
                importAction.parameters.stringList_put(strings[5], import_files);
                refractionProject.runImport(importAction);

                return true;
            }
            else {
                JOptionPane.showMessageDialog(null, strings[8], strings[4], JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return false;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == okButton ) {
                cancelled = false;
                dispose();
            }
            if (e.getSource() == cancelButton) {
                cancelled = true;
                dispose();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;

    // Decodes the obfuscated string table
    static {
        String[] strs = new String[14];
        int n = 0;
        String data = "";
        int len = ""
                .length();
        char blockSize = '\u0006';
        int pos = -1;
        int key = 114;
        boolean secondSection = false;
        if (data.isEmpty()) { java.util.Arrays.fill(strs, ""); } else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + blockSize).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 6; break;
                    case 1: mask = 89; break;
                    case 2: mask = 111; break;
                    case 3: mask = 66; break;
                    case 4: mask = 44; break;
                    case 5: mask = 17; break;
                    default: mask = 12; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            strs[n++] = new String(chars).intern();
            if ((pos += blockSize) < len) {
                blockSize = data.charAt(pos);
                continue;
            }
            if (secondSection) {
                break;
            }
            data = "";
            len = "".length();
            blockSize = '\u0017';
            pos = -1;
            key = 73;
            secondSection = true;
        }
        strings = strs;
    }
}
