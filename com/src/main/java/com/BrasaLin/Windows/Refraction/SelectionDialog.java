package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
    {
    private final static String[] strings;
    static
        {
        // the dialog texts are stored encoded and decoded once when the class loads
        String[] decoded = new String[15];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = '\u0016';
        int key = 26;
        boolean lastPart = false;
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
            {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
                {
                int mask;
                switch (index % 7)
                    {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 6;
                        break;
                    }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if  (position < length)
                {
                chunkLength = encoded.charAt(position);
                continue;
                }
            if  (lastPart)
                break;
            lastPart = true;
            encoded = "";
            length = encoded.length();
            chunkLength = '\u000f';
            key = 109;
            position = -1;
            }
        strings = decoded;
        }
    protected JButton okButton, cancelButton;
    protected Checkbox rememberCheckbox;
    protected RefractionListPanel panel;
    protected boolean errorMode;
    public RadioGroupWidget selectorWidget;
    public boolean confirmed, rememberChoice;
    public String selectedValue;
    public ArrayList<String> selectedValues;
    public SelectionDialog(boolean withSelector, boolean inErrorMode)
        {
        okButton = new JButton(strings[8]);
        cancelButton = new JButton(strings[11]);
        rememberCheckbox = new Checkbox(strings[13]);
        errorMode = false;
        confirmed = false;
        rememberChoice = false;
        selectedValue = "";
        selectedValues = new ArrayList<String>();
		try
            {
            getContentPane().setLayout(new BorderLayout());
            panel = new RefractionListPanel();
            errorMode = inErrorMode;
            LinearLayoutWidget buttonsPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonsPanel.addComponent(okButton, 0);
            buttonsPanel.addComponent(cancelButton, 0);
            if  (!errorMode)
                buttonsPanel.addComponent(rememberCheckbox, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonsPanel.addStretch(10);
            selectorWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, null, strings[10], strings[0]);
            if  (withSelector)
                buttonsPanel.addComponent(selectorWidget, 0);
            selectorWidget.selectIndex(0);
            if  (errorMode)
                {
                JLabel label = new JLabel(strings[14]);
                label.setForeground(Color.red);
                Font font = label.getFont();
                Font redFont = new Font(strings[12], Font.BOLD, font.getSize() + 3);
                label.setFont(redFont);
                getContentPane().add(label, strings[1]);
                okButton.setText(strings[6]);
                }
            getContentPane().add(panel, strings[9]);
            getContentPane().add(buttonsPanel, strings[7]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            setSize(1200, 500);
            if  (errorMode)
                setTitle(strings[3]);
            else
                setTitle(strings[5]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
            }
		catch (Exception e)
            {
            ExceptionMonitor.add(e);
			}
        }
    @Override
    public void handleGenericObjectListener(Object source, Object value)
    {
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
    try
        {
        if  (e.getSource() == okButton)
            {
            boolean okay = (panel.hasSelection());
            if  (!okay)
                JOptionPane.showMessageDialog(null, strings[2], "", JOptionPane.ERROR_MESSAGE);
            else
                {
                if  (errorMode)
                    selectedValues = panel.getSelectedNames();
                else
                    {
                    HashMap<String, String> data = SharedApplicationData.singleton().launchParameters;
                    String value = panel.getSelectedName();
                    data.put(strings[4], value);
                    selectedValue = value;
                    }
                confirmed = true;
                rememberChoice = rememberCheckbox.getState();
                dispose();
                }
			}
        if  (e.getSource() == cancelButton)
            dispose();
        }
	catch (Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
    }
    }
