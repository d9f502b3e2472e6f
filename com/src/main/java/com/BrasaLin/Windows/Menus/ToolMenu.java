/*
 * Builds a Swing "tools" menu on an application menu bar and sends each item click to one handler.
 * The handlers print grid geometry and project paths, open dialogs, split SEG-Y files by a
 * trace-header code, and round-trip test an IBM float encoder. actionPerformed picks the handler
 * by comparing the event source against the item fields by identity. Menu labels, file names and
 * format strings come from the static string table built in the class initializer. Nearly every
 * method catches its own exceptions and reports them to ExceptionMonitor instead of passing them
 * to the caller.
 */
package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Stack.StackAccumulator;
import com.BrasaLin.Stack.StackBuilder;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Registers itself as the listener of every item made by addItem, so one instance owns both the
 * menu widgets and the click dispatch.
 */
public class ToolMenu
implements ActionListener {
	/**
	 * Top-level menu added to the bar in the constructor; its label is table entry 15.
	 */
	protected JMenu menu;
	protected JMenuItem toggleItem;
	protected JMenuItem errorItem;
	protected JMenuItem floatTestItem;
	protected JMenuItem importItem;
	protected JMenuItem printItem;
	protected JMenuItem stackItem;
	protected JMenuItem convertItem;
	protected JMenuItem stackResetItem;
	protected JMenuItem inputItem;
	protected JMenuItem solverTestItem;
	protected JMenuItem emptyItem;
	protected JMenuItem geometryItem;
	protected JMenuItem projectPathItem;
	protected JMenu secondaryMenu;

	/**
	 * Shared table returned by getStrings; the class initializer sets it to null through
	 * setStrings, and several methods copy it into a local and return early when it is non-null.
	 */
	private static String[] stringTable;
	/**
	 * Labels and format strings indexed by number throughout the class; the initializer fills 34
	 * slots.
	 */
	private static final String[] strings;
	static {
		// Decodes the length-prefixed string table from two masked sources
		final String[] stringsx = new String[34];
		// Index of the next slot in stringsx to fill, incremented once per decoded chunk.
		int stringsOffset = 0;
		String stringSource = "";
		int stringSourceLength = stringSource.length();
		int partLength = 4;
		boolean stringDecoded = false;
		int maskPhase = 0;
		int sourceOffset = -1;
		setStrings(null);
		// With an empty source every slot gets an empty string; otherwise the loop consumes the
		// source chunk by chunk until both phases are exhausted.
		if (stringSource.isEmpty()) { java.util.Arrays.fill(stringsx, ""); } else
		while (!stringDecoded) {
			int unmasked;
			// Each chunk starts one character past sourceOffset, because the character at
			// sourceOffset holds the chunk's length.
			String sourcePart = stringSource.substring(++sourceOffset, sourceOffset + partLength);
			char[] sourceChars = sourcePart.toCharArray();
			// The two sources use different base keys, 27 in the first phase and 15 in the second.
			int phaseKey = maskPhase == 0 ? 27 : 15;
			for (int i = 0; i < sourceChars.length; ++i) {
				unmasked = sourceChars[i];
				
				// Each character is XORed with the phase key and one of seven constants, chosen by
				// its position within the chunk modulo 7.
				switch (i % 7) {
				case 0: 
					unmasked ^= phaseKey ^ 110;
					break;
				case 1:
					unmasked ^= phaseKey ^ 2;
					break;
				case 2:
					unmasked ^= phaseKey ^ 21;
					break;
				case 3:
					unmasked ^= phaseKey ^ 92;
					break;
				case 4:
					unmasked ^= phaseKey ^ 64;
					break;
				case 5:
					unmasked ^= phaseKey ^ 94;
					break;
				default:
					unmasked ^= phaseKey ^ 90;
				}
				sourceChars[i] = (char) unmasked;
			}
			// Interning makes equal decoded strings share one instance.
			String sourceDecoded = new String(sourceChars).intern();	
			stringsx[stringsOffset++] = sourceDecoded;
			sourceOffset += partLength;
			// After the chunk, the character at sourceOffset gives the length of the next chunk.
			if (sourceOffset < stringSourceLength) {
				partLength = stringSource.charAt(sourceOffset);
			} else if (maskPhase == 0) {
				stringSource = "";
				stringSourceLength = stringSource.length();
				partLength = 41;
				sourceOffset = -1;
				maskPhase = 1;
			} else {
				// Both sources have been consumed, so the loop ends.
				stringDecoded = true;
			}
		}		
		strings = stringsx;
	}

	/**
	 * Adds the menu to the bar and creates three items: geometry printout, project path printout
	 * and the trace-import dialog. A failure part way through is logged, and the items added
	 * before it remain.
	 */
	public ToolMenu(JMenuBar jMenuBar) {
		this.menu = new JMenu(strings[15]);
		this.emptyItem = null;
		this.secondaryMenu = new JMenu(strings[9]);
		try {
			jMenuBar.add(this.menu);
			this.geometryItem = this.addItem(this.menu, strings[21]);
			this.projectPathItem = this.addItem(this.menu, strings[10]);
			this.printItem = this.addItem(this.menu, "Import trace files");
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Returns null instead of throwing if creation fails, so a caller's item field can end up
	 * null.
	 */
	protected JMenuItem addItem(JMenu menu, String itemText) {
		try {
			JMenuItem menuItem = new JMenuItem(itemText);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}

	/**
	 * The exception is caught and logged inside the method, so callers never receive it despite
	 * the throws clause.
	 */
	protected void raiseError() throws Exception {
		try {
			throw new Exception(strings[28]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Constructing the accumulator is the whole action; the instance is not kept.
	 */
	public void openStack() {
		try {
			new StackAccumulator();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Copies the 3600-byte file header into three new files, then reads the traces in batches. It
	 * writes each trace to one output according to the 16-bit code at byte 206 of the trace: 518
	 * goes to the first file, 520 to the third and 519 to the second. Returns without output if
	 * the Segy reader rejects the file.
	 */
	protected void splitSegyByHeader(File file) {
		String[] stringsx = getStrings();
		try {
			Segy segy = new Segy();
			segy.setFileName(file.getAbsolutePath());
			if (!segy.isFileOK()) {
				return;
			}
			System.out.println(file.getAbsolutePath());
			Segy_FileHeader fileHeader = segy.binaryHeader();
			int segyTraceSize = fileHeader.traceByteLength;
			int numTraces = (int) segy.traceCount();
			// Byte offset, within each trace record, of the short used to route the trace.
			int headerBase = 206;
			String name1 = strings[26] + "" + file.getName();
			String name2 = strings[4] + "" + file.getName();
			String name3 = strings[32] + "" + file.getName();
			ByteBuffer segyHeaderBuffer = ByteBuffer_Shared.buffer(0, 3600);
			RandomAccessFile inputFile = new RandomAccessFile(file.getAbsolutePath(), "");
			long segyLength = inputFile.length() - 3600;
			long segyTraceCount = segyLength / (long) segyTraceSize;
			int traceBatchCount = 5000;
			RandomAccessFile outputFile1 = new RandomAccessFile(name1, strings[31]);
			RandomAccessFile outputFile2 = new RandomAccessFile(name2, strings[27]);
			RandomAccessFile outputFile3 = new RandomAccessFile(name3, strings[27]);
			inputFile.read(segyHeaderBuffer.array(), 0, 3600);
			outputFile1.write(segyHeaderBuffer.array(), 0, 3600);
			outputFile2.write(segyHeaderBuffer.array(), 0, 3600);
			outputFile3.write(segyHeaderBuffer.array(), 0, 3600);
			// The trace buffer is sized for a full batch of 5000 traces of the size given in the
			// binary header, and every batch reuses it.
			int maxBatchSize = traceBatchCount * segyTraceSize;
			ByteBuffer traceBuffer = ByteBuffer_Shared.buffer(0, maxBatchSize);
			// Reading the routing code uses the byte order declared in the file header.
			traceBuffer.order(fileHeader.byteOrder);
			int traceIndex = 0;
			// Worked example with 12000 traces: the batches cover traces 0–4999, 5000–9999 and
			// 10000–11999, and the last batch reads only 2000 traces.
			while (traceIndex < numTraces) {
				block40 : {
					try {
						if (stringsx != null) return;
						int batchEnd = traceIndex + traceBatchCount - 1;
						if (batchEnd >= numTraces) {
							batchEnd = numTraces - 1;
						}
						int traceBatchCountx = batchEnd - traceIndex + 1;
						int traceBatchSize = traceBatchCountx * segyTraceSize;
						// Trace records start right after the 3600-byte header, so trace 5000 of
						// 240-byte records sits at 3600 + 5000×240 = 1203600.
						long filePosition = 3600L + (long) traceIndex * segyTraceSize;
						inputFile.seek(filePosition);
						inputFile.read(traceBuffer.array(), 0, traceBatchSize);
						for (int j = 0; j < traceBatchCountx; ++j) {
							int traceOffset = j * segyTraceSize;
							// The routing code is read from the shared buffer at the trace's
							// offset plus 206, so all three passes see the same bytes.
							short traceCode = traceBuffer.getShort(traceOffset + headerBase);
							try {
								block35 : {
									try {
										if (stringsx != null) break block35;
										if (traceCode == 518) {
											outputFile1.write(traceBuffer.array(), traceOffset, segyTraceSize);
										}
									} catch (Exception exception) {
										throw exception;
									}
								}
								if (stringsx != null) {	
									batchEnd = 0;
									traceBatchCountx = 0;
									traceIndex = traceBatchCountx;
									break block40;
								}
							} catch (Exception exception) {
								throw exception;
							}
						}
						// A second pass over the same batch collects the 520-coded traces, keeping
						// them in their input order in the third file.
						for (int j = 0; j < traceBatchCountx; ++j) {
							int traceOffset = j * segyTraceSize;
							short traceCode = traceBuffer.getShort(traceOffset + headerBase);
							try {
								block37 : {
									try {
										if (stringsx != null) break block37;
										if (traceCode == 520) {
											outputFile3.write(traceBuffer.array(), traceOffset, segyTraceSize);
										}
									} catch (Exception exception) {
										throw exception;
									}
								}
								if (stringsx != null) {
									batchEnd = 0;
									traceBatchCountx = 0;
									traceIndex = traceBatchCountx;
									break block40;
								}
							} catch (Exception exception) {
								throw exception;
							}
						}
						for (int j = 0; j < traceBatchCountx; ++j) {
							int traceOffset = j * segyTraceSize;
							short traceCode = traceBuffer.getShort(traceOffset + headerBase);
							try {
								block39 : {
									try {
										if (stringsx != null) break block39;
										// Traces with any other code skip the write for this
										// output; a trace matching none of the three codes is
										// written nowhere.
										if (traceCode != 519) continue;
										outputFile2.write(traceBuffer.array(), traceOffset, segyTraceSize);
									} catch (Exception exception) {
										throw exception;
									}
								}
								if (stringsx != null) {
									batchEnd = 0;
									traceBatchCountx = 0;
									traceIndex = traceBatchCountx;
									break block40;
								}
							} catch (Exception exception) {
								throw exception;
							}
						}
						// Advances to the first trace after the batch just processed.
						traceIndex = batchEnd + 1;
					} catch (Exception exception) {
						throw exception;
					}
				}
				if (stringsx == null) continue;
				traceIndex = 0;
			}
			// The files are closed only on the normal path; an exception before this point goes
			// straight to the logger.
			inputFile.close();
			outputFile1.close();
			outputFile2.close();
			outputFile3.close();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Splits every file in the directory whose path ends with the suffix in table entry 17. A path
	 * that is not a directory returns quietly. If listFiles returns null, the loop throws and the
	 * exception is logged.
	 */
	protected void convertDirectory(String directoryPath) {
		String[] stringsx = getStrings();
		try {	
			File directory = new File(directoryPath);
			if (!directory.isDirectory()) {
				return;
			}
			File[] files = directory.listFiles();
			for (File file : files) {
				try {
					if (stringsx != null) {
						return;
					}
					if (file.getAbsolutePath().endsWith(strings[17])) {
						this.splitSegyByHeader(file);
					}
				} catch (Exception exception) {
					throw exception;
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Runs the directory split on the fixed path stored in table entry 33.
	 */
	protected void convertDataDirectory() {
		try {
			this.convertDirectory(strings[33]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Encodes value as a 4-byte IBM hexadecimal float in destination[0..3], then decodes it with
	 * Tools_ByteArray and prints the original and decoded values for comparison. destination must
	 * hold at least four bytes.
	 */
	protected void encodeIbmFloat(float value, byte[] destination) {
		try {
			boolean negativeX = false;
			if (value < 0.0f) {
				negativeX = true;
				value = -value;
			}
			// Base-16 exponent with a bias of 64. For 1.0 the result is 0/4 + 1 + 64 = 65, which
			// leaves the fraction below 1.
			int exponentx = (int) (Math.log(value) / Math.log(2.0) / 4.0 + 1.0 + 64.0);
			// For 1.0 the fraction is 1 / 16^1 = 0.0625.
			double fraction = (double) value / Math.pow(16.0, exponentx - 64);
			double fractionScale = 1.6777216E07;
			// Scales the fraction to a 24-bit integer: 0.0625 × 2^24 = 1048576 = 0x100000.
			int fractionInt = (int) (fractionScale * fraction);
			// The sign is stored in the top bit of the exponent byte, so a negative value adds
			// 128.
			byte e3 = (byte) (exponentx + (negativeX ? 128 : 0));
			byte e2 = (byte) (fractionInt & 0xFF);
			byte e1 = (byte) ((fractionInt /= 256) & 0xFF);
			byte e0 = (byte) ((fractionInt /= 256) & 0xFF);
			e2 = (byte) this.toSignedByte(e2);
			e1 = (byte) this.toSignedByte(e1);
			e0 = (byte) this.toSignedByte(e0);
			e3 = (byte) this.toSignedByte(e3);
			destination[3] = e2;
			destination[2] = e1;
			destination[1] = e0;
			// Big-endian layout with the exponent byte first. For 1.0 the bytes are 0x41, 0x10,
			// 0x00, 0x00.
			destination[0] = e3;
			float[] dataForTesting = new float[destination.length / 4];
			Tools_ByteArray.populateFloatUsingIBM(destination, dataForTesting);
			float valueRead = dataForTesting[0];
			double check = fraction * Math.pow(16.0, exponentx - 64);
			System.out.println(String.format(strings[18], Float.valueOf(value), Float.valueOf(valueRead)));
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Maps 0–255 onto a signed byte value. For example, 200 gives -(byte)56 = -56, the same bits
	 * as (byte)200.
	 */
	protected int toSignedByte(int value) {
		try {
			if (value < 128) {
				return (byte) value;
			}
			return -(byte) (256 - value);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return 0;
		}
	}

	/**
	 * Runs the encoder on powers of ten from 1e-5 to 1e7 and on their negatives. All calls reuse
	 * one 4-byte buffer, so each call overwrites the previous result and prints its own round-trip
	 * line.
	 */
	protected void testFloatEncoding() {
		try {
			int typicalDataSize = 1;
			float[] dataForWriting = new float[typicalDataSize];
			float[] dataForTesting = new float[typicalDataSize];
			byte[] traceHeaderBytes = new byte[4 * typicalDataSize];
			this.encodeIbmFloat(1.0E-5f, traceHeaderBytes);
			this.encodeIbmFloat(0.0001f, traceHeaderBytes);
			this.encodeIbmFloat(0.001f, traceHeaderBytes);
			this.encodeIbmFloat(0.01f, traceHeaderBytes);
			this.encodeIbmFloat(0.1f, traceHeaderBytes);
			this.encodeIbmFloat(1.0f, traceHeaderBytes);
			this.encodeIbmFloat(10.0f, traceHeaderBytes);
			this.encodeIbmFloat(100.0f, traceHeaderBytes);
			this.encodeIbmFloat(1000.0f, traceHeaderBytes);
			this.encodeIbmFloat(10000.0f, traceHeaderBytes);
			this.encodeIbmFloat(100000.0f, traceHeaderBytes);
			this.encodeIbmFloat(1.0E7f, traceHeaderBytes);
			this.encodeIbmFloat(-1.0E-5f, traceHeaderBytes);
			this.encodeIbmFloat(-0.0001f, traceHeaderBytes);
			this.encodeIbmFloat(-0.001f, traceHeaderBytes);
			this.encodeIbmFloat(-0.01f, traceHeaderBytes);
			this.encodeIbmFloat(-0.1f, traceHeaderBytes);
			this.encodeIbmFloat(-1.0f, traceHeaderBytes);
			this.encodeIbmFloat(-10.0f, traceHeaderBytes);
			this.encodeIbmFloat(-100.0f, traceHeaderBytes);
			this.encodeIbmFloat(-1000.0f, traceHeaderBytes);
			this.encodeIbmFloat(-10000.0f, traceHeaderBytes);
			this.encodeIbmFloat(-100000.0f, traceHeaderBytes);
			this.encodeIbmFloat(-1.0E7f, traceHeaderBytes);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * For table numbers 10 through 989, builds a table name from table entries and the given
	 * prefix and column, then reads that table over the project's JDBC connection. Each table with
	 * rows has the named column exported to a numbered file under the project path. Does nothing
	 * unless a project is open.
	 */
	protected void exportTables(String tablePrefix, String columnName) {
		String[] stringsx = getStrings();
		try {
			RefractionHelper refractionHelper = RefractionHelper.getInstance();
			if (refractionHelper.isProjectOpen()) {
				String projectPath = refractionHelper.projectPath();
				DatabaseConnection jdbcConnection = refractionHelper.getConnection();
				for (int tableNumber = 10; tableNumber < 990; ++tableNumber) {
					Table_Abstract inputTable;
					block16 : {
						String tableName = strings[3] + tablePrefix + strings[7] + columnName + strings[19] + Integer.toString(tableNumber) + strings[11];
						inputTable = jdbcConnection.readTable(columnName, tableName, Pecos.QUERY_MODE);
						try {
							if (stringsx != null) return;
							// Empty tables are skipped; this continue moves to the next table
							// number.
							if (inputTable.row_count() <= 0) continue;
						} catch (Exception exception) {
							throw exception;
						}
					}
					// The file name includes the column name and the table number, so the tables
					// get distinct output files.
					String fileName = projectPath + "" + strings[30] + columnName + "" + Integer.toString(tableNumber) + strings[16];
					inputTable.exportColumn(fileName);
					try {
						if (stringsx == null) continue;
						return;
					} catch (Exception exception) {
						throw exception;
					}
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		
	}

	protected void emptyAction() {
	}

	/**
	 * Prints a path built from the project path, project name and three table entries.
	 */
	public void printProjectPath() {
		try {
			String path = RefractionHelper.getInstance().projectPath() + "" + strings[0] + "" + RefractionHelper.getInstance().projectName() + strings[25] + strings[24];
			System.out.println(path);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		
	}
	
	/**
	 * Prints the x and y ranges reported by the gridding for index 0, then the world coordinates
	 * of four grid corners. The corners are the origin, (inline max, crossline min), (inline min,
	 * crossline max) and (inline max, crossline max).
	 */
	public void printGeometry() {
		try {
			GridInterpolator gridding = RefractionHelper.getInstance().getGridding();
			Range_Double xOffsetRange = new Range_Double();
			Range_Double yOffsetRange = new Range_Double();
			gridding.fillRanges(xOffsetRange, yOffsetRange, 0);
			System.out.println(String.format(strings[22], xOffsetRange.rangeMin(), xOffsetRange.rangeMax()));
			System.out.println(String.format(strings[5], yOffsetRange.rangeMin(), yOffsetRange.rangeMax()));
			gridding.inlineAngle();
			double xOrigin = gridding.originX();
			double yOrigin = gridding.originY();
			double inlineLength = gridding.inlineBinSize() * gridding.numInline();
			// The world coordinates come from getWorldX/getWorldY applied to grid indices, so the
			// printed corners follow whatever rotation the gridding applies.
			double xInlineAttOffset = gridding.getWorldX(gridding.inlineMax(), gridding.crosslineMin());
			double yInlineAttOffset = gridding.getWorldY(gridding.inlineMax(), gridding.crosslineMin());
			double crosslineLength = gridding.crosslineBinSize() * gridding.numCrossline();
			double xCrosslineAttOffset = gridding.getWorldX(gridding.inlineMin(), gridding.crosslineMax());
			double yCrosslineAttOffset = gridding.getWorldY(gridding.inlineMin(), gridding.crosslineMax());
			double xAtt = gridding.getWorldX(gridding.inlineMax(), gridding.crosslineMax());
			double yAtt = gridding.getWorldY(gridding.inlineMax(), gridding.crosslineMax());
			
			System.out.println(String.format(strings[20], xOrigin, yOrigin));
			System.out.println(String.format(strings[6], xInlineAttOffset, yInlineAttOffset));
			System.out.println(String.format(strings[13], xCrosslineAttOffset, yCrosslineAttOffset));
			System.out.println(String.format(strings[29], xAtt, yAtt));
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent action) {
		String[] stringsx = getStrings();
		try {
			RefractionHelper refractionHelper = RefractionHelper.getInstance();
			if (action.getSource() == this.solverTestItem) {
				ComplexMatrix_Tools.testConjugateGradientSolution();
			} else if (action.getSource() == this.emptyItem) {
				this.emptyAction();
			} else if (action.getSource() == this.inputItem) {
				// Needs an open project. A cancelled dialog gives null and an empty reply gives
				// length 0, and both end without exporting.
				if (refractionHelper.isProjectOpen()) {
					String input = JOptionPane.showInputDialog(null, strings[2], strings[1], -1);
					if (input == null) {
						return;
					}
					if (input.length() < 1) {
						return;
					}
					// The same prefix is exported twice, once for each of two column names.
					this.exportTables(input, strings[23]);
					this.exportTables(input, strings[8]);
				}
			} else if (action.getSource() == this.toggleItem) {
				// The flag lives on the RefractionHelper singleton, so other code reading
				// toggleState sees the change. The label is then switched to match the new state.
				refractionHelper.toggleState = !refractionHelper.toggleState;
				
				try {
					if (refractionHelper.toggleState) {
						this.toggleItem.setText(strings[12]);
						return;
					}
					this.toggleItem.setText(strings[14]);
				} catch (Exception exception) {
					throw exception;
				}
			} else if (action.getSource() == this.stackResetItem) {
				StackBuilder.start();
			} else if (action.getSource() == this.importItem) {
				this.testFloatEncoding();
			} else if (action.getSource() == this.stackItem) {
				this.openStack();
			} else if (action.getSource() == this.convertItem) {
				this.convertDataDirectory();
			} else if (action.getSource() == this.errorItem) {
				this.raiseError();
			} else if (action.getSource() == this.printItem) {
				new ImportDialog2();
			} else if (action.getSource() == this.geometryItem) {
				this.printGeometry();
			} else if (action.getSource() == this.projectPathItem) {
				this.printProjectPath();
			} 
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		
	}

	/**
	 * Replaces the shared table that getStrings returns; it does not affect the strings array.
	 */
	public static void setStrings(String[] stringsx) {
		stringTable = stringsx;
	}

	public static String[] getStrings() {
		return stringTable;
	}

}
