package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

public class DelayLayer {

    SurveyType mode;
    DelayTimeWizard model;
    com.BrasaLin.Refraction.Uphole.UpholeTableFactory upholeData;
    ArrayList<ValueType> listeners = new ArrayList<>();
    DelayTimeRecord[] parameters = new DelayTimeRecord[4];
    ModelAttribute[] displayedParameters;
    ModelAttribute[] allParameters;
    ModelAttribute[] freeParameters;
    Boolean forcedFlag = false;
    Boolean derivedFlag = true;
    int index = -1;
    double[] shotValues;
    double[] receiverValues;
    double[] shotOffsets;
    double[] receiverOffsets;
    boolean[] shotFlags;
    boolean[] receiverFlags;
    boolean[] shotMarks;
    boolean[] receiverMarks;
    boolean[] shotSwitches;
    boolean[] receiverSwitches;

    float[] rayDistances = null;
    float[] rayDepths = null;
    // Constructor
    public DelayLayer(SurveyType mode, DelayTimeWizard model)
    {
        try {
            this.mode = mode;
            this.model = model;
            if (this.model != null)
            {
                addListener(this.model);
            }
            this.parameters[0] = new DelayTimeRecord(ModelAttribute.Elevation, this.model, this);
            this.parameters[1] = new DelayTimeRecord(ModelAttribute.Velocity, this.model, this);
            this.parameters[2] = new DelayTimeRecord(ModelAttribute.DelayTime, this.model, this);
            this.parameters[3] = new DelayTimeRecord(ModelAttribute.Thickness, this.model, this);

            updateParameterLists();

            // get the sizes
            int shot_count = RefractionHelper.getInstance().shotTable().row_count();
            int rcvr_count = RefractionHelper.getInstance().receiverTable().row_count();
            shotValues = new double[shot_count];
            receiverValues = new double[rcvr_count];
            shotOffsets = new double[shot_count];
            receiverOffsets = new double[rcvr_count];
            shotFlags = new boolean[shot_count];
            receiverFlags = new boolean[rcvr_count];
            shotMarks = new boolean[shot_count];
            receiverMarks = new boolean[rcvr_count];
            shotSwitches = new boolean[shot_count];
            receiverSwitches = new boolean[rcvr_count];

            int location = 0;
            for(location = 0; location<shot_count; location++){

                shotFlags[location] = false;
                shotMarks[location] = false;
                shotSwitches[location] = false;

            }

            for(location = 0; location<rcvr_count; location++){

                receiverFlags[location] = false;
                receiverMarks[location] = false;
                receiverSwitches[location] = false;

            }
        }catch (Exception ex){
            ExceptionMonitor.add(ex);
        }

    }

    // Constructor
    public DelayLayer(SurveyType mode, DelayTimeWizard model, int index)
    {

        try {

            this.index = index;
            this.mode = mode;
            this.model = model;
            if (this.model != null)
            {
                addListener(this.model);
            }
            this.parameters[0] = new DelayTimeRecord(ModelAttribute.Elevation, this.model, this, index);
            this.parameters[1] = new DelayTimeRecord(ModelAttribute.Velocity, this.model, this, index);
            this.parameters[2] = new DelayTimeRecord(ModelAttribute.DelayTime, this.model, this, index);
            this.parameters[3] = new DelayTimeRecord(ModelAttribute.Thickness, this.model, this, index);

            updateParameterLists();

            // get the sizes
            int shot_count = model.getShotCount();
            int rcvr_count = model.getReceiverCount();
            shotValues = new double[shot_count];
            receiverValues = new double[rcvr_count];
            shotOffsets = new double[shot_count];
            receiverOffsets = new double[rcvr_count];
            shotFlags = new boolean[shot_count];
            receiverFlags = new boolean[rcvr_count];
            shotMarks = new boolean[shot_count];
            receiverMarks = new boolean[rcvr_count];
            shotSwitches = new boolean[shot_count];
            receiverSwitches = new boolean[rcvr_count];

            int location = 0;
            for(location = 0; location<shot_count; location++){

                shotFlags[location] = true;

                if(this.mode != SurveyType.Base)
                    shotMarks[location] = true;
                else
                    shotMarks[location] = false;

                if(this.mode == SurveyType.Refracting)
                    shotSwitches[location] = true;
                else
                    shotSwitches[location] = false;

            }

            for(location = 0; location<rcvr_count; location++){

                receiverFlags[location] = true;

                if(this.mode != SurveyType.Base)
                    receiverMarks[location] = true;
                else
                    receiverMarks[location] = false;

                if(this.mode == SurveyType.Refracting)
                    receiverSwitches[location] = true;
                else
                    receiverSwitches[location] = false;

            }
        }catch (Exception ex){
            ExceptionMonitor.add(ex);
        }

    }

    // Methods
    // resets all the data values in this layer
    public void clearValues()
    {
        if (shotValues == null)
        {
            return;
        }
        if (receiverValues == null)
        {
            return;
        }

        int location = 0;
        for(location = 0; location<shotValues.length; location++){

            shotValues[location] = 0;

        }

        for(location = 0; location<receiverValues.length; location++){

            receiverValues[location] = 0;

        }
    }

    public double getShotValue(int row)
    {
        return shotValues[row];
    }

    public void setShotValue(int row, double p_value)
    {
        shotValues[row] = p_value;
    }

    public double getReceiverValue(int row)
    {
        return receiverValues[row];
    }

    public void setReceiverValue(int row, double p_value)
    {
        receiverValues[row] = p_value;
    }

    // gets the switch value for the specified row
    public Boolean getSwitch(int row, Boolean is_shot) throws Exception
    {
        try {
            if (is_shot)
            {
                return getShotSwitch(row);
            }
            return getReceiverSwitch(row);
        }catch (Exception ex){
            throw ex;
        }
    }

    // sets the switch value for the receiver row in the table
    public void setSwitch(int row, Boolean is_shot, Boolean p_value) throws Exception
    {
        try {
            if (is_shot)
            {

                setShotSwitch(row,p_value);
            } else
            {

                setReceiverSwitch(row,p_value);
            }
        }catch (Exception ex){
            throw ex;
        }
    }

    // gets the mark (mapped) status for the specified row
    public Boolean getMark(int row, Boolean is_shot) throws Exception
    {
        try {
            if (is_shot)
            {
                return getShotMark(row);
            }
            return getReceiverMark(row);
        }catch (Exception ex){
            throw ex;
        }
    }

    // sets the mark (mapped) value for the receiver row in the table
    public void setMark(int row, Boolean is_shot, Boolean p_value) throws Exception
    {
        try {
            if (is_shot)
            {
                setShotMark(row, p_value);
            } else
            {
                setReceiverMark(row, p_value);
            }
        }catch (Exception ex){
            throw ex;
        }
    }

    // gets the flag status for the specified row
    public Boolean getFlag(int row, Boolean is_shot) throws Exception
    {
        try {
            if (is_shot)
            {
                return getShotFlag(row);
            }
            return getReceiverFlag(row);
        }catch (Exception ex){
            throw ex;
        }
    }

    // sets the flag value for the receiver row in the table
    public void setFlag(int row, Boolean is_shot, Boolean p_value) throws Exception
    {
        try {
            if (is_shot)
            {
                setShotFlag(row, p_value);
            } else
            {
                setReceiverFlag(row, p_value);
            }
        }catch (Exception ex){
            throw ex;
        }
    }

    // gets the shot switch value for this layer for the specified row
    public Boolean getShotSwitch(int row)
    {

        return shotSwitches[row];

    }

    // sets the shot switch value for this layer for the specified row
    public void setShotSwitch(int row, Boolean p_value)
    {

        shotSwitches[row] = p_value;

    }

    // gets the receiver switch value for this layer for the specified row
    public Boolean getReceiverSwitch(int row)
    {

        return receiverSwitches[row];

    }

    // sets the receiver switch value for this layer for the specified row
    public void setReceiverSwitch(int row, Boolean p_value)
    {

        receiverSwitches[row] = p_value;

    }

    // gets the shot flag value for this layer for the specified row
    public Boolean getShotFlag(int row)
    {

        return shotFlags[row];

    }

    // sets the shot flag value for this layer for the specified row
    public void setShotFlag(int row, Boolean p_value)
    {

        shotFlags[row] = p_value;

    }

    // gets the receiver flag value for this layer for the specified row
    public Boolean getReceiverFlag(int row)
    {

        return receiverFlags[row];

    }

    // sets the receiver flag value for this layer for the specified row
    public void setReceiverFlag(int row, Boolean p_value)
    {

        receiverFlags[row] = p_value;

    }

    // gets the shot mapped (Mark) value for this layer for the specified row
    public Boolean getShotMark(int row)
    {

        return shotMarks[row];

    }

    // sets the shot mapped (Mark) value for this layer for the specified row
    public void setShotMark(int row, Boolean p_value)
    {

        shotMarks[row] = p_value;

    }

    // gets the receiver mapped (Mark) value for this layer for the specified row
    public Boolean getReceiverMark(int row)
    {

        return receiverMarks[row];

    }

    // sets the receiver mapped (Mark) value for this layer for the specified row
    public void setReceiverMark(int row, Boolean p_value)
    {

        receiverMarks[row] = p_value;

    }

    public double getNextLayerValue(int row, Boolean is_shot) throws Exception
    {

        double value;

        int count = model.getLayerCount();
        int next_index = this.index + 1;
        try {
            if (this.mode == SurveyType.Base)
            {
                throw new Exception(messages[6]);
            }

            if (next_index >= count)
            {
                throw new Exception(messages[7]);

            }
            DelayLayer next_layer = model.getLayer(next_index);
            value = next_layer.getVelocity(row, is_shot);

            return value;
        }catch (Exception ex){
            throw ex;
        }
    }

    // gets the difference between the model's cumulative value and this layer's elevation
    public double getLayerDelta(int row, Boolean is_shot) throws Exception
    {

        double my_elev = this.getElevation(row, is_shot);

        double next_elev = model.getCumulativeValue(row, is_shot);

        return next_elev - my_elev;
    }

    // gets the value stored in the next higher layer (previous layer) for the specified values
    public double getPreviousLayerValue(int row, Boolean is_shot) throws Exception
    {

        int my_index = this.getModelIndex();
        int prev_index = my_index - 1;

        if(prev_index < 0)
            return model.getCumulativeValue(row, is_shot);


        return model.getLayer(prev_index).getElevation(row, is_shot);

    }

    // gets the displayed (internal) elevation for the specified row
    public double getElevation(int row, Boolean is_shot) throws Exception
    {
        Boolean flag;
        double time;
        flag = this.getMark(row, is_shot);
        try {
            if (flag == false)
            {
                throw new Exception(messages[4] + Integer.toString(row) + messages[13] + Boolean.toString(is_shot));
            }
            if (is_shot){
                return this.parameters[0].getShotTime(row);

            }
            time = this.parameters[0].getReceiverTime(row);

            return  time;
        }catch (Exception ex){
            throw ex;
        }
    }

    // gets the displayed (internal) elevation for the specified row without
    //  checking whether it has been set
    public double readElevation(int row, Boolean is_shot) throws Exception
    {

        try {
            if (is_shot){
            return this.parameters[0].getShotTime(row);
            }
            return this.parameters[0].getReceiverTime(row);
        }catch (Exception ex){
            throw ex;
        }
    }

    // sets the elevation for the specified row
    public void setElevation(int row, Boolean is_shot, double p_value) throws Exception
    {
        try {
            if (is_shot){
                this.parameters[0].setShotTime(row, p_value);
            }else {
                this.parameters[0].setReceiverTime(row, p_value);
            }
            this.setMark(row, is_shot, true);
        }catch (Exception ex){
            throw ex;
        }
    }

    // gets the velocity for the specified row
    public double getVelocity(int row, Boolean is_shot) throws Exception
    {
        Boolean flag;

        flag = this.getFlag(row, is_shot);
        try {
            if (flag == false)
            {

                throw new Exception(messages[5] + Integer.toString(row) + messages[0] + Boolean.toString(is_shot));
            }

            if (is_shot){
                return this.parameters[1].getShotTime(row);
            }
            return this.parameters[1].getReceiverTime(row);
        }catch (Exception ex){
            throw ex;
        }
    }

    // sets the velocity for the specified row
    public void setVelocity(int row, Boolean is_shot, double p_value) throws Exception
    {
        try {
            if(is_shot){

                this.parameters[1].setShotTime(row, p_value);
            }else{

                this.parameters[1].setReceiverTime(row, p_value);
            }
            this.setFlag(row, is_shot, true);
        }catch (Exception ex){
            throw ex;
        }
    }

    // gets the delay time for the specified row
    public double getDelayTime(int row, Boolean is_shot) throws Exception
    {
        Boolean s;

        s = this.getSwitch(row, is_shot);
        try {
            if (s == false)
            {
                throw new Exception(messages[3] + Integer.toString(row) + messages[13] + Boolean.toString(is_shot));
            }

            if (is_shot){
                return this.parameters[2].getShotTime(row);
            }
            return this.parameters[2].getReceiverTime(row);
        }catch (Exception ex){
            throw ex;
        }
    }

    // sets the delay time for the specified row
    public void setDelayTime(int row, Boolean is_shot, double p_value) throws Exception
    {
        try {
            if (is_shot){
                this.parameters[2].setShotTime(row, p_value);
            }else {
                this.parameters[2].setReceiverTime(row, p_value);
            }
            this.setSwitch(row, is_shot, true);
        }catch (Exception ex){
            throw ex;
        }

    }

    // gets the thickness value for the specified row
    public double getThickness(int row, Boolean is_shot) throws Exception
    {

        try {
            if (is_shot){
                return this.parameters[3].getShotTime(row);
            }
            return this.parameters[3].getReceiverTime(row);
        }catch (Exception ex){
            throw ex;
        }

    }

    // sets the thickness value for the speified row
    public void setThickness(int row, Boolean is_shot, double p_value) throws Exception
    {
        try {
            if (is_shot){
                this.parameters[3].setShotTime(row, p_value);
            }else {
                this.parameters[3].setReceiverTime(row, p_value);
            }
        }catch (Exception ex){
            throw ex;
        }
    }

    public DelayTimeWizard getModel()
    {
        return model;
    }

    public Boolean getForcedFlag()
    {
        if (this.mode == SurveyType.Base)
        {
            return false;
        }
        if (this.mode == SurveyType.Free || this.mode == SurveyType.UpholeSurvey)
        {
            return true;
        }
        return forcedFlag;
    }

    public Boolean getDerivedFlag()
    {
        if (this.mode == SurveyType.Base)
        {
            return true;
        }
        if (this.mode == SurveyType.Free || this.mode == SurveyType.UpholeSurvey)
        {
            return true;
        }
        return derivedFlag;
    }

    public void setForcedFlag(Boolean value)
    {
        if (this.mode == SurveyType.Base)
        {
            return;
        }
        if (this.mode == SurveyType.Free || this.mode == SurveyType.UpholeSurvey)
        {
            return;
        }

        this.forcedFlag = value;
        this.derivedFlag = !forcedFlag;
        this.notifyListeners(messages[8]);
    }

    public void setDerivedFlag(Boolean value)
    {
        if (this.mode == SurveyType.Base)
        {
            return;
        }
        if (this.mode == SurveyType.Free || this.mode == SurveyType.UpholeSurvey)
        {
            return;
        }

        this.derivedFlag = value;
        this.forcedFlag = !derivedFlag;
        this.notifyListeners(messages[2]);
    }

    // sets up the internal top and free listing list of parameters
    void updateParameterLists()
    {

        try {
            try {
                if (this.mode == SurveyType.Base)
                {
                    this.allParameters = new ModelAttribute[1];
                    this.displayedParameters = new ModelAttribute[1];
                    this.allParameters[0] = ModelAttribute.Velocity;
                    this.displayedParameters[0] = ModelAttribute.Velocity;
                    // a base layer consists of only the layer velocity
                    this.freeParameters = new ModelAttribute[1];
                    this.freeParameters[0] = ModelAttribute.Velocity;

                }
            } catch (Exception ex) {
                throw ex;
            }
            try {
                if (this.mode == SurveyType.Free || this.mode == SurveyType.UpholeSurvey)
                {
                    this.allParameters = new ModelAttribute[3];
                    this.allParameters[0] = ModelAttribute.Elevation;
                    this.allParameters[1] = ModelAttribute.Velocity;
                    this.allParameters[2] = ModelAttribute.Thickness;

                    this.freeParameters = new ModelAttribute[2];
                    this.freeParameters[0] = ModelAttribute.Elevation;
                    this.freeParameters[1] = ModelAttribute.Velocity;

                    this.displayedParameters = new ModelAttribute[3];
                    this.displayedParameters[0] = ModelAttribute.Elevation;
                    this.displayedParameters[1] = ModelAttribute.Velocity;
                    this.displayedParameters[2] = ModelAttribute.Thickness;
                }

            } catch (Exception ex) {
                throw ex;
            }
            try {
                if (this.mode == SurveyType.Refracting)
                {
                    this.allParameters = new ModelAttribute[4];
                    this.allParameters[0] = ModelAttribute.Elevation;
                    this.allParameters[1] = ModelAttribute.Velocity;
                    this.allParameters[2] = ModelAttribute.DelayTime;
                    this.allParameters[3] = ModelAttribute.Thickness;

                    this.freeParameters = new ModelAttribute[3];
                    this.freeParameters[0] = ModelAttribute.Elevation;
                    this.freeParameters[1] = ModelAttribute.Velocity;
                    this.freeParameters[2] = ModelAttribute.DelayTime;

                    this.displayedParameters = new ModelAttribute[4];
                    this.displayedParameters[0] = ModelAttribute.Elevation;
                    this.displayedParameters[1] = ModelAttribute.Velocity;
                    this.displayedParameters[2] = ModelAttribute.DelayTime;
                    this.displayedParameters[3] = ModelAttribute.Thickness;
                }

            } catch (Exception ex) {
                throw ex;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public ModelAttribute[] getAllParameters()
    {
        return allParameters;
    }

    public ModelAttribute[] getFreeParameters()
    {
        return freeParameters;
    }

    // true when the elevation (velocity) of the layer is one of its free parameters
    public boolean hasElevation()
    {
        return java.util.Arrays.asList(freeParameters).contains(ModelAttribute.Elevation);
    }

    public boolean hasVelocity()
    {
        return java.util.Arrays.asList(freeParameters).contains(ModelAttribute.Velocity);
    }

    // true when the elevation of the station is known: set for it, or the whole elevation record filled
    public boolean elevationKnown(int row, boolean is_shot) throws Exception
    {
        return this.mode != SurveyType.Base && (this.parameters[0].getFlagged() || this.getMark(row, is_shot));
    }

    // gets the record holding the specified parameter
    public DelayTimeRecord getParameter(ModelAttribute p_which)
    {

        DelayTimeRecord result = null;
        try {
            if (p_which == ModelAttribute.Elevation)
            {
                result = this.parameters[0];
            } else if (p_which == ModelAttribute.Velocity)
            {
                result = this.parameters[1];
            } else if (p_which == ModelAttribute.DelayTime)
            {
                result = this.parameters[2];
            } else if (p_which == ModelAttribute.Thickness)
            {
                result = this.parameters[3];
            }

            return result;
        }catch (Exception ex){
            ExceptionMonitor.add(ex);
            return result;
        }

    }

    // called when a parameter changes value
    public void notifyListeners(String message)
    {
        try {
            for (int i = 0; i < listeners.size(); i++)
            {
                listeners.get(i).onLayerChanged(this, message);
            }
        }catch (Exception ex){
            ExceptionMonitor.add(ex);
        }

    }

    public final void addListener(ValueType listener)
    {
        listeners.add(listener);
    }

    public void removeListener(ValueType listener)
    {
        listeners.remove(listener);
    }

    public Boolean isComplete()
    {

        int count = this.freeParameters.length;
        ModelAttribute this_attribute;
        DelayTimeRecord rec;

        Boolean complete = false;
        DelayTimeRecord delay;
        DelayTimeRecord veloc;
        DelayTimeRecord elev;

        if (this.mode == SurveyType.Free || this.mode == SurveyType.UpholeSurvey || this.mode == SurveyType.Base)
        {
            complete = true;
            for (int i = 0; i < count; i++)
            {
                this_attribute = this.freeParameters[i];
                rec = this.getParameter(this_attribute);

                if (!rec.getFlagged())
                {
                    complete = false;
                }
            }
        }
        if (this.mode == SurveyType.Refracting)
        {
            delay = this.getParameter(ModelAttribute.DelayTime);
            elev = this.getParameter(ModelAttribute.Elevation);
            veloc = this.getParameter(ModelAttribute.Velocity);

            if (delay.getFlagged())
            {
                complete = (elev.getFlagged() || veloc.getFlagged()); // true if either is flagged
            } else if (veloc.getFlagged())
            {
                complete = (elev.getFlagged() || delay.getFlagged());
            } else if (elev.getFlagged())
            {
                complete = (veloc.getFlagged() || delay.getFlagged());
            }
        }
        if (this.mode == SurveyType.UpholeSurvey)
        {

            elev = this.getParameter(ModelAttribute.Elevation);
            veloc = this.getParameter(ModelAttribute.Velocity);
            boolean result = elev.getFlagged() && veloc.getFlagged();
            return result;

        }
        return complete;
    }

    public int getModelIndex()
    {
        int result = -1;
        if (model != null)
        {
            result = model.indexOf(this);
        }
        return result;
    }

    // the label for the layer
    public String getLabel()
    {
        int index = -1;
        if (model != null)
        {
            index = this.model.indexOf(this);
        }

        index++;
        String val = messages[9] + Integer.toString(index);

        return val;
    }

    // String representation of this layer
    @Override
    public String toString()
    {
        if(this.index == -1)
            return messages[12] + this.getLabel();
        return this.getLabel() + messages[14] + this.mode.toString();
    }

    // the mode for the layer
    public SurveyType getMode()
    {
        return this.mode;
    }

    public void setMode(SurveyType value)
    {
        this.mode = value;
        this.updateParameterLists();
        this.notifyListeners(messages[2]);
    }

    // calculates the uphole time from the uphole data.
    // Returns -99999 when a sample faster than the given velocity is passed.
    double computeUpholeTime(int row, boolean is_shot, double velocity) throws Exception
    {
        double result;
        result = 0;
        double source_top;
        double source_offset;
        double receiver_offset;
        double max_depth;
        double step_depth;
        double range_time;
        double last_depth; // depth of last sample
        double depth;
        double this_refractor;
        int count; // adjusted count
        boolean is_high_velocity;
        double elev;
        float sample_depth;
        int i;
        double travel_time;
        double this_elev;
        double this_receiver;

        is_high_velocity = false;
        last_depth = 0;
        travel_time = 0;

        try {
            if (this.mode != SurveyType.UpholeSurvey)
            {
                throw new Exception(messages[11]);
            }
            if (upholeData == null)
            {
                throw new Exception(messages[1]);
            }

            source_top = model.getCumulativeValue(row, is_shot);
            source_offset = model.getShotPosition(row, is_shot);
            receiver_offset = model.getReceiverPosition(row, is_shot);
            max_depth = this.upholeData.getMaxDepth();
            step_depth = 0.5; // depth step

            // update the current uphole depth and depth in the factory
            //   that may have changed
            if (this.upholeData.getCurrentDepth() != max_depth || this.upholeData.getCurrentDepth() < max_depth)
            {
                this.upholeData.setDepth(step_depth, max_depth);

            }

            // a saturated uphole cannot be used for the correction
            if (this.upholeData.isSaturated())
            {
                throw new Exception(messages[10]);
            }

            range_time = upholeData.computeRangeTime(source_offset, receiver_offset);
            elev = this.getElevation(row, is_shot);

            count = ((int) (max_depth / step_depth)) + 10;
            // set up the sample depths again when their count changes
            try {
                if (rayDistances == null || rayDepths == null || rayDepths.length != count)
                {
                    rayDistances = new float[count];
                    rayDepths = new float[count];

                    sample_depth = 0;
                    for (i = 0; i < count; i++)
                    {
                        rayDistances[i] = sample_depth;
                        sample_depth = sample_depth + (float) step_depth;
                    }
                }
                upholeData.fillRays(source_offset, receiver_offset, source_top, rayDistances, rayDepths); // fill with the new data
            } catch (Exception ex) {
                throw ex;
            }

            // accumulate the correction for the samples above the elevation
            for (i = 0; i < count - 1; i++)
            {
                depth = step_depth;
                this_refractor = rayDepths[i];
                if (i > 0)
                {
                    last_depth = rayDepths[i - 1];

                } else
                {
                    last_depth = this_refractor;
                }
                if (last_depth > velocity)
                {
                    is_high_velocity = true;
                }

                travel_time = travel_time + step_depth;
                this_elev = source_top - travel_time;
                if (!(this_elev >= elev))
                {
                    break;
                }
                if (!is_high_velocity)
                    result = result + (1000 * depth / last_depth * Math.cos(Math.asin(last_depth / velocity)));
            }
            // the interval occurs after the elevation time. Do the calculation
            //  to get corrected depth
            if (!is_high_velocity){

                if (i >= 1)
                {
                    this_receiver = range_time - travel_time;
                    last_depth = rayDepths[i - 1];
                    this_refractor = rayDepths[i];
                    try {
                        if ((this_receiver > 0) && (last_depth < velocity))
                        {
                            // recompute the depth
                            result = result + (1000 * this_receiver / last_depth * Math.cos(Math.asin(last_depth / velocity)));
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } else
            {
                last_depth = rayDepths[0];
                this_refractor = rayDepths[i];
                this_receiver = range_time;
                if(last_depth <= velocity)
                    result = result + (1000 * this_receiver / last_depth * Math.cos(Math.asin(last_depth / velocity)));
            }
            try {
                if(is_high_velocity)
                    result = -99999;
                return result;
            } catch (Exception ex) {
                throw ex;
            }
        }catch (Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    // sets the uphole data factory
    public void setUpholeData(com.BrasaLin.Refraction.Uphole.UpholeTableFactory p_factory)
    {
        upholeData = p_factory;
    }

    // gets the uphole data
    public com.BrasaLin.Refraction.Uphole.UpholeTableFactory getUphole()
    {
        return this.upholeData;
    }

    private static final String[] messages;

    // decodes the packed message table
    static {
        String[] decoded = new String[15];
        int decoded_count = 0;
        String[] packed_parts = { "", "" };
        int[] part_keys = { 61, 51 };
        int[] masks = { 111, 127, 15, 79, 86, 12, 76 };
        for (int part = 0; part < packed_parts.length; part++)
        {
            String packed = packed_parts[part];
            int packed_length = packed.length();
            char chunk_length = '\u0007';
            int position = 0;
            if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true)
            {
                char[] chars = packed.substring(position, position + chunk_length).toCharArray();
                for (int j = 0; j < chars.length; j++)
                {
                    chars[j] = (char) (chars[j] ^ (part_keys[part] ^ masks[j % 7]));
                }
                decoded[decoded_count++] = new String(chars).intern();
                position += chunk_length;
                if (position >= packed_length)
                {
                    break;
                }
                chunk_length = packed.charAt(position);
                position++;
            }
        }
        messages = decoded;
    }


}
