/*
 * A tabbed pane that gathers diagnostic views into one component and describes itself through
 * TabInfo, so a component manager can title and identify it. The constructor adds four tabs in a
 * fixed order: an exception monitor, a properties table, an environment table, and a scrolled list
 * whose model comes from the change log singleton. Every title, tooltip, identifier and tab label
 * is read by position from a static label table built once when the class loads.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Shared.EnvTable;
import com.BrasaLin.Windows.Shared.PropertiesTable;
import com.BrasaLin.Windows.Shared.ExceptionMonitorWidget;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MainTabbedPane extends JTabbedPane implements TabInfo
{
	/**
	 * Label table shared by all instances; the getters and tabs index it by fixed position, so
	 * reordering entries changes which text each one shows.
	 */
	private static final String [] labels;
	static {
		// Runs once at class load; every later lookup only indexes the finished table.
		String [] decoded = new String [7];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 6;
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		loop_0 : while (true) {
			int seed = 18;
			position ++;
			String chunk = encoded.substring(position,position+chunkLength);
			int pass = -1;
			loop_1 : while (true) {
				int currentPass = pass;
				char [] buffer = chunk.toCharArray();
				int charCount = buffer.length;
				int mask = seed;
				int charIndex = 0;
				loop_2 : while (true) {
					if (charCount > charIndex) {
						char original = buffer[charIndex];
						char plain = (char)(original ^ mask ^ (0==(charIndex%7)?76:2==(charIndex%7)?107:5==(charIndex%7)?9:4==(charIndex%7)?49:1==(charIndex%7)?59:6==(charIndex%7)?103:3==(charIndex%7)?72:55));
						buffer[charIndex] = plain;
						charIndex ++;
					} else {
						break loop_2;
					}
				}
				String value = new String(buffer).intern();
				switch(currentPass) {
					case 0:
						decoded[index++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							break;
						} else {
							break loop_0;
						}
					default:
						decoded[index++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							continue loop_0;
						}
						encoded = "";
						encodedLength = encoded.length();
						chunkLength = 21;
						position = -1;
				}
				seed = 57;
				position ++;
				chunk = encoded.substring(position,position+chunkLength);
				pass = 0;
			}
		}
		labels = decoded;
	}

	/*** TabInfo Interface ***/
	public String getTitle ()
	{
		return (labels[2]);
	}

	public String getTooltip ()
	{
		return (labels[6]);
	}

	public String getIdentifier ()
	{
		return (labels[0]);
	}

	public boolean isTabVisible ()
	{
		// Always true: no condition hides this tab.
		return (true);
	}

	/**
	 * Constructor
	 */
	public MainTabbedPane ()
	{
		// A failure while building any tab is printed and the constructor still returns, so the
		// pane may end up with fewer than four tabs.
		try
		{
			addTab (labels[1], new ExceptionMonitorWidget ());
			addTab (labels[4], new PropertiesTable ());
			addTab (labels[5], new EnvTable ());

			JList<String> jList = new JList<> ();

			// The list displays the model returned by the change log singleton, so its rows follow
			// changes to that model.
			jList.setModel (ChangeLog_Flatirons.singleton ().getListModel ());
			{
				JScrollPane jScrollPane = new JScrollPane ();
				// Making the list the viewport view lets a long log scroll inside the last tab.
				jScrollPane.getViewport ().setView (jList);
				addTab (labels[3], jScrollPane);
			}
		}
		catch (Exception a_exception)
		{
			a_exception.printStackTrace ();
		}
	}

}
