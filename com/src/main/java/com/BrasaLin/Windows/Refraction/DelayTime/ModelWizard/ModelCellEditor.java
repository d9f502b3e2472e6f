/*
 * Turns a table cell into a push button whose click opens a detail editor for the row's object.
 * getTableCellEditorComponent labels the shared button with the cell value, and records that value
 * and an editing flag. Clicking the button fires editing-stopped, after which the JTable calls
 * getCellEditorValue. That call shows the layer dialog or refreshes the link's wizard, then
 * returns the display text. The editing flag ties these calls together: stopCellEditing and
 * getCellEditorValue both clear it, so a read outside an edit only returns the text.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * This class is used by the tables to allow click-able buttons.
 * Clicking the button will open a window where the user can specify details about the element.
 */
public class ModelCellEditor  extends DefaultCellEditor {
    /**
     * One button instance is reused for every edited cell; the editor returns it each time instead
     * of building a new component.
     */
    protected JButton editorButton = new JButton();
    /**
     * Text currently on the button, kept so getCellEditorValue can hand it back as the edited
     * value.
     */
    private String displayText;
    /**
     * Set when an edit starts and cleared by stopCellEditing or by every return from
     * getCellEditorValue; it decides whether reading the value opens the dialog.
     */
    private boolean editing;

    /**
     * The raw cell value; its runtime type, DelayLayer or LayerLink, picks the action taken in
     * getCellEditorValue.
     */
    private Object cellValue;

    /**
     * The check box only satisfies the DefaultCellEditor constructor; the component actually given
     * to the table is editorButton.
     */
    public ModelCellEditor(JCheckBox checkBox) {
        super(checkBox);
        // The button must be opaque for the per-cell background colour to be painted.
        editorButton.setOpaque(true);
        editorButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ending the edit makes the table call getCellEditorValue, which is where the
                // dialog actually opens.
                fireEditingStopped();
            }
        });
    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();
        if(isSelected){
            editorButton.setForeground(table.getSelectionForeground());
            editorButton.setBackground(table.getSelectionBackground());
            if(helpers != null){
                editorButton.setForeground(table.getForeground());
                editorButton.setBackground(table.getBackground());
            }
        }else{
            editorButton.setForeground(table.getForeground());
            editorButton.setBackground(table.getBackground());
        }

        // A null cell shows an empty label instead of failing on toString.
        displayText = (value == null) ? "" : value.toString();
        editorButton.setText( displayText );
        editing = true;
        cellValue = value;
        return editorButton;
    }

    /**
     * Filled once by the static block below; index 0 is sent to layer listeners and index 1 is
     * appended to the fallback message.
     */
    private static final String[] messages;

    // Decodes the length-prefixed, XOR-masked string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\t';
        int position = -1;
        int key = 108;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            // Each segment begins one character after its length prefix, so position steps past
            // that prefix before reading.
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                // Each character is XORed with the key combined with a mask that repeats every
                // seven characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // Reading continues while another length prefix lies inside the data; otherwise the
            // table is complete.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            break;
        }
        messages = decoded;
    }

    // Opens the detail dialog for a clicked layer, or refreshes the wizard of a clicked link.
    @Override
    public Object getCellEditorValue() {
        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();
        if (editing) {
            if(cellValue instanceof DelayLayer){
                DelayLayer node = (DelayLayer)cellValue;
                ModelDetailDialog dlg = new ModelDetailDialog(node);
                dlg.showDialog();
                // Listeners on the layer are notified after showDialog returns, so views showing
                // it can pick up the edited values.
                node.notifyListeners(messages[0]);
                if(helpers == null) {
                    editing = false;
                    return new String(displayText);
                }
            }
            if(cellValue instanceof LayerLink){
                LayerLink link = (LayerLink)cellValue;
                DelayLayer node = link.getLayer();
                DelayTimeWizard model = node.getModel();
                // A link has no dialog of its own; clicking it refreshes the whole wizard that
                // owns the linked layer.
                model.refresh();
                if(helpers == null) {
                    editing = false;
                    return new String(displayText);
                }
            }
            JOptionPane.showMessageDialog(editorButton, displayText + messages[1]);
        }
        editing = false;
        // The table gets the button text back, not the original DelayLayer or LayerLink.
        return new String(displayText);
    }

    @Override
    public boolean stopCellEditing() {
        // The flag is cleared before delegating because super.stopCellEditing leads the table to
        // call getCellEditorValue. That read then returns only the text, without opening the
        // dialog.
        editing = false;
        return super.stopCellEditing();
    }

    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }
}
