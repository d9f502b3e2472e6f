/*
 * Hosts a delay-time refraction workspace as a horizontal split. The left side holds tabs with a
 * model chooser, a model tree over an upper plot, and column controls. The right side holds a
 * lower plot and a grid of channel panels. A DelayTimeWizard is the current model, and setModel
 * wires it into the tree and both display panels and registers this panel as its observer, so tree
 * refreshes follow model edits. Interactions on the upper plot reach handleGenericObjectListener
 * through the shared InteractionHandler and fill channel columns one at a time, while edits picked
 * from the tree recompute every column. Model creation, renaming and a multi-step wizard run from
 * buttons, and completed wizard results are written to the project history.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2.DelayTimeMode;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.ASCII.AsciiImportPanel;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.InteractionHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ChannelEntry;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ChannelPanelGrid;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelAttribute;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayLayer;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModeWidget;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeLabel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeRecord;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeWizard;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.GridModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ItemPickerDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelDisplayPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelEditDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNameWidget;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelObserver;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSelectionDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSettings;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NewModelDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

/**
 * Acts as its own listener for buttons, the index combo, tree clicks, application messages,
 * model-list and plot-handler notifications, and model changes, so each handler method first
 * checks which source fired.
 */
public class DelayTimePanel4 extends JSplitPane implements TabInfo, ActionListener, Messenger.Listener, GenericObjectListener.Listener, ItemListener, ChangeListener, MouseListener, ModelObserver {
    /**
     * Settings edited by the wizard steps; created together with wizard and cleared by setModel,
     * so the next wizard run is rebuilt for the new model.
     */
    ModelSettings wizardModel;
    WizardDialog wizard;
    protected PlotPanel plotA;
    protected PlotPanel plotB;
    protected JTree tree;
    protected ModelDisplayPanel upperPanel = new ModelDisplayPanel(true, false);
    protected ModelDisplayPanel lowerPanel = new ModelDisplayPanel(false, true);
    protected InteractionHandler eventHandler = new InteractionHandler();
    /**
     * Replaced in buildRightComponent by a four-column grid, which is the instance shown on screen
     * and used by the calculations.
     */
    protected ChannelPanelGrid pathSet = new ChannelPanelGrid(3);
    DelayTimeWizard currentModel;
    ModelTreeModel treeModel;
    protected JButton importButton;
    protected ComboStringListWrapper modelList = new ComboStringListWrapper();
    /**
     * Starts true and stays so until reloadModelList finishes, so model-list notifications during
     * construction and during programmatic list updates do not load a model.
     */
    protected boolean suppressEvents = true;
    JScrollPane treeScroll;
    JButton propertiesButton;
    JButton runWizardButton;
    JButton renameButton;
    JButton refreshButton;
    protected JButton previewButton;
    protected ButtonGroup formulaGroup = new ButtonGroup();
    protected JRadioButton firstRadio = new JRadioButton(strings[2]);
    protected JRadioButton secondRadio = new JRadioButton(strings[37]);
    protected JRadioButton thirdRadio = new JRadioButton(strings[14]);
    protected JLabel statusLabel = new JLabel(" ");
    protected JTextField nameField = new JTextField(strings[29]);
    protected JTextField rateField = new JTextField(strings[42]);
    protected JTextField offsetField = new JTextField(strings[20]);
    protected JTextField depthField = new JTextField(strings[59]);
    protected JTextField startField = new JTextField(strings[31]);
    protected JTextField endField = new JTextField(strings[49]);
    protected JCheckBox flagCheck = new JCheckBox(strings[33]);
    protected JCheckBox autoCheck = new JCheckBox(strings[6]);
    protected JTextField noteField = new JTextField("");
    protected JCheckBox enableCheck = new JCheckBox(strings[17]);
    protected JTextField rangeField = new JTextField(strings[28]);
    protected JRadioButton linearRadio = new JRadioButton(strings[38]);
    protected JRadioButton averageRadio = new JRadioButton(strings[30]);
    protected ButtonGroup modeGroup = new ButtonGroup();
    protected JTextField sampleField = new JTextField(strings[55]);
    /**
     * Number of column choices offered in indexCombo; item x, counting from 1, selects x active
     * columns.
     */
    protected int maxItems = 4;
    /**
     * Column that the next plot interaction fills; advanceCalculation wraps it back to 0 once it
     * passes the last active column.
     */
    protected int selectedIndex = 0;
    /**
     * Selected index plus one is the number of active channel columns, so index 2 means three
     * columns.
     */
    protected JComboBox<String> indexCombo = new JComboBox<>();
    protected JCheckBox highlightCheck = new JCheckBox(strings[57]);
    /**
     * Filled by the static initializer when the class is initialized, which happens before any
     * instance field initializer above reads an entry.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Sized for the 63 indices used throughout the class; entries are stored in order, one per
        // chunk.
        String[] table = new String[63];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u001b';
        int position = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(table, ""); strings = table; } else
        outer: while (true) {
            int key = 115;
            position++;
            // Each chunk starts just after its length character; once a chunk is stored, the
            // character at the next position becomes the following chunk's length.
            String chunk = data.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int stage = pass;
                int stageCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int currentKey = key;
                int offset = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = currentKey;
                    charCount = remaining;
                    if (remaining <= offset) {
                        String decoded = new String(buffer).intern();
                        int countCopy = charCount;
                        switch (stage) {
                            case 0:
                                table[count++] = decoded;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                strings = table;
                                break outer;
                            default:
                                table[count++] = decoded;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '.';
                                position = -1;
                                break;
                        }
                        key = 116;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    char[] target = buffer;
                    int mixKey = currentKey;
                    int index = offset;
                    char original = target[index];
                    int salt;
                    switch (offset % 7) {
                        case 0:
                            salt = 20;
                            break;
                        case 1:
                            salt = 125;
                            break;
                        case 2:
                            salt = 27;
                            break;
                        case 3:
                            salt = 15;
                            break;
                        case 4:
                            salt = 13;
                            break;
                        case 5:
                            salt = 44;
                            break;
                        default:
                            salt = 33;
                            break;
                    }
                    target[index] = (char) (original ^ (mixKey ^ salt));
                    offset++;
                }
            }
        }
    }

    /**
     * Tab title, tooltip and identifier all come from the text table, and isTabVisible reports
     * false.
     */
    @Override
    public String getTitle() {
        return strings[32];
    }

    @Override
    public String getTooltip() {
        return strings[35];
    }

    @Override
    public String getIdentifier() {
        return strings[22];
    }

    @Override
    public boolean isTabVisible() {
        return false;
    }

    public DelayTimePanel4() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            // buildRightComponent replaces pathSet, so the setColumns call below acts on the grid
            // actually shown.
            setRightComponent(buildRightComponent());
            // buildTabs creates tree and the combo items; both must exist before loadSelectedModel
            // reaches setModel and before the column count is read.
            setLeftComponent(buildTabs());
            Messenger.singleton().addListener(this);
            // Fills the model list and clears suppressEvents; loadSelectedModel then opens
            // whichever name the list ended up selecting.
            reloadModelList();
            loadSelectedModel();
            // buildIndexPanel selects combo index 2 before adding the item listener, so no
            // itemStateChanged ran; this sets the grid to 2 + 1 = 3 columns directly.
            pathSet.setColumns(indexCombo.getSelectedIndex() + 1);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Asks the shared component manager to show the ASCII import panel by class name; failures go
     * to ExceptionMonitor, so callers receive no exception from here.
     */
    protected void showAsciiView() throws Exception {
        try {
            IComponentManager pm = SharedApplicationData.singleton().getComponentManager();
            String cn = AsciiImportPanel.class.getName();
            pm.showComponent(cn, strings[53], strings[41], false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Opens the model named by the list's selection, while a null or empty name leaves the current
     * model in place. Each call constructs a new DelayTimeWizard, so setModel's identity check
     * never skips it and the previous model is closed.
     */
    protected void loadSelectedModel() {
        try {
            String name = modelList.getSelectedString();
            if (name == null) {
                return;
            }
            if (name.length() < 1) {
                return;
            }
            DelayTimeWizard model = new DelayTimeWizard(name);
            setModel(model);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Recomputes every channel column from the inputs stored in that column's own entry, unlike
     * advanceCalculation, which takes the plot handler's current values for a single column. The
     * linear/average choice is passed as averageRadio's state. An exception from one entry is
     * rethrown to the outer handler, so later entries keep their previous results.
     */
    protected void runAllCalculations() {
        final String ss = DelayTimeBase.getSentinel();
        try {
            int rc = pathSet.entries.size();
            double sampleAtMs = Tools_Widget.extractDouble(sampleField, 100.0, 1.0, 10000.0);
            for (int x = 0; x < rc; x++) {
                ChannelEntry ce = pathSet.entries.get(x);
                try {
                    ce.apply(currentModel, ce.startValue, ce.endValue, ce.channelValue, ce.weightValue, averageRadio.isSelected(), sampleAtMs);
                    pathSet.panels.get(x).getComponent().redraw();
                } catch (Exception ex) {
                    throw (ex);
                }
                if (ss != null && ss != null) {
                    continue;
                }
                break;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Fills one column per plot interaction in round-robin order, using the start, end, channel
     * and weight values held by the InteractionHandler. With combo index 2, successive calls fill
     * columns 0, 1 and 2; selectedIndex then becomes 3, exceeds the index, and the next call
     * starts again at 0.
     */
    protected void advanceCalculation() {
        final String ss2 = DelayTimeBase.getSentinel();
        try {
            try {
                // Also catches a stale index after the combo shrinks: selectedIndex 3 with the
                // index now at 1 resets to 0, keeping the entries lookup within the active
                // columns.
                if (selectedIndex < 0 || selectedIndex > indexCombo.getSelectedIndex()) {
                    selectedIndex = 0;
                }
            } catch (Exception ex) {
                throw (ex);
            }
            ChannelEntry ce = pathSet.entries.get(selectedIndex);
            double sampleAtMs = Tools_Widget.extractDouble(sampleField, 100.0, 1.0, 10000.0);
            ce.apply(currentModel, eventHandler.startValue, eventHandler.endValue, eventHandler.channelValue, eventHandler.weightValue, averageRadio.isSelected(), sampleAtMs);
            pathSet.panels.get(selectedIndex).getComponent().redraw();
            // Updates the upper panel's list of active entries before selectedIndex advances and
            // before the upper view is repainted.
            refreshSelection();
            selectedIndex++;
            upperPanel.view.getComponent().repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Dispatches the two notification sources this panel registers with: the model list and the
     * plot's InteractionHandler.
     */
    public void handleGenericObjectListener(Object sender, Object param) {
        try {
            // Model-list changes load the chosen model unless suppressEvents marks them as
            // programmatic; control then falls through to the handler check below and returns
            // there.
            if (sender == modelList) {
                if (suppressEvents) {
                    return;
                }
                loadSelectedModel();
            }
            try {
                if (sender != eventHandler) {
                    return;
                }
                try {
                    // Handler notifications are ignored while it reports busy or locked, so only
                    // settled interactions advance a column.
                    if (eventHandler.busy) {
                        return;
                    }
                } catch (Exception ex) {
                    throw (ex);
                }
                if (eventHandler.locked) {
                    return;
                }
                advanceCalculation();
            } catch (Exception ex) {
                throw (ex);
            }
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }

    /**
     * Shows the item picker, then opens the model under the name read from shared application data
     * if a model by that name exists; otherwise the current model stays.
     */
    void openLastProject() {
        try {
            new ItemPickerDialog(null, strings[26]);
            String name = SharedApplicationData.singleton().v;
            if (DelayTimeWizard.exists(name)) {
                DelayTimeWizard model = new DelayTimeWizard(name);
                setModel(model);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Switches the panel to model, and passing the current instance does nothing. The previous
     * model is closed first, and the cached wizard and its settings are dropped so runWizard
     * rebuilds them against the new model.
     */
    protected void setModel(DelayTimeWizard model) {
        try {
            if (model == currentModel) {
                return;
            }
            try {
                if (currentModel != null) {
                    currentModel.close();
                }
            } catch (Exception ex3) {
                throw (ex3);
            }
            wizard = null;
            wizardModel = null;
            currentModel = model;
            // A fresh tree model per model; onModelChanged later reinstalls this same instance to
            // refresh the tree.
            treeModel = new ModelTreeModel(currentModel);
            currentModel.setFlag(0, true);
            // Registration makes onModelChanged run on this model's changes. tree must already
            // exist, which buildTreePanel ensures during construction.
            currentModel.addObserver(this);
            tree.setModel(treeModel);
            upperPanel.setModel(model);
            lowerPanel.setModel(model);
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }

    /**
     * Creates a model under the name entered in the dialog and makes it current; a dialog that
     * returns no result changes nothing.
     */
    protected void showNewModelDialog() {
        try {
            NewModelDialog dlg = new NewModelDialog();
            dlg.showDialog();
            if (dlg.getResult()) {
                DelayTimeWizard model = new DelayTimeWizard(dlg.getEnteredName());
                // Reloading ends with suppressEvents false, so it is raised again while the new
                // name is selected; otherwise the list notification would load a second
                // DelayTimeWizard for the same name.
                reloadModelList();
                suppressEvents = true;
                modelList.setPreferredSelected(model.getName());
                suppressEvents = false;
                setModel(model);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    /**
     * Passes the entries of the active columns to the upper panel; with combo index 2 the loop
     * collects entries 0, 1 and 2. The local list shadows the field, which is reached as
     * this.pathSet.
     */
    protected void refreshSelection() {
        final String ss3 = DelayTimeBase.getSentinel();
        try {
            ArrayList<ChannelEntry> pathSet = new ArrayList<>();
            int x = 0;
            while (x <= indexCombo.getSelectedIndex()) {
                ChannelEntry path = this.pathSet.entries.get(x);
                try {
                    pathSet.add(path);
                    x++;
                    if (ss3 == null) {
                        return;
                    }
                    if (ss3 != null) {
                        continue;
                    }
                } catch (Exception ex) {
                    throw (ex);
                }
                break;
            }
            upperPanel.setEntries(pathSet);
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }

    /**
     * Changing the column count restarts the round-robin at column 0 and resizes the grid to index
     * + 1 columns. A combo box reports both a deselection and a selection per change, so this runs
     * twice, and the steps give the same result both times.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (e.getSource() != indexCombo) {
                return;
            }
            selectedIndex = 0;
            pathSet.setColumns(indexCombo.getSelectedIndex() + 1);
            refreshSelection();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns the helper's database connection, or null after reporting a failure, so callers must
     * handle null.
     */
    protected DatabaseConnection getDatabase() {
        try {
            return RefractionHelper.getInstance().getDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Resets both display panels when project polygons change; the refresh button in this panel
     * broadcasts this same message.
     */
    public void handleMessenger(Messenger.Message message, Object param1, Object param2) {
        try {
            if (message == Messenger.Message.ProjectPolygonModified) {
                upperPanel.reset();
                lowerPanel.reset();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Routes button and check-box clicks by source. importButton returns at once, the other
     * sources are tested in turn, and an exception in any branch skips the later tests.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (importButton == e.getSource()) {
                showNewModelDialog();
                return;
            }
            try {
                if (e.getSource() == propertiesButton) {
                    showAsciiView();
                }
            } catch (Exception ex2) {
                throw (ex2);
            }
            try {
                if (e.getSource() == runWizardButton) {
                    runWizard();
                }
            } catch (Exception ex3) {
                throw (ex3);
            }
            try {
                if (e.getSource() == refreshButton) {
                    // Clears the cached polygons before refreshAll, then broadcasts so Messenger
                    // listeners such as handleMessenger reset their views.
                    RefractionHelper.getInstance().getPolygons().clear();
                    RefractionHelper.getInstance().refreshAll();
                    Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, null);
                }
            } catch (Exception ex4) {
                throw (ex4);
            }
            try {
                if (e.getSource() == highlightCheck) {
                    pathSet.setHighlighted(highlightCheck.isSelected());
                }
            } catch (Exception ex5) {
                throw (ex5);
            }

            // Renames within the current model using the dialog's selected item and the text typed
            // in its field, only when the dialog is confirmed.
            if (e.getSource() == renameButton) {
                ModelSelectionDialog es = new ModelSelectionDialog(currentModel);
                es.showDialog();
                if (es.getConfirmed()) {
                    String sv = es.getSelectedValue();
                    String fv = es.getFieldText();
                    currentModel.rename(sv, fv);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Left side: the tree tab and the column-index tab; returns null after a reported failure.
     */
    protected JComponent buildTabs() {
        try {
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(strings[15], buildTreePanel());
            tabs.addTab(strings[9], buildIndexPanel());
            return tabs;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Right side: the lower display panel first, then a newly created four-column channel grid
     * that replaces the one the field was initialized with.
     */
    protected JComponent buildRightComponent() {
        try {
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(strings[1], lowerPanel);
            lowerPanel.view.getComponent().reset();
            int pathsAcross = 0;
            pathSet = new ChannelPanelGrid(4);
            tabs.addTab(strings[19], pathSet);

            return tabs;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Builds a form where three exclusive radio buttons each pair with one field. Each field's
     * enabled state is set from its radio once, at build time, so with firstRadio selected only
     * depthField starts enabled. The radios and the preview button report to actionPerformed.
     */
    protected JComponent buildSettingsPanel() {
        try {
            LinearLayoutWidget lw = LinearLayoutWidget.vert(0, null);
            formulaGroup.add(firstRadio);
            formulaGroup.add(secondRadio);
            formulaGroup.add(thirdRadio);
            firstRadio.setSelected(true);
            firstRadio.addActionListener(this);
            secondRadio.addActionListener(this);
            thirdRadio.addActionListener(this);

            GridLayoutWidget gw = lw.createGridLayoutWidget(3, strings[60], 0);
            int row = 0;
            gw.addSimple(row++, firstRadio, depthField);
            gw.addSimple(row++, secondRadio, rateField);
            gw.addSimple(row++, thirdRadio, offsetField);

            depthField.setEnabled(firstRadio.isSelected());
            rateField.setEnabled(secondRadio.isSelected());
            offsetField.setEnabled(thirdRadio.isSelected());

            gw = lw.createGridLayoutWidget(0, strings[51], 0);
            row = 0;
            gw.addSimple(row++, new JLabel(strings[10]), startField);
            gw.addSimple(row++, new JLabel(strings[21]), endField);

            String s = strings[40];
            LinearLayoutWidget lw2 = lw.createVertical(0, strings[0], 0);
            lw2.addComponent(new JLabel(s, JLabel.CENTER), 0);
            lw2.addComponent(autoCheck, 0);
            autoCheck.setSelected(true);
            lw2.addHorzPair(new JLabel(strings[36]), 0, noteField, 10);

            s = strings[46];
            lw2 = lw.createVertical(0, strings[34], 0);
            lw2.addComponent(new JLabel(s, JLabel.CENTER), 0);
            lw2.addComponent(enableCheck, 0);
            enableCheck.setSelected(false);
            lw2.addHorzPair(new JLabel(strings[16]), 0, rangeField, 10);

            lw.addHorzPair(new JLabel(strings[13]), 0, nameField, 10);
            lw.addComponent(flagCheck, 0);
            previewButton = lw.createButton(strings[4], this, 0);
            lw.addComponent(statusLabel, 0);
            lw.addStretch(10);
            return lw;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Builds the column controls: a combo with maxItems entries, the highlight toggle, and the
     * linear/average choice with the sample field.
     */
    protected JComponent buildIndexPanel() {
        final String ss4 = DelayTimeBase.getSentinel();
        try {
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());

            LinearLayoutWidget lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            setup:
            {
                // With maxItems 4 this adds four items numbered 1 to 4, each followed by the same
                // suffix from the text table.
                for (int x = 1; x <= maxItems; x++) {
                    String item = Integer.toString(x) + strings[12];
                    try {
                        indexCombo.addItem(item);
                    } catch (Exception ex) {
                        throw (ex);
                    }
                    if (ss4 != null) {
                        continue;
                    }
                    break setup;
                }
                // Selected before the listener is attached, so construction triggers no
                // itemStateChanged; the constructor applies the column count itself.
                indexCombo.setSelectedIndex(2);
                indexCombo.addItemListener(this);
                lw.addComponent(indexCombo, 0);
                lw.addComponent(highlightCheck, 0);
                highlightCheck.setSelected(true);
                highlightCheck.addActionListener(this);
            }

            GridLayoutWidget gw = lw.createGridLayoutWidget(3, strings[3], 0);
            int row = 0;
            gw.addSimple(row++, linearRadio, averageRadio);
            gw.addSimple(row++, new JLabel(strings[18]), sampleField);

            modeGroup.add(linearRadio);
            modeGroup.add(averageRadio);
            // averageRadio starts selected, and its state is the boolean both calculation methods
            // pass to ChannelEntry.apply.
            averageRadio.setSelected(true);

            Tools_FontChanger.changeSizeOfFont(lw, -2, null, true);

            panel.add(lw, strings[8]);
            return panel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Builds the model chooser, action buttons, two header labels and the model tree, above the
     * upper display panel.
     */
    protected JComponent buildTreePanel() {
        try {
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            LinearLayoutWidget lw = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget hl = lw.createHorizontal(0, strings[54], 0);
            hl.addComponent(modelList, 10);
            // Selections in modelList reach handleGenericObjectListener, gated by suppressEvents.
            modelList.listener().addListener(this);
            importButton = hl.createButton(strings[56], this, 0);
            hl = LinearLayoutWidget.horz(0, null);
            propertiesButton = hl.createButton(strings[52], this, 1);
            runWizardButton = hl.createButton(strings[25], this, 1);
            renameButton = hl.createButton(strings[47], this, 1);
            refreshButton = hl.createButton(strings[23], this, 0);
            lw.addComponent(hl, 0);
            JLabel tf = new JLabel(strings[61], JLabel.LEFT);
            tf.setForeground(Color.blue);
            tf.setBorder(BorderFactory.createRaisedBevelBorder());
            lw.addComponent(tf, 0);
            tf = new JLabel(strings[48], JLabel.LEFT);
            tf.setForeground(Color.blue);
            tf.setBorder(BorderFactory.createRaisedBevelBorder());
            lw.addComponent(tf, 0);

            // The tree shows an empty model until setModel installs the real tree model.
            DelayTimeWizard emptyModel = new DelayTimeWizard();
            ModelTreeModel emptyTree = new ModelTreeModel(emptyModel);

            tree = new JTree();
            tree.setModel(emptyTree);
            // Clicks on tree rows go to mouseClicked, which opens the delay editor.
            tree.addMouseListener(this);
            treeScroll = new JScrollPane(tree);
            lw.addComponent(treeScroll, 10);
            split.setTopComponent(lw);
            split.setBottomComponent(upperPanel);
            split.setOneTouchExpandable(true);
            split.setDividerLocation(0.5);
            upperPanel.view.getComponent().reset();
            // The upper plot and this panel share eventHandler: the plot feeds it interaction
            // values, and its notifications drive advanceCalculation.
            upperPanel.view.getComponent().setHandler(eventHandler);
            eventHandler.addListener(this);
            return split;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Replaces the model-list contents with the names returned by DelayTimeWizard.listNames,
     * holding suppressEvents true throughout so the selection change from repopulating does not
     * load a model. If listing or filling throws, the flag remains true and list selections are
     * ignored until a later reload completes.
     */
    protected void reloadModelList() {
        try {
            suppressEvents = true;
            ArrayList<String> sal = DelayTimeWizard.listNames();
            modelList.setStringArray(sal);
            suppressEvents = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Runs the four-step model wizard on the current model and, on completion, commits the
     * settings and records them in the project history.
     */
    protected void runWizard() {
        final String ss5 = DelayTimeBase.getSentinel();
        try {
            prepare:
            {
                // The dialog and its settings are built once per model; setModel clears them, so
                // the next run rebuilds them for the new model.
                if (wizard == null) {
                    wizardModel = new ModelSettings(currentModel);
                    // All four steps share wizardModel, so choices made on one step are visible to
                    // the others and to commit.
                    ArrayList<WizardDialog.WizardStep> stepList = new ArrayList<>();
                    ModelNameWidget namePanel = new ModelNameWidget(wizardModel);

                    LayerModelPanel layerPanel = new LayerModelPanel(wizardModel);

                    GridModelPanel gridPanel = new GridModelPanel(wizardModel);

                    DelayModeWidget delayMode = new DelayModeWidget(wizardModel);
                    try {
                        stepList.add(new WizardDialog.WizardStep(namePanel, strings[11], strings[5]));
                        stepList.add(new WizardDialog.WizardStep(layerPanel, strings[7], strings[62]));
                        stepList.add(new WizardDialog.WizardStep(gridPanel, strings[58], strings[44]));
                        stepList.add(new WizardDialog.WizardStep(delayMode, strings[24], strings[43]));
                        wizard = new WizardDialog(stepList, strings[50], 600, 550);
                        if (ss5 != null) {
                            break prepare;
                        }
                    } catch (Exception ex) {
                        throw (ex);
                    }
                }
                try {
                    // Called on every run, including when the dialog is reused from a previous
                    // run.
                    wizardModel.reset();
                    wizardModel.prepare();
                } catch (Exception ex2) {
                    throw (ex2);
                }
            }
            try {
                wizard.showWizard();
                // Closing the wizard without completing it leaves the model and the history
                // untouched.
                if (!wizard.completed) {
                    return;
                }
                try {
                    // The panels are reattached after commit so they show the committed model, and
                    // the model is then renamed to the wizard's chosen name, passed as both
                    // arguments.
                    wizardModel.commit();
                    lowerPanel.setModel(currentModel);
                    upperPanel.setModel(currentModel);
                    currentModel.rename(wizardModel.modelName, wizardModel.modelName);
                    // History records a timestamped line with the model name, then the source,
                    // receiver and shot labels, plus an extra line for ZeroMean mode or the tie
                    // target for TieToAnother mode.
                    RefractionHelper.getInstance().getProjectData().getHistory().addWithTime(strings[45] + wizardModel.modelName);
                    RefractionHelper.getInstance().getProjectData().getHistory().add(wizardModel.getSourceLabel());
                    RefractionHelper.getInstance().getProjectData().getHistory().add(wizardModel.getReceiverLabel());
                    RefractionHelper.getInstance().getProjectData().getHistory().add(wizardModel.getShotLabel());
                    if (wizardModel.mode == DelayTimeMode.ZeroMean) {
                        RefractionHelper.getInstance().getProjectData().getHistory().add(strings[27]);
                    }
                } catch (Exception ex) {
                    throw (ex);
                }
                try {
                    if (wizardModel.mode == DelayTimeMode.TieToAnother) {
                        RefractionHelper.getInstance().getProjectData().getHistory().add(strings[39] + wizardModel.tieTarget);
                    }
                } catch (Exception ex4) {
                    throw (ex4);
                }
                // Saved only after every preceding step succeeded; an earlier exception skips the
                // save.
                RefractionHelper.getInstance().getProjectData().getHistory().save();
                return;
            } catch (Exception ex) {
                throw (ex);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Resolves the clicked tree row to a DelayTimeRecord, either directly or through a
     * DelayTimeLabel, and opens the delay editor only for elevation and velocity records.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        try {
            Point p = e.getLocationOnScreen();
            p = e.getPoint();
            DelayTimeRecord record = null;
            // Uses the closest row rather than an exact hit, so a click below the last row acts on
            // that last row.
            TreePath tp = tree.getClosestPathForLocation(p.x, p.y);
            Object co = tp.getLastPathComponent();
            try {
                if (co == null) {
                    return;
                }
                if (co instanceof DelayTimeRecord) {
                    record = (DelayTimeRecord) co;
                }
            } catch (Exception ex3) {
                throw (ex3);
            }

            if (co instanceof DelayTimeLabel) {
                DelayTimeLabel dl = (DelayTimeLabel) co;
                record = dl.getModel();
            }
            try {
                if (record == null) {
                    return;
                }
                try {
                    if (record.getSource() == ModelAttribute.Elevation || record.getSource() == ModelAttribute.Velocity) {
                        ModelEditDialog oed = new ModelEditDialog(record, currentModel);
                        oed.showDialog();
                        // A dialog without a result returns before recalculation, so only a
                        // confirmed edit applies the delay value, repaints both panels and
                        // recomputes every column.
                        if (oed.getResult()) {
                            double delayValue = oed.getDelayValue();
                            DelayLayer ld = record.getContext();
                            DelayTimeSettings model = oed.getModel();
                            currentModel.applyDelay(model, ld, record, delayValue);
                            lowerPanel.view.repaint();
                            upperPanel.view.repaint();
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Exception ex4) {
                    throw (ex4);
                }
                // Every column depends on the edited model, so all are recomputed, and the model
                // is then selected by its own name.
                runAllCalculations();
                currentModel.select(currentModel.getName(), true);
            } catch (Exception ex5) {
                throw (ex5);
            }
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }

    /**
     * Only clicks are handled; the other mouse callbacks exist because MouseListener requires
     * them.
     */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Called by the current model when it changes. Reinstalling the tree model makes the JTree
     * rebuild its rows from it, and the rows are then expanded.
     */
    @Override
    public void onModelChanged(Object sender, String param) {
        final String ss6 = DelayTimeBase.getSentinel();
        try {
            tree.setModel(treeModel);

            // The count is read once before the loop while expansion inserts rows, so rows pushed
            // past that count by earlier expansions are not expanded.
            int rc = tree.getRowCount();
            for (int x = 0; x < rc; x++) {
                try {
                    tree.expandRow(x);
                } catch (Exception ex2) {
                    throw (ex2);
                }
                if (ss6 == null) {
                    break;
                }
                if (ss6 != null) {
                    continue;
                }
                break;
            }
        } catch (Exception ex3) {
            ExceptionMonitor.add(ex3);
        }
    }
}
