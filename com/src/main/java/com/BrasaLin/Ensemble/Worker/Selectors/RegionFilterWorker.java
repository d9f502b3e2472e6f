package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class RegionFilterWorker extends EnsembleWorker_Base implements
    GenericObjectListener.Listener, ActionListener, IParameterWidgetListener,
    ItemListener {
  protected Ensemble ensemble = null;
  protected LinearLayoutWidget layoutWidget;
  protected JCheckBox firstCheckBox;
  protected JCheckBox secondCheckBox;
  protected JCheckBox thirdCheckBox;
  private static final String[] stringTable;

  @Override
  public String uniqueID() {
    return stringTable[18];
  }

  public RegionFilterWorker() {
    try {
      this.enabledByDefault = false;
      this.displayName = stringTable[11];
      this.category = stringTable[14];
      this.description = stringTable[13];
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
    }
  }

  public void handleGenericObjectListener(Object sender, Object object) {
  }

  public void handleParameterWidgetChanged(Object obj) {
    try {
      publishValues(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected void publishValues(boolean broadcast) {
    try {
      parameters.bool_put(stringTable[15], firstCheckBox.isSelected());
      parameters.bool_put(stringTable[5], secondCheckBox.isSelected());
      parameters.bool_put(stringTable[4], thirdCheckBox.isSelected());
      if (broadcast) {
        this.broadcast(this, stringTable[1]);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent obj) {
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      publishValues(true);
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
  }

  public void reloadEditorWidgetFromParams() {
  }

  @Override
  public void getParametersFromWidget() {
    try {
      if (layoutWidget == null) {
        return;
      }
      publishValues(false);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public boolean hasEditorWidget() {
    return true;
  }

  @Override
  public JComponent editorWidget() throws Exception {
    try {
      if (layoutWidget == null) {
        layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        this.firstCheckBox = new JCheckBox(stringTable[6]);
        this.secondCheckBox = new JCheckBox(stringTable[12]);
        this.thirdCheckBox = new JCheckBox(stringTable[7]);
        this.firstCheckBox.addActionListener(this);
        this.secondCheckBox.addActionListener(this);
        this.thirdCheckBox.addActionListener(this);
        layoutWidget.addComponent(this.firstCheckBox, 0);
        layoutWidget.addComponent(this.secondCheckBox, 0);
        layoutWidget.addComponent(this.thirdCheckBox, 0);
        layoutWidget.addStretch(10);
        Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);
      }
      return layoutWidget;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  protected void work(Ensemble ensemble2) throws Exception {
    String[] sb = ValueRangeSelector.getStringBuffer();
    try {
      ensemble = ensemble2;
      boolean requireFirstInside = this.parameters.bool_get(stringTable[0], false);
      boolean requireSecondInside = this.parameters.bool_get(stringTable[19], false);
      boolean requireMidInside = this.parameters.bool_get(stringTable[10], false);

      Polygon polygon = RefractionHelper.getInstance().getPolygon();
      if (polygon == null) {
        return;
      }

      int xIndex1 = this.ensemble.dictionary()
          .getEntryIndex(stringTable[0], stringTable[16]);
      int yIndex1 = this.ensemble.dictionary()
          .getEntryIndex(stringTable[0], stringTable[2]);
      int xIndex2 = this.ensemble.dictionary()
          .getEntryIndex(stringTable[19], stringTable[8]);
      int yIndex2 = this.ensemble.dictionary()
          .getEntryIndex(stringTable[19], stringTable[17]);

      int index = this.ensemble.traceCount() - 1;
      do {
        if (index < 0) {
          return;
        }
        double x1 = this.ensemble.trace(index).header().getDouble(xIndex1);
        double y1 = this.ensemble.trace(index).header().getDouble(yIndex1);
        double x2 = this.ensemble.trace(index).header().getDouble(xIndex2);
        double y2 = this.ensemble.trace(index).header().getDouble(yIndex2);
        double xm = 0.5 * (x1 + x2);
        double ym = 0.5 * (y1 + y2);

        boolean firstInside = polygon.containsPoint(x1, y1);
        boolean secondInside = polygon.containsPoint(x2, y2);
        boolean midInside = polygon.containsPoint(xm, ym);

        boolean shouldKeep = true;
        if (sb == null) {
          return;
        }
        if (requireFirstInside) {
          shouldKeep = shouldKeep && firstInside;
        }
        if (requireSecondInside) {
          shouldKeep = shouldKeep && secondInside;
        }
        if (requireMidInside) {
          shouldKeep = shouldKeep && midInside;
        }

        if (!shouldKeep) {
          this.ensemble.removeTrace(index);
        }
        index--;
      } while (sb != null);
      RefractionHelper.setMessage("");
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      this.workSucceeded = false;
      this.errorMessage = e.getMessage();
    }
  }

  public int outputCount() {
    return 1;
  }

  public String outputName(int index) throws Exception {
    try {
      if (index == 0) {
        return stringTable[9];
      }
    } catch (Exception e) {
      throw e;
    }
    return stringTable[3];
  }

  public boolean outputValid(int index) throws Exception {
    try {
      if (index != 0) {
        return false;
      }
      return ensemble != null;
    } catch (Exception e) {
      throw e;
    }
  }

  @Override
  public Ensemble output(int index) throws Exception {
    try {
      if (index == 0) {
        return ensemble;
      }
      return null;
    } catch (Exception e) {
      throw e;
    }
  }

  private static String[] fillStringTable() {
    String[] table = new String[20];
    int count = decodeChunks(table, 0, "", '\u0004', 125);
    decodeChunks(table, count, "", '\u001e', 24);
    return table;
  }

  // Each further chunk is preceded by a character holding its length.
  private static int decodeChunks(String[] table, int count, String data, int chunkLength, int key) {
    int[] mask = {40, 57, 70, 21, 79, 78, 110};
    int dataLength = data.length();
    int pos = -1;
    if (data.isEmpty()) { java.util.Arrays.fill(table, ""); return count; } else
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
      }
      table[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= dataLength) {
        return count;
      }
      chunkLength = data.charAt(pos);
    }
  }

  static {
    stringTable = fillStringTable();
  }
}
