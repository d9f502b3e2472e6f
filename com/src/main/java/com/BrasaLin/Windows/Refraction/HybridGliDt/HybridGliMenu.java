/*
 * Adds a menu to the given menu bar and reacts to its items. One item opens the HybridGliSetupPane
 * component through the shared component manager, and another prompts for a project name and runs
 * a CreateHybridGliAction through RefractionHelper; a third branch shows an information dialog.
 * addItem wires each item to this listener, and actionPerformed dispatches on the event source by
 * identity. Menu and dialog text comes from the labels table that the static initializer decodes
 * once, and exceptions are recorded in ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.CreateHybridGliAction;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Menu for Hybrid GLI Processing
 */
public class HybridGliMenu implements ActionListener {

    public HybridGliMenu(JMenuBar bar) {
        super();
        // The menu is created before the try, so only adding it to the bar and adding its items
        // are guarded.
        menu = new JMenu(labels[1]);
        try {
            bar.add(menu);
            openItem = addItem(menu,labels[4]);
            // This title is a literal, while the other text in the class comes from labels.
            newItem = addItem(menu, "New Hybrid GLI project");
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    /**
     * Returns null if creating or wiring the item fails; actionPerformed compares sources by
     * identity, so a null item never matches.
     */
    protected JMenuItem addItem(JMenu menu, String title) {
        JMenuItem item = null;
        try {
            item = new JMenuItem(title);
            menu.add(item);
            item.addActionListener(this);
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
            item = null;
        }
        return item;
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            // Looked up on every click, before the source is checked, even for branches that do
            // not use it.
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            if (ev.getSource() == openItem) {
                // The component is keyed by the setup pane's class name, and the two label entries
                // and the true flag are passed straight to the manager.
                manager.showComponent(
                        HybridGliSetupPane.class.getName(), labels[8], labels[13], true);
                return;
            }
            if (ev.getSource() == newItem) {
                createNew();
                return;
            }
            if (ev.getSource() == aboutItem) {
                showAbout();
                return;
            }
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    /**
     * Prompt for a session name and run the creation action
     */
    protected void createNew() {
        try {
            String text = JOptionPane.showInputDialog(null, labels[14],
                    labels[3], JOptionPane.PLAIN_MESSAGE);
            // Null means the input dialog was cancelled or closed.
            if (text == null)
                return;
            if (text.length() < 1)
                return;
            text = Tools_Strings.removeSpace(text);
            // The length check is repeated on the result of removeSpace so the name used below
            // always has at least one char.
            if (text.length() < 1)
                return;
            RefractionHelper helper = RefractionHelper.getInstance();
            // The name is appended directly to the helper's directory, so directory D and name abc
            // give Dabc; any separator must already end the directory string.
            String path = helper.getDirectory() + "" + text;
            // If the path already exists, a message is shown and nothing is created.
            if (Tools_FileSystem.exists_path(path)) {
                JOptionPane.showMessageDialog(null, labels[6], labels[2],
                        JOptionPane.OK_OPTION);
                return;
            }
            CreateHybridGliAction action = new CreateHybridGliAction();
            // Two boolean parameters are set to false and the name is stored as a string
            // parameter, all before the helper runs the action.
            action.parameters.bool_put(labels[0], false);
            action.parameters.bool_put(labels[12], false);
            action.parameters.string_put(labels[7], text);
            helper.runAction(action);
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    /**
     * Show an information dialog about the module
     */
    protected void showAbout() {
        try {
            // Built by joining three label entries in the order 9, 11, 10.
            String message = labels[9];
            message += labels[11];
            message += labels[10];
            JOptionPane pane = new JOptionPane();
            pane.setMessage(message);
            pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
            // JOptionPane.createDialog returns a modal dialog, so setVisible blocks until the user
            // closes it.
            JDialog dialog = pane.createDialog(null,labels[5]);
            dialog.setVisible(true);
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    protected JMenu menu;
    protected JMenuItem aboutItem;
    protected JMenuItem newItem;
    protected JMenuItem openItem;
    /**
     * Filled once by the static initializer with 15 entries; the constructor and handlers index
     * into it directly.
     */
    private static final String[] labels;

    // Decodes the label table from length-prefixed encoded blocks
    static {
        String[] result = new String[15];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 16;
        int pos = -1;
        int key = 3;
        boolean lastBlock = false;
        // When the data is empty, Arrays.fill gives all fifteen slots a value. Otherwise each pass
        // decodes a block of partLength chars just after pos, and the char after each block sets
        // the next block's length.
        if (data.isEmpty()) { java.util.Arrays.fill(result, ""); } else
        while (true) {
            pos++;
            result[count++] = decode(data.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first data set is used up, the loop switches once to a second set with a
            // new starting length and key, and stops when that set is also used up.
            data = "";
            dataLength = data.length();
            partLength = 6;
            pos = -1;
            key = 67;
            lastBlock = true;
        }
        labels = result;
    }

    /**
     * Each char is XORed with key ^ mask, and mask repeats over seven fixed values by index mod 7,
     * so index 7 reuses the mask of index 0. The same call reverses itself, and the result is
     * interned.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 91;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
