package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.EnsembleExporter;
import com.BrasaLin.Action.Export.RefractionExporter;
import com.BrasaLin.Action.Export.ShotEnsembleExporter;
import com.BrasaLin.Action.Export.SubdirectoryExporter;
import com.BrasaLin.Action.Export.SyntheticExportAction;
import com.BrasaLin.Action.Export.TraceFileExporter;
import com.BrasaLin.Action.Export.TraceFileExporter2;
import com.BrasaLin.Action.Import.ImportTraceValues;
import com.BrasaLin.Action.QC.ResetTraceFlagsAction;
import com.BrasaLin.Action.TraceTable.TraceFoldAction;
import com.BrasaLin.Data.TraceTable.DelayTimeColumnCalculator;
import com.BrasaLin.Data.TraceTable.LogColumn;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.TrendMoveoutDialog;
import com.BrasaLin.Windows.Refraction.TrendMoveoutExtendedDialog;
import com.BrasaLin.Windows.Segy.SegyFileSelectDialog;
import com.BrasaLin.Windows.Shared.InputFormDialog;
import com.BrasaLin.Windows.Synthetic.SyntheticSettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class PickMenuBar implements ActionListener {

    protected JMenu pickMenu;
    protected JMenuItem firstBreakItem;
    protected JMenuItem velocityItem;
    protected JMenuItem layerItem;
    protected JMenuItem ffidPointItem;
    protected JMenuItem ffidItem;
    protected JMenuItem coordsItem;
    protected JMenuItem lineItem;
    protected JMenuItem combinedItem;
    protected JMenuItem settingsItem;
    protected JMenuItem refractionItem;
    protected JMenuItem refractionItem2;
    protected JMenuItem pickEditItem;
    protected JMenuItem pickExportItem;
    protected JMenuItem traceExportItem;
    protected JMenuItem traceTableItem;
    protected JMenuItem qcItem, saveItem, directoryItem, directoryItem2, syntheticItem, segyItem;
    protected JMenuItem importItem, importMenuItem;

    // 2nd pick menu
    protected JMenu pickFileMenu;
    protected JMenuItem coordsItem2, coordsItem3, coordsItem4;
    protected JMenuItem ffidItem2, ffidItem3;
    protected JMenuItem ffidPointItem2, ffidPointItem3;
    protected JMenuItem combinedItem2, combinedItem3;
    protected JMenuItem linePointItem, linePointItem2;

    // 3rd pick menu
    protected JMenu pickMenu2;
    protected JMenuItem linePickItem;
    protected JMenuItem clearPicksItem;
    protected JMenuItem modelItem;
    protected JMenuItem layerPickItem;
    protected JMenuItem pickItem;
    protected JMenuItem doubleVelocityItem;
    protected JMenuItem velocityDialogItem;
    protected JMenuItem layerPickItem2;

    protected ColumnNameDialog columnNameDialog;
    protected ShotPicker shotPicker;
    protected TraceTableSelectionDialog traceSelectionDialog;
    protected TraceTableSelectionDialog traceSelectionDialog2;
    protected SyntheticSettingsDialog syntheticSettingsDialog;
    protected SegyFileSelectDialog segyFileSelectDialog;

    protected ImportSequenceDialog importSequenceDialog;

    InputFormDialog velocityInputDialog, layerInputDialog;

    protected QcPickingDialog qcPickingDialog;

    public PickMenuBar(JMenuBar mb) {
        final String[] strings = PickMenuBar.strings;
        pickMenu = new JMenu(strings[60]);
        pickFileMenu = new JMenu(strings[106]);
        pickMenu2 = new JMenu(strings[29]);

        columnNameDialog = new ColumnNameDialog();
        shotPicker = new ShotPicker();
        traceSelectionDialog = new TraceTableSelectionDialog(false);
        traceSelectionDialog2 = new TraceTableSelectionDialog(true);

        try {
            final RefractionHelper helper = RefractionHelper.getInstance();
            final ParameterTree settings = helper.getParameters();

            String mode = settings.string_get(strings[36], strings[84]);
            boolean simpleMode = mode.equalsIgnoreCase(strings[98]);

            boolean refractionModeOff = helper.isRefractionModeOff();

            mb.add(pickMenu);

            firstBreakItem = addItem(pickMenu, strings[33]);

            pickMenu.addSeparator();

            velocityItem = addItem(pickMenu, strings[20]);
            layerItem = addItem(pickMenu, strings[77]);

            if (refractionModeOff) {
                ffidPointItem = addItem(pickMenu, strings[27]);
                ffidItem = addItem(pickMenu, strings[47]);
            }

            pickMenu.addSeparator();

            coordsItem = addItem(pickMenu, PickMenuBar.strings[34]);
            lineItem = addItem(pickMenu, PickMenuBar.strings[40]);
            combinedItem = addItem(pickMenu, "Pick filter");

            pickMenu.addSeparator();

            refractionItem = addItem(pickMenu, PickMenuBar.strings[44]);
            refractionItem2 = addItem(pickMenu, PickMenuBar.strings[100]);
            pickEditItem = addItem(pickMenu, "Import sequence");

            pickMenu.addSeparator();

            settingsItem = addItem(pickMenu, PickMenuBar.strings[118]);

            pickMenu.addSeparator();

            pickMenu.add(pickFileMenu);

            coordsItem2 = addItem(pickFileMenu, strings[8]);
            coordsItem3 = addItem(pickFileMenu, strings[24]);
            coordsItem4 = addItem(pickFileMenu, strings[45]);

            pickFileMenu.addSeparator();

            ffidItem2 = addItem(pickFileMenu, strings[38]);
            ffidItem3 = addItem(pickFileMenu, strings[114]);

            pickFileMenu.addSeparator();

            ffidPointItem2 = addItem(pickFileMenu, strings[108]);
            ffidPointItem3 = addItem(pickFileMenu, strings[83]);

            pickFileMenu.addSeparator();

            combinedItem2 = addItem(pickFileMenu, strings[19]);
            combinedItem3 = addItem(pickFileMenu, "Combined line point (import)");

            pickFileMenu.addSeparator();

            linePointItem = addItem(pickFileMenu, strings[15]);
            linePointItem2 = addItem(pickFileMenu, strings[89]);

            pickMenu.add(pickMenu2);

            linePickItem = addItem(pickMenu2, strings[4]);
            clearPicksItem = addItem(pickMenu2, strings[81]);
            modelItem = addItem(pickMenu2, strings[62]);
            layerPickItem = addItem(pickMenu2, strings[71]);
            pickItem = addItem(pickMenu2, strings[91]);
            doubleVelocityItem = addItem(pickMenu2, "Double velocities");

            pickMenu2.addSeparator();

            velocityDialogItem = addItem(pickMenu2, strings[55]);
            layerPickItem2 = addItem(pickMenu2, strings[82]);

            pickMenu.addSeparator();

            traceTableItem = addItem(pickMenu, strings[115]);

            pickExportItem = addItem(pickMenu, strings[110]);
            traceExportItem = addItem(pickMenu, strings[37]);

            qcItem = addItem(pickMenu, strings[48]);

            saveItem = addItem(pickMenu, strings[11]);
            directoryItem = addItem(pickMenu, strings[103]);
            directoryItem2 = addItem(pickMenu, strings[21]);

            syntheticItem = addItem(pickMenu, strings[53]);

            pickMenu.addSeparator();

            segyItem = addItem(pickMenu, strings[67]);

            if (simpleMode) {
                pickMenu.addSeparator();

                importItem = addItem(pickMenu, strings[94]);
                importMenuItem = addItem(pickMenu, strings[95]);
            }

        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JMenuItem addItem(JMenu menu, String text) {
        try {
            JMenuItem item = new JMenuItem(text);
            menu.add(item);
            item.addActionListener(this);
            return item;
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void doubleVelocities() {
        String reason = PickTableHelper.getBlockingReason();
        try {
            ITraceTable table = RefractionHelper.getInstance().getTraceData().traceTable();

            if (!table.column_exists(strings[9])) {
                return;
            }

            int offsetcol = table.column_indexOfColumn(strings[58]);

            for (long row = 0; row < table.rowCount(); row++) {
                if (reason != null) {
                    return;
                }

                float offset = table.getFloat(row, offsetcol);

                if (offset >= 0) {
                    table.putFloat(row, offsetcol, 2 * offset);
                }

                if (row % 200000 == 0) {
                    System.out.println(strings[31] + row);
                }
            }

            table.saveCurrentSection();
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void runVelocityDialog() {
        try {
            String[] strings = PickMenuBar.strings;

            int res = JOptionPane.showConfirmDialog(null, strings[104], strings[56], JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, null);
            if (res != JOptionPane.OK_OPTION) {
                return;
            }

            if (velocityInputDialog == null) {
                velocityInputDialog = new InputFormDialog(null, PickMenuBar.strings[26], PickMenuBar.strings[113],
                    PickMenuBar.strings[75], PickMenuBar.strings[18]);
            }

            velocityInputDialog.display();
            if (!velocityInputDialog.confirmed) {
                return;
            }

            double v0, t0, tmax, maxdepth;
            v0 = velocityInputDialog.getFieldDouble(0, 3000, 500, 10000);
            t0 = velocityInputDialog.getFieldDouble(1, 500, 100, 2000);
            maxdepth = velocityInputDialog.getFieldDouble(2, v0 + 100, v0 + 50, 30000);

            tmax = (maxdepth - v0) / t0;

            final LogColumn logColumn = new LogColumn();

            logColumn.exponent = tmax;
            logColumn.depth = v0;

            ITraceTable table = RefractionHelper.getInstance().getTraceData().traceTable();
            logColumn.scan(table, null);

            JOptionPane.showMessageDialog(null, strings[69], strings[69], JOptionPane.INFORMATION_MESSAGE);
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void runLayerDialog() {
        try {
            String[] strings = PickMenuBar.strings;

            int res = JOptionPane.showConfirmDialog(null, strings[22], strings[0], JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, null);
            if (res != JOptionPane.OK_OPTION) {
                return;
            }

            if (layerInputDialog == null) {
                layerInputDialog = new InputFormDialog(null, PickMenuBar.strings[93], PickMenuBar.strings[63], PickMenuBar.strings[117],
                    PickMenuBar.strings[76], PickMenuBar.strings[35], PickMenuBar.strings[52]);
            }

            layerInputDialog.setFieldText(0, strings[30]);
            layerInputDialog.setFieldText(1, strings[5]);
            layerInputDialog.setFieldText(2, strings[70]);
            layerInputDialog.setFieldText(3, "");
            layerInputDialog.setFieldText(4, strings[96]);

            layerInputDialog.display();
            if (!layerInputDialog.confirmed) {
                return;
            }

            double v0, v1, v2, z0, z1;
            v0 = layerInputDialog.getFieldDouble(0, 3000, 500, 10000);
            z0 = layerInputDialog.getFieldDouble(1, 100, -100, 100000);
            v1 = layerInputDialog.getFieldDouble(2, v0 + 100, v0 + 50, 30000);
            z1 = layerInputDialog.getFieldDouble(3, z0 - 400, z0 - 5000, z0 - 50);
            v2 = layerInputDialog.getFieldDouble(4, v1 + 100, v1 + 50, 30000);

            final DelayTimeColumnCalculator logColumn = new DelayTimeColumnCalculator();

            logColumn.velocities[0] = v0;
            logColumn.velocities[1] = v1;
            logColumn.velocities[2] = v2;
            logColumn.positions[1] = z0;
            logColumn.positions[2] = z1;

            ITraceTable table = RefractionHelper.getInstance().getTraceData().traceTable();
            logColumn.scan(table, null);

            JOptionPane.showMessageDialog(null, strings[42], strings[69], JOptionPane.INFORMATION_MESSAGE);
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            final RefractionHelper helper = RefractionHelper.getInstance();
            final ParameterTree settings = helper.getParameters();

            String modeStr = settings.string_get(strings[13], strings[6]);
            boolean simpleMode = modeStr.equalsIgnoreCase(strings[116]);

            IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

            String file;

            if (e.getSource() == layerPickItem2) {
                runLayerDialog();
                return;
            }

            if (e.getSource() == velocityDialogItem) {
                runVelocityDialog();
                return;
            }

            if (e.getSource() == firstBreakItem) {
                helper.showFirstBreakTable();
                return;
            }

            if (e.getSource() == ffidPointItem2) {
                final PickDialog2 dialog = new PickDialog2(false, PickDialog2.PickKind.FFIDPointNumber, true);
                dialog.open();
                return;
            }

            if (e.getSource() == ffidItem2) {
                final PickDialog2 dialog = new PickDialog2(false, PickDialog2.PickKind.FFID, true);
                dialog.open();
                return;
            }

            if (e.getSource() == coordsItem2) {
                final PickDialog2 dialog = new PickDialog2(false, PickDialog2.PickKind.Coords, true);
                dialog.open();
                return;
            }

            if (e.getSource() == combinedItem2) {
                final PickDialog2 dialog = new PickDialog2(false, PickDialog2.PickKind.CombinedLinePoint, true);
                dialog.open();
                return;
            }

            if (e.getSource() == linePointItem) {
                final PickDialog2 dialog = new PickDialog2(false, PickDialog2.PickKind.LinePoint, true);
                dialog.open();
                return;
            }

            if (e.getSource() == importMenuItem) {

                if (!helper.shotTable().column_exists(strings[59])) {
                    JOptionPane.showMessageDialog(null, strings[111], strings[32], JOptionPane.OK_OPTION);
                    return;
                }

                ITraceTable table = helper.getTraceData().traceTable();
                if (!table.column_exists(strings[85])) {
                    JOptionPane.showMessageDialog(null, strings[73], strings[25], JOptionPane.OK_OPTION);
                    return;
                }

                file = Tools_Chooser.getFileName();
                if (file == null) {
                    return;
                }

                InputFormDialog dialog = new InputFormDialog(null, strings[64], strings[72]);
                dialog.setFieldText(0, "");
                dialog.setConfirmText(strings[1]);
                if (!dialog.confirmed) {
                    return;
                }

                final ImportTraceValues action = new ImportTraceValues();

                action.filePath = file;
                action.offset = dialog.getFieldDouble(0, 0, -10000, 10000);

                helper.runAction(action);
                return;
            }

            if (e.getSource() == importItem) {

                if (!helper.shotTable().column_exists(strings[61])) {
                    JOptionPane.showMessageDialog(null, strings[80], strings[92], JOptionPane.OK_OPTION);
                    return;
                }

                file = Tools_Chooser.getSaveFileName(PickMenuBar.strings[28]);
                if (file == null) {
                    return;
                }

                final TraceFileExporter2 exporter = new TraceFileExporter2();
                exporter.outputPath = file;
                exporter.columnName = PickMenuBar.strings[58];

                helper.runAction(exporter);

                return;
            }

            if (e.getSource() == coordsItem4) {
                final PickDialog2 dialog = new PickDialog2(true, PickDialog2.PickKind.Coords, false);
                dialog.open();
                return;
            }

            if (e.getSource() == coordsItem3) {
                final PickDialog2 dialog = new PickDialog2(true, PickDialog2.PickKind.Coords, true);
                dialog.open();
                return;
            }

            if (e.getSource() == ffidPointItem3) {

                if (!helper.shotTable().column_exists(strings[46])) {
                    JOptionPane.showMessageDialog(null, strings[50], strings[23], JOptionPane.OK_OPTION);
                    return;
                }

                final PickDialog2 dialog = new PickDialog2(true, PickDialog2.PickKind.FFIDPointNumber, true);
                dialog.open();
                return;
            }

            if (e.getSource() == ffidItem3) {

                if (!helper.shotTable().column_exists(strings[105])) {
                    JOptionPane.showMessageDialog(null, strings[74], strings[23], JOptionPane.OK_OPTION);
                    return;
                }

                ITraceTable table = helper.getTraceData().traceTable();
                if (!table.column_exists(strings[10])) {
                    JOptionPane.showMessageDialog(null, strings[65], strings[23], JOptionPane.OK_OPTION);
                    return;
                }

                final PickDialog2 dialog = new PickDialog2(true, PickDialog2.PickKind.FFID, true);
                dialog.open();
                return;
            }

            if (e.getSource() == combinedItem3) {
                final PickDialog2 dialog = new PickDialog2(true, PickDialog2.PickKind.CombinedLinePoint, true);
                dialog.open();
                return;
            }

            if (e.getSource() == linePointItem2) {
                final PickDialog2 dialog = new PickDialog2(true, PickDialog2.PickKind.LinePoint, true);
                dialog.open();
                return;
            }

            if (e.getSource() == doubleVelocityItem) {
                doubleVelocities();
                return;
            }

            if (e.getSource() == pickEditItem) {
                if (importSequenceDialog == null) {
                    importSequenceDialog = new ImportSequenceDialog();
                }
                importSequenceDialog.showDialog();
                if (importSequenceDialog.accepted) {
                    importSequenceDialog.runImportSequence();
                }
                return;
            }

            if (e.getSource() == refractionItem2) {
                new TrendMoveoutDialog();
                return;
            }

            if (e.getSource() == refractionItem) {
                new TrendMoveoutExtendedDialog(false);
                return;
            }

            if (e.getSource() == settingsItem) {
                String key = TraceValueScaler.class.getName();
                componentManager.showComponent(key, strings[68], strings[68], true);
                return;
            }

            if (e.getSource() == combinedItem) {
                String key = PickFilterWindow.class.getName();
                componentManager.showComponent(key, strings[57], strings[78], false);
                return;
            }

            if (e.getSource() == ffidItem) {
                SharedApplicationData data = SharedApplicationData.singleton();
                data.settingsContext = strings[102];
                componentManager.showComponent(PickSettingsWindow.class.getName(), strings[43], strings[7], false);
                return;
            }

            if (e.getSource() == ffidPointItem) {
                SharedApplicationData data = SharedApplicationData.singleton();
                data.settingsContext = strings[87];
                componentManager.showComponent(PickSettingsWindow.class.getName(), strings[3], strings[49], false);
                return;
            }

            if (e.getSource() == layerItem) {
                SharedApplicationData data = SharedApplicationData.singleton();
                data.settingsContext = strings[112];
                componentManager.showComponent(PickSettingsWindow.class.getName(), strings[101], strings[54], false);
                return;
            }

            if (e.getSource() == velocityItem) {
                SharedApplicationData data = SharedApplicationData.singleton();
                data.settingsContext = strings[97];
                componentManager.showComponent(PickSettingsWindow.class.getName(), strings[16], strings[14], false);
                return;
            }

            if (e.getSource() == coordsItem) {
                String key = PickLayerWindow.class.getName();
                componentManager.showComponent(key, strings[90], strings[107], false);
                return;
            }

            if (e.getSource() == lineItem) {
                String key = PickStatsWindow.class.getName();
                componentManager.showComponent(key, strings[88], strings[39], false);
                return;
            }

            if (e.getSource() == linePickItem) {
                ITraceTable table = helper.getTraceData().traceTable();
                if (table.needToExpandTableMemory(DataType.Float)) {
                    JOptionPane.showMessageDialog(null, strings[79], strings[99], JOptionPane.OK_OPTION);
                    return;
                }

                columnNameDialog.showDialog();
                if (columnNameDialog.accepted) {
                    Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
                }
                return;
            }

            if (e.getSource() == pickItem) {
                traceSelectionDialog2.showDialog();
                if (traceSelectionDialog2.finished) {
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                }
                return;
            }

            if (e.getSource() == layerPickItem) {
                traceSelectionDialog.showDialog();
                if (traceSelectionDialog.finished) {
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                }
                return;
            }

            if (e.getSource() == clearPicksItem) {
                PickDialog.getInstance().openWithPreset(null);
                if (PickDialog.getInstance().finished) {
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                }
                return;
            }

            if (e.getSource() == modelItem) {
                if (!simpleMode) {
                    JOptionPane.showMessageDialog(null, strings[51], strings[12], JOptionPane.WARNING_MESSAGE);
                    return;
                }

                shotPicker.run();
                return;
            }

            if (e.getSource() == traceTableItem) {
                helper.runAction(new TraceFoldAction());
                return;
            }

            if (e.getSource() == traceExportItem) {
                helper.runAction(new ResetTraceFlagsAction());
                return;
            }

            if (e.getSource() == pickExportItem) {
                if (qcPickingDialog == null) {
                    qcPickingDialog = new QcPickingDialog();
                }

                qcPickingDialog.showDialog();
                if (qcPickingDialog.confirmed) {
                    qcPickingDialog.submitParameters();
                }
            }

            if (e.getSource() == directoryItem2) {

                file = Tools_Chooser.getDirectory(PickMenuBar.strings[109]);
                if (file == null) {
                    return;
                }

                final SubdirectoryExporter action = new SubdirectoryExporter();

                action.outputPath = file;

                helper.runAction(action);
            }

            if (e.getSource() == directoryItem) {

                file = Tools_Chooser.getDirectory(PickMenuBar.strings[86]);
                if (file == null) {
                    return;
                }

                final RefractionExporter exporter = new RefractionExporter();

                if (helper.getRegionFilter() != null) {
                    int res = JOptionPane.showConfirmDialog(null, PickMenuBar.strings[41], "", JOptionPane.YES_NO_OPTION);
                    exporter.filterEnabled = res == JOptionPane.YES_OPTION;

                    exporter.regionFilter = helper.getRegionFilter();
                }

                exporter.directory = file;
                helper.runAction(exporter);
            }

            if (e.getSource() == syntheticItem) {

                if (syntheticSettingsDialog == null) {
                    syntheticSettingsDialog = new SyntheticSettingsDialog();
                }

                syntheticSettingsDialog.display();
                if (!syntheticSettingsDialog.confirmed) {
                    return;
                }

                final SyntheticExportAction action = new SyntheticExportAction();

                action.outputDir = syntheticSettingsDialog.getDirectory();
                action.parameters = syntheticSettingsDialog.getParameters();

                helper.runAction(action);
            }

            if (e.getSource() == segyItem) {

                if (segyFileSelectDialog == null) {
                    segyFileSelectDialog = new SegyFileSelectDialog();
                }

                segyFileSelectDialog.showDialog();
                if (!segyFileSelectDialog.confirmed) {
                    return;
                }

                final EnsembleExporter action = new EnsembleExporter();
                action.outputPath = segyFileSelectDialog.selectedPath;

                helper.runAction(action);
            }

            if (e.getSource() == saveItem) {

                file = Tools_Chooser.getSaveFileName(PickMenuBar.strings[66]);
                if (file == null) {
                    return;
                }

                final TraceFileExporter exporter = new TraceFileExporter();

                if (helper.getRegionFilter() != null) {
                    int res = JOptionPane.showConfirmDialog(null, PickMenuBar.strings[17], "", JOptionPane.YES_NO_OPTION);
                    exporter.restrictToWindow = res == JOptionPane.YES_OPTION;

                    exporter.window = helper.getRegionFilter();
                }

                exporter.fileName = file;

                helper.runAction(exporter);
            }

            if (e.getSource() == qcItem) {

                file = Tools_Chooser.getSaveFileName(PickMenuBar.strings[2]);
                if (file == null) {
                    return;
                }

                final ShotEnsembleExporter exporter = new ShotEnsembleExporter();

                if (helper.getRegionFilter() != null) {
                    int res = JOptionPane.showConfirmDialog(null, PickMenuBar.strings[17], "", JOptionPane.YES_NO_OPTION);
                    exporter.enabled = res == JOptionPane.YES_OPTION;

                    exporter.regionFilter = helper.getRegionFilter();
                }

                exporter.outputPath = file;
                helper.runAction(exporter);
            }

        } catch (final Exception e1) {
            ExceptionMonitor.add(e1);
            return;
        }
    }

    private final static String[] strings;

    // Unpacks the menu and message texts: two packed blocks of length-prefixed segments, each XOR-masked.
    static {
        final String[] table = new String[119];
        int index = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0011';
        int position = -1;
        int key = 46;
        boolean lastBlock = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int chidx = 0; chidx < chars.length; chidx++) {
                int mask;
                switch (chidx % 7) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 2;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 68;
                    break;
                }
                chars[chidx] = (char) (chars[chidx] ^ (key ^ mask));
            }
            table[index++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0002';
            position = -1;
            key = 88;
            lastBlock = true;
        }
        strings = table;
    }
}
