/*
 * Builds a side-by-side split pane for a volume. The right side stacks a centred blue label over
 * an interactive sequence widget, and the left side holds an entry panel whose page is built on
 * that widget's worker. Label texts come from a static table that is filled once at class load,
 * which also sets the shared static locked flag to true. Construction errors go to
 * ExceptionMonitor instead of being thrown, so a pane may be only partly assembled.
 */
package com.BrasaLin.Windows.Volume.Stack.Attributes;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel2;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Shared.EntryPanel;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

public class AttributesSplitPane extends JSplitPane
{
    protected EntryPanel entryPanel         = new EntryPanel();
    protected SequenceWidget sequence;
    protected VolumeData volume;
    protected EnsembleWorker_Sequence worker;

    public static void setLocked(boolean v)
    {
        locked = v;
    }

    public static boolean isLocked()
    {
        return locked;
    }

    public static boolean isUnlocked()
    {
        return !isLocked();
    }

    public AttributesSplitPane(VolumeData volume)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try
        {
            this.volume = volume;

            sequence = new SequenceWidget(strings[1], EnsembleWorker_Sequence.SequenceType.Interactive);

            // The widget is created first because the entry page below must share this same worker
            // object with it.
            worker = sequence.getSequenceWorker();

            entryPanel.addEntry(strings[0], new SequencePanel2(worker));

            LinearLayoutWidget vp = LinearLayoutWidget.vert(3, null);

            JLabel label = vp.createLabel(strings[2], SwingConstants.CENTER, SwingConstants.CENTER);

            label.setForeground(Color.blue);

            vp.addComponent(sequence, 10);

            setRightComponent(vp);

            setLeftComponent(entryPanel);

            // A weight of 1.0 gives all extra width on resize to the left entry panel.
            setResizeWeight(1.0D);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /*====================================================================
    | private attributes
    \===================================================================*/

    private static boolean locked;

    // filled by the static initializer below
    private static final String[] strings;

    // unpacks the masked UI strings
    static
    {
        // Holds three chunks; a packed run with more chunks would overflow this array.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';

        setLocked(true);

        int pos = -1;

        // When the packed run is empty the loop is skipped and every slot is filled instead, so no
        // entry stays null.
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            // The first pass moves pos from -1 to 0; each later pass steps over the length
            // character that prefixes the next chunk.
            pos++;

            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

            for (int idx = 0; idx < chars.length; idx++)
            {
                int mask;

                // The key repeats every seven characters, so idx and idx+7 in a chunk get the same
                // mask.
                switch (idx % 7)
                {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 44;
                        break;
                }

                chars[idx] = (char) (chars[idx] ^ (22 ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            // Stops at the end of the run; otherwise the character at pos gives the next chunk's
            // length.
            if ((pos += chunkLength) >= packedLength)
                break;

            chunkLength = packed.charAt(pos);
        }

        strings = decoded;
    }
}
