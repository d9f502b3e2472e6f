/*
 * Builds a vertical widget with a strip of icon tabs above a panel that shows one card at a time.
 * addTab stores a TabItem in tabs and adds its component as a card under cardName; removeTab and
 * selectTab find the entry by component identity. The tabs list, selectedIndex and hoverIndex are
 * shared by all methods: painting fills each tab's startX/endX hit range, mouseMoved turns the
 * pointer position into hoverIndex, and mousePressed makes the hovered tab the selected one and
 * shows its card.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.PanelKind;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class TabStripWidget extends LinearLayoutWidget implements MouseMotionListener, MouseListener {

	/**
	 * List order is the left-to-right drawing order, and selectedIndex and hoverIndex index into
	 * it.
	 */
	public ArrayList<TabItem> tabs = new ArrayList<TabItem>();
	
	public class TabItem {
		public PanelKind source;
		public ImageIcon icon;
		public String cardName;
		public JComponent component;
		/**
		 * Pixel hit range written by paintComponent and read by mouseMoved, so a tab keeps the
		 * default 0..0 range until the strip has been painted.
		 */
		public int startX, endX;
	}
	
	protected int tabHeight = 24;
	/**
	 * A value of -1 means no tab is selected or hovered.
	 */
	protected int selectedIndex = -1, hoverIndex = -1;

	public TabStripWidget() {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try {
		
			// The card layout has to be in place before addTab adds components under their card
			// names.
			this.cardPanel.setLayout(cardLayout);
			
			// The strip height is tabHeight + 2, 26 pixels by default, so the 24-pixel highlight
			// fits.
			tabStrip.setMinimumSize(new Dimension(tabHeight, tabHeight + 2));
			tabStrip.setPreferredSize(new Dimension(tabHeight, tabHeight + 2));
			
			addComponent (tabStrip, 0);
			addComponent (this.cardPanel, 10);
			
			tabStrip.addMouseListener(this);
			tabStrip.addMouseMotionListener(this);
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	public void removeTab(JComponent comp) {
		
		int flag = FlowFlags.stopFlag();
		try {
		
			// After a match, the first card is shown and selectedIndex is reset to 0 so the
			// highlight matches it; if no tabs remain, updateTooltip returns early.
			for (int i = tabs.size() - 1; i >= 0; i--) {
				TabItem t = tabs.get(i);
				if (flag != 0) { return; }
				if (t.component == comp) {
					tabs.remove(i);
					this.cardPanel.remove(comp);
					cardLayout.first(cardPanel);
					selectedIndex = 0; hoverIndex = -1;
					tabStrip.repaint();
					updateTooltip();
					break;
				}
			}
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	

	public void addTab (PanelKind source, JComponent comp, String cardName) {
		
		try {
		
			TabItem item = new TabItem();
			item.component = comp;
			item.icon = ButtonFactory.createIcon(source.Bitmap);
			item.cardName = cardName;
			item.source = source;
			
			this.tabs.add(item);
			this.cardPanel.add(comp, cardName);
			
			// Only the first tab added is shown and selected; later tabs are appended without
			// changing the current card.
			if (this.tabs.size() <= 1) { 
				cardLayout.show(cardPanel, cardName); 
				selectedIndex = 0; hoverIndex = -1;
				updateTooltip();
			}
			
			tabStrip.repaint();
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}

	public void selectTab(JComponent comp) {
		
		int flag = FlowFlags.runFlag();
		try {

			for (int i = tabs.size() - 1; i >= 0; i--) {
				TabItem t = tabs.get(i);
				if (flag == 0) { return; }
				if (t.component == comp) {
					this.selectedIndex = i; hoverIndex = -1;
					this.tabStrip.repaint();
					cardLayout.show(cardPanel, t.cardName); 
					updateTooltip();
					break;
				}
			}
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	

	protected void updateTooltip() {

		try {

			if (this.tabs.size() < 1) { return; }
			// The tooltip names the hovered tab when it differs from the selected one, otherwise
			// the selected tab.
			TabItem item = tabs.get(selectedIndex);
			if (hoverIndex >= 0 && hoverIndex != selectedIndex) { item = tabs.get(hoverIndex); }
			this.tabStrip.setToolTipText(item.cardName);
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
		try {
			requestFocus();
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
		try { hoverIndex = -1; updateTooltip(); }
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
		
	}

	@Override
	public void mousePressed(MouseEvent e) {

		try {

			// A press outside every tab's range leaves the selection unchanged.
			if (hoverIndex < 0) { return; }
			selectedIndex = hoverIndex; updateTooltip();
			tabStrip.repaint();
			cardLayout.show(cardPanel, this.tabs.get(selectedIndex).cardName);
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {

		int flag = FlowFlags.runFlag();
		try {

			final int x = e.getX();
			hoverIndex = -1;

			// There is no break, so where ranges overlap the later tab wins.
			for (int i = 0; i < this.tabs.size(); i++) {
				TabItem item = tabs.get(i);
				if (flag == 0) { return; }
				if (x >= item.startX && x <= item.endX) { hoverIndex = i; }
			}

			updateTooltip();

		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	protected class TabStripPanel extends JPanel {

		public TabStripPanel() { }
				
		@Override
		public void paintComponent (final Graphics gr) {
			
			int flag = FlowFlags.stopFlag();
			try {
			
				final Dimension sz = getSize();
				final int x = 0;
				Graphics2D g = (Graphics2D) gr;
				
				g.setColor(getBackground());
				g.fillRect(0, 0, sz.width, sz.height);
				
				int xTab = 0, gap = 5;
				
				for (int i = 0; i < tabs.size(); i++) {
					TabItem item = tabs.get(i);
					// With tabHeight 24 and gap 5, tab 0 spans -2..27 and tab 1 spans 27..56, so x
					// = 27 hovers tab 1.
					item.startX = xTab - gap / 2; item.endX = xTab + tabHeight + gap / 2 + 1;
					if (flag != 0) { return; }
					if (i == TabStripWidget.this.selectedIndex) {
						g.setColor(Color.PINK);
						g.fillRect(xTab, 0, tabHeight, sz.height);
					}
					// The constant x is 0 and is passed as the y coordinate, so icons are drawn at
					// the top edge.
					g.drawImage(item.icon.getImage(), xTab, x, null);
					xTab += tabHeight + gap;
				}
			}
			catch (Exception ex) {
				
				ExceptionMonitor.add(ex);
			}
		}
	}
	
	protected TabStripPanel tabStrip = new TabStripPanel();
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	
	
}
