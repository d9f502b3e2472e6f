/*
 * Provides an ensemble worker with a Swing editor for choosing a trace-table column and a numeric
 * value, and passes its input ensemble unchanged as its single output. editorWidget builds the
 * panel once and fills the combo box and list through reloadColumns. Button presses and Enter in
 * the value field call storeParameters, which writes the value and selected column into the shared
 * parameters and broadcasts a change. work only records the ensemble, which output(0) then
 * returns. Display texts, parameter keys and the ID all come from fixed slots of the STRINGS table
 * built in the static block.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ColumnPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    /**
     * Set by work and returned by output(0); it stays null until the first run, and while null
     * outputValid(0) reports false.
     */
    protected Ensemble input = null;

    /**
     * Root panel, built lazily by editorWidget. While it is null the child widgets don't exist, so
     * storeParameters and getParametersFromWidget return at once.
     */
    protected LinearLayoutWidget layout;

    protected JList columnList;
    protected JComboBox columnCombo;

    protected JTextField valueField;

    protected JButton reloadButton;
    protected JButton applyButton;

    /**
     * Names last read from the trace table by reloadColumns; both the combo box and the list are
     * filled from this data.
     */
    protected ArrayList<String> columnNames;

    /**
     * Filled once at class load; members read it by fixed index, so the slot order must not
     * change.
     */
    private static final String[] STRINGS;

    // unpack the string table
    static {
        // Unpacks text in segments: each segment's length is the character just before it, and
        // each character is XORed with seed ^ a mask chosen by its position modulo 7. When the
        // first packed block runs out, a second block with its own seed and first length is
        // decoded into the following slots.
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0013';
        int offset = -1;
        int seed = 72;
        boolean secondBlock = false;
        // With no packed characters there is nothing to decode, so every slot gets the same fill
        // value and the loop is skipped.
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            // Steps past the length character; offset starts at -1 because the first segment's
            // length is preset and has no prefix.
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                // For example, at index 8 (8 % 7 = 1) with seed 72 the mask is 32, so the
                // character is XORed with 72 ^ 32 = 104.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            offset += segmentLength;
            // offset now points at the next segment's length character, if one remains in this
            // block.
            if (offset < packedLength) {
                segmentLength = packed.charAt(offset);
            } else if (secondBlock) {
                break;
            } else {
                // Switches to the second block; offset -1 makes the next pass start at its first
                // character.
                packed = "";
                packedLength = "".length();
                segmentLength = '\u001a';
                offset = -1;
                seed = 91;
                secondBlock = true;
            }
        }
        STRINGS = decoded;
    }

    // ------------------------------------------------------------------------------------------
    // worker identification
    // ------------------------------------------------------------------------------------------
    public ColumnPicker() {
        super();

        try {
            // Identification texts shown by the host. A failure is recorded rather than thrown, so
            // the worker is still constructed.
            description = STRINGS[11];
            category = STRINGS[3];
            displayName = STRINGS[0];
            available = true;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public String uniqueID() {

        return STRINGS[9];
    }

    // ------------------------------------------------------------------------------------------
    // IParameterWidgetListener
    // ------------------------------------------------------------------------------------------
    public void handleParameterWidgetChanged(Object pSource) {

        try {
            // Widget edits are stored and broadcast at once.
            storeParameters(true);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    // ------------------------------------------------------------------------------------------
    // ActionListener
    // ------------------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {

        try {
            // apply button selected
            if (e.getSource() == applyButton) {

                storeParameters(true);
                return;
            }

            // reload button selected
            if (e.getSource() == reloadButton) {

                reloadColumns();
                return;
            }

            // value-field event
            if (e.getSource() == valueField) {
                storeParameters(true);
                return;
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    // ------------------------------------------------------------------------------------------
    // store parameters
    // ------------------------------------------------------------------------------------------
    protected void storeParameters(boolean pFire) {
        try {
            // have widget?
            if (this.layout == null) {
                return;
            }

            // Parses the field's text through Tools_Widget.extractDouble with the arguments 12.0,
            // 6.0 and 1000.0; that helper decides how bad text is treated.
            double value = Tools_Widget.extractDouble(this.valueField, 12.0, 6.0, 1000.0);
            parameters.double_put(STRINGS[6], value);

            // With an empty combo box, getSelectedItem returns null and toString throws. The catch
            // below records it, so nothing is broadcast, but the value stored just above stays in
            // place.
            String columnName = this.columnCombo.getSelectedItem().toString();
            parameters.string_put(STRINGS[10], columnName);

            this.columnList.getSelectedIndices();

            // broadcast changed state
            if (pFire) {
                // pFire is false when the host pulls values through getParametersFromWidget, so
                // that path saves without notifying listeners.
                broadcast(this, STRINGS[5]);
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    // ------------------------------------------------------------------------------------------
    // parameter widget handling
    // ------------------------------------------------------------------------------------------
    public void getParametersFromWidget(){

        try {
            // have widget?
            if (this.layout == null) {
                return;
            }

            // storeParameters repeats the layout check, so this guard only saves a call.
            storeParameters(false);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void reloadEditorWidgetFromParams(){

    }

    public boolean hasEditorWidget(){

        return true;
    }

    public JComponent editorWidget() throws Exception {

        // Builds the panel only on the first call; later calls return the same instance, so
        // widgets and listeners are never added twice.
        try {
            // need to build user interface?
            if (this.layout == null) {

                // create main widget
                this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // add grid and buttons
                GridLayoutWidget grid = this.layout.createGridLayoutWidget(3, 0);
                // X is the grid row, and each post-increment moves the next item down one row:
                // reload on row 0, value on row 1, combo box on row 2.
                int X = 0;
                this.reloadButton = grid.createButton(STRINGS[7], this, X++, 1);

                //-------------------------------------------------------------------------------------------------------
                // add value row
                //-------------------------------------------------------------------------------------------------------
                double value = parameters.double_get(STRINGS[12], 10.0);
                // Initial text is read from the parameters, with 10.0 as the default when the key
                // is unset.
                this.valueField = new JTextField(Double.toString(value));
                // Pressing Enter in the field fires actionPerformed, which stores the new value.
                this.valueField.addActionListener(this);

                // tell layout to add name / value pair
                grid.addSimple(X++, new JLabel(STRINGS[14]), this.valueField);

                //-------------------------------------------------------------------------------------------------------
                // add column-name combo box
                //-------------------------------------------------------------------------------------------------------
                this.columnCombo = new JComboBox();

                // tell layout to add name / value pair
                grid.addSimple(X++, new JLabel(STRINGS[15]), this.columnCombo);

                //-------------------------------------------------------------------------------------------------------
                // add spacer and list
                //-------------------------------------------------------------------------------------------------------
                this.layout.createGapLabel(20);

                // add a label
                this.layout.createLabel(STRINGS[4], 2, 0);

                // create and format list
                this.columnList = new JList();
                // Lets the user select several separate ranges of columns at once.
                this.columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

                // add the list to the layout
                this.layout.addComponent(new JScrollPane(this.columnList), 10);

                //-------------------------------------------------------------------------------------------------------
                // add action buttons
                //-------------------------------------------------------------------------------------------------------
                this.applyButton = this.layout.createButton(STRINGS[1], this, 0);

                this.layout.addStretch(10);

                // fill the column lists
                this.reloadColumns();
            }

            // Exceptions are recorded and then rethrown, so the host also sees that the build
            // failed.
            return this.layout;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }

    protected void reloadColumns() {
        // Fetched before the try block, so an exception from getHelpers is not recorded here but
        // leaves the method.
        RefractionHelper[] helper = PickerWorker3.getHelpers();

        try {
            // get the column names from the trace table
            RefractionHelper refraction = RefractionHelper.getInstance();
            // Column names come from the trace table of the shared RefractionHelper instance's
            // data model, requested with STRINGS[8] as the argument.
            this.columnNames = refraction.dataModel().traceTable().columns(STRINGS[8]);

            // clear the lists
            this.columnCombo.removeAllItems();
            this.columnList.removeAll();

            // set the column listing box's data
            this.columnList.setListData(this.columnNames.toArray());

            // add the column names to the combo box
            for(String columnName : this.columnNames) {
                this.columnCombo.addItem(columnName);

                // without helpers only the first name is added
                if (helper == null) {
                    return;
                }
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    // ------------------------------------------------------------------------------------------
    // worker
    // ------------------------------------------------------------------------------------------
    protected void work(Ensemble pEnsemble) throws Exception {

        try {
            // Only keeps a reference to the given ensemble; this method does not change it.
            this.input = pEnsemble;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }

    public int outputCount() {

        return 1;
    }

    public boolean outputValid(int pZeroBasedIndex) throws Exception {

        // Only index 0 exists, and it is valid once work has stored an ensemble.
        if (pZeroBasedIndex != 0) {
            return false;
        }

        return this.input != null;
    }

    public String outputName(int pZeroBasedIndex) throws Exception {

        if (pZeroBasedIndex == 0) {
            return STRINGS[13];
        }

        // Any other index gets a fallback name.
        return STRINGS[2];
    }

    public Ensemble output(int pZeroBasedIndex) throws Exception {

        if (pZeroBasedIndex == 0) {
            // Pass-through: the same object that was given to work.
            return this.input;
        }

        return null;
    }

}
