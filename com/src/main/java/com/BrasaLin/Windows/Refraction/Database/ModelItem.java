package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ModelItem
  extends JDialog
  implements GenericObjectListener.Listener, ActionListener
{
  private static final String[] stringTable;
  
  protected RefractionHelper refraction;
  
  protected JButton closeButton = new JButton(stringTable[19]);
  
  protected JButton applyButton = new JButton(stringTable[8]);
  
  protected JCheckBox shotCheckBox = new JCheckBox(stringTable[17]);
  
  protected JCheckBox receiverCheckBox = new JCheckBox(stringTable[11]);
  
  protected ComboStringListWrapper selectionCombo = new ComboStringListWrapper();
  
  protected JTextField valueField = new JTextField(stringTable[27]);
  
  protected JLabel statusLabel = new JLabel(stringTable[0]);
  
  public ModelItem()
  {
    try
    {
      this.refraction = RefractionHelper.getInstance();
      

      getContentPane().setLayout(new BorderLayout());
      

      LinearLayoutWidget master_panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      


      LinearLayoutWidget list_panel = master_panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, stringTable[25], 0);
      

      list_panel.addComponent(this.selectionCombo, 0);
      list_panel.addComponent(this.statusLabel, 0);
      

      this.selectionCombo.listener().addListener(this);
      

      this.selectionCombo.setPreferredSelected(stringTable[21]);
      


      LinearLayoutWidget fill_panel = master_panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, stringTable[6], 0);
      


      GridLayoutWidget value_panel = fill_panel.createGridLayoutWidget(3, 0);
      

      value_panel.addSimple(0, new JLabel(stringTable[22]), this.valueField);
      


      list_panel = master_panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, stringTable[24], 0);
      

      list_panel.addComponent(this.shotCheckBox, 0);
      list_panel.addComponent(this.receiverCheckBox, 0);
      

      this.shotCheckBox.addActionListener(this);
      this.shotCheckBox.setSelected(true);
      this.receiverCheckBox.addActionListener(this);
      this.receiverCheckBox.setSelected(true);
      

      LinearLayoutWidget button_panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      

      button_panel.addStretch(10);
      button_panel.addComponent(this.applyButton, 0);
      button_panel.addComponent(this.closeButton, 0);
      button_panel.addStretch(10);
      

      this.applyButton.addActionListener(this);
      this.closeButton.addActionListener(this);
      

      getContentPane().add(master_panel, stringTable[18]);
      getContentPane().add(button_panel, stringTable[4]);
      

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(2);
      pack();
      


      refreshList();
      

      setTitle(stringTable[10]);
      


      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  protected void refreshList()
  {
    try
    {
      ArrayList<String> list = null;
      boolean build_receiver_table = this.receiverCheckBox.isSelected();
      boolean build_shot_table = this.shotCheckBox.isSelected();
      
      if ((build_shot_table) && (!build_receiver_table))
      {
        list = getDatabase().listTables(stringTable[2]);
      }
      if ((!build_shot_table) && (build_receiver_table))
      {
        list = getDatabase().listTables(stringTable[15]);
      }
      if ((build_shot_table) && (build_receiver_table))
      {
        list = getDatabase().query(stringTable[5], stringTable[29]);
      }
      this.selectionCombo.setEnabled(list != null);
      if (list != null) {
        this.selectionCombo.setStringArray(list);
      }
      validateInput();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  protected void applyValue()
  {
    try
    {
      if (!validateInput()) {
        return;
      }
      String property_to_change = this.selectionCombo.getSelectedString();
      setCursor(Cursor.getPredefinedCursor(3));
      if (this.receiverCheckBox.isSelected())
      {
        applyToTable(this.refraction.receiverTable());
        getDatabase().updateColumn(this.refraction.receiverTable(), property_to_change);
      }
      if (this.shotCheckBox.isSelected())
      {
        applyToTable(this.refraction.shotTable());
        getDatabase().updateColumn(this.refraction.shotTable(), property_to_change);
      }
      this.refraction.commit();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    try
    {
      setCursor(Cursor.getPredefinedCursor(0));
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  protected void applyToTable(Table_Abstract table)
  {
    try
    {
      Polygon selection_polygon = this.refraction.getSelectionPolygon();
      String property_to_change = this.selectionCombo.getSelectedString();
      String table_name = table.name();
      



      double value = Tools_Widget.extractDouble(this.valueField, 0.0D, -1.E+030D, 1.E+030D);
      

      int x_col = table.column_indexOfColumn(stringTable[3]);
      int y_col = table.column_indexOfColumn(stringTable[20]);
      

      int value_col = table.column_indexOfColumn(property_to_change);
      
      for (int row_count = 0; row_count < table.row_count(); row_count++)
      {
        double old_value = table.getDouble(row_count, value_col);
        

        double x = table.getDouble(row_count, x_col);
        double y = table.getDouble(row_count, y_col);
        if (selection_polygon.containsPoint(x, y)) {
          table.putDouble(row_count, value_col, value);
        }
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  protected boolean validateInput()
  {
    try
    {
      boolean valid_tables = (this.receiverCheckBox.isSelected()) || (this.shotCheckBox.isSelected());
      
      this.applyButton.setEnabled(false);
      if (!valid_tables)
      {
        this.statusLabel.setText(stringTable[14]);
        this.statusLabel.setForeground(Color.red);
        return false;
      }
      if (!this.selectionCombo.isEnabled())
      {
        this.statusLabel.setText(stringTable[12]);
        this.statusLabel.setForeground(Color.red);
        return false;
      }
      String property_name = this.selectionCombo.getSelectedString();
      boolean invalid_field = (property_name.equalsIgnoreCase(stringTable[16])) || (property_name
        .equalsIgnoreCase(stringTable[26])) || (property_name
        .equalsIgnoreCase(stringTable[28])) || (property_name
        .equalsIgnoreCase(stringTable[13])) || (property_name
        .equalsIgnoreCase(stringTable[23])) || (property_name
        .equalsIgnoreCase(stringTable[1])) || (property_name
        .equalsIgnoreCase(stringTable[9]));
      if (invalid_field)
      {
        this.statusLabel.setText(stringTable[7]);
        this.statusLabel.setForeground(Color.red);
        

        return false;
      }
      this.statusLabel.setText(stringTable[30]);
      this.statusLabel.setForeground(Color.blue);
      this.applyButton.setEnabled(true);
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return false;
  }
  
  protected DatabaseConnection getDatabase()
  {
    try
    {
      return RefractionHelper.getInstance().getConnection();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  public void handleGenericObjectListener(Object source, Object data)
  {
    try
    {
      validateInput();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if ((e.getSource() == this.receiverCheckBox) || (e.getSource() == this.shotCheckBox))
      {
        refreshList();
        return;
      }
      if (e.getSource() == this.applyButton)
      {
        applyValue();
        return;
      }
      if (e.getSource() == this.closeButton)
      {
        dispose();
        return;
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  // Decodes the encoded string table: segments of the first key use mask 111, those of the second key mask 20.
  static
  {
    String[] table = new String[31];
    int index = 0;
    String key = "";
    int s = key.length();
    char c = 2;
    int a = 111;
    boolean second_key = false;
    int i = -1;
    if (key.isEmpty()) { java.util.Arrays.fill(table, ""); } else
    for (;;)
    {
      i++;
      String trunk = key.substring(i, i + c);
      char[] chars = trunk.toCharArray();
      int limit = chars.length;
      for (int y = 0; limit > y; y++)
      {
        int salt;
        switch (y % 7)
        {
        case 0: 
          salt = 6;
          break;
        case 1: 
          salt = 28;
          break;
        case 2: 
          salt = 21;
          break;
        case 3: 
          salt = 33;
          break;
        case 4: 
          salt = 94;
          break;
        case 5: 
          salt = 116;
          break;
        default: 
          salt = 44;
        }
        chars[y] = (char)(chars[y] ^ (a ^ salt));
      }
      table[(index++)] = new String(chars).intern();
      i += c;
      if (i < s)
      {
        c = key.charAt(i);
        continue;
      }
      if (second_key) {
        break;
      }
      key = "";
      s = key.length();
      c = '\004';
      a = 20;
      i = -1;
      second_key = true;
    }
    stringTable = table;
  }
}
