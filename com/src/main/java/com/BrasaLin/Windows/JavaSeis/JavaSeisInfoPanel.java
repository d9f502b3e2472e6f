/*
 * Shows the layout and trace headers of a JavaSeis seismic dataset chosen by the user, as a tabbed
 * panel that can be hosted in an application frame. A file selector reports path changes to
 * handleGenericObjectListener. That call runs loadDatasetInfo, which reads the grid, data
 * definition and trace properties through Seisio into three tables and refills three axis combos,
 * and then loadRawHeaders, which asks a JavaSeisWrapper for the headers of the frame those combos
 * select. Combo changes reload the headers through itemStateChanged unless the shared
 * suppressEvents flag is set. Every failure is handed to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFramePanel;
import com.BrasaLin.Windows.Shared.FileSelector;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisInfoPanel extends JTabbedPane implements ItemListener, GenericObjectListener.Listener, ApplicationFramePanel {
   /**
    * Source of the dataset path: both loaders read getPath() from it on every call, and
    * handleGenericObjectListener ignores events from any other source.
    */
   protected FileSelector fileSelector;
   /**
    * Lists one row per trace property. Like the three tables below, its model is replaced rather
    * than edited on each load.
    */
   protected JTable tracePropertiesTable = new JTable();
   /**
    * Holds name/value pairs for grid sizes, dimension count, byte order, data type and trace
    * format.
    */
   protected JTable gridSummaryTable = new JTable();
   /**
    * Holds one column per grid axis, with one row per axis attribute.
    */
   protected JTable axisTable = new JTable();
   /**
    * Holds the raw trace headers of the frame picked in the three combos.
    */
   protected JTable rawHeaderTable = new JTable();
   /**
    * Each label shows the grid's label for its axis, or placeholder text from the string table
    * when the dataset lacks that axis.
    */
   protected JLabel axis4Label;
   protected JLabel axis3Label;
   protected JLabel axis2Label;
   /**
    * Each entry is built from an axis sample's logical and physical coordinates. The selected
    * indices of the axis 4, 3 and 2 combos are passed as cube, volume and frame to
    * load_Cube_Volume_Frame.
    */
   protected JComboBox<String> axis4Combo;
   protected JComboBox<String> axis3Combo;
   protected JComboBox<String> axis2Combo;
   /**
    * One wrapper is reused for every load; loadRawHeaders sets its path again each time.
    */
   protected JavaSeisWrapper seisWrapper;
   /**
    * While true, combo item events are ignored, so programmatic refills of the combos do not
    * trigger header loads.
    */
   protected boolean suppressEvents;
   /**
    * Set to 53 during class initialization; getLoopFlag turns it into the loop-exit flag read by
    * loadDatasetInfo.
    */
   private static int stateKey;
   /**
    * Built once by the static initializer; UI text is read from it by fixed index.
    */
   private static final String[] strings;

   // Builds the string table from two encoded segments of length-prefixed chunks.
   static {
      // All 41 slots are filled in order through count, which keeps running from the first segment
      // into the second.
      String[] decoded = new String[41];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // The first chunk's length comes from this literal (22). Each later length is read from the
      // character that follows the previous chunk.
      char chunkLength = '\u0016';
      setStateKey(53);
      // Starting at -1 makes the pre-increment begin the first chunk at 0; on later passes the
      // same increment steps past the length character. With length 22, the chunk covers 0..21,
      // the length sits at 22, and the next chunk starts at 23.
      int position = -1;

      // A segment with no characters is not parsed; every slot is set to an empty string instead.
      if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
      while(true) {
         ++position;
         decoded[count++] = decode(data.substring(position, position + chunkLength), 73);
         // Parsing stops once position reaches the segment's length. A length character that
         // pointed past the end would make substring throw during class initialization.
         if((position += chunkLength) >= dataLength) {
            break;
         }

         chunkLength = data.charAt(position);
      }

      // The second segment resets the data, length and position but not count, so its entries
      // follow the first segment's. It is decoded with key 6 instead of 73.
      data = "";
      dataLength = "".length();
      chunkLength = '\u0012';
      position = -1;

      if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
      while(true) {
         ++position;
         decoded[count++] = decode(data.substring(position, position + chunkLength), 6);
         if((position += chunkLength) >= dataLength) {
            break;
         }

         chunkLength = data.charAt(position);
      }

      strings = decoded;
   }

   /**
    * XORs every character with the key combined with a mask that cycles with period seven over the
    * character index. Because XOR undoes itself, running the result through decode again with the
    * same key gives back the input.
    */
   private static String decode(String chunk, int key) {
      char[] chars = chunk.toCharArray();

      for(int index = 0; index < chars.length; ++index) {
         int mask;
         // The mask depends only on index % 7; for example, index 9 gives 9 % 7 = 2 and so mask
         // 23.
         switch(index % 7) {
         case 0:
            mask = 90;
            break;
         case 1:
            mask = 102;
            break;
         case 2:
            mask = 23;
            break;
         case 3:
            mask = 63;
            break;
         case 4:
            mask = 121;
            break;
         case 5:
            mask = 90;
            break;
         default:
            mask = 93;
            break;
         }

         chars[index] = (char)(chars[index] ^ (key ^ mask));
      }

      // Interning means equal decoded texts share a single String instance.
      return new String(chars).intern();
   }

   /**
    * The ApplicationFramePanel accessors return fixed string-table entries; isAvailable has no
    * condition and always reports true.
    */
   @Override
   public String getTitle() {
      return strings[19];
   }

   @Override
   public String getTooltip() {
      return strings[32];
   }

   @Override
   public String getIdentifier() {
      return strings[27];
   }

   @Override
   public boolean isAvailable() {
      return true;
   }

   /**
    * The value 4 is SwingConstants.RIGHT, so the labels sit right-aligned beside their combos.
    * suppressEvents starts true so combo events before any dataset is loaded are ignored.
    */
   public JavaSeisInfoPanel() {
      this.axis4Label = new JLabel(strings[12], 4);
      this.axis3Label = new JLabel(strings[10], 4);
      this.axis2Label = new JLabel(strings[10], 4);
      this.axis4Combo = new JComboBox<>();
      this.axis3Combo = new JComboBox<>();
      this.axis2Combo = new JComboBox<>();
      this.seisWrapper = new JavaSeisWrapper();
      this.suppressEvents = true;

      try {
         this.addTab(strings[18], this.createBrowserPanel());
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected JComponent createBrowserPanel() {
      try {
         // 1 is JSplitPane.HORIZONTAL_SPLIT: selector and summaries on the left, raw headers on
         // the right.
         JSplitPane splitPane = new JSplitPane(1);
         LinearLayoutWidget leftPanel = LinearLayoutWidget.vert(0, null);
         splitPane.setLeftComponent(leftPanel);
         // Passing this registers the panel with the selector; path changes come back through
         // handleGenericObjectListener.
         this.fileSelector = new FileSelector(true, false, 0, strings[1], this);
         leftPanel.addComponent(this.fileSelector, 0);
         JTabbedPane tabs = new JTabbedPane();
         leftPanel.addComponent(tabs, 10);
         tabs.addTab(strings[2], this.createSummaryPanel());
         tabs.addTab(strings[20], new JScrollPane(this.tracePropertiesTable));
         splitPane.setRightComponent(this.createRawHeaderPanel());
         return splitPane;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   /**
    * Builds one row of three titled groups, each a label and its combo, above the raw header
    * table. All three combos report to this panel's itemStateChanged.
    */
   protected JComponent createRawHeaderPanel() {
      try {
         LinearLayoutWidget panel = LinearLayoutWidget.vert(5, null);
         LinearLayoutWidget selectorRow = panel.createHorizontal(3, null, 0);
         LinearLayoutWidget group = selectorRow.createHorizontal(3, strings[5], 10);
         group.addComponent(this.axis4Label, 0);
         group.addComponent(this.axis4Combo, 4);
         group = selectorRow.createHorizontal(3, strings[33], 10);
         group.addComponent(this.axis3Label, 0);
         group.addComponent(this.axis3Combo, 4);
         group = selectorRow.createHorizontal(3, strings[37], 10);
         group.addComponent(this.axis2Label, 0);
         group.addComponent(this.axis2Combo, 4);
         this.axis4Combo.addItemListener(this);
         this.axis3Combo.addItemListener(this);
         this.axis2Combo.addItemListener(this);
         panel.addComponent(new JScrollPane(this.rawHeaderTable), 10);
         return panel;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   protected JComponent createSummaryPanel() {
      try {
         LinearLayoutWidget panel = LinearLayoutWidget.vert(5, null);
         panel.addComponent(new JScrollPane(this.gridSummaryTable), 10);
         panel.addComponent(new JScrollPane(this.axisTable), 10);
         return panel;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   /**
    * Rebuilds the grid summary, axis table, axis combos and trace property table from the dataset
    * at the selector's path.
    */
   protected void loadDatasetInfo() {
      // Read once per call; while stateKey is nonzero this is 0, so no early break below is taken
      // and every loop runs to the end.
      int loopFlag = getLoopFlag();

      try {
         // Only the grid summary is cleared up front. When the path is not a JavaSeis dataset the
         // method returns here, and the axis and trace property tables keep their previous
         // contents.
         this.clearSummaryTable();
         if(!Seisio.isJavaSeis(this.fileSelector.getPath())) {
            return;
         }

         Seisio seisio = new Seisio(this.fileSelector.getPath());
         seisio.open("");
         GridDefinition grid = seisio.getGridDefinition();
         DataDefinition dataDefinition = seisio.getDataDefinition();
         long dims = grid.getNumDimensions();
         Table_Abstract table = new Table_Memory();
         int nameColumn = table.column_append(strings[22], DataType.Text);
         int valueColumn = table.column_append(strings[21], DataType.Text);
         int row;
         // The volumes-per-hypercube row appears only for four or more dimensions, so a 3-D
         // dataset's summary has seven rows instead of eight.
         if(dims >= 4L) {
            row = table.row_increment();
            table.putString(row, nameColumn, strings[0]);
            table.putString(row, valueColumn, Long.toString(grid.getNumVolumesPerHypercube()));
         }

         row = table.row_increment();
         table.putString(row, nameColumn, strings[40]);
         table.putString(row, valueColumn, Long.toString(grid.getNumFramesPerVolume()));
         row = table.row_increment();
         table.putString(row, nameColumn, strings[7]);
         table.putString(row, valueColumn, Long.toString(grid.getNumTracesPerFrame()));
         row = table.row_increment();
         table.putString(row, nameColumn, strings[39]);
         table.putString(row, valueColumn, Long.toString(grid.getNumSamplesPerTrace()));
         row = table.row_increment();
         table.putString(row, nameColumn, strings[25]);
         table.putString(row, valueColumn, Long.toString(grid.getNumDimensions()));
         row = table.row_increment();
         table.putString(row, nameColumn, strings[11]);
         table.putString(row, valueColumn, dataDefinition.getByteOrderString());
         row = table.row_increment();
         table.putString(row, nameColumn, strings[30]);
         table.putString(row, valueColumn, dataDefinition.getDataTypeString());
         row = table.row_increment();
         table.putString(row, nameColumn, strings[28]);
         table.putString(row, valueColumn, dataDefinition.getTraceFormatString());
         this.gridSummaryTable.setModel(new TableModelAdapter(table));
         table = new Table_Memory();
         nameColumn = table.column_append(strings[29], DataType.Text);
         // The first column names the attribute; axis i gets a column headed by strings[16]
         // followed by i. For example, dims = 3 adds three columns with suffixes 0, 1 and 2.
         int[] axisColumns = new int[(int)dims];

         int column;
         // Each labelled block finishes the row opened by the block before it, then appends and
         // names the next row. The domain, label, units, length, logical delta, logical origin,
         // physical delta and physical origin thus each get one row, eight in all.
         axisColumnsBlock: {
            for(column = 0; column < (int)dims; ++column) {
               axisColumns[column] = table.column_append(strings[16] + Integer.toString(column), DataType.Text);
               if(loopFlag != 0) {
                  break axisColumnsBlock;
               }
            }

            row = table.row_increment();
            table.putString(row, nameColumn, strings[13]);
         }

         domainBlock: {
            for(column = 0; column < (int)dims; ++column) {
               table.putString(row, axisColumns[column], grid.getAxisDomainString(column));
               if(loopFlag != 0) {
                  break domainBlock;
               }
            }

            row = table.row_increment();
            table.putString(row, nameColumn, strings[3]);
         }

         labelBlock: {
            for(column = 0; column < (int)dims; ++column) {
               table.putString(row, axisColumns[column], grid.getAxisLabelString(column));
               if(loopFlag != 0) {
                  break labelBlock;
               }
            }

            row = table.row_increment();
            table.putString(row, nameColumn, strings[9]);
         }

         unitsBlock: {
            for(column = 0; column < (int)dims; ++column) {
               table.putString(row, axisColumns[column], grid.getAxisUnitsString(column));
               if(loopFlag != 0) {
                  break unitsBlock;
               }
            }

            row = table.row_increment();
            table.putString(row, nameColumn, strings[6]);
         }

         lengthBlock: {
            for(column = 0; column < (int)dims; ++column) {
               table.putString(row, axisColumns[column], Long.toString(grid.getAxisLength(column)));
               if(loopFlag != 0) {
                  break lengthBlock;
               }
            }

            row = table.row_increment();
            table.putString(row, nameColumn, strings[14]);
         }

         logicalDeltaBlock: {
            for(column = 0; column < (int)dims; ++column) {
               table.putString(row, axisColumns[column], Long.toString(grid.getAxisLogicalDelta(column)));
               if(loopFlag != 0) {
                  break logicalDeltaBlock;
               }
            }

            row = table.row_increment();
            table.putString(row, nameColumn, strings[17]);
         }

         logicalOriginBlock: {
            for(column = 0; column < (int)dims; ++column) {
               table.putString(row, axisColumns[column], Long.toString(grid.getAxisLogicalOrigin(column)));
               if(loopFlag != 0) {
                  break logicalOriginBlock;
               }
            }

            row = table.row_increment();
            table.putString(row, nameColumn, strings[35]);
         }

         physicalDeltaBlock: {
            for(column = 0; column < (int)dims; ++column) {
               table.putString(row, axisColumns[column], Double.toString(grid.getAxisPhysicalDelta(column)));
               if(loopFlag != 0) {
                  break physicalDeltaBlock;
               }
            }

            row = table.row_increment();
            table.putString(row, nameColumn, strings[24]);
         }

         physicalOriginBlock: {
            for(column = 0; column < (int)dims; ++column) {
               table.putString(row, axisColumns[column], Double.toString(grid.getAxisPhysicalOrigin(column)));
               if(loopFlag != 0) {
                  break physicalOriginBlock;
               }
            }

            this.axisTable.setModel(new TableModelAdapter(table));
            // Must be set before removeAllItems and setSelectedIndex, which fire item events that
            // would otherwise call loadRawHeaders while the combos are half rebuilt.
            this.suppressEvents = true;
            this.axis4Combo.removeAllItems();
            this.axis3Combo.removeAllItems();
            this.axis2Combo.removeAllItems();
         }

         axis4Block: {
            // Axis 4 needs at least five dimensions, axis 3 at least four and axis 2 at least
            // three. Without its axis, a combo is disabled, left empty and given placeholder text.
            if(dims < 5L) {
               this.axis4Label.setText(strings[34]);
               this.axis4Combo.setEnabled(false);
               if(loopFlag == 0) {
                  break axis4Block;
               }
            }

            AxisDefinition axis = grid.getAxis(4);
            axis4Items: {
               for(long index = 0L; index < axis.getLength(); ++index) {
                  // Entry coordinates are origin plus index times delta. For example, logical
                  // origin 1, logical delta 2 and index 3 give 7; physical origin 0.0, delta 12.5
                  // and index 3 give 37.5.
                  long logical = axis.getLogicalOrigin() + index * axis.getLogicalDelta();
                  double physical = axis.getPhysicalOrigin() + index * axis.getPhysicalDelta();
                  // The logical value is cast to int and the physical one to float before
                  // formatting, so large or fractional values are narrowed.
                  String item = String.format(strings[8], Integer.valueOf((int)logical), Float.valueOf((float)physical));
                  this.axis4Combo.addItem(item);
                  if(loopFlag != 0) {
                     break axis4Items;
                  }
               }

               // The first sample is pre-selected so loadRawHeaders has a valid index right after
               // a load.
               this.axis4Combo.setSelectedIndex(0);
               this.axis4Label.setText(grid.getAxisLabelString(4));
            }

            this.axis4Combo.setEnabled(true);
         }

         axis3Block: {
            if(dims < 4L) {
               this.axis3Label.setText(strings[4]);
               this.axis3Combo.setEnabled(false);
               if(loopFlag == 0) {
                  break axis3Block;
               }
            }

            AxisDefinition axis = grid.getAxis(3);
            axis3Items: {
               for(long index = 0L; index < axis.getLength(); ++index) {
                  long logical = axis.getLogicalOrigin() + index * axis.getLogicalDelta();
                  double physical = axis.getPhysicalOrigin() + index * axis.getPhysicalDelta();
                  String item = String.format(strings[36], Integer.valueOf((int)logical), Float.valueOf((float)physical));
                  this.axis3Combo.addItem(item);
                  if(loopFlag != 0) {
                     break axis3Items;
                  }
               }

               this.axis3Combo.setSelectedIndex(0);
               this.axis3Label.setText(grid.getAxisLabelString(3));
            }

            this.axis3Combo.setEnabled(true);
         }

         axis2Block: {
            if(dims < 3L) {
               this.axis2Label.setText(strings[4]);
               this.axis2Combo.setEnabled(false);
               if(loopFlag == 0) {
                  break axis2Block;
               }
            }

            AxisDefinition axis = grid.getAxis(2);
            axis2Items: {
               for(long index = 0L; index < axis.getLength(); ++index) {
                  long logical = axis.getLogicalOrigin() + index * axis.getLogicalDelta();
                  double physical = axis.getPhysicalOrigin() + index * axis.getPhysicalDelta();
                  String item = String.format(strings[36], Integer.valueOf((int)logical), Float.valueOf((float)physical));
                  this.axis2Combo.addItem(item);
                  if(loopFlag != 0) {
                     break axis2Items;
                  }
               }

               this.axis2Combo.setSelectedIndex(0);
               this.axis2Label.setText(grid.getAxisLabelString(2));
            }

            this.axis2Combo.setEnabled(true);
         }

         // Events are re-enabled only after all three combos are filled, so later user changes
         // reload the headers.
         this.suppressEvents = false;
         // One row per PropertyDescription, with count and offset stored through putInt and the
         // other fields as strings.
         TraceProperties traceProperties = seisio.getTraceProperties();
         PropertyDescription[] properties = traceProperties.getTraceProperties();
         table = new Table_Memory();
         int countColumn = table.column_append(strings[15], DataType.Text);
         int descriptionColumn = table.column_append(strings[23], DataType.Text);
         int formatColumn = table.column_append(strings[26], DataType.Text);
         int labelColumn = table.column_append(strings[38], DataType.Text);
         int offsetColumn = table.column_append(strings[31], DataType.Text);

         for(int index = 0; index < properties.length; ++index) {
            row = table.row_increment();
            table.putInt(row, countColumn, properties[index].getCount());
            table.putString(row, descriptionColumn, properties[index].getDescription());
            table.putString(row, formatColumn, properties[index].getFormatString());
            table.putString(row, labelColumn, properties[index].getLabel());
            table.putInt(row, offsetColumn, properties[index].getOffset());
            if(loopFlag != 0) {
               return;
            }
         }

         this.tracePropertiesTable.setModel(new TableModelAdapter(table));
         seisio.close();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * The table is reset to an empty model first and keeps it unless the wrapper reports a valid
    * dataset with exactly five dimensions; only then are headers loaded for the selected cube,
    * volume and frame.
    */
   protected void loadRawHeaders() {
      try {
         this.rawHeaderTable.setModel(new DefaultTableModel());
         this.seisWrapper.setJavaSeisPath(this.fileSelector.getPath());
         if(this.seisWrapper.valid()) {
            if(this.seisWrapper.numDimensions() == 5) {
               int cubeIndex = this.axis4Combo.getSelectedIndex();
               int volumeIndex = this.axis3Combo.getSelectedIndex();
               int frameIndex = this.axis2Combo.getSelectedIndex();
               this.seisWrapper.load_Cube_Volume_Frame(cubeIndex, volumeIndex, frameIndex);
               this.rawHeaderTable.setModel(new TableModelAdapter(this.seisWrapper.rawHeaderTable()));
            }

         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      try {
         if(this.suppressEvents) {
            return;
         }

         this.loadRawHeaders();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected void clearSummaryTable() {
      try {
         this.gridSummaryTable.setModel(new DefaultTableModel());
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * The dataset info must load first: it refills the combos whose selected indices loadRawHeaders
    * then reads.
    */
   public void handleGenericObjectListener(Object source, Object value) {
      try {
         if(source != this.fileSelector) {
            return;
         }

         this.loadDatasetInfo();
         this.loadRawHeaders();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Public, so other code can change the loop-exit flag that getLoopFlag derives from this value.
    */
   public static void setStateKey(int value) {
      stateKey = value;
   }

   public static int getStateKey() {
      return stateKey;
   }

   /**
    * Returns 102 only when stateKey is 0 and returns 0 for any other value; loadDatasetInfo leaves
    * its loops early when the result is nonzero.
    */
   public static int getLoopFlag() {
      if(getStateKey() == 0) {
         return 102;
      }

      return 0;
   }
}
