package com.BrasaLin.Windows.Shared;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * A modal question with one button per option. Each option has a label, a description (shown under the message)
 * and the value that {@link #result} takes when it is chosen. Closing the dialog chooses the last option.
 */
public class Prompt
{
    /** The options of a prompt, in button order. */
    public static class Options
    {
        public final ArrayList<String> labels = new ArrayList<String>();
        public final ArrayList<String> descriptions = new ArrayList<String>();
        public final ArrayList<String> values = new ArrayList<String>();

        public void add(String label, String description, String value)
        {
            // Null labels and values are stored as "", so buttons and result never see null. A
            // null description is kept and skipped later.
            labels.add(label == null ? "" : label);
            descriptions.add(description);
            values.add(value == null ? "" : value);
        }

        public int size()
        {
            return values.size();
        }
    }

    /** The value of the chosen option. */
    public String result = "";

    /**
     * Shows the prompt and waits for the choice.
     * @param message the question (may be null)
     * @param parent the window it belongs to (may be null)
     * @param title the title of the dialog
     * @param options the options
     */
    public Prompt(String message, Component parent, String title, Options options)
    {
        // With no options, nothing is shown and result stays "".
        if (options == null || options.size() == 0) return;
        result = options.values.get(options.size() - 1);
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        for (int i = 0; i < options.size(); i++)
        {
            String description = options.descriptions.get(i);
            // Only options with a description add a line. For example, message "Save?" and option
            // "Yes" described "keep" give "Save?\nYes: keep".
            if (description == null || description.isEmpty()) continue;
            if (text.length() > 0) text.append('\n');
            text.append(options.labels.get(i)).append(": ").append(description);
        }
        Object[] buttons = options.labels.toArray();
        int choice = JOptionPane.showOptionDialog(parent, text.toString(), title, JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
        // showOptionDialog returns the button index, or -1 when the dialog is closed. Any
        // out-of-range value leaves the default set above.
        if (choice >= 0 && choice < options.size()) result = options.values.get(choice);
    }
}
