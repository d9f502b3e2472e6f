/*
 * Shows a modal dialog that copies numeric values from a column chosen on the first side into a
 * column chosen on the second side, matching rows through an integer key column. Picking a table
 * fires handleGenericObjectListener, and toggling either checkbox fires actionPerformed; both
 * reload the column lists from RefractionHelper, and the checkbox pair decides which field names
 * are offered. Apply checks the target column, asks for confirmation, then runs mergeTables once
 * for each checked box. Each run queries both tables, maps keys to row indices, overwrites the
 * target cells and writes the column back. Every caption, layout constraint and query format is
 * read from the static labels table.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TableMergeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
  protected ComboStringListWrapper secondTableCombo;
  /**
   * includeRowsBox and includeColumnsBox together choose which field names fill both column combos
   * and which mergeTables runs Apply performs.
   */
  protected JCheckBox includeRowsBox;
  protected JButton placeholderButton;
  protected ComboStringListWrapper firstColumnCombo;
  protected JButton reserveButton;
  protected ComboStringListWrapper firstTableCombo;
  protected ComboStringListWrapper secondColumnCombo;
  protected JButton applyButton;
  protected JButton cancelButton;
  protected JCheckBox includeColumnsBox;

  /**
   * tableName is only handed to both table combos as their preferred selection; nothing else in
   * the dialog keeps it.
   */
  public TableMergeDialog(String tableName)
  {
    applyButton = new JButton(labels[8]);
    cancelButton = new JButton(labels[15]);
    firstColumnCombo = new ComboStringListWrapper();
    firstTableCombo = new ComboStringListWrapper();
    secondColumnCombo = new ComboStringListWrapper();
    secondTableCombo = new ComboStringListWrapper();
    includeRowsBox = new JCheckBox(labels[16]);
    includeColumnsBox = new JCheckBox(labels[19]);

    try    
    {
      getContentPane().setLayout(new BorderLayout());
      
      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      
      GridLayoutWidget grid = layout.createGridLayoutWidget(3, labels[1], 0);
      grid.addSimple(0, new JLabel(labels[24]), firstTableCombo);
      grid.addSimple(1, new JLabel(labels[12]), firstColumnCombo);
      
      grid = layout.createGridLayoutWidget(3, labels[23], 0);
      grid.addSimple(0, new JLabel(labels[18]), secondTableCombo);
      grid.addSimple(1, new JLabel(labels[25]), secondColumnCombo);
      
      // The dialog listens to both table combos so that a change of table reloads the column list
      // on the same side.
      firstTableCombo.listener().addListener(this);
      secondTableCombo.listener().addListener(this);
            
      // The preferred selection is set before setStringArray fills the lists from
      // RefractionHelper.
      firstTableCombo.setPreferredSelected(tableName);
      secondTableCombo.setPreferredSelected(tableName);
      
      ArrayList<String> tabblesNames = RefractionHelper.getInstance().getDatabaseNames();
      firstTableCombo.setStringArray(tabblesNames);
      secondTableCombo.setStringArray(tabblesNames);
      
      LinearLayoutWidget horizontal = layout.createHorizontal(3, labels[20], 0);      
      horizontal.addComponent(includeRowsBox, 0);
      horizontal.addComponent(includeColumnsBox, 0);
      
      // Both boxes start checked, so the first refresh lists names from getFieldNames(name, true).
      includeRowsBox.setSelected(true);
      includeColumnsBox.setSelected(true);
      includeRowsBox.addActionListener(this);
      includeColumnsBox.addActionListener(this);
                        
      LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttons.addComponent(applyButton, 0);
      buttons.addComponent(cancelButton, 0);
      applyButton.addActionListener(this);
      cancelButton.addActionListener(this);
      buttons.addStretch(10);
      
      // labels[10] and labels[7] are passed as the BorderLayout constraints for the form and the
      // button row.
      getContentPane().add(layout, labels[10]);
      getContentPane().add(buttons, labels[7]);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      pack();
      // pack computes the natural size, and the width is then widened by a fixed 100 pixels.
      setSize(getSize().width+100, getSize().height);
      setTitle(labels[0]);    
      setLocationRelativeTo(null);      
    }
    catch(Exception x)
    {
      // Any failure while building the dialog goes to ExceptionMonitor, leaving a dialog that may
      // be only partly built.
      ExceptionMonitor.add(x);
    } 
  }
  
  @Override
  public void handleGenericObjectListener(Object object, Object message)
  {
    try
    {
      // Sources are compared by identity, and events from any other object are ignored.
      if(object == secondTableCombo)
      {
        refreshSecondColumns();
      }
      else if(object == firstTableCombo)
      {
        refreshFirstColumns();
      }
    }
    catch(Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
 
  /**
   * Re-reads the database names and puts the same list into both table combos.
   */
  protected void reloadTableNames()
  {
    try
    {
      ArrayList<String> tabblesNames = RefractionHelper.getInstance().getDatabaseNames();
      firstTableCombo.setStringArray(tabblesNames);
      secondTableCombo.setStringArray(tabblesNames);
    }
    catch(Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  
  protected void refreshFirstColumns()
  {
    try
    {
      firstColumnCombo.removeAllItems();
      
      String tableName = firstTableCombo.getSelectedString();
      ArrayList<String> columns = null;
      
      // Only one of these three branches can match. For example, rows checked and columns
      // unchecked calls getRowFieldNames.
      if(includeRowsBox.isSelected() && includeColumnsBox.isSelected())
        columns = RefractionHelper.getInstance().getFieldNames(tableName, true);
      
      if(includeRowsBox.isSelected() && !includeColumnsBox.isSelected())
        columns = RefractionHelper.getInstance().getRowFieldNames(tableName);
      
      if(!includeRowsBox.isSelected() && includeColumnsBox.isSelected())
        columns = RefractionHelper.getInstance().getColumnFieldNames(tableName);
      
      // With both boxes unchecked, columns stays null and the combo is left empty after
      // removeAllItems.
      if(columns != null)
        firstColumnCombo.setStringArray(columns);
      
      // Apply is enabled only while at least one box is checked, because otherwise no mergeTables
      // run would follow.
      applyButton.setEnabled(includeRowsBox.isSelected() || includeColumnsBox.isSelected());
    }
    catch(Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  
  /**
   * Same selection rules as refreshFirstColumns, but this method leaves applyButton alone.
   */
  protected void refreshSecondColumns()
  {
    try
    {
      secondColumnCombo.removeAllItems();
      
      String tableName = secondTableCombo.getSelectedString();
      ArrayList<String> columns = null;
      
      if(includeRowsBox.isSelected() && includeColumnsBox.isSelected())
        columns = RefractionHelper.getInstance().getFieldNames(tableName, true);
      
      if(includeRowsBox.isSelected() && !includeColumnsBox.isSelected())
        columns = RefractionHelper.getInstance().getRowFieldNames(tableName);
      
      if(!includeRowsBox.isSelected() && includeColumnsBox.isSelected())
        columns = RefractionHelper.getInstance().getColumnFieldNames(tableName);
        
      if(columns != null)
        secondColumnCombo.setStringArray(columns);
    }
    catch(Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  
  /**
   * Empty hook that subclasses can override; showDialog calls it before the column lists are
   * refreshed.
   */
  protected void beforeShow()
  {
  }
  
  public void showDialog()
  {
    try
    {
      beforeShow();
      refreshFirstColumns();
      refreshSecondColumns();
      // The dialog is application modal, so setVisible(true) blocks until it is hidden, and
      // requestFocus runs only after that.
      setVisible(true);
      requestFocus();
    }
    catch(Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  
  /**
   * tableName is inserted into both query formats and prefixed to the key column labels, so one
   * dialog can merge either the row or the column variant.
   */
  protected void mergeTables(String tableName)
  {
    try
    {
      String URI_column = secondColumnCombo.getSelectedString();
      String mergedTableName_first = firstColumnCombo.getSelectedString();
      String mergedTableName_second = secondTableCombo.getSelectedString();
      String mainTableName = firstTableCombo.getSelectedString();

      // mainDBC is looked up by the second combo's table name and mergedDBC by the first's; the
      // table read through mainDBC is the one that is modified and written back.
      DatabaseConnection mainDBC = RefractionHelper.getInstance().getConnection(mergedTableName_second);
      DatabaseConnection mergedDBC = RefractionHelper.getInstance().getConnection(mainTableName);

      // Both queries cap their result at 10000000 rows.
      String query = String.format(labels[4], tableName, URI_column, tableName);
      Table_Abstract mainTable = mainDBC.executeQuery(tableName, query, 10000000);

      int URIColumnIndex_main = mainTable.column_indexOfColumn(tableName+labels[21]);
      int H1ColumnIndex_main = mainTable.column_indexOfColumn(URI_column);

      // key value -> row index in the main table
      HashMap_Integer uriTolineNumberOfMainTable = new HashMap_Integer();

      // Builds a map from each key to its row index. For example, keys 7 and 9 in rows 0 and 1
      // give {7→0, 9→1}.
      for (int i = 0; i < mainTable.row_count(); i++)
      {
        int uri = mainTable.getInt(i, URIColumnIndex_main);
        uriTolineNumberOfMainTable.put(uri, i);
      }

      String query1 = String.format(labels[13], tableName, mergedTableName_first, tableName);
      Table_Abstract secondTable = mergedDBC.executeQuery(tableName, query1, 10000000);

      int URIColumnIndex = secondTable.column_indexOfColumn(tableName+labels[5]);
      int H1ColumnIndex = secondTable.column_indexOfColumn(mergedTableName_first);

      // For each source row, the key's main-table row receives the source value. A source row with
      // key 9 and value 2.5 sets row 1 of URI_column to 2.5.
      for (int i = 0; i < secondTable.row_count(); i++)
      {
        int uri = secondTable.getInt(i, URIColumnIndex);
        int line_number_for_mainTable = uriTolineNumberOfMainTable.get(uri);
        double h1 = secondTable.getDouble(i, H1ColumnIndex);

        mainTable.putDouble(line_number_for_mainTable, H1ColumnIndex_main, (double) h1);
      }

      // Only the URI_column column of the changed in-memory table is sent back through mainDBC.
      mainDBC.writeColumn(mainTable, URI_column);
    }
    catch(Exception x)
    {
      // A failure stops this run, but the caller still goes on to the other run and the final
      // message.
      ExceptionMonitor.add(x);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      // A change to either checkbox can change the allowed field names, so both sides are
      // reloaded.
      if (event.getSource() == includeRowsBox || event.getSource() == includeColumnsBox)
      {
        refreshFirstColumns();
        refreshSecondColumns();
      }
      else
      if (event.getSource() == applyButton)
      {
        String mergedTableName = secondColumnCombo.getSelectedString();
        
        // The target column is refused if it matches either reserved label, ignoring case, and an
        // error box is shown instead.
        if(mergedTableName.equalsIgnoreCase(labels[9]) || mergedTableName.equalsIgnoreCase(labels[3]))
        {
          JOptionPane.showMessageDialog(null, labels[17], labels[14], JOptionPane.ERROR_MESSAGE);
          return;
        }
        
        int option = JOptionPane.showConfirmDialog(null, labels[6]+mergedTableName, "", JOptionPane.YES_NO_OPTION);
        if(option != JOptionPane.YES_OPTION)
          return;

        // With both boxes checked, the labels[22] run happens first and then the labels[2] run.
        if (includeRowsBox.isSelected())
          mergeTables(labels[22]);

        if (includeColumnsBox.isSelected())
          mergeTables(labels[2]);
        
        JOptionPane.showMessageDialog(null, labels[11], labels[26], JOptionPane.INFORMATION_MESSAGE);
      }
      else
      if(event.getSource() == cancelButton)
      {
        // dispose releases the dialog, whereas the window close button only hides it
        // (HIDE_ON_CLOSE).
        this.dispose();
      }
    }
    catch(Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }

  /**
   * 27 entries, indexed directly throughout the class.
   */
  private static final String[] labels;
  /**
   * Fills labels once when the class loads; every index used above must lie below 27.
   */
  static
  {
    String[] t = new String[27];
    int i = 0;
    String s = "";
    int n = "".length();
    int n2 = 46;
    int c = -1;
    if (s.isEmpty()) { java.util.Arrays.fill(t, ""); labels = t; } else
    label126: while (true)
    {
      int xorKey = 35;
      String s2 = s.substring(++c, c + n2);
      int k = -1;
      while (true)
      {
        char[] charArray = s2.toCharArray();
        for (int c2 = 0; c2 < charArray.length; c2++)
        {
          int ch;
          switch (c2 % 7)
          {
            case 0: ch = 114; break;
            case 1: ch = 79; break;
            case 2: ch = 73; break;
            case 3: ch = 35; break;
            case 4: ch = 26; break;
            case 5: ch = 37; break;
            default: ch = 33; break;
          }
          charArray[c2] = (char) (charArray[c2] ^ (xorKey ^ ch));
        }
        s2 = new String(charArray).intern();
        if (k == 0)
        {
          t[i++] = s2;
          if ((c += n2) < n)
          {
            n2 = s.charAt(c);
          }
          else
          {
            labels = t;
            break label126;
          }
        }
        else
        {
          t[i++] = s2;
          if ((c += n2) < n)
          {
            n2 = s.charAt(c);
            continue label126;
          }
          s = "";
          n = "".length();
          n2 = 6;
          c = -1;
        }
        xorKey = 126;
        s2 = s.substring(++c, c + n2);
        k = 0;
      }
    }
  }
}
