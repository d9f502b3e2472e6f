package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.Pecos;

/**
 * Positions in a gather's header dictionary of the values the delay-time analysis reads: source
 * and receiver coordinates and azimuth (SEG-Y table), and the shot and receiver delay time of each
 * refractor (Shot / Receiver, DelayTime n); -1 where the gather lacks one. delayTimeIndex is the
 * pick the caller chose.
 */
public class HeaderIndexes
{
    public int shotXIndex = -1, shotYIndex = -1, receiverXIndex = -1, receiverYIndex = -1, azimuthIndex = -1;
    public int delayTimeIndex = -1;
    public int[] shotDelayIndexes = new int[10];
    public int[] receiverDelayIndexes = new int[10];

    public void findIndexes(Ensemble ensemble)
    {
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        String table = Segy_Dictionary.TABLE_NAME;
        shotXIndex = dictionary.getEntryIndex(table, Segy_Dictionary.SOURCE_X);
        shotYIndex = dictionary.getEntryIndex(table, Segy_Dictionary.SOURCE_Y);
        receiverXIndex = dictionary.getEntryIndex(table, Segy_Dictionary.GROUP_X);
        receiverYIndex = dictionary.getEntryIndex(table, Segy_Dictionary.GROUP_Y);
        azimuthIndex = dictionary.getEntryIndex(table, Tools_Ensemble.AZIMUTH);
        for (int k = 0; k < shotDelayIndexes.length; k++)
        {
            // refractor 0 is the surface layer: it has no delay time
            shotDelayIndexes[k] = k == 0 ? -1 : dictionary.getEntryIndex(Ensemble.SHOT_TABLE, Pecos.getColNameDT(k));
            receiverDelayIndexes[k] = k == 0 ? -1 : dictionary.getEntryIndex(Ensemble.RECEIVER_TABLE, Pecos.getColNameDT(k));
        }
    }
}
