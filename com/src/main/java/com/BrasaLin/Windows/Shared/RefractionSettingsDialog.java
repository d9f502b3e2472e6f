package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

@SuppressWarnings({"serial", "Duplicates"})
public class RefractionSettingsDialog extends JDialog implements ActionListener {
    protected com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel2 sequencePanel;
    protected JCheckBox dimensionCheckBox = new JCheckBox(labels[11]);
    protected JTextField dimensionField = new JTextField("");
    protected JTextField maxAltitudeField = new JTextField(labels[15]);
    protected JCheckBox angleCheckBox = new JCheckBox(labels[4]);
    protected JTextField minAngleField = new JTextField(labels[1]);
    protected JTextField maxAngleField = new JTextField(labels[2]);
    protected JCheckBox refractionCheckBox = new JCheckBox(labels[8]);
    protected JButton okButton;
    protected javax.swing.Timer timer = new Timer(1000, this);

    public RefractionSettingsDialog() {
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            LinearLayoutWidget vertLayout = LinearLayoutWidget.vert(5, null);
            this.getContentPane().setLayout(new BorderLayout());

            // Setup the sequence components.
            EnsembleWorker_Sequence worker = RefractionHelper.getInstance().getSequence();
            worker.removeAllListeners();
            sequencePanel = new com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel2(worker);
            worker.setSelectedIndex(0);

            // Refraction checkbox
            refractionCheckBox.setSelected(helper.isRefractionEnabled());
            vertLayout.addComponent(refractionCheckBox, 0);

            // Dimension grid
            GridLayoutWidget dimensionGrid = vertLayout.createGridLayoutWidget(0, labels[10], 0);
            dimensionGrid.addSimple(0, new JLabel(""), dimensionCheckBox);
            dimensionGrid.addSimple(1, new JLabel(labels[7]), dimensionField);
            dimensionGrid.addSimple(2, new JLabel(labels[3]), maxAltitudeField);
            dimensionCheckBox.setSelected(helper.isDimensionEnabled());
            dimensionField.setText(Double.toString(helper.getDimension()));
            maxAltitudeField.setText(Double.toString(helper.getMaxAltitude()));

            // Angle grid
            GridLayoutWidget grid = vertLayout.createGridLayoutWidget(0, labels[13], 0);
            grid.addSimple(0, new JLabel(""), angleCheckBox);
            grid.addSimple(1, new JLabel(labels[5]), minAngleField);
            grid.addSimple(2, new JLabel(labels[12]), maxAngleField);
            angleCheckBox.setSelected(helper.isAngleEnabled());
            minAngleField.setText(Double.toString(helper.getMinAngle() * 180 / Math.PI));
            maxAngleField.setText(Double.toString(helper.getMaxAngle() * 180 / Math.PI));

            // Layout the sequence information.
            vertLayout.addComponent(sequencePanel, 10);
            sequencePanel.setBorder(BorderFactory.createLineBorder(Color.black));
            this.getContentPane().add(vertLayout, labels[9]);

            // Setup the button row layout.
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addStretch(10);
            okButton = buttonLayout.createButton(labels[6], this, 0);
            buttonLayout.addStretch(10);
            this.getContentPane().add(buttonLayout, labels[0]);

            // Present the dialog.
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 190, this.getSize().height + 500);
            this.setTitle(labels[14]);
            this.setLocationRelativeTo(null);

            timer.start();
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            if (e.getSource() == okButton) {
                // Refraction and altitude settings.
                helper.setRefractionEnabled(refractionCheckBox.isSelected());
                helper.apply();
                helper.setDimensionEnabled(dimensionCheckBox.isSelected());
                double dimension = Tools_Widget.extractDouble(dimensionField, 0.0, 0.0, 30000.0);
                double altitude = dimension + 100.0;
                altitude = Tools_Widget.extractDouble(maxAltitudeField, altitude, altitude, 30000.0);
                helper.setDimension(dimension);
                helper.setMaxAltitude(altitude);

                // Angle range settings.
                double minAngle = Math.PI * Tools_Widget.extractDouble(minAngleField, 0.0, -360.0, 360.0) / 180.0;
                double maxAngle = Math.PI * Tools_Widget.extractDouble(maxAngleField, 45.0, 2.0, 90.0) / 180.0;
                helper.setAngleEnabled(angleCheckBox.isSelected());
                helper.setMinAngle(minAngle);
                helper.setMaxAngle(maxAngle);
                dispose();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    private static final String[] labels;

    static {
        // Decode the label strings: length-prefixed chunks of two data strings, each XORed with a key and a rolling mask.
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 43;
        boolean secondPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (secondPart) {
                break;
            } else {
                data = "";
                dataLength = data.length();
                chunkLength = ' ';
                position = -1;
                key = 54;
                secondPart = true;
            }
        }
        labels = decoded;
    }
}
