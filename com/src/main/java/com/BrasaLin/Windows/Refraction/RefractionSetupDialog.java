package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.NumberField;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class RefractionSetupDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected JButton okButton = new JButton(strings[1]);
    protected JButton cancelButton = new JButton(strings[0]);

    protected FileChooserWidget homeDirField;

    protected ContextHolder staticsPanel = new ContextHolder(3, ContextHolder.ContextAccessor.Statics);
    protected FileListWidget selectionList = new FileListWidget(strings[2]);
    protected RadioChoiceWidget inputPanel = new RadioChoiceWidget(3, strings[3]);
    protected NumberField optionPanel = new NumberField(3);

    public RefractionSetupDialog() {
        try {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget main_layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            main_layout.addComponent(staticsPanel, 0);
            String home_dir = SharedApplicationData.singleton().homeSubDirectory(strings[7]);

            homeDirField = new FileChooserWidget(true, 3, strings[4], this);
            homeDirField.setPath(home_dir);
            main_layout.addComponent(this.homeDirField, 0);

            LinearLayoutWidget inputLayout = main_layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            inputLayout.addComponent(inputPanel, 10);
            inputLayout.addComponent(optionPanel, 10);

            main_layout.addComponent(selectionList, 10);

            LinearLayoutWidget button_layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            button_layout.addComponent(okButton, 0);
            button_layout.addComponent(cancelButton, 0);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            button_layout.addStretch(10);

            getContentPane().add(main_layout, strings[6]);
            getContentPane().add(button_layout, strings[8]);

            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            setSize(650, 700);
            setTitle(strings[5]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean validateInput() {
        try {
            if(! staticsPanel.validateStatics()) {
                return false;
            }

            if(selectionList.getItems().size() < 1) {
                return false;
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); return false; }

        return true;
    }

    @Override
    public void handleGenericObjectListener(Object source, Object value) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == okButton ) {
                if (!validateInput()) return;
                dispose();
            }
            if (e.getSource() == cancelButton) {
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
        String[] strs = new String[9];
        int n = 0;
        String data = "";
        int len = ""
                .length();
        char blockSize = '\u0006';
        int pos = -1;
        int key = 61;
        boolean secondSection = false;
        if (data.isEmpty()) { java.util.Arrays.fill(strs, ""); } else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + blockSize).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 117; break;
                    case 1: mask = 111; break;
                    case 2: mask = 21; break;
                    case 3: mask = 85; break;
                    case 4: mask = 81; break;
                    case 5: mask = 15; break;
                    default: mask = 15; break;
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
            blockSize = '\u0012';
            pos = -1;
            key = 40;
            secondSection = true;
        }
        strings = strs;
    }
}
