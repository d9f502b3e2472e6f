/*
 * Passes each incoming ensemble to the moveout trend held by the RefractionHelper singleton and
 * exposes that same ensemble object as its single output. A MoveoutTrendModified message from the
 * messenger makes this worker broadcast a change. The editor panel holds only a stretch. work
 * reads VelocityStackWorker's pending key on entry and, if it was set, clears RefractionHelper's
 * key afterwards. Names and messages come from a static string table built when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TrendMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
    //--------------------------------------------------------------------------------------------------------
    // Constants

    private static final String[] strings;

    // Decodes the packed string table: two blocks, each made of length-prefixed chunks
    static
    {
        // Each decoded chunk fills the next of these 10 slots, in order across both blocks.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 8;
        int position = -1;
        int key = 22;
        boolean secondBlock = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                // The character after a chunk gives the next chunk's length. The end of the first
                // block switches to the second block's key and starting length, and the end of the
                // second block stops the loop.
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 8;
            position = -1;
            key = 53;
            secondBlock = true;
        }
        strings = decoded;
    }

    /**
     * Same scheme as the mask in LinearMoveoutWorker, with a different set of seven values, chosen
     * by offset modulo 7.
     */
    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0:  return 116;
            case 1:  return 87;
            case 2:  return 14;
            case 3:  return 12;
            case 4:  return 19;
            case 5:  return 44;
            default: return 94;
        }
    }

    //--------------------------------------------------------------------------------------------------------
    // Variables

    protected Ensemble outputEnsemble = null;
    protected float[] samples = null;

    protected LinearLayoutWidget editorLayout;
    protected JCheckBox enableCheckBox;
    protected SliderWidget trendSlider;

    //--------------------------------------------------------------------------------------------------------
    // Constructor

    public TrendMoveoutWorker()
    {
        try
        {
            shortName    = strings[4];
            iconText     = strings[2];
            displayName  = strings[6];
            userSelectable = true;
            messengerListener = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    // handles

    @Override
    public String uniqueID()
    {
        return strings[9];
    }

    //-----------------------------------------------------------------------------------------------------
    // Messenger.Listener

    @Override
    public void handleMessenger(Messenger.Message msg, Object sender, Object obj)
    {
        try
        {
            // Only MoveoutTrendModified is acted on; every other message is ignored.
            if (msg == Messenger.Message.MoveoutTrendModified)
                broadcast(this, strings[8]);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    //-----------------------------------------------------------------------------------------------------
    // IParameterWidgetListener

    @Override
    public void handleParameterWidgetChanged(Object sender)
    {
    }

    //-----------------------------------------------------------------------------------------------------
    // ActionListener

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Parameters are stored before the broadcast so listeners read the checkbox's new
            // state.
            if (e.getSource() == enableCheckBox)
            {
                getParametersFromWidget();
                broadcast(this, strings[0]);
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    //--------------------------------------------------------------------------------------------------------
    // getParametersFromWidget

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null)
                return;

            // Writes only when the checkbox exists; with a null checkbox, parameters stay as they
            // were.
            if (enableCheckBox != null)
                parameters.bool_put(strings[3], enableCheckBox.isSelected());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    //--------------------------------------------------------------------------------------------------------
    // getEditorWidget

    @Override public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // Built once and reused; it contains a stretch but no controls.
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                editorLayout.addStretch(10);
            }

            return editorLayout;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }

    @Override
    public void reloadEditorWidgetFromParams() {}

    //--------------------------------------------------------------------------------------------------------
    // PIPELINE

    @Override
    protected void work(Ensemble ensemble) throws Exception {
        // Captured before apply runs, so the clearing step at the end depends on the key's state
        // on entry.
        String firstBreakKey = VelocityStackWorker.getPendingKey();
        try {
            outputEnsemble = ensemble;
            parameters.bool_get(strings[7], false);

            // The trend receives the ensemble and false as arguments. Any exception is caught
            // below, logged, and recorded as a failure with its message.
            RefractionHelper.getInstance().getMoveoutTrend().apply(outputEnsemble, false);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
        // Outside the try, so it runs after both success and a caught failure. The key tested is
        // VelocityStackWorker's, while the key cleared is RefractionHelper's.
        if (firstBreakKey != null) {
            RefractionHelper.setPendingKey("");
        }
    }

    //--------------------------------------------------------------------------------------------------------
    // OUTPUT

    @Override
    public int outputCount() { return 1; }

    @Override
    public boolean outputValid(int index) throws Exception
    {
        switch (index)
        {
            // outputEnsemble is assigned at the start of work, so index 0 is valid even when apply
            // failed.
            case 0:
                return outputEnsemble != null;
        }
        return false;
    }

    @Override
    public String outputName(int index) throws Exception
    {
        switch (index)
        {
            // Index 0 has its own name; every other index gets a fallback name.
            case 0:	return strings[5];
        }
        return strings[1];
    }

    @Override
    public Ensemble output(int index)throws Exception
    {
        switch (index)
        {
            case 0:
                return outputEnsemble;
        }
        return null;
    }
}
