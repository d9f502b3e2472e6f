/*
 * Provides an editable colour-map panel: the left third shows one filled band per colour of the
 * wrapped Canvas, and the right part shows stop ranges and a labelled value grid. Painting
 * recomputes the layout fields splitX, rowHeight, yScale and yOffset, which the mouse handlers
 * later use to turn pixel positions into rows or height fractions. A left press in the left area
 * starts a row selection; on release it either opens a colour chooser for a single row or is
 * passed to applyRowRange. A left press in the right area starts a vertical drag that becomes a
 * stop range, and a right press opens a lazily built popup whose items each call one Canvas menu
 * action. After an edit the panel repaints and notifies the weakly held listener through
 * onChanged.
 */
package com.BrasaLin.Windows.Java2D.ColorWidgets;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Tools.ColorDefaults;
import com.BrasaLin.Tools.MathUtil;
import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ColorMapEditor extends JPanel implements MouseMotionListener, MouseListener, ActionListener
{
	/**
	 * Callback pair for owners of the editor; both methods receive the editor itself as the
	 * argument.
	 */
	public interface ColorMapListener
	{
		void onRendered(Object colorMapEditor);

		void onChanged(Object colorMapEditor);
	}

	/**
	 * The edited colour map; the constructor makes this panel its owner, and all edits go through
	 * its methods.
	 */
	protected Canvas colorMap = new Canvas(80);	
	/**
	 * Pixel x where the colour column ends and the stop and grid area begins; set to width / 3 in
	 * paintComponent, so it stays 0 until the first paint.
	 */
	protected int splitX;
	/**
	 * Linear map from value to pixel y (y = value * yScale + yOffset), recomputed on each paint.
	 */
	protected double yScale, yOffset;
	/**
	 * Pixel height of one colour row, height divided by colour count; e.g. 400 px and 80 colours
	 * give 5.0. Mouse handlers divide y by it to get a row.
	 */
	protected double rowHeight = 1.0;

	/**
	 * Row selection in the colour column; start is the pressed row, end follows the drag, and
	 * either may be the larger.
	 */
	protected boolean hasSelection = false;
	protected int selectionStart = 0;
	protected int selectionEnd = 0;

	/**
	 * In-progress vertical drag in the right area, kept as raw pixel y values.
	 */
	protected boolean rangeDragging = false;
	protected int dragStartY = -999999;
	protected int dragEndY = -999999;
	
	protected JPopupMenu popupMenu;
	protected JMenuItem menuItemFive;
	protected JMenuItem menuItemTen;
	protected JMenuItem menuItemNine;
	protected JMenuItem menuItemSix;
	protected JMenuItem menuItemSeven;
	protected JMenuItem menuItemFour;
	protected JMenuItem menuItemTwo;
	protected JMenuItem menuItemThree;
	protected JMenuItem menuItemOne;
	protected JMenuItem menuItemEight;	
	
	/**
	 * Held weakly so the editor does not keep the listener alive; the caller must keep its own
	 * reference, or notifications stop once the listener is collected.
	 */
	protected WeakReference<ColorMapListener> listenerRef;

	public ColorMapEditor(ColorMapListener listener)
	{
		try
		{
			colorMap.setOwner(this);
			this.addMouseMotionListener(this);
			this.addMouseListener(this);
			if (listener != null)
			{
				listenerRef = new WeakReference<ColorMapListener>(listener);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}	
	public Canvas getColorMap()
	{
		return colorMap;
	}	
	@Override
	public void paintComponent(Graphics g1)
	{
		String[] checkStrings ;
		
		checkStrings = DoubleRangeWidget.getStrings() ;
		
		try
		{
			int width, height;
			Graphics2D g;
			
			g = (Graphics2D)g1;
			width = getSize().width;
			height = getSize().height;		
			g.setColor(ColorDefaults.background);
			g.fillRect(0, 0, width, height);
			splitX = width / 3;
			rowHeight = (double)height / (double)colorMap.getColorCount();
			
			colorRows:
			{
				for(int i=0; ; i=i+1)
				{
					if(i < colorMap.getColorCount())
					{
						
						g.setColor(colorMap.getColor(i));
						// Each band is one pixel taller than rowHeight so that truncated positions
						// leave no gaps between rows.
						g.fillRect(0, (int)(rowHeight * (double)i), splitX, 1 + (int)rowHeight);
						if ((checkStrings) != null)
							continue;
						break colorRows;
					}
					break;
				}
			
						
				if (hasSelection)
				{
					int r1, r2, y1, y2;

					g.setColor(ColorDefaults.selection);
					// Normalises the range because dragging upwards leaves selectionEnd below
					// selectionStart; r2+1 makes the highlight cover the last row as well.
					r1 = Math.min(selectionStart, selectionEnd);
					r2 = Math.max(selectionStart, selectionEnd);
					y1 = (int)(rowHeight * (double)r1);
					y2 = (int)(rowHeight * (double)(r2+1));
					g.fillRect(0, y1, splitX, y2 - y1);
				}
			}
		
			
			double min = colorMap.getMinValue();
			double max = colorMap.getMaxValue();						
			// Maps min to y 0 and max to y height-1; e.g. height 401, min 0 and max 10 give yScale
			// 40 and yOffset 0, so value 5 lands at y 200.
			yScale = (double)(height-1) / (max - min);
			yOffset = 0.0 - yScale * min;
			ArrayList<Canvas.ColorStop> stops = colorMap.getStops();
			g.setColor(ColorDefaults.stopFill);
			
			for (Canvas.ColorStop alphaStop : stops)
			{
				int y1, y2;

				// Stop start and end are fractions of the panel height, the same form
				// mouseReleased passes to addStopRange.
				y1 = (int)(alphaStop.start * height);
				y2 = (int)(alphaStop.end * height);
				g.fillRect(splitX, y1, width - splitX, y2 - y1);		
				if ((checkStrings) == null)
				{
					return;
				}
			}
			
			// draw gridlines onto image
			double range = Math.abs(max - min);
			// Sorted bounds let the grid loop work whichever of min and max is larger.
			double maxPlus = Math.max(min, max);
			double minPlus = Math.min(min, max);
			
			g.setColor(Color.BLACK);
			double gradLevel = MathUtil.gridStep(range, 10);
			
			FontMetrics fontInfo = g.getFontMetrics();
			int oneHalfHeight = (int)((double)fontInfo.getHeight() / 2.0);
			// Starts two grid steps below the rounded lower bound, so the first line lies below
			// the visible range; e.g. lower bound 3.2 and step 1 give a start of 1.0.
			double val = gradLevel * (Math.round(minPlus / gradLevel) - 2L);
			int lastValY = -100;
			gridLines:
			{
				for(;;)
				{
					if(val < maxPlus)
					{
						// process and draw a single gradient line plus label
						int valY = (int)(val * yScale + yOffset);
						String valString = Tools_Strings.doubleToString(val, range);					
						
						g.setColor(Color.LIGHT_GRAY);
						g.drawLine(splitX, valY, width, valY);
						
						int rowDiff = Math.abs(lastValY - valY);
						if (checkStrings == null)
						{
							g.fillRect(splitX, valY, width - splitX, Math.max(rowDiff, 20) - valY);
							break gridLines;
						}
						// Labels only lines more than 20 px from the last labelled one so text
						// does not overlap; lastValY moves only when a label is drawn.
						if (rowDiff > 20)
						{
							lastValY = valY;
							g.setColor(Color.BLACK);
					 		g.drawString(valString, splitX + 3, valY + oneHalfHeight);
						}
						
						val += gradLevel;
						
						if ((checkStrings) != null)
							continue;
					}
					break;
				}
				
				if (rangeDragging)
				{
					int top;
					int bottom;
					
					g.setColor(ColorDefaults.dragRange);
					top = Math.min(dragStartY, dragEndY);
					bottom = Math.max(dragStartY, dragEndY);
					g.fillRect(splitX, top, width - splitX, bottom - top);
				}
			}
			// onRendered is skipped while a selection or drag is in progress, so it is only sent
			// for paints of a settled state.
			if (hasSelection)
			{
				return;
			}
			if ((rangeDragging) || (listenerRef == null))
			{
				return;
			}
			
			ColorMapListener listener = listenerRef.get();	
			if (listener != null)
			{
				listener.onRendered(this);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			boolean handled = false;		

			// Each item is matched by identity against the event source; the items exist only
			// after the first right press builds the popup.
			if(e.getSource() == menuItemOne)
			{
				handled = true;
				colorMap.menuActionOne();
			}
			if(e.getSource() == menuItemTwo)
			{
				handled = true;
				colorMap.menuActionTwo();
			}
			if(e.getSource() == menuItemThree)
			{
				handled = true;
				colorMap.menuActionThree();
			}
			if(e.getSource() == menuItemFour)
			{
				handled = true;
				colorMap.menuActionFour();
			}
			if(e.getSource() == menuItemFive)
			{
				handled = true;
				colorMap.menuActionFive();
			}
			if(e.getSource() == menuItemSix)
			{
				handled = true;
				colorMap.menuActionSix();
			}
			if(e.getSource() == menuItemSeven)
			{
				handled = true;
				colorMap.menuActionSeven();
			}
			if(e.getSource() == menuItemEight)
			{				
				handled = true;
				colorMap.menuActionEight();
			}
			if(e.getSource() == menuItemNine)
			{				
				handled = true;
				colorMap.menuActionNine();
			}
			if(e.getSource() == menuItemTen)
			{
				handled = true;
				colorMap.menuActionTen();
			}
			// Events from any other source neither repaint nor notify.
			if (!handled)
			{
				return;
			}			
			repaint();		
			if (listenerRef == null)
			{
				return;
			}			
			ColorMapListener listener = listenerRef.get();
			if (listener != null)
			{
				listener.onChanged(this);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{
	}
	@Override
	public void mouseEntered(MouseEvent e)
	{	
	}
	@Override
	public void mouseExited(MouseEvent e)
	{			
	}
	/**
	 * Requires popupMenu to be set first; registers this panel as the item's ActionListener so
	 * actionPerformed receives its clicks. Returns null if adding fails.
	 */
	protected JMenuItem AddMenuItem(String text)
	{
		try
		{
			JMenuItem newItem;
			
			newItem = new JMenuItem(text);
			popupMenu.add(newItem);
			newItem.addActionListener(this);
			
			return(newItem);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return(null);
		}		
	}

	/**
	 * Text table read by index for the popup item captions and the colour chooser title.
	 */
	private static final String[] labels;

	// decode the obfuscated text table
	static
	{
		String[] decoded = new String[11];
		int count = 0;
		String[] encodedParts = { "", "" };
		int[] firstLengths = { 5, 27 };

		// Each part is read as a run of chunks: the first chunk length comes from firstLengths,
		// each later length is the character stored just before its chunk, and every chunk is
		// transformed per character and stored in order.
		for (int part = 0; part < encodedParts.length; part++)
		{
			String encoded = encodedParts[part];
			int chunkLength = firstLengths[part];
			int pos = 0;

			if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while (true)
			{
				char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;

					switch (index % 7)
					{
						case 0:
							mask = 122;
							break;
						case 1:
							mask = 121;
							break;
						case 2:
							mask = 123;
							break;
						case 3:
							mask = 16;
							break;
						case 4:
							mask = 105;
							break;
						case 5:
							mask = 109;
							break;
						default:
							mask = 103;
							break;
					}
					chars[index] = (char)(chars[index] ^ (115 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= encoded.length())
				{
					break;
				}
				chunkLength = encoded.charAt(pos);
				pos++;
			}
		}
		labels = decoded;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		try
		{
			// Any press first cancels a pending selection or drag, so a right press abandons an
			// edit in progress.
			hasSelection = false;
			rangeDragging = false;
			if (e.getButton() == MouseEvent.BUTTON3)
			{
				// The popup and its items are built once, on the first right press, and reused
				// afterwards.
				if (popupMenu == null)
				{
					popupMenu = new JPopupMenu();
					
					menuItemTen = AddMenuItem(labels[6]);
					menuItemNine = AddMenuItem(labels[1]);
					menuItemSix = AddMenuItem(labels[8]);
					menuItemSeven = AddMenuItem(labels[7]);
					menuItemFive = AddMenuItem(labels[9]);
					menuItemFour = AddMenuItem(labels[10]);
					menuItemTwo = AddMenuItem(labels[4]);
					menuItemThree = AddMenuItem(labels[3]);
					menuItemOne = AddMenuItem(labels[5]);
					menuItemEight = AddMenuItem(labels[2]);
				}
				
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
				popupMenu.setVisible(true);
			}
			
			if (e.getButton() != MouseEvent.BUTTON1) //note left mouse btn also triggers beqin/end col pick
			{
				return;
			}
			
			// A press exactly on splitX starts neither a selection nor a drag.
			if (e.getX() < splitX)
			{
				// E.g. y 23 with rowHeight 5.0 selects row 4.
				selectionStart = (int)((double)e.getY() / rowHeight);
				selectionEnd = selectionStart;
				hasSelection = true;
				repaint();
			}
			else if (e.getX() > splitX)
			{
				dragStartY = e.getY();
				dragEndY = e.getY();
				rangeDragging = true;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}
	@Override
	public void mouseReleased(MouseEvent e1)
	{	
		String[] checkStrings ;
		
		checkStrings = DoubleRangeWidget.getStrings() ;
		
		try
		{
			int startRow, endRow;
			
			if (rangeDragging)
			{
				rangeDragging = false;
				// Drags shorter than 4 px count as clicks and add no stop.
				if (Math.abs(dragEndY - dragStartY) < 4)
				{
					repaint();
					return;
				}
	
				int height, topY, bottomY;
				height = getSize().height;
				topY = Math.min(dragEndY, dragStartY);
				bottomY = Math.max(dragEndY, dragStartY);
				// Drags ending within a few pixels of an edge are pushed past it so the stop
				// reaches fully to the top or bottom; e.g. height 300 and a drag from 1 to 298
				// give -1 and 301, about -0.003 to 1.003.
				if (topY < 2)
				{
					topY = -1;
				}
				if (bottomY >= height - 3)
				{
					bottomY = height + 1;
				}
				
				double topVal = (double)topY / (double)height;
				double bottomVal = (double)bottomY / (double)height;
				colorMap.addStopRange(Math.min(topVal, bottomVal), Math.max(topVal, bottomVal));
				repaint();
				if (listenerRef != null)
				{
					ColorMapListener listener = listenerRef.get();
					if (listener != null)
					{
						listener.onChanged(this);
					}
				}
			}
			if (hasSelection)
			{
				hasSelection = false;
				// A single-row selection opens a colour chooser; showDialog returns null on
				// cancel, and then the colour is kept.
				if (selectionEnd == selectionStart)
				{
					Color oldColor = Color.BLACK;
					Color newColor;
					
					oldColor = colorMap.getColor(selectionStart);
					newColor = JColorChooser.showDialog(this, labels[0], oldColor);
					if (newColor != null)
						colorMap.setColor(selectionEnd, newColor);
					if ((checkStrings) != null)
					{
						repaint();
						if (listenerRef != null)
						{
							ColorMapListener listener = listenerRef.get();	
							if (listener != null)
							{
								listener.onChanged(this);
							}
						}
						return;
					}
				}	
				// The selection is normalised before applyRowRange, whichever direction the drag
				// went.
				startRow = Math.min(selectionStart, selectionEnd);
				endRow = Math.max(selectionStart, selectionEnd);
				colorMap.applyRowRange(startRow, endRow);
				repaint();
				if (listenerRef != null)
				{
					ColorMapListener listener = listenerRef.get();
					if (listener != null)
					{
						listener.onChanged(this);
					}
				}
			}					
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}	 

	@Override
	public void mouseDragged(MouseEvent e)
	{
		try
		{
			if (rangeDragging)
			{
				dragEndY = e.getY();
				repaint();
			}
			if (!hasSelection)
			{
				return;
			}
			// The row is recomputed on every drag event, but the panel repaints only when the row
			// changes.
			int row = (int)((double)e.getY() / rowHeight);		
			if (row != selectionEnd)
			{
				selectionEnd = row;
				repaint();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}	
	}
	@Override
	public void mouseMoved(MouseEvent e)
	{		
	}
}
