package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class RefractionDialog extends JDialog
implements GenericObjectListener.Listener, ActionListener {
    protected RefractionHelper project;
    protected JButton closeButton;
    protected JButton runButton;
    protected JCheckBox writeShotCheck;
    protected JCheckBox writeReceiverCheck;
    protected JCheckBox shotCheck;
    protected JCheckBox receiverCheck;
    protected JCheckBox autoRepeatCheck;
    protected ComboStringListWrapper attributeCombo;
    protected JRadioButton smoothingRadio;
    protected JRadioButton griddingRadio;
    protected ButtonGroup modeGroup;
    protected LinearLayoutWidget parameterLayout;
    protected JLabel statusLabel;
    protected JTextField minField;
    protected JTextField maxField;
    protected JLabel messageLabel;

    protected double weightedSum;
    protected double weightTotal;

    private static final String[] strings;

    // Decodes the dialog's text table, which is stored in two parts.
    static {
        String[] decoded = new String[58];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int seed = 102;
        boolean lastPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 72;
                        break;
                    case 1:
                        key = 1;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 65;
                        break;
                    case 4:
                        key = 91;
                        break;
                    case 5:
                        key = 22;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            data = "";
            dataLength = "".length();
            chunkLength = '\n';
            position = -1;
            seed = 118;
            lastPart = true;
        }
        strings = decoded;
    }


    public RefractionDialog() {
        closeButton = new JButton(strings[40]);
        runButton = new JButton(strings[16]);
        writeShotCheck = new JCheckBox(strings[6]);
        writeReceiverCheck = new JCheckBox(strings[26]);
        shotCheck = new JCheckBox(strings[38]);
        receiverCheck = new JCheckBox(strings[4]);
        autoRepeatCheck = new JCheckBox(strings[46]);
        attributeCombo = new ComboStringListWrapper();
        smoothingRadio = new JRadioButton(strings[2]);
        griddingRadio = new JRadioButton(strings[53]);
        modeGroup = new ButtonGroup();
        statusLabel = new JLabel(" ");
        minField = new JTextField(strings[48]);
        maxField = new JTextField(strings[50]);
        messageLabel = new JLabel(strings[57]);

        weightedSum = 0;
        weightTotal = 0;
        LinearLayoutWidget attributeGroup;

        try {
            project = RefractionHelper.getInstance();
            project.getRegion();

            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget scopeGroup = mainLayout.createLinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical, 3, strings[47], 0);
            scopeGroup.addComponent(shotCheck, 0);
            scopeGroup.addComponent(receiverCheck, 0);
            shotCheck.addActionListener(this);
            shotCheck.setSelected(true);
            receiverCheck.addActionListener(this);
            receiverCheck.setSelected(true);

            attributeGroup = mainLayout.createLinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical, 3, strings[15], 0);
            attributeGroup.addComponent(attributeCombo, 0);
            attributeGroup.addComponent(messageLabel, 0);

            attributeCombo.listener().addListener(this);
            attributeCombo.setPreferredSelected(strings[7]);

            attributeGroup = mainLayout.createLinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical, 3, strings[54], 0);
            attributeGroup.addComponent(smoothingRadio, 0);
            attributeGroup.addComponent(griddingRadio, 0);

            griddingRadio.addActionListener(this);
            smoothingRadio.addActionListener(this);
            modeGroup.add(smoothingRadio);
            modeGroup.add(griddingRadio);
            smoothingRadio.setSelected(true);
            griddingRadio.setEnabled(project.getRegion().isValid());

            parameterLayout = mainLayout.createLinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical, 3, strings[14], 0);
            String suggestion = strings[12];
            parameterLayout.addComponent(new JLabel(suggestion), 0);
            parameterLayout.addComponent(statusLabel, 0);

            GridLayoutWidget parameterGrid = parameterLayout.createGridLayoutWidget(3, 0);
            parameterGrid.addSimple(0, new JLabel(strings[25]), minField);
            parameterGrid.addSimple(1, new JLabel(strings[34]), maxField);

            attributeGroup = mainLayout.createLinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical, 3, strings[29], 0);
            attributeGroup.addComponent(writeShotCheck, 0);
            attributeGroup.addComponent(writeReceiverCheck, 0);
            writeShotCheck.addActionListener(this);
            writeShotCheck.setSelected(true);
            writeReceiverCheck.addActionListener(this);
            writeReceiverCheck.setSelected(true);

            mainLayout.addComponent(autoRepeatCheck, 0);

            LinearLayoutWidget controlRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            controlRow.addStretch(10);
            controlRow.addComponent(runButton, 0);
            controlRow.addComponent(closeButton, 0);
            controlRow.addStretch(10);

            runButton.addActionListener(this);
            closeButton.addActionListener(this);

            getContentPane().add(mainLayout, strings[55]);
            getContentPane().add(controlRow, strings[49]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            refreshAttributes();
            setTitle(strings[51]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void refreshAttributes() {
        try {
            boolean includeReceiver = receiverCheck.isSelected() || writeReceiverCheck.isSelected();
            boolean includeShot = shotCheck.isSelected() || writeShotCheck.isSelected();
            ArrayList<String> names = null;
            if (includeShot && !includeReceiver)
                names = getDatabase().columnNames(strings[10]);
            if (!includeShot && includeReceiver)
                names = getDatabase().columnNames(strings[35]);
            if (includeShot && includeReceiver)
                names = getDatabase().sharedColumnNames(strings[30], strings[42]);
            attributeCombo.setEnabled(names != null);
            if (names != null)
                attributeCombo.setStringArray(names);
            validateInputs();
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void runSmoothing() {
        try {
            if (!validateInputs())
                return;
            String attributeName = attributeCombo.getSelectedString();
            double minimum = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maximum = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            if (minimum >= maximum) {
                messageLabel.setText(strings[24]);
                messageLabel.setForeground(Color.red);
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            GridInterpolator gridder = project.getGridder();
            gridder.reset();
            gridder.clear();
            int totalPoints = 0;
            if (receiverCheck.isSelected())
                totalPoints += gridInRange(project.receiverTable(), gridder);
            if (shotCheck.isSelected())
                totalPoints += gridInRange(project.shotTable(), gridder);
            if (totalPoints < 1) {
                messageLabel.setText(strings[5]);
                messageLabel.setForeground(Color.red);
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            gridder.solve(5);
            if (writeReceiverCheck.isSelected()) {
                applyGridToColumn(project.receiverTable(), gridder);
                getDatabase().saveColumn(project.receiverTable(), attributeName);
            }
            if (writeShotCheck.isSelected()) {
                applyGridToColumn(project.shotTable(), gridder);
                getDatabase().saveColumn(project.shotTable(), attributeName);
            }
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
        try {setCursor(Cursor.getDefaultCursor());}
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void runGridding() {
        try {
            if (!validateInputs())
                return;
            String attributeName = attributeCombo.getSelectedString();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            GridInterpolator gridder = project.getGridder();
            gridder.reset();
            gridder.clear();
            int totalPoints = 0;
            if (receiverCheck.isSelected())
                totalPoints += gridUnmasked(project.receiverTable(), gridder);
            if (shotCheck.isSelected())
                totalPoints += gridUnmasked(project.shotTable(), gridder);
            if (totalPoints < 1) {
                messageLabel.setText(strings[36]);
                messageLabel.setForeground(Color.red);
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            gridder.solve(1);
            if (writeReceiverCheck.isSelected()) {
                exportGridResiduals(project.receiverTable(), gridder);
                getDatabase().saveColumn(project.receiverTable(), attributeName);
            }
            if (writeShotCheck.isSelected()) {
                exportGridResiduals(project.shotTable(), gridder);
                getDatabase().saveColumn(project.shotTable(), attributeName);
            }
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
        try {setCursor(Cursor.getDefaultCursor());}
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void onRunClicked() {
        String runningStatus = StateHolder.instance.state();
        try {
            if (!validateInputs())
                return;
            if (griddingRadio.isSelected()) {
                if (!autoRepeatCheck.isSelected()) {
                    runGridding();
                    if (runningStatus != null)
                        return;
                }
                exportAll();
                return;
            }
            if (!smoothingRadio.isSelected())
                return;
            if (!autoRepeatCheck.isSelected()) {
                runSmoothing();
                if (runningStatus != null)
                    return;
            }
            exportBounded();
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void interpolateColumn(Table_Abstract table) {
        String runningStatus = StateHolder.instance.state();
        try {
            project.getRegion();
            String attributeName = attributeCombo.getSelectedString();
            double minimum = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maximum = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
            int columnX = table.column_indexOfColumn(strings[44]);
            int columnY = table.column_indexOfColumn(strings[21]);
            int columnZ = table.column_indexOfColumn(attributeName);
            for (int row = 0; row < table.row_count(); row++) {
                double valueZ = table.getDouble(row, columnZ);
                double valueX = table.getDouble(row, columnX);
                double valueY = table.getDouble(row, columnY);
                if (runningStatus == null)
                    return;

                // only values outside the range are replaced
                if (!(valueZ < minimum) && !(valueZ > maximum))
                    continue;

                weightedSum = 0;
                weightTotal = 1.0e-40;
                if (receiverCheck.isSelected())
                    accumulateBounded(project.receiverTable(), valueX, valueY);
                if (shotCheck.isSelected())
                    accumulateBounded(project.shotTable(), valueX, valueY);

                double interpolatedValue = weightedSum / weightTotal;
                table.putDouble(row, columnZ, interpolatedValue);
            }
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void interpolateFilteredColumn(Table_Abstract table) {
        String runningStatus = StateHolder.instance.state();
        try {
            Polygon region = project.getRegion();
            String attributeName = attributeCombo.getSelectedString();
            Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
            int columnX = table.column_indexOfColumn(strings[44]);
            int columnY = table.column_indexOfColumn(strings[21]);
            int columnZ = table.column_indexOfColumn(attributeName);
            for (int row = 0; row < table.row_count(); row++) {
                table.getDouble(row, columnZ);
                double valueX = table.getDouble(row, columnX);
                double valueY = table.getDouble(row, columnY);
                if (runningStatus == null)
                    return;
                if (!region.containsPoint(valueX, valueY))
                    continue;
                weightedSum = 0;
                weightTotal = 1.0e-40;
                if (receiverCheck.isSelected())
                    accumulateWeights(project.receiverTable(), valueX, valueY);
                if (shotCheck.isSelected())
                    accumulateWeights(project.shotTable(), valueX, valueY);

                double interpolatedValue = weightedSum / weightTotal;
                table.putDouble(row, columnZ, interpolatedValue);
            }
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void exportAll() {
        try {
            if (!validateInputs())
                return;
            String attributeName = attributeCombo.getSelectedString();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (writeReceiverCheck.isSelected()) {
                interpolateFilteredColumn(project.receiverTable());
                getDatabase().saveColumn(project.receiverTable(), attributeName);
            }
            if (writeShotCheck.isSelected()) {
                interpolateFilteredColumn(project.shotTable());
                getDatabase().saveColumn(project.shotTable(), attributeName);
            }
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
        try {setCursor(Cursor.getDefaultCursor());}
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void exportBounded() {
        try {
            if (!validateInputs())
                return;
            String attributeName = attributeCombo.getSelectedString();
            double minimum = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maximum = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            if (minimum >= maximum) {
                messageLabel.setText(strings[8]);
                messageLabel.setForeground(Color.red);
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (writeReceiverCheck.isSelected()) {
                interpolateColumn(project.receiverTable());
                getDatabase().saveColumn(project.receiverTable(), attributeName);
            }
            if (writeShotCheck.isSelected()) {
                interpolateColumn(project.shotTable());
                getDatabase().saveColumn(project.shotTable(), attributeName);
            }
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
        try {setCursor(Cursor.getDefaultCursor());}
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void accumulateWeights(Table_Abstract table, double sourceX, double sourceY) {
        String runningStatus = StateHolder.instance.state();
        try {
            String attributeName = attributeCombo.getSelectedString();
            Polygon region = project.getRegion();
            int columnX = table.column_indexOfColumn(strings[44]);
            int columnY = table.column_indexOfColumn(strings[21]);
            int columnFlag = table.column_indexOfColumn(strings[11]);
            int columnZ = table.column_indexOfColumn(attributeName);
            for (int row = 0; row < table.row_count(); row++) {
                double valueZ = table.getDouble(row, columnZ);
                double valueX = table.getDouble(row, columnX);
                double valueY = table.getDouble(row, columnY);
                if (runningStatus == null)
                    return;
                if (region.containsPoint(valueX, valueY) || table.getBool(row, columnFlag))
                    continue;

                double distanceX = (sourceX - valueX);
                double distanceY = (sourceY - valueY);
                // inverse squared-distance weight
                double localWeight = 10 / (10 + (distanceX * distanceX) + (distanceY * distanceY));
                weightedSum += (localWeight * valueZ);
                weightTotal += localWeight;
            }
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void accumulateBounded(Table_Abstract table, double sourceX, double sourceY) {
        String runningStatus = StateHolder.instance.state();
        try {
            String attributeName = attributeCombo.getSelectedString();
            double minimum = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maximum = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            int columnX = table.column_indexOfColumn(strings[44]);
            int columnY = table.column_indexOfColumn(strings[21]);
            int columnFlag = table.column_indexOfColumn(strings[39]);
            int columnZ = table.column_indexOfColumn(attributeName);
            for (int row = 0; row < table.row_count(); row++) {
                double valueZ = table.getDouble(row, columnZ);
                if (runningStatus == null)
                    return;

                if (!(valueZ >= minimum) || !(valueZ <= maximum))
                    continue;
                if (table.getBool(row, columnFlag))
                    continue;

                double distanceX = (sourceX - table.getDouble(row, columnX));
                double distanceY = (sourceY - table.getDouble(row, columnY));
                // inverse squared-distance weight
                double localWeight = 10 / (10 + (distanceX * distanceX) + (distanceY * distanceY));
                weightedSum += (localWeight * valueZ);
                weightTotal += localWeight;
            }
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected void exportGridResiduals(Table_Abstract table, GridInterpolator gridder) {
        String runningStatus = StateHolder.instance.state();
        try {
            Polygon region = project.getRegion();
            String attributeName = attributeCombo.getSelectedString();
            String tableName = table.name();

            Table_Abstract outputTable = new Table_Memory();
            outputTable.setName(tableName);
            int outputColumnID = -9999;
            int outputColumnIndex = outputTable.column_append(strings[27], DataType.Int);
            int outputColumnGroup = outputTable.column_append(strings[19], DataType.Int);
            int outputColumnValue = outputTable.column_append(attributeName, DataType.Double);
            int outputColumnOriginal = outputTable.column_append(attributeName + strings[41], DataType.Double);
            int outputColumnResidual = outputTable.column_append(strings[28], DataType.Double);
            int outputColumnX = outputTable.column_append(strings[37], DataType.Double);
            int outputColumnY = outputTable.column_append(strings[43], DataType.Double);

            int inputColumnID = -9999;
            if (table.column_exists(strings[22])) {
                inputColumnID = table.column_indexOfColumn(strings[17]);
                outputColumnID = outputTable.column_append(strings[17], DataType.Int);
            }

            int inputColumnIndex = table.column_indexOfColumn(strings[33]);
            int inputColumnGroup = table.column_indexOfColumn(strings[3]);
            int inputColumnX = table.column_indexOfColumn(strings[44]);
            int inputColumnY = table.column_indexOfColumn(strings[21]);
            int inputColumnValue = table.column_indexOfColumn(attributeName);

            for (int row = 0; row < table.row_count(); row++) {
                double originalValue = table.getDouble(row, inputColumnValue);
                double currentX = table.getDouble(row, inputColumnX);
                double currentY = table.getDouble(row, inputColumnY);
                if (runningStatus == null)
                    return;

                if (!region.containsPoint(currentX, currentY))
                    continue;

                float currentZ = gridder.valueAt(currentX, currentY);
                table.putDouble(row, inputColumnValue, currentZ);

                int currentIndex = table.getInt(row, inputColumnIndex);
                int currentGroup = table.getInt(row, inputColumnGroup);
                int newRow = outputTable.row_increment();

                outputTable.putInt(newRow, outputColumnIndex, currentIndex);
                outputTable.putInt(newRow, outputColumnGroup, currentGroup);
                outputTable.putDouble(newRow, outputColumnX, currentX);
                outputTable.putDouble(newRow, outputColumnY, currentY);
                outputTable.putDouble(newRow, outputColumnValue, currentZ);
                outputTable.putDouble(newRow, outputColumnOriginal, originalValue);
                outputTable.putDouble(newRow, outputColumnResidual, (currentZ - originalValue));

                if (outputColumnID >= 0)
                    outputTable.putInt(newRow, outputColumnID, table.getInt(row, inputColumnID));
            }
            String exportPath = project.projectPath() + "" + tableName + strings[13];
            outputTable.exportColumn(exportPath);
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected int gridUnmasked(Table_Abstract table, GridInterpolator gridder) {
        String runningStatus = StateHolder.instance.state();
        try {
            int count = 0;
            Polygon region = project.getRegion();
            String attributeName = attributeCombo.getSelectedString();
            int columnX = table.column_indexOfColumn(strings[44]);
            int columnY = table.column_indexOfColumn(strings[21]);
            int columnZ = table.column_indexOfColumn(attributeName);
            for (int row = 0; row < table.row_count(); row++) {
                double valueX = table.getDouble(row, columnX);
                double valueY = table.getDouble(row, columnY);
                double valueZ = table.getDouble(row, columnZ);
                boolean inside = region.containsPoint(valueX, valueY);
                if (runningStatus == null)
                    return inside ? 1 : 0;

                if (inside)
                    continue;
                gridder.addPoint(valueX, valueY, (float)valueZ, 1);
                count ++;
            }
            return count;
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
        return 0;
    }


    protected void applyGridToColumn(Table_Abstract table, GridInterpolator gridder) {
        String runningStatus = StateHolder.instance.state();
        try {
            String attributeName = attributeCombo.getSelectedString();
            double minimum = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maximum = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
            int columnX = table.column_indexOfColumn(strings[44]);
            int columnY = table.column_indexOfColumn(strings[21]);
            int columnZ = table.column_indexOfColumn(attributeName);
            for (int row = 0; row < table.row_count(); row++) {
                double valueZ = table.getDouble(row, columnZ);
                if (runningStatus == null)
                    return;

                // only values outside the range are replaced
                if (!(valueZ < minimum) && !(valueZ > maximum))
                    continue;

                double valueX = table.getDouble(row, columnX);
                double valueY = table.getDouble(row, columnY);
                float newValue = gridder.valueAt(valueX, valueY);
                table.putDouble(row, columnZ, newValue);
            }
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    protected int gridInRange(Table_Abstract table, GridInterpolator gridder) {
        String runningStatus = StateHolder.instance.state();
        try {
            int count = 0;
            Polygon region = project.getRegion();
            boolean maskPoints = griddingRadio.isSelected() && region.isValid();

            String attributeName = attributeCombo.getSelectedString();
            double minimum = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maximum = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
            int columnX = table.column_indexOfColumn(strings[44]);
            int columnY = table.column_indexOfColumn(strings[21]);
            int columnFlag = table.column_indexOfColumn(strings[39]);
            int columnZ = table.column_indexOfColumn(attributeName);
            for (int row = 0; row < table.row_count(); row++) {
                double valueZ = table.getDouble(row, columnZ);
                if (runningStatus == null)
                    return valueZ > minimum ? 1 : valueZ == minimum ? 0 : -1;

                if (!(valueZ >= minimum) || !(valueZ <= maximum))
                    continue;
                if (table.getBool(row, columnFlag))
                    continue;

                double valueX = table.getDouble(row, columnX);
                double valueY = table.getDouble(row, columnY);
                gridder.addPoint(valueX, valueY, (float)valueZ, 1);
                count ++;
            }
            return count;
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
        return 0;
    }


    protected boolean validateInputs() {
        try {
            boolean includeReceiver = receiverCheck.isSelected() || shotCheck.isSelected();
            boolean writeBoth = writeReceiverCheck.isSelected() || writeShotCheck.isSelected();

            runButton.setEnabled(false);
            if (!writeBoth) {
                messageLabel.setText(strings[31]);
                messageLabel.setForeground(Color.red);
                return false;
            }
            if (!includeReceiver) {
                messageLabel.setText(strings[23]);
                messageLabel.setForeground(Color.red);
                return false;
            }
            if (!attributeCombo.isEnabled()) {
                messageLabel.setText(strings[32]);
                messageLabel.setForeground(Color.red);
                return false;
            }
            String selectedAttribute = attributeCombo.getSelectedString();
            boolean isReservedName = false;
            if (selectedAttribute.equalsIgnoreCase(strings[44]))
                isReservedName = true;
            if (selectedAttribute.equalsIgnoreCase(strings[21]))
                isReservedName = true;
            if (selectedAttribute.equalsIgnoreCase(strings[33]))
                isReservedName = true;
            if (selectedAttribute.equalsIgnoreCase(strings[3]))
                isReservedName = true;
            if (selectedAttribute.equalsIgnoreCase(strings[9]))
                isReservedName = true;
            if (selectedAttribute.equalsIgnoreCase(strings[52]))
                isReservedName = true;
            if (selectedAttribute.equalsIgnoreCase(strings[56]))
                isReservedName = true;

            if (isReservedName) {
                messageLabel.setText(strings[20]);
                messageLabel.setForeground(Color.red);
                return false;
            }
            messageLabel.setText(strings[45]);
            messageLabel.setForeground(Color.blue);
            runButton.setEnabled(true);
            return true;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }


    protected DatabaseConnection getDatabase() {
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            return helper.getDatabase();
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
        return null;
    }


    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            validateInputs();
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        String runningStatus = StateHolder.instance.state();
        try {
            minField.setEnabled(smoothingRadio.isSelected());
            maxField.setEnabled(smoothingRadio.isSelected());
            if (smoothingRadio.isSelected())
                statusLabel.setText(strings[0]);
            if (!smoothingRadio.isSelected() || runningStatus == null) {
                statusLabel.setText(strings[18]);
                statusLabel.setForeground(Color.red);
            }

            if (event.getSource() == smoothingRadio) {
                statusLabel.setText(strings[1]);
                return;
            }
            if (event.getSource() == receiverCheck || event.getSource() == writeReceiverCheck ||
                event.getSource() == shotCheck || event.getSource() == writeShotCheck) {
                refreshAttributes();
                return;
            }
            if (event.getSource() == runButton) {
                onRunClicked();
                return;
            }
            if (event.getSource() != closeButton)
                return;
            dispose();
            return;
        }
        catch (Exception exception) {ExceptionMonitor.add(exception);};
    }
}
