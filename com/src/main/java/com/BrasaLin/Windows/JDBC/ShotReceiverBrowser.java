package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.SourceContext;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 *   Browser controlled from data within either the shots or
 * receivers tables of a refraction data source. User selectable
 * primary, secondary, and tertiary keys are defined. Results are
 * presented in a summary table that shows the groups of rows that
 * share the primary, secondary and tertiary keys in common, with
 * the number of rows in each group. Selecting an item in the
 * summary table shows a detail table with the rows of the selected
 * group. Selecting a row in the detail table shows the corresponding
 * ensemble in the bottom view.
 */
public class ShotReceiverBrowser extends JSplitPane implements ActionListener, ListSelectionListener, ItemListener, Messenger.Listener, GenericObjectListener.Listener
{
  /**
   *   Holds keys and metadata about a group of rows.
   */
  protected class RowGroup
  {
    /** First (primary) key value. */
    public int firstKey;
    /** Secondary key value. */
    public int secondKey;
    /** Tertiary key value. */ 
    public int thirdKey;
    /** An array of row numbers for the group. */
    public ArrayList<Integer> rows = new ArrayList<Integer>();
        public RowGroup(int firstKeyValue, int secondKeyValue, int thirdKeyValue, int rowNumber)
    {
      firstKey = firstKeyValue;
      secondKey = secondKeyValue;
      thirdKey = thirdKeyValue;
      rows.add(rowNumber);
    }

    public void addRow(int rowNumber)
    {
      rows.add(rowNumber);
    }
  }

  /** Name of source that is being queried. */
  protected String sourceName;
  /** Name of the key column used to look up ensembles. */
  protected String keyColumnName;
  /** Loaded flag; cleared when the column names are reloaded. */
  protected boolean loaded = false;
  /** Dirty flag; cleared when the column names are reloaded. */
  protected boolean dirty = false;
  /** Column names of the source table. */
  protected ArrayList<String> columnNames = null;
  /** Reference to the source that is being queried. */
  protected SourceContext refractionData;
  /** Reference to the current database connection. */
  protected DatabaseConnection database;
  /** Table of rows loaded from the source. */
  protected Table_Abstract table;
  /** List of groups of rows matching criteria. */
  protected TableScrollPane groupListView = new TableScrollPane();
  /** Detail listing of rows. */
  protected TableScrollPane rowListView = new TableScrollPane();
  /** Detail listing of an ensemble. */
  protected TableScrollPane ensembleView = new TableScrollPane();
  /** Groups rows. */
  protected ComboStringListWrapper primaryColumnCombo = new ComboStringListWrapper();
  /** Sub-groups rows. */
  protected ComboStringListWrapper secondaryColumnCombo = new ComboStringListWrapper();
  /** Sub-groups rows. */
  protected ComboStringListWrapper tertiaryColumnCombo = new ComboStringListWrapper();
  /** Loads the row groups. */
  protected JButton loadButton;
  /** Fetch the columns belonging to the selected table. */
  protected JButton reloadButton;
  /** Row groups keyed by primary, secondary and tertiary values. */
  protected HashMap_Integers<RowGroup> groupMap = new HashMap_Integers<RowGroup>();
  /** Creates a view of row group. */
  protected GroupTableModel groupModel = new GroupTableModel();
  /** Used to make a view of rows of group. */
  protected RowTableModel rowModel = null;
  /**
   *   Compares row groups by primary, secondary, then tertiary values.
   */
  public static class GroupComparator implements Comparator<RowGroup>
  {
        public int compare(RowGroup group1, RowGroup group2)
    {
      try
      {
        if(group1.firstKey < group2.firstKey)
          return -1;
        if(group1.firstKey > group2.firstKey)
          return 1;
        if(group1.secondKey < group2.secondKey)
          return -1;
        if(group1.secondKey > group2.secondKey)
          return 1;
        if(group1.thirdKey < group2.thirdKey)
          return -1;
        if(group1.thirdKey > group2.thirdKey)
          return 1;
      }
      catch(Exception exception) 
      {
        ExceptionMonitor.add(exception);
      }

      return 0;
    }
  }
  /**
   *   Model that creates a summary grid of values for the list of
   * groups of rows matching the filter specified by the
   * primary, secondary and tertiary keys.
   */
  protected class GroupTableModel extends AbstractTableModel
  {
    /** Title for column that holds the primary key values. */
    public String firstColumnTitle = "";
    /** Title for column that holds the secondary key values. */ 
    public String secondColumnTitle;
    /** Title for column that holds the tertiary key values. */ 
    public String thirdColumnTitle;
    /** List of group row filters. */
    public ArrayList<RowGroup> groups;
        protected GroupTableModel()
    {
      secondColumnTitle = groupTexts[1];
      thirdColumnTitle = groupTexts[3];

      groups = new ArrayList<RowGroup>();
    }

    public boolean accepts(String expression)
    {
      return true;
    }

        public boolean isCellEditable(int row, int column)
    {
      return false;
    }

        public String getColumnName(int column)
    {
      try
      {
        if(column == 0)
          return firstColumnTitle;
        if(column == 1)
          return secondColumnTitle;
        if(column == 2)
          return thirdColumnTitle;
        if(column == 3)
          return groupTexts[4];
        return groupTexts[6];
      }
      catch(Exception exception) 
      {
        ExceptionMonitor.add(exception);
      }

      return groupTexts[0];
    }

        public int getRowCount()
    {
      if(groups == null)
        return 0;
      return groups.size();
    }

        public int getColumnCount()
    {
      return 4;
    }

        public Object getValueAt(int row, int column)
    {
      try
      {
        if(column == 0)
          return Integer.toString(groups.get(row).firstKey);
        if(column == 1)
          return Integer.toString(groups.get(row).secondKey);
        if(column == 2)
          return Integer.toString(groups.get(row).thirdKey);
        if(column == 3)
          return Integer.toString(groups.get(row).rows.size());
        return groupTexts[2];
      }
      catch(Exception exception) 
      {
        ExceptionMonitor.add(exception);
      }

      return groupTexts[5];
    }
  }
  /**
   *   Creates a grid of data for all columns of the table for the
   * selected group of rows as defined by primary, secondary, and tertiary
   * keys and their values.
   * @see ShotReceiverBrowser.GroupTableModel
   */
  protected class RowTableModel extends AbstractTableModel
  {
    /** Array of 0 based row indexes that are to be shown in the view. */
    public ArrayList<Integer> rowIndices;

    /** Table object that the row data is to be pulled from. */
    public Table_Abstract table;

    public boolean isCellEditable(int row, int column)
    {
      return false;
    }

    public String getColumnName(int column)
    {
      try
      {
        return table.column_name(column);
      }
      catch(Exception exception) 
      {
        ExceptionMonitor.add(exception);
      }

      return errorTexts[0];
    }

    public int getRowCount()
    {
      try
      {
        return rowIndices.size();
      }
      catch(Exception exception) 
      {
        ExceptionMonitor.add(exception);
      }

      return 0;
    }

    public int getColumnCount()
    {
      try
      {
        return table.column_count();
      }
      catch(Exception exception) 
      {
        ExceptionMonitor.add(exception);
      }

      return 0;
    }

    public Object getValueAt(int row, int column)
    {
      try
      {
        int rowNumber = rowIndices.get(row);

        return table.getString(rowNumber, column);
      }
      catch(Exception exception) 
      {
        ExceptionMonitor.add(exception);
      }

      return errorTexts[1];
    }
  }

  public ShotReceiverBrowser(DatabaseConnection databaseConnection, String refractionSource, SourceContext reference)
  {
    super(JSplitPane.VERTICAL_SPLIT);

    try
    {
      JSplitPane        hsplit;
      LinearLayoutWidget controlPanel;
      GridLayoutWidget  repeatLayout;

      database = databaseConnection;

      refractionData = reference;
      sourceName = refractionSource;
      keyColumnName = sourceName + strings[11];

      hsplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

      controlPanel = LinearLayoutWidget.vert(0, null);

      repeatLayout = controlPanel.createGridLayoutWidget(0, 0);
      repeatLayout.addSimple(0, new JLabel(strings[4]), primaryColumnCombo);
      repeatLayout.addSimple(1, new JLabel(strings[13]), secondaryColumnCombo);
      repeatLayout.addSimple(2, new JLabel(strings[2]), tertiaryColumnCombo);

      reloadButton = controlPanel.createButton(strings[3], this, 0);
      loadButton   = controlPanel.createButton(strings[8], this, 0);
      controlPanel.addStretch(10);

      hsplit.setLeftComponent(controlPanel);

      controlPanel = LinearLayoutWidget.horz(0, null);
      controlPanel.addComponent(groupListView, 4);
      controlPanel.addComponent(rowListView, 6);

      hsplit.setRightComponent(controlPanel);

      setTopComponent(hsplit);
      setBottomComponent(ensembleView);

      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

      groupListView.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      groupListView.getTable().getSelectionModel().addListSelectionListener(this);

      rowListView.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      rowListView.getTable().getSelectionModel().addListSelectionListener(this);

      loadColumnNames();
    }
    catch(Exception exception) 
    {
      ExceptionMonitor.add(exception);
    }
  }

  public void handleMessenger(Messenger.Message message, Object arg0, Object arg1)
  {
    try
    {
      if((message == Messenger.Message.ProjectVersionChanged) ||
        (message == Messenger.Message.ColumnsModified))
      {
        loadColumnNames();
      }
    }
    catch(Exception exception) 
    {
      ExceptionMonitor.add(exception);
    }
  }

  public void handleGenericObjectListener(Object senderName, Object refObject)
  {
  }

  /**
   *   Fill row table with rows for selected group index.
   * @param row Row index in the groups table.
   */
  protected void showGroup(int row)
  {
    try
    {
      rowListView.getTable().setModel(new DefaultTableModel());
      if((row < 0) || (row >= groupModel.groups.size()))
        return;

      rowModel = new RowTableModel();
      rowModel.rowIndices = groupModel.groups.get(row).rows;
      rowModel.table = table;

      rowListView.getTable().setModel(rowModel);
    }
    catch(Exception exception) 
    {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   *   Load the array of group values. Uses primary, secondary, and tertiary
   * column indices to group matching rows. Each group represents unique
   * combination of values between the primary, secondary, and tertiary
   * columns.
   */
  protected void loadGroups()
  {
    try
    {
      Table_Abstract  referenceTable;
      String            keyName = "";
      String            columnName;
      boolean           isValid;
      int               markIndex, saveIndex, rowCount, row;
      int               primary, secondary, tertiary;
      int               primaryIndex, secondaryIndex, tertiaryIndex;
      RowGroup          group;

      groupMap.clear();
      groupModel = new GroupTableModel();

      groupListView.getTable().setModel(new DefaultTableModel());
      rowListView.getTable().setModel(new DefaultTableModel());

      referenceTable = null;

      if(sourceName.equalsIgnoreCase(strings[15]))
      {
        keyName = strings[16];
        referenceTable = RefractionHelper.getInstance().shotTable();
      }

      if(sourceName.equalsIgnoreCase(strings[5]))
      {
        keyName = strings[0];
        referenceTable = RefractionHelper.getInstance().receiverTable();
      }

      isValid = (database == RefractionHelper.getInstance().currentConnection()) &&
        (referenceTable != null);

      if(isValid)
      {
        try
        {
          database.attachSource(sourceName, strings[12], 0);
          database.execute(strings[9] + sourceName + strings[7]);
        }
        catch(Exception exception) 
        {
          exception.printStackTrace();
        }
      }

      table = database.openTable(sourceName, 
        strings[14] + sourceName, 
        Pecos.B);
      markIndex = -9999;
      primaryIndex = -9999;
      secondaryIndex = -9999;
      tertiaryIndex  = -9999;

      if(isValid && table.column_exists(strings[10]))
        markIndex = table.column_indexOfColumn(strings[10]);

      columnName = primaryColumnCombo.getSelectedString();
      primaryIndex = table.column_indexOfColumn(columnName);
      groupModel.firstColumnTitle = columnName;

      if(secondaryColumnCombo.getSelectedIndex() >= 1)
      {
        columnName = secondaryColumnCombo.getSelectedString();
        secondaryIndex = table.column_indexOfColumn(columnName);
        groupModel.secondColumnTitle = columnName;

        if(tertiaryColumnCombo.getSelectedIndex() >= 1)
        {
          columnName = tertiaryColumnCombo.getSelectedString();
          tertiaryIndex  = table.column_indexOfColumn(columnName);
          groupModel.thirdColumnTitle  = columnName;
        }
      }

      saveIndex = markIndex;
      rowCount = table.row_count();
      for(row=0; row<rowCount; ++row)
      {
        primary   = 0;
        secondary = 0;
        tertiary  = 0;

        primary   = table.getInt(row, primaryIndex);

        if(secondaryIndex >= 0)
          secondary = table.getInt(row, secondaryIndex);

        if(tertiaryIndex >= 0)
          tertiary  = table.getInt(row, tertiaryIndex);

        if(markIndex >= 0)
          table.putInt(row, markIndex, 0);

        if(groupMap.containsKey(primary, secondary, tertiary))
        {
          // mark rows that repeat an existing key
          if(markIndex >= 0)
            table.putInt(row, markIndex, 1);

          // 1 creation followed by 1 addition
          group = groupMap.get(primary, secondary, tertiary);
          if(group.rows.size() == 1)
          {
            // only add if has multiple rows so displays
            // in multiset result
            groupModel.groups.add(group);
          }

          group.addRow(row);
        }
        else
        {
          group = new RowGroup(primary, secondary, tertiary, row);
          groupMap.put(group, primary, secondary, tertiary);
        }
      }

      // save the mark column
      if(saveIndex >= 0)
      {
        try
        {
          database.saveTable(table, strings[10]);
          RefractionHelper.getInstance().refresh();
        }
        catch(Exception exception) 
        {
          exception.printStackTrace();
        }
      }

      if(groupModel.groups.size() >= 1)
      {
        Collections.sort(groupModel.groups, new GroupComparator());
        groupListView.getTable().setModel(groupModel);
      }
    }
    catch(Exception exception) 
    {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   *   Load the column names of the selected data set in order to
   * allow the user to specify primary, secondary, and tertiary
   * indexes for querying purposes.
   */
  protected void loadColumnNames()
  {
    try
    {
      loaded = false;
      dirty  = false;
      columnNames = database.listColumns(sourceName);

      primaryColumnCombo.setStringArray(columnNames);
      columnNames.set(0, strings[1]);

      secondaryColumnCombo.setStringArray(columnNames);
      tertiaryColumnCombo.setStringArray(columnNames);
    }
    catch(Exception exception) 
    {
      ExceptionMonitor.add(exception);
    }
  }

          public void itemStateChanged(ItemEvent event)
  {
  }

          public void actionPerformed(ActionEvent event)
  {
    try
    {
      RefractionHelper.current();

      if(event.getSource() == loadButton)
      {
        loadGroups();
        return;
      }

      if(event.getSource() == reloadButton)
      {
        loadColumnNames();
        return;
      }
     }
    catch(Exception exception) 
    {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   *   Based on selection, either populates the detail grid
   * with the row from the group or populates the ensemble
   * view based on the row selected in the detail grid.
   */
  public void valueChanged(ListSelectionEvent event)
  {
    try
    {
      int               keyColumn;
      int               keyValue;
      int               row;

      if(event.getSource() == groupListView.getTable().getSelectionModel())
      {
        if(table == null)
          return;

        row = groupListView.getTable().getSelectedRow();
        showGroup(row);
      }

      if(event.getSource() == rowListView.getTable().getSelectionModel())
      {
        if(table == null)
          return;

        row = rowListView.getTable().getSelectedRow();
        // selection cleared, e.g. when the detail model is replaced
        if(row < 0)
          return;

        row = rowModel.rowIndices.get(row);

        keyColumn = table.column_indexOfColumn(keyColumnName);
        keyValue = table.getInt(row, keyColumn);

        Ensemble ensemble = new Ensemble();

        RefractionHelper.getInstance().ensembleSource().populateEnsemble(
          ensemble, keyColumnName, keyValue, keyValue);

        Table_Abstract ensembleTable = Tools_Ensemble.createPopulatedTable(ensemble,
          strings[6]);

        ensembleView.getTable().setModel(new TableModelAdapter(ensembleTable));
      }
    }
    catch(Exception exception) 
    {
      ExceptionMonitor.add(exception);
    }

    return;
  }

  private static final String[] strings;
  private static final String[] errorTexts;
  private static final String[] groupTexts;

  static
  {
    String[] decodedStrings = new String[17];
    int encodedBase = 0;
    String encodedStrings = "";
    int encodedStringsLen = encodedStrings.length();
    char encodedInitialDecodeLength = (char)10;
    int encodedStringsIndex = -1;
    int key = 84;
    boolean lastPart = false;
    String nextDecodedString;
    if (encodedStrings.isEmpty()) { java.util.Arrays.fill(decodedStrings, ""); } else
    decodeStringTableLoop:
    while(true)
    {
      encodedStringsIndex++;
      // Extract a sub-string of the specified length.
      nextDecodedString = encodedStrings.substring(encodedStringsIndex, encodedStringsIndex + encodedInitialDecodeLength);
      // Decode the sub-string character by character.
      char[] subString = nextDecodedString.toCharArray();
      char c;
      for(int i=0, is=subString.length; i<is; i++)
      {
        c = subString[i];
        switch(i%7)
        {
          case 0: c ^= key ^ 96; break;
          case 1: c ^= key ^ 57; break;
          case 2: c ^= key ^ 31; break;
          case 3: c ^= key ^ 63; break;
          case 4: c ^= key ^ 125; break;
          case 5: c ^= key ^ 51; break;
          default: c ^= key ^ 101; break;
        }
        subString[i] = c;
      }
      // Create the decoded sub-string.
      nextDecodedString = new String(subString).intern();
      decodedStrings[encodedBase++] = nextDecodedString;
      if((encodedStringsIndex += (int)encodedInitialDecodeLength) < encodedStringsLen)
      {
        // Extract the length of the next sub-string to decode.
        encodedInitialDecodeLength = encodedStrings.charAt(encodedStringsIndex);
        // Continue decoding.
        continue decodeStringTableLoop;
      }
      // Input strings exhausted so break out of loop.
      if(lastPart)
        break decodeStringTableLoop;
      // First part exhausted; continue with the second part.
      encodedStrings = "";
      encodedStringsLen = encodedStrings.length();
      encodedInitialDecodeLength = (char)4;
      encodedStringsIndex = -1;
      key = 79;
      lastPart = true;
    }
    strings = decodedStrings;
  }

  static
  {
    String[] decodedStrings = new String[2];
    int encodedBase = 0;
    String encodedStrings = "";
    int encodedStringsLen = encodedStrings.length();
    char encodedInitialDecodeLength = (char)5;
    int encodedStringsIndex = -1;
    String nextDecodedString;
    if (encodedStrings.isEmpty()) { java.util.Arrays.fill(decodedStrings, ""); } else
    decodeStringTableLoop:
    while(true)
    {
      encodedStringsIndex++;
      // Extract a sub-string of the specified length.
      nextDecodedString = encodedStrings.substring(encodedStringsIndex, encodedStringsIndex + encodedInitialDecodeLength);
      // Decode the sub-string character by character.
      char[] subString = nextDecodedString.toCharArray();
      char c;
      for(int i=0, is=subString.length; i<is; i++)
      {
        c = subString[i];
        switch(i%7)
        {
          case 0: c ^= 85 ^ 101; break;
          case 1: c ^= 85 ^ 59; break;
          case 2: c ^= 85 ^ 60; break;
          case 3: c ^= 85 ^ 17; break;
          case 4: c ^= 85 ^ 99; break;
          case 5: c ^= 85 ^ 65; break;
          default: c ^= 85 ^ 77; break;
        }
        subString[i] = c;
      }
      // Create the decoded sub-string.
      nextDecodedString = new String(subString).intern();
      decodedStrings[encodedBase++] = nextDecodedString;
      if((encodedStringsIndex += (int)encodedInitialDecodeLength) < encodedStringsLen)
      {
        // Extract the length of the next sub-string to decode.
        encodedInitialDecodeLength = encodedStrings.charAt(encodedStringsIndex);
        // Continue decoding.
        continue decodeStringTableLoop;
      }
      // Input strings exhausted so break out of loop.
      break decodeStringTableLoop;
    }
    errorTexts = decodedStrings;
  }


  static
  {
    String[] decodedStrings = new String[7];
    int encodedBase = 0;
    String encodedStrings = "";
    int encodedStringsLen = encodedStrings.length();
    char encodedInitialDecodeLength = (char)5;
    int encodedStringsIndex = -1;
    int key = 27;
    boolean lastPart = false;
    String nextDecodedString;
    if (encodedStrings.isEmpty()) { java.util.Arrays.fill(decodedStrings, ""); } else
    decodeStringTableLoop:
    while(true)
    {
      encodedStringsIndex++;
      // Extract a sub-string of the specified length.
      nextDecodedString = encodedStrings.substring(encodedStringsIndex, encodedStringsIndex + encodedInitialDecodeLength);
      // Decode the sub-string character by character.
      char[] subString = nextDecodedString.toCharArray();
      char c;
      for(int i=0, is=subString.length; i<is; i++)
      {
        c = subString[i];
        switch(i%7)
        {
          case 0: c ^= key ^ 17; break;
          case 1: c ^= key ^ 48; break;
          case 2: c ^= key ^ 60; break;
          case 3: c ^= key ^ 28; break;
          case 4: c ^= key ^ 82; break;
          case 5: c ^= key ^ 96; break;
          default: c ^= key ^ 18; break;
        }
        subString[i] = c;
      }
      // Create the decoded sub-string.
      nextDecodedString = new String(subString).intern();
      decodedStrings[encodedBase++] = nextDecodedString;
      if((encodedStringsIndex += (int)encodedInitialDecodeLength) < encodedStringsLen)
      {
        // Extract the length of the next sub-string to decode.
        encodedInitialDecodeLength = encodedStrings.charAt(encodedStringsIndex);
        // Continue decoding.
        continue decodeStringTableLoop;
      }
      // Input strings exhausted so break out of loop.
      if(lastPart)
        break decodeStringTableLoop;
      // First part exhausted; continue with the second part.
      encodedStrings = "";
      encodedStringsLen = encodedStrings.length();
      encodedInitialDecodeLength = (char)5;
      encodedStringsIndex = -1;
      key = 126;
      lastPart = true;
    }
    groupTexts = decodedStrings;
  }

}
