/*
 * Builds a wizard page that edits a DelayTimeSettings2 model: a table of the model's delay values
 * sits above a reference-type combo box that switches a card panel between four input sub-panels.
 * loadSettings copies model values into the widgets, saveSettings parses them back into the model,
 * and refresh rebuilds the table adapter and the layer choices from the model's layer count. The
 * override checkbox gates the thickness and minimum-value fields, and actionPerformed moves their
 * values between those fields and the model. Every entry point catches exceptions and hands them
 * to ExceptionMonitor instead of letting them escape.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The panel is its own listener: the override checkbox's action events reach actionPerformed, and
 * itemStateChanged shows the card named by the type combo's selected text.
 */
public class DelayTimeSettingsPanel
                extends LinearLayoutWidget
                implements ItemListener, ActionListener, WizardPage
{
    /**
     * The panel shares this model with the rest of the wizard: saveSettings and actionPerformed
     * write into it directly, while loadSettings and refresh read from it.
     */
    protected DelayTimeSettings2 model;

    protected JComboBox<String> typeCombo;

// card
    protected JPanel cardPanel = new JPanel();  
    /**
     * Cards are registered under each ReferenceType's Description, the same strings placed in
     * typeCombo, so the selected item's text is also the card name.
     */
    protected CardLayout cardLayout = new CardLayout();

    protected GridLayoutWidget surfaceGrid;
    protected JTextField       velocityField = new JTextField(s(8));
    protected JTextField       offsetField = new JTextField(s(3));
    
    protected GridLayoutWidget refractorGrid;
    protected JComboBox<String> layerCountCombo = new JComboBox<>();
    protected   JCheckBox     overrideCheck = new JCheckBox(s(5));
    protected     JTextField    thicknessField = new JTextField(s(7));
    protected     JTextField    minValueField = new JTextField(s(0));
    /**
     * True while the override fields show model values. actionPerformed reads the fields back into
     * the model only when this is set, so the placeholder text written while unchecked is never
     * parsed into the model.
     */
    protected boolean           valuesLoaded = false;
    
    protected LinearLayoutWidget elevationPanel;
    /**
     * This instance is replaced in the constructor by the field that createSubTextField builds on
     * fixedDepthPanel, and only that replacement is shown and read.
     */
    protected   JTextField       depthField = new JTextField(s(2));
    protected LinearLayoutWidget fixedDepthPanel;
    /**
     * Likewise replaced in the constructor by the field created on elevationPanel.
     */
    protected   JTextField       elevationField = new JTextField(s(4));

// table
    protected JTable           table = new JTable();
    
    public DelayTimeSettingsPanel(DelayTimeSettings2 m)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try
        {
            model = m;
            
            addComponent(new JLabel(s(10)), 0);

            table.setShowGrid(true);
            table.setGridColor(Color.LIGHT_GRAY);
            // The adapter wraps whichever delayTable object the model holds now, which is why
            // loadSettings and refresh each build a new adapter.
            table.setModel(new TableModelAdapter(model.delayTable));
            addComponent(new JScrollPane(table), 11);
            cardPanel.setLayout(cardLayout);
            
        //surface
            {
                surfaceGrid = new GridLayoutWidget(0, null);
                int x = 0;
                surfaceGrid.addSimple(x++, new JLabel(s(6)), velocityField);
                surfaceGrid.addSimple(x++, new JLabel(s(12)), offsetField);
                surfaceGrid.addComponent(new JLabel(""), x, 0, 5.0, 5.0);  // add buffer
            }

        //delay
            {
                refractorGrid = new GridLayoutWidget(0, null);
                
                fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                elevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
            //fixeddepth
                {
                    depthField = fixedDepthPanel.createSubTextField(s(11), s(9), null);
                    fixedDepthPanel.addStretch(10);
                }
                
            //fixedelevation
                {
                    elevationField = elevationPanel.createSubTextField(s(13), "", null);
                    elevationPanel.addStretch(10);
                }
            
            //refractor surface
                {
                    int x = 0;
                    refractorGrid.addSimple(x++, new JLabel(s(16)), layerCountCombo);
                    refractorGrid.addSimple(x++, new JLabel(" "), overrideCheck);
                    refractorGrid.addSimple(x++, new JLabel(s(17)), thicknessField);
                    refractorGrid.addSimple(x++, new JLabel(s(15)), minValueField);
                    refractorGrid.addComponent(new JLabel(""), x, 0, 5.0, 5.0);  // add buffer
                    // The checkbox starts cleared, so both override fields start disabled; later
                    // toggles go through actionPerformed.
                    overrideCheck.setSelected(false);
                    overrideCheck.addActionListener(this);
                    thicknessField.setEnabled(overrideCheck.isSelected());
                    minValueField.setEnabled(overrideCheck.isSelected());
                }
            }
            createGapLabel(10);

            typeCombo =createSubComboBox(s(14), this);
            
            // Items are added in ReferenceType.values() order, so a combo index equals the enum
            // ordinal; loadSettings uses ordinal() and saveSettings uses values()[index] on this
            // basis. For example, the constant with ordinal 2 sits at combo index 2.
            for(DelayTimeSettings2.ReferenceType i : DelayTimeSettings2.ReferenceType.values())
                typeCombo.addItem(i.Description);
            typeCombo.setSelectedIndex(0);
            
            // Each Description must be distinct, or a later card would take the name of an earlier
            // one and show() could not reach both.
            cardPanel.add(elevationPanel, DelayTimeSettings2.ReferenceType.FixedElevation.Description);
            cardPanel.add(fixedDepthPanel, DelayTimeSettings2.ReferenceType.FixedDepth.Description);
            cardPanel.add(refractorGrid, DelayTimeSettings2.ReferenceType.RefractorSurface.Description);
            cardPanel.add(surfaceGrid, DelayTimeSettings2.ReferenceType.Surface.Description);
            addComponent(cardPanel, 10);
            // Shows the card for index 0 at construction, before any item event has fired.
            cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }

    @Override
    public boolean isComplete()
    {
        return true;
    }

    @Override
    public void loadSettings()
    {
        try
        {
            table.setModel(new TableModelAdapter(model.delayTable));
            // Changing the combo selection fires an item event, so itemStateChanged also switches
            // to the matching card.
            typeCombo.setSelectedIndex(model.referenceType.ordinal());
            depthField.setText(Double.toString(model.fixedDepth));
            elevationField.setText(Double.toString(model.fixedElevation));
            velocityField.setText(Double.toString(model.surfaceVelocity));
            offsetField.setText(Double.toString(model.surfaceOffset));
            overrideCheck.setSelected(model.overrideEnabled);
            // JCheckBox.setSelected does not fire an ActionEvent, so a synthetic one is sent to
            // actionPerformed to fill or clear the override fields and set their enabled state to
            // match model.overrideEnabled.
            actionPerformed(new ActionEvent(overrideCheck, ActionEvent.ACTION_PERFORMED, null));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void saveSettings()
    {
        try
        {
            int typeIndex = typeCombo.getSelectedIndex();
            // With no selection the index is -1 and the array lookup throws, which the catch below
            // reports.
            model.referenceType = DelayTimeSettings2.ReferenceType.values()[typeIndex];
            
            model.fixedDepth = Tools_Widget.extractDouble(depthField, 200, -999999, 999999);
            
            model.fixedElevation = Tools_Widget.extractDouble(elevationField, 0, -999999, 999999);
            
            // selectedLayer is 1-based: the first combo item (index 0) is stored as 1, and refresh
            // subtracts 1 again.
            model.selectedLayer = 1 + layerCountCombo.getSelectedIndex();
            model.overrideEnabled = overrideCheck.isSelected();
            
            model.thickness = Tools_Widget.extractDouble(thicknessField, 100, 1, 999999);
            
            model.minValue = Tools_Widget.extractDouble(minValueField, 0, 0, 999999);

            model.surfaceVelocity = Tools_Widget.extractDouble(velocityField, 100, 1, 999999);
            
            model.surfaceOffset = Tools_Widget.extractDouble(offsetField, 0, 0, 999999);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie)
    {
        try
        {
            // A selection change delivers both a deselect and a select event; each shows the card
            // for the current item, so the repeat does no harm.
            cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void refresh()
    {
        try
        {
            table.setModel(new TableModelAdapter(model.delayTable));

            // Rebuilds one item per layer, numbered from 1 through model.layerCount.
            layerCountCombo.removeAllItems();
            for(int i=1; i <= model.layerCount; ++i)
               layerCountCombo.addItem(String.format(s(1), i));
            // The stored layer is capped at the layer count before converting to an index: with
            // layerCount 3 and selectedLayer 5 the index is 2, the last item; with selectedLayer 2
            // it is 1.
            layerCountCombo.setSelectedIndex(Math.min(model.selectedLayer, model.layerCount) - 1);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            if(ae.getSource() == overrideCheck)
            {
                // The field text is read back before it is overwritten below, so values edited
                // while the override was on survive turning it off.
                if(valuesLoaded)
                {
                    model.thickness = Tools_Widget.extractDouble(thicknessField, 100, 1, 999999);
                    model.minValue = Tools_Widget.extractDouble(minValueField, 0, -9999, 999999);
                }
                
                // When checked the fields show the model's values; when cleared they get the
                // placeholder label text and valuesLoaded is reset.
                if(overrideCheck.isSelected())
                {
                    thicknessField.setText(Double.toString(model.thickness));
                    minValueField.setText(Double.toString(model.minValue));
                    valuesLoaded = true;
                }
                else
                {
                    thicknessField.setText(s(0));
                    minValueField.setText(s(0));
                    valuesLoaded = false;
                }
                
                thicknessField.setEnabled(overrideCheck.isSelected());
                minValueField.setEnabled(overrideCheck.isSelected());
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Filled once by the static initializer below and read only through s(x).
     */
    private static final String[] labels;

    // builds the label strings from the encoded data
    static
    {
        // Holds 18 entries, one per decoded part, in order.
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0016';
        int position = -1;
        int key = 114;
        boolean lastBlock = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while(true)
        {
            // Each part is preceded by one character giving its length; incrementing steps past
            // that character to the part's first character.
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            for(int c = 0; c < chars.length; ++c)
            {
                int mask;
                // The mask cycles with the character's position in the part, every seven
                // characters: for c = 9, c % 7 is 2 and the third mask is used. Each character is
                // XORed with key ^ mask.
                switch(c % 7)
                {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[c] = (char)(chars[c] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // position now lands on the next part's length character, if there is one.
            position += partLength;
            if(position < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }
            // When the first data string runs out, a second block with its own key and first part
            // length is processed the same way, and its end stops the loop.
            if(lastBlock)
                break;
            data = "";
            dataLength = data.length();
            partLength = '\u0010';
            position = -1;
            key = 85;
            lastBlock = true;
        }
        labels = decoded;
    }
    
    /**
     * x must lie between 0 and 17; fields initialised with s(...) call this before the
     * constructor's try block, so a bad index there would not be caught.
     */
    private static String s(int x)
    {
        return labels[x];
    }
}
