/*
 * Shows a RefractionVelocityPanel inside a modal dialog and closes it when the panel reports that
 * it is closed or complete. The constructor builds the layout and shows the dialog. Because the
 * dialog is application-modal, setVisible blocks until the dialog is disposed. The panel calls
 * back into onClose or onComplete, and both dispose the dialog.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class RefractionSelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, RefractionVelocityPanel.RefractionPanelListener {
    protected RefractionVelocityPanel selectionPanel;
    protected int resultCode = 0;

    public RefractionSelectionDialog(boolean enableCreate, boolean enableStatics) {
        try {
            // Passes this dialog as the panel's listener so the panel can call onClose and
            // onComplete.
            selectionPanel = new RefractionVelocityPanel(enableCreate, this, enableStatics);
            getContentPane().setLayout(new BorderLayout());

            getContentPane().add(selectionPanel, strings[2]);

            setModalityType(ModalityType.APPLICATION_MODAL);
            // The window's close button disposes the dialog, which ends it the same way onClose
            // does.
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            setSize(650, 750);

            setTitle(strings[0]);
            setLocationRelativeTo(null);
            // This blocks here until the dialog is disposed, so the constructor returns only after
            // the dialog has closed.
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex) {
            // Failures are recorded and swallowed, so the caller still gets an instance, which may
            // be partly built.
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object value) {
    }

    @Override
    public void onClose(RefractionVelocityPanel panel) {
        try {
            dispose();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Unlike onClose, this also writes strings[1] to standard output before disposing.
     */
    @Override
    public void onComplete(RefractionVelocityPanel panel) {
        try {
            System.out.println(strings[1]);
            dispose();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * These three strings are filled once by the static block before any dialog is built: index 0
     * is the title, 1 is the completion message and 2 is the layout constraint.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table
    static {
        String[] strs = new String[3];
        int n = 0;
        String data = "";
        int len = "".length();
        char blockSize = '\u0010';
        int pos = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(strs, ""); } else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + blockSize).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 107; break;
                    case 1: mask = 78; break;
                    case 2: mask = 58; break;
                    case 3: mask = 113; break;
                    case 4: mask = 71; break;
                    case 5: mask = 91; break;
                    default: mask = 58; break;
                }
                chars[i] = (char) (chars[i] ^ (75 ^ mask));
            }
            strs[n++] = new String(chars).intern();
            if ((pos += blockSize) >= len) {
                break;
            }
            blockSize = data.charAt(pos);
        }
        strings = strs;
    }
}
