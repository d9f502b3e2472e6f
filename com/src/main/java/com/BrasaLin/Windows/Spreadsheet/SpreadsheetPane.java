/*
 * Builds a tab whose left side holds a file chooser and a button, and whose right side is an empty
 * vertical layout panel. Both sides have their fonts shrunk by two points. A click on the button,
 * or a notification from the chooser, runs handleCommand, which compares the chosen path's ending
 * against entries of the static labels array. The tab title, tooltip and identifier are also read
 * from that array, which the static initializer fills before any instance exists. Exceptions in
 * every method go to ExceptionMonitor rather than propagating.
 */
package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Split pane with a file chooser and an action button on the left side.
 */
public class SpreadsheetPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, TabInfo {
	public boolean isTabVisible() { return true; }


    // Class Data Members
	private static int[] keyBuffer;

    /**
     * Seven strings built once at class load; the tab getters and the command checks index into
     * it.
     */
    private static final String[] labels;

    static {
		String[] strings = new String[7];
		// Handed to setKeyBuffer so the static field holds this array.
		int[] key = new int[4];
		int count = 0;
		String source = "";
		int limit = "".length();
		int segmentLength = 11;
		int seed = 31;
		boolean secondPart = false;
		setKeyBuffer(key);

		// Decodes the length-prefixed label segments.
		int position = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true) {
			position++;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();

			// The mask cycles over seven values by index, so char 8 uses the same mask as char 1
			// (8 % 7 = 1).
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 35;
						break;
					case 1:
						mask = 102;
						break;
					case 2:
						mask = 74;
						break;
					case 3:
						mask = 106;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 24;
						break;
					default:
						mask = 111;
						break;
				}
				// Each char is XORed with seed ^ mask, so the same key applied twice restores the
				// original char.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
			}

			strings[count++] = new String(chars).intern();
			// With segmentLength 11 from position 0, chars 0 to 10 are taken and position becomes
			// 11; if 11 < limit, charAt(11) is the next length and the increment at the loop top
			// moves past it to 12.
			position += segmentLength;

			if (position < limit) {
				segmentLength = source.charAt(position);
				continue;
			}

			if (secondPart) {
				break;
			}

			// First source exhausted: switch to the second source with its own starting length and
			// seed, and set secondPart so the next exhaustion ends the loop.
			source = "";
			limit = "".length();
			segmentLength = 23;
			seed = 90;
			position = -1;
			secondPart = true;
		}

		labels = strings;
    }

    protected FileChooserWidget inputField;       // File chooser input.
    protected JButton           actionButton;     // Button that runs the command.

    @Override
    public String getTitle()
    {
        return labels[6];
    }

    @Override
    public String getTooltip()
    {
        return labels[0];
    }

    @Override
    public String getIdentifier()
    {
        return labels[3];
    }

	public boolean isDefault()
	{
		return false;
	} // End isDefault.

    public SpreadsheetPane()
    {
        super(HORIZONTAL_SPLIT);
        try
        {
            // Left is built before right; if creating either throws, the catch leaves the pane
            // without the remaining side.
            setLeftComponent (createLeftPanel());
            setRightComponent(createRightPanel());
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    } // End SpreadsheetPane.

    protected JComponent createLeftPanel()
    {
        try
        {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            // Passing this makes chooser notifications arrive at handleGenericObjectListener.
            inputField = new FileChooserWidget(false, false, 0, labels[5], this);
            panel.addComponent(inputField, 0);

            actionButton = panel.createButton(labels[1], this, 0);
            panel.addStretch(10);

            // Shrink the panel's fonts.
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

            return panel;
        } 
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    } // End createLeftPanel.

    protected JComponent createRightPanel()
    {
        try
        {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            // Shrink the panel's fonts.
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

            return panel;
        } 
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    } // End createRightPanel.

	public boolean canRefresh()
	{
		return true;
	} // End canRefresh.

	public boolean canUpdate()
	{
		return true;
	} // End canUpdate.

    public void handleCommand()
    {
        try
        {
            String inputText = inputField.getPath();
            boolean actionOk = false;
			// Both suffix checks run; a path matching both ends with the canUpdate result.
			if (inputText.endsWith(labels[2])) actionOk = canRefresh();
            if (inputText.endsWith(labels[4])) actionOk = canUpdate();
        } 
        catch (Exception e) { ExceptionMonitor.add(e); }
    }// End handleCommand.

    public void handleGenericObjectListener(Object sender, Object parameter)
    {
        try
        {
            // Only chooser notifications trigger the command; other senders are ignored.
            if (sender == inputField)
            {
                handleCommand();
            }
        } 
        catch (Exception e) { ExceptionMonitor.add(e); }
    } // End handleGenericObjectListener.

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            // Only the action button is handled here.
            if (evt.getSource() == actionButton)
            {
                handleCommand();
            }
        } 
        catch (Exception e) { ExceptionMonitor.add(e); }
    } // End actionPerformed.

	public static void setKeyBuffer(int[] buf) {
		keyBuffer = buf;
	}

	public static int[] getKeyBuffer() {
		return keyBuffer;
	}
} // End SpreadsheetPane.
