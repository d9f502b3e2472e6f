/*
 * Renders each table cell as one reused opaque button that shows the cell value's text. Each call
 * resets colours and text, because the same instance paints every cell. When
 * JobState.getDirectory() is null, selected cells look unselected, with the background taken from
 * the look-and-feel colour named by colorKey.
 */
package com.BrasaLin.Job;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class JobCellRenderer extends JButton implements TableCellRenderer {
	private static final String colorKey;

	// Decodes the packed colour key.
	static {
		char[] chars = "".toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
			case 0:
				mask = 124;
				break;
			case 1:
				mask = 92;
				break;
			case 2:
				mask = 72;
				break;
			case 3:
				mask = 117;
				break;
			case 4:
				mask = 88;
				break;
			case 5:
				mask = 95;
				break;
			default:
				mask = 100;
				break;
			}
			chars[k] = (char) (chars[k] ^ (6 ^ mask));
		}
		colorKey = new String(chars).intern();
	}
	
	public JobCellRenderer() {
		// Opacity lets the background set for each cell actually be painted.
		setOpaque(true);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
		String name = JobState.getDirectory();
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
			// A null directory overrides the selection colours set just above.
			if (name == null) {
				setForeground(table.getForeground());
				setBackground(UIManager.getColor(JobCellRenderer.colorKey));
			}
		} else {
			setForeground(table.getForeground());
			setBackground(UIManager.getColor(JobCellRenderer.colorKey));
		}
		// A null value shows as an empty label rather than the text "null".
		setText((obj == null) ? "" : obj.toString());
		return this;
	}
}
