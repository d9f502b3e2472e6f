/*
 * Acts as a tab component for a JTabbedPane. It is a transparent panel with a label that reads its
 * title live from the pane and a small close button that removes the tab it belongs to. The label
 * and the button both look up their own index through indexOfTabComponent every time, so they
 * follow tabs as they are added, removed or moved. They do nothing when the header is not
 * installed. The close action holds the pane through a WeakReference, and one static mouse
 * listener shows each close button's border while the pointer is over it.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

public class TabHeader extends JPanel
{
	protected WeakReference<JTabbedPane> tabbedPane;
	
	private static final MouseListener buttonHighlighter;
	private static final String nullPaneMessage;
	
	public TabHeader(final JTabbedPane tabbedPane)
	{
		// With zero gaps, the only spacing comes from the empty borders set below.
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		try
		{
			// The exception is caught by the handler below, so the constructor returns an empty
			// header whose tabbedPane field is null.
			if(tabbedPane == null)
			{
				throw new NullPointerException(nullPaneMessage);
			}
			
			this.tabbedPane = new WeakReference<JTabbedPane>(tabbedPane);
			
			// Not opaque, so the tab's own background shows through.
			setOpaque(false);
			
			//Make JLabel Read Titles From JTabbedPane
			JLabel label = new JLabel()
			{
				@Override
				public String getText()
				{
					// Swing calls this on every paint and size query, and it returns null while
					// the header is not a tab of the pane.
					int i = tabbedPane.indexOfTabComponent(TabHeader.this);
					
					if (i != -1)
					{
						return tabbedPane.getTitleAt(i);
					}
					
					return null;
				}
			};
			
			add(label);
			
			//Add More Space Between Title And Close Button
			label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			
			//Tab Button
			JButton button = new CloseButton();
			add(button);
			
			//Add More Space To The Top Of The Component
			setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	private class CloseButton extends JButton implements ActionListener
	{
		public CloseButton()
		{
			try
			{
				final int size = 17;
				// At 17×17, the cross drawn with delta 6 spans pixels 6 to 10.
				setPreferredSize(new Dimension(size, size));
				
				// BasicButtonUI gives a plain button free of look-and-feel decoration, and the
				// empty updateUI below keeps it in place.
				setUI(new BasicButtonUI());
				
				setContentAreaFilled(false);
				
				setFocusable(false);
				
				setBorder(BorderFactory.createEtchedBorder());
				
				// The border stays hidden until buttonHighlighter paints it on hover.
				setBorderPainted(false);
				
				addMouseListener(buttonHighlighter);
				
				// Rollover tracking sets the model flag that paintComponent reads to choose
				// magenta.
				setRolloverEnabled(true);
				
				//Close the Proper Tab By Clicking the Button
				addActionListener(this);
			}
			catch(Exception exception) { ExceptionMonitor.add(exception); }
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Once the pane has been garbage collected, get returns null and a click does
				// nothing.
				JTabbedPane tabbedPane = TabHeader.this.tabbedPane.get();
				
				//Null Check For Tabbed Pane
				
				if(tabbedPane == null) return;
				
				int i = tabbedPane.indexOfTabComponent(TabHeader.this);
				
				try
				{
					// -1 means this header is no longer a tab component, so nothing is removed.
					if(i != -1)
					{
						tabbedPane.remove(i);
					}
				}
				finally
				{
				}
			}
			catch(Exception exception) { ExceptionMonitor.add(exception); }
		}
		
		/**
		 * Look-and-feel changes call updateUI, and leaving it empty keeps the BasicButtonUI set in
		 * the constructor.
		 */
		@Override
		public void updateUI()
		{
			//Don't Use Custom UI
		}

		private BasicStroke stroke = new BasicStroke(2.0f);
		
		//Paint The Cross
		@Override
		protected void paintComponent(Graphics g)
		{
			try
			{
				super.paintComponent(g);
				
				// The copy keeps the translate, stroke and color changes away from the caller's
				// Graphics, and it is disposed at the end.
				Graphics2D g2 = (Graphics2D) g.create();
				
				try
				{
					if (getModel().isPressed())
					{
						//Move The Cross Image By 1px To Down-Right
						g2.translate(1, 1);
					}
				}
				finally
				{
					
				}
				
				try
				{
					g2.setStroke(stroke);
					g2.setColor(Color.BLACK);
					
					if (getModel().isRollover())
					{
						g2.setColor(Color.MAGENTA);
					}
				}
				finally
				{
					
				}
				
				// The -1 makes the lines end at the last pixel index inside the inset, e.g. width
				// 17 gives lines from (6,6) to (10,10) and from (10,6) to (6,10).
				final int delta = 6;
				
				int w = getWidth();
				int h = getHeight();
				
				g2.drawLine(delta, delta, w - delta - 1, h - delta - 1);
				g2.drawLine(w - delta - 1, delta, delta, h - delta - 1);
				
				g2.dispose();
			}
			catch(Exception exception) { ExceptionMonitor.add(exception); }
		}
	}
	
	/**
	 * The null-pane message is built the same way, with each char XOR-ed with 121 ^ ciphers[i %
	 * 7].
	 */
	static
	{
		final int key = 121;
		
		final int[] ciphers = new int[] { 97, 54, 72, 16, 45, 38, 126 };
		
		char[] chars = "".toCharArray();
		
		for(int i = 0; i < chars.length; i++)
		{
			chars[i] = (char)(chars[i] ^ (key ^ ciphers[i % ciphers.length]));
		}
		
		nullPaneMessage = new String(chars).intern();
		
		//Button Highlight
		buttonHighlighter = new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				try
				{
					Component component = e.getComponent();
					
					if (component instanceof AbstractButton)
					{
						AbstractButton button = (AbstractButton) component;
						
						button.setBorderPainted(true);
					}
				}
				catch(Exception exception) { ExceptionMonitor.add(exception); }
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				try
				{
					Component component = e.getComponent();
					
					if (component instanceof AbstractButton)
					{
						AbstractButton button = (AbstractButton) component;
						
						button.setBorderPainted(false);
					}
				}
				catch(Exception exception) { ExceptionMonitor.add(exception); }
			}
		};
	}
}
