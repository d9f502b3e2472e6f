package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class NearestReceiverDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
  private static final String[]        STRINGS;

  static
  {
    String[] strings = new String[18];
    int count = decodeBlock(strings, 0, "", '\u0002', 95);
    decodeBlock(strings, count, "", '\f', 48);
    STRINGS = strings;
  }

  protected String                   	 tableName;
  protected RefractionHelper			     refraction;

  protected JButton                    	 cancelButton = new JButton(STRINGS[11]);
  protected JButton                    	 okButton = new JButton(STRINGS[15]);

  protected ComboStringListWrapper     	 keyFieldCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper     	 outputFieldCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper     	 xFieldCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper     	 yFieldCombo = new ComboStringListWrapper();


  // Decodes length-prefixed entries of an encoded block into the target array
  private static int decodeBlock(String[] target, int count, String data, char firstLength, int key)
  {
    int length = data.length();
    int chunkLength = firstLength;
    int position = -1;
    if (data.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
    while (true)
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 51;
            break;
          case 1:
            mask = 81;
            break;
          case 2:
            mask = 80;
            break;
          case 3:
            mask = 73;
            break;
          case 4:
            mask = 66;
            break;
          case 5:
            mask = 81;
            break;
          default:
            mask = 112;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= length)
      {
        return count;
      }
      chunkLength = data.charAt(position);
    }
  }


  public NearestReceiverDialog(String tableName)
  {
    try
    {
      this.tableName = tableName;
      refraction = RefractionHelper.getInstance();

      // Create layout
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      int row = 0;
      GridLayoutWidget layoutWidget = lw.createGridLayoutWidget(3, STRINGS[14], 0);
      layoutWidget.addSimple(row++, new JLabel(STRINGS[2]), xFieldCombo);
      layoutWidget.addSimple(row++, new JLabel(STRINGS[10]), yFieldCombo);
      layoutWidget.addSimple(row++, new JLabel(STRINGS[16]), outputFieldCombo);

      LinearLayoutWidget panelWidget = lw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[8], 0);
      panelWidget.addComponent(keyFieldCombo, 0);

      LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonPanel.addStretch(10);
      buttonPanel.addComponent(okButton, 0);
      buttonPanel.addComponent(cancelButton, 0);
      buttonPanel.addStretch(10);

      // Add listeners
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      // Add components to content pane
      getContentPane().add(lw, STRINGS[17]);
      getContentPane().add(buttonPanel, STRINGS[6]);

      // Configure the dialog
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      pack();
      populateFieldLists();
      setSize(getSize().width + 200, getSize().height);
      setTitle(STRINGS[12]);
      setLocationRelativeTo(null);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }


  public void showDialog()
  {
    try
    {
      try
      {
        populateFieldLists();
      }
      catch (Exception e) {}

      setVisible(true);
      requestFocus();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }


  protected void populateFieldLists()
  {
    try
    {
      String primaryKey = refraction.getPrimaryKey();
      ArrayList<String> primaryKeyColumns = refraction.getPrimaryKeyColumns(primaryKey, true);
      keyFieldCombo.setStringArray(primaryKeyColumns);

      ArrayList<String> allColumns = refraction.getDatabase().getColumnNames(tableName);
      outputFieldCombo.setStringArray(allColumns);
      xFieldCombo.setStringArray(allColumns);
      yFieldCombo.setStringArray(allColumns);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }


  protected DatabaseConnection getDatabaseConnection()
  {
    try
    {
      RefractionHelper refraction = RefractionHelper.getInstance();
      return refraction.getConnection();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return null;
  }


  public void handleGenericObjectListener(Object source, Object sourceParent)
  {


  }


  protected boolean assignNearestReceivers()
  {
    // Rows are only processed while this flag is set
    boolean enabled = TableTabbedPane.isInitialized();

    try
    {
      // Get names of the columns indicated on the dialog
      String keyFieldName = keyFieldCombo.getSelectedString();
      String outputFieldName = outputFieldCombo.getSelectedString();
      String xFieldName = xFieldCombo.getSelectedString();
      String yFieldName = yFieldCombo.getSelectedString();

      // Load relevant data for this dialog
      String sql = String.format(STRINGS[4], xFieldName, yFieldName, outputFieldName, tableName + STRINGS[0], tableName);
      Table_Abstract table = refraction.getDatabase().loadTable(tableName, sql, Pecos.B);

      // Find index of relevant fields
      int sIndex = table.column_indexOfColumn(xFieldName);
      int rIndex = table.column_indexOfColumn(yFieldName);
      int sourceKeyIndex = table.column_indexOfColumn(outputFieldName);

      // Get shot locations
      Table_Abstract sourceTable = refraction.shotTable();
      int sxIndex = sourceTable.column_indexOfColumn(STRINGS[13]);
      int syIndex = sourceTable.column_indexOfColumn(STRINGS[1]);
      int s_key_index = sourceTable.column_indexOfColumn(keyFieldName);
      sourceTable.column_indexOfColumn(STRINGS[3]);

      // Get receiver locations
      Table_Abstract receiverTable = refraction.receiverTable();
      int rxIndex = receiverTable.column_indexOfColumn(STRINGS[5]);
      int ryIndex = receiverTable.column_indexOfColumn(STRINGS[9]);
      int r_key_index = receiverTable.column_indexOfColumn(keyFieldName);
      receiverTable.column_indexOfColumn(STRINGS[7]);

      // Iterate over rows in table
      for (int row = 0; row < table.row_count(); row++)
      {
        // Get spatial location of each record in output table
        double sx = table.getDouble(row, sIndex);
        double sy = table.getDouble(row, rIndex);

        if (!enabled) return false;

        // Loop over shot points to find nearest location
        double min_distance = 1.0E50;
        double shortestSourcePointKey = 0;
        for (int srow = 0; srow < sourceTable.row_count(); srow++)
        {
          double dx = sx - sourceTable.getDouble(srow, sxIndex);
          double dy = sy - sourceTable.getDouble(srow, syIndex);
          double distance = (dx * dx) + (dy * dy);
          if (distance < min_distance)
          {
            min_distance = distance;
            shortestSourcePointKey = sourceTable.getDouble(srow, s_key_index);
          }
        }

        // Loop over receiver points to find nearest location
        for (int rrow = 0; rrow < receiverTable.row_count(); rrow++)
        {
          double dx = sx - receiverTable.getDouble(rrow, rxIndex);
          double dy = sy - receiverTable.getDouble(rrow, ryIndex);
          double distance = (dx * dx) + (dy * dy);
          if (distance < min_distance)
          {
            min_distance = distance;
            shortestSourcePointKey = receiverTable.getDouble(rrow, r_key_index);
          }
        }

        // Assign key of the nearest point to output field
        table.putDouble(row, sourceKeyIndex, shortestSourcePointKey);
      }

      // Save changes to table
      refraction.getDatabase().saveTable(table, outputFieldName);
      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return false;
  }


  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == okButton)
      {
	      boolean saved = assignNearestReceivers();
	      if (!saved) return;
        dispose();
      }
      else if (e.getSource() == cancelButton)
      {
	    	dispose();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
}
