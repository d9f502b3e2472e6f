package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoHandle;
import com.BrasaLin.Echos.EchoMatcher;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.MatchResult;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoWizard {

	WizardDialog wizard;
	TablePage shotPage;
	TablePage recPage;
	SetupPage configPage;
	ParamsPage optionsPage;
	SelectionComboWidget resultPage;
	ArrayList<WizardDialog.WizardStep> steps;
	EchoSettings settings;
	StringSource dataSource;

	String deviceName;

	private static final String[] STRINGS;

	// Decodes the encoded string table used for the wizard's texts.
	static {
		String[] decoded = new String[29];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int offset = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		decode:
		while (true) {
			int key = 21;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 100;
							break;
						case 1:
							mask = 13;
							break;
						case 2:
							mask = 67;
							break;
						case 3:
							mask = 78;
							break;
						case 4:
							mask = 67;
							break;
						case 5:
							mask = 48;
							break;
						default:
							mask = 88;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String text = new String(chars).intern();
				switch (pass) {
					case 0:
						decoded[count++] = text;
						if ((offset += chunkLength) < dataLength) {
							chunkLength = data.charAt(offset);
							break;
						}
						STRINGS = decoded;
						break decode;
					default:
						decoded[count++] = text;
						if ((offset += chunkLength) < dataLength) {
							chunkLength = data.charAt(offset);
							continue decode;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\n';
						offset = -1;
						break;
				}
				key = 125;
				offset++;
				chunk = data.substring(offset, offset + chunkLength);
				pass = 0;
			}
		}
	}

	public EchoWizard(String aDeviceName, String aStartsComment, String aMatchingValue, String aLabel, int position, StringSource aDataSource)
	{
		try {

			deviceName = aDeviceName;

			initialize(false, aStartsComment, aMatchingValue, aLabel, position, aDataSource);

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public EchoWizard(String aDeviceName, String aMatchingValue, String aLabel, int position, StringSource aDataSource)
	{
		try
        {
			deviceName = aDeviceName;

			initialize(true, "", aMatchingValue, aLabel, position, aDataSource);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
	}

	void initialize(boolean showResultPage, String aStartsComment, String aMatchingValue, String aLabel, int position, StringSource aDataSource)
	{
		try {

			dataSource = aDataSource;

			settings = new EchoSettings();
			settings.comment    = aStartsComment;
			settings.value      = aMatchingValue;
			settings.label      = aLabel;
			settings.position   = position;
			settings.first      = EchoHandle.getFirst();
			settings.second     = EchoHandle.getSecond();

			configPage          = new SetupPage(settings);

			optionsPage		    = new ParamsPage(settings);

			shotPage            = new TablePage(false, STRINGS[6], STRINGS[14], settings, aDataSource, true);
			recPage             = new TablePage(false, STRINGS[9], STRINGS[11], settings, aDataSource, true);

			resultPage		    = new SelectionComboWidget(settings, aDataSource);

			steps = new ArrayList<>();


			if (showResultPage) {
				steps.add(new WizardDialog.WizardStep(resultPage, STRINGS[22], STRINGS[16]));
			}

			steps.add(new WizardDialog.WizardStep(configPage, STRINGS[3], STRINGS[23]));
			steps.add(new WizardDialog.WizardStep(optionsPage, STRINGS[27], STRINGS[24]));
			steps.add(new WizardDialog.WizardStep(shotPage, STRINGS[25], STRINGS[13]));
			steps.add(new WizardDialog.WizardStep(recPage, STRINGS[8], STRINGS[0]));


		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean runWizard() {
		String aTestDirectory = EchoSettings.getCurrent();

		try
		{
			wizard = new WizardDialog(steps, STRINGS[18], 800, 700);

			wizard.showWizard();

			if (wizard.completed) {

				MatchResult shotResults = null;
				MatchResult recResults = null;

				EchoHandle aShotHandle = shotPage.getHandle();

				EchoHandle aRecHandle = recPage.getHandle();

				boolean shotHadError = false;
				boolean recHadError = false;

				Exception shotErrorException = null;
				Exception recErrorException = null;

				Table_Abstract aShotTable = dataSource.getShotTable();
				Table_Abstract aRecTable = dataSource.getRecTable();

				int surveyIndex = dataSource.findIndex(settings.comment);

				Table_Abstract shotTable = dataSource.getShotTable(surveyIndex);

				Table_Abstract recTable = dataSource.getRecTable(surveyIndex);

				try {

					if (settings.survey == null) {
						throw new Exception(STRINGS[5]);
					}

				}

				catch (Exception e) {
					throw e;
				}

				String index = EchosLibrary.findLineText(settings.position, settings.survey);

				try
				{
					shotResults = EchoMatcher.matchRecords(aShotTable, shotTable, aShotHandle, settings.value, index, settings.label);
				}
				catch (Exception e)
				{
					shotHadError = true;
					shotErrorException = e;

					ExceptionMonitor.add(e);
				}

				try
				{
					if (!shotHadError) {
						recResults = EchoMatcher.matchRecords(aRecTable, recTable, aRecHandle, settings.value, index, settings.label);
					}
				}
				catch (Exception e)
				{
					recHadError = true;
					recErrorException = e;

					ExceptionMonitor.add(e);
				}

				try {

					if (!(shotHadError || recHadError)) {

						StringBuilder message = new StringBuilder();

						message.append(STRINGS[28]);
						message.append(STRINGS[7] + Integer.toString(shotResults.checkedCount) + "\n");
						message.append(STRINGS[19] + deviceName + STRINGS[15] + Integer.toString(shotResults.detectedCount) + "\n");
						message.append(STRINGS[12] + Integer.toString(shotResults.flaggedCount) + "\n");
						message.append(STRINGS[10] + Integer.toString(shotResults.matchedCount) + "\n");
						message.append(STRINGS[17] + Integer.toString(recResults.checkedCount) + "\n");
						message.append(STRINGS[20] + deviceName + STRINGS[21] + Integer.toString(recResults.detectedCount) + "\n");
						message.append(STRINGS[26] + Integer.toString(recResults.flaggedCount) + "\n");
						message.append(STRINGS[4] + Integer.toString(recResults.matchedCount) + "\n");

						JOptionPane.showMessageDialog(null, message.toString());

						if (aTestDirectory == null) {
							return true;
						}

					}

					if (shotHadError) {

						StringBuilder message = new StringBuilder();

						message.append(STRINGS[2]);
						message.append(shotErrorException.getMessage());

						JOptionPane.showMessageDialog(null, message.toString());

						if (aTestDirectory == null) {
							return true;
						}

					}

					if (recHadError) {

						StringBuilder message = new StringBuilder();

						message.append(STRINGS[1]);
						message.append(recErrorException.getMessage());

						JOptionPane.showMessageDialog(null, message.toString());

					}

				}
				catch (Exception e) {
					throw e;
				}

				return true;
			}

			return false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

}
