package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Ensemble Worker that imports the traces of SEGY files in blocks of up to 1000 traces per ensemble.
 * 
 */
public class SegyImportWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	// ============================================================================================
	// Class Variables.
	// ============================================================================================
	
	protected int minTraceIndex = -999999;
	protected int maxTraceIndex = -999999;
	
	protected Ensemble outputEnsemble = null;
	
	protected float [] samples = null;
	
	// **********************
		protected LinearLayoutWidget editorLayout;
		protected JTextField firstValueField;
		protected JComboBox<String> firstTypeCombo;
		protected JCheckBox firstEnabledBox;
		protected JTextField secondValueField;
		protected JComboBox<String> secondTypeCombo;
		protected JCheckBox secondEnabledBox;
	// **********************
	
	// **********************
		protected ArrayList<String> fileNames;
		protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
		protected long totalTraceCount = 0;
		protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
		protected int traceOffset = 0;
		protected int fileIndex = 0;
		protected long tracesRead = 0;
		protected long[] traceIndices = new long[1000];
		protected Ensemble ensembleBuffer = new Ensemble();
	// **********************
	
	public boolean importEnabled = true;
	
	private static final String[] strings;
	
	// Encoded text table: each part is a sequence of length-prefixed chunks XOR-decoded with a per-part key.
	static
	{
	   String[] decoded = new String[19];
	   int count = 0;
	   count = decodeStrings(decoded, count, "", '\u000b', 43);
	   decodeStrings(decoded, count, "", '\u000e', 105);
	   strings = decoded;
	}
	
	private static int decodeStrings(String[] target, int count, String encoded, char firstLength, int key)
	{
	   int chunkLength = firstLength;
	   int position = -1;
	   if (encoded.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
	   while (true)
	   {
	      position++;
	      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
	      for (int index = 0; index < chars.length; index++)
	      {
	         int mask;
	         switch (index % 7)
	         {
	            case 0:
	               mask = 66;
	               break;
	            case 1:
	               mask = 103;
	               break;
	            case 2:
	               mask = 34;
	               break;
	            case 3:
	               mask = 27;
	               break;
	            case 4:
	               mask = 64;
	               break;
	            case 5:
	               mask = 47;
	               break;
	            default:
	               mask = 26;
	               break;
	         }
	         chars[index] = (char) (chars[index] ^ (key ^ mask));
	      }
	      target[count++] = new String(chars).intern();
	      position += chunkLength;
	      if (position >= encoded.length())
	         return count;
	      chunkLength = encoded.charAt(position);
	   }
	}
	
	// ============================================================================================
	// Construction.
	// ============================================================================================
	
	/** Constructor. */
	public SegyImportWorker2()
	{
	   try
	   {
	      workerName = strings[9];
	      workerDescription = strings[7];
	      workerCategory = strings[10];
	      isSource = true;
	      enabled = true;
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	   }
	}
	
	@Override
	   public String uniqueID()
	{
	   return strings[1];
	}
	
	/** Add a SEGY file.
	 * @param fileName The file name.
	 */
	public void addFileName(String fileName)
	{
	   try
	   {
	      ArrayList<String> list = parameters.stringList_get(strings[11]);
	      list.add(fileName);
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	   }
	}
	
	public void setOutputName(String outputName)
	{
	   try
	   {
	      parameters.string_put(strings[17], outputName);
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	   }
	}
	
	
	// ============================================================================================
	// Job Execution API.
	// ============================================================================================
	
	@Override
	public boolean prepareSource()
	{
	   // Local scratch space.
	      Segy segy;
	      
	   try
	   {
	      // Load the dictionary file if one is given.
	         if (parameters.string_exists(strings[6]))
	         {
	            String configFile = parameters.string_get(strings[6], "");
	            try
	            {
	               if (Tools_FileSystem.exists_file(configFile))
	               {
	                  segyDictionary.setOpenFileName(configFile);
	               }
	            }
	            catch (Exception e)
	            {
	            	throw e;
	            }
	         }
	      
	      // Open the files and total their traces.
	         fileNames = parameters.stringList_get(strings[18]);
	         for (String fileName : fileNames)
	         {
	            // Prepare the file.
	               segy = new Segy();
	               try
	               {
	                  segy.setFileName(fileName);
	                  
	                  if (segy.isFileOK() && segy.traceCount() > 0)
	                  {
		                  totalTraceCount += segy.traceCount();
		                  segyFiles.add(segy);
		                  segy.setSegyDictionary(segyDictionary);
	                  }
	                  
	               }
	               catch (Exception e)
	               {
	                  throw e;
	               }
	               
	         }
	         
	         // Start reading at the first trace of the first file.
	            fileIndex = 0;
	            traceOffset = 0;
	            tracesRead = 0;
	            return totalTraceCount > 0;
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	      return false;
	   }
	   
	}
	
	@Override
	public boolean hasMoreEnsembles()
	{
		Segy		segy;
		
		try
		{
			ensembleBuffer.clearTraces(false);

			// Bypass if no traces to be read.
				if (totalTraceCount < 1)
					return false;
			
			// Get the current file.
				if (fileIndex >= segyFiles.size())
					return false;
				segy = segyFiles.get(fileIndex);

			// Move to the next file if needed.
				while (traceOffset >= segy.traceCount())
				{
					fileIndex++;
					if (fileIndex >= segyFiles.size())
						return false;
					segy = segyFiles.get(fileIndex);
					
					// ---
					
					traceOffset = 0;
				}
				
			// Assign the current file information into the logging record.
				logRecord.values.clear();
				logRecord.values.put(strings[16], segy.fileName());

			// Prepare the trace indices array.
				for (int i = 0; i < traceIndices.length; i++)
					traceIndices[i] = i + traceOffset;
				
			// Populate the ensemble.
				segy.populateEnsemble(ensembleBuffer, traceIndices, traceIndices.length, true, true);
				tracesRead += ensembleBuffer.traceCount();
			
			// Bump the trace offset for next call.
				traceOffset += traceIndices.length;
			
			// Indicate there is more data until we hit eof condition.
				return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	@Override
	public double percentDone()
	{
	   if (totalTraceCount > 0)
	      return 100.0 * tracesRead / totalTraceCount;
	   else
	      return 0.0;
	}
	
	@Override
	public Ensemble nextEnsemble()
	{
		return ensembleBuffer;
	}
	
	public void handleParameterWidgetChanged(Object source)
   {
   }
	
	@Override
	public void getParametersFromWidget()
	{
	   try
	   {
	      if (editorLayout == null)
	         return;
	      this.updateParameters(false);
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	   }
	}
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception
	{
	   try
	   {
	   if (editorLayout == null)
	   {
	      // Main layout.
	         editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	         
	      // First setting.
	         firstValueField = new JTextField("");
	         firstValueField.addActionListener(this);
	         
	         firstTypeCombo = new JComboBox<String>();
	         firstTypeCombo.addItem(DataType.Int.Description);
	         firstTypeCombo.addItem(DataType.Short.Description);
	         firstTypeCombo.setSelectedIndex(0);
	         firstTypeCombo.addItemListener(this);
	         
	         firstEnabledBox = new JCheckBox(strings[13]);
	         firstEnabledBox.setSelected(true);
	         firstEnabledBox.setEnabled(false);
	         firstEnabledBox.addActionListener(this);
	      
	      // Second setting.
	         secondValueField = new JTextField("");
	         secondValueField.addActionListener(this);
	         
	         secondTypeCombo = new JComboBox<String>();
	         secondTypeCombo.addItem(DataType.Int.Description);
	         secondTypeCombo.addItem(DataType.Short.Description);
	         secondTypeCombo.setSelectedIndex(0);
	         secondTypeCombo.addItemListener(this);
	         
	         secondEnabledBox = new JCheckBox(strings[12]);
	         secondEnabledBox.setSelected(false);
	         secondEnabledBox.setEnabled(true);
	         secondEnabledBox.addActionListener(this);
	         
	         // Grid.
	            GridLayoutWidget grid = editorLayout.createGridLayoutWidget(0, strings[4], 0);
	            int row = 0;
	            
	            grid.addSimple
	            (
	               row++,
	               new JLabel(""),
	               new JLabel(strings[15]),
	               new JLabel(strings[14]),
	               new JLabel(strings[2])
	            );
	            
	            grid.addSimple(row++, new JLabel(strings[3]), firstEnabledBox, firstValueField, firstTypeCombo);
	            grid.addSimple(row++, new JLabel(strings[0]), secondEnabledBox, secondValueField, secondTypeCombo);
	            
	         // Shrink fonts.
	            Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
	            
	            editorLayout.addStretch(10);
	   }
	   
	   // Finished.
	      return editorLayout;
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	      throw e;
	   }
	}
	
	protected void updateParameters(boolean loadIntoClass)
	{
	}
	
	@Override
	public void itemStateChanged(ItemEvent event)
	{
	   try
	   {
	      this.updateParameters(true);
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	   }
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
	   try
	   {
	      this.updateParameters(true);
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	   }
	}
	
	protected void work(Ensemble inputEnsemble1) throws Exception
	{
	   try
	   {
	      outputEnsemble = inputEnsemble1;
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	      
	      // Record the error instead of rethrowing it.
	      this.workSucceeded = false;
	      this.workErrorMessage = e.getMessage();
	   }
	   
	}
	
	public int outputCount()
	{
	   return 1;
	}
	
	public boolean outputValid(int outputIndex) throws Exception
	{
	   try
	   {
	      if (outputIndex == 0)
	         return outputEnsemble != null;
	      else
	         return false;
	   }
	   catch (Exception e)
	   {
	   	throw e;
	   }
	}
	
	public String outputName(int outputIndex) throws Exception
	{
	   try
	   {
	      if (outputIndex == 0)
	         return strings[8];
	   }
	   catch (Exception e)
	   {
	      throw e;
	   }
	   
	   // Default value.
	   return strings[5];
	}
	
	@Override
	public Ensemble output(int outputIndex) throws Exception
	{
	   try
	   {
	      if (outputIndex == 0)
	         return outputEnsemble;
	      else
	         return null;
	   }
	   catch (Exception e)
	   {
	      throw e;
	   }
	}
	
	public void reloadEditorWidgetFromParams()
	{
	   
	}
	
	protected class FileRanges
	{
	   public Segy segy = null;
	   public ArrayList<SegmentRange> ranges = new ArrayList<SegmentRange>();
	}

	protected class SegmentRange
	{
	   public int startIndex = -9999;
	   public int endIndex = -9999;
	   public int stepIndex = -9999;
	   public int count = -9999;
	}
	
}
