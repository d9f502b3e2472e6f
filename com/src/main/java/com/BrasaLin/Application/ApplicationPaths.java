package com.BrasaLin.Application;

import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IAppDataOverride;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Action.Import.EchosImport;
import com.BrasaLin.Action.Import.ModelEntry;
import com.BrasaLin.Action.Import.PluginImport;
import com.BrasaLin.Action.Import.SegyImport;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Action.ProgressDialog;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;
import com.BrasaLin.Windows.Refraction.Import.GliImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportSettingsDialog;
import com.BrasaLin.Windows.Refraction.Import.PluginImportPage;
import com.BrasaLin.Windows.Refraction.Import.SegyImportDialog;
import com.BrasaLin.Windows.Refraction.Import.SegyImportPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.CredentialsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoDataPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoSettingsWizardPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.ImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.RefractionImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.SelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.HeaderOptionsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.RefractionSegyImportPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyDictionaryWizardPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileStep;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileWizardPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyOptionsStep;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.StateHolder;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardSegyPage;
import com.BrasaLin.Windows.Refraction.SelectionDialog;
import com.BrasaLin.Windows.Refraction.WindowHost;
import com.BrasaLin.Windows.Synthetic.SyntheticMainFrame;
import com.BrasaLin.Windows.Wizard.WizardFrame;
import com.BrasaLin.Windows.Wizard.WizardPage.WizardStep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Contains various paths used to launch the Refraction application, including
 * imports.
 */
public class ApplicationPaths {
	static private final String[] strings;

	static {
		// Decodes the string table.
		String[] decoded = new String[96];
		int count = 0;
		String data = "";
		int length = data.length();
		char partLength = '\u0005';
		int offset = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; cachedPath = ""; } else
		outer:
		while (true) {
			int key = 101;
			offset++;
			String part = data.substring(offset, offset + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int j = 0, size = chars.length; j < size; j++)
					chars[j] = (char)(chars[j] ^ (key ^ switch(j % 7) {
						case 0 -> 15;
						case 1 -> 23;
						case 2 -> 42;
						case 3 -> 71;
						case 4 -> 64;
						case 5 -> 35;
						default -> 21;
					}));
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						offset += partLength;
						if (offset < length) {
							partLength = data.charAt(offset);
							break;
						}
						strings = decoded;
						cachedPath = "";
						break outer;
					default:
						decoded[count++] = value;
						offset += partLength;
						if (offset < length) {
							partLength = data.charAt(offset);
							continue outer;
						}
						data = "";
						length = data.length();
						partLength = '\t';
						offset = -1;
						break;
				}
				key = 74;
				offset++;
				part = data.substring(offset, offset + partLength);
				mode = 0;
			}
		}
	}

	static String cachedPath;

	static private final boolean debugEnabled = false;

	static public String getCachedPath() {
		return cachedPath;
	}

	static public void setCachedPath(String path) {
		cachedPath = path;
	}

	/**
	 * Folder of the program's private libraries (native libraries that plug-ins and the ECHOS
	 * interface load), a sub-folder of the home directory, made when it is missing.
	 */
	static public String getPrivateLibDir() {
		return SharedApplicationData.singleton().homeSubDirectory("lib");
	}

	static public JFrame launch(String applicationName, String[] filenames, ApplicationHooks hooks) {
		try {
			Environment.init(filenames);
			if (Environment.options.containsValue(strings[69]))
				Environment.print();
			if (Environment.options.containsValue(strings[77]))
				AppFlags.print();

			boolean runApp;

			{
				LicenseManager checker = LicenseManager.getInstance();
				checker.loadSettings();
				runApp = checker.checkLicense(strings[94], ChangeLog_Flatirons.singleton());

				// Announce plugin overrides on startup
				if (PluginManager.singleton().overrideOK()) {
					System.err.println(strings[64]);
				}

				if (!runApp)
					System.exit(2);
			}

			try {
				for (UIManager.LookAndFeelInfo lookAndFeel : UIManager.getInstalledLookAndFeels()) {
					System.out.println(lookAndFeel.getName());
					// Apply the preferred look and feel when it is installed
					if (strings[32].equals(lookAndFeel.getName())) {
						UIManager.setLookAndFeel(lookAndFeel.getClassName());
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			SharedApplicationData data;

			if (hooks != null) {
				IAppDataOverride override = hooks.getAppDataOverride();
				data = hooks.buildAppData(override);
			} else {
				data = SharedApplicationData.singleton();
			}

			data.homeDirectory();

			try {
				data.processorCount = Runtime.getRuntime().availableProcessors();
				System.out.println(strings[65] + data.processorCount);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			data.processorCount = Math.max(data.processorCount, 1);

			SharedApplicationData.singleton().launchParameters = new HashMap<String, String>();

			applicationName += String.format(strings[0], Environment.version);

			PluginManager manager = PluginManager.singleton();

			manager.loadList();

			if (hooks == null) {
				StartupDialog startupDialog = new StartupDialog(applicationName);

				if (startupDialog.choice == StartupDialog.Choice.Cancel) {
					System.exit(0);
				}

				if (startupDialog.choice == StartupDialog.Choice.ImportMultiple) {
					return openMultipleImport(hooks);
				}

				if (startupDialog.choice == StartupDialog.Choice.OpenProject) {
					return openProject(null, hooks);
				}

				if (startupDialog.choice == StartupDialog.Choice.Synthetic2D) {
					return openSyntheticFrame();
				}

				if (startupDialog.choice == StartupDialog.Choice.Merge) {
					return openImportDialog(hooks);
				}

				if (startupDialog.choice == StartupDialog.Choice.ImportMarine2D) {
					return openSegyImport(hooks);
				}

				if (startupDialog.choice == StartupDialog.Choice.ImportSegyExp) {
					return openSegyWizard(true, hooks);
				}

				if (startupDialog.choice == StartupDialog.Choice.ImportECHOS) {
					return openEchosImport(hooks);
				}

				if (startupDialog.choice == StartupDialog.Choice.ImportGLI) {
					return openGliImport(hooks);
				}

				if (startupDialog.choice == StartupDialog.Choice.ImportBinaryPickFiles) {
					return openImportSettings(hooks);
				}

				if (startupDialog.choice == StartupDialog.Choice.ImportSei2D) {
					return openSei2DImport(hooks);
				}

				if (startupDialog.choice == StartupDialog.Choice.ImportPlugin) {
					return openPluginImport(hooks);
				}
			} else {
				hooks.registerFiles(applicationName, filenames);
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	static protected void printFlagDiagnostics() {
		try {
			int flags = 0;

			flags |= 1;
			System.err.println(strings[9] + flags);

			flags |= 2;
			System.err.println(strings[71] + flags);

			int first = flags & 1;
			System.err.println(strings[12] + first);
			int second = flags & 2;
			System.err.println(strings[27] + second);

			// Toggle the first flag
			if ((flags & 1) == 0)
				flags |= 1;
			else
				flags &= ~1;

			first = flags & 1;
			System.err.println(strings[40] + flags + " " + first);

			// Toggle the first flag again
			if ((flags & 1) == 0)
				flags |= 1;
			else
				flags &= ~1;

			first = flags & 1;
			System.err.println(strings[13] + flags + " " + first);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static protected JFrame openImportDialog(ApplicationHooks hooks) {
		try {

			ImportDialog dialog = new ImportDialog();
			ActionHandler handler = dialog.getResult();

			if (handler == null)
				return null;

			ProgressDialog progressDialog = new ProgressDialog(handler);
			String projectName = dialog.getSourceName();
			return openProject(projectName, hooks);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	protected static JFrame openSyntheticFrame() {

		try {

			JFrame frame = new SyntheticMainFrame();

			SharedApplicationData.singleton().setAppFrame(frame);
			frame.setVisible(true);

			return frame;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	static protected JFrame openImportSettings(ApplicationHooks hooks) {
		try {
			ImportSettingsDialog dialog = new ImportSettingsDialog();

			if (dialog.importedProject == null) {
				return null;
			}

			ActionHandler handler = new ActionHandler();
			handler.addAction(dialog.importedProject);
			ProgressDialog progressDialog = new ProgressDialog(handler);

			dialog.importedProject = null;

			System.gc();

			String projectName = dialog.getSelectedStatics();
			return openProject(projectName, hooks);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	static protected JFrame openGliImport(ApplicationHooks hooks) {
		try {
			GliImportDialog dialog = new GliImportDialog();

			if (dialog.result == null) {
				return null;
			}

			ActionHandler handler = new ActionHandler();
			handler.addAction(dialog.result);
			ProgressDialog progressDialog = new ProgressDialog(handler);

			dialog.result = null;

			System.gc();

			String projectName = dialog.getSelectedPath();
			return openProject(projectName, hooks);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	static protected JFrame openSei2DImport(ApplicationHooks hooks) {
		{
			try {
				// Open Segy dialog
				JFileChooser fileChooser = new JFileChooser();
				Tools_Chooser.prepareCurrentPath(fileChooser);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				int returnValue = fileChooser.showOpenDialog(null);

				if (returnValue != JFileChooser.APPROVE_OPTION) {
					return null;
				}

				Tools_Chooser.saveCurrentPath(fileChooser);

				String file = fileChooser.getSelectedFile().getName();
				String path = fileChooser.getSelectedFile().getAbsolutePath();

				Segy segy = new Segy();
				segy.setFileName(path);

				if (!segy.isFileOK()) {
					JOptionPane.showMessageDialog(null, strings[66], strings[56], JOptionPane.ERROR_MESSAGE);
					return null;
				}

				ArrayList<String> files = new ArrayList<String>();
				files.add(path);

				// Setup for path non-collision.
				file = strings[20] + Tools_Strings.removeCrap(file);
				String baseName = file;
				int index = 1;

				file = baseName + strings[70] + Integer.toString(index);
				String projectPath = SharedApplicationData.staticsProjectPath() + "" + file;

				while (Tools_FileSystem.exists_path(projectPath)) {
					index++;
					file = baseName + strings[49] + Integer.toString(index);
					projectPath = SharedApplicationData.staticsProjectPath() + "" + file;
				}

				// Setup the import action
				ModelEntry modelEntry = new ModelEntry();
				modelEntry.parameters.string_put(strings[53], SharedApplicationData.staticsProjectPath());
				modelEntry.parameters.string_put(strings[45], file);
				modelEntry.parameters.string_put(strings[29], strings[41]);
				modelEntry.parameters.string_put(strings[90], strings[81]);
				modelEntry.parameters.stringList_put(strings[50], files);
				modelEntry.useFlagB = false;
				modelEntry.maxOffset = 22222.0F;
				modelEntry.dictionary = new Segy_Dictionary();

				modelEntry.dictionary.addDefaultEntries_SEI2D();

				ActionHandler handler = new ActionHandler();
				handler.addAction(modelEntry);

				ProgressDialog progressDialog = new ProgressDialog(handler);

				SharedApplicationData.newProjectImported = true;

				RefractionHelper.instance().loadProject(file);

				JFrame window = new WindowHost(false, false);

				if (hooks != null) {
					hooks.bindWindow(null);
				}
				SharedApplicationData.singleton().setAppFrame(window);
				window.setVisible(true);
				return window;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}
	}

	static protected JFrame openMultipleImport(ApplicationHooks hooks) {
		try {
			SegyImportDialog dialog = new SegyImportDialog();

			if (!dialog.accepted) {
				return null;
			}

			Table_Abstract table = dialog.getTable();

			int fileIndex = table.column_indexOfColumn(strings[24]);
			int segyIndex = table.column_indexOfColumn(strings[93]);

			ActionHandler handler = new ActionHandler();

			for (int rowIndex = 0; rowIndex < table.row_count(); rowIndex++) {

				final String fileName = table.getString(rowIndex, fileIndex);
				final String segyPath = table.getString(rowIndex, segyIndex);

				final ArrayList<String> files = new ArrayList<String>();
				files.add(segyPath);

				final ModelEntry modelEntry = new ModelEntry();
				modelEntry.parameters.string_put(strings[53], SharedApplicationData.staticsProjectPath());
				modelEntry.parameters.string_put(strings[45], fileName);
				modelEntry.parameters.string_put(strings[29], dialog.getIntervalWidget().getSelectedValue());
				modelEntry.parameters.string_put(strings[90], dialog.getDepthWidget().getSelectedText());
				modelEntry.parameters.string_put(strings[91], dialog.getIntervalText());
				modelEntry.parameters.stringList_put(strings[50], files);
				modelEntry.useFlagB = dialog.isOptionChecked();
				modelEntry.maxOffset = dialog.getFieldInteger();
				modelEntry.useFlagD = false;
				modelEntry.maxDepth = 100.0F;
				modelEntry.minDepth = 100.0F;
				modelEntry.useFlagE = false;
				modelEntry.velocityStep = 1111.0F;
				modelEntry.depthStep = 1111.0F;
				handler.addAction(modelEntry);

			}

			ProgressDialog progressDialog = new ProgressDialog(handler);
			return openProject(null, hooks);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	static protected JFrame openSegyWizard(boolean showAllPages, ApplicationHooks hooks) {
		try {
			SegyImportSettings importSettings = new SegyImportSettings();

			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

			if (showAllPages) {
				SegyFileStep filePage = new SegyFileStep(importSettings);
				SegyOptionsStep optionsPage = new SegyOptionsStep(importSettings);
				RefractionSegyImportPage importPage = new RefractionSegyImportPage(importSettings);
				WizardSegyPage refractionPage = new WizardSegyPage(importSettings);

				steps.add(new WizardStep(optionsPage, strings[21], strings[60]));
				steps.add(new WizardStep(refractionPage, strings[11], strings[85]));
				steps.add(new WizardStep(filePage, strings[83], strings[35]));
				steps.add(new WizardStep(importPage, strings[75], strings[51]));

			} else {
				SegyFileStep filePage = new SegyFileStep(importSettings);
				SegyOptionsStep optionsPage = new SegyOptionsStep(importSettings);
				SegyFileWizardPanel filesPage = new SegyFileWizardPanel(importSettings);
				WizardSegyPage refractionPage = new WizardSegyPage(importSettings);

				HeaderOptionsPage headerOptionsPage = new HeaderOptionsPage(strings[7], importSettings);
				SegyDictionaryWizardPage headerPage = new SegyDictionaryWizardPage(strings[19], importSettings);

				HeaderOptionsPage seiHeaderOptionsPage = new HeaderOptionsPage(strings[80], importSettings);
				SegyDictionaryWizardPage seiHeaderPage = new SegyDictionaryWizardPage(strings[14], importSettings);
				SegyDictionaryWizardPage traceHeaderPage = new SegyDictionaryWizardPage(strings[52], importSettings);
				StateHolder statePage = new StateHolder(importSettings);

				steps.add(new WizardStep(optionsPage, strings[21], strings[60]));
				steps.add(new WizardStep(refractionPage, strings[11], strings[85]));
				steps.add(new WizardStep(filePage, strings[83], strings[35]));
				steps.add(new WizardStep(filesPage, strings[75], strings[51]));
				steps.add(new WizardStep(statePage, strings[38], strings[46]));
				steps.add(new WizardStep(headerOptionsPage, strings[30], strings[86]));
				steps.add(new WizardStep(headerPage, strings[79], strings[6]));
				steps.add(new WizardStep(seiHeaderOptionsPage, strings[63], strings[4]));
				steps.add(new WizardStep(seiHeaderPage, strings[47], strings[36]));
				steps.add(new WizardStep(traceHeaderPage, strings[17], strings[72]));
			}

			WizardFrame dialog = new WizardFrame(steps, strings[68], 1000, 800);
			dialog.showWizard();

			if (!dialog.finished) {
				return null;
			}

			importSettings.dictionary.save();

			ModelEntry modelEntry = new ModelEntry();
			modelEntry.parameters.string_put(strings[53], SharedApplicationData.staticsProjectPath());
			modelEntry.parameters.string_put(strings[45], importSettings.headerPath);
			modelEntry.parameters.string_put(strings[29], importSettings.velocityPath);
			modelEntry.parameters.string_put(strings[90], importSettings.dataPath);
			modelEntry.parameters.string_put(strings[91], importSettings.dictionary.getFileName());
			modelEntry.parameters.stringList_put(strings[50], importSettings.fileList);
			modelEntry.useFlagA = importSettings.useFlagA;
			modelEntry.headerCount = importSettings.headerCount;
			modelEntry.useFlagB = importSettings.useFlagB;
			modelEntry.maxOffset = importSettings.maxOffset;
			modelEntry.minOffset = importSettings.minOffset;
			modelEntry.useFlagF = importSettings.useFlagF;
			modelEntry.endTime = importSettings.endTime;
			modelEntry.startTime = importSettings.startTime;
			modelEntry.useFlagD = importSettings.useFlagD;
			modelEntry.maxDepth = importSettings.maxDepth;
			modelEntry.minDepth = importSettings.minDepth;
			modelEntry.useFlagE = importSettings.useFlagE;
			modelEntry.velocityStep = importSettings.velocityStep;
			modelEntry.depthStep = importSettings.depthStep;
			modelEntry.useFlagG = importSettings.useFlagG;
			modelEntry.sampleRate = importSettings.sampleRate;
			modelEntry.firstTrace = importSettings.firstTrace;
			modelEntry.lastTrace = importSettings.lastTrace;

			try {
				for (SegyImportSettings.HeaderMapping mapping : importSettings.headerMappings)
					modelEntry.addImportLimit(mapping.firstByte, mapping.fieldFormat, mapping.lastByte, mapping.fieldWidth);
			} catch (Exception ex) {
				// Remaining header mappings are skipped
			}

			ActionHandler handler = new ActionHandler();
			handler.addAction(modelEntry);
			new ProgressDialog(handler, importSettings.headerPath);
			return openProject(importSettings.headerPath, hooks);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	static protected JFrame openSegyImport(ApplicationHooks hooks) {
		try {
			SegyImportSettings importSettings = new SegyImportSettings();

			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

			SegyFileStep filePage = new SegyFileStep(importSettings);
			SegyOptionsStep optionsPage = new SegyOptionsStep(importSettings);
			RefractionSegyImportPage importPage = new RefractionSegyImportPage(importSettings);

			steps.add(new WizardStep(optionsPage, strings[73], strings[10]));
			steps.add(new WizardStep(filePage, strings[15], strings[1]));
			steps.add(new WizardStep(importPage, strings[92], strings[26]));

			WizardFrame dialog = new WizardFrame(steps, strings[88], 1000, 800);
			dialog.showWizard();

			if (!dialog.finished) {
				return null;
			}

			importSettings.dictionary.save();

			SegyImport modelEntry = new SegyImport();
			modelEntry.parameters.string_put(strings[39], SharedApplicationData.staticsProjectPath());
			modelEntry.parameters.string_put(strings[78], importSettings.headerPath);
			modelEntry.parameters.string_put(strings[28], importSettings.velocityPath);
			modelEntry.parameters.string_put(strings[25], importSettings.dataPath);
			modelEntry.parameters.string_put(strings[76], importSettings.dictionary.getFileName());
			modelEntry.parameters.stringList_put(strings[31], importSettings.fileList);

			ActionHandler handler = new ActionHandler();
			handler.addAction(modelEntry);
			new ProgressDialog(handler);
			return openProject(importSettings.headerPath, hooks);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static JFrame openPluginImport(ApplicationHooks hooks) {
		try {
			PluginManager.singleton().loadCurrentPlugin();

			SegyImportSettings segyImportSettings = new SegyImportSettings();

			SegyOptionsStep optionsPage = new SegyOptionsStep(segyImportSettings);
			PluginImportPage pluginPage = new PluginImportPage(segyImportSettings, PluginManager.singleton().currentPlugin());
			WizardSegyPage importPluginPage = new WizardSegyPage(segyImportSettings);
			SegyImportPage importSettingsPage = new SegyImportPage(segyImportSettings);

			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

			String selectFileTitle = String.format(strings[22], PluginManager.singleton().currentPlugin().getImportFileLabel());

			steps.add(new WizardStep(optionsPage, strings[21], strings[60]));
			steps.add(new WizardStep(importPluginPage, strings[55], strings[8]));
			steps.add(new WizardStep(pluginPage, selectFileTitle, strings[35]));
			steps.add(new WizardStep(importSettingsPage, strings[59], strings[74]));

			WizardFrame dialog = new WizardFrame(steps, strings[42], 1000, 800);
			dialog.showWizard();

			if (!dialog.finished) {
				return null;
			}

			PluginImport import_ = new PluginImport(PluginManager.singleton().currentPlugin());
			import_.parameters.string_put(strings[53], SharedApplicationData.staticsProjectPath());
			import_.parameters.string_put(strings[45], segyImportSettings.headerPath);
			import_.parameters.string_put(strings[29], segyImportSettings.velocityPath);
			import_.parameters.string_put(strings[90], segyImportSettings.dataPath);
			import_.parameters.stringList_put(strings[50], segyImportSettings.fileList);
			import_.useFlagA = segyImportSettings.useFlagA;
			import_.headerCount = segyImportSettings.headerCount;
			import_.useFlagB = segyImportSettings.useFlagB;
			import_.maxOffset = segyImportSettings.maxOffset;
			import_.minOffset = segyImportSettings.minOffset;
			import_.useFlagF = segyImportSettings.useFlagF;
			import_.endTime = segyImportSettings.endTime;
			import_.startTime = segyImportSettings.startTime;
			import_.useFlagD = segyImportSettings.useFlagD;
			import_.maxDepth = segyImportSettings.maxDepth;
			import_.minDepth = segyImportSettings.minDepth;
			import_.useFlagE = segyImportSettings.useFlagE;
			import_.velocityStep = segyImportSettings.velocityStep;
			import_.depthStep = segyImportSettings.depthStep;
			import_.useFlagG = segyImportSettings.useFlagG;
			import_.sampleRate = segyImportSettings.sampleRate;
			import_.firstTrace = segyImportSettings.firstTrace;
			import_.lastTrace = segyImportSettings.lastTrace;

			ActionHandler handler = new ActionHandler();
			handler.addAction(import_);
			new ProgressDialog(handler);
			return openProject(segyImportSettings.headerPath, hooks);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	static public JFrame openProject(String projectName, ApplicationHooks hooks) {
		try {
			boolean multiple = false;

			if (hooks == null) {
				if (projectName == null) {
					SelectionDialog dialog = new SelectionDialog(false, false);

					if (!dialog.confirmed)
						System.exit(0);

					multiple = dialog.rememberChoice;

					HashMap<String, String> map = SharedApplicationData.singleton().launchParameters;
					projectName = map.get(strings[45]);
				}
			} else if (projectName == null) {
				projectName = hooks.getTitle();
			}

			RefractionHelper.instance().loadProject(projectName);
			copySubdirectories();
			JFrame window = new WindowHost(multiple, false);

			if (hooks != null) {
				hooks.bindWindow((WindowHost) window);
			}
			SharedApplicationData.singleton().setAppFrame(window);
			window.setVisible(true);
			return window;

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	static public void copySubdirectories() {
		try {

			String sourceDir = RefractionHelper.instance().sourceDirectory();

			String projectDir = RefractionHelper.instance().projectPath();

			projectDir = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[33]);
			String picksDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[3]);

			ArrayList<String> out = Tools_FileSystem.subdirectories(sourceDir, false);

			for (String directory : out) {
				String root1 = sourceDir + "" + directory;
				String picksFile = root1 + "" + strings[54];

				if (Tools_FileSystem.exists_file(picksFile)) {
					File temp = new File(picksFile);
					long fileSize = temp.length();

					// Oversized directories are reported instead of copied
					if (fileSize > 65000000) {
						System.out.println(strings[95] + fileSize + strings[16]);
					} else {
						Tools_FileSystem.copySubdirectory(sourceDir, picksDirectory, directory);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static protected JFrame openEchosImport(ApplicationHooks hooks) {
		try {

			boolean hasEchos = EnvironmentChecker.requireEnvironmentVariable(strings[87]);

			if (!hasEchos) {
				return null;
			}

			if (!EchosLibrary.loadNativeLibrary()) {

				Exception initError = EchosLibrary.getInitError();

				boolean isLoaded = EchosLibrary.isLoaded();
				boolean isReady = EchosLibrary.isReady();

				String heading = strings[18];

				if (!isLoaded) {
					heading = strings[37];
				}

				if (!isReady) {
					heading = strings[57];
				}

				String message = "";

				if (initError != null) {
					message = initError.getMessage();
				}

				JOptionPane.showMessageDialog(null, message, heading, JOptionPane.ERROR_MESSAGE);

				return null;

			}

			// Add wizard steps.

			ImportSettings importSettings = new ImportSettings();
			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

			CredentialsPage credentialsPage = new CredentialsPage(importSettings);

			SelectionPage spreadsPage = new SelectionPage(importSettings);

			EchoDataPage searchDataPage = new EchoDataPage(importSettings);
			EchoSettingsWizardPage settingsPage = new EchoSettingsWizardPage(importSettings);
			RefractionImportPanel importPage = new RefractionImportPanel(importSettings);

			steps.add(new WizardStep(credentialsPage, strings[67], strings[43]));
			steps.add(new WizardStep(spreadsPage, strings[58], strings[5]));
			steps.add(new WizardStep(searchDataPage, strings[21], strings[21]));
			steps.add(new WizardStep(settingsPage, strings[44], strings[34]));
			steps.add(new WizardStep(importPage, strings[2], strings[89]));

			WizardFrame dialog = new WizardFrame(steps, strings[61], 1000, 800);
			dialog.showWizard();

			if (!dialog.finished) {
				return null;
			}

			importSettings.echosDictionary.save();

			int maximumRows = -1;

			if (importSettings.maximumRowsField != null) {
				maximumRows = importSettings.maximumRowsField.getIntValue();
			}

			EchosImport echosImport = new EchosImport(importSettings.dataSource, importSettings.dataSet, maximumRows);

			echosImport.parameters.string_put(strings[48], strings[84]);
			echosImport.parameters.string_put(strings[23], importSettings.dataSource);
			echosImport.parameters.string_put(strings[62], importSettings.dataSet);
			echosImport.parameters.int_put(strings[82], maximumRows);

			echosImport.parameters.string_put(strings[53], SharedApplicationData.staticsProjectPath());
			echosImport.parameters.string_put(strings[45], importSettings.headerPath);
			echosImport.parameters.string_put(strings[29], importSettings.velocityPath);
			echosImport.parameters.string_put(strings[90], importSettings.dataPath);
			echosImport.parameters.string_put(strings[91], importSettings.echosDictionary.getFileName());
			echosImport.parameters.stringList_put(strings[50], importSettings.fileList);
			echosImport.useFlagA = importSettings.useFlagA;
			echosImport.headerCount = importSettings.headerCount;
			echosImport.useFlagB = importSettings.useFlagB;
			echosImport.maxOffset = importSettings.maxOffset;
			echosImport.minOffset = importSettings.minOffset;
			echosImport.useFlagF = importSettings.useFlagF;
			echosImport.endTime = importSettings.endTime;
			echosImport.startTime = importSettings.startTime;
			echosImport.useFlagD = importSettings.useFlagD;
			echosImport.maxDepth = importSettings.maxDepth;
			echosImport.minDepth = importSettings.minDepth;
			echosImport.useFlagE = importSettings.useFlagE;
			echosImport.velocityStep = importSettings.velocityStep;
			echosImport.depthStep = importSettings.depthStep;
			echosImport.useFlagG = importSettings.useFlagG;
			echosImport.sampleRate = importSettings.sampleRate;
			echosImport.firstTrace = importSettings.firstTrace;
			echosImport.lastTrace = importSettings.lastTrace;

			try {

				for (SegyImportSettings.HeaderMapping mapping : importSettings.headerMappings) {
					ImportLimit limit = new ImportLimit();
					limit.label = mapping.label;
					limit.units = mapping.units;
					limit.lastByte = mapping.lastByte;
					limit.fieldWidth = mapping.fieldWidth;
					limit.description = mapping.description;
					echosImport.addImportLimit(limit);
				}
			} catch (Exception ex) {
				// Remaining header mappings are skipped
			}

			ActionHandler handler = new ActionHandler();
			handler.addAction(echosImport);
			ProgressDialog progressDialog = new ProgressDialog(handler, importSettings.headerPath);
			return openProject(importSettings.headerPath, hooks);
		}

		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}

	}

}
