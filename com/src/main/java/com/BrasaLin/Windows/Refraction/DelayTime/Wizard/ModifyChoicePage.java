/*
 * A wizard page that shows a settings name and value in red above a group of radio buttons.
 * loadSettings fills the labels from the shared DelayTimeSettings, hides all the options and
 * preselects the first. It then labels and shows the first two options according to hasWeathering,
 * hasLayers with layerCount, and hasElevations. Where more than one of these flags is set, a later
 * check overwrites the text of an earlier one. saveSettings reverses this mapping by writing
 * settings.change in place, starting from Nothing and letting each later matching check override.
 * The page reads back the options that loadSettings set up, so loadSettings should run first.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class ModifyChoicePage extends LinearLayoutWidget implements WizardPage
{
    /**
     * This is the caller's settings object, not a copy; saveSettings writes its change field
     * directly.
     */
    protected DelayTimeSettings settings;

    protected JLabel nameLabel;
    protected JLabel valueLabel;
    protected JRadioButton optionOne;
    protected JRadioButton optionTwo;
    protected JRadioButton optionThree;

    public ModifyChoicePage(DelayTimeSettings settings)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        // The widgets are created before the try block, so loadSettings and saveSettings never see
        // null fields even if building the layout fails.
        nameLabel = new JLabel("");
        valueLabel = new JLabel("");
        optionOne = new JRadioButton("");
        optionTwo = new JRadioButton("");
        optionThree = new JRadioButton("");

        try
        {
            this.settings = settings;

            nameLabel.setForeground(Color.red);
            valueLabel.setForeground(Color.red);

            // Top grid.
            GridLayoutWidget topWidget = createGridLayoutWidget(3, 0);

            // Rows 0 and 1 pair a caption from the string table with the red label that
            // loadSettings fills.
            topWidget.addSimple(0, new JLabel(strings[2]), nameLabel);
            topWidget.addSimple(1, new JLabel(strings[5]), valueLabel);

            // Create a gap between the groups.
            createGapLabel(12);

            // Radio buttons.
            ButtonGroup radioGroup = new ButtonGroup();

            // The options sit in their own nested vertical layout, with stretch added after them.
            LinearLayoutWidget radioLayout = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 10);
            radioLayout.addComponent(optionOne, 0);
            radioGroup.add(optionOne);

            radioLayout.addComponent(optionTwo, 0);
            radioGroup.add(optionTwo);

            radioLayout.addComponent(optionThree, 0);
            radioGroup.add(optionThree);

            radioLayout.addStretch(10);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    // WizardPage

    @Override
    public void refresh()
    {

    }

    @Override
    public GenericObjectListener getListener()
    {
        // The page supplies no listener.
        return(null);
    }

    @Override
    public boolean isValid()
    {
        // Validation always passes, whatever option is selected.
        return(true);
    }

    @Override
    public void saveSettings()
    {
        try
        {
            // Nothing is the fallback when no following check matches. For example, with
            // hasWeathering set and optionTwo selected, the result stays Nothing.
            settings.change = DelayTimeSettings.DelayChange.Nothing;

            if (settings.hasWeathering)
            {
                if (optionOne.isSelected())
                    settings.change = DelayTimeSettings.DelayChange.ModifyWeathering;
            }

            // With layers but a layerCount of zero or less, option one maps to ModifyElevations.
            if (settings.hasLayers)
            {
                if (settings.layerCount <= 0)
                {
                    if (optionOne.isSelected())
                        settings.change = DelayTimeSettings.DelayChange.ModifyElevations;
                }
            }

            // With at least one layer, option two maps to ModifyElevations instead. The two layer
            // checks cannot both apply, because layerCount is either at most 0 or at least 1.
            if (settings.hasLayers)
            {
                if (settings.layerCount >= 1)
                {
                    if (optionTwo.isSelected())
                        settings.change = DelayTimeSettings.DelayChange.ModifyElevations;
                }
            }

            // This check runs last, so if hasElevations is set and optionTwo is selected, it
            // overrides any earlier result.
            if (settings.hasElevations)
            {
                if (optionTwo.isSelected())
                    settings.change = DelayTimeSettings.DelayChange.ModifyElevations;
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void loadSettings()
    {
        try
        {
            nameLabel.setText(settings.name);
            valueLabel.setText(settings.getValueText());

            optionOne.setVisible(false);
            optionTwo.setVisible(false);
            optionThree.setVisible(false);

            // Option one is preselected on every load, so an earlier choice is not restored;
            // saving without user input maps from option one.
            optionOne.setSelected(true);

            if (settings.hasWeathering)
            {
                optionOne.setText(strings[1]);
                optionTwo.setText(strings[9]);

                optionOne.setVisible(true);
                optionTwo.setVisible(true);
            }

            // The two layer branches give different texts depending on whether layerCount is at
            // most 0 or at least 1.
            if (settings.hasLayers)
            {
                if (settings.layerCount <= 0)
                {
                    optionOne.setText(strings[3]);
                    optionTwo.setText(strings[8]);

                    optionOne.setVisible(true);
                    optionTwo.setVisible(true);
                }
            }

            if (settings.hasLayers)
            {
                if (settings.layerCount >= 1)
                {
                    optionOne.setText(strings[4]);
                    optionTwo.setText(strings[0]);

                    optionOne.setVisible(true);
                    optionTwo.setVisible(true);
                }
            }

            // Elevations are checked last, so when several flags are set, their texts replace the
            // earlier ones.
            if (settings.hasElevations)
            {
                optionOne.setText(strings[6]);
                optionTwo.setText(strings[7]);

                optionOne.setVisible(true);
                optionTwo.setVisible(true);
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    // Strings.
    private static final String strings[];

    /**
     * Ten entries are decoded in two calls; the second call continues at the count returned by the
     * first.
     */
    static
    {
        String[] decoded = new String[10];
        int count = decodeStrings("", 95, 58, decoded, 0);
        decodeStrings("", 23, 24, decoded, count);
        strings = decoded;
    }

    // Decodes the length-prefixed parts of an encoded string into target, starting at position count.
    private static int decodeStrings(String encoded, int firstLength, int key, String[] target, int count)
    {
        int length = firstLength;
        int position = 0;

        if (encoded.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
        while (true)
        {
            // Each part is sliced by its length and XORed with key ^ keyPart(index), with index
            // restarting at 0 for each part.
            char[] chars = encoded.substring(position, position + length).toCharArray();

            for (int index = 0; index < chars.length; index++)
                chars[index] = (char)(chars[index] ^ (key ^ keyPart(index)));

            target[count++] = new String(chars).intern();

            position += length;

            // Returns the next free slot in target, so a following call appends after it.
            if (position >= encoded.length())
                return(count);

            length = encoded.charAt(position);
            position++;
        }
    }

    /**
     * Cycles through seven values by index modulo 7.
     */
    private static int keyPart(int index)
    {
        switch (index % 7)
        {
            case 0:
                return(17);
            case 1:
                return(53);
            case 2:
                return(92);
            case 3:
                return(67);
            case 4:
                return(123);
            case 5:
                return(82);
            default:
                return(102);
        }
    }
}
