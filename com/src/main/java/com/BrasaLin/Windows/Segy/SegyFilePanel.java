package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SegyFilePanel extends JSplitPane
		implements ActionListener, GenericObjectListener.Listener
{
	// ******* Internal State Data *******************
	protected Segy segy;
	protected Segy_Dictionary segyDictionary;

	// ******* Display Components *******************
	protected JSplitPane headerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	protected SegyTracePanel traceHeaderPanel;
	protected FileChooserWidget fileNamePanel;
	protected HeaderTextPanel headerTextPanel;
	private static final String[] strings;

	public SegyFilePanel(Segy segy_setup, Segy_Dictionary dictionary)
	{
		super(JSplitPane.VERTICAL_SPLIT);

		try {
			// ******* Initialize Objects *******************
			segy = segy_setup;
			segyDictionary = dictionary;

			// ******* Construct Widgets / Panels *******************
			headerSplit.setLeftComponent(buildSettingsPanel());
			headerSplit.setRightComponent(buildHeaderPanel());

			this.setTopComponent(headerSplit);

			headerTextPanel = new HeaderTextPanel(segy, segyDictionary, false);
			this.setBottomComponent(headerTextPanel);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	protected JComponent buildHeaderPanel()
	{
		try {
			traceHeaderPanel = new SegyTracePanel(segy);
			traceHeaderPanel.getListener().addListener(this);

			return traceHeaderPanel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent buildSettingsPanel()
	{
		try {
			LinearLayoutWidget editPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,
					null);

			fileNamePanel = new FileChooserWidget(false, true, 3, strings[3], this);
			editPanel.addComponent(fileNamePanel, 0);

			// Create tabs for header / trace header information
			JTabbedPane tabPane = new JTabbedPane();
			editPanel.addComponent(tabPane, 10);

			SegyTextHeaderWidget stateHolderPanel = new SegyTextHeaderWidget(segy);
			tabPane.addTab(strings[4], stateHolderPanel);

			BinaryHeaderPanel traceFileRefPanel = new BinaryHeaderPanel(segy);
			tabPane.addTab(strings[5], traceFileRefPanel);

			return editPanel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
	}

	/******************************* Content Routines **************************************/

	public void writeHeaderFile(boolean write_textual_header)
	{
		String marker = ModelAttribute.marker();
		try {
			if (!segy.isFileOK()) {
				JOptionPane.showMessageDialog(null, strings[6], strings[2],
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// ******* Write header information *******************
			String output_file_name = segy.fileName() + strings[0];
			int bytes_per_trace = segy.bytesPerTrace();
			int total_bytes = 3600 + 20000 * bytes_per_trace;

			// Open file, read header-bytes
			RandomAccessFile input_file = new RandomAccessFile(segy.fileName(), "");
			ByteBuffer data = ByteBuffer_Shared.buffer(0, total_bytes + 1000000);
			input_file.read(data.array(), 0, total_bytes);
			input_file.close();

			if (write_textual_header) {
				// Blank the 3200-byte textual header
				for (int icount = 0; icount < 3200; icount++) {
					if (marker != null)
						return;
					data.array()[icount] = 0;
				}
			}

			RandomAccessFile output_file = new RandomAccessFile(output_file_name, strings[7]);
			output_file.write(data.array(), 0, total_bytes);
			output_file.close();

			JOptionPane.showMessageDialog(null, output_file_name, strings[1],
					JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object info)
	{
		try {
			if (sender == traceHeaderPanel) {
				segyDictionary.setTestData(traceHeaderPanel.getFirstTraceBytes(),
						traceHeaderPanel.getStartTrace(), segy.binaryHeader().sampleFormat);
				return;
			}

			if (sender != fileNamePanel)
				return;

			if (info != null && info instanceof String) {
				String command = (String) info;

				if (command.equalsIgnoreCase(FileChooserWidget.snapshotKey)) {
					writeHeaderFile(true);
					return;
				}

				if (command.equalsIgnoreCase(FileChooserWidget.secondSnapshotKey)) {
					writeHeaderFile(false);
					return;
				}
			}

			segy.setFileName(fileNamePanel.getPath());

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Decodes the string table
	static {
		String[] decoded = new String[8];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int offset = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int seed = 122;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentSeed = seed;
				int pos = 0;
				while (true) {
					if (charCount <= pos) {
						String value = new String(chars).intern();
						switch (currentMode) {
						case 0:
							decoded[index++] = value;
							if ((offset += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(offset);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[index++] = value;
							if ((offset += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(offset);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\u0014';
							offset = -1;
							break;
						}
						seed = 121;
						offset++;
						chunk = encoded.substring(offset, offset + chunkLength);
						mode = 0;
						break;
					}
					char original = chars[pos];
					int mask;
					switch (pos % 7) {
					case 0:
						mask = 3;
						break;
					case 1:
						mask = 26;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 9;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 46;
						break;
					default:
						mask = 13;
						break;
					}
					chars[pos] = (char) (original ^ (currentSeed ^ mask));
					pos++;
				}
			}
		}
	}
}
