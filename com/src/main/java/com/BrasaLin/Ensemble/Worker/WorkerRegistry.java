package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.ClampWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.MovingAverageWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RenormalizationWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootWorker;
import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Ensemble.Worker.Export.ExportWorker;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.FftNoiseFilter;
import com.BrasaLin.Ensemble.Worker.Filter.GatedFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.MedianFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.PeakDetectWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SmoothingFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SpikeRemovalWorker;
import com.BrasaLin.Ensemble.Worker.Geometry.AzimuthOffsetWorker;
import com.BrasaLin.Ensemble.Worker.Geometry.GridSearchGeometryWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportLog;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker2;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftOptionsWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.TrendMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.VelocityStackWorker;
import com.BrasaLin.Ensemble.Worker.Picker.ColumnPicker;
import com.BrasaLin.Ensemble.Worker.Picker.DifferenceStatsWriter;
import com.BrasaLin.Ensemble.Worker.Picker.PeakPickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickPlotWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerStateWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker3;
import com.BrasaLin.Ensemble.Worker.Picker.PointPickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.RangePickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.SharedPickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.SmoothedDerivativeWorker;
import com.BrasaLin.Ensemble.Worker.QC.DCBiasWorker;
import com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker;
import com.BrasaLin.Ensemble.Worker.QC.SpikeFrequencyWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.DecimationWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.HeaderBoolFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.RegionFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.ValueRangeSelector;
import com.BrasaLin.Ensemble.Worker.Stacks.StackingWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.TraceStacker;
import com.BrasaLin.Ensemble.Worker.Synthetic.DispersionSyntheticWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker2;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker3;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.ConstantTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker2;
import com.BrasaLin.Ensemble.Worker.TimeShift.ParameterTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class WorkerRegistry {

	protected static WorkerRegistry instance;
	protected ArrayList<EnsembleWorker_Base> workers;
	private static com.BrasaLin.Refraction.RefractionHelper[] handle = null;
	
	private static final String skipNames[];

	static {
		// Decode the packed string table.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		setHandles((RefractionHelper[]) null);
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 48;
					break;
				case 4:
					key = 105;
					break;
				case 5:
					key = 29;
					break;
				default:
					key = 100;
					break;
				}
				chars[k] = (char) (chars[k] ^ (38 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		skipNames = decoded;
		instance = null;
	}
	
	protected WorkerRegistry() {
		com.BrasaLin.Refraction.RefractionHelper[] handles = com.BrasaLin.Ensemble.Worker.WorkerRegistry.getHandles();
		workers = new ArrayList<EnsembleWorker_Base>();
		
		try {
			addWorker(new BandpassFilterWorker());
			addWorker(new SmoothingFilterWorker());
			addWorker(new FftNoiseFilter());
			addWorker(new SpikeRemovalWorker());
			addWorker(new MedianFilterWorker());
			addWorker(new GatedFilterWorker());
			addWorker(new RangePickerWorker());
			addWorker(new SquareRootWorker());
			addWorker(new ExponentAmplitudeWorker());
			addWorker(new ClampWorker());
			addWorker(new AgcAmplitudeWorker());
			addWorker(new RmsWorker());
			addWorker(new LogAmplitudeWorker());
			addWorker(new MovingAverageWorker());
			addWorker(new RenormalizationWorker());
			addWorker(new PeakDetectWorker());
			if (AppType.isRefraction()) {
				addWorker(new PickerWorker3());
				addWorker(new PickerWorker2());
				addWorker(new PickerWorker());
				addWorker(new PointPickerWorker());
				addWorker(new SmoothedDerivativeWorker());
				addWorker(new PeakPickerWorker());
				addWorker(new StackingWorker());
				addWorker(new TraceStacker());
				addWorker(new PickPlotWorker());
				addWorker(new PickerStateWorker());
				addWorker(new SharedPickerWorker());
				addWorker(new DifferenceStatsWriter());
				addWorker(new ColumnPicker());
				
			}
			if (AppType.isRefraction()) {
				addWorker(new HeaderTimeShiftWorker2());
				addWorker(new ParameterTimeShiftWorker());
			}
			addWorker(new TimeShiftWorker());
			addWorker(new ConstantTimeShiftWorker());
			addWorker(new HeaderTimeShiftWorker());
			if (AppType.isRefraction()) {
				addWorker(new DelayTimeWorker());
				addWorker(new ModelTimeShiftWorker());
				addWorker(new ModelTimeShiftOptionsWorker());
				addWorker(new ModelTimeShiftWorker2());
			}
			addWorker(new NoiseLevelWorker());
			addWorker(new DCBiasWorker());
			addWorker(new SpikeFrequencyWorker());
			addWorker(new AzimuthOffsetWorker());
			addWorker(new GridSearchGeometryWorker());
			addWorker(new LinearMoveoutWorker());
			addWorker(new TrendMoveoutWorker());
			addWorker(new VelocityStackWorker());
			addWorker(new NormalMoveoutWorker());
			addWorker(new RegionFilterWorker());
			addWorker(new HeaderBoolFilterWorker());
			addWorker(new ValueRangeSelector());
			addWorker(new AzimuthFilterWorker());
			addWorker(new DecimationWorker());
			addWorker(new ImportLog());
			addWorker(new SegyImportWorker());
			addWorker(new SyntheticTraceWorker());
			addWorker(new SyntheticEnsembleWorker());
			addWorker(new SyntheticTraceWorker3());
			addWorker(new DispersionSyntheticWorker());
			addWorker(new SyntheticWorker());
			addWorker(new SyntheticEnsembleWorker2());
			addWorker(new ExportWorker());
			addWorker(new SegyExportWorker());
			
			// NOW Add Plugins
			PluginManager pm = PluginManager.singleton();
			pm.loadList();
			ArrayList<String> plugins = pm.getPluginList();
			pluginLoop:
			for (String pluginName : plugins) {
				pm.setCurrentPlugin(pluginName);
				pm.loadCurrentPlugin();
				IPlugin ip = pm.currentPlugin();
				if (null != handles) {
					return;
				}
				if (ip != null) {
					ArrayList<EnsembleWorker_Base> ewb = ip.getEnsembleWorkerList();
					if (ewb != null) {
						int cnt = ewb.size();
						if (cnt > 0) {
							for (EnsembleWorker_Base o : ewb) {
								addWorker(o);
								if (handles != null) {
									continue pluginLoop;
								}
							}
						}
					}
				}
				if (handles != null) {
					return;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean containsWorker(String uniqueID) {
		boolean matchFound = false;
		com.BrasaLin.Refraction.RefractionHelper[] tempVar = getHandles();
		try {
			if (uniqueID == null)
				return false;
			for (EnsembleWorker_Base ensembleWorker_Base : workers) {
				String className = ensembleWorker_Base.getClass().getName();
				if (ensembleWorker_Base.uniqueID().equalsIgnoreCase(uniqueID)) {
					matchFound = true;
					break;
				}
				if (tempVar != null) {
					break;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return matchFound;
	}

	public EnsembleWorker_Base getWorkerClone(String uniqueID) {
		EnsembleWorker_Base match = null;
		com.BrasaLin.Refraction.RefractionHelper[] tempVar = getHandles();
		try {
			if (uniqueID == null)
				return null;
			for (Iterator localIterator = workers.iterator(); localIterator.hasNext();) {
				EnsembleWorker_Base worker = (EnsembleWorker_Base) localIterator.next();
				String className = ((EnsembleWorker_Base) worker).getClass().getName();
				if (((EnsembleWorker_Base) worker).uniqueID().equalsIgnoreCase(uniqueID)) {
					match = ((EnsembleWorker_Base) worker).cloneWithParameterTree();
					break;
				}
				if (tempVar != null) {
					break;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return match;
	}

	public boolean hasWorkerOfClass(String className) {
		boolean matchFound = false;
		com.BrasaLin.Refraction.RefractionHelper[] tempVar = getHandles();
		try {
			if (className == null)
				return false;
			for (EnsembleWorker_Base ensembleWorker_Base : workers) {
				String name = ensembleWorker_Base.getClass().getName();
				if (name.equals(className)) {
					matchFound = true;
					break;
				}
				if (tempVar != null) {
					break;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return matchFound;
	}

	public ArrayList<String> getWorkerNames(boolean onlyIncluded, EnsembleWorker_Sequence.SequenceType type) {
		ArrayList<String> names = null;
		com.BrasaLin.Refraction.RefractionHelper[] tempVar = getHandles();
		try {
			boolean processing;
			try {
				processing = type == EnsembleWorker_Sequence.SequenceType.Processing;
			} catch (Exception ex) {
				throw ex;
			}
			boolean isRefract = com.BrasaLin.Refraction.RefractionHelper.getInstance().isEnabled();
			names = new ArrayList<String>();
			for (EnsembleWorker_Base worker : workers) {
				boolean include = true;
				if (onlyIncluded)
					include = worker.included;
				else
					include = true;
				try {
					try {
						if (worker.restricted) {
							include = (include) && (isRefract);
						}
					} catch (Exception ex) {
						throw ex;
					}
					if (worker.groupName.equalsIgnoreCase(skipNames[1]) && !processing)
						include = false;
				} catch (Exception ex) {
					throw ex;
				}
				try {
					if (worker.groupName.equalsIgnoreCase(skipNames[0]) && !processing) {
						include = false;
					}
				} catch (Exception ex) {
					throw ex;
				}
				if (include) {
					boolean foundMatch = false;
					for (String name : names) {
						if (tempVar != null) {
							break;
						}
						foundMatch = foundMatch || name.equalsIgnoreCase(worker.groupName);
					}
					if (!foundMatch)
						names.add(worker.groupName);
				}
				if (tempVar != null) {
					break;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		return names;
	}

	public ArrayList<EnsembleWorker_Base> getWorkersByName(String name) {
		ArrayList<EnsembleWorker_Base> matched = null;
		com.BrasaLin.Refraction.RefractionHelper[] tempVar = getHandles();
		try {
			boolean isRefract = com.BrasaLin.Refraction.RefractionHelper.getInstance().isEnabled();
			matched = new ArrayList<EnsembleWorker_Base>();
			for (Iterator localIterator = workers.iterator(); localIterator.hasNext();) {
				EnsembleWorker_Base worker = (EnsembleWorker_Base) localIterator.next();
				if (worker.groupName.equalsIgnoreCase(name)) {
					boolean include = true;
					if (worker.restricted) {
						include = (include) && (isRefract);
					}
					if (include) {
						try {
							matched.add(worker);
						} catch (Exception ex) {
							throw ex;
						}
					}
				}
				if (tempVar != null) {
					break;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		return matched;
	}

	public void addWorker(EnsembleWorker_Base worker) {
		try {
			workers.add(worker);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static com.BrasaLin.Ensemble.Worker.WorkerRegistry getInstance() throws Exception {
		try {
			if (instance == null) {
				try {
					instance = new com.BrasaLin.Ensemble.Worker.WorkerRegistry();
				} catch (Exception ex) {
					throw ex;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		return instance;
	}

	public static void setHandles(com.BrasaLin.Refraction.RefractionHelper[] f) {
		handle = f;
	}

	public static com.BrasaLin.Refraction.RefractionHelper[] getHandles() {
		return handle;
	}
}
