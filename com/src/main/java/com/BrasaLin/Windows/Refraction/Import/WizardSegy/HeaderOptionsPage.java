/*
 * Lets the user choose how one named dictionary table is refilled: one radio button per Start
 * value, made mutually exclusive by a ButtonGroup, with Keep selected at first. When the wizard
 * moves on, applySettings reads the choice, removes every entry of the table, and adds the chosen
 * default set, or none for Empty. It then selects Keep again, so applying the page a second time
 * leaves the table as it is.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * The page before a header dictionary page of the SEG-Y wizard: what the dictionary table starts with
 * when the user goes on: the entries it has, the standard SEG-Y fields, the 2D refraction (SEI2D) fields,
 * or none.
 */
public class HeaderOptionsPage extends LinearLayoutWidget implements WizardPage
{
    public enum Start { Keep, Standard, Sei2D, Empty }

    protected final String tableName;
    protected final SegyImportSettings settings;
    protected final ButtonGroup group = new ButtonGroup();
    /**
     * The buttons are indexed by Start ordinal, so the texts array below must list its labels in
     * the enum's order.
     */
    protected final JRadioButton[] buttons = new JRadioButton[Start.values().length];

    public HeaderOptionsPage(String tableName, SegyImportSettings settings)
    {
        super(Direction.Vertical, 3, null);
        this.tableName = tableName;
        this.settings = settings;
        try
        {
            addComponent(new JLabel(tableName), 0);
            String[] texts = { "Keep the current entries", "Standard SEG-Y fields", "2D refraction (SEI2D) fields", "No entries" };
            for (Start start : Start.values())
            {
                buttons[start.ordinal()] = new JRadioButton(texts[start.ordinal()], start == Start.Keep);
                group.add(buttons[start.ordinal()]);
                addComponent(buttons[start.ordinal()], 0);
            }
            addStretch(10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public Start getStart()
    {
        // Falls back to Keep when no button is selected.
        for (Start start : Start.values()) if (buttons[start.ordinal()].isSelected()) return start;
        return Start.Keep;
    }

    public void setStart(Start start) { buttons[start.ordinal()].setSelected(true); }

    /** Sets the dictionary table up as chosen */
    @Override
    public void applySettings()
    {
        try
        {
            Start start = getStart();
            if (start == Start.Keep) return;
            // Walks a copy of the column names, so removing entries does not change the list being
            // iterated.
            for (String name : new ArrayList<String>(settings.dictionary.columns(tableName))) settings.dictionary.removeEntry(tableName, name);
            if (start == Start.Standard) settings.dictionary.addDefaultEntries();
            if (start == Start.Sei2D) settings.dictionary.addDefaultEntries_SEI2D();
            // Without this reset, coming back through the page would clear the table again and
            // lose entries added since.
            setStart(Start.Keep);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
