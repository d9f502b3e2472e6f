package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class ExportDialog
        extends
        JDialog
        implements ActionListener , ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener{

    protected JButton okButton = new JButton(labels[2]);

    protected JButton cancelButton = new JButton(labels[12]);

    //output file
    protected FileChooserWidget statusWidget;

    //Shot columns
    protected JList shotList = new JList();

    //Receiver columns
    protected JList receiverList = new JList();
    
    //trace columns
    protected JList traceList = new JList();
    
    //progress bar
    protected JProgressBar progressBar = new JProgressBar();
    
    /**
     * true once the data has been exported.
     */
    public boolean exported = false;

    //shot column names
    protected ArrayList<String> shotNames;

    //receiver column names
    protected ArrayList<String> receiverNames;

    //trace column names
    protected ArrayList<String> traceColumns;

    public ExportDialog(){
        try{
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainPart = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            statusWidget = new FileChooserWidget(false, false, JFileChooser.FILES_ONLY, labels[9], null);
            statusWidget.fileMode = false;
            mainPart.addComponent(statusWidget, 0);
            GridLayoutWidget gridLayoutWidget = mainPart.createGridLayoutWidget(3, null, 10);
            //Shotname
            {
                int column = 0;
                int row = 0;
                gridLayoutWidget.addComponent(new JLabel(labels[17]), column, row, 0, 5.);
                column = column + 1;
                JScrollPane scroller = new JScrollPane(shotList);
                gridLayoutWidget.addComponent(scroller, column, row, 10., 5.);
            }
            //receiver
            {
                int column = 0;
                int row = 1;
                gridLayoutWidget.addComponent(new JLabel(labels[15]), column, row, 0, 5.);
                column = column + 1;
                JScrollPane scroller = new JScrollPane(receiverList);
                gridLayoutWidget.addComponent(scroller, column, row, 10., 5.);
            }
            //trace
            {
                int column = 0;
                int row = 2;
                gridLayoutWidget.addComponent(new JLabel(labels[14]), column, row, 0, 5.);
                column = column + 1;
                JScrollPane scroller = new JScrollPane(traceList);
                gridLayoutWidget.addComponent(scroller, column, row, 10., 5.);
            }
            progressBar.setMaximum(1000);
            mainPart.addComponent(progressBar, 0);
            LinearLayoutWidget buttonPart = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPart.addComponent(okButton, 0);
            buttonPart.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonPart.addStretch(10);
            this.getContentPane().add(mainPart, labels[6]);
            this.getContentPane().add(buttonPart, labels[1]);
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width + 50, getSize().height + 400);
            setTitle(labels[3]);
            setLocationRelativeTo(null);
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    @Override public void setPercentDone(double percentDone) {
        try {
            percentDone = Math.max(percentDone, 0.);
            percentDone = Math.min(percentDone, 99.99);
            progressBar.setValue((int)(10.0 * percentDone));
            progressBar.paintImmediately(0, 0, 500, 30);
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    public void setMessage(String message) {

    }

    //database connection
    protected DatabaseConnection getSchema(){
        try {
            return RefractionHelper.getInstance().getDatabase();
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
        return null;
    }

    public void itemStateChanged(ItemEvent e) {

    }

    /**
     * loads the conjugate table and column name lists.
     */
    protected void loadColumnLists(){
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            //load trace columns
            {
                ITraceTable traceTable = helper.getTables().traceTable();
                traceColumns = traceTable.columns();
                traceList.setListData(traceColumns.toArray());
            }
            //load shot columns
            {
                ArrayList<String> names = getSchema().loadNames(labels[13]);
                shotNames = names;
                shotList.setListData(shotNames.toArray());
            }
            //load receiver columns
            {
                ArrayList<String> names = getSchema().loadNames(labels[7]);
                receiverNames = names;
                receiverList.setListData(receiverNames.toArray());
            }
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    public void showDialog(){
        try {
            exported = false;
            loadColumnLists();
            progressBar.setValue(0);
            setVisible(true);
            requestFocus();
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    public void handleGenericObjectListener(Object sender, Object args) {

    }

    protected class ColumnInfo{
        public String name;
        public int columnIndex;
        public DataType columnType;
    }
    
    public ArrayList<ColumnInfo> getSelectedColumns(
            ArrayList<String> columnNames,
            JList<String> columnList,
            ITraceTable table) {

        try {
            ArrayList<ColumnInfo> ret = new ArrayList<ColumnInfo>();
            int[] indices = columnList.getSelectedIndices();
            if(indices == null) {
                return ret;
            }
            int i = 0;
            while (i<indices.length){
                int index = indices[i];
                ColumnInfo info = new ColumnInfo();
                info.name = columnNames.get(index);
                info.columnIndex = table.column_indexOfColumn(info.name);
                info.columnType = table.column_type(info.columnIndex);
                ret.add(info);
                ++i;
            }
            return ret;
        } catch (Exception err) {
            ExceptionMonitor.add(err);
            return null;
        }
    }
    
    public ArrayList<ColumnInfo> getSelectedColumns(
            ArrayList<String> columnNames,
            JList<String> columnList,
            Table_Abstract table) {

        try {
            ArrayList<ColumnInfo> ret = new ArrayList<ColumnInfo>();
            int[] indices = columnList.getSelectedIndices();
            if(indices == null) {
                return ret;
            }
            int i = 0;
            while (i<indices.length){
                int index = indices[i];
                ColumnInfo info = new ColumnInfo();
                info.name = columnNames.get(index);
                info.columnIndex = table.column_indexOfColumn(info.name);
                info.columnType = table.column_type(info.columnIndex);
                ret.add(info);
                ++i;
            }
            return ret;
        } catch (Exception err) {
            ExceptionMonitor.add(err);
            return null;
        }
    }

    /**
     * exports the data
     */
    protected void exportData(){
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            ITraceTable traces = helper.getTables().traceTable();
            int shotIndexColumn = traces.column_indexOfColumn(labels[4]);
            int receiverIndexColumn = traces.column_indexOfColumn(labels[5]);
            //get the shot table
            Table_Abstract shotTable = helper.shotTable();
            //get the receiver table
            Table_Abstract receiverTable = helper.receiverTable();
            //get the list of maps shot index to conjugate index
            HashMap_Integer shotIndexToConjugateIndex = helper.getShotIndexMap();
            //get the list of maps receiver index to conjugate index
            HashMap_Integer receiverIndexToConjugateIndex = helper.getReceiverIndexMap();
            //get the list of selected shot columns
            ArrayList<ColumnInfo> shotColumns = getSelectedColumns(shotNames, shotList, shotTable);
            //get the list of selected receiver columns
            ArrayList<ColumnInfo> receiverColumns = getSelectedColumns(receiverNames, receiverList, receiverTable);
            //get the list of selected trace columns
            ArrayList<ColumnInfo> traceColumns = getSelectedColumns(this.traceColumns, traceList, traces);
            String fileName = statusWidget.getPath();
            BufferedWriter writer;
            {
                FileWriter fileWriter = new FileWriter(fileName);
                writer = new BufferedWriter(fileWriter);
            }
            //write the column header
            boolean needComma = false;
            for(ColumnInfo info : shotColumns){
                if(needComma)
                    writer.write(labels[11]);
                writer.write(labels[10] + info.name);
                needComma = true;
            }
            for(ColumnInfo info : receiverColumns){
                if(needComma)
                    writer.write(labels[0]);
                writer.write(labels[16] + info.name);
                needComma = true;
            }
            for(ColumnInfo info : traceColumns){
                if(needComma)
                    writer.write(labels[0]);
                writer.write(labels[8] + info.name);
                needComma = true;
            }
            writer.newLine();
            int rowIndex = 0;
            for(; rowIndex < traces.rowCount(); ++rowIndex){
                //get the shot index
                int shotIndex = traces.getInt(rowIndex, shotIndexColumn);
                //map to conjugate index
                shotIndex = shotIndexToConjugateIndex.get(shotIndex);
                //get the receiver index
                int receiverIndex = traces.getInt(rowIndex, receiverIndexColumn);
                //map to conjugate index
                receiverIndex = receiverIndexToConjugateIndex.get(receiverIndex);
                //write out the row
                needComma = false;
                for(ColumnInfo info : shotColumns){
                    if(needComma)
                        writer.write(labels[0]);
                    String value = shotTable.getString(shotIndex, info.columnIndex);
                    writer.write(value);
                    needComma = true;
                }
                for(ColumnInfo info : receiverColumns){
                    if(needComma)
                        writer.write(labels[0]);
                    String value = receiverTable.getString(receiverIndex, info.columnIndex);
                    writer.write(value);
                    needComma = true;
                }
                for(ColumnInfo info : traceColumns){
                    if(needComma)
                        writer.write(labels[0]);
                    String value = traces.getString(rowIndex, info.columnIndex);
                    writer.write(value);
                    needComma = true;
                }
                if((rowIndex % 10000) == 0)
                    setPercentDone(100. * (double)rowIndex / (double)traces.rowCount() );
                writer.newLine();
            }
            writer.close();
            exported = true;
            dispose();
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == okButton) {
                exportData();
                return;
            }
            if (e.getSource() == cancelButton) {
                this.dispose();
                return;
            }
        } catch (Exception err) {
            this.setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(err);
        }
    }

    private static final String[] labels;
    //decodes the label strings from two encoded parts
    static {
        String[] decoded = new String[18];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 46;
        boolean lastPart = false;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while(true)
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for(int index = 0; index < chars.length; ++index)
            {
                int mask;
                switch(index % 7)
                {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 90;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if(position < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if(lastPart)
                break;
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = '\u0004';
            position = -1;
            key = 33;
            lastPart = true;
        }
        labels = decoded;
    }
}
