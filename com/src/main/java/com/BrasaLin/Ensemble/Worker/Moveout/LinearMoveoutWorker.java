/*
 * Runs a linear moveout step on each incoming ensemble and exposes that same ensemble object as
 * its single output. A Swing panel (a velocity slider and checkboxes) writes the velocity, reverse
 * and zero-mean settings into the parameter store through getParametersFromWidget and then
 * broadcasts a change. work later reads those settings back and picks a Tools_Ensemble helper. The
 * pending keys held by VelocityStackWorker and RefractionHelper are read during work, and
 * VelocityStackWorker's key may be reset. Display names, parameter keys and messages come from a
 * static string table that is built once when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The class listens to its own slider (IParameterWidgetListener) and checkboxes (ActionListener),
 * so any edit in the panel goes straight back into this worker.
 */
public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    //-----------------------------------------------------------------------------------------------------
    // Variables

    protected Ensemble outputEnsemble = null;
    protected float[] samples = null;

    /**
     * Built lazily by whichever of editorWidget or createEditorWidget runs first. The builders and
     * getParametersFromWidget all test it for null, and the widget fields below are only set once
     * it exists.
     */
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget velocitySlider;
    protected JCheckBox optionCheckBox, reverseCheckBox, zeroMeanCheckBox;

    /**
     * Indexed by position and filled once by the static block below; other code only reads entries
     * by fixed index.
     */
    private static final String[] strings;

    // Decodes the packed string table: two blocks, each made of length-prefixed chunks
    static
    {
        // Each decoded chunk fills the next slot through count, so the chunks across both blocks
        // must fit in these 25 slots.
        String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 3;
        int position = -1;
        int key = 9;
        boolean secondBlock = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            position++;
            // position is first moved past the length character, so the chunk starts right after
            // it and is chunkLength characters long.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                // The character that follows a chunk gives the next chunk's length. Running off
                // the end of the first block switches to the second block with its own key and
                // starting length; the end of the second block stops the loop.
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 8;
            position = -1;
            key = 44;
            secondBlock = true;
        }
        strings = decoded;
    }

    /**
     * Cycles through seven fixed values by offset modulo 7; for example, offset 9 falls into case
     * 2.
     */
    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0:  return 100;
            case 1:  return 126;
            case 2:  return 102;
            case 3:  return 44;
            case 4:  return 1;
            case 5:  return 65;
            default: return 112;
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // Constructor

    public LinearMoveoutWorker()
    {
        try
        {
            // Errors are logged rather than propagated, so construction itself does not fail here.
            shortName    = strings[0];
            iconText     = strings[15];
            displayName  = strings[18];
            userSelectable = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // handles

    @Override
    public String uniqueID() { return strings[7]; }

    //-----------------------------------------------------------------------------------------------------
    // IParameterWidgetListener

    @Override
    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            // Slider moves follow the same path as checkbox clicks: all widget values are copied
            // into parameters before the broadcast, so listeners see the new settings.
            getParametersFromWidget();
            broadcast(this, strings[23]);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    //-----------------------------------------------------------------------------------------------------
    // ActionListener

    @Override
    public void actionPerformed(ActionEvent event) {
        try
        {
            // Only the reverse and zero-mean checkboxes are matched, and both branches do the same
            // thing; events from any other source are ignored.
            if (event.getSource() == reverseCheckBox) {
                getParametersFromWidget();
                broadcast(this, strings[14]);
            }
            if (event.getSource() == zeroMeanCheckBox) {
                getParametersFromWidget();
                broadcast(this, strings[14]);
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    //-----------------------------------------------------------------------------------------------------
    // Helpers

    @Override
    public void getParametersFromWidget()
    {
        try {
            // Returns without writing while the editor is unbuilt, because the widget fields are
            // still null then.
            if (editorLayout == null) return;
            if (velocitySlider == null) return;

            // All three values are written on every call, whichever widget changed. These keys are
            // the ones editorWidget and work read.
            parameters.double_put(strings[0], velocitySlider.getDoubleValue());
            parameters.bool_put(strings[16], zeroMeanCheckBox.isSelected());
            parameters.bool_put(strings[9], reverseCheckBox.isSelected());
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    //-----------------------------------------------------------------------------------------------------
    // getEditorWidget

    @Override public boolean hasEditorWidget() { return true; }

    /**
     * Builds the panel once and returns the same instance after that. Widgets start from the
     * stored parameters, with a velocity of 2000 when none is stored. Failures are logged and then
     * rethrown to the caller.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double velocity = parameters.double_get(strings[0], 2000.0);
                boolean zeroMean = parameters.bool_get(strings[16], false);
                boolean reverse = parameters.bool_get(strings[9], false);

                // The slider spans 100 to 30000 and starts at the stored velocity.
                velocitySlider = new SliderWidget(this, null, strings[10], 0, velocity, 100.0, 30000.0);
                velocitySlider.setRangeLocked(false);

                reverseCheckBox = new JCheckBox(strings[6]);
                reverseCheckBox.setSelected(reverse);
                reverseCheckBox.addActionListener(this);
                editorLayout.addComponent(reverseCheckBox, 0);

                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
                editorLayout.addComponent(velocitySlider, 0);

                editorLayout.createGapLabel(20);
                JLabel l = new JLabel(strings[2]);
                editorLayout.addComponent(l, 0);
                zeroMeanCheckBox = new JCheckBox(strings[3]);
                zeroMeanCheckBox.setSelected(zeroMean);
                zeroMeanCheckBox.addActionListener(this);
                editorLayout.addComponent(zeroMeanCheckBox, 0);

                editorLayout.addStretch(10);
            }
            return editorLayout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Alternative builder that reads velocity and flags under different keys from editorWidget,
     * and adds an extra checkbox first. It shares editorLayout, so whichever builder runs first
     * fixes the panel and the other just returns it. The argument is never read.
     */
    public JComponent createEditorWidget(boolean allocateIfNeeded) throws Exception
    {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double velocity = parameters.double_get(strings[1], 2000.0);
                boolean belowOnly = parameters.bool_get(strings[24], false);
                boolean reverse = parameters.bool_get(strings[4], false);
                velocitySlider = new SliderWidget(this, null, strings[12], 0, velocity, 100.0, 30000.0);
                velocitySlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
                optionCheckBox = new JCheckBox(strings[8]);
                optionCheckBox.setSelected(false);
                optionCheckBox.addActionListener(this);
                reverseCheckBox = new JCheckBox(strings[21]);
                reverseCheckBox.setSelected(reverse);
                reverseCheckBox.addActionListener(this);
                editorLayout.addComponent(optionCheckBox, 0);
                editorLayout.addComponent(reverseCheckBox, 0);
                editorLayout.addComponent(velocitySlider, 0);
                JLabel l = new JLabel(strings[19]);
                editorLayout.addComponent(l, 0);
                zeroMeanCheckBox = new JCheckBox(strings[11]);
                zeroMeanCheckBox.setSelected(belowOnly);
                zeroMeanCheckBox.addActionListener(this);
                editorLayout.addComponent(zeroMeanCheckBox, 0);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void reloadEditorWidgetFromParams() {}

    //-----------------------------------------------------------------------------------------------------
    // Pipeline

    @Override
    protected void work(Ensemble ensemble) throws Exception {
        // The key is read before any processing, so the branch further down depends on its state
        // when work was entered.
        String firstBreakKey = VelocityStackWorker.getPendingKey();

        try {
            // Set before the enabled check, so a disabled worker still exposes the incoming
            // ensemble as its output; no copy is made here.
            outputEnsemble = ensemble;
            boolean reverse = parameters.bool_get(strings[9], false);
            boolean enabled = parameters.bool_get(strings[5], true);
            if (enabled == false) {
                return;
            }
            double linearVelocity = parameters.double_get(strings[0], 0.0);
            boolean removeMeanTrace = parameters.bool_get(strings[16], false);
            // A near-zero velocity fails the run before any helper is called. With nothing stored,
            // the default 0.0 gives |0.0| < 0.001, so success becomes false with a table message.
            // The slider's 2000 only reaches parameters once getParametersFromWidget has run.
            if (Math.abs(linearVelocity) < 0.001) {
                success = false;
                errorMessage = strings[13];
                return;
            }

            boolean flag = false;

            if (removeMeanTrace) {
                // With zero-mean on, the zero-mean helper runs first. When a pending key was
                // captured, the plain helper then runs on the same ensemble, and its result
                // replaces flag, so only the second call decides success.
                flag = Tools_Ensemble.applyLinearMoveout_ZeroMean(ensemble, linearVelocity, reverse);

                if(firstBreakKey != null) {
                    flag = Tools_Ensemble.applyLinearMoveout(ensemble, linearVelocity, reverse);
                }
            }
            else {
                flag = Tools_Ensemble.applyLinearMoveout(ensemble, linearVelocity, reverse);

            }

            // A false helper result marks failure but leaves outputEnsemble set.
            if (flag == false) {
                success = false;
                errorMessage = strings[17];
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }

        // Reached after success or a caught exception, but not after the early returns for a
        // disabled worker or a near-zero velocity.
        if (RefractionHelper.getPendingKey() != null)
        {
            VelocityStackWorker.setPendingKey("");
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // Output

    @Override public int outputCount() { return 1; }

    /**
     * Only index 0 exists, and it reports valid once work has started at least once.
     */
    @Override
    public boolean outputValid(int index) throws Exception
    {
        switch (index) {
            case 0: return outputEnsemble != null;
        }
        return false;
    }

    @Override
    public String outputName(int index) throws Exception
    {
        switch (index) {
            // Any other index gets a fallback name from the table.
            case 0:  return strings[20];
        }
        return strings[22];
    }

    @Override
    public Ensemble output(int index) throws Exception
    {
        switch (index) {
            case 0:  return outputEnsemble;
        }
        return null;
    }
}
