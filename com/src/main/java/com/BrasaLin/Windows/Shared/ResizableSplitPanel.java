/*
 * Lays out child components in one row, separated by fixed-width vertical dividers, giving each
 * child a width in proportion to its weight over the sum of all weights. Adding, removing,
 * reordering, growing or shrinking a section changes the section list or a weight and then usually
 * calls layoutSections. That method sizes the sections through fitSectionSizes and stores the
 * divider x positions used for painting and hit-testing. Moving the mouse over a divider records
 * its index in dragIndex, a press hides the two neighbouring children, a drag repaints a guide
 * line, and a release turns the drop point into new weights for that pair.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Uses a null layout and listens to its own component, mouse and key events.
 */
public class ResizableSplitPanel extends JPanel implements ComponentListener ,KeyListener ,MouseWheelListener ,MouseMotionListener ,MouseListener {
	//Members
	protected ArrayList<Section> sections = new ArrayList<>();
	protected ParameterManager parameters;

	protected int dividerWidth = 5;
	/**
	 * Number of valid divider entries; zero when there are fewer than two sections.
	 */
	protected int dividerCount = 0;
	protected int dividerSpace = 0;
	protected int availableWidth = 0;
	protected double totalWeight = 0.0;

	/**
	 * Left pixel edge of each divider; only the first dividerCount entries are current.
	 */
	protected int dividerPositions[] = new int[20];


	/**
	 * Index of the divider under the cursor, or negative when there is none; set by mouseMoved and
	 * read by the press, drag and release handlers.
	 */
	protected int dragIndex = -999;
	/**
	 * Guide line x, clamped between dragMinX and dragMaxX during painting.
	 */
	protected int dragX;
	protected int dragMinX;
	protected int dragMaxX;


	public int getSectionCount() {
		return sections.size();
	}//end getSectionCount


	public void shrinkSection(int index, double percent) {
		try {
			// The cap means one call at most halves the weight, so it stays positive; for example
			// percent 80 becomes 50 and weight 100 becomes 50.
			percent = Math.min(percent, 50.0);

			Section section = sections.get(index);
			// Only weights relative to the total matter, so shrinking one section widens all the
			// others after relayout.
			section.weight *= (1.0 - (0.01 * percent));

			layoutSections();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end shrinkSection


	public void growSection(int index, double percent) {
		try {
			Section section = sections.get(index);
			// No cap applies here; weight 100 grown by 25 percent becomes 125.
			section.weight *= (1.0 + (0.01 * percent));

			layoutSections();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end growSection


	public void moveSectionDown(int index) {
		try {
			// Moving down swaps the section with its right neighbour, so the last index has
			// nowhere to go.
			if (sections.size() <= 1) return;
			if (index < 0) return;
			if (index >= sections.size() - 1) return;

			Section section = sections.remove(index);
			sections.add(index + 1, section);

			layoutSections();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end moveSectionDown


	public void moveSectionUp(int index) {
		try {
			if (sections.size() <= 1) return;
			// Index 0 is already first and cannot move up.
			if (index < 1) return;
			if (index >= sections.size()) return;

			Section section = sections.remove(index);
			sections.add(index - 1, section);

			layoutSections();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end moveSectionUp


	public ArrayList<JComponent> getVisibleComponents() {
        try {
            ArrayList<JComponent> components = new ArrayList<>();

            for (Section section : sections) {
				if (section.component.isVisible()) components.add(section.component);
			}

			// Hidden components are left out; an exception returns null rather than an empty list.
			return components;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); return null; }
    }//end getVisibleComponents


	public JComponent removeComponentAt(int index) {
		try {
			if (index < 0) return null;
			if (index >= sections.size()) return null;

			Section section = sections.get(index);
			remove(section.component);
			// No relayout happens here; bounds and dividers update on the next layoutSections
			// call, such as from a resize.
			sections.remove(section);

			return section.component;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); return null; }
	}//end removeComponentAt


	public JComponent removeComponent(JComponent component) {
		try {
			for (Section section : sections) {
				// Matches by identity, and returns right after the removal so the loop never
				// continues over the changed list.
				if (section.component == component) {
					remove(component);
					sections.remove(section);

					layoutSections();

					return component;
				}
			}

			return null;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); return null; }
	}//end removeComponent


	public void addComponent(JComponent component, double weight) {
		try {
			if (component == null) return;

			// A weight below 2.0 is raised to 2.0 by the Section constructor.
			sections.add(new Section(component, weight));
			add(component);

			layoutSections();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end addComponent


	//Constructor
	public ResizableSplitPanel() {
		try {
			// With a null layout, the setBounds calls in layoutSections alone position the
			// children.
			setLayout(null);

			addComponentListener(this);
			addMouseMotionListener(this);
			addMouseWheelListener(this);
			addMouseListener(this);
			addKeyListener(this);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end constructor


	//Paint
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			Dimension size = getSize();
			Graphics2D g2 = (Graphics2D) g;

			// Draws the blue guide line at the clamped drag position, plus red lines at both drag
			// limits.
			if (dragIndex >= 0) {
				int x = Math.max(dragX, dragMinX);
				x = Math.min(x, dragMaxX);
				// The clamped value is written back so mouseReleased computes widths from a point
				// inside the limits.
				dragX = x;

				g2.setColor(Color.blue);
				g2.drawLine(x, 0, x, size.height);

				g2.setColor(Color.red);
				g2.drawLine(dragMaxX, 0, dragMaxX, size.height);
				g2.drawLine(dragMinX, 0, dragMinX, size.height);
			}

			g2.setColor(Color.GRAY);

			// Each divider is a light gray strip with a gray edge line on both sides.
			for (int i = 0; i < dividerCount; i++) {
				int x = dividerPositions[i];
				g2.setColor(Color.LIGHT_GRAY);
				g2.fillRect(x, 0, dividerWidth, size.height);

				g2.setColor(Color.GRAY);
				g2.drawLine(x, 0, x, size.height);
				g2.drawLine(x + dividerWidth - 1, 0, x + dividerWidth - 1, size.height);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end paint


	//Methods
	public void layoutSections() {
		try {
			// Reset first, so with no sections no dividers are painted or hit-tested.
			dividerCount = 0;
			Dimension d = this.getSize();

			if (sections.size() < 1) {
				repaint();
				return;
			}

			//Shortcut => Only one section
			if (sections.size() == 1) {
				Section section = sections.get(0);
				section.component.setBounds(0, 0, d.width, d.height);
				section.component.setVisible(true);
				return;
			}

			//Set widths
			dividerCount = sections.size() - 1;
			dividerSpace = dividerCount * dividerWidth;
			availableWidth = d.width - dividerSpace;

			// Each section needs at least 2 pixels; with three sections and 5-pixel dividers the
			// panel must be at least 16 wide (10 + 6), otherwise the previous bounds stay.
			if (availableWidth < (2 * sections.size())) return;

			// Grows the array with 10 spare slots when there are more dividers than it holds.
			if (dividerCount > dividerPositions.length) dividerPositions = new int[dividerCount + 10];

			totalWeight = 0.0;
			for (Section section : sections) totalWeight += section.weight;

			fitSectionSizes();

			//Set bounds
			int x = 0;
			int iDividerPositions = 0;
			// Worked example: width 205, weights 100 and 300 give availableWidth 200, sizes 50 and
			// 150, section 0 at 0 to 50, divider at 50, section 1 at 55 to 205.
			for (Section section : sections) {
				section.start = x;
				section.end = x + section.size;

				// The last section adds no divider.
				if (iDividerPositions < dividerCount) {
					dividerPositions[iDividerPositions] = section.end;
					iDividerPositions++;
				}

				section.component.setBounds(x, 0, section.size, d.height);
				section.component.setVisible(true);

				x = section.end + dividerWidth;
			}

			repaint();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end layoutSections


	protected void fitSectionSizes() {
		try {
			//1. Calculate ideal sizes
			int allowedWidth = availableWidth;
			int takenWidth = 0;

			for (Section section : sections) {
				// Truncation can leave a few pixels unused at the right edge, while the 2-pixel
				// floor can overshoot.
				double width = ((double)availableWidth) * section.weight / totalWeight;
				section.size = (int) width;
				section.size = Math.max(2, section.size);
				takenWidth += section.size;
			}

			//2. Subtract column by column until it fits
			while (takenWidth > allowedWidth) {
				//a. Measure all, in order to find highest
				int largestWidth = 0;
				Section largestSection = null;

				for (Section section : sections) {
					if (section.size > largestWidth) {
						largestWidth = section.size;
						largestSection = section;
					}
				}

				//b. Subtract from largest
				largestSection.size--;
				takenWidth--;
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end fitSectionSizes


	protected class Section {
		//Members
		public JComponent component = null;
		public double weight = 100.0;

		/**
		 * Pixel span set by layoutSections; end is exclusive and equals start plus size.
		 */
		public int start;
		public int end;
		public int size;

		//Constructor
		public Section(JComponent component, double weight) {
			// The weight floor keeps every section from reaching a zero or negative share.
			this.weight = Math.max(weight, 2.0);
			this.component = component;
		}//end constructor
	}//end Section


	//Interface methods
	public void componentHidden(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	
	public void componentResized(ComponentEvent e) {
		try {
			// Every panel resize rescales all sections by weight.
			layoutSections();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end componentResized
	
	public void componentShown(ComponentEvent e) {}


	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {
		try {
			// Takes focus on entry so key events reach this panel.
			requestFocus();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end mouseEntered

	public void mouseExited(MouseEvent e) {
		try {
			Tools_Widget.setCursor(Cursor.DEFAULT_CURSOR);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end mouseExited


	public void mousePressed(MouseEvent e) {
		try {
			// A press starts a drag only if mouseMoved left the cursor on a divider.
			if (dragIndex < 0) return;

			requestFocusInWindow(true);
			System.out.println(logMessages[1]);

			Section leftSection = sections.get(dragIndex);
			Section rightSection = sections.get(dragIndex + 1);

			// Keeps the drop point 10 pixels inside the outer edges of the two neighbours.
			dragMinX = leftSection.start + 10;
			dragMaxX = rightSection.end - 10;
			dragX = e.getX();

			// Hiding both children exposes the panel so the guide line can be seen; layoutSections
			// shows them again on release.
			leftSection.component.setVisible(false);
			rightSection.component.setVisible(false);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end mousePressed


	public void mouseReleased(MouseEvent e) {
		try {
			System.out.println(logMessages[0]);
			if (dragIndex < 0) return;

			Section leftSection = sections.get(dragIndex);
			Section rightSection = sections.get(dragIndex + 1);

			// Only the pair's weights change and their sum is kept, so the other sections keep
			// their widths.
			double sumWeight = leftSection.weight + rightSection.weight;
			// Worked example: left start 0, right end 205, divider 5 give totalWidth 200; dragX 80
			// gives widths 80 and 120, and sumWeight 400 splits into 160 and 240.
			int totalWidth = rightSection.end - leftSection.start - dividerWidth;

			int width1 = dragX - leftSection.start;
			int width2 = totalWidth - width1;

			// Each side keeps at least 5 pixels; the other side takes the rest.
			if (width1 < 5) {
				width1 = 5;
				width2 = totalWidth - width1;
			}

			if (width2 < 5) {
				width2 = 5;
				width1 = totalWidth - width2;
			}

			//Recalculate weights based on pixel ratios
			leftSection.weight = (sumWeight * (double) width1) / (double) totalWidth;
			rightSection.weight = (sumWeight * (double) width2) / (double) totalWidth;

			layoutSections();
			// Cleared so a new drag needs the cursor to pass over a divider again.
			dragIndex = -9999;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end mouseReleased


	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}


	public void mouseDragged(MouseEvent e) {
		try {
			if (dragIndex < 0) return;

			// Stores the raw x only; clamping happens in paintComponent.
			dragX = e.getX();
			repaint();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end mouseDragged


	public void mouseMoved(MouseEvent e) {
		try {
			int x = e.getX();
			// Reset on every move; the divider ranges do not overlap, so at most one index
			// matches.
			dragIndex = -9999;

			for (int i = 0; i < dividerCount; i++) {
				int dividerX = dividerPositions[i];

				if (x >= dividerX && x < (dividerX + dividerWidth)) {
					dragIndex = i;
					Tools_Widget.setCursor(Cursor.E_RESIZE_CURSOR);
				}
			}

			if (dragIndex < 0) Tools_Widget.setCursor(Cursor.DEFAULT_CURSOR);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//end mouseMoved


	public void mouseWheelMoved(MouseWheelEvent e) {}


	/**
	 * Messages printed to the console on release (index 0) and press (index 1); filled once by the
	 * static initializer.
	 */
	private static final String[] logMessages;
	
	//Decodes the console messages from length-prefixed, xor-masked chunks
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = '\r';
		int offset = 0;

		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();

			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 7) {
					case 0: key = 100; break;
					case 1: key = 12; break;
					case 2: key = 52; break;
					case 3: key = 123; break;
					case 4: key = 118; break;
					case 5: key = 35; break;
					default: key = 80; break;
				}
				chars[pos] = (char) (chars[pos] ^ (34 ^ key));
			}

			decoded[count++] = new String(chars).intern();

			offset += chunkLength;
			if (offset >= encodedLength) break;

			chunkLength = encoded.charAt(offset);
			offset++;
		}

		logMessages = decoded;
	}
}//end ResizableSplitPanel
