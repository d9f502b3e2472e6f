package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * The choices of the delay-time wizards: which station column a delay-time model edits (velocity,
 * elevation or delay time of a layer), the value ranges, gain, frequencies and polygon use of its
 * steps, and what a change of the model modifies. The wizard pages read and write the fields;
 * {@link #save(String)} and {@link #load(String)} keep them in a file.
 */
public class DelayTimeSettings
{
    /** What applying the model changes in the station tables */
    public enum DelayChange { Nothing, ModifyWeathering, ModifyElevations }

    public String name = "";
    public String sourceName = "";
    public String firstName = "";
    public String secondName = "";
    public String velocityColumn = Pecos.getColNameVel(0);
    public String selectionName = "";
    public String selectedLabel = "";
    public String delayListName = "";

    public boolean enabled = true;
    public int errorCode = 0;
    public DelayChange change = DelayChange.Nothing;

    // what the model holds
    public boolean hasWeathering, hasLayers, hasElevations;
    public int layerCount = 0;
    public boolean weatheringCase, elevationCase, elevationsOnlyCase;
    public int elevationSide = 0;
    // the column the model edits: a velocity, elevation or delay time of the layer shotIndex
    public boolean hasVelocity = true, hasElevation, hasDelayTime;
    public int shotIndex = 0;
    public int shotCount = 0;

    // values of the wizard steps
    public boolean primaryMode = true, firstModeSelected = true;
    public boolean selectionEnabled, useDelayList, modellingEnabled;
    public int modellingType = 0;
    public double firstValue, secondValue, offset, gain, start, end;
    public double delayTime = 1000.0;
    public double lowFrequency = 1000.0, highFrequency = 1000.0, lowCutoff = 1000.0, highCutoff = 1000.0;
    public PolygonUsage polygonUsage = PolygonUsage.NotUsed, gainUsage = PolygonUsage.NotUsed,
            offsetUsage = PolygonUsage.NotUsed, secondUsage = PolygonUsage.NotUsed,
            delayPolygonUsage = PolygonUsage.NotUsed, rangePolygonUsage = PolygonUsage.NotUsed,
            gainPolygonUsage = PolygonUsage.NotUsed;

    // names of the steps and pages of the wizards (card names of their panels)
    public String offsetStep = "Offset", leftStep = "Range", gainStep = "Gain", modeStep = "Mode",
            sourceStep = "Source", cutoffStep = "Cutoff", currentStep = "Offset";
    public String gainPageTitle = "Gain", rangePageTitle = "Range", delayPageTitle = "Delay time",
            modePageTitle = "Mode", sourcePageTitle = "Source", frequencyPageTitle = "Frequency",
            selectedPage = "Gain";

    // the project the wizard works on (not saved)
    public RefractionHelper project;
    public RefractionHelper polygonState;

    /** The station column that the settings edit, or the chosen label when none is chosen */
    public String getValueText()
    {
        if (hasVelocity) return Pecos.getColNameVel(shotIndex);
        if (hasElevation) return Pecos.getColNameElev(shotIndex);
        if (hasDelayTime) return Pecos.getColNameDT(shotIndex);
        return selectedLabel;
    }

    public void save(String path) throws Exception
    {
        writeFields(this, path);
    }

    public void load(String path) throws Exception
    {
        readFields(this, path);
    }

    /**
     * Writes the public text, number, flag and choice fields of the settings as properties; a
     * table field goes into a binary file beside it (path + "." + field name).
     */
    static void writeFields(Object settings, String path) throws Exception
    {
        try
        {
            Properties properties = new Properties();
            for (Field field : settings.getClass().getFields())
            {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Object value = field.get(settings);
                if (value == null) continue;
                if (value instanceof Table_Abstract)
                {
                    ((Table_Abstract) value).saveBinary(path + "." + field.getName());
                    properties.setProperty(field.getName(), field.getName());
                }
                else if (value instanceof Enum) properties.setProperty(field.getName(), ((Enum<?>) value).name());
                else if (value instanceof String || value instanceof Number || value instanceof Boolean)
                    properties.setProperty(field.getName(), value.toString());
            }
            try (FileOutputStream out = new FileOutputStream(path))
            {
                properties.store(out, settings.getClass().getSimpleName());
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /** Reads the fields that {@link #writeFields} wrote; fields missing from the file keep their values */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void readFields(Object settings, String path) throws Exception
    {
        try
        {
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(path))
            {
                properties.load(in);
            }
            for (Field field : settings.getClass().getFields())
            {
                String text = properties.getProperty(field.getName());
                if (text == null || Modifier.isStatic(field.getModifiers())) continue;
                Class<?> type = field.getType();
                if (type == String.class) field.set(settings, text);
                else if (type == double.class) field.setDouble(settings, Double.parseDouble(text));
                else if (type == int.class) field.setInt(settings, Integer.parseInt(text));
                else if (type == boolean.class) field.setBoolean(settings, Boolean.parseBoolean(text));
                else if (type.isEnum()) field.set(settings, Enum.valueOf((Class<Enum>) type, text));
                else if (Table_Abstract.class.isAssignableFrom(type))
                {
                    Table_Memory table = new Table_Memory();
                    table.readBinary(path + "." + field.getName());
                    field.set(settings, table);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
