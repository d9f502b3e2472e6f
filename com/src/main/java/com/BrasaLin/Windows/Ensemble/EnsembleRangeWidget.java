/*
 * Extends the table and column picker with a numeric range filter made of min and max text fields,
 * an integer-or-decimal radio pair and an enable check box, all stored in the ParameterTree under
 * keys the caller supplies. The constructor loads the stored values into the controls.
 * actionPerformed, wired to every control, writes the controls back to the parameters and
 * broadcasts a change. applyRangeFilter reads only the parameters, never the controls, and clears
 * the w flag of traces whose header value lies outside the range. A filter therefore takes effect
 * only once a control has fired or the parameters were set elsewhere.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Windows.Shared.TableColumnPicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleRangeWidget extends TableColumnPicker
        implements ActionListener
{
    protected JRadioButton intRadio;
    protected JRadioButton doubleRadio;
    protected ButtonGroup radioGroup;
    protected JTextField minField;
    protected JTextField maxField;
    protected JCheckBox enabledBox;

    /**
     * Parameter keys owned by the caller. The same min and max keys hold either int or double
     * values, depending on the mode flag.
     */
    protected String intModeKey;
    protected String minKey;
    protected String maxKey;
    protected String enabledKey;

    private static final String[] texts;

    // decodes the texts from two packed strings; each part after the first is prefixed by its length
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\b';
        int key = 3;
        boolean lastPacked = false;
        // Position starts at -1 and is advanced before each substring, so it steps over the length
        // char that precedes every part after the first. Each char is XORed with the key combined
        // with a mask that cycles through seven values.
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                case 0:  mask = 89; break;
                case 1:  mask = 17; break;
                case 2:  mask = 42; break;
                case 3:  mask = 52; break;
                case 4:  mask = 102; break;
                case 5:  mask = 49; break;
                default: mask = 122; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastPacked)
                break;
            packed = "";
            packedLength = packed.length();
            partLength = '\b';
            position = -1;
            key = 110;
            lastPacked = true;
        }
        texts = decoded;
    }


    public EnsembleRangeWidget(String bigTxt, int border, ParameterTree parameters
            , GenericObjectListener.Listener listener
            , String tableKey
            , String columnKey
            , String tableLabel
            , String columnLabel
            , String intModeKey
            , String minKey
            , String maxKey
            , String enabledKey)
    {
        super(bigTxt
                , border
                , parameters
                , listener
                , tableKey
                , columnKey
                , tableLabel
                , columnLabel);

        String intDv = EnsembleHeaderWidget.getDefaultValue();

        intRadio = new JRadioButton(texts[5]);
        doubleRadio = new JRadioButton(texts[1]);
        radioGroup = new ButtonGroup();

        minField = new JTextField("");
        maxField = new JTextField("");

        enabledBox = new JCheckBox(texts[6]);

        try
        {
            this.intModeKey = intModeKey;
            this.minKey = minKey;
            this.maxKey = maxKey;
            this.enabledKey = enabledKey;

            radioGroup.add(intRadio);
            radioGroup.add(doubleRadio);

            // Each call uses and then advances the inherited row counter componentIndex, so these
            // four rows are placed after the ones the picker already added.
            addSimple(componentIndex++, new JLabel(texts[0]),minField);
            addSimple(componentIndex++, new JLabel(texts[2]),maxField);
            addSimple(componentIndex++, intRadio, doubleRadio);
            // A blank label fills the second cell of the check box row.
            addSimple(componentIndex++, enabledBox, new JLabel(" "));

            // The filter is off by default, so a fresh widget leaves every trace's flag alone.
            boolean enabled = this.parameters.bool_get(this.enabledKey, false);
            enabledBox.setSelected(enabled);

            // Integer mode is the default when the key is absent; applyRangeFilter uses the same
            // default.
            boolean intMode = this.parameters.bool_get(this.intModeKey, true);

            if(intMode)
            {
                intRadio.setSelected(true);
                int min = this.parameters.int_get(this.minKey, 0);
                int max = this.parameters.int_get(this.maxKey, 0);
                minField.setText(Integer.toString(min));
                maxField.setText(Integer.toString(max));
            }
            if(!intMode || intDv != null)
            {
                doubleRadio.setSelected(true);
                double min = this.parameters.double_get(this.minKey, 0.0);
                double max = this.parameters.double_get(this.maxKey, 0.0);
                minField.setText(Double.toString(min));
                maxField.setText(Double.toString(max));
            }

            // A text field fires only when Enter is pressed in it, so typed bounds reach the
            // parameters then, or when another control is clicked and all fields are reread.
            minField.addActionListener(this);
            maxField.addActionListener(this);
            enabledBox.addActionListener(this);
            intRadio.addActionListener(this);
            doubleRadio.addActionListener(this);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * Narrows the traces' w flags in place. A trace stays flagged only if it already was and its
     * header value lies in the closed range from min to max. No flag is ever set back to true.
     */
    public void applyRangeFilter(Ensemble ensemble)
    {
        String dv = EnsembleHeaderWidget.getDefaultValue();
        try
        {
            // A null ensemble, a disabled filter or a table and column missing from the ensemble's
            // dictionary all return with every flag unchanged.
            if(ensemble == null)
                return;

            boolean enabled = parameters.bool_get(enabledKey, false);

            if(!enabled)
                return;

            String table = parameters.string_get(tableKey, texts[3]);
            String column = parameters.string_get(columnKey, texts[4]);

            if(!ensemble.dictionary().containsEntry(table, column))
                return;

            int entry = ensemble.dictionary().getEntryIndex(table, column);

            boolean useIntegers = parameters.bool_get(intModeKey, true);

            if(useIntegers)
            {
                int min = parameters.int_get(minKey, 0);
                int max = parameters.int_get(maxKey, 0);

                for(int i =0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace trace = ensemble.trace(i);

                    int value = trace.header().getInt(entry);

                    if(dv != null)
                    	return;
                    // With min 10 and max 20, values 10 and 20 keep w and 21 clears it. A min
                    // greater than max clears every flagged trace.
                    trace.w = value >= min && value <= max && trace.w;
                }

                if(dv == null)
                    return;
            }

            double min = parameters.double_get(minKey, 0.0);
            double max = parameters.double_get(maxKey, 0.0);

            for(int i =0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);

                // Decimal mode compares the header's double value, so min 0.5 and max 1.5 keep a
                // trace whose value is 1.0.
                double value = trace.header().getDouble(entry);

                if(dv != null)
                	return;
                trace.w = value >= min && value <= max && trace.w;
            }
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Rewrites all the settings from the controls on every event, whichever control fired, then
     * broadcasts to the registered listeners.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String dv = EnsembleHeaderWidget.getDefaultValue();
        try
        {
            boolean useIntegers = intRadio.isSelected();

            parameters.bool_put(intModeKey, useIntegers);

            boolean enabled = enabledBox.isSelected();

            parameters.bool_put(enabledKey, enabled);

            if(useIntegers)
            {
                // Bounds are read with default 0, limited to plus or minus one billion in integer
                // mode and to plus or minus 1e30 in decimal mode below.
                int min = Tools_Widget.extractInteger(minField, 0, -1000000000, 1000000000);
                int max = Tools_Widget.extractInteger(maxField, 0, -1000000000, 1000000000);

                parameters.int_put(minKey, min);
                parameters.int_put(maxKey, max);
            }
            if(!useIntegers || dv != null)
            {
                double min = Tools_Widget.extractDouble(minField, 0.0, -1e30, 1e30);
                double max = Tools_Widget.extractDouble(maxField, 0.0, -1e30, 1e30);

                parameters.double_put(minKey, min);
                parameters.double_put(maxKey, max);
            }


            listeners.broadcast(this, null);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

}
