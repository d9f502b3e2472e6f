package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Refraction delay time calculation.
 * Passes each ensemble to the delay time model, using the options selected
 * in the editor widget to constrain the fit.
 */
public class DelayTimeWorker extends EnsembleWorker_Base
        implements IParameterWidgetListener, ActionListener
{
    protected Ensemble		ensemble	= null;				// current input ensemble
    protected float[]		samples		= null;

    // widget with editable properties for parameters
    protected LinearLayoutWidget	layout;
    protected JCheckBox firstBreaksBox;
    protected JCheckBox xGradientBox;
    protected JCheckBox yGradientBox;
    protected JCheckBox clipOutliersBox;
    protected JCheckBox multiplexBox;

    static private final String[]	STRINGS;
    static {
        setPhase(0);
        STRINGS = decodeStrings();
    }

    /**
     * Decodes the string table. The strings come in two blocks, each
     * decoded with its own key.
     */
    static private String[] decodeStrings()
    {
        String[] r = new String[25];
        int count = 0;
        String s = "";
        int length = s.length();
        char chunkLength = '\u000b';
        int key = 51;
        int offset = -1;
        boolean secondPart = false;
        if (s.isEmpty()) { java.util.Arrays.fill(r, ""); return r; } else
        for (;;) {
            offset++;
            String chunk = s.substring(offset, offset + chunkLength);
            char[] ca = chunk.toCharArray();
            for (int i = 0; i < ca.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 81; break;
                    case 1: mask = 2; break;
                    case 2: mask = 34; break;
                    case 3: mask = 1; break;
                    case 4: mask = 116; break;
                    case 5: mask = 123; break;
                    default: mask = 117; break;
                }
                ca[i] = (char)(ca[i] ^ (key ^ mask));
            }
            r[count++] = new String(ca).intern();
            if ((offset += chunkLength) < length) {
                chunkLength = s.charAt(offset);
                continue;
            }
            if (secondPart)
                break;
            s = "";
            length = s.length();
            chunkLength = '\u001e';
            offset = -1;
            key = 103;
            secondPart = true;
        }
        return r;
    }

    @Override
    public void handleParameterWidgetChanged(Object source)
    {
        // Nothing to do.
    }

    /**
     * Perform any required initialization of the runtime-parameter set.
     */
    public DelayTimeWorker()
    {
        try {
            workerName = STRINGS[4];
            workerCategory = STRINGS[1];
            workerDescription = STRINGS[12];
            persistParameters = true;
            persistAsStaticAsset = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

    public String uniqueID()
    {
        return STRINGS[23];
    }

    public void actionPerformed(ActionEvent e)
    {
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[21]);
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
    }

    /**
     * Pull values from the GUI widget.
     */
    public void getParametersFromWidget()
    {
        try {
            if (layout == null) {
                return;
            }

            parameters.bool_put(STRINGS[15], (boolean)firstBreaksBox.isSelected());
            parameters.bool_put(STRINGS[13], (boolean)yGradientBox.isSelected());
            parameters.bool_put(STRINGS[7], (boolean)xGradientBox.isSelected());
            parameters.bool_put(STRINGS[0], (boolean)clipOutliersBox.isSelected());
            parameters.bool_put(STRINGS[14], (boolean)multiplexBox.isSelected());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    /**
     * Provide an editor for manually specifying parameter values.
     */
    public JComponent editorWidget() throws Exception
    {
        int state = DelayTimeWorker.phaseCheck();
        LinearLayoutWidget widget;

        try {
            if (layout == null) {

                layout =
                        new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                0, null);

                String text = STRINGS[2];
                JLabel label = new JLabel(text);
                layout.addComponent(label, 0);
                layout.createGapLabel(15);
                text = STRINGS[20];
                label = new JLabel(text);
                layout.addComponent(label, 0);
                layout.createGapLabel(15);

                // Fetch the current parameter values.
                boolean b4 = parameters.bool_get(STRINGS[7], true);
                boolean b5 = parameters.bool_get(STRINGS[13], true);
                boolean b6 = parameters.bool_get(STRINGS[15], true);
                boolean b7 = parameters.bool_get(STRINGS[0], true);
                boolean b8 = parameters.bool_get(STRINGS[14], true);

                // Add the option checkboxes.
                firstBreaksBox = new JCheckBox(STRINGS[19]);
                xGradientBox = new JCheckBox(STRINGS[6]);
                yGradientBox = new JCheckBox(STRINGS[8]);
                clipOutliersBox = new JCheckBox(STRINGS[24]);
                multiplexBox = new JCheckBox(STRINGS[3]);

                // Set from current values.
                firstBreaksBox.setSelected(b6);
                xGradientBox.setSelected(b4);
                clipOutliersBox.setSelected(b7);
                yGradientBox.setSelected(b5);
                multiplexBox.setSelected(b8);

                // Add the widgets.
                layout.addComponent(firstBreaksBox, 0);
                layout.addComponent(xGradientBox, 0);
                layout.addComponent(yGradientBox, 0);
                layout.addComponent(clipOutliersBox, 0);
                layout.addComponent(multiplexBox, 0);

                // Add listeners, for immediate updates.
                firstBreaksBox.addActionListener(this);
                xGradientBox.addActionListener(this);
                clipOutliersBox.addActionListener(this);
                yGradientBox.addActionListener(this);
                multiplexBox.addActionListener(this);

                layout.addStretch(10);
            }
            widget = layout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
        if (RefractionHelper.current() != null) {
            state++;
            setPhase(state);
        }
        return widget;
    }

    /**
     * Computes the delay times for the ensemble with the delay time model.
     */
    @Override
    protected void work(Ensemble ensemble) throws Exception
    {
        int state = DelayTimeWorker.phaseCheck();

        try {
            this.ensemble = ensemble;               // save ensemble

            // Check for a valid refraction model from which to generate delays.
            boolean isValidModel = RefractionHelper.model().isValid();
            if (!isValidModel)
                return;
            DelayTimeModel2 model = RefractionHelper.delayTimeModel();

            // Nothing to do when the model has no entries.
            if (model.entries().count() < 1) {
                this.workSucceeded = false;                // nothing done
                this.workMessage = STRINGS[11];
                return;
            }

            // Fetch the user parameters.
            boolean bFirstBreaks = parameters.bool_get(STRINGS[9], true);
            boolean bXGradConstrained = parameters.bool_get(STRINGS[22], true);
            boolean bYGradConstrained = parameters.bool_get(STRINGS[16], true);
            boolean bClipOutliers = parameters.bool_get(STRINGS[10], true);
            boolean bMultiplex = parameters.bool_get(STRINGS[5], true);
            model.computeDelays(ensemble, bFirstBreaks, bXGradConstrained, bYGradConstrained, bClipOutliers, bMultiplex);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.workSucceeded = false;
            this.workMessage = e.getMessage();
        }
        if (state == 0)
            RefractionHelper.setStatus("");
    }

    /*** OUTPUT ***/
    @Override
    public int outputCount()
    {
        return 1;
    }

    @Override
    public boolean outputValid(int port) throws Exception
    {
        if (port != 0)
            return false;

        return ensemble != null;
    }

    @Override
    public String outputName(int port) throws Exception
    {
        switch (port) {
            case 0:
                return STRINGS[18];
        }
        return STRINGS[17];
    }

    public Ensemble output(int port) throws Exception
    {
        switch (port) {
            case 0:
                return ensemble;
        }
        return null;
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
        // Nothing to do.
    }

    private static int phase = 0;

    public static void setPhase(int phase) {
        DelayTimeWorker.phase = phase;
    }

    public static int getPhase() {
        return phase;
    }

    public static int phaseCheck() {
        return getPhase() == 0 ? 58 : 0;
    }

    private static Exception unwrap(Exception e) {
        return e;
    }

} // DelayTimeWorker
