package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Action.Import.ImportSettings;
import com.BrasaLin.Windows.Refraction.ContextHolder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DirectoryImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {
    //Controls
    protected JButton okButton, cancelButton;
    protected JCheckBox optionCheckBox;

    protected ContextHolder pathSelector;
    protected JList<String> directoryList;
    protected DefaultListModel<String> listModel;
    protected ArrayList<String> directoryNames;


    protected ActionHandler importAction;

    //Constructor
    public DirectoryImportDialog() {
        //Initialize
        okButton = new JButton(labels[1]);
        cancelButton = new JButton(labels[2]);
        optionCheckBox = new JCheckBox(labels[8]);
        pathSelector = new ContextHolder(3, ContextHolder.ContextAccessor.Statics);
        directoryList = new JList<String>();
        listModel = new DefaultListModel<String>();
        directoryNames = new ArrayList<String>();
        importAction = null;

        try {
            //Form Layout...
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                JLabel helpLabel = new JLabel(labels[6]);
                helpLabel.setBorder(BorderFactory.createRaisedBevelBorder());
                mainLayout.addComponent(helpLabel, 0);
                mainLayout.createGapLabel(12);

                mainLayout.addComponent(pathSelector, 0);
                mainLayout.addComponent(new JLabel(labels[0]), 0);
                mainLayout.addComponent(new JScrollPane(directoryList), 10);
                directoryList.addListSelectionListener(this);
                LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                    buttonLayout.addComponent(okButton, 0);
                    buttonLayout.addComponent(cancelButton, 0);

                    okButton.addActionListener(this);
                    cancelButton.addActionListener(this);

                    buttonLayout.addStretch(10);
                    buttonLayout.addComponent(optionCheckBox, 0);
                    optionCheckBox.setSelected(true);
                getContentPane().add(mainLayout, labels[5]);
                getContentPane().add(buttonLayout, labels[9]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(350, 600);
            setTitle(labels[3]);
            setLocationRelativeTo(null);

            loadDirectories();
            setVisible(true);
            requestFocus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    //Populate the list
    protected void loadDirectories() {
        try {
            listModel.clear();
            directoryNames.clear();

            String path = SharedApplicationData.staticsProjectPath();
            ArrayList<String> children = Tools_FileSystem.subdirectories(path, false);
            Collections.sort(children);
            for (String name : children) {
                if (Tools_FileSystem.exists_path(path + "" + name)) {
                    listModel.addElement(name);
                    directoryNames.add(name);
                }
            }

            directoryList.setModel(listModel);
            validateSelection();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    //Response to list changes
    @Override
    public void valueChanged(ListSelectionEvent event) {
        try {
            validateSelection();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    //Reload the list and show the dialog
    public void reload() {
        try {
            importAction = null;
            loadDirectories();
            setVisible(true);
            requestFocus();
            validateSelection();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    //Validate the action
    protected boolean validateSelection() {
        try {
            okButton.setEnabled(false);
            if (!pathSelector.hasValidPath()) return false;

            int[] indices = directoryList.getSelectedIndices();
            if (null == indices) return false;
            if (1 > indices.length) return false;

            //Enable action
            okButton.setEnabled(true);
            return true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    public void handleGenericObjectListener(Object source, Object context) {
        try {
            validateSelection();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    //Access the result
    public ActionHandler getImportAction() {
        return importAction;
    }

    //Access the selected path
    public String getSelectedPath() {
        try {
            return pathSelector.getPath();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return labels[7];
        }
    }

    //Respond to buttons.
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            //OK ?
            if (ae.getSource() == okButton) {
                if (!validateSelection()) return;
                importAction = new ActionHandler();

                ArrayList<String> dirNames = new ArrayList<String>();
                int[] indices = directoryList.getSelectedIndices();
                for (int index = 0; index < indices.length; ++index) {
                    String name = directoryNames.get(indices[index]);
                    dirNames.add(name);
                }

                //Fill in the action
                ImportSettings sourceParameters = new ImportSettings();
                String path = SharedApplicationData.staticsProjectPath();
                sourceParameters.parameters.string_put(labels[10], path);
                sourceParameters.parameters.string_put(labels[4], pathSelector.getPath());
                sourceParameters.parameters.stringList_put(labels[11], dirNames);
                sourceParameters.parameters.bool_put(labels[12], optionCheckBox.isSelected());

                //Process
                importAction.add(sourceParameters);
                dispose();
                //Cancel ?
            } else if (ae.getSource() == cancelButton) {
                dispose();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    private static final String[] labels;

    //Decode the string table
    static {
        String[] decoded = new String[13];
        int index = 0;
        String source = "";
        int length = ""
                .length();
        char chunkLength = '\u000f';
        int position = -1;
        if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
        outer: while (true) {
            int key = 22;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int mode = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[index++] = value;
                                if ((position += chunkLength) < length) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((position += chunkLength) < length) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                length = "".length();
                                chunkLength = '\u000b';
                                position = -1;
                                break;
                        }
                        key = 55;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 82;
                            break;
                        case 1:
                            mask = 108;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 61;
                            break;
                        case 4:
                            mask = 73;
                            break;
                        case 5:
                            mask = 89;
                            break;
                        default:
                            mask = 45;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
