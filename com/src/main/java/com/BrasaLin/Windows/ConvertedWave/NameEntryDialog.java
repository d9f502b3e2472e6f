package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameEntryDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener {

    // References
    protected RefractionHelper context;

    // GUI
    protected JButton cancelButton = new JButton(strings[6]);
    protected JButton confirmButton = new JButton(strings[8]);
    protected JTextField nameField = new JTextField(strings[0]);
    protected JLabel statusLabel = new JLabel(" ");
    protected JTextField offsetField = new JTextField(strings[10]);
    protected JTextField scaleField = new JTextField(strings[20]);

    // Data
    protected String configPath;
    protected ParameterTree parameters = new ParameterTree();
    public boolean confirmed = false;

    // Encoded text table, decoded once at class load
    private static final String[] strings;

    static {
        String[] decoded = new String[22];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer: while (true) {
            int key = 21;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[index++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0004';
                                position = -1;
                                break;
                        }
                        key = 83;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 121;
                            break;
                        case 1:
                            mask = 120;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 103;
                            break;
                        case 4:
                            mask = 18;
                            break;
                        case 5:
                            mask = 119;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

    /**
     * Get values
     */
    public double getOffset() {
        return Tools_Widget.extractDouble(offsetField, -20000, -20000, 100000);
    }

    public double getScale() {
        return Tools_Widget.extractDouble(scaleField, 1000, 100, 20000);
    }

    public String getEnteredName() {
        try {
            return strings[11] + nameField.getText();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return "";
        }
    }

    /**
     * Initiate
     */
    public NameEntryDialog() {
        try {

            // Initiate reference
            this.context = RefractionHelper.getInstance();

            // Local variables
            int i;

            // Parameters
            configPath = context.getSettingsDirectory() + "" + strings[14];

            // Read parameters
            parameters.read(configPath);

            // Set layout
            getContentPane().setLayout(new BorderLayout());

            // Create main layout
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            // Create data grid widget
            GridLayoutWidget entryGrid = mainLayout.createGridLayoutWidget(3, 0);
            i = 0;
            entryGrid.addSimple(i++, new JLabel(strings[9]), nameField);
            entryGrid.addSimple(i++, new JLabel(strings[18]), statusLabel);
            entryGrid.addSimple(i++, new JLabel(strings[3]), offsetField);
            entryGrid.addSimple(i++, new JLabel(strings[12]), scaleField);

            // Set fields
            nameField.setText(parameters.string_get(strings[15], strings[19]));
            offsetField.setText(Double.toString(parameters.double_get(strings[1], 1000)));
            scaleField.setText(Double.toString(parameters.double_get(strings[7], 1000)));
            nameField.getDocument().addDocumentListener(this);

            // Create button layout
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(confirmButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);

            // Add listeners
            confirmButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Create content
            getContentPane().add(mainLayout, strings[17]);
            getContentPane().add(buttonLayout, strings[13]);

            // Create dialog
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            setSize(getSize().width + 200, getSize().height);
            setTitle(strings[21]);
            setLocationRelativeTo(null);

            // Check if viable
            validateName();

            // Show
            setVisible(true);
            requestFocus();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Helper functions
     */
    protected void validateName() {
        try {

            // Disable button
            confirmButton.setEnabled(false);

            // Get entered name
            String entered = nameField.getText();
            statusLabel.setText("");

            // If less than 3 chars
            if (entered.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[4]);
                return;
            }

            // Not only alpha-numeric
            if (!Tools_Strings.isAlphaNumeric(entered, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[5]);
                return;
            }

            // Starts with a number?
            if (Tools_Strings.startsWithNumber(entered)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[2]);
                return;
            }

            // Prepare entry
            String name = strings[16] + entered;

            // Enable button
            confirmButton.setEnabled(true);

            // Update status
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(name);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Listeners
     */
    @Override
    public void insertUpdate(DocumentEvent event) {
        try {

            // Check validity
            validateName();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        try {

            // Check validity
            validateName();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        try {

            // Check validity
            validateName();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected DatabaseConnection getDatabaseConnection() {
        try {

            // Get reference
            RefractionHelper context = RefractionHelper.getInstance();

            // Return the connection
            return context.getDatabaseConnection();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object caller, Object object) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            
            // Confirm name
            if (e.getSource() == confirmButton) {
                
                 // Mark as confirmed
                confirmed = true;

                // Close window
                dispose();
                
            // Cancel
            } else if (e.getSource() == cancelButton) {
                
               // Close window
               dispose();
               
            }
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

}
