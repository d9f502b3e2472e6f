/*
 * Builds a modal dialog whose combo lists every parameter of every layer of a DelayTimeWizard,
 * followed by the wizard's extra names, and whose text field mirrors the value of the chosen
 * entry. loadModel fills the combo and the parallel entries list, and itemStateChanged calls
 * getSelectedValue to copy the selection into the field, where the user can still edit it. Because
 * the dialog is application modal, showDialog blocks until it closes; callers then read
 * getConfirmed and getFieldText.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ModelSelectionDialog extends JDialog
       implements ActionListener, GenericObjectListener.Listener,
                  ItemListener 
{
    // c'tor
    public ModelSelectionDialog(final DelayTimeWizard model) {
        super();
        try {
            getContentPane().setLayout(new BorderLayout());

            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            this.setSize(800, 600);
            this.setLocationRelativeTo(null);
            this.setTitle(labels[1]);

            comboPanel = new LinearLayoutWidget(LinearLayoutWidget.
                                    Direction.Horizontal, 0, null);
            label = comboPanel.createLabel(labels[4], 0, 0);
            // modelCombo is created by its field initializer, which runs before this constructor
            // body, so it is not null here.
            comboPanel.addComponent(modelCombo, 0);
            modelCombo.addItemListener(this);

            fieldLabel = comboPanel.createLabel(labels[2], 0, 0);
            textField = comboPanel.createTextField("", this, 2);
            buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.
                                    Direction.Horizontal, 0, null);
            okButton = buttonPanel.createButton(labels[0], this, 3);
            cancelButton = buttonPanel.createButton(labels[7], this, 3);
    
            getContentPane().add(buttonPanel, labels[3]);
            getContentPane().add(comboPanel, labels[5]);

            // Loading comes last because it writes into the textField created above.
            loadModel(model);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    // methods
    public String getFieldText() { return textField.getText(); }
    
    public void loadModel(final DelayTimeWizard model) {
        try {
            // While updating is true, itemStateChanged leaves the text field alone, so events
            // fired as items are added do not overwrite it.
            updating = true;
            this.model = model;
            entries.clear();
            modelCombo.removeAllItems();
            final int nLayerCount = model.getLayerCount();
            for (int i = 0; i < nLayerCount; i++) {
                final DelayLayer layer = model.getLayer(i);
                final ModelAttribute[] keys = layer.getAllParameters();
                final int nNumKeys = keys.length;
                // Each parameter becomes one combo item, made by joining the layer label,
                // labels[6] and the key name, and is paired with its record at the same index of
                // entries.
                for (int j = 0; j < nNumKeys; j++) {
                    final ModelAttribute key = keys[j];
                    final DelayTimeRecord rec = layer.getParameter(key);
                    final StringBuilder sb = new StringBuilder();
                    sb.append(layer.getLabel());
                    sb.append(labels[6]);
                    sb.append(key.toString());
                    
                    try {
                        // addItem and entries.add sit in the same block, so a failing addItem adds
                        // no record and the two lists keep matching indices.
                        modelCombo.addItem(sb.toString());
                        entries.add(rec);
                    }
                    catch (Exception ex) { throw ex; }
                }
            }
            
            // Extra names are appended after all parameter items and get no record, so any index
            // at or past entries.size() marks an extra name.
            final ArrayList<String> list = this.model.getExtraNames();
            for (int i = 0; i < list.size(); i++) {
                final String val = list.get(i);
                try {
                    modelCombo.addItem(val);
                }
                catch (Exception ex) { throw ex; }
            }
            updating = false;
            // Adding the first item already selected it while events were ignored. Clearing to -1
            // and then selecting 0 fires a fresh selection now that updating is false, so the
            // field shows the first entry's value. An empty combo stays at -1.
            modelCombo.setSelectedIndex(-1);
            if (modelCombo.getItemCount() > 0)
                modelCombo.setSelectedIndex(0);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    public void showDialog() {
        try {
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * confirmed is boxed on return. It becomes true only through the OK button, and closing the
     * window from its title bar leaves it unchanged.
     */
    public Boolean getConfirmed() { return confirmed; }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            try {
                if(e.getSource() == okButton) {
                    confirmed = true;
                    this.dispose();
                }
            }
            catch (Exception ex) { throw ex; }
            try {
                if(e.getSource() == cancelButton) {
                    confirmed = false;
                    this.dispose();
                }
            }
            catch (Exception ex) { throw ex; }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void handleGenericObjectListener(Object arg0, Object arg1) { }

    /**
     * Returns "" when there is no model, no selection, or an exception. An extra name is returned
     * as its display text. A parameter item is mapped through its record to model.getColumnName,
     * using the layer's model index and the record's source. For example, with three parameter
     * items and two extra names, index 3 returns the first extra name's text.
     */
    public String getSelectedValue() {
        try {
            if (model == null)
                return "";

            Boolean bDone = false;
            Boolean detail = false;
            final int index = modelCombo.getSelectedIndex();
            if (index < 0)
                return "";

            String retVal = "";
            if (index >= entries.size())
                bDone = true;
                
            if (bDone) {
                retVal = modelCombo.getItemAt(index).toString();
                return retVal;
            }
            if (detail)
                return retVal;
            // At this point index is below entries.size(), so get stays inside the list.
            final DelayTimeRecord rec = entries.get(index);
            final DelayLayer layer = rec.getContext();
            retVal = model.getColumnName(layer.getModelIndex(), rec.getSource());
            return retVal;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return "";
    }
    
    @Override
    public void itemStateChanged(ItemEvent arg0) {
        try {
            // Only modelCombo events reach the text field; events from other sources are ignored.
            if (arg0.getSource() != modelCombo)
                return;
            if (!updating) {
                final String val = getSelectedValue();
                textField.setText(val);
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    // attributes
    DelayTimeWizard model;
    LinearLayoutWidget buttonPanel, comboPanel;
    public JComboBox<String> modelCombo = new JComboBox<String>();
    JLabel label, fieldLabel;
    JTextField textField;
    JButton okButton, cancelButton;
    boolean confirmed = false;
    boolean updating = false;
    ArrayList<DelayTimeRecord> entries = new ArrayList<DelayTimeRecord>();
    
    private static final String[] labels;

    static {
        final String[] decoded = new String[8];
        final int count = unpackLabels("", 2, 109, decoded, 0);
        unpackLabels("", 3, 5, decoded, count);
        labels = decoded;
    }

    // splits a packed string into length-prefixed segments and unmasks each one
    private static int unpackLabels(final String packed, int segLength,
                                    final int base, final String[] out,
                                    int count)
    {
        int pos = 0;
        if (packed.isEmpty()) { java.util.Arrays.fill(out, ""); return count; } else
        while (true) {
            final char[] chars = packed.substring(pos, pos + segLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:  mask = 81;  break;
                    case 1:  mask = 108; break;
                    case 2:  mask = 57;  break;
                    case 3:  mask = 79;  break;
                    case 4:  mask = 52;  break;
                    case 5:  mask = 116; break;
                    default: mask = 106; break;
                }
                chars[i] = (char) (chars[i] ^ (base ^ mask));
            }
            out[count++] = new String(chars).intern();
            pos += segLength;
            if (pos >= packed.length())
                return count;
            segLength = packed.charAt(pos++);
        }
    }
}
