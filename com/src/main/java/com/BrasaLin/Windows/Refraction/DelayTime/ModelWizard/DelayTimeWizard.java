package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A named delay-time layer model of the project: its layers ({@link DelayLayer}, top down) each hold an
 * elevation, velocity, delay time and thickness for every shot and receiver of the project's station
 * tables. The model manager (DelayTimePanel4) shows it as a tree and a list, the model wizard builds and
 * edits it ({@link ModelSettings}), and it is kept in the project's model folder as
 * {@code <name>.model}. A record of a layer is bound to the station column of its name
 * ({@link #getColumnName}) when the tables have one.
 */
public class DelayTimeWizard implements ListModel<DelayLayer>, ValueType
{
    protected String name = "";
    protected ArrayList<DelayLayer> layers = new ArrayList<DelayLayer>();
    protected ArrayList<ModelObserver> observers = new ArrayList<ModelObserver>();
    protected ArrayList<ListDataListener> listListeners = new ArrayList<ListDataListener>();
    protected SelectionState selection = new SelectionState();
    /** A time (ms) that applying a delay adds to the values (the delay value of the model) */
    protected double delayValue = 0.0;
    protected boolean modified = false;

    private static RefractionHelper[] helpers;

    /** An empty model without a name */
    public DelayTimeWizard()
    {
    }

    /** The model saved under a name (empty when there is none) */
    public DelayTimeWizard(String name)
    {
        // A null name is treated as an unnamed model. A load failure is only reported, so any
        // layers read before the error remain.
        this.name = name == null ? "" : name;
        try {
            if (exists(this.name))
                load(new File(fileOf(this.name)));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public static RefractionHelper[] getHelpers() { return helpers; }

    /** A new empty model, for a dialog that builds one */
    public static DelayTimeWizard getInstance()
    {
        return new DelayTimeWizard();
    }

    //------------------------------------------------------------------ models of the project

    /** The file of a model in the project's model folder */
    public static String fileOf(String name)
    {
        return RefractionHelper.getInstance().getModelDirectory() + name + FileUtils.MODEL_SUFFIX;
    }

    public static boolean exists(String name)
    {
        // Null or empty names never count as existing.
        return name != null && name.length() > 0 && new File(fileOf(name)).isFile();
    }

    /** The names of the models of the project, sorted */
    public static ArrayList<String> listNames()
    {
        ArrayList<String> names = FileUtils.listDefaultNames();
        Collections.sort(names);
        return names;
    }

    public String getName() { return name; }

    /** Saves the model under a name; a model of that name is replaced only with overwrite */
    public void saveModel(String modelName, boolean overwrite) throws Exception
    {
        // Saving again under the model's own name is always allowed; only another model's file
        // needs overwrite.
        if (!overwrite && exists(modelName) && !modelName.equals(name))
            throw new Exception("A model named " + modelName + " exists");
        name = modelName;
        save();
    }

    public void save() throws Exception
    {
        // An unnamed model is not written, and modified stays as it was.
        if (name.length() < 1)
            return;
        File file = new File(fileOf(name));
        // Creates the model folder on first save.
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            // The file has one "delay" line, then a "layer" line per layer. Each layer has, for
            // every attribute, a "record" line followed by an "s" line and an "r" line. load reads
            // these by line tag.
            out.println("delay " + delayValue);
            for (DelayLayer layer : layers) {
                out.println("layer " + layer.getMode() + " " + layer.forcedFlag + " " + layer.derivedFlag);
                for (ModelAttribute key : ModelAttribute.values()) {
                    DelayTimeRecord record = layer.getParameter(key);
                    ModelSettings2 s = record.getSettings();
                    // Text fields are URL-encoded so they contain no spaces, because load splits
                    // each line on single spaces. Null or empty text is written as "-".
                    out.println("record " + key + " " + record.getFlagged() + " " + s.valid + " " + s.source + " "
                        + encode(s.columnName) + " " + encode(s.value) + " " + s.addPreviousLayer);
                    // The number of values follows the station tables' row counts at save time.
                    out.println(valuesLine("s", record, true, getShotCount()));
                    out.println(valuesLine("r", record, false, getReceiverCount()));
                }
            }
        }
        modified = false;
    }

    protected String valuesLine(String tag, DelayTimeRecord record, boolean shots, int count) throws Exception
    {
        StringBuilder sb = new StringBuilder(tag);
        for (int i = 0; i < count; i++)
            sb.append(' ').append(shots ? record.getShotTime(i) : record.getReceiverTime(i));
        return sb.toString();
    }

    protected void load(File file) throws Exception
    {
        // Existing layers are dropped first. Layers are numbered in file order.
        layers.clear();
        DelayLayer layer = null;
        DelayTimeRecord record = null;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] w = line.trim().split(" ");
                if (w[0].equals("delay")) {
                    delayValue = Double.parseDouble(w[1]);
                } else if (w[0].equals("layer")) {
                    layer = new DelayLayer(SurveyType.valueOf(w[1]), this, layers.size());
                    layer.forcedFlag = Boolean.parseBoolean(w[2]);
                    layer.derivedFlag = Boolean.parseBoolean(w[3]);
                    layers.add(layer);
                } else if (w[0].equals("record") && layer != null) {
                    record = layer.getParameter(ModelAttribute.valueOf(w[1]));
                    record.setFlagged(Boolean.parseBoolean(w[2]));
                    ModelSettings2 s = record.getSettings();
                    s.valid = Boolean.parseBoolean(w[3]);
                    s.source = w[4].equals("null") ? null : ModelSource.valueOf(w[4]);
                    s.columnName = decode(w[5]);
                    s.value = decode(w[6]);
                    s.addPreviousLayer = Boolean.parseBoolean(w[7]);
                } else if ((w[0].equals("s") || w[0].equals("r")) && record != null) {
                    double[] values = w[0].equals("s") ? record.getShotTimes() : record.getReceiverTimes();
                    // Values beyond the record's array are dropped; if there are fewer, the
                    // remaining entries keep their current values.
                    for (int i = 1; values != null && i < w.length && i <= values.length; i++)
                        values[i - 1] = Double.parseDouble(w[i]);
                }
            }
        }
        modified = false;
    }

    protected static String encode(String s) throws Exception
    {
        return URLEncoder.encode(s == null || s.isEmpty() ? "-" : s, "UTF-8");
    }

    protected static String decode(String s) throws Exception
    {
        return s.equals("-") ? "" : URLDecoder.decode(s, "UTF-8");
    }

    /**
     * Renames what is called from to to: a station column of the model's tables (copied under the new name),
     * or, when both are the same, the model itself, which is then saved under that name.
     */
    public void rename(String from, String to)
    {
        try {
            if (from == null || to == null || to.length() < 1)
                return;
            // The same name on both sides means renaming the model itself, which is saved straight
            // away.
            if (from.equals(to)) {
                name = to;
                save();
            } else {
                for (Table_Abstract table : new Table_Abstract[] { getShotTable(), getReceiverTable() }) {
                    // Copies rather than moves: the old column stays, and an existing target
                    // column is never overwritten.
                    if (table != null && table.column_exists(from) && !table.column_exists(to))
                        table.column_copy_double(from, to);
                }
            }
            // Observers are told even if no table changed.
            fireChanged("rename");
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Makes the named model the one the project last chose (and tells the views, with notify) */
    public void select(String modelName, boolean notify)
    {
        SharedApplicationData.singleton().v = modelName;
        if (notify)
            fireChanged("select");
    }

    /** Keeps unsaved changes of a named model and lets the views go */
    public void close()
    {
        try {
            // Only a named, modified model is saved. Observers are released even if the save
            // fails; list listeners are kept.
            if (modified && name.length() > 0)
                save();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        observers.clear();
    }

    public void setDelayValue(double value)
    {
        delayValue = value;
        modified = true;
    }

    //------------------------------------------------------------------ layers

    public int getLayerCount() { return layers.size(); }

    public DelayLayer getLayer(int index) { return layers.get(index); }

    public int indexOf(DelayLayer layer) { return layers.indexOf(layer); }

    public void addLayer(DelayLayer layer)
    {
        layers.add(layer);
        modified = true;
        // The new layer is the last row, so the interval covers just that index.
        ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, layers.size() - 1, layers.size() - 1);
        // Iterates over a copy so a listener can unregister while being notified.
        for (ListDataListener l : new ArrayList<ListDataListener>(listListeners))
            l.intervalAdded(event);
        fireChanged("layer");
    }

    @Override
    public int getSize() { return layers.size(); }

    @Override
    public DelayLayer getElementAt(int index) { return layers.get(index); }

    @Override
    public void addListDataListener(ListDataListener l) { listListeners.add(l); }

    @Override
    public void removeListDataListener(ListDataListener l) { listListeners.remove(l); }

    /** A layer changed its kind or flags */
    @Override
    public void onLayerChanged(DelayLayer layer, String message)
    {
        modified = true;
        fireChanged(message);
    }

    public void addObserver(ModelObserver observer)
    {
        if (!observers.contains(observer))
            observers.add(observer);
    }

    /** Tells the views that the model changed */
    public void refresh()
    {
        fireChanged("refresh");
    }

    protected void fireChanged(String what)
    {
        for (ModelObserver o : new ArrayList<ModelObserver>(observers))
            o.onModelChanged(this, what);
        // For an empty list the range is clamped to 0..0 rather than 0..-1.
        ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Math.max(0, layers.size() - 1));
        for (ListDataListener l : new ArrayList<ListDataListener>(listListeners))
            l.contentsChanged(event);
    }

    //------------------------------------------------------------------ stations

    public Table_Abstract getShotTable() { return RefractionHelper.getInstance().shotTable(); }

    public Table_Abstract getReceiverTable() { return RefractionHelper.getInstance().receiverTable(); }

    /**
     * 0 when the project has no table.
     */
    public int getShotCount() { return getShotTable() == null ? 0 : getShotTable().row_count(); }

    public int getReceiverCount() { return getReceiverTable() == null ? 0 : getReceiverTable().row_count(); }

    protected Table_Abstract tableOf(boolean isShot) { return isShot ? getShotTable() : getReceiverTable(); }

    /**
     * The station column that holds a value of the layer of an index. A layer's elevation is its bottom,
     * the refractor under it, whose delay time it holds too: layer i has the elevation and delay time of
     * refractor i + 1 and the velocity i (layer 0 the weathering velocity, the surface being elevation 0).
     */
    public String getColumnName(int layerIndex, ModelAttribute attribute)
    {
        // For example, layer 2 maps to elevation and delay-time columns 3 and velocity column 2.
        // Any other attribute gets "Thickness2".
        if (attribute == ModelAttribute.Elevation) return Pecos.getColNameElev(layerIndex + 1);
        if (attribute == ModelAttribute.Velocity) return Pecos.getColNameVel(layerIndex);
        if (attribute == ModelAttribute.DelayTime) return Pecos.getColNameDT(layerIndex + 1);
        return "Thickness" + layerIndex;
    }

    /** The other numeric columns of both station tables, which a column of the model can be renamed after */
    public ArrayList<String> getExtraNames()
    {
        ArrayList<String> names = FileUtils.listNames(getShotTable(), getReceiverTable());
        // Drops the columns of every layer and attribute, so only columns the model does not use
        // are left.
        for (int i = 0; i < layers.size(); i++)
            for (ModelAttribute key : ModelAttribute.values())
                names.remove(getColumnName(i, key));
        return names;
    }

    protected double columnValue(int row, boolean isShot, String column, double fallback) throws Exception
    {
        Table_Abstract table = tableOf(isShot);
        // The fallback covers both a missing table and a missing column.
        if (table == null || !table.column_exists(column))
            return fallback;
        return table.getDouble(row, table.column_indexOfColumn(column));
    }

    /** The surface elevation of a station, from which the layers go down */
    public double getCumulativeValue(int row, Boolean isShot) throws Exception
    {
        return columnValue(row, isShot, Pecos.getColNameElev(0), 0.0);
    }

    /** The station's x, which the uphole survey locates it by */
    public double getShotPosition(int row, Boolean isShot) throws Exception
    {
        return columnValue(row, isShot, FileUtils.STATION_X, 0.0);
    }

    /** The station's y, which the uphole survey locates it by */
    public double getReceiverPosition(int row, Boolean isShot) throws Exception
    {
        return columnValue(row, isShot, FileUtils.STATION_Y, 0.0);
    }

    public SelectionState getSelection() { return selection; }

    /** Selects the station (a shot row, or a receiver row) whose values the tree shows */
    public void setFlag(int index, boolean shot)
    {
        selection.index = index;
        selection.shotMode = shot;
        fireChanged("selection");
    }

    /**
     * Applies the choices of a delay-time model page to a record: each station's value becomes that of the
     * source column scaled by gain/1000 (added to its own value when the page's second mode is chosen, its
     * own value alone when the tables have no such column), plus the offset, the given delay and the delay
     * value of the model.
     */
    public void applyDelay(DelayTimeSettings settings, DelayLayer layer, DelayTimeRecord record, double delay)
    {
        try {
            // A gain of 0 or less means no scaling. A gain of 500 gives 0.5.
            double scale = settings.gain > 0.0 ? settings.gain / 1000.0 : 1.0;
            String source = settings.sourceName == null ? "" : settings.sourceName;
            for (boolean shots : new boolean[] { true, false }) {
                int count = shots ? getShotCount() : getReceiverCount();
                for (int row = 0; row < count; row++) {
                    double own = shots ? record.getShotTime(row) : record.getReceiverTime(row);
                    double value = columnValue(row, shots, source, Double.NaN);
                    // A NaN source cell is treated like a missing column. Example: gain 500,
                    // source 10, own value 4, offset 1, delay 2, delayValue 0.5. The primary mode
                    // gives 5 + 3.5 = 8.5; the second mode gives 9 + 3.5 = 12.5.
                    value = Double.isNaN(value) ? own : scale * value + (settings.primaryMode ? 0.0 : own);
                    // The constant terms are added even when the own value is kept, so applying
                    // twice adds them twice.
                    value += settings.offset + delay + delayValue;
                    // A record bound to a station column writes the new value into that table as
                    // well.
                    if (shots)
                        record.setShotTime(row, value);
                    else
                        record.setReceiverTime(row, value);
                }
            }
            // Runs only when every row succeeded. An exception partway through leaves the earlier
            // rows changed, with no flag and no notification.
            record.setFlagged(true);
            onLayerChanged(layer, "delay");
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String toString()
    {
        return name;
    }
}
