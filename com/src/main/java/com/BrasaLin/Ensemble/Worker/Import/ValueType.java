package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

//**********************************************************
public class ValueType extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
    private static final String[] strings;

	// Decodes the string table: segments of the encoded text are XOR-ed with a key and a 7-step mask
	static
	{
        String[] decoded = new String[13];
        int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\b';
		int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer: while (true) {
            int key = 113;
            position++;
            String segment = encoded.substring(position, position + segmentLength);
            int phase = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0: {
                            mask = 53;
                            break;
                        }
                        case 1: {
                            mask = 45;
                            break;
                        }
                        case 2: {
                            mask = 25;
                            break;
                        }
                        case 3: {
                            mask = 65;
                            break;
                        }
                        case 4: {
                            mask = 35;
                            break;
                        }
                        case 5: {
                            mask = 25;
                            break;
                        }
                        default: {
                            mask = 7;
                            break;
                        }
                    }
                    chars[k] = (char)(chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                if (phase == 0) {
                    decoded[count++] = value;
                    if ((position += segmentLength) >= encodedLength) {
                        strings = decoded;
                        break outer;
                    }
                    segmentLength = encoded.charAt(position);
                }
                else {
                    decoded[count++] = value;
                    if ((position += segmentLength) < encodedLength) {
                        segmentLength = encoded.charAt(position);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    segmentLength = '\u000e';
                    position = -1;
                }
                key = 31;
                position++;
                segment = encoded.substring(position, position + segmentLength);
                phase = 0;
            }
        }
	}

    //**********************************************************
    //**********************************************************
    //**********************************************************
    //**********************************************************
    // Constructor

    //----------------------------------------------------------
    public ValueType()
	{
		try
        {
            workerName = strings[6];
            workerGroup = strings[3];
            workerDescription = strings[9];
            acceptsInput = false;
            requiresInput = false;
            multithreadable = true;
        }
		catch(Exception e){ ExceptionMonitor.add(e); }
	}
	
	//----------------------------------------------------------
    @Override public String uniqueID()
    {
        return strings[8];
    }

    // General
    
	//----------------------------------------------------------
    public void addFileName(final String fileName) {
        try {
            final ArrayList<String> a = parameters.stringList_get(strings[4]);
            a.add(fileName);
        }
		catch (Exception e){ ExceptionMonitor.add(e); }
    }
	
	//----------------------------------------------------------
    public void setFileNameParameter(final String fileName) {
        try { parameters.string_put(strings[11], fileName);
        } catch (Exception e){ ExceptionMonitor.add(e); }
	}

    //**********************************************************
    //**********************************************************
    //**********************************************************
    //**********************************************************
    // Implementation

    protected Ensemble currentEnsemble = null;
    protected float[] dataBuffer = null;
    protected ArrayList<String> fileNames;
    protected ArrayList<Segy> segyFiles = new ArrayList<>();
    protected long totalTraceCount = 0;
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    protected int traceIndex = 0;
    protected int fileIndex = 0;
    protected long tracesRead = 0;
    protected long[] traceNumbers = new long[1000];
    protected Ensemble outputEnsemble = new Ensemble();
    public boolean ready = false;

    //----------------------------------------------------------
    private static Exception propagate(final Exception e) {
        return e;
    }
	
	//----------------------------------------------------------
    @Override public boolean prepareSource()
	{
		try
		{
            if (parameters.string_exists(strings[11]))
            {
                final String name = parameters.string_get(strings[11], "");

                try
                {
                    if (Tools_FileSystem.exists_file(name))
                        segyDictionary.setOpenFileName(name);
                }
                catch(Exception e){ throw(propagate(e)); }
            }

            fileNames = parameters.stringList_get(strings[4]);
            final Iterator<String> itor = fileNames.iterator();
            String fileName;
            Segy segy;
            boolean ok;
            while (itor.hasNext()) {
                fileName = itor.next();
                segy = new Segy();
                try {
                    segy.setFileName(fileName);
                    ok = segy.isFileOK();
                    if (ok && segy.traceCount() > 0) {
                        totalTraceCount += segy.traceCount();
                        segyFiles.add(segy);
                        segy.setSegyDictionary(segyDictionary);
                    }
                }
                catch(Exception e){ throw(propagate(e)); }
            }
			
			fileIndex = 0;
			traceIndex = 0;
			tracesRead = 0;

            if (totalTraceCount > 0) {
                return true;
            }
			else
                return false;
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
		
		return false;
	}

	//----------------------------------------------------------
    @Override public boolean hasMoreEnsembles()
	{
        try
        {
            outputEnsemble.clearTraces(false);

            if (totalTraceCount < 1)
                return false;

            if (fileIndex >= segyFiles.size())
                return false;
			
			Segy segy = segyFiles.get(fileIndex);

            while (traceIndex >= segy.traceCount())
			{
                try
                {
                    ++fileIndex;

                    if (fileIndex < segyFiles.size())
                    {
                        segy = segyFiles.get(fileIndex);
                        traceIndex = 0;
                    }
                    else
                        return false;
                }
                catch(Exception e){ throw(propagate(e)); }
			}

            context.values.clear();
            context.values.put(strings[10], segy.fileName());

            for(int i = 0; i < traceNumbers.length; ++i)
			{
				traceNumbers[i] = i + traceIndex;
			}

            segy.populateEnsemble(outputEnsemble, traceNumbers, traceNumbers.length, true, true);
			tracesRead += outputEnsemble.traceCount();
			traceIndex += traceNumbers.length;
			
			return true;
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
		
		return false;
	}

	//----------------------------------------------------------
    @Override public double percentDone()
	{
        if (totalTraceCount > 0)
            return 100.0 * (double) (tracesRead) / (double) (totalTraceCount);

		return 0;
	}
	
	//----------------------------------------------------------
    @Override public Ensemble nextEnsemble()
	{
        return outputEnsemble;
    }

    //**********************************************************
    //**********************************************************
    //**********************************************************
    //**********************************************************
    // Editor gui
    
    protected LinearLayoutWidget editorPanel;
    protected FileChooserWidget fileChooser;
    protected FileListWidget fileListWidget;

    public void handleParameterWidgetChanged(final Object sender) {}

    public void handleGenericObjectListener(final Object sender, final Object context) {}

	//----------------------------------------------------------
    @Override public void getParametersFromWidget()
	{	
		try
		{
            if (editorPanel == null)
				return;

            parameters.stringList_put(strings[0], fileListWidget.getFileNames());
            parameters.string_put(strings[12], fileChooser.getPath());
		} 
		catch (Exception e){ ExceptionMonitor.add(e); }
	}
	
	//----------------------------------------------------------
    @Override public boolean hasEditorWidget()
	{
		return true;
	}
	
	//----------------------------------------------------------
    @Override public JComponent editorWidget() throws Exception
	{
		try
		{
			ArrayList<String> pathList;
			
			if (editorPanel == null)
			{
				editorPanel = LinearLayoutWidget.vert(3, null);
					
				fileChooser = new FileChooserWidget(false, 3, strings[5], this);
				editorPanel.addComponent(fileChooser, 0);
				
				fileListWidget = new FileListWidget(strings[7]);
				editorPanel.addComponent(fileListWidget, 10);

				pathList = parameters.stringList_get(strings[4]);
				fileListWidget.setFileNames(pathList, false);

                final String name = parameters.string_get(strings[11], "");

                fileChooser.setPath(name);
			}
			
			return editorPanel;
		}
		catch (Exception e)
		{ 
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//----------------------------------------------------------
    public void reloadEditorWidgetFromParams() {}

	//----------------------------------------------------------
    @Override public void itemStateChanged(final ItemEvent e)
	{
		try{ getParametersFromWidget(); } 
		catch (Exception e2){ ExceptionMonitor.add(e2); }			
	}
	
	//----------------------------------------------------------
    @Override public void actionPerformed(final ActionEvent e)
	{
		try{ getParametersFromWidget(); } catch (Exception e2){ ExceptionMonitor.add(e2); }
	}
	
    //**********************************************************
    //**********************************************************
    //**********************************************************
    //**********************************************************
    // Outputs
   
	//----------------------------------------------------------
    protected void work(final Ensemble ensemble) throws Exception
    {
		try
		{
			currentEnsemble = ensemble;
		}
		catch (Exception e)
		{ 
			ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
		
		return;
	}

	//----------------------------------------------------------
    public int outputCount() { return 1; }
    public boolean outputValid(final int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
            if (currentEnsemble != null) {
                return true;
            }
            return false;
        }
        catch(Exception e){ throw(propagate(e)); }
    }

	//----------------------------------------------------------
    public String outputName(final int index) throws Exception
	{	
		try
		{
            switch (index) {
                case 0: {
                    return strings[1];
                }
                default: {
                    return strings[2];
                }
            }
        }
		catch(Exception e){ throw(propagate(e)); }
	}	
	
	//----------------------------------------------------------
    @Override public Ensemble output(final int index) throws Exception
	{	
		try
		{
            switch (index) {
                case 0: {
                    return currentEnsemble;
                }
                default: {
                    return null;
                }
            }
        }
		catch(Exception e){ throw(propagate(e)); }
	}	
	
	//----------------------------------------------------------
}
//**********************************************************
//**********************************************************
//**********************************************************
//**********************************************************
