package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * The choices of the delay-time wizards: which station column a delay-time model edits (velocity,
 * elevation or delay time of a layer), the value ranges, gain, frequencies and polygon use of its
 * steps, and what a change of the model modifies. The wizard pages read and write the fields.
 */
public class DelayTimeSettings
{
    /** What applying the model changes in the station tables */
    public enum DelayChange { Nothing, ModifyWeathering, ModifyElevations }

    public String name = "";
    public String sourceName = "";
    public String firstName = "";
    public String secondName = "";
    /**
     * The default edited column is the velocity of layer 0.
     */
    public String velocityColumn = Pecos.getColNameVel(0);
    public String selectionName = "";
    public String selectedLabel = "";
    public String delayListName = "";

    public boolean enabled = true;
    public int errorCode = 0;
    /**
     * Until this is changed, applying the model modifies nothing in the station tables.
     */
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
    /**
     * No polygon is used by any step until the wizard sets one.
     */
    public PolygonUsage polygonUsage = PolygonUsage.NotUsed, gainUsage = PolygonUsage.NotUsed,
            offsetUsage = PolygonUsage.NotUsed, secondUsage = PolygonUsage.NotUsed,
            delayPolygonUsage = PolygonUsage.NotUsed, rangePolygonUsage = PolygonUsage.NotUsed,
            gainPolygonUsage = PolygonUsage.NotUsed;

    // names of the steps and pages of the wizards (card names of their panels)
    public String offsetStep = "Offset", leftStep = "Range", gainStep = "Gain", modeStep = "Mode",
            sourceStep = "Source", cutoffStep = "Cutoff", currentStep = "Offset";
    /**
     * selectedPage starts on the page titled by gainPageTitle.
     */
    public String gainPageTitle = "Gain", rangePageTitle = "Range", delayPageTitle = "Delay time",
            modePageTitle = "Mode", sourcePageTitle = "Source", frequencyPageTitle = "Frequency",
            selectedPage = "Gain";

    // the project the wizard works on
    public RefractionHelper project;
    public RefractionHelper polygonState;

    /** The station column that the settings edit, or the chosen label when none is chosen */
    public String getValueText()
    {
        // When several flags are set, the first in the order velocity, elevation, delay time wins.
        if (hasVelocity) return Pecos.getColNameVel(shotIndex);
        if (hasElevation) return Pecos.getColNameElev(shotIndex);
        if (hasDelayTime) return Pecos.getColNameDT(shotIndex);
        // With no flag set this returns selectedLabel, which is empty until the wizard sets it.
        return selectedLabel;
    }
}
