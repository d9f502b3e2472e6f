package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.JDBC.TableImportDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class VolumeInterpolationPanel extends LinearLayoutWidget implements ListSelectionListener,ActionListener,GenericObjectListener.Listener,TabInfo{

  protected JButton editButton;
  protected JTable table;
  protected ComboStringListWrapper tableNameCombo;
  protected ComboStringListWrapper xColumnCombo;
  protected ComboStringListWrapper yColumnCombo;
  protected ComboStringListWrapper valueColumnCombo;
  protected JButton calculateButton;

  protected double [] sourceX;
  protected double [] sourceY;
  protected double [] sourceValue;
  protected int sourceValueCount;

  public VolumeInterpolationPanel() {
    super(Direction.Horizontal,3,null);
    table=new JTable();
    tableNameCombo=new ComboStringListWrapper();
    xColumnCombo=new ComboStringListWrapper();
    yColumnCombo=new ComboStringListWrapper();
    valueColumnCombo=new ComboStringListWrapper();
    calculateButton=new JButton(lookupStrings[7]);
    try{
      LinearLayoutWidget panel=createVertical(3,null,0);
      LinearLayoutWidget panelSub=panel.createVertical(0,lookupStrings[9],0);
      editButton=panelSub.createButton(lookupStrings[3],this,10);
      panelSub=panel.createVertical(0,lookupStrings[14],0);
      panelSub.addComponent(tableNameCombo,2);
      tableNameCombo.listener().addListener(this);
      GridLayoutWidget panelGrid=panel.createGridLayoutWidget(0,lookupStrings[8],0);
      int col=0;
      panelGrid.addSimple(col++,new JLabel(lookupStrings[10]),xColumnCombo);
      panelGrid.addSimple(col++,new JLabel(lookupStrings[4]),yColumnCombo);
      panelGrid.addSimple(col++,new JLabel(lookupStrings[5]),valueColumnCombo);
      panelGrid.addSimple(col++,new JLabel(" "),calculateButton);
      calculateButton.addActionListener(this);
      panel.addStretch(10);
      table.setGridColor(Color.LIGHT_GRAY);
      table.setShowGrid(true);
      addComponent(new JScrollPane(table),10);
      table.getSelectionModel().addListSelectionListener(this);
      table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      loadTableNames();
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected DatabaseConnection getDatabase() {
    return ProjectVolume.getInstance().getDatabase();
  }

  public void handleGenericObjectListener(Object objectBroadcasting,Object parameter){
    try{
      refreshTable();
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected void refreshTable(){
    try{
      table.setModel(new DefaultTableModel());
      String tableName=tableNameCombo.getSelectedString();
      if(tableName==null) return;
      if(tableName.length()<1) return;
      String tableAlias=lookupStrings[0]+tableName;
      Table_Abstract table=getDatabase().loadTable(tableName,tableAlias,Pecos.B);
      this.table.setModel(new TableModelAdapter(table));
      ArrayList<String> columnNames=getDatabase().getColumnNames(tableName);
      xColumnCombo.setStringArray(columnNames);
      yColumnCombo.setStringArray(columnNames);
      valueColumnCombo.setStringArray(columnNames);
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected void loadTableNames() {
    try{
      ArrayList<String> names=getDatabase().getTableNames();
      tableNameCombo.setStringArray(names);
      refreshTable();
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
  }

  protected void computeVolume(){
    int x;
    RefractionHelper [] trace=SqlTextSink.getEntries();
    int i;
    int n;
    String xValue;
    String yValue;
    String vValue;
    int xCol;
    int yCol;
    int vCol;
    Table_Abstract table;

    try{
      String tableName=tableNameCombo.getSelectedString();
      if(tableName==null) return;
      if(tableName.length()<1) return;
      String tableAlias=lookupStrings[15]+tableName;
      table=getDatabase().loadTable(tableName,tableAlias,Pecos.B);
      if(table.row_count()<1) return;
      i=0;
      sourceX=new double [table.row_count()];
      sourceY=new double [table.row_count()];
      sourceValue=new double [table.row_count()];
      xCol=table.column_indexOfColumn(xColumnCombo.getSelectedString());
      yCol=table.column_indexOfColumn(yColumnCombo.getSelectedString());
      vCol=table.column_indexOfColumn(valueColumnCombo.getSelectedString());
      n=table.row_count();
      for(x=0;x<n;x++) {
        xValue=table.getString(x,xCol);
        yValue=table.getString(x,yCol);
        vValue=table.getString(x,vCol);
        try{
          if(trace==null) return;
          if(Tools_Strings.canConvertToDouble(xValue)) {
            if(Tools_Strings.canConvertToDouble(yValue)) {
              if(Tools_Strings.canConvertToDouble(vValue)) {
                sourceX[i]=Double.parseDouble(xValue);
                sourceY[i]=Double.parseDouble(yValue);
                sourceValue[i]=Double.parseDouble(vValue);
                i++;
              }
            }
          }
        } catch(Exception bug) {
          throw wrapException(bug);
        }
      }
      sourceValueCount=i;
      RefractionHelper helper=RefractionHelper.getInstance();
      interpolateColumn(helper.shotTable());
      interpolateColumn(helper.receiverTable());      
      helper.getTableEditor().setSourceColumn(helper.shotTable(),valueColumnCombo.getSelectedString());
      helper.getTableEditor().setSourceColumn(helper.receiverTable(),valueColumnCombo.getSelectedString());
      helper.reset();
      sourceX=null;
      sourceY=null;
      sourceValue=null;
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected void interpolateColumn(Table_Abstract table){
    int x;
    int y;
    RefractionHelper [] trace=SqlTextSink.getEntries();
    int xCol;
    int yCol;
    int vCol;
    double weight;
    double weightTot;
    double location;
    double locationX;
    double locationY;
    double distanceX2;
    double distanceY2;
    double valueTot;

    try{
      xCol=table.column_indexOfColumn(lookupStrings[13]);
      yCol=table.column_indexOfColumn(lookupStrings[1]);
      vCol=table.column_append(valueColumnCombo.getSelectedString(),DataType.Double);
      for(x=0;x<table.row_count();x++) {
        valueTot=0.0;
        weightTot=1e-60;
        locationX=table.getDouble(x,xCol);
        locationY=table.getDouble(x,yCol);
        if(trace==null) return;
        for(y=0;y<sourceValueCount;y++) {
          distanceX2=locationX-sourceX[y];
          distanceY2=locationY-sourceY[y];
          /*
           *  Squared inverse-distance weight, softened by 1000
           */
          weight=1000.0/(1000.0+distanceX2*distanceX2+distanceY2*distanceY2);
          weight=weight*weight;
          valueTot=valueTot+weight*sourceValue[y];
          weightTot=weightTot+weight;
          if(trace==null) break;
        }
        location=valueTot/weightTot;
        table.putDouble(x,vCol,location);
        if(trace==null) break;
      }
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try{
      if(e.getSource()==calculateButton)
        computeVolume();
      else
        if(e.getSource()==editButton){
          new TableImportDialog(null,lookupStrings[11],getDatabase(),true);
          loadTableNames();
        }
    } catch(Exception bug) {
      ExceptionMonitor.add(bug);
    }
  }

  private static Exception wrapException(Exception e){
    return e;
  }

  //region ::TabInfo Interface
  @Override
  public String getIdentifier(){
    return lookupStrings[2];
  }//getTabCategory

  @Override
  public String getTitle(){
    return lookupStrings[6];
  }//getTabTitle

  @Override
  public String getTooltip(){
    return lookupStrings[12];
  }//getTabDescription

  @Override
  public boolean isTabVisible(){
    return true;
  }//isTabAvailable
  //endregion

  //region ::Lookup
  private static final String [] lookupStrings;
  static{
    String [] decoded=new String [16];
    int count=0;
    String packed="";
    int packedLength=packed.length();
    char chunkLength='\u000e';
    int key=22;
    int position=-1;
    boolean lastSegment=false;
    if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    while(true){
      position++;
      String chunk=packed.substring(position,position+chunkLength);
      decoded[count++]=decode(chunk,key);
      position+=chunkLength;
      if(position<packedLength){
        chunkLength=packed.charAt(position);
        continue;
      }
      if(lastSegment) break;
      lastSegment=true;
      packed="";
      packedLength=packed.length();
      chunkLength='\u001c';
      key=100;
      position=-1;
    }
    lookupStrings=decoded;
  }

  private static String decode(String chunk,int key){
    char [] chars=chunk.toCharArray();
    for(int index=0;index<chars.length;index++){
      int mask;
      switch(index%7){
        case 0:
          mask=104;
          break;
        case 1:
          mask=92;
          break;
        case 2:
          mask=3;
          break;
        case 3:
          mask=113;
          break;
        case 4:
          mask=1;
          break;
        case 5:
          mask=120;
          break;
        default:
          mask=126;
          break;
      }
      chars[index]=(char)(chars[index]^(key^mask));
    }
    return new String(chars).intern();
  }
  //endregion
}
