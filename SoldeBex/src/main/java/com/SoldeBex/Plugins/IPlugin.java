/*
 * Declares what a loaded plugin object must provide: opening projects and datasets, reading
 * ensembles, checking files before import, and giving access to the header dictionary, the header
 * table and a config service. PluginManager gets an instance through PluginClassLoader and reads
 * getConfigService right after loading. The interface itself fixes no other call order.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;

import java.util.ArrayList;

public abstract interface IPlugin
{
	public abstract void openProject(String projectPath);

	public abstract String pluginName();

	public abstract boolean importFBP();

	public abstract boolean allTracesRead();

	public abstract boolean populateDictionary(boolean rebuild);

	public abstract void openDataset(String datasetName);

	public abstract void closeDataset(String datasetName);

	public abstract long readEnsemble(Ensemble ensemble);

	public abstract void prepareForImport(ArrayList<String> fileNames);

	public abstract boolean checkFile(String fileName);

	public abstract boolean quickCheckFile(String fileName);

	public abstract long getFileTraceCount(String fileName);

	public abstract String getImportFileType();

	public abstract String getImportFileLabel();

	public abstract String getFileParentPath(String fileName);

	public abstract EnsembleHeaderDictionary getDictionary();

	/**
	 * printTest has no modifiers, but as an interface method it is still implicitly public and
	 * abstract.
	 */
	void printTest();

	public abstract ISeismicFile getSeismicFile(String fileName);

	public abstract ISeismicProject getSeismicProject();

	public abstract ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();

	public abstract void addFBPTraceHeaderValues(Ensemble ensemble);

	/**
	 * Both index getters and getHeaderTable declare a checked Exception, so every caller must
	 * catch it or rethrow it.
	 */
	public abstract int getIndexShotLine() throws Exception;

	public abstract int getIndexReceiverLine() throws Exception;

	public abstract Table_Memory getHeaderTable() throws Exception;

	public abstract void setConfigService(IPluginConfigService configService);

	public abstract IPluginConfigService getConfigService();

	public abstract void resetTrackers();

	public abstract boolean overrideDataFormat();

	public abstract DataType getDataType(String name);

	public abstract void addAdditionalHeadersToDictionary();

	public abstract void addAdditionalHeader(String name, String format, String value);

	/**
	 * A class nested in an interface is implicitly static, so TempHeaderEntry can be created
	 * without any IPlugin instance. It holds one name and value pair in two mutable public fields.
	 */
	public class TempHeaderEntry
	{
		public String name;
		public String value;

		public TempHeaderEntry(String name_u, String value_u)
		{
			name = name_u;
			value = value_u;
		}
	}
}
