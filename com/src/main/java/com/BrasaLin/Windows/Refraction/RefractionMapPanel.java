/*
 * Shows a plot canvas under a control row with a label, a text field and a run button. Pressing
 * the button parses a time value from the field, asks the shared RefractionHelper's time model for
 * a value at the coordinates of every grid node, and writes the results into the array from
 * grid.getValues(). The canvas is then cleared, given the grid and two loaded layers, zoomed to
 * the basemap and refreshed. Labels come from a five-entry static string array, and errors are
 * logged to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionMapPanel extends LinearLayoutWidget implements ActionListener {

    // ── Widgets ────────────────────────────────────────────────────────────
    protected PlotPanel  map       = new PlotPanel(false);
    protected JTextField valueField;
    protected JButton    runButton;

    public RefractionMapPanel() {
        super(Direction.Vertical, 0, null);
        // Created outside the try, so the field exists even if building the layout fails.
        this.valueField = new JTextField(labels_get(4));

        try {
            LinearLayoutWidget hrz = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            hrz.addComponent(new JLabel(labels_get(0)), 0);
            // Equal minimum and preferred sizes of 200×20 stop the field from collapsing in the
            // horizontal row.
            this.valueField.setMinimumSize(new Dimension(200, 20));
            this.valueField.setPreferredSize(new Dimension(200, 20));
            hrz.addComponent(this.valueField, 0);
            // Registers this panel as the button's listener, so a click runs actionPerformed.
            this.runButton = hrz.createButton(labels_get(3), this, 0);
            hrz.addStretch(10);
            this.addComponent(this.map, 10);
            // The canvas is initialized only after the plot panel has been added.
            this.map.getCanvas().initialize();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    protected DatabaseConnection getDataSource() {
        // Returns null after logging if the helper lookup throws, so callers must check for null.
        try { return RefractionHelper.getInstance().getDatabaseConnection(); }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }

    // ── Event handling ────────────────────────────────────────────────────

    @Override
    public void actionPerformed(ActionEvent e) {
        // guard value; processing stops as soon as it is set
        RefractionHelper[] helpers = RefractionHelper.getInstances();
        try {
            // The parsed value, named in milliseconds, becomes the time argument for every node,
            // cast to float at the call below.
            double timeMsec = Tools_Widget.extractDouble(this.valueField, 1000.0, 1.0, 30000.0);

            RefractionHelper helper = RefractionHelper.getInstance();
            GridInterpolator grid  = helper.getGrid();
            float[][]        data  = grid.getValues();

            // Visits every inline × crossline node; data[i][j] assumes the values array has at
            // least numInline rows of numCrossline entries.
            for (int i = 0; i < grid.numInline(); ++i) {
                if (helpers != null) return;
                for (int j = 0; j < grid.numCrossline(); ++j) {
                    if (helpers != null) return;
                    double x = grid.getX(i, j);
                    double y = grid.getY(i, j);
                    float  z;
                    try {
                        z = helper.getTimeModel().getTime(x, y, (float) timeMsec, true);
                    } catch (Exception ex) {
                        // Rethrowing abandons the whole fill, leaving some nodes updated and the
                        // canvas untouched.
                        throw ex;
                    }
                    data[i][j] = z;
                }
            }

            // Clearing first stops repeated runs from stacking duplicate layers.
            this.map.getCanvas().clearLayers();
            this.map.getCanvas().addLayer(grid, -9999);
            this.map.getCanvas().addLayer(FileUtils.load(labels_get(1)), -9999);
            this.map.getCanvas().addLayer(FileUtils.load(labels_get(2)), -9999);
            // Zooming comes after all layers are added, so the basemap extent is available.
            this.map.getCanvas().getViewTransform().zoomToLayer(ViewTransform.LayerType.Basemap);
            this.map.getCanvas().refresh();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Five strings read through labels_get: the field label, two layer file names, the button text
     * and the field's initial text.
     */
    private static final String[] labels;

    static {
        // Same scheme as the list panel: the first part is 12 characters long with key 42, later
        // parts are length-prefixed, and a second packed string uses start length 9 and key 12.
        String[] strings = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 12;
        int position = -1;
        int key = 42;
        boolean secondPart = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        while (true) {
            position++;
            strings[count++] = decode(packed.substring(position, position + partLength), key);
            position += partLength;
            if (position < packedLength) {
                // each following part is prefixed by its length
                partLength = packed.charAt(position);
            } else if (!secondPart) {
                packed = "";
                packedLength = packed.length();
                partLength = 9;
                position = -1;
                key = 12;
                secondPart = true;
            } else {
                break;
            }
        }
        labels = strings;
    }

    // Undoes the XOR masking of one packed label
    private static String decode(String part, int key) {
        // Same XOR scheme as the list panel, with its own seven-value mask cycle.
        char[] chars = part.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: mask = 53; break;
                case 1: mask = 81; break;
                case 2: mask = 91; break;
                case 3: mask = 103; break;
                case 4: mask = 53; break;
                case 5: mask = 50; break;
                default: mask = 80; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Valid indices are 0 to 4.
     */
    private static String labels_get(int index) {
        return labels[index];
    }
}
