/*
 * Computes, over an ensemble's traces, the minimum, maximum and mean of the absolute difference
 * between two header columns, skipping traces that have any of three boolean flags set, and writes
 * the three values as one formatted line to a file. The output path and the two column names are
 * entered in a grid editor, and storeParameters copies the fields into the parameters. work reads
 * its path and column names from the parameters under KEY_OUTPUT_FILE, KEY_COLUMN_A and
 * KEY_COLUMN_B. When PickerWorker3.getHelpers returns null, work instead stops at the first trace
 * and writes only if that trace's first flag is set. The constructor marks the worker as neither
 * requiring input nor producing output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DifferenceStatsWriter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

        /**
         * Built lazily by editorWidget. While it is null no widgets exist, so
         * getParametersFromWidget does nothing.
         */
        GridLayoutWidget layout = null;

        /**
         * Returned by output(0); outputValid(0) is true only when this is non-null.
         */
        Ensemble output;

        JLabel pathLabel;
        JTextField pathField;
        JButton browseButton;
        JButton actionButton;
        JLabel secondLabel;
        JLabel thirdLabel;
        JTextField firstColumnField;
        JTextField secondColumnField;

        /**
         * Parameter keys taken from fixed slots of the decoded table when the class loads.
         */
        final static String KEY_OUTPUT_FILE;
        final static String KEY_COLUMN_A;
        final static String KEY_COLUMN_B;

        private static final String[] STRINGS;

        // unpack the string table
        static {
            // Decodes length-prefixed segments, XORing each character with seed ^ a mask that
            // cycles by position modulo 7, then decodes a second block with seed 58 into the
            // following slots.
            String[] decoded = new String[30];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char segmentLength = '\n';
            int offset = -1;
            int seed = 2;
            boolean secondBlock = false;
            // With no packed characters there is nothing to decode, so every slot gets the same
            // fill value and the loop is skipped.
            if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true) {
                offset++;
                char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 106;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 100;
                            break;
                        case 3:
                            mask = 62;
                            break;
                        case 4:
                            mask = 68;
                            break;
                        case 5:
                            mask = 39;
                            break;
                        default:
                            mask = 74;
                            break;
                    }
                    // For example, at index 10 (10 % 7 = 3) with seed 2 the character is XORed
                    // with 2 ^ 62 = 60.
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                offset += segmentLength;
                if (offset < packedLength) {
                    segmentLength = packed.charAt(offset);
                } else if (secondBlock) {
                    break;
                } else {
                    packed = "";
                    packedLength = "".length();
                    segmentLength = '\t';
                    offset = -1;
                    seed = 58;
                    secondBlock = true;
                }
            }
            STRINGS = decoded;
            // Must run after decoded is complete; each static final key is assigned exactly once,
            // here.
            KEY_OUTPUT_FILE = decoded[7];
            KEY_COLUMN_B = decoded[15];
            KEY_COLUMN_A = decoded[29];
        }

        public DifferenceStatsWriter() {
            super();

            RefractionHelper[] helpers = PickerWorker3.getHelpers();

            // Marks the worker as needing no input ensemble and producing none.
            requiresInput = producesOutput = false;

            description = STRINGS[25];
            category = STRINGS[10];
            displayName = STRINGS[11];
            available = true;

            if (helpers == null)
                RefractionHelper.report("");
        }

        public String uniqueID() {

            return STRINGS[23];
        }

        @Override
        public boolean hasEditorWidget() {

                return true;
        }

        @Override
        public JComponent editorWidget() throws Exception {
            // Widgets are created only once; later calls return the same grid.
            if (this.layout == null) {
                this.layout = new GridLayoutWidget(3);

                // create label and widget pair

                this.pathLabel = layout.createLabel(STRINGS[8], 0, 0);
                this.pathField = layout.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
                this.browseButton = layout.createButton(STRINGS[18], this, 0, 2);

                this.secondLabel = layout.createLabel(STRINGS[21], 1, 0);
                this.firstColumnField = layout.createTextField(STRINGS[3], 1, 1, 1.0, 1.0, 1, 1);

                this.thirdLabel = layout.createLabel(STRINGS[19], 2, 0);
                this.secondColumnField = layout.createTextField(STRINGS[5], 2, 1, 1.0, 1.0, 1, 1);

                this.actionButton = layout.createButton(STRINGS[6], this, 3, 0);

                // build the default path and place it into the path field
                String propertyValue = System.getProperty(STRINGS[28]);
                // The system property's value is joined with a fixed suffix; if the property is
                // unset, string concatenation yields text that starts with "null".
                String defaultPath = propertyValue + STRINGS[9];
                this.pathField.setText(defaultPath);

                // Saves the defaults without broadcasting, so the parameters match the fields
                // before any edit.
                this.storeParameters(false);
            }
            return this.layout;
        }

        protected void storeParameters(boolean pFireChange){
            try {
                // Needs editorWidget to have run first: with null fields getText throws, and the
                // exception is only recorded.
                parameters.string_put(STRINGS[0], this.pathField.getText());
                parameters.string_put(STRINGS[20], this.firstColumnField.getText());
                parameters.string_put(STRINGS[17], this.secondColumnField.getText());

                // Only a browse selection passes true; the build step and getParametersFromWidget
                // save without notifying.
                if (pFireChange)
                    // broadcast the change
                    this.broadcast(this, STRINGS[22]);
            }
            catch(Exception ex) { ExceptionMonitor.add(ex); }
        }

        // ------------------------------------------------------------------------------------------
        // parameter widget handling
        // ------------------------------------------------------------------------------------------
        public void reloadEditorWidgetFromParams(){

        }

        public void getParametersFromWidget(){

            try {
                // have widget?
                if (this.layout == null) {
                    return;
                }

                storeParameters(false);
            }
            catch(Exception ex) { ExceptionMonitor.add(ex); }
        }

        // ------------------------------------------------------------------------------------------
        // IParameterWidgetListener
        // ------------------------------------------------------------------------------------------
        public void handleParameterWidgetChanged(Object pSource){

        }

        protected void work(Ensemble pEnsemble) throws Exception {
            // Read before the try block, so a failure from getHelpers leaves this method without
            // setting success or errorMessage.
            RefractionHelper[] helpers = PickerWorker3.getHelpers();

            // Any failure below is recorded, marks the run as failed through success and
            // errorMessage, and is not rethrown.
            try {
                // get column indices of the three flags that exclude a trace
                int firstFlagIndex = pEnsemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[14]);
                int secondFlagIndex = pEnsemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[26]);
                int thirdFlagIndex = pEnsemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[26]);

                // get the names of the two columns whose difference is measured
                String colA = this.parameters.string_get(KEY_COLUMN_A);
                String colB = this.parameters.string_get(KEY_COLUMN_B);

                //Get the output file
                String outputFile = this.parameters.string_get(KEY_OUTPUT_FILE);

                // get the dictionary indices of the two columns
                int indexA = pEnsemble.dictionary().getEntryIndex(STRINGS[27], colA);
                int indexB = pEnsemble.dictionary().getEntryIndex(STRINGS[27], colB);

                //Create values
                float newMin = Float.MAX_VALUE;
                float newMax = Float.MIN_VALUE;
                // Running sum of differences, divided by the trace count after the loop.
                double newAvg = 0;
                float difference;
                // Counts the traces with no flag set and serves as the divisor of the mean.
                int totalSelectedTraces = 0;
                boolean writeStats = false;

                // Loop through the ensemble traces, finding the min and max, and also summing all the values together
                for (int iTrace = 0, nTraces = pEnsemble.traceCount() ; iTrace < nTraces; iTrace++) {

                    // grab the current trace in the ensemble
                    EnsembleTrace trace = pEnsemble.trace(iTrace);

                    // get column of the current trace
                    Column_Abstract column = trace.header();

                    // All three flags are read before the helper check, so the no-helper path can
                    // use the first one.
                    boolean firstFlag = column.getBool(firstFlagIndex);
                    boolean secondFlag = column.getBool(secondFlagIndex);
                    boolean thirdFlag = column.getBool(thirdFlagIndex);

                    // without helpers the first flag of the first trace alone decides
                    if (helpers == null) {
                        writeStats = firstFlag;
                        break;
                    }

                    // only process traces that have none of the flags set
                    if (!(firstFlag || secondFlag || thirdFlag)) {

                        // number of traces this loop has considered
                        totalSelectedTraces ++;

                        //grab the difference
                        difference = Math.abs(column.getFloat(indexA) - column.getFloat(indexB));

                        // we must now calculate the min, the max, and the sum
                        if(difference < newMin)
                            newMin = difference;
                        // For example, differences 3, 7 and 5 give min 3, max 7 and sum 15, and
                        // after the loop a mean of 15 / 3 = 5.
                        if(difference > newMax)
                            newMax = difference;

                        // The sum is kept in a double, so many float differences add up without
                        // float rounding.
                        newAvg += difference;
                    }
                }

                if (helpers != null) {
                    // With helpers, the file is written only when at least one trace passed the
                    // flag filter, so the division below never uses zero on this path.
                    writeStats = totalSelectedTraces > 0;
                }

                if (writeStats) {

                    // we must now average it
                    newAvg = newAvg / (double)totalSelectedTraces;

                    //Open the output file, replacing any earlier content
                    FileWriter outputFileWriter = new FileWriter(outputFile, false);
                    PrintWriter pw = new PrintWriter(outputFileWriter);

                    // Write to the print writer
                    pw.printf(STRINGS[24], newMin, newMax, newAvg);

                    //Close the IO
                    pw.close();
                    // Closing the PrintWriter already closes the FileWriter it wraps; closing an
                    // already closed writer has no further effect.
                    outputFileWriter.close();
                }
            }
            catch(Exception ex) { ExceptionMonitor.add(ex); success = false; errorMessage = ex.getMessage(); }
        }

        // ------------------------------------------------------------------------------------------
        // GenericObjectListener.Listener
        // ------------------------------------------------------------------------------------------
        public void handleGenericObjectListener(Object pOldValue, Object pNewValue){

        }

        public int outputCount() {

                return 1;
        }

        public boolean outputValid(int pZeroBasedIndex) throws Exception {

            // Only index 0 exists.
            if (pZeroBasedIndex != 0) {
                return false;
            }

            return this.output != null;
        }

        public String outputName(int pZeroBasedIndex) throws Exception {

            if (pZeroBasedIndex == 0) {
                return STRINGS[4];
            }
            // Other indices get a fallback name.
            return STRINGS[13];
        }

        public Ensemble output(int pZeroBasedIndex) throws Exception {

            if (pZeroBasedIndex == 0) {
                return this.output;
            }

            return null;
        }

        @Override
        public void actionPerformed(ActionEvent pEvent) {
            try {
                // The chooser result goes straight into the field and is stored with a broadcast;
                // Tools_Chooser decides what is returned when the user cancels.
                if (pEvent.getSource() == browseButton) {
                    // Get a user selected file name
                    String filename = Tools_Chooser.getSaveFileName(STRINGS[16]);
                    this.pathField.setText(filename);
                    this.storeParameters(true);
                }
                if (pEvent.getSource() == actionButton) {
                }
            }
            catch(Exception ex) {
                // Failures are recorded and not rethrown, so nothing propagates back to the Swing
                // event dispatch.
                ExceptionMonitor.add(ex);
            }
        }

        @Override
        public void itemStateChanged(ItemEvent e) {

        }
    }
