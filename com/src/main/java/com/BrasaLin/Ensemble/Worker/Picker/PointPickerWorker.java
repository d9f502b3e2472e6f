package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.PickAggregator;
import com.BrasaLin.Refraction.RefractionSetup;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PointPickerWorker
extends EnsembleWorker_Base
implements IParameterWidgetListener, ActionListener, ItemListener
{

  protected Ensemble ensemble = null;
  protected SliderWidget radiusSlider;
  protected JTextField valueField;
  protected javax.swing.JComboBox<String> primaryCombo;
  protected javax.swing.JComboBox<String> secondaryCombo;
  protected javax.swing.JButton actionButton;

  protected JTabbedPane tabs;
  protected JCheckBox checkBox;

  protected JTextField lowerField;
  protected JTextField upperField;
  public  boolean enabledFlag = false;
  public  double lowerBound = 0.0;
  public  double upperBound = 0.0;
  protected float   [] pickValues = null;

  protected String keyName = strings[48];

/*----------------------------------------------------------------------------*/

  public PointPickerWorker()
  {
    try
    {
      initialized = true;
      displayName = strings[21];
      menuGroup = strings[30];
      toolTip = strings[12];
      enabled = true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

/*----------------------------------------------------------------------------*/

  @Override
  public String uniqueID()
  {
    return strings[29];
  }

/*------------------------------------------------------------------------------------------------------------*/

  @Override
  public void handleParameterWidgetChanged(Object key)
  {
    try
    {
      pushParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if(tabs == null) return;
      pushParameters(false);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

/*------------------------------------------------------------------------------------------------------------*/

  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }

  @Override
  public JComponent editorWidget()
  throws Exception
  {
    RefractionSetup[] models = PickerRefraction.loadModels();
    try
    {
      if(tabs == null)
      {

        RefractionSetup rfs = RefractionSetup.getInstance();
        boolean raCapable = rfs.isCapable();

        tabs = new JTabbedPane();
        LinearLayoutWidget vlay = LinearLayoutWidget.vert(3, null);
        tabs.addTab(strings[46], vlay);
        String help = strings[8];
        JLabel label = new JLabel(help);
        label.setBorder(BorderFactory.createRaisedBevelBorder());
        vlay.addComponent(label, 0);

        double dval = 20.0;
        dval = params.double_get(strings[15], dval);

        radiusSlider = new SliderWidget(this, null, strings[38], 0, dval, 0.1, 100.0);
        radiusSlider.setRangeLocked(true);
        Tools_FontChanger.changeSizeOfFont(radiusSlider, -1, null, true);
        vlay.addComponent(radiusSlider, 0);

        primaryCombo = new JComboBox<>();
        secondaryCombo = new JComboBox<>();

        primaryCombo.addItem(strings[28]);
        primaryCombo.addItem(strings[32]);
        primaryCombo.addItem(strings[45]);
        primaryCombo.addItem(strings[31]);
        primaryCombo.addItem(strings[43]);
        primaryCombo.addItem(strings[1]);

        secondaryCombo.addItem(strings[28]);
        secondaryCombo.addItem(strings[32]);
        secondaryCombo.addItem(strings[14]);
        secondaryCombo.addItem(strings[34]);
        secondaryCombo.addItem(strings[13]);
        secondaryCombo.addItem(strings[23]);

        String p = params.string_get(strings[22], strings[14]);
        String s = params.string_get(strings[6], strings[28]);
        primaryCombo.setSelectedItem(p);
        secondaryCombo.setSelectedItem(s);
        primaryCombo.addActionListener(this);
        secondaryCombo.addActionListener(this);

        LinearLayoutWidget vert = vlay.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[27], 0);
        LinearLayoutWidget horz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
        horz.addComponent(new JLabel(strings[42]), 0);
        horz.addComponent(primaryCombo, 10);
        horz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
        horz.addComponent(new JLabel(strings[41]), 0);
        horz.addComponent(secondaryCombo, 10);

        String aprf = "";
if(raCapable)
{
        aprf = strings[36];
        if(models == null)
          aprf = strings[47];
}
else
{
        aprf = strings[47];
}
        actionButton = vlay.createButton(aprf, this, 0);

              vlay = LinearLayoutWidget.vert(3, null);
        tabs.addTab(strings[26], vlay);
    GridLayoutWidget glay = vlay.createGridLayoutWidget(0, strings[17], 0);
        int row = 0;
        checkBox = new JCheckBox(strings[37]);
        checkBox.setSelected(params.bool_get(strings[19], false));
        glay.addComponent(checkBox, row, 1, 1.0, 10.0);
        row += 1;
        lowerField = new JTextField(params.string_get(strings[20], ""));
        upperField = new JTextField(params.string_get(strings[25], strings[11]));
        glay.addSimple(row++, new JLabel(strings[39]), lowerField);
        glay.addSimple(row++, new JLabel(strings[44]), upperField);

        vlay.addStretch(10);

        Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
      }
      return tabs;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

/*------------------------------------------------------------------------------------------------------------*/

  public void markReady()
  {
    try
    {
      params.bool_put(strings[24], true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void pushParameters(boolean broadcastChange)
  {
    try
    {
      if(tabs == null) return;
      params.double_put(strings[9], radiusSlider.getDoubleValue());
      params.string_put(strings[16], primaryCombo.getSelectedItem().toString());
      params.string_put(strings[18], secondaryCombo.getSelectedItem().toString());
      params.bool_put(strings[35], checkBox.isSelected());
      params.double_put(strings[7], Tools_Widget.extractDouble(lowerField, 0.0, 0.0, 1000000.0));
      params.double_put(strings[2], Tools_Widget.extractDouble(upperField, 0.0, 0.0, 1000000.0));
      enabledFlag = params.bool_get(strings[19], false);
      lowerBound = params.double_get(strings[20], 0.0);
      upperBound = params.double_get(strings[25], 1000000.0);
      if(broadcastChange)
        broadcast(this, strings[10]);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public String getColumnName()
  {
    try
    {
      return params.string_get(strings[6], strings[28]);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return "";
    }
  }

/*------------------------------------------------------------------------------------------------------------*/

  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      pushParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if(actionButton == e.getSource())
      {
        broadcast(this, strings[4]);
        return;
      }
      pushParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

/*------------------------------------------------------------------------------------------------------------*/

  @Override
  protected void work(Ensemble ensSource)
  throws Exception
  {
    PickerRefraction.loadModels();
    try
    {
      RefractionSetup rfs = RefractionSetup.getInstance();
      boolean raCapable = rfs.isCapable();

      ensemble = ensSource;

      double search_radius = params.double_get(strings[15], 20.0);
      search_radius = Math.max(search_radius, 0.1);
      search_radius = Math.min(search_radius, 100.0);

      String keyName = params.string_get(strings[22], strings[3]);
      String valueKey = params.string_get(strings[6], strings[0]);

      params.bool_get(strings[40], false);
      double rad = 0.01f * search_radius;
      try
      {
        PickAggregator.aggregate(ensSource, keyName, valueKey, (float) rad);
        ensSource.pickPlotData().addRequiredPick(valueKey);
        if(!raCapable)
          ensSource.pickPlotData().add(valueKey, Color.red, 9, Java2D_PointSymbol.FilledOval);
      }
      catch (Exception ex)
      {
        throw unwrapException(ex);
      }

      hasPicks = true;
      pickName = valueKey;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      workValid = false;
      workError = ex.getMessage();
    }
    try
    {
      if(RefractionSetup.getActive() != null)
      {
        PickerRefraction.storeModels(new RefractionSetup[4]);
      }
    }
    catch (Exception ex)
    {
      throw unwrapException(ex);
    }
  }

/*----------------------------------------------------------------------------*/

  @Override
  public int outputCount()
  {
    return 1;
  }

  @Override
  public boolean outputValid(int index)
  throws Exception
  {
    try
    {
      if(index != 0)
        return false;
      return ensemble != null;
    }
    catch (Exception ex)
    {
      try
      {
        throw unwrapException(ex);
      }
      catch (Exception ex2)
      {
        throw unwrapException(ex2);
      }
    }
  }

  @Override
  public String outputName(int index)
  throws Exception
  {
    try
    {
      if(index == 0)
        return strings[5];
    }
    catch (Exception ex)
    {
      throw unwrapException(ex);
    }
    return strings[33];
  }

  @Override
  public Ensemble output(int index)
  throws Exception
  {
    try
    {
      if(index == 0)
        return ensemble;
      return null;
    }
    catch (Exception ex)
    {
      throw unwrapException(ex);
    }
  }

  public void reloadEditorWidgetFromParams() { }

  private static Exception unwrapException(Exception exception)
  {
    return exception;
  }

  private static final String[] strings;

  // decodes the string table
  static
  {
    String[] stringTable = new String[49];
    int stringTableIndex = 0;
    String composite = "";
    int compositeLength = ""
        .length();
    char chunkLength = '\u0007';
    int chunkStart = -1;
    if (composite.isEmpty()) { java.util.Arrays.fill(stringTable, ""); } else
    outer:
    while (true)
    {
      int seed = 48;
      chunkStart++;
      String chunk = composite.substring(chunkStart, chunkStart + chunkLength);
      int mode = -1;
      while (true)
      {
        char[] chunkChars = chunk.toCharArray();
        int charCount = chunkChars.length;
        int pos = 0;
        while (true)
        {
          if (charCount <= pos)
          {
            String string = new String(chunkChars).intern();
            switch (mode)
            {
              case 0:
                stringTable[stringTableIndex++] = string;
                if ((chunkStart += chunkLength) < compositeLength)
                {
                  chunkLength = composite.charAt(chunkStart);
                  break;
                }
                break outer;
              default:
                stringTable[stringTableIndex++] = string;
                if ((chunkStart += chunkLength) < compositeLength)
                {
                  chunkLength = composite.charAt(chunkStart);
                  continue outer;
                }
                composite = "";
                compositeLength = ""
                    .length();
                chunkLength = '*';
                chunkStart = -1;
                break;
            }
            seed = 13;
            chunkStart++;
            chunk = composite.substring(chunkStart, chunkStart + chunkLength);
            mode = 0;
            break;
          }
          int key;
          switch (pos % 7)
          {
            case 0:
              key = 34;
              break;
            case 1:
              key = 39;
              break;
            case 2:
              key = 67;
              break;
            case 3:
              key = 62;
              break;
            case 4:
              key = 74;
              break;
            case 5:
              key = 60;
              break;
            default:
              key = 21;
              break;
          }
          chunkChars[pos] = (char) (chunkChars[pos] ^ (seed ^ key));
          pos++;
        }
      }
    }
    strings = stringTable;
  }

}
