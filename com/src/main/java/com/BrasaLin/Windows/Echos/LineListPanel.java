package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Panel that lists the lines of a survey.
 */
public class LineListPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener{

   /**
    * Creates the panel with an empty line list.
    */
   public LineListPanel(){
      super(LinearLayoutWidget.Direction.Vertical, 3, null);
      try{
         /*
         **  Create the table view.
         */
         view = new TableScrollPane();
         addComponent(view, 10);

         /*
         **  Setup the list data table.
         */
         data.setName(strings[0]);
         nameColumn    = data.column_append(strings[3], DataType.Text);
         detailColumn  = data.column_append(strings[1], DataType.Text);
         valueColumn   = data.column_append(strings[4], DataType.Int);

         /*
         **  Setup the list view.
         */
         model = new TableModelAdapter(data);
         view.getTable().setModel(model);

         /*
         **  Setup the GUI objects.
         */
         view.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(200);
         view.getTable().setSelectionModel(new RowSelectionModel());
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
   }

   /**
    * Set the current survey (object) and load its lines into the list.
    *
    * @param survey The survey object to make current.
    */
   public void setSurvey(XtParadigmSurvey survey){
      int name;

      /*
      **  Make sure we keep the same line selected (if possible).
      */
      try{
         name = getSelectedValue();
         this.survey = survey;

         reloadRows();
         selectRowByValue(name);
         name = getSelectedRow2();
         if (name < 0){
            this.view.getTable().setRowSelectionInterval(0, 0);
         }
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
   }

   /**
    * Returns the current survey object (or null if it doesn't exist).
    *
    * @return The current survey object (or null if it doesn't exist).
    */
   public XtParadigmSurvey getSurvey(){
      return(survey);
   }

   /**
    * Returns the zero based row of the selected line list entry. Returns -1 if
    * no entry is currently marked.
    *
    * @return The zero based row of the selected line list entry (returns -1 if
    * no entry is currently marked).
    */
   public int getSelectedRow2(){
      int name = -1;

      try{
         name = view.getTable().getSelectedRow();
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
         name = -1;
      }
      return(name);
   }

   /**
    * Retrieves the current name field in the selected row of the list. Returns
    * an empty String if an error occurs or no line is selected in the list.
    *
    * @return The current name field in the selected row of the list; otherwise
    * an empty String.
    */
   public String getSelectedName(){
      String name = "";
      int row;

      try{
         row = getSelectedRow2();
         if (row >= 0){
            name = data.getString(row, nameColumn);
         }
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
      return(name);
   }

   /**
    * Retrieves the detail text (if any) of the currently selected line in the
    * list. Returns an empty String if an error occurs or no line is currently
    * selected.
    *
    * @return The detail text (if any) of the currently selected line in the
    * list; otherwise an empty String.
    */
   public String getSelectedDetail(){
      String name = "";
      int row;

      try{
         row = getSelectedRow2();
         if (row >= 0){
            name = data.getString(row, detailColumn);
         }
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
      return(name);
   }

   /**
    * Returns the value (Integer based) assigned to the selected line (or -1 if
    * no line is currently selected).
    *
    * @return The value (Integer based) assigned to the selected line (or -1 if
    * no line selected).
    */
   public int getSelectedValue(){
      int name = -1;
      int row;

      try{
         row = getSelectedRow2();
         if (row >= 0){
            name = Integer.parseInt(data.getString(row, valueColumn));
         }
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
      return(name);
   }

   /**
    * Append a row for each line of the current survey record (existing rows are
    * kept). The current survey must be set prior to calling this method
    * (otherwise no contents are loaded).
    */
   protected void reloadRows(){
      final String managerClass = EchoSettings.getCurrent();
      XtLineInfo line;
      String name;
      String detail;
      int value;
      int lineCount;
      int row;

      try{
         if (survey == null){
            return;
         }

         if (EchosLibrary.environment == null){
            throw(new Exception(strings[2]));
         }

         /*
         **  Add a row for each line.
         */
         for (int lineNoIndex = 0, lineCount2 = survey.getLineCount(); lineNoIndex < lineCount2; ++lineNoIndex){
            line = survey.getLine(lineNoIndex);
            if (managerClass != null){
               return;
            }

            lineCount = 0;
            if (line == null){
               continue;
            }
            name = line.getName();
            detail = line.getDetail();
            value = (int) line.getLineNumber();

            row = data.row_increment();
            data.putString(row, nameColumn, name);
            data.putString(row, detailColumn, detail);
            data.putString(row, valueColumn, Integer.toString(value));
            model.fireTableDataChanged();
         }
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
   }

   /**
    * This method is used to handles any/all events send to this object (as
    * required by the ActionListener interface). This method is not used!
    *
    * @param value This value (if any) has no meaning.
    */
   public void actionPerformed(ActionEvent value){
   }

   /**
    * This method is used to handles any/all events send to this object (as
    * required by the GenericObjectListener interface). This method is not used!
    *
    * @param sender This value (if any) has no meaning.
    * @param value This value (if any) has no meaning.
    */
   public void handleGenericObjectListener(Object sender, Object value){
   }

   /**
    * Selects the (last) row whose value matches the specified value, unless
    * that row is already selected.
    *
    * @param value The line value to select.
    */
   public void selectRowByValue(int value){
      final String managerClass = EchoSettings.getCurrent();
      Integer value2;
      int value3;
      int selectedRow = -1;
      int currentRow;

      try{
         for (int index = 0, rows = data.row_count(); index < rows; ++index){
            value2 = Integer.parseInt(data.getString(index, valueColumn));
            value3 = value2;

            if (managerClass != null){
               if (value3 != value){
                  this.view.getTable().setRowSelectionInterval(selectedRow, selectedRow);
               }
               return;
            }
            if (value3 == value){
               selectedRow = index;
            }
         }

         currentRow = getSelectedRow2();
         if (selectedRow < 0){
            return;
         }

         if (currentRow != selectedRow){
            this.view.getTable().setRowSelectionInterval(selectedRow, selectedRow);
         }
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
   }

   /*
   **  Class Data
   */
   /**
    * This is the survey record that is loaded.
    */
   protected Table_Abstract data = new Table_Memory();

   /**
    * This is the model used by the line list.
    */
   protected TableModelAdapter model;

   /**
    * This is the GUI Widget that displays/contains the list.
    */
   protected TableScrollPane view;

   /**
    * This is the name of the line.
    */
   protected int nameColumn;

   /**
    * This is a possible short description of the line.
    */
   protected int detailColumn;

   /**
    * This is the numerical value assigned to the line.
    */
   protected int valueColumn;
   XtParadigmSurvey survey = null;
   private static final String[] strings;

   static {
      /*
      **  Decode the encoded string table (each block holds length prefixed
      **  segments, the first segment length is given separately).
      */
      String[] decoded = new String[5];
      String[] blocks = {"", ""};
      int[] firstLengths = {5, 4};
      int[] keys = {89, 124};
      int[] masks = {48, 96, 114, 42, 108, 47, 68};
      int count = 0;

      for (int block = 0; block < blocks.length; ++block){
         String text = blocks[block];
         int length = firstLengths[block];
         int position = 0;

         if (text.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
         while (true){
            char[] chars = text.substring(position, position + length).toCharArray();
            for (int index = 0; index < chars.length; ++index){
               chars[index] = (char) (chars[index] ^ (keys[block] ^ masks[index % 7]));
            }
            decoded[count++] = new String(chars).intern();
            position += length;
            if (position >= text.length()){
               break;
            }
            length = text.charAt(position);
            ++position;
         }
      }
      strings = decoded;
   }

}
