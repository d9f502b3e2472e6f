/*
 * Writes each ensemble that reaches work during a processing sequence to a numbered CSV file in
 * the folder stored under FOLDER, and passes that ensemble on unchanged as its one output. The
 * editor holds a folder chooser. Its callback copies the path into the parameters and broadcasts
 * WorkerChanged. The counter ensembleCount persists across calls and gives each file its number,
 * starting at 1.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JComponent;

/**
 * Exports the trace headers of the processed ensembles: each ensemble that a processing sequence passes to it
 * becomes a text file ensemble_&lt;n&gt;.csv of the chosen folder, with a line of column names (table.column) and one
 * line of header values a trace. Like the SEG-Y export it writes only while a processing sequence runs.
 */
public class ExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener
{
	public static final String FOLDER = "folder";

	protected Ensemble ensemble = null;
	/**
	 * Counts the files this instance has written. Nothing in this class resets it, so numbering
	 * carries on from one run to the next; for example, the third ensemble written becomes
	 * ensemble_3.csv.
	 */
	protected int ensembleCount = 0;
	protected LinearLayoutWidget editorPanel;
	protected FileChooserWidget folderField;

	public ExportWorker()
	{
		title = "Header export";
		category = "Export";
		description = "Writes the trace headers of each processed ensemble to a text file";
		previewEnabled = false;
		modifiesData = false;
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }
	public String outputName(int index) throws Exception { return index == 0 ? "Exported" : ""; }
	@Override public Ensemble output(int index) throws Exception { return index == 0 ? ensemble : null; }
	@Override public boolean hasEditorWidget() { return true; }

	@Override
	public void handleGenericObjectListener(Object source, Object message)
	{
		getParametersFromWidget();
		broadcast(this, EnsembleWorker_Sequence.MessageType.WorkerChanged);
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Until the editor is built the parameters are the only source, so there is nothing to
			// read back.
			if(editorPanel == null) return;
			parameters.string_put(FOLDER, folderField.getPath());
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorPanel == null)
			{
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				folderField = new FileChooserWidget(true, 3, "Export folder", this);
				folderField.setPath(parameters.string_get(FOLDER, ""));
				editorPanel.addComponent(folderField, 0);
				editorPanel.addStretch(10);
			}
			return editorPanel;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			// Stored before the sequence check, so the ensemble is still the output when nothing
			// is written, as in a sequence that is not of type Processing.
			this.ensemble = ensemble;
			if(sequence == null || sequence.type != EnsembleWorker_Sequence.SequenceType.Processing) return;
			File folder = new File(parameters.string_get(FOLDER, ""));
			// An existing folder or one created now lets the export go on. A failure goes to the
			// catch below, which sets success to false and keeps the message.
			if(!folder.isDirectory() && !folder.mkdirs()) throw new Exception("Cannot create the export folder " + folder.getPath());
			// Incremented before the file is opened, so the first file is ensemble_1.csv.
			ensembleCount++;
			EnsembleHeaderDictionary d = ensemble.dictionary();
			// try-with-resources closes the writer even when reading a header throws. PrintWriter
			// creates the file or truncates an existing one, and encodes it as UTF-8.
			try(PrintWriter out = new PrintWriter(new File(folder, "ensemble_" + ensembleCount + ".csv"), "UTF-8"))
			{
				StringBuilder line = new StringBuilder("trace");
				// Column names are the dictionary's entry pairs, table then column, in entry
				// order, so they line up with the header indices used for the values below.
				for(int e = 0; e < d.size(); e++) line.append(',').append(d.getEntry(e).a).append('.').append(d.getEntry(e).b);
				out.println(line);
				for(int t = 0; t < ensemble.traceCount(); t++)
				{
					line.setLength(0);
					line.append(t);
					// Every header value is written as a double, whatever its stored type, in the
					// same entry order as the name line. An ensemble with no traces gives a file
					// holding only the name line.
					for(int e = 0; e < d.size(); e++) line.append(',').append(ensemble.trace(t).header().getDouble(e));
					out.println(line);
				}
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage();}
	}
}
