package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.ColorDefaults;
import com.BrasaLin.Tools.Strokes;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Internal renderer that produces a BufferedImage for a plot.
 * Handles dirty-checking, overlap tracking, stacked-mode sub-levels.
 */
public class PlotRenderer
	{
	protected BufferedImage image = null ;						// cached render
	protected ArrayList<LayerEntry> layers = new ArrayList<LayerEntry>() ;
	public boolean rendering = false ;
	protected Range_Double xRange = new Range_Double() ;
	protected Range_Double yRange = new Range_Double() ;
	protected Range_Double valueRange = new Range_Double() ;
	protected boolean dirty = false ;
	protected DrawContext context = new DrawContext() ;			// reused draw context (holds ViewTransform)
	protected double lastX = 0.0 ;							// for dirty checking
	protected double lastY = 0.0 ;
	protected double lastWidth = 0.0 ;
	protected double lastHeight = 0.0 ;
	protected boolean debug = false ;
	public boolean stacked = false ;							// stacked mode
	public java.awt.Color background = null ;					// background of the image (the default colour when null)
	
	
	/***************************************************************************************************************
		Constructor
	***************************************************************************************************************/
	public PlotRenderer(ViewTransform viewTransform, Canvas canvas)
		{
		try
			{
			context.setTransform(viewTransform) ;
			context.canvas = canvas ;
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end constructor
	
	
	/***************************************************************************************************************
		Set the Canvas (renderer adapter) — may need updating after construction
	***************************************************************************************************************/
	public void setPainter(Canvas pnt)
		{
		try
			{
			context.canvas = pnt ;
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end setPainter method
	
	
	/***************************************************************************************************************
		Compute data ranges from all layers
	***************************************************************************************************************/
	public void computeRanges()
		{
		try
			{
			xRange.clearRange() ;
			yRange.clearRange() ;
			valueRange.clearRange() ;
			for (LayerEntry layer : layers)
				{
				try
					{
					layer.paintable.extendRanges(xRange, yRange, layer.zOrder) ;
					layer.paintable.extendValueRange(valueRange, layer.zOrder) ;
					} // end try
				catch (Exception exception)
					{
					throw exception ;
					}
				} // end for each layer
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end computeRanges method
	
	
	/***************************************************************************************************************
		Compute value range only
	***************************************************************************************************************/
	public void computeValueRange()
		{
		try
			{
			valueRange.clearRange() ;
			for (LayerEntry layer : layers)
				{
				try
					{
					layer.paintable.extendValueRange(valueRange, layer.zOrder) ;
					}
				catch (Exception exception)
					{
					throw exception ;
					}
				} // end for each layer
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end computeValueRange method
	
	
	/***************************************************************************************************************
		Return the computed xRange
	***************************************************************************************************************/
	public Range_Double getXRange() { return xRange ; }
	
	
	/***************************************************************************************************************
		Return the computed yRange
	***************************************************************************************************************/
	public Range_Double getYRange() { return yRange ; }
	
	
	/***************************************************************************************************************
		Return the computed valueRange
	***************************************************************************************************************/
	public Range_Double getValueRange() { return valueRange ; }
	
	
	/***************************************************************************************************************
		Return the layers list
	***************************************************************************************************************/
	public ArrayList<LayerEntry> getLayers() { return layers ; }
	
	
	/***************************************************************************************************************
		Mark dirty — forces re-render on next render() call
	***************************************************************************************************************/
	public void invalidate()
		{
		if (debug) System.out.println(String.format(_Messages[3])) ;
		dirty = true ;
		} // end invalidate method
	
	
	/***************************************************************************************************************
		Return the image of the plot, rendered first if anything changed
	***************************************************************************************************************/
	public BufferedImage getImage() { return render() ; }
	
	
	/***************************************************************************************************************
		Render the cached BufferedImage, re-rendering if dirty
	***************************************************************************************************************/
	public BufferedImage render()
		{
		try
			{
			if (needsRedraw() == true)
				{
				if (debug) System.out.println(String.format(_Messages[2])) ;
				
				rendering = true ;
				
				// Create the graphics context from the BufferedImage
				int imageWidth = image.getWidth() ;
				int imageHeight = image.getHeight() ;
				context.graphics = image.createGraphics() ;
				
				// Clear background
				context.graphics.setColor(background != null ? background : ColorDefaults.background) ;
				context.graphics.fillRect(0, 0, imageWidth, imageHeight) ;
				
				// Set default stroke
				context.graphics.setStroke(Strokes.defaultStroke) ;
				
				// Skip drawing while the view is not ready
				if (context.view.isReady() == false)
					{
					context.graphics = null ;
					return image ;
					}
				
				// Set up canvas (adapter), compute value range
				try
					{
					context.canvas.prepare() ;
					
					computeValueRange() ;
					if (valueRange.rangeValid() == true)
						context.canvas.setValueRange(valueRange.rangeMin(), valueRange.rangeMax()) ;
					} // end try
				catch (Exception exception)
					{
					throw exception ;
					}
				
				// Draw each layer
				context.overlap.reset() ;
				context.setPass(0) ;
				for (LayerEntry layer : layers)
					layer.paintable.prepare(context) ;
				for (LayerEntry layer : layers)
					{
					try
						{
						layer.paintable.draw(context, layer.zOrder) ;
						}
					catch (Exception exception)
						{
						throw exception ;
						}
					} // end for each layer
				
				// Draw the layers again at each stack level
				if (stacked == true)
					{
					// Figure out maximum number of levels in all layers
					int maxLevel = 0 ;
					for (LayerEntry layer : layers)
						{
						int layerLevel = layer.paintable.getStackSize(layer.zOrder) ;
						maxLevel = Math.max(maxLevel, layerLevel) ;
						} // end for each layer
					
					// Plot each level individually, starting at first level
					int level = 1 ;
					while (level <= maxLevel)
						{
						context.setPass(level) ;
						
						for (LayerEntry layer : layers)
							{
							try
								{
								layer.paintable.draw(context, layer.zOrder) ;
								} // end try
							catch (Exception exception)
								{
								throw exception ;
								}
							} // end for each layer
						level = level + 1 ;
						} // end while loop across levels
					} // end if this is a stacked type of render
				
				// Record state
				lastHeight = context.view.getHeight() ;
				lastWidth = context.view.getWidth() ;
				lastX = context.view.getX() ;
				lastY = context.view.getY() ;
				
				// Clean up
				context.graphics = null ;
				dirty = false ;
				} // end if we need to redraw
			else
				{
				if (debug) System.out.println(String.format(_Messages[0])) ;
				rendering = false ;
				} // end else we don't need to redraw
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			return null ;
			}
		
		return image ;
		} // end render method
	
	
	//=============================================================================================================
	//  Protected methods
	//=============================================================================================================
	
	/***************************************************************************************************************
		Check if redraw is needed: image size changed, dirty flag, layer dirty, or view changed
	***************************************************************************************************************/
	protected boolean needsRedraw()
		{
		try
			{
			// Get the panel dimensions
			int newWidth = context.view.getPixelWidth() ;
			int newHeight = context.view.getPixelHeight() ;
			
			// Check for a panel that doesn't have an initialized width and height
			newWidth = Math.max(newWidth, 20) ;
			newHeight = Math.max(newHeight, 20) ;
			
			// Check if we need a new image
			if (image == null)
				{
				image = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB) ;
				return true ;
				} // end if there is no image yet
			try
				{
				if ((image.getWidth() != newWidth) || (image.getHeight() != newHeight))
					{
					image = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB) ;
					return true ;
					} // end if the image size has changed
				} // end try
			catch (Exception exception)
				{
				throw exception ;
				}
			
			// Check if any layer needs redraw
			for (LayerEntry layer : layers)
				{
				try
					{
					if (layer.paintable.isDirty(layer.zOrder) == true)
						{
						if (debug) System.out.println(_Messages[1] + layer.paintable.getClass().getName()) ;
						return true ;
						}
					} // end try
				catch (Exception exception)
					{
					throw exception ;
					}
				} // end for each layer
			
			// Check for any view change based on the last rendered view
			double deltaX = Math.abs(lastX - context.view.getX()) ;
			double deltaY = Math.abs(lastY - context.view.getY()) ;
			double xDiff = deltaX + deltaY ;
			
			double deltaW = Math.abs(lastWidth - context.view.getWidth()) ;
			double deltaH = Math.abs(lastHeight - context.view.getHeight()) ;
			double wDiff = deltaW + deltaH ;
			
			double rangeX = 1.e-6 * context.view.getPositionScale() ;
			double sizeX = 1.e-6 * context.view.getSizeScale() ;
			
			// Return a positive check if the scale changed from last time
			if (xDiff > rangeX) return true ;
			if (wDiff > sizeX) return true ;
			
			// View is unchanged, if the dirty flag was set, redraw with current view
			if (debug) System.out.println(_Messages[4] + Boolean.toString(dirty)) ;
			return dirty ;
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		
		return false ;
		} // end needsRedraw method
	
	private static final String[] _Messages ;
	static 
		{
		String[] strings = new String[5] ;
		int count = 0 ;
		String source = "" ;
		int sourceLength = "".length() ;
		char chunkLength = '1' ;
		int position = -1 ;
		int key = 15 ;
		boolean secondSource = false ;
		if (source.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true)
			{
			// Each entry is a length character followed by that many encoded characters
			position = position + 1 ;
			char[] chars = source.substring(position, position + chunkLength).toCharArray() ;
			for (int n = 0; n < chars.length; n = n + 1)
				{
				int mask ;
				switch (n % 7)
					{
					case 0: mask = 102 ; break ;
					case 1: mask = 34 ; break ;
					case 2: mask = 85 ; break ;
					case 3: mask = 97 ; break ;
					case 4: mask = 123 ; break ;
					case 5: mask = 49 ; break ;
					default: mask = 29 ; break ;
					}
				chars[n] = (char) (chars[n] ^ (key ^ mask)) ;
				}
			strings[count++] = new String(chars).intern() ;
			position = position + chunkLength ;
			if (position < sourceLength)
				{
				chunkLength = source.charAt(position) ;
				continue ;
				}
			if (secondSource) break ;
			
			// Continue with the second encoded source
			source = "" ;
			sourceLength = "".length() ;
			chunkLength = '\u0012' ;
			position = -1 ;
			key = 94 ;
			secondSource = true ;
			}
		_Messages = strings ;
		} // end String constant array
	} // end PlotRenderer class
