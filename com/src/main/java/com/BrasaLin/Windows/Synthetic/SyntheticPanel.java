package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointCollector;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SyntheticPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
	public SyntheticPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		primarySection = strings[12];
		secondarySection = strings[13];
		thirdSection = strings[60];
		fourthSection = strings[46];
		syntheticData = new SyntheticData();
		try
			{
			JTabbedPane tab = new JTabbedPane();
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);			
			LinearLayoutWidget sec = vert.createVertical(0, strings[43], 0);			
			primaryParams = new ParameterManager(null);
			Parameter_Grid grid = primaryParams.create_Parameter_Grid(primarySection, strings[21]);	
			grid.addRow(strings[66],        strings[10],         strings[62]);	//<param0>
			grid.addRow(strings[48],        strings[17],         strings[56]);	//<param1>
			grid.addRow(strings[0],         strings[15],         strings[20]);	//<param2>
			grid.addRow(strings[1],         strings[28],         strings[7]);	//<param3>
			sec.addComponent(primaryParams.editor(), 0);
			primaryRunButton = sec.createButton(strings[23], this, 0);		
			sec = vert.createVertical(0, strings[49], 0);			
			secondaryParams = new ParameterManager(null);
			grid = secondaryParams.create_Parameter_Grid(secondarySection, strings[61]);	
			grid.addRow(strings[64],        strings[27],         strings[6]);		//<param0>
			grid.addRow(strings[29],        strings[63],         strings[39]);		//<param1>
			grid.addRow(strings[14],        strings[33],         "");			
			grid.addRow(strings[41],        strings[54],         strings[34]);		//<param3>
			grid.addRow(strings[3],         strings[4],          strings[42]); 		//<param4>
			sec.addComponent(secondaryParams.editor(), 0);
			secondaryRunButton = sec.createButton(strings[26], this, 0);		
			sec = vert.createVertical(0, strings[11], 0);
			thirdParams = new ParameterManager(null);
			grid = thirdParams.create_Parameter_Grid(thirdSection, strings[61]);	
			grid.addRow(strings[58],        strings[55],         strings[38]);  //<param0>
			sec.addComponent(thirdParams.editor(), 0);
			thirdRunButton  = sec.createButton(strings[47],  this, 0);
			adjustButton    = sec.createButton(strings[40],  this, 0);
			editButton      = vert.createButton(strings[8],  this, 0);
			clearButton     = vert.createButton(strings[67], this, 0);
			vert.addStretch(10);
			openButton      = vert.createButton(strings[59], this, 0);
			saveButton      = vert.createButton(strings[9],  this, 0);
			vert.addStretch(10);		
			tab.addTab(strings[18], vert);
			vert = LinearLayoutWidget.vert(0, null);					
			sec = vert.createVertical(0, strings[65], 0);
			fourthParams = new ParameterManager(null);
			grid = fourthParams.create_Parameter_Grid(fourthSection, strings[61]);	
			grid.addRow(strings[19],        strings[36],         strings[24]);  //<param0>
			grid.addRow(strings[50],        strings[22],         strings[30]);	//<param1>
			sec.addComponent(fourthParams.editor(), 0);			
			generateButton   = sec.createButton(strings[57], this, 0);	
			vert.addStretch(10);		
			tab.addTab(strings[16], vert);			
			setLeftComponent(tab);
			plotView = new PlotPanel(false);
			setRightComponent(plotView);					
			pointCollector = new PointCollector();
			pointCollector.addListener(this);
			pointCollector.enabled = true;
			refreshPlot();
			setupPlot();
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	public void handleGenericObjectListener(Object source, Object obj)
		{
		try
			{
			if (source==pointCollector)
				{
				if (pointCollector.done)  return;
				if (!pointCollector.ready)  return;
				int numPoints = pointCollector.pointCount();
				if (pointCollector.pointCount() < 3)  return;
 				curvePaintable = new Polygon();			
				curvePaintable.xs = new double[numPoints];
				curvePaintable.ys = new double[numPoints];
				curvePaintable.fillColor = new Color(100, 100, 100, 100);
				for (int i = 0; i < numPoints; i++)
					{
					curvePaintable.xs[i] = pointCollector.getX(i);
					curvePaintable.ys[i] = pointCollector.getY(i);								
					}
				refreshPlot();		
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);	
			}		
		}
	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			if (event.getSource() == openButton)
				{
				String fileName = Tools_Chooser.getFileName();
				if (fileName == null)  return;				
				syntheticData.load(fileName);
				refreshPlot();
				}
			if (event.getSource() == saveButton)
				{
				String fileName = Tools_Chooser.getSaveFileName(strings[37]);
				if (fileName == null)  return;		
				syntheticData.save(fileName);
				refreshPlot();								
				}
			if (event.getSource() == adjustButton)
				{
				if (curvePaintable == null)  return;
				double value = thirdParams.getGridDouble(thirdSection, strings[5], 0,  0, 50);
				syntheticData.adjustCurve(curvePaintable, value);
				refreshPlot();
				}	
			if (event.getSource() == thirdRunButton)
				{
				double value = thirdParams.getGridDouble(thirdSection, strings[5], 0, 0, 50);
				syntheticData.adjustAll(value);
				refreshPlot();
				}							
			if (event.getSource() == generateButton)
				{
				double sdr = fourthParams.getGridDouble(fourthSection, strings[45], 2000, 500, 5000);
				double sdr2 = fourthParams.getGridDouble(fourthSection, strings[51], 2000, 500, 5000);
				syntheticData.generateCurve(strings[35], sdr, sdr2 * 0.001, 25, 50, 1111);
				refreshPlot();
				}	
			if (event.getSource() == editButton)
				{
				if (curvePaintable == null)  return;
				String text = JOptionPane.showInputDialog(null, strings[32], strings[4], JOptionPane.PLAIN_MESSAGE);
				if (text == null)  return;
				double value = Tools_Widget.extractDouble(text, 2000, 1000, 6000);
				syntheticData.editCurve(curvePaintable, value);
				refreshPlot();
				}		
			if (event.getSource() == clearButton)
				{
				curvePaintable = null;
				refreshPlot();		
				}	
			if (event.getSource() == secondaryRunButton)
				{
				double lowerThr = secondaryParams.getGridDouble(secondarySection, strings[27], 0, 0, 20000);
				double upperEnergyFrac = secondaryParams.getGridDouble(secondarySection, strings[63], lowerThr+10, lowerThr+5, lowerThr+100000);
				double upperRateFrac = secondaryParams.getGridDouble(secondarySection, strings[25], 0, 0, 6000);
				double digitizerRate = secondaryParams.getGridDouble(secondarySection, strings[44], upperRateFrac+10, upperRateFrac+10, 226000);
				double fgAmp = secondaryParams.getGridDouble(secondarySection, strings[4], 2000, 1000, 6000);				
				syntheticData.generateSecondary(lowerThr, upperEnergyFrac, upperRateFrac, digitizerRate, fgAmp);				
				refreshPlot();
				}				
			if (event.getSource() == primaryRunButton)
				{
				double digitizerRate_MHz = primaryParams.getGridDouble(primarySection, strings[2], 5000, 1000, 20000);
				double apd_sdr = primaryParams.getGridDouble(primarySection, strings[52], 3000, 600, 20000);
				double siPoles = primaryParams.getGridDouble(primarySection, strings[31], 1500, 1000, 5000);
				double siBandwidth = primaryParams.getGridDouble(primarySection, strings[53], 5000, 1000, 5000);				
				syntheticData.generatePrimary(digitizerRate_MHz, apd_sdr, siPoles, siBandwidth);
				refreshPlot();	
				}				
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);	
			}		
		} 
	protected void setupPlot() 
		{
		try
			{
			PlotCanvas canvas = plotView.getCanvas();
			canvas.reset();
			canvas.enableZoom();
			canvas.addUserEventHandler(pointCollector);
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
 	protected void refreshPlot()
		{
		try
			{
			PlotCanvas canvas = plotView.getCanvas();
			canvas.beginUpdate();
			canvas.addPaintable(syntheticData, -9999); 
			if (curvePaintable != null)  canvas.addPaintable(curvePaintable, -9999);			
			canvas.getTransform().setLayerType(ViewTransform.LayerType.Inverted);
			canvas.endUpdate();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}	
	
	protected ParameterManager primaryParams;
	protected String primarySection;
   protected JButton primaryRunButton;	
	
	protected ParameterManager secondaryParams;
	protected String secondarySection;
	protected JButton secondaryRunButton;
	
	protected ParameterManager thirdParams;
	protected String thirdSection;
   protected JButton thirdRunButton;	
	protected JButton adjustButton;
	protected JButton clearButton;	
	protected JButton editButton;
	protected JButton openButton;
	protected JButton saveButton;
	
	protected ParameterManager fourthParams;
	protected String fourthSection;
	protected JButton generateButton;	 
	
	protected PlotPanel plotView;
	protected SyntheticData syntheticData;
	protected PointCollector pointCollector;
	protected Polygon curvePaintable;

   private static String[] stringTable = null;
   public static void setStringTable(String[] table) { stringTable = table; }
   public static String[] getStringTable() { return stringTable; }
   
   // Builds the string table by decoding the packed data in length-prefixed parts.
   static
   {
      String[] table = new String[68];
      int ix = 0;
      String data = "";
      int d = "".length();
      setStringTable(null);
      char WS = '\u0002';
      int s = -1;
      if (data.isEmpty()) { java.util.Arrays.fill(table, ""); strings = table; } else
      selectStr: while(true)
      {
         int mask = 0x7f;
         ++s;
         String tmp = data.substring(s, s+WS);
         int decoding = -1;
         while(true)
         {
            char ch[] = tmp.toCharArray();
            for(int k = 0; k < ch.length; ++k)
            {
               int key;
               switch(k % 7)
               {
                  case 0:
                     key = 105;
                     break;
                  case 1:
                     key = 36;
                     break;
                  case 2:
                     key = 39;
                     break;
                  case 3:
                     key = 45;
                     break;
                  case 4:
                     key = 122;
                     break;
                  case 5:
                     key = 103;
                     break;
                  default:
                     key = 95;
                     break;
               }
               ch[k] = (char)(ch[k] ^ (mask ^ key));
            }
            String str = new String(ch).intern();
            switch(decoding)
            {
               case 0:
                  {
                     table[ix++] = str;
                     if((s += WS) < d)
                     {
                        WS = data.charAt(s);
                        break;
                     }
                     strings = table;
                     break selectStr;
                  }
               default:
                  {
                     table[ix++] = str;
                     if((s += WS) < d)
                     {
                        WS = data.charAt(s);
                        continue selectStr;
                     }
                     data = "";
                     d = "".length();
                     WS = '\u0005';
                     s = -1;
                     break;
                  }
            }
            mask = 0x60;
            ++s;
            tmp = data.substring(s, s+WS);
            decoding = 0;
         }
      }
   }
   private static final String[] strings;
	private static Exception wrapException(Exception ex) { return ex; }
}
