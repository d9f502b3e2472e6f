/*
 * Builds a menu of delay-time actions, adds it to the given menu bar, and routes each item's
 * clicks to a dialog, a panel, a runner call or a shared on/off flag. One instance listens on
 * every item, and actionPerformed finds the action by comparing the event source against the
 * stored item fields. Every label comes from the static labels table, which is filled by the
 * class's static initializer before any constructor can call get. Failures while building or
 * handling are handed to ExceptionMonitor instead of being thrown to Swing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.DelayTime.DelayRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Each item field is compared by identity in actionPerformed, so a field left null by a failed add
 * simply never matches an event.
 */
public class DelayTimeMenu implements ActionListener {

    protected JMenu menu;
    protected JMenuItem delayModeItem, dialog5Item, picksItem, tracesItem;
    protected JMenu submenu;
    protected JMenuItem runItem;
    protected JMenuItem panel2Item;
    protected JMenuItem dialog4Item;
    protected JMenuItem correctionItem;
    protected JMenuItem reportItem, delayTimesItem, logItem, panel4Item;
    protected JCheckBoxMenuItem toggleItem;
    protected MenuSection section;

    /**
     * Stays null until the first dialog4Item click, and the same dialog is then reused for every
     * later click.
     */
    protected DelayTimeDialog4 delayDialog;

    /**
     * The order of the add calls and separators sets the on-screen order of the items. If a call
     * here throws, the rest of the items are never created and their fields stay null.
     */
    public DelayTimeMenu(JMenuBar parent) {
        menu = new JMenu(get(5));
        submenu = new JMenu(get(22));
        delayDialog = null;
        try {
            parent.add(menu);
            picksItem = addItem(menu, get(19));
            tracesItem = addItem(menu, get(0));

            menu.addSeparator();
            dialog4Item = addItem(menu, get(17));

            menu.addSeparator();
            delayModeItem = addItem(menu, get(2));
            dialog5Item = addItem(menu, get(11));

            menu.addSeparator();
            menu.add(submenu);
            runItem = addItem(submenu, get(3));

            menu.addSeparator();
            correctionItem = addItem(menu, get(23));

            panel2Item = addItem(menu, get(16));

            menu.addSeparator();
            toggleItem = addCheckItem(menu, get(8));

            section = new MenuSection(menu);

            menu.addSeparator();
            reportItem = addItem(menu, get(25));

            panel4Item = addItem(menu, get(27));

            delayTimesItem = addItem(menu, get(26));

            logItem = addItem(menu, get(13));

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Registers this object as the listener, so clicks on the item reach actionPerformed. It
     * reports a failure and returns null instead of throwing.
     */
    protected JCheckBoxMenuItem addCheckItem(JMenu parent, final String label) {
        try {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(label);
            parent.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * Same as addCheckItem, but for a plain item.
     */
    protected JMenuItem addItem(JMenu parent, final String label) {
        try {
            JMenuItem item = new JMenuItem(label);
            parent.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * Every matching branch returns, so each event runs at most one action. A source that matches
     * no field, such as the submenu itself, does nothing. The title is used only by the toggle
     * branch.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        boolean newState;
        String title;

        title = DelayTimeBase.getBaseTitle();

        try {
            IComponentManager cm = SharedApplicationData.singleton().getComponentManager();

            if (ae.getSource() == dialog4Item) {
                try {
                    // The inner catch rethrows to the outer catch, which reports the error. If
                    // construction fails, delayDialog stays null, showDialog is skipped, and the
                    // next click tries again.
                    if (delayDialog == null) {
                        delayDialog = new DelayTimeDialog4(false);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                delayDialog.showDialog();
                return;
            }

            if (ae.getSource() == panel4Item) {
                // Asks the shared component manager to show a panel by its class name. The two
                // labels and the flag are passed through unchanged.
                cm.showComponent(DelayTimePanel4.class.getName(), get(18),
                        get(7), true);
                return;
            }

            if (ae.getSource() == dialog5Item) {
                // A new dialog is built on every click, unlike the reused delayDialog.
                DelayTimeDialog5 dlg = new DelayTimeDialog5();
                dlg.open();
                return;
            }

            if (ae.getSource() == delayModeItem) {
                DelayModeDialog dlg2 = new DelayModeDialog();
                dlg2.open();
                return;
            }

            // The shared static flag is the source of truth. setState copies it back onto the
            // check item, so the item and the flag agree even if they had drifted apart.
            if (ae.getSource() == toggleItem) {
                try {
                    newState = !SharedApplicationData.toggleState;
                    SharedApplicationData.toggleState = newState;
                    toggleItem.setState(SharedApplicationData.toggleState);
                } catch (Exception ex) {
                    throw ex;
                }

                // Worked case: the flag was false and becomes true. With a non-null title, the
                // text becomes get(12) and the method returns. With a null title, it falls through
                // and the text becomes get(6). A false flag always ends with get(6).
                if (SharedApplicationData.toggleState) {
                    toggleItem.setText(get(12));
                    // without a title the label falls back to the second text
                    if (title != null) {
                        return;
                    }
                }
                toggleItem.setText(get(6));
                return;
            }

            if (ae.getSource() == panel2Item) {
                cm.showComponent(DelayTimePanel2.class.getName(), get(9),
                        get(28), true);
                return;
            }
            if (ae.getSource() == runItem) {
                // Calls the runner obtained from getInstance rather than creating one, and ignores
                // any result.
                DelayRunner.getInstance()
                        .run(2, 1);
                return;
            }

            if (ae.getSource() == correctionItem) {
                cm.showComponent(DelayTimeCorrection.class.getName(),
                        get(1), get(20), true);
                return;
            }
            if (ae.getSource() == tracesItem) {
                // The dialog object is not stored, so each click builds a new one.
                new DelayTimeDialog2(DataKinds.Kind.Traces, false);
                return;
            }

            if (ae.getSource() == picksItem) {
                new DelayTimeDialog2(DataKinds.Kind.Picks, false);
                return;
            }

            if (ae.getSource() == delayTimesItem) {
                cm.showComponent(DelayTimes.class.getName(), get(21),
                        get(4), true);
                return;
            }

            if (ae.getSource() == reportItem) {
                cm.showComponent(ReportPanel.class.getName(), get(10),
                        get(24), true);
                return;
            }

            if (ae.getSource() == logItem) {
                cm.showComponent(LogPanel.class.getName(), get(15),
                        get(14), true);
                return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * There is no bounds check. An index outside 0 to 28 throws, and both the constructor and
     * actionPerformed catch and report that.
     */
    private static String get(int index) {
        return labels[index];
    }

    private static Exception passThrough(Exception e) { return e; }
    /**
     * Assigned exactly once, at the end of the static block, so get only ever reads a finished
     * array.
     */
    private static final String[] labels;

    static {
        // Holds 29 slots, one for each index from 0 to 28 that get is called with.
        String[] decoded = new String[29];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // This is the length of the first chunk. Each later chunk's length is read from the
        // character that follows the previous chunk.
        char chunkLength = '\u001e';
        int pos = -1;
        // With no encoded text, decoding is skipped and every slot is filled, so no entry is left
        // null.
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        outer:
        while (true) {
            // The key is reset at the start of each outer pass. The inner loop switches to a
            // second key for the chunks it handles.
            int key = 19;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    int mask;
                    // The mask repeats every seven characters. Each character is XORed with key
                    // XOR mask, so applying the same step again restores it.
                    switch (idx % 7) {
                        case 0:
                            mask = 107;
                            break;
                        case 1:
                            mask = 43;
                            break;
                        case 2:
                            mask = 90;
                            break;
                        case 3:
                            mask = 37;
                            break;
                        case 4:
                            mask = 44;
                            break;
                        case 5:
                            mask = 2;
                            break;
                        default:
                            mask = 36;
                            break;
                    }
                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                }
                // Interning makes equal decoded labels share one String instance.
                String value = new String(chars).intern();
                // Stage -1 marks the first chunk of an outer pass, and stage 0 marks chunks
                // decoded with the second key. Both store the value at count, which grows by one
                // for each chunk.
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        // pos moves past the chunk onto the next length character. Reaching the
                        // end of the text stops decoding.
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = ""
                                .length();
                        chunkLength = '$';
                        pos = -1;
                        break;
                }
                key = 77;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }
}
