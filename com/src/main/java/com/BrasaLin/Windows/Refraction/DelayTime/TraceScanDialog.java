/*
 * Shows a modal dialog whose four check boxes choose which rules an InvalidRowFilter applies when
 * it scans the project's trace table. Every action event recomputes whether the start button is
 * enabled, which needs at least one box selected. Start builds the filter, runs its scan with this
 * dialog as the progress monitor, prints the invalidated count and closes with accepted set. The
 * pick button opens the shared pick dialog instead, and cancel only closes. A notification from
 * the delay-time model reruns validateTraces, which can also switch the start button from that
 * model's item validity.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.InvalidRowFilter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class TraceScanDialog
        extends JDialog
        implements
        ActionListener,
        GenericObjectListener.Listener,
        ITraceTableScannerMonitor
{

    protected RefractionHelper app;
    protected DelayTimeModel2 context;
    protected DelayTimeModel items;

    /**
     * Each box feeds one filter flag at start: one to useDistanceCheck, two to alwaysInvalidate,
     * three to invalidateOnF, four to invalidateOnE.
     */
    protected JCheckBox optionOneBox, optionTwoBox, optionFourBox, optionThreeBox;
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton startButton = new JButton(labels[3]);
    protected JButton cancelButton = new JButton(labels[8]);
    protected JButton pickButton = new JButton(labels[4]);
    /**
     * Filled once when the class loads, so the instance field initializers above can read it by
     * index during construction.
     */
    private static final String[] labels;

    // Decodes the dialog's text table.
    static
    {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '*';
        int pos = -1;
        int key = 90;
        boolean secondBlock = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < packedLength)
            {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) break;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\b';
            pos = -1;
            key = 25;
            secondBlock = true;
        }
        labels = decoded;
    }

    /**
     * Set only by a completed start action, so a caller can tell a run from a cancel or a window
     * close.
     */
    public boolean accepted = false;

    public TraceScanDialog()
    {
        try
        {
            app = RefractionHelper.getInstance();
            context = app.getDelayTimeModel2();
            items = context.getDelayTimeModel();

            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget optionsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            optionOneBox = new JCheckBox(labels[2]);
            optionsLayout.addComponent(optionOneBox, 0);
            optionTwoBox = new JCheckBox(labels[1]);
            optionsLayout.addComponent(optionTwoBox, 0);
            optionFourBox = new JCheckBox(labels[0]);
            optionsLayout.addComponent(optionFourBox, 0);
            optionThreeBox = new JCheckBox(labels[6]);
            optionsLayout.addComponent(optionThreeBox, 0);
            optionOneBox.addActionListener(this);
            optionTwoBox.addActionListener(this);
            optionFourBox.addActionListener(this);
            optionThreeBox.addActionListener(this);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addComponent(startButton, 0);
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(pickButton, 0);
            // Matches setPercentDone, which scales a percentage by ten, so the bar's range of 0 to
            // 1000 gives one-decimal resolution.
            progressBar.setMaximum(1000);

            startButton.addActionListener(this);
            cancelButton.addActionListener(this);
            pickButton.addActionListener(this);
            // Stays off until an action event finds at least one option box selected.
            startButton.setEnabled(false);

            optionsLayout.addComponent(progressBar, 0);

            getContentPane().add(optionsLayout, labels[11]);
            getContentPane().add(buttonLayout, labels[7]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.pack();
            this.setTitle(labels[5]);
            this.setLocationRelativeTo(null);
            // On an application-modal dialog this call blocks until the dialog is disposed, so the
            // constructor returns only after the user has finished and accepted is final.
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Disables start first, then re-enables it only on full success. Returns false when the model
     * has no items. Checks indices 1 through count minus 1. Without a selection key, the first
     * checked item alone decides the result and the button stays disabled. With a key, every
     * checked item must be valid. For a count of 1 the loop never runs, so start is enabled and
     * true is returned.
     */
    protected boolean validateTraces()
    {
        String K = DelayTimeBase.getSelectionKey();
        try
        {
            startButton.setEnabled(false);
            int c = items.getCount();
            if (c < 1)
            {
                return false;
            }
            for (int i = 1; i < c; i++)
            {
                boolean result = items.isValid(i);
                if (K == null) return result;
                if (!result) return false;
            }
            startButton.setEnabled(true);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        // Reached only after an exception, which leaves start disabled.
        return false;
    }

    @Override
    public void setPercentDone(double v)
    {
        try
        {
            // Clamped to 0 through 99.99, then scaled: 50.5 gives 505, and 120 gives 999, so the
            // bar never reaches its maximum of 1000.
            v = Math.max(v, 0);
            v = Math.min(v, 99.99);
            progressBar.setValue((int) (10 * v));
            // Paints at once instead of queueing a repaint, because the scan runs synchronously
            // inside the start button's handler.
            progressBar.paintImmediately(0, 0, 500, 30);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String s)
    {

    }

    public void handleGenericObjectListener(Object o, Object arg)
    {
        try
        {
            // Other sources are ignored, so only a change in the delay-time model re-gates the
            // start button.
            if (o == items) validateTraces();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Runs for every event, including check box toggles, so the start button follows the
            // current selection before the source is examined.
            startButton.setEnabled(
                    optionTwoBox.isSelected() ||
                    optionOneBox.isSelected() ||
                    optionThreeBox.isSelected() ||
                    optionFourBox.isSelected()
            );

            if (e.getSource() == pickButton)
            {
                PickDialog pick = PickDialog.getInstance();
                // Opens the shared pick dialog with no preset; this dialog stays open.
                pick.openWithPreset(null);
            }
            else if (e.getSource() == startButton)
            {
                ITraceTable table = RefractionHelper.getInstance().getProject().traceTable();
                InvalidRowFilter invalidateScanner = new InvalidRowFilter(table, labels[10]);
                invalidateScanner.alwaysInvalidate = optionTwoBox.isSelected();
                invalidateScanner.useDistanceCheck = optionOneBox.isSelected();
                invalidateScanner.invalidateOnF = optionThreeBox.isSelected();
                invalidateScanner.invalidateOnE = optionFourBox.isSelected();
                // Blocks until the scan ends; progress arrives through setPercentDone on this
                // dialog.
                invalidateScanner.scan(table, this);
                System.out.println(labels[9] + invalidateScanner.invalidatedCount);
                accepted = true;
                this.dispose();
            }

            // Start also falls through to this check; it has already disposed the dialog, so
            // nothing more happens.
            if (e.getSource() != cancelButton) return;
            dispose();
        }
        catch (Exception x)
        {
            ExceptionMonitor.add(x);
        }
    }
}
