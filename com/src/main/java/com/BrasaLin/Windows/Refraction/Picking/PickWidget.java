/*
 * A Swing panel that lets the user choose which traces of an ensemble are picked: all traces,
 * traces whose integer header value matches a number chosen in one of two combo-driven modes, or
 * traces whose chosen header column lies inside a min–max range. The four radio buttons share one
 * ButtonGroup. The constructor wires the radios, text fields, combos and the embedded header
 * selector back to this object, which re-broadcasts any change through changeBroadcaster.
 * countMatching and applyPicks read the current mode and walk every trace: the first returns a
 * count, and the second sets each trace's paintInfo visible and selected flags. Form state is
 * registered with a ParameterBinder so loadParameters can restore it, while the select methods set
 * the mode in code and use the updating flag to hold back combo item events.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.HybridGLI.HybridGliSettings;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener
{
    /**
     * The mode buttons; being in buttonGroup, only one is selected at a time, and the counting and
     * applying methods branch on whichever it is.
     */
    protected JRadioButton allRadio;
    protected JRadioButton rangeRadio;
    protected JRadioButton headerRadio;
    protected JRadioButton sliceRadio;
    protected ButtonGroup buttonGroup;
    /**
     * Starts at Shot and is changed only by setPickPlane, which also forwards it to
     * ensembleSelector.
     */
    protected PickPlaneEnum pickPlane;
    protected LinearLayoutWidget headerRow;
    /**
     * Holds ten items: index 0 is a fixed first entry and indexes 1 to 9 are formatted with the
     * numbers 1 to 9, so the selected index equals the header value a trace must carry, and index
     * 0 matches any value of 1 or more.
     */
    protected JComboBox<String> headerCombo;
    protected LinearLayoutWidget sliceRow;
    /**
     * Built the same way as headerCombo, so the two share indexes and selectIndex can set both
     * with one value.
     */
    protected JComboBox<String> sliceCombo;
    protected LinearLayoutWidget rangePanel;
    /**
     * Supplies the table and column that range mode compares against the min and max fields; this
     * widget listens to its changes.
     */
    protected EnsembleHeaderWidget ensembleSelector;
    protected JTextField rangeMinField;
    protected JTextField rangeMaxField;
    protected ParameterBinder formBinder;
    /**
     * Every notification passes this widget as sender and null as value, so listeners must read
     * the state back, for example through countMatching or applyPicks.
     */
    protected GenericObjectListener changeBroadcaster;
    /**
     * Raised while a select method changes controls in code so that itemStateChanged does not
     * broadcast those combo changes; actionPerformed and handleGenericObjectListener do not check
     * it.
     */
    protected boolean updating;
    private static final String[] STRINGS;
    
    // Decodes the string table from its encoded blocks.
    static
    {
        // Thirty slots, so every STRINGS index used in this class must stay below 30.
        String[] decoded = new String[30];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 21;
        int position = -1;
        int key = 90;
        boolean lastBlock = false;
        // When data has no characters the block loop is skipped and Arrays.fill sets every slot.
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            position++;
            // position starts at -1 and is advanced past each length character, so every block
            // starts right after the character that gave its length.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                // The mask cycles with the character's position in the block, with period seven,
                // and is combined with the current key before the XOR.
                switch (k % 7)
                {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength)
            {
                // The character following each block is read by its char code as the next block's
                // length.
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            // Once the first data string is used up, a second one is processed with its own key
            // and starting length, and lastBlock stops the loop after it.
            data = "";
            dataLength = data.length();
            chunkLength = 16;
            position = -1;
            key = 66;
            lastBlock = true;
        }
        STRINGS = decoded;
    }
    
    /**
     * Builds the layout top to bottom (all radio, header row, slice row, range panel), then
     * registers the controls with formBinder. Everything after the field initializers sits in one
     * try, so an exception is reported to ExceptionMonitor, the remaining controls stay unwired,
     * and the object is still returned.
     */
    public PickWidget(String name)
    {
        super(Direction.Vertical, 3, name);
        
        this.allRadio = new JRadioButton(STRINGS[18]);
        this.rangeRadio = new JRadioButton(STRINGS[16]);
        this.headerRadio = new JRadioButton(STRINGS[13]);
        this.sliceRadio = new JRadioButton(STRINGS[24]);
        this.buttonGroup = new ButtonGroup();
        this.pickPlane = PickPlaneEnum.Shot;
        this.headerCombo = new JComboBox();
        this.sliceCombo = new JComboBox();
        this.rangeMinField = new JTextField("");
        this.rangeMaxField = new JTextField(STRINGS[6]);
        this.formBinder = new ParameterBinder();
        this.changeBroadcaster = new GenericObjectListener();
        this.updating = false;
        try
        {
            this.ensembleSelector = new EnsembleHeaderWidget(3, STRINGS[21]);
            // Table or column changes in the selector arrive at handleGenericObjectListener and
            // are passed on to this widget's listeners.
            this.ensembleSelector.getListener().addListener(this);

            this.buttonGroup.add(this.allRadio);
            this.buttonGroup.add(this.rangeRadio);
            this.buttonGroup.add(this.headerRadio);
            this.buttonGroup.add(this.sliceRadio);
            
            // JTextField fires its action on Enter, so a new min or max is broadcast only then,
            // not on each keystroke.
            this.rangeMinField.addActionListener(this);
            this.rangeMaxField.addActionListener(this);
            
            this.allRadio.addActionListener(this);
            this.rangeRadio.addActionListener(this);
            this.headerRadio.addActionListener(this);
            this.sliceRadio.addActionListener(this);
            
            addComponent(this.allRadio, 0);
            // Selected before rangePanel.setEnabled runs below, so the range controls start
            // disabled.
            this.allRadio.setSelected(true);
            createGapLabel(20);
            addComponent(this.headerRadio, 0);
            this.headerRow = createHorizontal(0, null, 0);
            this.headerRow.addComponent(new JLabel(STRINGS[0]), 0);
            this.headerRow.addComponent(this.headerCombo, 10);
            this.headerCombo.addItem(STRINGS[14]);
            
            // The loop bound of 10 gives nine numbered items after the first; selectIndex relies
            // on both combos ending up with the same count.
            for (int i = 1; i < 10; i++)
                this.headerCombo.addItem(String.format(STRINGS[19], new Object[] { Integer.valueOf(i) }));
            this.headerCombo.setSelectedIndex(0);
            // The item listener is added only after setSelectedIndex(0), so filling the combo does
            // not broadcast.
            this.headerCombo.addItemListener(this);
            createGapLabel(20);
            addComponent(this.sliceRadio, 0);
            this.sliceRow = createHorizontal(0, null, 0);
            this.sliceRow.addComponent(new JLabel(STRINGS[11]), 0);
            this.sliceRow.addComponent(this.sliceCombo, 10);
            this.sliceCombo.addItem(STRINGS[2]);
            for (int i = 1; i < 10; i++)
                this.sliceCombo.addItem(String.format(STRINGS[9], new Object[] { Integer.valueOf(i) }));
            this.sliceCombo.setSelectedIndex(0);
            this.sliceCombo.addItemListener(this);
            createGapLabel(20);
            addComponent(this.rangeRadio, 0);
            this.rangePanel = createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
            this.rangePanel.addComponent(this.ensembleSelector, 0);
            LinearLayoutWidget row5 = this.rangePanel.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
            row5.addComponent(new JLabel(STRINGS[4]), 0);
            row5.addComponent(this.rangeMinField, 10);
            row5.addComponent(new JLabel(STRINGS[20]), 0);
            row5.addComponent(this.rangeMaxField, 10);
            this.rangePanel.setEnabled(this.rangeRadio.isSelected());
            
            addStretch(10);
            
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            
            this.formBinder.addComboBox(STRINGS[27], this.headerCombo, 0);
            this.formBinder.addComboBox(STRINGS[26], this.sliceCombo, 0);
            // The four radios are registered under one shared key after their group is declared,
            // so the binder handles them as one set.
            this.formBinder.addRadioGroup(STRINGS[7], 0);
            this.formBinder.addRadioButton(STRINGS[25], this.allRadio);
            this.formBinder.addRadioButton(STRINGS[25], this.headerRadio);
            this.formBinder.addRadioButton(STRINGS[25], this.sliceRadio);
            this.formBinder.addRadioButton(STRINGS[25], this.rangeRadio);
            this.formBinder.addBinding(STRINGS[17], this.ensembleSelector, STRINGS[3], STRINGS[23]);
            this.formBinder.addTextField(STRINGS[10], this.rangeMinField, "");
            this.formBinder.addTextField(STRINGS[1], this.rangeMaxField, STRINGS[22]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public boolean isHeaderSelected()
    {
        return this.headerRadio.isSelected();
    }
    
    /**
     * Looks up a child of tree under a fixed table key and hands it to formBinder. A null tree
     * throws inside the try, and the exception is only reported.
     */
    public void loadParameters(ParameterTree tree)
    {
        try
        {
            this.formBinder.setParameters(tree.ParameterTree_get(STRINGS[12]));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Delegates to formBinder.saveAll; any failure is reported and swallowed.
     */
    public void clearValues()
    {
        try
        {
            this.formBinder.saveAll();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Counts the traces the current mode would pick. It returns 0 for a null ensemble, a missing
     * header entry, an empty delay model or any exception. In slice and header modes it also
     * clears every trace's visible flag as a side effect; applyPicks resets all flags before
     * applying its own rule.
     */
    public int countMatching(Ensemble ensemble)
    {
        try
        {
            if (ensemble == null)
                return 0;
            if (this.allRadio.isSelected())
                return ensemble.traceCount();
            int count = 0;
            if (this.sliceRadio.isSelected())
            {
                // Slice mode first has the delay model write into the ensemble's headers, then
                // checks that the entry it reads back is present.
                HybridGliSettings settings = RefractionHelper.getState().getHybridSettings();
                if (settings.getDelayModel().size() < 1)
                    return 0;
                settings.getDelayModel().apply(ensemble, STRINGS[28]);
                if (!ensemble.dictionary().containsEntry(STRINGS[8], STRINGS[28]))
                    return 0;
                // Example: with index 3, header values 0, 2, 3, 3 give a count of 2; with index 0
                // the same values give 3, because every value of 1 or more counts and values of 0
                // or below never do.
                int index = this.sliceCombo.getSelectedIndex();
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                int entryIndex = dictionary.getEntryIndex(STRINGS[8], STRINGS[28]);
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace trace = ensemble.trace(i);
                    int value = trace.header().getInt(entryIndex);
                    // Cleared before the value test, so traces skipped by continue also end up
                    // hidden.
                    trace.paintInfo.visible = false;
                    if (value < 1)
                        continue;
                    if (value == index || index == 0)
                        count++;
                }
            }
            else if (this.headerRadio.isSelected())
            {
                DelayTimeModel2 model = RefractionHelper.getDelayModel2();
                if (model.getEntries().size() < 1)
                    return 0;
                if (!ensemble.dictionary().containsEntry(STRINGS[8], STRINGS[15]))
                    return 0;
                int shotIndex = this.headerCombo.getSelectedIndex();
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                int entryIndex = dictionary.getEntryIndex(STRINGS[8], STRINGS[15]);
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace trace = ensemble.trace(i);
                    int value = trace.header().getInt(entryIndex);
                    trace.paintInfo.visible = false;
                    // Header mode also marks the matching traces as selected and unmarks all
                    // others, which slice mode does not do here.
                    trace.paintInfo.selected = false;
                    if (value < 1)
                        continue;
                    if (value == shotIndex || shotIndex == 0)
                    {
                        count++;
                        trace.paintInfo.selected = true;
                    }
                }
            }
            else if (this.rangeRadio.isSelected())
            {
                String tableName = this.ensembleSelector.getSelectedTable();
                String columnName = this.ensembleSelector.getSelectedColumn();
                if (!ensemble.dictionary().containsEntry(tableName, columnName))
                    return 0;
                int index = ensemble.dictionary().getEntryIndex(tableName, columnName);
                // Both bounds go through extractDouble with 0.0 as the fallback and ±1e30 as
                // limits. The test below is inclusive, so min 2 and max 5 count values 2.0 and 5.0
                // but not 5.1, and a min above the max counts nothing.
                double minimum = Tools_Widget.extractDouble(this.rangeMinField, 0.0D, -1.0E30D, 1.0E30D);
                double maximum = Tools_Widget.extractDouble(this.rangeMaxField, 0.0D, -1.0E30D, 1.0E30D);
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace trace = ensemble.trace(i);
                    double value = trace.header().getDouble(index);
                    if (value >= minimum && 
                            value <= maximum)
                        count++;
                }
            }
            return count;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 0;
        }
    }
    
    /**
     * Sets each trace's visible and selected flags from the current mode. Every trace is first
     * reset to visible and selected; that reset is the whole result in all mode, and it is what
     * remains whenever a later check returns early.
     */
    public void applyPicks(Ensemble ensemble)
    {
        try
        {
            if (ensemble == null)
                return;
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                trace.paintInfo.visible = true;
                trace.paintInfo.selected = true;
            }
            if (this.sliceRadio.isSelected())
            {
                HybridGliSettings settings = RefractionHelper.getState().getHybridSettings();
                if (settings.getDelayModel().size() < 1)
                {
                    // With an empty delay model the widget falls back to all mode. setSelected
                    // fires no ActionEvent, so actionPerformed does not run and nothing is
                    // broadcast.
                    this.allRadio.setSelected(true);
                    return;
                }
                settings.getDelayModel().apply(ensemble, STRINGS[5]);
                if (!ensemble.dictionary().containsEntry(STRINGS[8], STRINGS[28]))
                    return;
                int index = this.sliceCombo.getSelectedIndex();
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                int entryIndex = dictionary.getEntryIndex(STRINGS[8], STRINGS[28]);
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace trace = ensemble.trace(i);
                    int value = trace.header().getInt(entryIndex);
                    // Hidden first, then shown again only for a value of 1 or more that equals the
                    // combo index, or for any such value when the index is 0; selected stays true
                    // from the reset.
                    trace.paintInfo.visible = false;
                    if (value >= 1)
                        if (value == index || index == 0)
                            trace.paintInfo.visible = true;
                }
            }
            else if (this.headerRadio.isSelected())
            {
                DelayTimeModel2 model = RefractionHelper.getDelayModel2();
                if (model.getEntries().size() < 1)
                {
                    this.allRadio.setSelected(true);
                    return;
                }
                if (!ensemble.dictionary().containsEntry(STRINGS[8], STRINGS[29]))
                    return;
                int index = this.headerCombo.getSelectedIndex();
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                int entryIndex = dictionary.getEntryIndex(STRINGS[8], STRINGS[15]);
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace trace = ensemble.trace(i);
                    int value = trace.header().getInt(entryIndex);
                    // Here matching drives both flags, so non-matching traces end up neither
                    // visible nor selected.
                    trace.paintInfo.visible = false;
                    trace.paintInfo.selected = false;
                    if (value >= 1)
                        if (value == index || index == 0)
                        {
                            trace.paintInfo.visible = true;
                            trace.paintInfo.selected = true;
                        }
                }
            }
            else if (this.rangeRadio.isSelected())
            {
                String tableName = this.ensembleSelector.getSelectedTable();
                String columnName = this.ensembleSelector.getSelectedColumn();
                if (!ensemble.dictionary().containsEntry(tableName, columnName))
                    return;
                int index = ensemble.dictionary().getEntryIndex(tableName, columnName);
                double minimum = Tools_Widget.extractDouble(this.rangeMinField, 0.0D, -1.0E30D, 1.0E30D);
                double maximum = Tools_Widget.extractDouble(this.rangeMaxField, 0.0D, -1.0E30D, 1.0E30D);
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace trace = ensemble.trace(i);
                    double value = trace.header().getDouble(index);
                    // Range mode changes only visibility, so every trace stays selected from the
                    // reset; the bounds are inclusive as in countMatching.
                    trace.paintInfo.visible = (value >= minimum && 
                            value <= maximum);
                }
            }
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void mouseClicked(MouseEvent arg0)
    {
      
    }
    
    @Override
    public void mouseEntered(MouseEvent arg0)
    {
        
    }
    
    @Override
    public void mouseExited(MouseEvent arg0)
    {
        
    }
    
    @Override
    public void mousePressed(MouseEvent arg0)
    {
        
    }
    
    @Override
    public void mouseReleased(MouseEvent arg0)
    {
        
    }
    
    /**
     * Forwards the dictionary to ensembleSelector; failures are reported, not thrown.
     */
    public void setDictionary(EnsembleHeaderDictionary dictionary)
    {
        try
        {
            this.ensembleSelector.setDictionary(dictionary);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public GenericObjectListener getChangeBroadcaster()
    {
        return this.changeBroadcaster;
    }
    
    /**
     * Out-of-range indexes are ignored, and headerCombo's count bounds both combos. updating is
     * not raised here, so each combo whose selection actually changes fires item events that
     * broadcast.
     */
    public void selectIndex(int index)
    {
        try
        {
            if (index < 0 || index >= this.headerCombo.getItemCount())
                return;
            this.headerCombo.setSelectedIndex(index);
            this.sliceCombo.setSelectedIndex(index);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Stores the plane and forwards it to ensembleSelector without broadcasting.
     */
    public void setPickPlane(PickPlaneEnum plane)
    {
        try
        {
            this.pickPlane = plane;
            this.ensembleSelector.setPickPlane(plane);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Sets table, column, bounds and range mode in code, broadcasting once only when notify is
     * true. Double.toString writes the bounds back, so a maximum of 5 appears as "5.0" in its
     * field.
     */
    public void selectRange(String table, String column, double minimum, double maximum, boolean notify)
    {
        try
        {
            // Raised before any control changes and lowered on both the normal and the exception
            // path.
            this.updating = true;
            this.ensembleSelector.setPreferredSelections(table, column);
            this.rangeMinField.setText(Double.toString(minimum));
            this.rangeMaxField.setText(Double.toString(maximum));
            this.rangeRadio.setSelected(true);
            if (notify)
                this.changeBroadcaster.broadcast(this, null);
            this.updating = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.updating = false;
        }
    }
    
    /**
     * Selects all mode, broadcasting only when notify is true; updating is cleared after the try
     * as well, so it is reset even after an exception is reported.
     */
    public void selectAll(boolean notify)
    {
        try
        {
            this.updating = true;
            this.allRadio.setSelected(true);
            if (notify)
                this.changeBroadcaster.broadcast(this, null);
            this.updating = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        this.updating = false;
    }
    
    /**
     * Also resets headerCombo to index 0, which matches every trace with a header value of 1 or
     * more. updating keeps the resulting item events from broadcasting, so at most the one
     * explicit broadcast is sent.
     */
    public void selectHeader(boolean notify)
    {
        try
        {
            this.updating = true;
            this.headerRadio.setSelected(true);
            this.headerCombo.setSelectedIndex(0);
            if (notify)
                this.changeBroadcaster.broadcast(this, null);
            this.updating = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        this.updating = false;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Runs on any radio click and on Enter in either range field. It re-evaluates whether
            // the range controls are enabled and always broadcasts, whatever the state of
            // updating.
            this.rangePanel.setEnabled(this.rangeRadio.isSelected());
            this.changeBroadcaster.broadcast(this, null);
        }
        catch (Exception itemException)
        {
            ExceptionMonitor.add(itemException);
        }
    }
    
    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
        try
        {
            // Combo events raised during a select method stop here. A user's selection change
            // produces both a deselect and a select event, so it can notify listeners twice.
            if (this.updating)
                return;
            this.changeBroadcaster.broadcast(this, null);
        }
        catch (Exception itemException)
        {
            ExceptionMonitor.add(itemException);
        }
    }
    
    @Override
    public void handleGenericObjectListener(Object sender, Object value)
    {
        try
        {
            // The selector's sender and value are ignored; only the fact that something changed is
            // passed on.
            this.changeBroadcaster.broadcast(this, null);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    
}
