package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class SegyTracePanel extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener, ItemListener, ChangeListener
{
    // Segy file
    protected Segy segy;

    // prevent recursion
    protected boolean updating = true;

    // header table
    protected TableScrollPane headerTable = new TableScrollPane();
    
    // ensemble table
    protected TableScrollPane ensembleTable = new TableScrollPane();
    
    // start trace field
    protected JTextField startTraceField = new JTextField("");
    
    // slider for selecting start trace
    protected JSlider traceSlider = new JSlider();
    
    // format combo box
    protected JComboBox<String> formatCombo = new JComboBox<String>();
    
    // trace data
    protected TraceDataTableModel dataModel = new TraceDataTableModel();
    
    // listener
    protected GenericObjectListener listener = new GenericObjectListener();
    
    protected Ensemble ensemble = new Ensemble();

    private static final String[] strings;

    // decodes the encrypted string table
    static
    {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0011';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        outer:
        while (true)
        {
            int seed = 66;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int key;
                    switch (index % 7)
                    {
                        case 0:
                            key = 53;
                            break;
                        case 1:
                            key = 127;
                            break;
                        case 2:
                            key = 51;
                            break;
                        case 3:
                            key = 44;
                            break;
                        case 4:
                            key = 93;
                            break;
                        case 5:
                            key = 46;
                            break;
                        default:
                            key = 103;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (pass == 0)
                {
                    if (position >= encodedLength)
                        break outer;
                    chunkLength = encoded.charAt(position);
                }
                else
                {
                    if (position < encodedLength)
                    {
                        chunkLength = encoded.charAt(position);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\u0011';
                    position = -1;
                }
                seed = 65;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
        strings = decoded;
    }
    
    // Accessor
    public GenericObjectListener getListener()
    {
        return this.listener;
    }

    public SegyTracePanel(Segy segy)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try
        {
            // copy parameters
            this.segy = segy;
            
            // add as listener
            this.segy.getListenerController().addListener(this);
            
            // first line
            LinearLayoutWidget line = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
           
            // fill combo box
            line.addComponent(this.formatCombo, 0);
            this.formatCombo.addItem(strings[5]);
            this.formatCombo.addItem(strings[2]);
            this.formatCombo.addItem(strings[4]);
            this.formatCombo.addItem(strings[1]);
            this.formatCombo.setSelectedIndex(0);
            
            // set combo listener
            this.formatCombo.addItemListener(this);
            
            // init model
            this.dataModel.setDataType(DataType.Int);
            
            // fill other fields
            this.startTraceField.setMinimumSize(new Dimension(100, 13));
            this.startTraceField.addActionListener(this);
            line.addComponent(this.startTraceField, 2);
            line.addComponent(this.traceSlider, 10);
            this.traceSlider.addChangeListener(this);
            
            // create tables in a tabbed pane
            JTabbedPane splitPane = new JTabbedPane();
            splitPane.addTab(strings[3], this.headerTable);
            splitPane.addTab(strings[0], this.ensembleTable);
            this.addComponent(splitPane, 10);

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public byte[] getFirstTraceBytes()
    {
        return this.dataModel.getFirstTraceBytes();
    }
    public int getStartTrace()
    {
        try
        {
            int start = Integer.parseInt(this.startTraceField.getText()) - 1;
            return start;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return 0;
    }
    
    // reload data
    protected void reloadData()
    {
        try
        {
            // reset table
            this.headerTable.getTable().setModel(new DefaultTableModel());
            
            // check
            if(!this.segy.isFileOK())
                return;
            
            // get trace entry
            int traceNo = Integer.parseInt(this.startTraceField.getText()) - 1;
             
            // assign data
            int traceLength = this.segy.bytesPerTrace();
            this.dataModel.loadTraces(this.segy.fileName(), traceNo, this.segy.binaryHeader().byteOrder, traceLength);
            
            // set model
            this.headerTable.getTable().setModel(this.dataModel);
            
            try
            {
                // load ensemble starting at the trace
                this.ensemble.clearTraces(false);
                this.segy.populateEnsemble(this.ensemble, traceNo, 10, true, true);
                
                // set model
                this.ensembleTable.getTable().setModel(new EnsembleTableModel(traceNo, this.ensemble));
            }
            catch(Exception ex)
            {
            }
            
            // broadcast 
            this.listener.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void stateChanged(ChangeEvent arg0)
    {
        try
        {
            if(this.updating)
                return;
            this.updating = true;
            this.startTraceField.setText(Integer.toString(1 + this.traceSlider.getValue()));
            reloadData();
            this.updating = false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if(this.updating)
                return;
            if(this.formatCombo.getSelectedIndex() == 0)
            {
                try
                {
                    this.dataModel.setDataType(DataType.Int);
                }
                catch(Exception ex)
                {
                    throw passThrough(ex);
                }
            }
            if(this.formatCombo.getSelectedIndex() == 1)
            {
                try
                {
                    this.dataModel.setDataType(DataType.Short);
                }
                catch(Exception ex)
                {
                    throw passThrough(ex);
                }
            }
            if(this.formatCombo.getSelectedIndex() == 2)
            {
                try
                {
                    this.dataModel.setDataType(DataType.Float);
                }
                catch(Exception ex)
                {
                    throw passThrough(ex);
                }
            }
            if(this.formatCombo.getSelectedIndex() == 3)
            {
                try
                {
                    this.dataModel.setDataType(DataType.FloatIBM);
                }
                catch(Exception ex)
                {
                    throw passThrough(ex);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(this.updating)
                return;
            this.updating = true;
            int start = Integer.parseInt(this.startTraceField.getText()) - 1;
            start = Math.max(start, 0);
            this.traceSlider.setValue(start);
            reloadData();
            this.updating = false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    // gets called when the segy file notifies its listeners
    public void handleGenericObjectListener(Object sender, Object data)
    {
        try
        {
            // check sender
            if(sender != this.segy)
                return;
            
            // prevent action performed
            this.updating = true;
            
            // enable components
            this.formatCombo.setEnabled(this.segy.isFileOK());
            this.traceSlider.setEnabled(this.segy.isFileOK());
            this.startTraceField.setEnabled(this.segy.isFileOK());
            
            // check
            if(!this.segy.isFileOK())
                return;
                
            // get trace count
            int count = (int)this.segy.traceCount();
            
            // correct values
            if(this.traceSlider.getValue() > count - 8)
            {
                int num = count - 8;
                num = Math.max(num, 0);
                this.traceSlider.setValue(num);
                // the text field shows 1-based trace numbers
                this.startTraceField.setText(Integer.toString(1 + num));
            }
            this.traceSlider.setMaximum(count - 8);
            reloadData();
            
            // turn listener on
            this.updating = false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static Exception passThrough(Exception e)
    {
        return e;
    }
    
    /**
     *  This is the table model for holding the data.
     */
    public class TraceDataTableModel extends AbstractTableModel
    {   
        // data
        protected ArrayList<String> columnNames = new ArrayList<String>();
        protected ArrayList<ByteBuffer> buffers = new ArrayList<ByteBuffer>();
        protected DataType dataType = DataType.Int;
        
        // trace count
        protected int loadedTraces = 0;
        
        // buffer
        protected byte[] traceBuffer = new byte[240];

        // first trace header
        protected byte[] firstTraceBytes = new byte[240];
        
        // row labels for short and wider values
        protected ArrayList<String> leftLabels = new ArrayList<String>();
        protected ArrayList<String> rightLabels = new ArrayList<String>();
        
        private static final String[] strings;

        // decodes the encrypted string table
        static
        {
            String[] decoded = new String[8];
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\u0007';
            int position = -1;
            if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            outer:
            while (true)
            {
                int seed = 39;
                position++;
                String chunk = encoded.substring(position, position + chunkLength);
                int pass = -1;
                while (true)
                {
                    char[] chars = chunk.toCharArray();
                    for (int index = 0; index < chars.length; index++)
                    {
                        int key;
                        switch (index % 7)
                        {
                            case 0:
                                key = 65;
                                break;
                            case 1:
                                key = 57;
                                break;
                            case 2:
                                key = 73;
                                break;
                            case 3:
                                key = 39;
                                break;
                            case 4:
                                key = 29;
                                break;
                            case 5:
                                key = 70;
                                break;
                            default:
                                key = 94;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (seed ^ key));
                    }
                    decoded[count++] = new String(chars).intern();
                    position += chunkLength;
                    if (pass == 0)
                    {
                        if (position >= encodedLength)
                            break outer;
                        chunkLength = encoded.charAt(position);
                    }
                    else
                    {
                        if (position < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0007';
                        position = -1;
                    }
                    seed = 126;
                    position++;
                    chunk = encoded.substring(position, position + chunkLength);
                    pass = 0;
                }
            }
            strings = decoded;
        }
        
        // constructor
        public TraceDataTableModel()
        {
            try
            {
                // allocate buffers
                for (int index = 0; index < 10; index++)
                {
                    this.columnNames.add(strings[0]);
                    this.buffers.add(ByteBuffer.allocate(240));
                }
                
                // create labels for both sections
                for (int index = 1; index <= 240; index++)
                {
                    this.leftLabels.add(String.format(strings[2], index, index + 1));
                    this.rightLabels.add(String.format(strings[6], index, index + 3));
                }
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }

        // reset traces
        public void reset()
        {
            try
            {
                this.loadedTraces = 0;
                this.fireTableStructureChanged();
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }
        
        // set data type
        public void setDataType(DataType dataType)
        {
            try
            {
                this.dataType = dataType;
                this.fireTableStructureChanged();
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }
        
        // traces
        public void loadTraces(String fileName, int startTrace, ByteOrder byteOrder, int traceLength)
        {
            try
            {
                // reset traces
                this.loadedTraces = 0;
                
                // open file
                RandomAccessFile file = new RandomAccessFile(fileName, "");
                
                // check for valid header
                if(file.length() < 3600L)
                {
                    file.close();
                    return;
                }
                
                // length of file
                long lengthOfFile = file.length();
                
                // load requested number of traces
                for (int trace = startTrace; trace < startTrace + 10; trace++)
                {
                    long traceOffset = 3600L + (long) trace * traceLength;

                    if(traceOffset < 3600L || traceOffset >= lengthOfFile)
                        continue;

                    file.seek(traceOffset);
                    if(file.read(this.traceBuffer, 0, 240) != 240)
                        continue;
                                
                    ByteBuffer buffer = this.buffers.get(this.loadedTraces);
                    buffer.rewind();
                    buffer.put(this.traceBuffer);
                    buffer.order(byteOrder);
                            
                    this.columnNames.set(this.loadedTraces, Integer.toString(trace + 1));
                                
                    // keep first trace
                    if(this.loadedTraces == 0)
                        System.arraycopy(this.traceBuffer, 0, this.firstTraceBytes, 0, 240);
                                
                    ++this.loadedTraces;
                }
                
                file.close();
                
                this.fireTableStructureChanged();
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }               
        }
        
        // first trace bytes
        public byte[] getFirstTraceBytes()
        {
            return this.firstTraceBytes;
        }
        
        // column names
        @Override
        public String getColumnName(int columnIndex)
        {
            try
            {
                if (columnIndex == 0)
                    return strings[3];
                else
                    return this.columnNames.get(columnIndex - 1);
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
                return strings[1];
            }
        }

        // row count
        @Override
        public int getRowCount()
        {
            if(this.dataType == DataType.Short)
                return 240 - 1;
            else
                return 240 - 3;
        }
        
        // column count
        @Override
        public int getColumnCount()
        {
            return 1 + this.loadedTraces;
        }

        // value at
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            try
            {
                int index;
                // get labels
                if(columnIndex == 0)
                {
                    if (this.dataType == DataType.Short)
                        return this.leftLabels.get(rowIndex);
                    else
                        return this.rightLabels.get(rowIndex);
                }
                // check index
                index = columnIndex - 1;
                if(index >= 0 && index < this.loadedTraces)
                {
                    // buffer
                    ByteBuffer buffer = this.buffers.get(index);
                    
                    // short value
                    if(this.dataType == DataType.Short)
                        return Integer.toString(buffer.getShort(rowIndex));
                                            
                    // int value
                    if(this.dataType == DataType.Int)
                        return Integer.toString(buffer.getInt(rowIndex));
                                            
                    // float value
                    if (this.dataType == DataType.Float)
                        return Float.toString(buffer.getFloat(rowIndex));
                    
                    // long value
                    if(this.dataType == DataType.Long)
                        return Long.toString(buffer.getLong(rowIndex));
                    
                    // ibm value
                    if(this.dataType == DataType.FloatIBM)
                    {
                        float ibmValue = Tools_ByteArray.extractFloatUsingIBM(buffer.array(), rowIndex);
                        return Float.toString(ibmValue);
                    }
                    
                    // default
                    return strings[5];
                }
                
                // empty
                return strings[4];
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
                            
            // error
            return strings[7];
        }   
    }

    // Table model for an ensemble
    public class EnsembleTableModel extends AbstractTableModel
    {
        // ensemble
        protected Ensemble ensemble;
        
        // first trace number
        protected int firstTrace;
        
        private static final String[] strings;

        // decodes the encrypted string table
        static
        {
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\u0005';
            int position = -1;
            if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true)
            {
                position++;
                char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int key;
                    switch (index % 7)
                    {
                        case 0:
                            key = 82;
                            break;
                        case 1:
                            key = 83;
                            break;
                        case 2:
                            key = 1;
                            break;
                        case 3:
                            key = 63;
                            break;
                        case 4:
                            key = 71;
                            break;
                        case 5:
                            key = 116;
                            break;
                        default:
                            key = 91;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (111 ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) >= encodedLength)
                    break;
                chunkLength = encoded.charAt(position);
            }
            strings = decoded;
        }
        
        // constructor
        public EnsembleTableModel(int firstTrace2, Ensemble ensemble2)
        {
            this.ensemble = ensemble2;
            this.firstTrace = firstTrace2;
        }
        
        // get column name
        @Override
        public String getColumnName(int column)
        {
            try
            {
                if (column < 1)
                    return " ";
                else
                    return Integer.toString(column + this.firstTrace);
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
            return strings[0];
        }

        @Override
        public int getRowCount()
        {
            try
            {
                if(this.ensemble == null)
                    return 0;
                if(this.ensemble.traceCount() < 1)
                    return 0;
                return this.ensemble.trace(0).data().length();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            return 0;
        }
        
        @Override
        public int getColumnCount()
        {
            try
            {
                if(this.ensemble == null)
                    return 0;
                if(this.ensemble.traceCount() < 1)
                    return 0;
                return 1 + this.ensemble.traceCount();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }            
            return 0;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            try
            {
                if(this.ensemble == null)
                    return strings[1];
                if(this.ensemble.traceCount() < 1)
                    return strings[0];
                if(columnIndex >= 1)
                    return this.ensemble.trace(columnIndex - 1).data().getStringValue(rowIndex);
                return Integer.toString(rowIndex);
            }
            catch(Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
            return strings[0];
        }
    }

}
