package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics2D;

/**
	A color scale for use on canvas objects.  This is a set of colors mapped from
	high (positive) and low (negative) values.  Useful to correspond colors to 
	numerical values.
	
	<p>
	A default color scale is provided that has a mapping where negative 
	values map to red and positive values map to blue.  A grayscale 
	variant is also available.
	</p>
	
	<p>
	The scale works by mapping a color to each integer value between 
	+/- the total number of colors in the color list.  
	</p>
	
	<p>
	A range of values must also be specified to inform the mapping
	how to assign colors for different position along the range.
	</p>
 */
public class ColorScale 
	{
	  // Colors for positive and negative values, indexed by magnitude.
	  // The default scale has 52 colors ranging from red to blue, with a white midpoint.
	protected Color[] positiveColors ;
	protected Color[] negativeColors ;
	protected int maxIndex ;  // current maximum index to report
	protected float range = 1.f ;  // range of values to which these colors are mapped
	protected float colorsPerUnit ;  // number of colors per unit of input range, to convert a value to a color index
	protected static ColorScale defaultScale = null ;
	protected static ColorScale grayScale = null ;
  
  /**
   *   Return the default scale
   */
  public static ColorScale getDefaultScale() 
    {
	try
		{
		if (defaultScale == null) 
		  defaultScale = new ColorScale() ;
		return defaultScale ;
		}
	catch (Exception e) 
		{ 
		e.printStackTrace() ;
		return null ;
		} // end catch
    } // end getDefaultScale method
  
  /**
   *   Return a ColorScale that is grayscale
   */
  public static ColorScale getGrayScale() 
    {
	try
		{
		if (grayScale == null) 
		  {
		  grayScale = new ColorScale() ;
		  grayScale.initGrayscale() ;
		  } // end if object not initialized
		return grayScale ;
		}
	catch (Exception e) 
		{ 
		e.printStackTrace() ;
		return null ;
		} // end catch
    } // end getGrayScale method
  
  /**
   *   Construct a default color scale based on preset color values
   */
  public ColorScale()
	{
	try
		{
		// Create a scale of blue to white to red
		
		// Allocate arrays for colors.  Assume color scheme is both positive and negative, 
		// centered on zero value
		int numColors = 52 ;
		positiveColors = new Color[numColors] ;
		negativeColors = new Color[numColors] ;
		
		// Create each color in the list
		int c ;
		for (int i = 0; i < numColors; i += 1) 
		  {
		  c = 255 - 5 * i ;
		  positiveColors[i] = new Color(c, c, 255) ;
		  negativeColors[i] = new Color(255, c, c) ;
		  } // end for each color

		// Save the real maximum index
		maxIndex  = positiveColors.length - 1 ;
		} // end try
	catch (Exception exception) 
		{ 
		ExceptionMonitor.add(exception) ;
		} // end catch
	} // end constructor
	
  
  //==============================================================================
  // Public methods
  //==============================================================================
  
  /**
   *  Generate the grayscale configuration - mid gray at zero, darker for positive 
   *  and lighter for negative values as the magnitude increases
   */
  public void initGrayscale()
	{
	try
		{
		// Allocate arrays for colors.  Assume color scheme is both positive and negative, 
		// centered on zero value
		int numColors = 127 ;
		positiveColors = new Color[numColors] ;
		negativeColors = new Color[numColors] ;
		
		// Create each color in the list
		int c ;
		for (int i = 0; i < numColors; i = i + 1) 
		  {
		  c = 127 - i ;
		  positiveColors[i] = new Color(c, c, c) ;
		  negativeColors[i] = new Color(255 - c, 255 - c, 255 - c) ;
		  } // end for each color

		// Save the real maximum index
		maxIndex  = positiveColors.length - 1 ;
		} // end try
	catch (Exception exception) 
		{ 
		ExceptionMonitor.add(exception) ;
		} // end catch
	} // end initGrayscale method
  

  /**
   *   Set the value range to which the colors are linked.  Should be
   *   either the minimum absolute value, or the maximum absolute value
   *   to which colors are mapped.  All values outside this range saturate 
   *   at the minimum and maximum colors.
   */
  public void setRange(float r) 
    {
	try
		{
		range = Math.max(r, 1.e-20f) ;  // prevent divide-by-0
		colorsPerUnit = (float) negativeColors.length / range ;
		} // end try
	catch (Exception exception) 
		{ 
		ExceptionMonitor.add(exception) ;
		} // end catch
    } // end setRange method

  /**
   *   Apply the specified color to the painter that corresponds to the specified value
   */
  public void applyColor(Graphics2D graphics2D, float value) 
    {
    int index ;
	try
		{
		// Branch based on value sign
		if (value >= 0.f) 
		  {
		  // Determine the color index for this value
		  index = (int) (value * colorsPerUnit) ;
		  index = Math.min(index, maxIndex) ;
		  index = Math.max(index, 0) ;
		  graphics2D.setColor(positiveColors[index]) ;
		  return ;
		  } // end if this is a positive value
		
		// Determine the index and color for a negative or zero value
		value = -value ;
		index = (int) (value * colorsPerUnit) ;
		index = Math.min(index, maxIndex) ;
		index = Math.max(index, 0) ;
		graphics2D.setColor(negativeColors[index]) ;
		} // end try
	catch (Exception exception) 
		{ 
		ExceptionMonitor.add(exception) ;
		} // end catch
    } // end applyColor method
} // end ColorScale class
