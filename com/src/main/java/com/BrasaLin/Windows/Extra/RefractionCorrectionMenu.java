package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.MonitorHeartBeat;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RefractionCorrectionMenu implements ActionListener {

  protected JMenu       menu;
  protected JMenuItem   menuItem;
  protected InputFormDialog window;



  public RefractionCorrectionMenu(final JMenuBar menuBar) { // Constructor with the menu-bar to append menu(s) to.

    menu = new JMenu(strings[6]);
    try{
      MonitorHeartBeat.getInstance();
      menuBar.add(menu);
      menuItem = createMenuItem(menu, strings[13]);
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }



  protected JMenuItem createMenuItem(JMenu menu, String item){ // Convenience function for adding a menu-item.

    JMenuItem menuItem = null;
    try{
      menuItem = new JMenuItem(item);
      menu.add(menuItem);
      menuItem.addActionListener(this);
    }catch(Exception e){
      ExceptionMonitor.add(e);
      return null;
    }
    return menuItem;
  }



  public void actionPerformed(ActionEvent event) {

    try{
      SharedApplicationData.singleton().getComponentManager();
      if(event.getSource() != menuItem) return;
      runCalculation();
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }


  public Table_Abstract loadTable(DatabaseConnection db, String rolln, String fname, double scale){

    try{
      String query, roln = rolln + strings[11];
      query = String.format(strings[1], fname, roln, rolln, fname, Double.toString(scale));
      return db.queryTable(rolln, query, Pecos.B);
    }catch(Exception e){
      ExceptionMonitor.add(e);
      return null;
    }
  }



  protected void runCalculation() { // Grids the values of both tables and subtracts the gridded values from them.

    GridInterpolator gridInterpolator;

    try{
      try{
        if(window == null) window = new InputFormDialog(null, strings[2], strings[8], strings[7], strings[15]);
      }catch(Exception e){
        throw e;
      }
      window.display();
      if(!window.confirmed) return;

      double vSpace;
      vSpace = window.getFieldDouble(1, 500.0f, 100.0f, 10000.0f);
      window.getFieldDouble(0, 5000.0f, 600.0f, 10000.0f);

      DatabaseConnection db = MonitorHeartBeat.getInstance().getDatabase();
      Table_Abstract UTM_Rcv = loadTable(db, strings[3], strings[4], -1000.0f);
      Table_Abstract UTM_Shot = loadTable(db, strings[12], strings[10], -1000.0f);
      Grid3D_Conversion grid = new Grid3D_Conversion();
      grid.setBinSize(vSpace, vSpace);
      MonitorHeartBeat model = MonitorHeartBeat.getInstance();
      double inLineAng = FileUtils.computeInlineAngle(model.shotTable(), model.receiverTable());
      grid.setInlineAngle(inLineAng);
      FileUtils.fitGrid(grid, vSpace * 2.0f);
      gridInterpolator = new GridInterpolator(grid);
      gridInterpolator.initialize(0);

      applyValues(UTM_Rcv, gridInterpolator, strings[10]);
      applyValues(UTM_Shot, gridInterpolator, strings[10]);

      gridInterpolator.interpolate(1, false);
      gridInterpolator.smooth(1);

      applyCorrection(UTM_Rcv, gridInterpolator, strings[10]);
      applyCorrection(UTM_Shot, gridInterpolator, strings[10]);

    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }

  protected void applyCorrection(Table_Abstract table, GridInterpolator gridInterpolator, String columnName) {
      try{
          String s = getKey();
          int X,Y,cIdx4;
          double valueDbl, xDbl,yDbl;
          X = table.column_indexOfColumn(strings[0]);
          Y = table.column_indexOfColumn(strings[5]);
          cIdx4 = table.column_indexOfColumn(columnName);
          for(int idx = 0; idx < table.row_count(); ++idx){
            xDbl = table.getDouble(idx, X);
            yDbl = table.getDouble(idx, Y);
            valueDbl = table.getDouble(idx, cIdx4);
            valueDbl -= gridInterpolator.valueAt(xDbl, yDbl);
            try{
              table.putDouble(idx, cIdx4, valueDbl);
            }catch(Exception e) {
                throw e;
            }
            if(s != null || s != null) return; // with a key set only the first row is handled
          }
      }catch(Exception e){
          ExceptionMonitor.add(e);
      }
  }

  protected void applyValues(Table_Abstract table, GridInterpolator gridInterpolator, String columnName) {
    try{
        String s = getKey();
        int X,Y,cIdx4;
        double valueDbl, xDbl,yDbl;

        X = table.column_indexOfColumn(strings[14]);
        Y = table.column_indexOfColumn(strings[9]);
        cIdx4 = table.column_indexOfColumn(columnName);
        for(int idx = 0; idx < table.row_count(); ++idx){
            xDbl = table.getDouble(idx, X);
            yDbl = table.getDouble(idx, Y);
            valueDbl = table.getDouble(idx, cIdx4);
            try{
                gridInterpolator.addValue(xDbl, yDbl, (float)valueDbl, (float)1);
            }catch(Exception e) {
                throw e;
            }
            if(s != null || s != null) return; // with a key set only the first row is handled
        }
      }catch(Exception e){
        ExceptionMonitor.add(e);
      }
  }


  public static void setKey(String k) {
    RefractionCorrectionMenu.key = k;
  }


  public static String getKey() {
    return key;
  }

  private static String key;
  static {
    setKey(null);
  }



  private static final String[] strings = decodeStrings();

  private static String[] decodeStrings() { // Decodes the class's string table.
    String[] decoded = new String[16];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0007';
    int pos = -1;
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); return decoded; } else
    outer:
    while(true) {
      int xorKey = 112;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while(true) {
        char[] chars = chunk.toCharArray();
        for(int idx = 0; idx < chars.length; ++idx) {
          int mask;
          switch(idx % 7) {
            case 0:
              mask = 124;
              break;
            case 1:
              mask = 109;
              break;
            case 2:
              mask = 52;
              break;
            case 3:
              mask = 107;
              break;
            case 4:
              mask = 79;
              break;
            case 5:
              mask = 87;
              break;
            default:
              mask = 34;
              break;
          }
          chars[idx] = (char) (chars[idx] ^ (xorKey ^ mask));
        }
        String value = new String(chars).intern();
        switch(stage) {
          case 0:
            decoded[count++] = value;
            if((pos += chunkLength) < dataLength) {
              chunkLength = data.charAt(pos);
              break;
            }
            return decoded;
          default:
            decoded[count++] = value;
            if((pos += chunkLength) < dataLength) {
              chunkLength = data.charAt(pos);
              continue outer;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0007';
            pos = -1;
            break;
        }
        xorKey = 22;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        stage = 0;
      }
    }
  }
}
