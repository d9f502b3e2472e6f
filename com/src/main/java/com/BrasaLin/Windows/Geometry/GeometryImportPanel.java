/*
 * Builds a split panel that stamps geometry from ASCII source, receiver and cross-reference files
 * into the trace headers of SEG-Y files and writes the matched traces to one output file. The left
 * side keeps four file lists, and every change to them is saved to project parameters. The right
 * side holds the output path, the run button, progress and six table tabs. A run loads the ASCII
 * files into memory tables and builds a GeometryJoiner and a ReceiverMatcher over them. It then
 * streams each SEG-Y file in blocks of 2000 traces, and writeTrace patches each trace whose ids
 * match, using the shared scale fields and the current file name and trace index. Traces that do
 * not match are logged in a result table and left out of the output.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryJoiner;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.ReceiverMatcher;
import com.BrasaLin.Windows.ASCII.AsciiFileLoader;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.TablePane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class GeometryImportPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener {

	/**
	 * Filled once by the static block; its entries serve as widget labels, parameter keys and
	 * String.format patterns.
	 */
	private static final String[] STRINGS;

	// unpacks the string table: length-prefixed chunks, each xor-decoded with a key and a 7-value mask
	static {
		String[] decoded = new String[48];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 15;
		int position = -1;
		int key = 68;
		boolean secondPart = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 87;
						break;
					case 2:
						mask = 70;
						break;
					case 3:
						mask = 124;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 47;
						break;
					default:
						mask = 62;
						break;
				}
				// Each character is XORed with the key combined with a mask that cycles by
				// character index modulo 7.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After a chunk, the character that follows gives the next chunk length, and the
			// position++ at the loop top steps past it.
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// Once the first packed source is used up, the loop switches once to a second source
			// with its own first length and key, and stops after that one.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 4;
			position = -1;
			key = 18;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	// references
	protected GeometryLoader project;
	protected FileListPanel sourcePanel;
	protected FileListPanel receiverPanel;
	protected FileListPanel crossPanel;
	protected FileListPanel offsetPanel;
	protected TablePane sourceTablePane;
	protected TablePane receiverTablePane;
	protected TablePane crossTablePane;
	protected TablePane binTablePane;
	protected TablePane offsetTablePane;
	protected TablePane resultTablePane;

	// panel components
	protected LinearLayoutWidget leftLayout;
	protected LinearLayoutWidget rightLayout;
	protected JTextField outputPathField = new JTextField("");
	protected JButton browseButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton runButton = new JButton(STRINGS[38]);
	protected JLabel messageLabel = new JLabel(STRINGS[15]);
	protected JLabel summaryLabel = new JLabel(STRINGS[21]);
	public String lastMessage = "";

	// references
	protected Table_Abstract sourceTable;
	protected Table_Abstract receiverTable;
	protected Table_Abstract crossTable;
	protected GeometryJoiner sourceMatcher;
	protected ReceiverMatcher receiverMatcher;
	/**
	 * Map each existing input path to its 1-based file id; loadTable fills them and the matchers
	 * receive them.
	 */
	protected HashMap_Integers<String> sourceFiles = new HashMap_Integers<String>();
	protected HashMap_Integers<String> receiverFiles = new HashMap_Integers<String>();
	protected HashMap_Integers<String> crossFiles = new HashMap_Integers<String>();
	/**
	 * Multiplier applied to coordinate columns before narrowing to header types; applyScaleFactors
	 * sets the matching negative scalar so readers divide back.
	 */
	protected double coordScale = 1.0;
	protected short coordScalar = 0;
	/**
	 * Byte offset within a trace of the SEG-Y coordinate scalar (header bytes 71-72).
	 */
	protected int coordScalarPos = 70;
	protected double elevScale = 1.0;
	protected short elevScalar = 0;
	/**
	 * Byte offset within a trace of the SEG-Y elevation scalar (header bytes 69-70).
	 */
	protected int elevScalarPos = 68;
	/**
	 * Set during runImport and read by writeHeaderFields to map table columns onto header byte
	 * positions.
	 */
	protected AsciiFileLoader sourceAsciiFormat = null;
	protected AsciiFileLoader receiverAsciiFormat = null;

	// result table
	protected Table_Abstract outputTable;
	protected int fileNameColumn;
	protected int traceNumberColumn;
	protected int sourceIdColumn;
	protected int receiverIdColumn;

	// file processing state for result table population
	protected String currentFileName = "";
	protected int currentTraceIndex = 0;
	protected int errorCount = 0;
	protected int sourceErrorCount = 0;
	protected int receiverErrorCount = 0;

	/** constructor */
	public GeometryImportPanel(GeometryLoader project) {
		// The left panel is built before the right one; any exception goes to ExceptionMonitor and
		// can leave the panel partly built.
		super(HORIZONTAL_SPLIT);
		try {
			this.project = project;
			leftLayout = LinearLayoutWidget.vert(3,null);
			rightLayout = LinearLayoutWidget.vert(3,null);
			buildLeftPanel();
			buildRightPanel();
			this.setLeftComponent(leftLayout);
			this.setRightComponent(rightLayout);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** build right panel */
	protected void buildRightPanel() {
		try {
			LinearLayoutWidget layout1 = rightLayout.createVertical(3,STRINGS[1],0);
			layout1.createLabel(STRINGS[23],2,0);

			// output file path
			LinearLayoutWidget layout2 = layout1.createHorizontal(0,null,0);
			layout2.addComponent(new JLabel(STRINGS[20]),0);
			layout2.addComponent(outputPathField,10);
			browseButton = layout2.createButton(STRINGS[25],this,0);
			// Prefills the output path from the project parameters.
			String path = project.getParameters().string_get(STRINGS[31],"");
			outputPathField.setText(path);

			GridLayoutWidget gridLayout = layout1.createGridLayoutWidget(0,0);
			gridLayout.addSimple(0,runButton,progressBar);
			gridLayout.addSimple(1,new JLabel(" "),messageLabel);
			gridLayout.addSimple(2,new JLabel(" "),summaryLabel);
			// The browse button reaches actionPerformed through createButton, and the run button
			// through this listener.
			runButton.addActionListener(this);
			

			// data grids
			JTabbedPane tabGroup = new JTabbedPane();
			sourceTablePane = new TablePane();
			receiverTablePane = new TablePane();
			crossTablePane = new TablePane();
			binTablePane = new TablePane();
			offsetTablePane = new TablePane();
			resultTablePane = new TablePane();
			tabGroup.addTab(STRINGS[46],sourceTablePane);
			tabGroup.addTab(STRINGS[11],receiverTablePane);
			tabGroup.addTab(STRINGS[29],crossTablePane);
			tabGroup.addTab(STRINGS[36],binTablePane);
			tabGroup.addTab(STRINGS[7],offsetTablePane);
			tabGroup.addTab(STRINGS[24],resultTablePane);
			rightLayout.addComponent(tabGroup,11);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** build left panel */
	protected void buildLeftPanel() {
		try {
			JTabbedPane tabGroup = new JTabbedPane();

			sourcePanel = new FileListPanel(STRINGS[8]);
			// Every list panel reports to this object, which saves all four lists on any change.
			sourcePanel.getObjectListener().addListener(this);
			sourcePanel.primary = true;
			sourcePanel.sorted = false;
			ArrayList<String> files = project.getParameters().stringList_get(STRINGS[0]);
			sourcePanel.setItems(files,false);
			tabGroup.addTab(STRINGS[41],sourcePanel);

			receiverPanel = new FileListPanel(STRINGS[13]);
			receiverPanel.getObjectListener().addListener(this);
			receiverPanel.primary = false;
			receiverPanel.sorted = false;
			files = project.getParameters().stringList_get(STRINGS[19]);
			receiverPanel.setItems(files,false);
			tabGroup.addTab(STRINGS[46],receiverPanel);

			crossPanel = new FileListPanel(STRINGS[27]);
			crossPanel.getObjectListener().addListener(this);
			crossPanel.primary = false;
			crossPanel.sorted = false;
			files = project.getParameters().stringList_get(STRINGS[39]);
			crossPanel.setItems(files,false);
			tabGroup.addTab(STRINGS[11],crossPanel);

			offsetPanel = new FileListPanel(STRINGS[9]);
			offsetPanel.getObjectListener().addListener(this);
			offsetPanel.primary = false;
			offsetPanel.sorted = false;
			files = project.getParameters().stringList_get(STRINGS[17]);
			offsetPanel.setItems(files,false);
			tabGroup.addTab(STRINGS[45],offsetPanel);

			leftLayout.addComponent(tabGroup,10);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** generic object listener */
	public void  handleGenericObjectListener(Object sender, Object eventLabel) {
		try {
			// The sender and label are ignored, so all four lists are rewritten and saved
			// whichever panel changed.
			project.getParameters().stringList_put(STRINGS[0],sourcePanel.getItems());
			project.getParameters().stringList_put(STRINGS[19],receiverPanel.getItems());
			project.getParameters().stringList_put(STRINGS[39],crossPanel.getItems());
			project.getParameters().stringList_put(STRINGS[17],offsetPanel.getItems());
			project.saveParameters();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** ActionListener */
	@Override public void actionPerformed(ActionEvent event) {
		try {
			// Choosing a path only fills the field; the import starts only from the run button.
			if(event.getSource() == browseButton) {
				String  chosen = Tools_Chooser.getSaveFileName(STRINGS[18]);
				if(chosen != null) {
					outputPathField.setText(chosen);
				}
			}
			if(event.getSource() != runButton) return;
			runImport();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** ascii file consolidation */
	protected Table_Abstract loadTable(String tablename, String parameterKey, String finder, HashMap_Integers<String> fileList) {
		try {
			// Merges every listed file into one table whose columns come from the named layer, and
			// tags each row with its file id and line number.
			Table_Abstract table = new Table_Memory();
			table.setName(tablename);
			AsciiFileLoader format = project.getLayer(tablename);
			format.loadInto(table);
			int fileColumn = table.column_append(STRINGS[32],DataType.Int);
			int lineColumn = table.column_append(STRINGS[42],DataType.Int);

			// loop the node files
			int fileId = 1;
			ArrayList<String> files = project.getParameters().stringList_get(parameterKey);
			for(String filepath : files) {
				if(!Tools_FileSystem.exists_file(filepath)) continue;
				fileList.put(filepath,fileId);

				// read the file
				File file = new File(filepath);
				BufferedReader reader = new BufferedReader(new FileReader(filepath));
				// lineId counts every physical line, including skipped ones, so stored numbers
				// match line positions in the file.
				int lineId = 1;
				String line = reader.readLine();
				while(line != null) {
					if(line.startsWith(finder)) {
						format.parseLine(table,line,0);
						// Assumes parseLine appended exactly one row, the last one.
						int row = table.row_count() - 1;
						table.putInt(row,fileColumn,fileId);
						table.putInt(row,lineColumn,lineId);
					}
					line = reader.readLine();
					lineId++;
				}
				reader.close();
				fileId++;
			}
			System.out.println(String.format(STRINGS[2],tablename,table.row_count()));
			return table;
		} catch (Exception e) {
			// Returns null on any failure instead of a partial table.
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** application of scale factors */
	protected void applyScaleFactors() {
		try {
			// Both settings default to 0. Each maps 1, 2 and 3 to 10, 100 and 1000. For example,
			// em 2 gives elevScale 100 and elevScalar -100, so 12.34 is stored as 1234.
			int mode = project.getParameters().int_get(STRINGS[14],0);
			int em = project.getParameters().int_get(STRINGS[37],0);
			try {
				// Values are reset first, so a setting of 0 or an unknown value gives scale 1 and
				// scalar 0, not what a previous run left.
				elevScale = 1.0;
				elevScalar = 0;
				if(em == 1) {
					elevScale = 10.0;
					elevScalar = -10;
				}
			} catch (Exception e) { throw e; }
			try {
				if(em == 2) {
					elevScale = 100.0;
					elevScalar = -100;
				}
			} catch (Exception e) { throw e; }
			try {
				if(em == 3) {
					elevScale = 1000.0;
					elevScalar = -1000;
				}
			} catch (Exception e) { throw e; }
			try {
				coordScale = 1.0;
				coordScalar = 0;
				if(mode == 1) {
					coordScale = 10.0;
					coordScalar = -10;
				}
			} catch (Exception e) { throw e; }
			try {
				if(mode == 2) {
					coordScale = 100.0;
					coordScalar = -100;
				}
			} catch (Exception e) { throw e; }
			try {
				if(mode == 3) {
					coordScale = 1000.0;
					coordScalar = -1000;
				}
			} catch (Exception e) { throw e; }
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** start the import */
	protected void runImport() {
		try {
			// Clears all views first, so a run that aborts early shows no stale results.
			messageLabel.setText(" ");
			summaryLabel.setText(" ");
			sourceTablePane.getTable().setModel(new DefaultTableModel());
			receiverTablePane.getTable().setModel(new DefaultTableModel());
			crossTablePane.getTable().setModel(new DefaultTableModel());
			binTablePane.getTable().setModel(new DefaultTableModel());
			offsetTablePane.getTable().setModel(new DefaultTableModel());
			resultTablePane.getTable().setModel(new DefaultTableModel());

			// save the output filename to project parameters
			String filepath = outputPathField.getText();
			project.getParameters().string_put(STRINGS[22],filepath);
			project.saveParameters();

			// get the ASCII file union
			sourceTable = loadTable(GeometryLoader.nodeTableName,STRINGS[28],"",sourceFiles);
			receiverTable = loadTable(GeometryLoader.edgeTableName,STRINGS[47],"",receiverFiles);
			crossTable = loadTable(GeometryLoader.elementTableName,STRINGS[44],"",crossFiles);
			sourceTablePane.getTable().setModel(new TableModelAdapter(sourceTable));
			receiverTablePane.getTable().setModel(new TableModelAdapter(receiverTable));
			crossTablePane.getTable().setModel(new TableModelAdapter(crossTable));

			// connect the file geometry
			sourceMatcher = new GeometryJoiner(sourceTable,crossTable,sourceFiles);
			binTablePane.getTable().setModel(new TableModelAdapter(sourceMatcher.getResultTable()));
			if(!sourceMatcher.isReady()) {
				messageLabel.setText(STRINGS[35] + sourceMatcher.getErrorMessage());
				messageLabel.setForeground(Color.red);
				return;
			}
			receiverMatcher = new ReceiverMatcher(receiverTable,crossTable,receiverFiles);
			offsetTablePane.getTable().setModel(new TableModelAdapter(receiverMatcher.getResultTable()));
			if(!receiverMatcher.isReady()) {
				messageLabel.setText(STRINGS[34] + receiverMatcher.getErrorMessage());
				messageLabel.setForeground(Color.red);
				return;
			}

			// create the results table and format
			outputTable = new Table_Memory();
			outputTable.setName(STRINGS[6]);
			sourceIdColumn = outputTable.column_append(STRINGS[3],DataType.Int);
			receiverIdColumn = outputTable.column_append(STRINGS[4],DataType.Int);
			fileNameColumn = outputTable.column_append(STRINGS[30],DataType.Text);
			traceNumberColumn = outputTable.column_append(STRINGS[40],DataType.Int);
			// Must run before the trace loop, because writeTrace reads the scale fields and both
			// formats.
			applyScaleFactors();
			sourceAsciiFormat = project.getLayer(STRINGS[33]);
			receiverAsciiFormat = project.getLayer(STRINGS[16]);
			sourceAsciiFormat.loadInto(sourceTable);
			receiverAsciiFormat.loadInto(receiverTable);

			// get the segy file union
			ArrayList<String> paths = project.getParameters().stringList_get(STRINGS[5]);
			ArrayList<Segy> segys = new ArrayList<Segy>();
			long totalTraces = 0;
			for(String path : paths) {
				Segy segy = new Segy();
				segy.setFileName(path);
				// Files that fail isFileOK are skipped and add nothing to totalTraces or the
				// progress maximum.
				if(!segy.isFileOK()) continue;
				segys.add(segy);
				totalTraces += segy.traceCount();
			}

			// process the segy files
			RandomAccessFile file = new RandomAccessFile(filepath,STRINGS[26]);
			if(file == null) return;
			boolean initializeOutput = true; // the first file writes the output file headers
			int samplesPerTrace = 0;
			int traceBytes = 0;
			int traceCount = 0;
			int traceLimit = 2000;
			ByteBuffer packet = ByteBuffer_Shared.buffer(0,111);
			ByteBuffer output = null;
			byte[] packetBytes = null;
			byte[] outputBytes = null;
			progressBar.setMaximum((int)totalTraces);
			progressBar.setMinimum(0);
			progressBar.setValue(0);
			progressBar.paintImmediately(0,0,400,30);
			sourceErrorCount = 0;
			errorCount = 0;
			receiverErrorCount = 0;
			int segyTraceCount = 0;
			int outTraceCount = 0;
			int matchingTraceCount = 0;
			for(Segy segy : segys) {

				// check for trace size consistency
				boolean ok = true;
				// Only the first usable file supplies the 3200-byte textual and 400-byte binary
				// headers, the trace size and the byte order that set both buffers.
				if(initializeOutput) {

					//initialize the file
					byte[] ebcdicBytes = segy.ebcdicBytes();
					byte[] headerBytes = segy.headerBytes();
					file.write(ebcdicBytes,0,3200);
					file.write(headerBytes,0,400);
					samplesPerTrace = segy.samplesPerTrace();
					traceBytes = segy.bytesPerTrace();
					// Holds one block of traceLimit traces; at 4240 bytes per trace that is
					// 8,480,000 bytes.
					int bufferSize = traceBytes * traceLimit;
					packet = ByteBuffer_Shared.buffer(0,bufferSize);
					packet.order(segy.binaryHeader().byteOrder);
					packetBytes = packet.array();
					output = ByteBuffer.allocate(bufferSize);
					output.order(segy.binaryHeader().byteOrder);
					outputBytes = output.array();
				} else {

					// Are the trace bytes the same?
					if(segy.bytesPerTrace() != traceBytes) ok = false;
				}

				// trace bytes consistent
				if(ok) {
					currentFileName = segy.fileName(); // used in the result table rows
					RandomAccessFile infile = null;
					infile = new RandomAccessFile(segy.fileName(),STRINGS[10]);
					// Reading the 3600 header bytes moves the file pointer, so the following reads
					// start at the first trace.
					int len = infile.read(packet.array(),0,3600);

					// read in packet sized chunks
					for(int k=0; k<segy.traceCount();) {

						// process one chunk only
						traceCount = traceLimit;
						int j = k + traceCount - 1;
						if(j > segy.traceCount() - 1) j = (int)segy.traceCount() - 1;
						traceCount = j - k + 1;
						segyTraceCount += traceCount;
						len = traceBytes * traceCount;
						len = infile.read(packet.array(),0,len);
						int outTracesInBlock = 0;

						// loop the traces in the chunk
						for(int i=0; i<traceCount; i++) {
							// Counts every trace read, matched or not; outTraceCount counts only
							// written ones.
							matchingTraceCount++;
							currentTraceIndex = i + k;
							j = i * traceBytes;
							// Reads SEG-Y trace header bytes 9-12 and 13-16 in the file's byte
							// order and treats them as the source and receiver ids.
							int sourceId = packet.getInt(j+8);
							int receiverId = packet.getInt(j+12);
							// writeTrace changes the header in the packet buffer in place before
							// the copy.
							if(writeTrace(sourceId,receiverId,packet,j)) {

								// copy the trace to the output buffer
								int t = outTracesInBlock * traceBytes;
								j = 0;
								while(j < traceBytes) {
									outputBytes[j+t] = packetBytes[j+i*traceBytes];
									j++;
								}
								outTraceCount++;
								outTracesInBlock++;
							}
						}
						progressBar.setValue(segyTraceCount);
						progressBar.paintImmediately(0,0,400,30);

						// write the chunk
						if(outTracesInBlock > 0) {
							int bytesToWrite = outTracesInBlock * traceBytes;
							file.write(output.array(),0,bytesToWrite);
						}
						k += traceLimit;
					}
				}
				// Set after the first file whether or not it was usable, so headers are written
				// only once.
				initializeOutput = false;
			}
			progressBar.setValue(0);
			progressBar.paintImmediately(0,0,400,30);
			resultTablePane.getTable().setModel(new TableModelAdapter(outputTable));

			// summarize the geometry evaluation
			// display results
			String message = String.format(STRINGS[12],matchingTraceCount,outTraceCount);
			String errorMessage = "";
			summaryLabel.setForeground(Color.blue);

			// format the error message if there are problems
			if(errorCount >= 1) {
				errorMessage = String.format(STRINGS[43],sourceErrorCount,receiverErrorCount);
				summaryLabel.setForeground(Color.red);
			}
			summaryLabel.setText(message + errorMessage);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** write the values of a table row into the trace header */
	protected boolean writeHeaderFields(AsciiFileLoader format, Table_Abstract table, int row, ByteBuffer packet, int j) {
		try {
			for(AsciiFileLoader.ColumnDefinition column : format.getColumns()) {
				// Columns with a negative table index are not written.
				if(column.columnIndex >= 0) {
					if(column.type == DataType.Short) {
						short value = (short)table.getInt(row,column.columnIndex);
						if(column.secondFlag) {
							value = (short)(coordScale * table.getDouble(row,column.columnIndex));
						}
						// When both flags are set the elevation scale wins, because it is applied
						// last.
						if(column.thirdFlag) {
							value = (short)(elevScale * table.getDouble(row,column.columnIndex));
						}
						// column.column is a 1-based byte position within the trace header, hence
						// the -1.
						packet.putShort(j + column.column - 1,value);
					}
					if(column.type == DataType.Float) {
						float value = table.getFloat(row,column.columnIndex);
						if(column.secondFlag) {
							value = (float)(coordScale * table.getDouble(row,column.columnIndex));
						}
						if(column.thirdFlag) {
							value = (float)(elevScale * table.getDouble(row,column.columnIndex));
						}
						packet.putFloat(j + column.column - 1,value);
					}
					if(column.type == DataType.Int) {
						int value = table.getInt(row,column.columnIndex);
						if(column.secondFlag) {
							value = (int)(coordScale * table.getDouble(row,column.columnIndex));
						}
						if(column.thirdFlag) {
							value = (int)(elevScale * table.getDouble(row,column.columnIndex));
						}
						packet.putInt(j + column.column - 1,value);
					}
				}
			}
		} catch (Exception e) { ExceptionMonitor.add(e); return false; }
		return true;
	}

	/** update the trace header from the geometry, or log an unmatched trace in the result table */
	protected boolean writeTrace(int sourceId, int receiverId, ByteBuffer packet, int j) {
		try {

			// get the source index from source id
			if(sourceMatcher.getGroups().containsKey(sourceId)) {
				GeometryJoiner.Group group = (GeometryJoiner.Group)sourceMatcher.getGroups().get(sourceId);

				// get the receiver index
				int receiverRow = receiverMatcher.match(group.rowIndices,receiverId);
				// A negative receiver row means no receiver in the source group's rows has this
				// id.
				if(receiverRow >= 0) { // source and receiver match

					// match found, update the trace header
					writeHeaderFields(sourceAsciiFormat,sourceTable,group.row,packet,j);
					writeHeaderFields(receiverAsciiFormat,receiverTable,receiverRow,packet,j);
					// The scalars are written after both rows, so they override any column mapped
					// to the same bytes.
					packet.putShort(j+coordScalarPos,coordScalar);
					packet.putShort(j+elevScalarPos,elevScalar);
					return true;
				} else {
					errorCount++;
					receiverErrorCount++;
					// Logging stops at 10000 rows, but the error counters keep counting every
					// unmatched trace.
					if(outputTable.row_count() < 10000) {

						// edit the output table
						int row = outputTable.row_increment();
						outputTable.putString(row,fileNameColumn,currentFileName);
						outputTable.putInt(row,traceNumberColumn,currentTraceIndex+1);
						outputTable.putInt(row,sourceIdColumn,sourceId);
						outputTable.putInt(row,receiverIdColumn,receiverId);
					}
				}
			} else {
				errorCount++;
				sourceErrorCount++;
				if(outputTable.row_count() < 10000) {

					// edit the output table
					int row = outputTable.row_increment();
					outputTable.putString(row,fileNameColumn,currentFileName);
					outputTable.putInt(row,traceNumberColumn,currentTraceIndex+1);
					outputTable.putInt(row,sourceIdColumn,sourceId);
					outputTable.putInt(row,receiverIdColumn,receiverId);
				}
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
		// Reached for unmatched traces and after exceptions, so the caller leaves such traces out
		// of the output.
		return false;
	}
}
