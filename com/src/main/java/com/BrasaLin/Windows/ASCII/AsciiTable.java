package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

/** A panel that displays the content of an AsciiFileLoader model in a table, together with
 * file controls and a pager. The table can show the type of each entry (integer, double or text).
 * The table model can also be retrieved.  AsciiTable notifies the listeners of its
 * GenericObjectListener when a new file is chosen for the model.*/
public class AsciiTable implements GenericObjectListener.Listener,ActionListener,
    PagerWidget.PagerListener,AdjustmentListener, PopupMenuButton.MenuItemListener,
    ListSelectionListener
{

    protected AsciiFileLoader model;
    /**Retrieves the model that underlies the AsciiTable */
    public AsciiFileLoader getModel() {
        return model;
    }

    protected GenericObjectListener broadcaster;
    /**Returns the listener used by the AsciiTable */
    public GenericObjectListener getBroadcaster() {
        return broadcaster;
    }

    protected LinearLayoutWidget topWidget;
    /** Gets the top-level widget containing the PagerWidget in this AsciiTable */
    public LinearLayoutWidget getTopWidget(){ return topWidget; }

    protected LinearLayoutWidget tableWidget;
    /** Gets the LinearLayoutWidget containing the table component */
    public LinearLayoutWidget getTableWidget() {
        return tableWidget;
    }

    protected JTable table;
    protected JTextField pathField;
    protected JButton openButton,saveButton,saveAsButton,newButton;
    protected JButton hiddenSaveButton;
    protected JButton addButton, deleteButton,deleteAllButton;
    protected PopupMenuButton toolBar;
    protected String clearLabel=strings[17],removeLabel=strings[4],
            sortLabel=strings[14],reverseLabel=strings[20];
    protected JComboBox<String> typeCombo= new JComboBox<>();
    protected FileChooserWidget titledInput;
    private static final String strings[] = new String[28];
    static {
        // Two blocks of length-prefixed segments; each character is XORed with the block key and a rotating mask
        final int[] mask = {47, 32, 66, 82, 36, 85, 26};
        String s="";
        int L=s.length();
        int N=18;
        int key=96;
        int p=-1;
        int i=0;
        if (s.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        while (true) {
            p++;
            String temp = s.substring(p,p+N);
            char[] chars = temp.toCharArray();
            int n = chars.length;
            for (int j=0; j<n; j++) {
                chars[j] =(char)(chars[j]^(key^mask[j%7]));
            }
            strings[i] = (new String(chars)).intern();
            i=i+1;
            p=p+N;
            if (p<L) {
                N = s.charAt(p);
            }
            else if (key==96) {
                N = 28; s = ""; L = s.length(); p = -1; key = 6;
            }
            else {
                break;
            }
        }
    }

    /**Returns the name of the file contained in the files and directories path text box
     * @return  Returns a string containing the path name
     */
    public String getPath()
    {
        return pathField.getText();
    }

    public void setPath(String value)
    {
        try
        {
            pathField.setText(value);
            model.load(value);
            model.fireTableDataChanged();
            pager.refresh();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void setFileControlsEnabled(boolean value)
    {
        try
        {
            openButton.setVisible(value);
            saveAsButton.setVisible(value);
            newButton.setVisible(value);
            pathField.setEnabled(value);
            hiddenSaveButton.setVisible(!value);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected LinearLayoutWidget fileBar;
     public void setFileBarHidden(boolean value)
     {
         try { fileBar.setVisible(!value); }
         catch (Exception ex) { ExceptionMonitor.add(ex); }
     }

    /** Returns the file chooser whose path is shown in the PagerWidget */
    public FileChooserWidget getTitledInput(){ return titledInput; }

    /**Returns the path contained in the file chooser that is displayed above
     * the pager of the AsciiTable */
    public String getTitleText()
    {
        return titledInput.getPath();
    }

    /**
     * Initializes the path of the file chooser displayed above the pager
     * @param value Text containing the path shown in the file chooser
     */
    public void setTitleText(String value)
    {
        try
        {
            titledInput.setPath(value);
            updateStatus();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected JScrollBar scrollBar;

    /** Retrieves the number of items to display when paging using the PagerWidget */
    public int getCount()
    {
        return Tools_Widget.extractInteger(countField,1,1,10000000);
    }

    /** Initializes the number of items to display when paging using the PagerWidget */
    public void setCount(int value)
    {
        countField.setText(Integer.toString(value));
    }

    protected JTextField countField= new JTextField("");
    /** Gets the Pager widget used in the AsciiTable */
    public PagerWidget getPager(){ return pager; }

    protected boolean showCount=true;
    protected JLabel statusLabel=new JLabel(strings[1],SwingConstants.CENTER);

    protected PagerWidget pager;

    /**
     * Constructor; creates an AsciiTable.
     * @param showCount Whether to show item count along with the pager
     * @param useTypes Whether to use ascii dataFile types.
     * @param myModel The model to use with the table represented by the AsciiTable
     */
    public AsciiTable(boolean showCount, boolean useTypes, AsciiFileLoader myModel)
    {
        this.broadcaster = new GenericObjectListener();
        this.model = new AsciiFileLoader();
        this.table = new JTable();
        this.pathField = new JTextField();
        scrollBar=new JScrollBar(JScrollBar.VERTICAL);
        scrollSuppressed=true;
        selecting=false;
        pagerSuppressed=false;
        pageScale=.001;
        try
        {
            if (myModel!=null) model = myModel;
            model.useTypes = useTypes;
            this.showCount=showCount;
            buildTablePanel();
            buildHeader();
            model.getBroadcaster().addListener(this);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected JComponent buildFileBar(LinearLayoutWidget root)
    {
        try
        {
            fileBar = root.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[7], 0);
            pathField = fileBar.createTextField("", null, 0);
            pathField.setEditable(false);
            Tools_FontChanger.changeSizeOfFont(pathField, -2);
            LinearLayoutWidget h1 = fileBar.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            openButton = ButtonFactory.createButton(h1, PanelKind.FileOpen, strings[24], this);
            saveButton= ButtonFactory.createButton(h1, PanelKind.FileSave, strings[9], this);
            saveAsButton= ButtonFactory.createButton(h1, PanelKind.FileSaveAs, strings[8], this);
            newButton= ButtonFactory.createButton(h1, PanelKind.FileNew, strings[19], this);
            h1.addStretch(10);
            return fileBar;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /** Builds the table panel, including Add, Delete, Purge, Save, PathBox file displays, toolBar view */
    protected void buildTablePanel()
    {
        try
        {
             tableWidget = LinearLayoutWidget.vert(3, null);
            buildFileBar(tableWidget);
            LinearLayoutWidget h1 = tableWidget.createHorizontal(0, null, 0);
            addButton = ButtonFactory.createButton(h1, PanelKind.Add, strings[18], this);
            deleteButton= ButtonFactory.createButton(h1, PanelKind.Delete, strings[22], this);
            deleteAllButton= ButtonFactory.createButton(h1, PanelKind.DeleteAll, strings[0], this);
            h1.addStretch(10);
            hiddenSaveButton= ButtonFactory.createButton(h1, PanelKind.FileSave, strings[10], this);
            hiddenSaveButton.setVisible(false);
            toolBar = new PopupMenuButton(null, strings[16], this);
            h1.addComponent(toolBar,0);
            toolBar.addItem(clearLabel);
            toolBar.addItem(removeLabel);
            toolBar.addItem(sortLabel);
            toolBar.addItem(reverseLabel);
            table.setModel(model);
            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);
            int h=table.getRowHeight();
            h=Math.max(h,12);
            table.setRowHeight(h+6);
            if (model.useTypes)
            {
                typeCombo.addItem(DataType.Int.Description);
                typeCombo.addItem(DataType.Double.Description);
                typeCombo.addItem(DataType.Text.Description);
                TableColumn column = table.getColumnModel().getColumn(1);
                column.setCellEditor(new DefaultCellEditor(typeCombo));
            }
            tableWidget.addComponent(new JScrollPane(table),10);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSelectionModel().addListSelectionListener(this);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /** Responds to an item selected from the tool bar menu. */
    @Override
    public void onItemSelected(PopupMenuButton sender, String item)
    {
        try
        {
            if (sender==toolBar && item.equalsIgnoreCase(clearLabel)) {
                model.clearValues(); model.fireTableDataChanged(); commit(false);return;
            }
            if (sender==toolBar && item.equalsIgnoreCase(removeLabel)) {
                model.removeValues(); model.fireTableDataChanged(); commit(false);return;
            }
            if (sender==toolBar && item.equalsIgnoreCase(sortLabel)) {
                model.sortValues(); model.fireTableDataChanged(); commit(false); return;
            }
            if (sender==toolBar && item.equalsIgnoreCase(reverseLabel)) {
                model.reverseValues(); model.fireTableDataChanged(); commit(false); return;
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

     protected void buildHeader()
     {
         try
         {
            topWidget = LinearLayoutWidget.vert(0,null);
            titledInput = new FileChooserWidget(false,false,0,strings[25],this);
            topWidget.addComponent(titledInput, 0);
            LinearLayoutWidget h = topWidget.createHorizontal(0, null, 0);
            if (showCount)
            {
                h.addComponent(new JLabel(strings[15]),0);
                h.addComponent(countField,1);
            }
            h.addComponent(statusLabel,10);
            h = topWidget.createHorizontal(3, null, 10);
            pager= new PagerWidget(this,model);
          h.addComponent(pager,10);
          h.addComponent(scrollBar,0);
          scrollBar.addAdjustmentListener(this);
         }
         catch (Exception ex) { ExceptionMonitor.add(ex); }
     }

    protected void applyPath()
    {
        try
        {
            String newName= pathField.getText();
            if (newName.isEmpty()) return;
            model.save(newName);
            pager.refresh();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    boolean selecting;
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        try
        {
            if (e.getValueIsAdjusting())
                return;
            if (e.getSource()!=table.getSelectionModel())
                return;
            if (selecting)
                return;
            if (model.getRowCount()<1) {
                model.selectedRow = -1;
                pager.refresh(); 
            }
            int row=table.getSelectedRow();
            if (row<0 || row>=model.getRowCount()) {
                model.selectedRow = -1; pager.refresh(); return;
            }
            model.selectedRow = row;
            pager.refresh();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /** Responds to add, delete, file or view buttons clicked.
     *@param e An ActionEvent Object
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource()==addButton) {
                model.addRow();
                model.fireTableDataChanged();
                commit(false);
                return;
            }
                if (e.getSource()==deleteButton ) {
                model.deleteRow(table.getSelectedRow());
                model.fireTableDataChanged(); commit (false);return;
            }
            if (e.getSource()==deleteAllButton) {
                int i=JOptionPane.showConfirmDialog(null,strings[6],strings[11],JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null);
                if (i==JOptionPane.OK_OPTION) {
                    model.deleteAll();
                    model.fireTableDataChanged(); commit(false); }
                return;
            }
            if (e.getSource()==hiddenSaveButton || e.getSource()==saveButton)
            {
                String name=pathField.getText();
                if (name.isEmpty()) {
                    name=Tools_Chooser.getSaveFileName(strings[23]);
                    if (name==null) return;
                    name=Tools_Strings.confirmSuffix(name,strings[21]);
                    pathField.setText( name);
                    model.fireTableDataChanged(); commit (true);
                }
                applyPath();
                return;
            }
            if (e.getSource()==saveAsButton) {
                String name=Tools_Chooser.getSaveFileName(strings[21]);
                if (name==null) return;
                name=Tools_Strings.confirmSuffix(name,strings[21]);
                pathField.setText( name);
                model.fireTableDataChanged(); commit (true);return;
            }
            if (e.getSource()==newButton) {
                String name=Tools_Chooser.getSaveFileName(strings[21]);
                if (name==null)return;
                name=Tools_Strings.confirmSuffix(name,strings[21]);
                model.deleteAll();
                model.fireTableDataChanged();
                pathField.setText(name); commit(true);return;
            }
            if (e.getSource()==openButton) {
                FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[3], strings[21]);
                String name=Tools_Chooser.getFileName (strings[12],filter);
                if (name==null)return;
                pathField.setText( name);
                model.load(name);
                model.fireTableDataChanged(); pager.refresh(); broadcaster.broadcast(this,model);return;
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /** Occurs when a table cell is edited */
    @Override
    public void onCellEdited(PagerWidget sender, int row, int col)
    {
        try
        {
            if (table.getSelectedRow()<0 || table.getSelectedRow()>=model.getRowCount()) {
                JOptionPane.showMessageDialog(null,strings[5],strings[27],JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (model.selectedRow!=table.getSelectedRow()) System.out.println(strings[2]);
            model.updateCell(table.getSelectedRow(), row, col);
            selecting=true;
            model.fireTableDataChanged();
            table.getSelectionModel().setSelectionInterval(model.selectedRow, model.selectedRow);
            selecting=false;
            commit(false);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

      protected double pageScale=0.001;
      protected boolean scrollSuppressed=true;
          protected boolean pagerSuppressed=false;
    /** Responds to scroll-bar adjustment events.
     * @param e Adjustment that corresponds to scrollbar more
     */
      @Override
      public void adjustmentValueChanged(AdjustmentEvent e)
      {
          try
          {
              if (scrollSuppressed) return;
              if (!scrollBar.isEnabled()) return;
              int indx=(int)(scrollBar.getValue()/pageScale);
              pagerSuppressed=true;
              indx=Math.max(indx,0);
              pager.setFirstIndex(indx);
          }
          catch (Exception ex) { ExceptionMonitor.add(ex); }
      }

      /** Updates the scroll bar using the current pager settings.*/
    public void updateScrollBar()
    {
        try
        {
            scrollSuppressed=true;
            int n=pager.getItems().size(),m;
            m=pager.pageSize;
            if (n<=pager.pageSize)
            {
                scrollBar.setEnabled(false);
                scrollBar.setValues(0,10000,0,10000);
                return;
            }
            double scrollSize=100000.0*m/n;
            pageScale=(100000.0-scrollSize)/(n-m);
            double value=pageScale*pager.getFirstIndex();
            scrollBar.setValues((int)value,(int)scrollSize,0,100000);
            scrollBar.setEnabled(true);
            scrollSuppressed=false;
         }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }


      /** Shows the count reported by the pager in the count field, at least 1.
       * @param sender The sending pager
       * @param n The reported count
       */
      @Override
      public void onPageChanged(PagerWidget sender, int n)
      {
          try
          {
              if (n<=0) n=1;
              countField.setText(Integer.toString(n));
          }
          catch (Exception ex) { ExceptionMonitor.add(ex); }
      }

     @Override
     public void onPagerChanged(PagerWidget sender)
     {
         try
         {
             if (pagerSuppressed)
             {
                 pagerSuppressed=false; return;
             }
             updateScrollBar();
         }
         catch (Exception ex) { ExceptionMonitor.add(ex); }
     }

     protected void updateStatus()
     {
         int flags = AsciiFileLoader.getFlags();
         final String emptyMessage=strings[26];
         try
         {
             pager.setFileName(titledInput.getPath());
             boolean empty = pager.getItems().size()<1;
             if (empty)
             {
                 statusLabel.setForeground(Color.red);
                 statusLabel.setText(emptyMessage);
             }
             // an empty list keeps the red message only while the loader flags are set
             if (!empty || flags==0)
             {
                 statusLabel.setForeground(Color.blue);
                 statusLabel.setText(Integer.toString(pager.getItems().size()) + strings[13]);
             }
             pager.refresh();
         }
         catch (Exception ex) { ExceptionMonitor.add(ex); }
     }

     protected void commit (boolean notify)
     {
         try
         {
             model.save(pathField.getText());
             pager.refresh();
             if (notify) broadcaster.broadcast(this,model);
         }
         catch (Exception ex) { ExceptionMonitor.add(ex); }
     }

    /** Handles changes of the file chooser or the model
     * @param sender The object such as the file chooser or model which has been changed in the current view
     * @param data An alternative way to pass in notification information
     */
     @Override
     public void handleGenericObjectListener(Object sender, Object data)
     {
         try
         {
             if (sender==titledInput)
             {
                 updateStatus();
                 return;
             }
             if (sender!=model) return;
             commit(false);
         }
         catch (Exception ex) { ExceptionMonitor.add(ex); }
     }
    }
