/*
 * Builds a modal dialog for one DelayLayer, in which a source combo and an attribute combo choose
 * which detail panel is shown. The constructor fills both combos according to the layer's mode and
 * then calls updateDetail once. After that, each item event from either combo calls updateDetail
 * again, which replaces the previous panel with a newly built one. Exceptions are not passed on to
 * callers but handed to ExceptionMonitor, and the close button disposes the dialog.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ModelDetailDialog extends JDialog
       implements ActionListener, GenericObjectListener.Listener,
                  ItemListener 
{
    // c'tor
    public ModelDetailDialog(final DelayLayer inLayer) {
        super();
        // When there are no helpers, an uphole layer is offered only the uphole source.
        final RefractionHelper[] helpers = DelayTimeWizard.getHelpers();
        boolean nullHelpers = (helpers == null);

        try {
            layer = inLayer;
            getContentPane().setLayout(new BorderLayout());
    
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            this.setSize(800, 300);
            this.setLocationRelativeTo(null);
            
            // The title is labels[3] followed directly by the layer label and the mode name; no
            // separator is added here.
            final StringBuilder builder = new StringBuilder();
            builder.append(labels[3]);
            builder.append(layer.getLabel());
            builder.append(layer.getMode().toString());
            this.setTitle(builder.toString());
        
            comboPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.
                                        Horizontal, 0, null);
            buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.
                                        Horizontal, 0, null);
            typeCombo = comboPanel.createSubComboBox(labels[0], this);
            subtypeCombo = comboPanel.createSubComboBox(labels[5], this);
            closeButton = buttonPanel.createButton(labels[1], this, 0);
            
            final Dimension dim = new Dimension(100, 30);
            typeCombo.setMinimumSize(dim);
            subtypeCombo.setMinimumSize(dim);

            // These labels entries are BorderLayout constraints, which BorderLayout reads as
            // region names.
            getContentPane().add(comboPanel, labels[4]);
            getContentPane().add(buttonPanel, labels[6]);
            ModelSource[] sources = ModelSource.values();
            
            try {
                boolean addAllSources = true;
                // An uphole layer lists UpholeSurvey first and selects it. When helpers exist, the
                // five sources follow, so UpholeSurvey appears again at the end. Any other mode
                // gets all five sources whether or not helpers exist.
                if (layer.getMode() == SurveyType.UpholeSurvey) {
                    typeCombo.addItem(ModelSource.UpholeSurvey);
                    typeCombo.setSelectedIndex(0);
                    addAllSources = !nullHelpers;
                }
                if (addAllSources) {
                    typeCombo.addItem(ModelSource.AsciiTable);
                    typeCombo.addItem(ModelSource.DelayTimeModel);
                    typeCombo.addItem(ModelSource.Database);
                    typeCombo.addItem(ModelSource.Function);
                    typeCombo.addItem(ModelSource.UpholeSurvey);
                }
            }
            catch (Exception ex) { throw ex; }
                    
            try {
                if (layer.getMode() == SurveyType.Base) 
                    subtypeCombo.addItem(ModelAttribute.Velocity);
            }
            catch (Exception ex) { throw ex; }
                
            
            try {
                // A refracting layer always gets DelayTime. Elevation and Velocity come before it
                // only when the layer reports having them, so a layer with neither offers
                // DelayTime alone.
                if (layer.getMode() == SurveyType.Refracting) {
                    try {
                        if (layer.hasElevation())
                            subtypeCombo.addItem(ModelAttribute.Elevation);
                    }
                    catch (Exception ex) { throw ex; }
                
                    try {
                        if (layer.hasVelocity())
                            subtypeCombo.addItem(ModelAttribute.Velocity);
                    }
                    catch (Exception ex) { throw ex; }
                    
                    subtypeCombo.addItem(ModelAttribute.DelayTime);
                }
            }
            catch (Exception ex) { throw ex; }
            
            try {
                if (layer.getMode() == SurveyType.Free) {
                    subtypeCombo.addItem(ModelAttribute.Elevation);
                    subtypeCombo.addItem(ModelAttribute.Velocity);
                }
            }
            catch (Exception ex) { throw ex; }
            
            try {
                if (layer.getMode() == SurveyType.UpholeSurvey) {
                    subtypeCombo.addItem(ModelAttribute.Elevation);
                    subtypeCombo.addItem(ModelAttribute.Velocity);
                }
            }
            catch (Exception ex) { throw ex; }
                
            // initialized stays false while the combos are filled, so any updateDetail call made
            // during filling returns at once. It is set here so that the explicit call below
            // builds the first panel.
            initialized = true;
            // For a mode that matched none of the branches above, the subtype combo is empty.
            // JComboBox then rejects index 0 with IllegalArgumentException, which goes to
            // ExceptionMonitor and skips updateDetail.
            subtypeCombo.setSelectedIndex(0);
            updateDetail();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    // methods
    public void showDialog() {
        try {
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            if(e.getSource() == closeButton) {
                // dispose releases the window, whereas closing it from the title bar only hides
                // it.
                this.dispose();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void handleGenericObjectListener(Object arg0, Object arg1) { }
    
    /**
     * Builds a new detail panel from the current pair of combo selections on each call instead of
     * reusing one. sub may be null when the attribute combo has no selection.
     */
    void updateDetail() {
        try {
            if (!initialized)
                return;
    
            final ModelSource type = (ModelSource) typeCombo.getSelectedItem();
            final ModelAttribute sub = (ModelAttribute) subtypeCombo.getSelectedItem();
            int nSubItems = 0;
            if (sub == null)
                nSubItems = subtypeCombo.getItemCount();
            JPanel detail = null;
            if (type == ModelSource.AsciiTable) {
                final AsciiPanel panel = new AsciiPanel(layer, sub);
                layer.getModel().refresh();
                layer.getModel().refresh();
                detail = panel;
            }
            if (type == ModelSource.DelayTimeModel) {
                final ModelPanel panel = new ModelPanel(
                                                    layer, sub, false);
                detail = panel;
            }
            // Database and DelayTimeModel both use ModelPanel and differ only in its boolean flag.
            if (type == ModelSource.Database) {
                final ModelPanel panel = new ModelPanel(
                                                    layer, sub, true);
                detail = panel;
            }
            if (type == ModelSource.Function) {
                final TimeOffsetPanel panel = new TimeOffsetPanel(
                                                    layer, sub, true);
                detail = panel;
            }
            if (type == ModelSource.UpholeSurvey) {
                final UpholePanel panel = new UpholePanel(layer, sub);
                detail = panel;
            }
            try {
                // The previous panel is removed before the new one is added, so only the latest
                // detail panel stays in the content pane.
                if (detailPanel != null)
                    getContentPane().remove(detailPanel);
            }
            catch (Exception ex) { throw ex; }
    
            getContentPane().add(detail, labels[2]);
            detailPanel = detail;
            // Growing the window by one pixel and shrinking it back leaves its size unchanged but
            // makes it lay out again, so the newly added panel is shown.
            final Dimension size = getSize();
            size.height++;
            size.width++;
            setSize(size);
            size.height--;
            size.width--;
            setSize(size);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void itemStateChanged(final ItemEvent arg0) {
        try
        {
            try {
                // A JComboBox sends one event for the deselected item and one for the selected
                // item, so a single change of selection rebuilds the panel twice.
                if ((typeCombo == arg0.getSource()) ||
                    (subtypeCombo == arg0.getSource()))
                {
                    updateDetail();
                }
            }
            catch (Exception ex) { throw ex; }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    // attributes
    DelayLayer layer;
    LinearLayoutWidget buttonPanel, comboPanel;
    JComboBox typeCombo, subtypeCombo;
    JPanel detailPanel = null;
    JButton closeButton = null;
    /**
     * A boxed Boolean; the check in updateDetail unboxes it.
     */
    Boolean initialized = false;
    AsciiPanel currentDetail = null;
    
    /**
     * Seven strings, filled once when the class loads, used for the combo labels, the button, the
     * title prefix and the layout constraints.
     */
    private static final String[] labels;

    static {
        final String[] decoded = new String[7];
        // The first call returns the next free index, so the second call writes after the first
        // call's strings.
        final int count = unpackLabels("", 11, 48, decoded, 0);
        unpackLabels("", 9, 31, decoded, count);
        labels = decoded;
    }

    // splits a packed string into length-prefixed segments and unmasks each one
    private static int unpackLabels(final String packed, int segLength,
                                    final int base, final String[] out,
                                    int count)
    {
        int pos = 0;
        // An empty packed string fills every slot of out with "" and returns count unchanged.
        if (packed.isEmpty()) { java.util.Arrays.fill(out, ""); return count; } else
        while (true) {
            // The first segment's length is the segLength argument; after each segment, the next
            // char of packed is read as the following length. For example, with segLength 11,
            // chars 0 to 10 form one string, char 11 gives the next length n, and chars 12 to 11+n
            // form the next string.
            final char[] chars = packed.substring(pos, pos + segLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:  mask = 112; break;
                    case 1:  mask = 90;  break;
                    case 2:  mask = 34;  break;
                    case 3:  mask = 5;   break;
                    case 4:  mask = 96;  break;
                    case 5:  mask = 34;  break;
                    default: mask = 45;  break;
                }
                // Each char is XORed with base XOR a mask that repeats every seven positions, so
                // positions 0 and 7 get the same mask.
                chars[i] = (char) (chars[i] ^ (base ^ mask));
            }
            // intern returns the pooled instance, so equal strings share one object.
            out[count++] = new String(chars).intern();
            pos += segLength;
            if (pos >= packed.length())
                return count;
            // If a length read here runs past the end of packed, the next substring call throws
            // StringIndexOutOfBoundsException.
            segLength = packed.charAt(pos++);
        }
    }
}
