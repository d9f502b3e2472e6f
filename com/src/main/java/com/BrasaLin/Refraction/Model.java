package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

/**
 * The models of the current project: its delay-time model, read from the model folder of the
 * project when first asked for, and the table the model windows edit.
 */
public class Model
{
    public static final String DELAY_TIME_FILE = "delaytime.model";

    protected DelayTimeModel delayTime;

    /** The delay-time model of the project */
    public DelayTimeModel getDelayTime() {
        try {
            // Read once and kept, even when empty or when no project was open; only reset makes
            // the next call read again.
            if (delayTime == null) {
                delayTime = new DelayTimeModel();
                RefractionHelper helper = RefractionHelper.getInstance();
                String path = helper.getModelDirectory() + DELAY_TIME_FILE;
                if (helper.isProjectOpen() && com.SoldeBex.Tools.Tools_FileSystem.exists_file(path)) delayTime.loadFile(path);
            }
        } catch (Exception e) {
            // A failing load is reported and the model object is still kept, so it is not read
            // again until reset.
            ExceptionMonitor.add(e);
        }
        return delayTime;
    }

    public DelayTimeModel getDelayTimeModel() { return getDelayTime(); }

    /** True when the delay-time model has layers to make delays from */
    public boolean isValid() {
        DelayTimeModel model = getDelayTime();
        return model != null && model.getCount() > 0;
    }

    /** The table the model windows edit: the uphole table when there is an uphole model, else the receiver table */
    public Table_Abstract getTable() {
        RefractionHelper helper = RefractionHelper.getInstance();
        // getUpholeModel is asked twice, so both answers must agree for the table to be used.
        if (helper.getUpholeModel() != null && helper.getUpholeModel().getTable() != null) return helper.getUpholeModel().getTable();
        return helper.receiverTable();
    }

    /** Forgets the models; they are read again when next asked for */
    public void reset() {
        delayTime = null;
        RefractionHelper.getInstance().refractionModel().reset();
    }
}
