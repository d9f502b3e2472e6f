/*
 * Adds a menu to a given menu bar, creates its items with this object as their shared action
 * listener, and dispatches each click by comparing the event source to the stored item fields.
 * Most items ask the application's component manager to show a window named by a panel class name
 * and two labels. The export item instead writes up to 100 shots from the refraction shot table
 * through an XtGeoWriter. Labels come from a static array built at class load by the same
 * segment-and-mask scheme used elsewhere in the program.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Seismic.XtGeo.XtGeoWriter;
import com.BrasaLin.Windows.Java2D.Ensemble.Java2DEnsembleWindow;
import com.BrasaLin.Windows.LWRS.VelocityAnalysisPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticPanel;
import com.BrasaLin.Windows.Volume.VolumeInterpolationPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Sets up the Stack menu.
 */
public class StackMenu implements ActionListener {
    protected JMenu     dataMenu;

    protected JMenuItem openItem;
    protected JMenuItem helpItem;
    protected JMenuItem newItem;
    protected JMenuItem syntheticItem;
    protected JMenuItem lwrsItem;
    protected JMenuItem volumeItem;
    protected JMenuItem java2DItem;
    protected JMenuItem exportItem;
    protected JMenuItem refreshItem;

	/**
	 * Twenty-one strings indexed by the constructor, the error message, the export setup and the
	 * actionPerformed calls.
	 */
	private static final String[] menuLabels;

	static {
		String[] strings = new String[21];
		int count = 0;
		String source = "";
		int limit = "".length();
		int segmentLength = 13;
		int seed = 45;
		boolean secondPart = false;

		// Decodes the length-prefixed label segments.
		int position = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true) {
			position++;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();

			// The mask depends on index % 7, so the eighth char (index 7) reuses the first mask.
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 14;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 83;
					break;
				}

				chars[index] = (char) (chars[index] ^ (seed ^ mask));
			}

			strings[count++] = new String(chars).intern();
			// With segmentLength 13 from position 0, chars 0 to 12 are taken and position becomes
			// 13, where the next length is read if 13 < limit.
			position += segmentLength;

			if (position < limit) {
				segmentLength = source.charAt(position);
				continue;
			}

			if (secondPart) {
				break;
			}

			// Once the first source is used up, the second starts with length 2 and seed 92;
			// secondPart makes its end stop the loop.
			source = "";
			limit = "".length();
			segmentLength = 2;
			seed = 92;
			position = -1;
			secondPart = true;
		}

		menuLabels = strings;
	}

    public StackMenu(JMenuBar menuBar)
    {
		// The menu is created outside the try, so it exists even if attaching it or adding items
		// fails.
		dataMenu = new JMenu(menuLabels[19]);

        try
        {
            // Attach the menu to the menu bar.
            menuBar.add(dataMenu);

            openItem      = createItem(dataMenu, menuLabels[11]);
            helpItem      = createItem(dataMenu, menuLabels[4]);
            
            // The separator divides the first two items from the window and export items.
            dataMenu.addSeparator();

            syntheticItem = createItem(dataMenu, "Synthetics");
            lwrsItem      = createItem(dataMenu, "LWRS velocity analysis");
            volumeItem    = createItem(dataMenu, "Volume interpolation");
            java2DItem = createItem(dataMenu, menuLabels[8]);
            exportItem    = createItem(dataMenu, "Export shots (XtGeo)");
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    } // End StackMenu.

    protected JMenuItem createItem(JMenu menu, String text)
    {
        try
        {
            JMenuItem item = new JMenuItem(text);
            menu.add(item);
            // Registering this object routes every item's clicks to actionPerformed, which tells
            // them apart by identity.
            item.addActionListener(this);
            return item;
        } 
        catch (Exception e) { ExceptionMonitor.add(e); }

        // A null result leaves the field null, which never equals an event source, so that item's
        // branch is never taken.
        return null;
    } // End createItem.

    protected void failWithError() throws Exception
    {
        try
        {
            // The exception is caught right away and passed to ExceptionMonitor, so the method
            // returns normally to its caller.
            throw new Exception(menuLabels[6]);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    } // End failWithError.

    protected void exportShots()
    {
        try
        {
            String projectName = Tools_Chooser.getFileName();

            Table_Abstract table = RefractionHelper.getInstance().shotTable();
            int shotColumn = table.column_indexOfColumn(menuLabels[12]);
            // The first row's shot is loaded once only to learn the sample count of its first
            // trace, which sizes the writer.
            int shotId = table.getInt(0, shotColumn);
            Ensemble ensemble = new Ensemble();
            RefractionHelper.getInstance().ensemble_Shot(ensemble, shotId, true);
            EnsembleTrace trace = ensemble.trace(0);
            int nx = trace.data().length();
			// A table of 250 rows exports rows 0 to 99; one of 40 rows exports all 40.
			int nr = Math.min(100, table.row_count());

            XtGeoWriter writer = new XtGeoWriter(projectName, nx);
            writer.configure(menuLabels[17], menuLabels[13], nr);

            for (int row = 0; row < nr; row++)
            {
                shotId = table.getInt(row, shotColumn);

                // The same Ensemble object is refilled for each shot before it is written.
                RefractionHelper.getInstance().ensemble_Shot(ensemble, shotId, true);
                writer.writeEnsemble(ensemble, shotId, -9999, -9999);
				// Prints progress as the current row index and the table's full row count, not the
				// capped count.
				System.out.println(String.format(menuLabels[20], row, table.row_count()));
            } // End loop shots.

            // Finish the output file.
            writer.writeHeader();
        } 
        catch (Exception e) { ExceptionMonitor.add(e); }
    } // End exportShots.

    protected void refresh()
    {
    } // End refresh.

	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			// The manager is fetched before any source check, so every click performs this lookup.
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

			// Refresh requested.
			if (refreshItem == evt.getSource()) {
				// Each branch returns after handling, so at most one action runs per click.
				refresh();
				return;
			}

			// Export requested.
			if (exportItem == evt.getSource()) {
				exportShots();
				return;
			}

			// Are we trying to show the volume window?
			if (evt.getSource() == volumeItem) {
				// Each window request passes the panel class name, two labels and true.
				manager.showComponent(VolumeInterpolationPanel.class.getName(), menuLabels[16], menuLabels[10], true);
				return;
			}

			// Are we trying to show the LWRS analysis window?
			if (evt.getSource() == lwrsItem) {
				manager.showComponent(VelocityAnalysisPanel.class.getName(), menuLabels[7], menuLabels[5], true);
				return;
			}

			// Show the Java2D Ensemble window.
			if (evt.getSource() == java2DItem) {
				manager.showComponent(Java2DEnsembleWindow.class.getName(), menuLabels[1], menuLabels[18], true);
				return;
			}

			// Are we trying to show the help window?
			if (evt.getSource() == helpItem) {
				// Create the component window to show the help.
				manager.showComponent(HelpWindow.class.getName(), menuLabels[3], menuLabels[15], true);

				return;
			}

			// Show the stack window.
			if (evt.getSource() == openItem) {
				manager.showComponent(StackPanel.class.getName(), menuLabels[14], menuLabels[9], true);

				return;
			}

			// Show the synthetics window.
			if (evt.getSource() == syntheticItem) {
				manager.showComponent(SyntheticPanel.class.getName(), menuLabels[2], menuLabels[0], true);

				return;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	} // End actionPerformed.
} // End StackMenu.
