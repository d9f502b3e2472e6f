package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ItemPickerDialog extends JDialog implements ActionListener, ListSelectionListener {
    public ItemPickerDialog(Frame parent, String title, DatabaseConnection databaseV) {
        super(parent, title, true);
        try {
            database = databaseV;

            Container container = getContentPane();
            container.setLayout(new BorderLayout());
            container.add(new JScrollPane(itemList), strings[2]);

            itemList.addListSelectionListener(this);
            itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            items = database.tableNames();
            itemList.setListData(items.toArray());

            buttonPanel.addStretch(12);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(12);
            cancelButton.addActionListener(this);
            getContentPane().add(buttonPanel, strings[1]);

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setSize(300, 380);
            setLocationRelativeTo(null);
            setVisible(true);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        try {
            int selectionIndex = itemList.getSelectedIndex();
            if (selectionIndex >= 0) {
                SharedApplicationData.singleton().v = items.get(selectionIndex);
                dispose();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == cancelButton) {
                SharedApplicationData.singleton().v = null;
                dispose();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton cancelButton = new JButton(strings[0]);
    protected JList itemList = new JList();
    protected ArrayList<String> items = new ArrayList<String>();
    protected DatabaseConnection database;
    private static final String[] strings;

    // Decodes the dialog texts.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0005';
        int position = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (30 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
