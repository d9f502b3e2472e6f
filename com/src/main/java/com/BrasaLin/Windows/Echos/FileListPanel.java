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
import com.BrasaLin.Echos.XtParadigmFileDescr;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that lists the exported file records of a survey.
 */
public class FileListPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener{

   /**
    * Creates the panel with an empty file list.
    */
   public FileListPanel(){
      super(LinearLayoutWidget.Direction.Vertical, 3, null);

      try{
         view = new TableScrollPane();
         addComponent(view, 10);

         /*
         **  Setup the list data table.
         */
         data.setName(strings[3]);
         titleColumn  = data.column_append(strings[6], DataType.Text);
         nameColumn   = data.column_append(strings[1], DataType.Text);
         sizeColumn   = data.column_append(strings[7], DataType.Text);
         pathColumn   = data.column_append(strings[5], DataType.Text);

         /*
         **  Setup the list view.
         */
         model = new TableModelAdapter(data);
         view.getTable().setModel(model);

         view.getTable().getColumnModel().getColumn(titleColumn).setMinWidth(130);
         view.getTable().getColumnModel().getColumn(linkColumn).setMinWidth(130);
         view.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
         view.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(130);
         view.getTable().getColumnModel().getColumn(pathColumn).setMinWidth(130);

         view.getTable().setSelectionModel(new RowSelectionModel());
         view.getTable().getSelectionModel().addListSelectionListener(this);
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
   }

   /**
    * Returns an zero based array of the selected row indices (could be empty if
    * no rows are selected). Returns null if an error occurs.
    *
    * @return The selected rows or null if an error occurs.
    */
   public int[] getSelectedRows2(){
      int[] rows = null;

      try{
         rows = view.getTable().getSelectedRows();
      } catch (Exception exception){
         rows = null;
      }

      return(rows);
   }

   /**
    * Returns the file name at the specified row (zero based). Returns an empty
    * String if the specified row is invalid.
    *
    * @param index The zero based row (index) to get the name of.
    * @return The file name at the specified row or an empty String if the row
    * is invalid.
    */
   public String getFileName(int index){
      String name = "";

      if ((index >= 0) && (index < fileNames.size())){
         name = fileNames.get(index);
      }
      return(name);
   }

   /**
    * Returns the file ID at the specified row (zero based). Returns -1 if the
    * specified row is invalid.
    *
    * @param index The zero based row (index) to get the file ID from.
    * @return The file ID at the specified row or -1 if the row is invalid.
    */
   public long getFileId(int index){
      long id = -1;

      if ((index >= 0) && (index < fileIds.size())){
         id = fileIds.get(index);
      }

      return(id);
   }

   /**
    * Returns the file number at the specified row (zero based). Returns -1 if
    * the specified row is invalid.
    *
    * @param index The zero based row (index) to get the file number from.
    * @return The file number at the specified row or -1 if the row is invalid.
    */
   public int getFileNumber(int index){
      int number = -1;

      if ((index >= 0) && (index < fileIds.size())){
         number = fileNumbers.get(index);
      }

      return(number);
   }

   /**
    * Load the file records associated with the specified survey object.
    *
    * @param survey The survey object to load the files from.
    */
   public void loadSurvey(XtParadigmSurvey survey){
      final String managerClass = EchoSettings.getCurrent();
      XtParadigmFileRecList fileRecords;
      XtParadigmFileDescr fileDescription;
      XtParadigmFileRec fileRecord;
      XtLineInfo line;
      int lineCount;
      int records;
      int rows;
      boolean isExported;

      selectedIndex = -1;

      try{
         fileNames.clear();
         fileIds.clear();
         fileNumbers.clear();
         view.getTable().clearSelection();

         if (EchosLibrary.environment == null){
            throw(new Exception(strings[0]));
         }

         /*
         **  Delete any existing table rows.
         */
         while(data.row_count() > 0){
            data.row_delete(0);
            if (managerClass != null){
               return;
            }
         }

         fileRecords = survey.getFileRecords();

         DecimalFormat format = new DecimalFormat(strings[4]);
         records = fileRecords.getCount();
         lineCount = survey.getLineCount();

         /*
         **  Load each file record (of the specified survey object) to the file
         **  list (if it's been exported).
         */
         for (int index = 0; index < records; ++index){
            fileRecord = fileRecords.getRecord(index);
            fileRecord.prepare();
            fileRecord.resolve();
            int number = fileRecord.getLineNumber();
            String fileName = fileRecord.getFileName();
            long fileSize = fileRecord.getFileSize();
            long id = fileRecord.getFileId();
            fileDescription = fileRecord.getDescription();
            int flags = fileDescription.getFlags();
            String path = fileDescription.getPath();
            if (managerClass != null){
               return;
            }
            isExported = (flags != 0);
            /*
            **  If the file has been exported to disk the add it to the list.
            */
            if (isExported){
               String lineName =  "";           // Find Line Name from Name Table (the last match wins)
               for(int lineNoIndex=0; lineNoIndex<lineCount; lineNoIndex++) {
                  line = survey.getLine(lineNoIndex);
                  if (line.getLineNumber() == number) {
                     lineName = line.getName();
                  }
               }
               rows = data.row_increment();
               data.putString(rows, this.titleColumn, fileName);
               data.putString(rows, this.nameColumn, lineName);
               double gigaBytes = ((double) fileSize) / (1024.0 * 1024.0 * 1024.0);

               String fileSizeString = format.format(gigaBytes);
               data.putString(rows, this.sizeColumn, fileSizeString);
               data.putString(rows, this.pathColumn, path);
               fileIds.add(id);
               fileNames.add(fileName);
               fileNumbers.add(number);
            }
         }

         /*
         **  Make all the new data visible in the GUI.
         */
         model.fireTableDataChanged();
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
   }

   /**
    * Returns an zero based array of the selected row indices (could be empty if
    * no rows are selected). Returns null if an error occurs.
    *
    * @return The selected rows or null if an error occurs.
    */
   public int[] getSelectedRowIndices(){
      int[] rows;

      rows = getSelectedRows2();
      return(rows);
   }

   /**
    * This methods is required by the ActionListener interface to process events
    * directly assigned to this object (such as button presses). This method is
    * not used.
    *
    * @param event The event to act upon.
    */
   public void actionPerformed(ActionEvent event){
   }

   /**
    * This is an event method required by the GenericObjectListener interface.
    * This method is not used.
    *
    * @param sender The object that dispatched the event.
    * @param value The value to "sent" with the event (this value is different
    * for each event type).
    */
   public void handleGenericObjectListener(Object sender, Object value){
   }

   /**
    * This is an event method required by the ListSelectionListener interface.
    * This method responds to user driven changes in the list selection.
    *
    * @param event The event from the list object.
    */
   public void valueChanged(ListSelectionEvent event){
      try{
         int first = event.getFirstIndex();
         int last = event.getLastIndex();
         int oldIndex = selectedIndex;

         if (first == last){
            selectedIndex = first;
         }
         firePropertyChange(strings[2], oldIndex, selectedIndex);
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
   }

   /*
   **  Class Data
   */
   /**
    * This is the Echos file records that are loaded.
    */
   protected Table_Abstract data = new Table_Memory();

   /**
    * This is the model used by the line list (to show file records).
    */
   protected TableModelAdapter model;

   /**
    * This is the GUI Widget that displays/contains the list of file records.
    */
   protected TableScrollPane view;

   /**
    * This is the title of the file records.
    */
   protected int titleColumn;

   /**
    * A generic link reference of each file record (never assigned).
    */
   protected int linkColumn;

   /**
    * This is not set and therefore is not used.
    */
   protected int countColumn;

   /**
    * This is the name of the survey line.
    */
   protected int nameColumn;

   /**
    * This is a human readable display of the file size.
    */
   protected int sizeColumn;

   /**
    * This is not used.
    */
   protected int pendingIndex;

   /**
    * This is the drive and path of the stored file.
    */
   protected int pathColumn;

   /**
    * This is the list of file names.
    */
   ArrayList<String> fileNames = new ArrayList<String>();

   /**
    * This is the list of file IDs that match the list of file names that can be
    * used for exporting the file from the database.
    */
   ArrayList<Long> fileIds = new ArrayList<Long>();

   /**
    * This is the list of file numbers that match the list of files that can be
    * used for exporting the file from the database.
    */
   ArrayList<Integer> fileNumbers = new ArrayList<Integer>();

   /**
    * This is the selected row.
    */
   int selectedIndex = -1;
   private static final String[] strings;

   static {
      /*
      **  Decode the encoded string table (each block holds length prefixed
      **  segments, the first segment length is given separately).
      */
      String[] decoded = new String[8];
      String[] blocks = {"", ""};
      int[] firstLengths = {'"', 4};
      int[] keys = {99, 6};
      int[] masks = {19, 29, 125, 110, 57, 27, 2};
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
