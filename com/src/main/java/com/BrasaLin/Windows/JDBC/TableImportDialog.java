package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener {

    protected LinearLayoutWidget buttonPanel
        = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected LinearLayoutWidget mainPanel
        = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
    protected LinearLayoutWidget namePanel
        = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, messages[7]);
    protected JTextField tableNameField = new JTextField("");
    protected JCheckBox headerCheckBox = new JCheckBox(messages[27]);
    protected JCheckBox textTypeCheckBox = new JCheckBox(messages[12]);
    protected JComboBox<String> delimiterCombo = new JComboBox<>();
    protected JLabel statusLabel = new JLabel(messages[5], SwingConstants.CENTER);
    protected JButton importButton = new JButton(messages[28]);
    protected JButton cancelButton = new JButton(messages[2]);

    protected DatabaseConnection database;
    protected FileChooserWidget fileSelector;
    protected ArrayList<String> existingTableNames = new ArrayList<String>();
    protected Table_Abstract importedTable = null;

    private static final String[] messages;
    static {
        // decodes two packed blobs, each part prefixed by its length
        String[] decoded = new String[31];
        int messageIndex = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u0005';
        int position = -1;
        int key = 125;
        boolean secondBlob = false;
        if (blob.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[messageIndex++] = new String(chars).intern();
            position += partLength;
            if (position < blobLength) {
                partLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            partLength = '\u0011';
            position = -1;
            key = 67;
            secondBlob = true;
        }
        messages = decoded;
    }

    public TableImportDialog(Frame parent, String title, DatabaseConnection database_temp, boolean hideTextTypeCheckBox) {
        super(parent, title, true);

        try {
            this.getContentPane().setLayout(new BorderLayout());
            this.database = database_temp;
            if (database != null) {
                this.existingTableNames = database_temp.getTableNames();
            }
            this.getContentPane().add(mainPanel, messages[19]);

            // add table name controls
            if (database != null) {
                mainPanel.addComponent(namePanel, 0);
                namePanel.addComponent(tableNameField, 0);
                tableNameField.getDocument().addDocumentListener(this);
            }

            // add fileSelector widget
            this.fileSelector = new FileChooserWidget(false, 3, messages[29], this);
            mainPanel.addComponent(fileSelector, 0);
            headerCheckBox.setSelected(true);
            headerCheckBox.setEnabled(false);
            mainPanel.addComponent(headerCheckBox, 0);
            mainPanel.addComponent(textTypeCheckBox, 0);
            if (hideTextTypeCheckBox) {
                textTypeCheckBox.setSelected(true);
                textTypeCheckBox.setEnabled(false);
            }

            // add delimiter combo
            delimiterCombo.addItem(messages[23]);
            delimiterCombo.addItem(messages[30]);
            delimiterCombo.setSelectedIndex(0);
            LinearLayoutWidget delimiterPanel = mainPanel.createHorizontal(0, null, 0);
            delimiterPanel.addComponent(new JLabel(messages[9]), 0);
            delimiterPanel.addComponent(delimiterCombo, 10);

            // setup mainPanel components
            mainPanel.addComponent(statusLabel, 0);
            statusLabel.setForeground(Color.RED);
            buttonPanel.addStretch(12);
            buttonPanel.addComponent(importButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(12);
            importButton.addActionListener(this);
            cancelButton.addActionListener(this);
            importButton.setEnabled(false);

            // add buttons
            this.getContentPane().add(buttonPanel, messages[0]);

            // setup size and visibility
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.pack();
            Dimension dim = this.getSize();
            this.setSize(dim.width + 300, dim.height);
            this.setLocationRelativeTo(null);
            updateImportState();
            this.setVisible(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // end constructor

    protected void updateImportState() {
        try {
            importButton.setEnabled(false);

            if (database != null) {
                String tableName = tableNameField.getText();
                if (tableName.length() < 1) {
                    statusLabel.setText(messages[18]);
                    statusLabel.setForeground(Color.RED);
                    return;
                }
                if (!Tools_Strings.isAlphaNumeric(tableName, true, false)) {
                    statusLabel.setText(messages[25]);
                    statusLabel.setForeground(Color.RED);
                    return;
                }

                if (Tools_Strings.startsWithNumber(tableName)) {
                    statusLabel.setText(messages[24]);
                    statusLabel.setForeground(Color.RED);
                    return;
                }

                boolean tableExists = false;
                for (String tname : existingTableNames) {
                    tableExists = tableExists || tname.equalsIgnoreCase(tableName);
                }
                if (tableExists) {
                    statusLabel.setText(messages[15]);
                    statusLabel.setForeground(Color.RED);
                    return;
                }
            }

            String importFilePath = fileSelector.getPath();
            if (importFilePath.length() < 1) {
                statusLabel.setText(messages[13]);
                statusLabel.setForeground(Color.RED);
                return;
            }

            if (!Tools_FileSystem.exists_file(importFilePath)) {
                statusLabel.setText(messages[6]);
                statusLabel.setForeground(Color.RED);
                return;
            }

            statusLabel.setText(messages[1]);
            statusLabel.setForeground(Color.BLUE);
            importButton.setEnabled(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object parameter) {
        try {
            updateImportState();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {}

    @Override
    public void valueChanged(ListSelectionEvent e) {}

    public Table_Abstract getImportedTable() {
        return importedTable;
    }

    protected boolean importFile() {
        try {
            boolean useComma = delimiterCombo.getSelectedIndex() == 0;
            boolean useSpace = delimiterCombo.getSelectedIndex() == 1;
            ArrayList<String> tokens = null; String token, line;

            String tableName = messages[8];
            if (database != null) {
                tableName = tableNameField.getText();
            }

            // read table header
            String importFilePath = fileSelector.getPath();
            BufferedReader reader = null;
            reader = new BufferedReader(new FileReader(importFilePath));
            line = reader.readLine();
            if (line == null) {
                JOptionPane.showMessageDialog(null, messages[4], messages[21],
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (useComma) {
                if (Tools_Strings.containsDoubleChar(line, ',')) {
                    JOptionPane.showMessageDialog(null, messages[3], messages[11],
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            if (useComma) {
                tokens = Tools_Strings.tokenizer_comma(line, true);
            }
            if (useSpace) {
                tokens = Tools_Strings.tokenizer_space(line, false);
            }
            System.out.println(messages[16] + Integer.toString(tokens.size()));
            ArrayList<String> header = new ArrayList<>();
            HashMap<String, String> headerCheck = new HashMap<>();
            for (String indexToken : tokens) {
                String indexTokenCopy = indexToken;
                indexToken = Tools_Strings.removeCrap(indexToken);
                if (Tools_Strings.startsWithNumber(indexToken)) {
                    indexToken = messages[22] + indexToken;
                }
                System.out.println(String.format(messages[26], indexTokenCopy, indexToken));

                header.add(indexToken);
                if (headerCheck.containsKey(indexToken)) {
                    JOptionPane.showMessageDialog(null, messages[20] + indexToken, messages[11],
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                headerCheck.put(indexToken, indexToken);
            }

            // create table
            importedTable = new Table_Memory();
            importedTable.setName(tableName);
            boolean textOnly = textTypeCheckBox.isSelected();
            DataType newType = DataType.Double;
            if (textOnly) {
                newType = DataType.Text;
            }
            for (String columnName : header) {
                importedTable.column_append(columnName, newType);
            } // put in header info

            // append an id column
            String idColumnName = tableName + messages[14];
            boolean idColumnAdded = false;
            if (!importedTable.column_exists(idColumnName)) {
                idColumnAdded = true;
            }
            int idColumnIndex = importedTable.column_append(idColumnName, DataType.Int);
            int idColumnValue = 1000;

            line = reader.readLine();
            while (line != null) {
                tokens = null;
                if (useComma) {
                    tokens = Tools_Strings.tokenizer_improved(line, ',');
                }
                if (useSpace) {
                    tokens = Tools_Strings.tokenizer_space(line, false);
                }

                if (tokens.size() >= header.size()) { // may be blank line
                    int row = importedTable.row_increment();

                    for (int i = 0; i < header.size(); i++) {
                        token = tokens.get(i);

                        double value = -999999;
                        String sValue = "";
                        if (token.length() > 0 && !token.equalsIgnoreCase(messages[17])) {
                            // parse DATA token here
                            try {
                                if (!textOnly) {
                                    value = Double.parseDouble(token);
                                } else {
                                    sValue = Tools_Strings.removeMostSpecialChars(token);
                                }
                            } catch (Exception errorDuringProcess) {
                                value = -999999;
                                System.out.println(String.format(messages[10], row, i, token));
                            }
                        }
                        if (textOnly) {
                            importedTable.putString(row, i, sValue);
                        } else {
                            importedTable.putDouble(row, i, value);
                        }
                    } // end for i

                    if (idColumnAdded) {
                        importedTable.putInt(row, idColumnIndex, idColumnValue++);
                    }
                } // end if
                line = reader.readLine();
            } // end while

            reader.close();

            if (database != null) {
                database.addTable(importedTable);
                database.saveTable(importedTable, 0);
            }

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    } // end importFile

    protected boolean confirmImport() {
        try {
            if (!headerCheckBox.isSelected()) {
                return true;
            }

            return importFile();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    } // end confirmImport

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == cancelButton) {
                this.dispose();
                return;
            }

            if (e.getSource() != importButton) {
                return;
            }
            if (!confirmImport()) {
                return;
            }

            this.dispose();
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return;
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            updateImportState();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        try {
            updateImportState();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        try {
            updateImportState();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

} // end class
