/*
 * Builds a horizontal split window for a volume, with tabs for basemap controls and a sequence
 * editor on the left and a signal view on the right. Clicks on the basemap canvas pick record and
 * trace pairs or groups from the volume into originalEnsemble. Each pick copies that ensemble,
 * runs the copy through the sequence worker, and hands the result to the signal panel and to the
 * canvas overlay. The panel listens to its own buttons, text fields, column combo, pointer
 * handler, cursor tracker and worker, and tells events apart by comparing the event source with
 * each of these objects. redraw rebuilds every canvas layer and reattaches the input handlers, so
 * it can be called any number of times.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CursorState;
import com.BrasaLin.Windows.Java2D.Paintables.LayerGroup;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Shared.TabStripWidget;
import com.BrasaLin.Windows.Signal.SignalPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class VolumeStackPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener
{
    /**
     * Supplies the attribute table, the geometry for SEG-Y files, and the lookups that turn cursor
     * coordinates into record, trace or group numbers.
     */
    protected VolumeData volume;
    protected TabStripWidget tabs = new TabStripWidget();
    protected SequenceWidget sequenceWidget;
    protected SignalPanel signalPanel;
    protected EnsembleWorker_Sequence worker;
    protected PlotPanel canvas = new PlotPanel(true);
    protected JLabel statusLabel = new JLabel(" ");
    /**
     * When this handler fires, handleGenericObjectListener reads the click position from
     * cursorState, not from the event.
     */
    protected ClickCaptureListener pointerHandler = new ClickCaptureListener(1);
    protected CursorState cursorState = new CursorState();
    /**
     * These initializers index labels, which works only because the static block fills that table
     * at class load, before any instance exists.
     */
    protected JCheckBox modeCheckBox = new JCheckBox(labels[5]);
    protected JTextField widthField   = new JTextField(labels[12]);
    protected JTextField heightField  = new JTextField(""        );
    /**
     * Created in createControlPanel, so it stays null until createLeftPanel has run.
     */
    protected ComboStringListWrapper columnCombo;
    protected JButton reloadButton;
    protected JButton redrawButton;
    /**
     * Overlay drawn on the basemap; redraw points its ensemble at the current resultEnsemble.
     */
    public LayerGroup layer = new LayerGroup();
    /**
     * originalEnsemble collects the picks, copyEnsemble is the copy handed to the worker, and
     * resultEnsemble holds what the worker returns and is replaced on every updateResult.
     */
    public Ensemble originalEnsemble = new Ensemble();
    public Ensemble copyEnsemble = new Ensemble();
    public Ensemble resultEnsemble = new Ensemble();

    /**
     * Sixteen entries, read by fixed index from 0 to 15 throughout the class.
     */
    private static final String[] labels;

    // decodes the encrypted label table
    static {
        // labels is assigned only when the loop finishes, so the table is complete before any
        // instance field initializer reads it.
        String[] decoded = new String[16];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0011';
        int position = -1;
        if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
        outer: while (true) {
            int key = 82;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentPass) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\u0016';
                                position = -1;
                                break;
                        }
                        key = 6;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 48;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 114;
                            break;
                        case 3:
                            mask = 17;
                            break;
                        case 4:
                            mask = 31;
                            break;
                        case 5:
                            mask = 84;
                            break;
                        default:
                            mask = 94;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * The order of steps matters: the left panel creates the worker, the column combo and the
     * canvas controls, and the right panel creates signalPanel, which updateResult writes to.
     */
    public VolumeStackPanel(VolumeData volume)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            this.volume = volume;
            setLeftComponent (createLeftPanel ());
            setRightComponent(createRightPanel());
            // Registering on both handlers routes their events to handleGenericObjectListener.
            cursorState.addListener(this);
            pointerHandler.addListener(this);
            attachInputHandlers();
            // Fills the combo and draws the first picture. Any exception here is reported to
            // ExceptionMonitor and the constructor still returns, leaving a partly built panel.
            reloadColumns();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Puts the signal view in a single tab and returns null on failure, so the split pane then has
     * no right component.
     */
    protected JComponent createRightPanel()
    {
        try {
            JTabbedPane panel = new JTabbedPane();
            signalPanel = new SignalPanel();
            panel.addTab(labels[3], signalPanel);
            return panel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Rows are numbered in order by k, from 0 to 2. All three inputs share this panel as their
     * action listener, and actionPerformed treats them the same way.
     */
    protected JComponent createControlPanel()
    {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0,null);
            GridLayoutWidget settings = layout.createGridLayoutWidget(0, labels[4], 0);
            int k = 0;
            settings.addSimple(k++, new JLabel(labels[1]), widthField    );
            settings.addSimple(k++, new JLabel(labels[13]), heightField  );
            settings.addSimple(k++, new JLabel(" "), modeCheckBox  );
            heightField.addActionListener(this);
             widthField.addActionListener(this);
            modeCheckBox. addActionListener(this);
            columnCombo = new ComboStringListWrapper();
            columnCombo.listener().addListener(this);
            {
                LinearLayoutWidget horiz = layout.createHorizontal(0, labels[9], 0);
                horiz.addComponent(columnCombo, 10);
                horiz = layout.createHorizontal(0,null,0);
                reloadButton = horiz.createButton(labels[14],this,10);
                redrawButton = horiz.createButton(labels[7],this,10);
            }
            // The font change runs before the canvas is added below.
            Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
            layout.addComponent(canvas,10);
            canvas.setControlsEnabled(true);
            return layout;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * The sequence widget is built first because its worker is taken and registered before the
     * control panel and tabs are created.
     */
    protected JComponent createLeftPanel()
    {
       try {
           sequenceWidget = new SequenceWidget(labels[0],
               EnsembleWorker_Sequence.SequenceType.Interactive);
           worker = sequenceWidget.getSequenceWorker();
           // Worker events reach handleGenericObjectListener, where they trigger updateResult only
           // when live update is on.
           worker.addListener(this);
           tabs.addTab(PanelKind.Basemap, createControlPanel(), labels[2]);
           tabs.addTab(PanelKind.Sequence,  sequenceWidget,     labels[6]);
           tabs.setPreferredSize(new Dimension(300,500));
           return tabs;
       }
       catch (Exception e) {
           ExceptionMonitor.add(e);
           return null;
       }
    }

    /**
     * Replaces the combo entries with the table's current column names, then redraws so the point
     * layer uses the current selection.
     */
    protected void reloadColumns()
    {
        try {
            ArrayList<String> columnNames = volume.getTable().column_listOfNames();
            columnCombo.setStringArray(columnNames);
            redraw();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Clearing the listeners first means repeated calls, such as the one at the end of each
     * redraw, register each handler once. cursorState is added before pointerHandler.
     */
    protected void attachInputHandlers()
    {
        try {
            PlotCanvas canvas2 = canvas.getPlotCanvas();
            canvas2.clearListeners();
            canvas2.addListener(cursorState    );
            canvas2.addListener(pointerHandler);
            canvas2.activate();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void redraw()
    {
        try {
            PlotCanvas canvas2 = canvas.getPlotCanvas();
            // Layers and listeners are both cleared, so the canvas is rebuilt from scratch. The
            // listeners come back through attachInputHandlers at the end.
            canvas2. clearLayers();
            canvas2.clearListeners();
            // The geometry layer exists only for SEG-Y volumes.
            if (volume.isSegyFile()) {
                canvas2.addLayer(volume.getGeometry(), -9999);
            }
            String field = columnCombo.getSelectedString();
            // This local variable shadows the layer field; this.layer below refers to the field.
            PointSymbolLayer layer = new PointSymbolLayer();
            layer.symbol = Java2D_PointSymbol.FilledOval;
            layer.symbolSize = 3;
            layer.symbolVisible = true;
            layer.setTable(volume.getTable());
            // The symbols take their values from whichever column is selected in the combo at this
            // moment.
            layer.setColumn(field);
            layer.setTitle(labels[15]);
            layer.setLabel(labels[8] );
            canvas2.addLayer(layer, -9999);
            // Reassigned on every redraw because updateResult replaces resultEnsemble with a new
            // worker output each time.
            this.layer.ensemble = resultEnsemble;
            this.layer.enabled = true;
            canvas2.addLayer(this.layer, -9999);
            // The active layer type is set only after all layers are in place, just before the
            // canvas refreshes.
            canvas2.getViewTransform().setActiveLayer(ViewTransform.LayerType.Basemap);
            canvas2.refresh();
            canvas2.repaint();
            attachInputHandlers();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {}

    /**
     * Fills originalEnsemble for one record and trace pair, recomputes the result, and redraws so
     * the overlay shows it.
     */
    protected void addPointAt(int record, int trace)
    {
        try {
            volume.fillEnsembleByPair(originalEnsemble,record,trace,true);
            updateResult(true);
            redraw();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Same pipeline as addPointAt, but the ensemble is filled by group number.
     */
    protected void deletePoint(int group)
    {
        try {
            volume.fillEnsembleByGroup(originalEnsemble,group,true);
            updateResult(true);
            redraw();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateResult(boolean soft)
    {
        try {
            // The worker receives copyEnsemble and never originalEnsemble itself, and its return
            // value becomes the new resultEnsemble.
            originalEnsemble.copyToOtherEnsemble(copyEnsemble);
            resultEnsemble = worker.work(copyEnsemble);
            // The spacings are parsed from the text fields on each call, so a field edited and
            // confirmed with Enter takes effect through actionPerformed.
            signalPanel.traceSpacing  = (float) Tools_Widget.extractDouble( widthField,  64, 16,2000);
            signalPanel.sampleSpacing = (float) Tools_Widget.extractDouble(heightField,   8,  8,2000);
            // The signal panel receives the new settings before the ensemble, so setEnsemble sees
            // both together.
            signalPanel.showLabels = modeCheckBox.isSelected();
            signalPanel.setEnsemble(resultEnsemble);

        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Dispatches on source identity. The combo redraws, a click picks data, and worker changes may
     * recompute the result.
     */
    public void handleGenericObjectListener(Object source, Object extra)
    {
        // fb is used only in the condition that decides whether the group lookup runs.
        int fb[] = VolumeStackPane.getKeyBuffer();
        try {
            if (source == columnCombo) {
                redraw();
                return;
            }
            if (source == pointerHandler) {
                // For SEG-Y volumes, the cursor position is turned into record and trace indices
                // through the geometry and then added as a pick.
                boolean segy = volume.isSegyFile();
                if (segy) {
                    int record = volume.getGeometry().findRecordIndex(
                        cursorState.x,cursorState.y);
                    int trace  = volume.getGeometry().findTraceIndex(
                        cursorState.x,cursorState.y);
                    String text = String.format(labels[11], record, trace);
                    addPointAt(record, trace);
                    // The status text is set only after addPointAt has finished recomputing and
                    // redrawing.
                    statusLabel.setText(text);
                }
                // Runs for volumes that are not SEG-Y, and also for SEG-Y volumes when fb is not
                // null. In that case one click does both the pair pick and the group lookup.
                if (!segy || fb != null) {
                    int group = volume.readNearestValue(
                        cursorState.x, cursorState.y);
                    String text = String.format(labels[10], group);
                    deletePoint(group);
                    statusLabel.setText(text);
                }
            }
            if (source == cursorState) {
            }
            // Worker changes cause a recompute only when its liveUpdate option is set.
            if (source == worker) {
                if (worker.options.liveUpdate) {
                    updateResult(false);
                }
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            // The text fields fire on Enter and the checkbox on toggle, and all three re-run
            // updateResult without a redraw.
            if (e.getSource() == modeCheckBox
            ||  e.getSource() ==  widthField
            ||  e.getSource() == heightField) {
                updateResult(true);
                return;
            }
            // Reads the column names again, for use after the volume table has changed.
            if (e.getSource() == reloadButton) {
                reloadColumns();
                return;
            }
            if (e.getSource() == redrawButton) {
                // Rebuilds every layer with the current column selection and resultEnsemble.
                redraw();
                return;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
