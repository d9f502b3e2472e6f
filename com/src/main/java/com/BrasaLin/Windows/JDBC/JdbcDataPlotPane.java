package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.LinearModel;
import com.BrasaLin.Math.SplineModel;
import com.BrasaLin.Math.SurfaceModel;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class JdbcDataPlotPane
    extends JSplitPane
    implements ActionListener, GenericObjectListener.Listener,
               Messenger.Listener, ItemListener, TabInfo
{
  @Override
  public String getTitle() {
    return strings[22];
  }
  
  @Override
  public String getTooltip() {
    return strings[13];
  }
  
  @Override
  public String getIdentifier() {
    return strings[8];
  }
  
  @Override
  public boolean isTabVisible() {
    return true;
  }
  
  protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
  protected JButton refreshButton;
  
  protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper zColumnCombo = new ComboStringListWrapper();
  
  protected JTextField minField = new JTextField("");
  protected JTextField scaleField = new JTextField(strings[21]);
  protected JTextField sampleCountField = new JTextField(strings[2]);
  protected JTextField resolutionField = new JTextField(strings[3]);
  
  protected PlotPanel plotPanel = new PlotPanel(true);
  
  protected JButton modelButton;
  protected JButton splineButton;
  protected JButton regressionButton;
  
  protected Range_Double xRange  = new Range_Double();
  protected Range_Double yRange  = new Range_Double();
  
  protected double[] xValues = null;
  protected double[] yValues = null;
  protected double[] zValues = null;
  
  protected SurfaceModel surfaceModel = null;
  protected SplineModel splineModel = null;
  protected LinearModel linearModel = null;
  
  public JdbcDataPlotPane()
  {
    super(HORIZONTAL_SPLIT);
    
    try {
      this.setRightComponent(plotPanel);
      this.setLeftComponent(createControlPanel());
      
      Messenger.singleton().addListener(this);
      loadTables();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  public JComponent createControlPanel()
  {
    try {
      LinearLayoutWidget controlSplitter = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      
      LinearLayoutWidget controlPanel = controlSplitter.createVertical(0, strings[20], 0);
      controlPanel.addComponent(tableCombo, 0);
      tableCombo.listener().addListener(this);
      refreshButton = controlPanel.createButton(strings[14], this, 0);
      
      GridLayoutWidget grid = controlSplitter.createGridLayoutWidget(0, strings[17], 0);
      
      int y = 0;
      grid.addSimple(y++, new JLabel(strings[23]), xColumnCombo);
      grid.addSimple(y++, new JLabel(strings[19]), yColumnCombo);
      grid.addSimple(y++, new JLabel(strings[5]), zColumnCombo);
      grid.addSimple(y++, new JLabel(strings[6]), resolutionField);
      xColumnCombo.listener().addListener(this);
      yColumnCombo.listener().addListener(this);
      zColumnCombo.listener().addListener(this);
      xColumnCombo.setPreferredSelected("");
      yColumnCombo.setPreferredSelected("");
      zColumnCombo.setPreferredSelected(strings[11]);
      
      JTabbedPane controlTabbedPane = new JTabbedPane();
      
      modelButton = new JButton(strings[12]);
      modelButton.addActionListener(this);
      
      grid = new GridLayoutWidget(0, null);
      y = 0;
      grid.addSimple(y++, new JLabel(strings[24]), minField);
      grid.addSimple(y++, new JLabel(strings[9]), scaleField);
      grid.addSimple(y++, new JLabel(strings[4]), sampleCountField);
      grid.addSimple(y++, new JLabel(" "), modelButton);
      controlTabbedPane.addTab(strings[25], grid);
      
      controlPanel = controlSplitter.createVertical(0, null, 0);
      splineButton = controlPanel.createButton(strings[16], this,
                                                                  0);
      controlPanel.addStretch(10);
      controlTabbedPane.addTab(strings[10], controlPanel);
      
      controlPanel = controlSplitter.createVertical(0, null, 0);
      regressionButton = controlPanel.createButton(strings[7], this,
                                                                    0);
      controlPanel.addStretch(10);
      controlTabbedPane.addTab(strings[0], controlPanel);
      
      controlSplitter.addComponent(controlTabbedPane, 0);
      
      controlSplitter.addStretch(10);
      return controlSplitter;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return null;
  }
  

  protected void loadTables()
  {
    try {
      RefractionHelper helper = RefractionHelper.singleton();
      DatabaseConnection dc = helper.getDatabaseConnection();
      ArrayList<String> tables = dc.getTableNames();
      tableCombo.setStringArray(tables);
      loadColumns();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void loadColumns()
  {
    ArrayList<String> columns;
    try {
      RefractionHelper helper = RefractionHelper.singleton();
      DatabaseConnection dc = helper.getDatabaseConnection();
      ArrayList<String> tables = dc.getTableNames();
      if (tables.size() < 1) {
        xColumnCombo.setStringArray(new ArrayList<String>());
        yColumnCombo.setStringArray(new ArrayList<String>());
        zColumnCombo.setStringArray(new ArrayList<String>());
      } else {
        String tableName = tableCombo.getSelectedString();
        columns = dc.getColumnNames(tableName);
        xColumnCombo.setStringArray(columns);
        yColumnCombo.setStringArray(columns);
        zColumnCombo.setStringArray(columns);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  

  protected void drawPlot()
  {
    try
    {
      PlotCanvas canvas = plotPanel.getCanvas();
      canvas.clear();
      if (surfaceModel != null) {
        plotPanel.setPlotTitle(strings[18]);
        canvas.addLayer(surfaceModel, -9999);
      }
      if (splineModel != null) {
        plotPanel.setPlotTitle(strings[26]);
        canvas.addLayer(splineModel, -9999);
      }
      if (linearModel != null) {
        plotPanel.setPlotTitle(strings[15]);
        canvas.addLayer(linearModel, -9999);
      }
      ViewTransform vt = canvas.getViewTransform();
      vt.fitToLayer(ViewTransform.LayerType.Basemap);
      canvas.refreshPlot();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void collectData()
  {
    try
    {
      xRange.clearRange();
      yRange.clearRange();
      xValues = null;
      yValues = null;
      zValues = null;
      

      RefractionHelper helper = RefractionHelper.singleton();
      String tableName = tableCombo.getSelectedString();
      String xColumnName = xColumnCombo.getSelectedString();
      String yColumnName = yColumnCombo.getSelectedString();
      String zColumnName = zColumnCombo.getSelectedString();
      

      String query = String.format(strings[1], new Object[] { tableName });
      DatabaseConnection dc = helper.getDatabaseConnection();
      Table_Abstract t = dc.executeQuery(tableName, query, Pecos.B);
      
      ArrayList<Integer> readRows = new ArrayList();
      
      int xColumn = t.column_indexOfColumn(xColumnName);
      int yColumn = t.column_indexOfColumn(yColumnName);
      int zColumn = t.column_indexOfColumn(zColumnName);
      
      // Collect the rows that hold values in all three columns
      for (int row = 0; row < t.row_count(); row++) {
        String xValue = t.getString(row, xColumn);
        String yValue = t.getString(row, yColumn);
        String zValue = t.getString(row, zColumn);
        
        boolean valValid = (xValue.length() > 0) && (yValue.length() > 0) && (zValue.length() > 0);
        
        boolean numericValValid = valValid;
        
        try {
          Double.parseDouble(xValue);
          Double.parseDouble(yValue);
          Double.parseDouble(zValue);
          numericValValid = true;
        }
        catch (Exception localException3) { numericValValid = false; }
        
        if (numericValValid) {
          readRows.add(new Integer(row));
        }
      }
      
      if (readRows.size() < 1) {
        return;
      }
      
      xValues = new double[readRows.size()];
      yValues = new double[readRows.size()];
      zValues = new double[readRows.size()];
      
      int index = 0;
      for (Integer readRow : readRows)
      {
        int row = readRow;
        
        xValues[index] = t.getDouble(row, xColumn);
        yValues[index] = t.getDouble(row, yColumn);
        zValues[index] = t.getDouble(row, zColumn);
        xRange.expandRange(xValues[index]);
        yRange.expandRange(yValues[index]);
        index++;
      }
      xRange.addPercentBuffer(10.0D);
      yRange.addPercentBuffer(10.0D);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void fitLinear()
  {
    try {
      clearModels();
      collectData();
      if (xValues == null) return;
      linearModel = new LinearModel();
      linearModel.enabled = true;
      
      linearModel.setData(xValues, yValues, zValues);
      double resolution = Tools_Widget.extractDouble(resolutionField, 100.0D, 20.0D, 2000.0D);
      linearModel.build(2000.0D, resolution, true);
      drawPlot();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void fitSpline() {
    try {
      clearModels();
      collectData();
      if (xValues == null) return;
      splineModel = new SplineModel();
      splineModel.setData(xValues, yValues, zValues);
      double resolution = Tools_Widget.extractDouble(resolutionField, 100.0D, 
              20.0D, 2000.0D);
      splineModel.build(2000.0D, resolution);
      drawPlot();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void fitModel()
  {
    try {
      clearModels();
      collectData();
      double resolution = Tools_Widget.extractDouble(resolutionField, 100.0D, 
              20.0D, 2000.0D);
      if (xValues == null) return;
      surfaceModel = new SurfaceModel();
      surfaceModel.setData(xValues, yValues, zValues);
      
      double minValue = Tools_Widget.extractDouble(minField, 0.0D, 
              0.0D, 100.0D);
      double scale = Tools_Widget.extractDouble(scaleField, 10.0D, 
              1.0D, 100.0D);
      double sampleCount = Tools_Widget.extractDouble(sampleCountField, 100.0D, 
              1.0D, 50000.0D);
      
      surfaceModel.setParameters(minValue, scale, sampleCount);
      
      surfaceModel.build(2000.0D, resolution);
      drawPlot();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void clearModels() {
    surfaceModel = null;
    splineModel = null;
    linearModel = null;
  }
  

  public void itemStateChanged(ItemEvent e) {}
  
  public void actionPerformed(ActionEvent e)
  {
    try {
      if (e.getSource() == refreshButton) {
        loadTables();

      }
      else if (e.getSource() == splineButton) {
        fitSpline();

      }
      else if (e.getSource() == regressionButton) {
        fitLinear();

      }
      else if (e.getSource() == modelButton) { fitModel();
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void handleMessenger(Messenger.Message message, Object o1, Object o2) {}
  
  public void handleGenericObjectListener(Object source, Object message)
  {
    try {
      if (source == tableCombo) {
        loadColumns();
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  

  private static final String[] strings;
  
  // Decodes the string table
  static {
    String[] decoded = new String[27];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
            .length();
    char partLength = '\u0004';
    int position = -1;
    if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
    nextPart: while (true) {
      int key = 36;
      position++;
      String part = encoded.substring(position, position + partLength);
      int pass = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String text = new String(chars).intern();
            switch (pass) {
              case 0:
                decoded[count++] = text;
                if ((position += partLength) < encodedLength) {
                  partLength = encoded.charAt(position);
                  break;
                }
                strings = decoded;
                break nextPart;
              default:
                decoded[count++] = text;
                if ((position += partLength) < encodedLength) {
                  partLength = encoded.charAt(position);
                  continue nextPart;
                }
                encoded = "";
                encodedLength = ""
                        .length();
                partLength = '\u0007';
                position = -1;
                break;
            }
            key = 110;
            position++;
            part = encoded.substring(position, position + partLength);
            pass = 0;
            break;
          }
          int mask;
          switch (index % 7) {
            case 0:
              mask = 127;
              break;
            case 1:
              mask = 4;
              break;
            case 2:
              mask = 55;
              break;
            case 3:
              mask = 23;
              break;
            case 4:
              mask = 3;
              break;
            case 5:
              mask = 41;
              break;
            default:
              mask = 24;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
}
