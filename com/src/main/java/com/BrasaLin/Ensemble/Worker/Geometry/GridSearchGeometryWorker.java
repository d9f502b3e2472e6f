package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionHelper;

import javax.swing.JComponent;

/**
 * 
 * This pipeline worker computes the azimuth and offset of each shot/receiver 
 * pair in this ensemble. The energy of the shot/receiver pairs is used by the
 * worker to grid search for a relocated reference position, which is stored
 * in the ensemble.
 */
public class GridSearchGeometryWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    /////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * The input ensemble
     */
    protected Ensemble ensemble = null;
    
    /**
     * Index of the x header
     */
    protected int xHeaderIndex;
    
    /**
     * Index of the y header
     */
    protected int yHeaderIndex;

    /**
     * Index of the x reference (shot or receiver) header
     */
    protected int refXIndex;
    
    /**
     * Index of the y reference (shot or receiver) header
     */
    protected int refYIndex;

    /**
     * Origin of search
     */
    protected double originX;
    protected double originY;
    
    /**
     * Search location
     */
    protected double searchX;
    protected double searchY;

    /**
     * Quality of solution 
     */
    protected double bestValue;
    protected double startValue;
    
    /**
     * Distance scaling factor
     */
    protected double distanceScale = 100.0;
    
    /**
     * Start grid spacing
     */
    protected double gridSpacing = 1000.0;
    
    /**
     * Label passed to the refraction computation
     */
    protected String label;
    
    /**
     * Threshold
     */
    protected float threshold;
    
    /**
     * Minimum offset
     */
    protected double minOffset;
    
    /**
     * Maximum offset
     */
    protected double maxOffset;
    
    /**
     * Text table decoded at class load
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[29];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        setPhase(0);
        char chunkLength = ' ';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        outer: while (true) {
            int key = 6;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String plain = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = plain;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = plain;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u001e';
                                position = -1;
                                break;
                        }
                        key = 97;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 114;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 80;
                            break;
                        case 3:
                            mask = 65;
                            break;
                        case 4:
                            mask = 112;
                            break;
                        case 5:
                            mask = 124;
                            break;
                        default:
                            mask = 56;
                            break;
                    }
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Constructor
     */
    public GridSearchGeometryWorker() {
        label = STRINGS[1];
        threshold = 30.0f;
        minOffset = 0.0;
        maxOffset = 3000.0;
        try {
            this.category = STRINGS[7];
            this.name = STRINGS[22];
            this.description = STRINGS[13];
            this.enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Accessor / Modifier Methods
    /////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * @return The unique ID of this worker
     */
    @Override
    public String uniqueID() {
        return STRINGS[11];
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Override Methods from IParameterWidgetListener
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Handles the parameter change notification from the widget
     */
    public void handleParameterWidgetChanged(Object sender) {}

    /**
     * Gets the parameters from the widget
     */
    @Override
    public void getParametersFromWidget() {}
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Override Methods from ||ABSTRACT|| EnsembleWorker_Base
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Tells if this pipeline worker uses an editor widget.
     * 
     * @return False.
     */
    @Override
    public boolean hasEditorWidget() { return false; }
    
	/**
	 * Creates and returns an 
	 *  editor widget which can be used to edit the parameters.
	 */
    @Override
    public JComponent editorWidget() throws Exception {
    	try {
    		throw new Exception(STRINGS[5]);
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		throw e;
    	}
    };

    /**
     * Runs the work on the given ensemble.
     * 
     * @param e Ensemble on which the work should be done.
     * @return True if the work succeeded.
     */
    public boolean process(Ensemble e) {
        try {
            work(e);
            return success;
        } catch (Exception eee) {
            return false;
        }
    }

	/**                                                 
	 * This method must return the number of outputs of this node. Most workers
	 * will always return 1. Only certain special workers (such as SwitchWorker_Base)
	 * need to return more than 1.
	 * 
	 * @return The number of outputs from this worker.
	 */
    public int outputCount() { return 1; }
    
	/**
	 * This method must return true if the output at the given index is
	 * valid (that the output worker property is not null and contains a 
	 * valid worker). Generally, the given output will be validated if
	 * "null" is a legal value for the index.
	 * 
	 * @param index Index to the output the user wants to find validity.
	 * @return True if the output is valid.
	 * @throws Exception Allows the method to throw an exception. This allows
	 * pipelines to throw an exception if an output is asked for that is
	 * invalid.
	 */
    public boolean outputValid(int index) throws Exception {
    	if (index == 0)
    		return (ensemble != null);
    	
    	return false;
    }
    
	/**
	 * This method must return the name of the output at the given index. If
	 * there is just one output this method should simply return the name of
	 * the worker.
	 * 
	 * @param index Index to the output the user wants to know the name of.
	 * @return The name of the given pipeline output.
	 * @throws Exception Allows the method to throw an exception. This allows
	 * pipelines to throw an exception if an output is asked for that is
	 * invalid.
	 */
    public String outputName(int index) throws Exception {
    	if (index == 0)
    		return STRINGS[25];
    	
    	return STRINGS[14];
    }
    
    /**
	 * This method must return the output ensemble at the given index.
	 * 
	 * @param index Index of the desired output.
	 * @return Output ensemble
	 * @throws Exception Allows the method to throw an exception. This allows
	 * pipelines to throw an exception if an output is asked for that is
	 * invalid.
	 */
    @Override
    public Ensemble output(int index) throws Exception {
    	if (index == 0)
    		return ensemble;
    	
    	return null;
    }

    /**
     * reload the editor widget from params
     */
    public void reloadEditorWidgetFromParams() { }
    
    /**
     * The method which implements the actual work implemented by this class. This is a task
     * ran by the "work" method. This method must set the value of the "error boolean" and
     * the "error string".
     * 
     * @param e Ensemble on which the work should be done.
     */
    protected void work(Ensemble e) throws Exception
    {
    	int tmpPhase = GridSearchGeometryWorker.getPhase();
    	
        try
    	{        	    	
            // Initialize
            success = false;
            e.relocated = false;
            ensemble = e;
            
            if(ensemble.traceCount() < 1)
            {
                success = false;
                errorMessage = STRINGS[8];  
                return;  
            }
            
            // Compute azimuth and offset
            boolean computed = Tools_Ensemble.computeAzimuthAndOffset(ensemble);
                
            if(!computed)
            {
                success = false;
                errorMessage = STRINGS[27]; 
                return; 
            }
            
            // Compute shot/receiver energy
            float CDPFold = 200.0f;
            Tools_Ensemble.computeEnergy(ensemble, STRINGS[26], CDPFold);
            
            // Determine where to get x/y references
            int shotEnsembleIndex = Tools_Ensemble.isShotEnsemble(ensemble);
            int recEnsembleIndex = Tools_Ensemble.isReceiverEnsemble(ensemble);
            boolean referenceFound = false;
            
            if (recEnsembleIndex >= 0) {
                // Receiver ensemble
                xHeaderIndex = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[6]);
                yHeaderIndex = ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[16]);
                
                refXIndex = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[24]);
                refYIndex = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[2]);
                referenceFound = (tmpPhase == 0);
            }
            if (!referenceFound && shotEnsembleIndex >= 0) {
                // Shot ensemble
                refXIndex = ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[24]);
                refYIndex = ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[2]);

                xHeaderIndex = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[24]);
                yHeaderIndex = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[2]);
                referenceFound = (tmpPhase == 0);
            }
            if (!referenceFound) {
                // Something went wrong - don't know which ensemble this is
                success = false;
                errorMessage = STRINGS[20]; 
                return;                
            }
            
            // Get origin from first trace
            originX = ensemble.trace(0).header().getDouble(xHeaderIndex);
            originY = ensemble.trace(0).header().getDouble(yHeaderIndex);
            
            // Set current position to origin
            searchX = originX;
            searchY = originY;
            
            // Get reference value from here
            startValue = stackWeighted(ensemble, originX, originY);
            
            // Set best known value
            bestValue = startValue;
            System.out.println(STRINGS[15] + Double.toString(bestValue));
            
            // Grid spacing
            double MAXRADIUS = 5000.0;
            if (RefractionHelper.instance().units_feet()) {
                MAXRADIUS = 6000.0;
                distanceScale = 200.0f;
                gridSpacing = 400.0f;
            } else {
                MAXRADIUS = 2000.0f;
                distanceScale = 10.0f;
                gridSpacing = 100.0;
            }
            
            // Search area
            int searchNum = (int)(0.5 + MAXRADIUS / gridSpacing);
            double maxXWeighted = searchX;
            double maxYWeighted = searchY;
            
            // Find region of best fit
            for (int searchPass=0; searchPass < 6; searchPass++) {
                for (int xOff=-searchNum; xOff <= searchNum; xOff++) {
                    for (int yOff=-searchNum; yOff <= searchNum; yOff++) {
                        double xTry = searchX + (gridSpacing * (double)xOff);
                        double yTry = searchY + (gridSpacing * (double)yOff);
                        
                        // See if this location is better than our best known position
                        double possibleWeight = stackWeighted(ensemble, xTry, yTry);
                        if (possibleWeight > bestValue) {
                            // Save
                            maxXWeighted = xTry;
                            maxYWeighted = yTry;
                            bestValue = possibleWeight;
                        }
                    }
                }
                
                // Print
                System.out.println(String.format(STRINGS[0], searchPass, (float)gridSpacing, (float)bestValue));
                
                // Set search position to best position
                searchX = maxXWeighted;
                searchY = maxYWeighted;

                // Shrink grid spacing
                gridSpacing = 0.6 * gridSpacing;
            }
            
            // Compute new distance from origin
            double distX = searchX - originX;
            double distY = searchY - originY;
            double distVal = (distX * distX) + (distY * distY) + 0.000001;
            double finalDistance = Math.sqrt(distVal);
            
            // Azimuth
            double azimuthVal = Math.atan2(distY, distX);
                
            // Print out solution header
            System.err.println(String.format(STRINGS[19], (float)finalDistance));
            
            // Restore original position in trace headers
            for (int traceNum=0; traceNum < e.traceCount(); traceNum++) {
                EnsembleTrace trace = e.trace(traceNum);
                
                trace.header().putDouble(xHeaderIndex, originX);
                trace.header().putDouble(yHeaderIndex, originY);
            }
            
            // Re-compute offset and azimuth
            Tools_Ensemble.computeAzimuthAndOffset(e);
            
            // Set relocation parameters in ensemble
            e.relocated = true;
            e.relocationAzimuth = azimuthVal;
            e.relocationDistance = finalDistance;
            e.relocatedX = searchX;
            e.relocatedY = searchY;
            
            // Success!
            success = true;
        } catch(Exception eee) {
            ExceptionMonitor.add(eee);
            success = false;
            errorMessage = eee.getMessage();
        }
        
        if (RefractionHelper.current() != null) {
            tmpPhase++;
            GridSearchGeometryWorker.setPhase(tmpPhase);
        }
    }
    
    /**
     * Computes the distance-weighted sum of trace values for the given reference location.
     * 
     * @param    e    Input ensemble
     * @param    x     X location of search point
     * @param    y     Y location of search point
     * @return Weighted sum
     */
    protected double stackWeighted(Ensemble e, double x, double y) {
    	int tmpPhase = GridSearchGeometryWorker.phaseFlag();
    	
        try {
            // Store trial position in trace headers
            boolean positionsSet = true;
            for (int traceNum=0; traceNum < e.traceCount(); traceNum++) {
                EnsembleTrace trace = e.trace(traceNum);
                
                // Set new position
                trace.header().putDouble(xHeaderIndex, x);
                trace.header().putDouble(yHeaderIndex, y);
                
                if (tmpPhase == 0) {
                    positionsSet = false;
                    break;
                }
            }
            
            if (positionsSet) {
                // Re-compute offset and azimuth
                Tools_Ensemble.computeAzimuthAndOffset(e);
                
                RefractionHelper.instance().refractionModel().apply(e, label, false);
            }
            
            double computeSum = 0.0;
            
            // Output location
            int outLoc = e.dictionary().addEntry(STRINGS[9], STRINGS[4], DataType.Double);

            e.dictionary().getEntryIndex(STRINGS[28], label);
            e.dictionary().getEntryIndex(STRINGS[28], STRINGS[23]);
            
            // Skip flags
            int flagLoc = e.dictionary().getEntryIndex(STRINGS[18], STRINGS[3]);
            int uphaseLoc = e.dictionary().getEntryIndex(STRINGS[12], STRINGS[21]);
            
            int invalidFlag = -9999;
            if (e.dictionary().containsEntry(STRINGS[28], STRINGS[21])) {
                invalidFlag = e.dictionary().getEntryIndex(STRINGS[28], STRINGS[21]);
            }
            
            // Accumulate weighted values
            for (int traceNum=0; traceNum < e.traceCount(); traceNum++) {
                EnsembleTrace trace = e.trace(traceNum);
                
                boolean skipFlag = false;
                
                // Determine skip status
                if (trace.dead || trace.killed || trace.muted ||
                    trace.header().getBool(flagLoc) ||
                    trace.header().getBool(uphaseLoc)) {
                    skipFlag = true;
                }
                
                if (skipFlag == false) {
                    // Compute distance from reference location
                    double xDist = x - trace.header().getDouble(refXIndex);
                    double yDist = y - trace.header().getDouble(refYIndex);
                    
                    double computedDistance = Math.sqrt(0.0001 + (xDist * xDist) + (yDist * yDist));
                    
                    // Scale distance importance
                    double scaledFactor = distanceScale / (distanceScale + computedDistance);
                    
                    // Value stored in the output entry
                    double newVal = trace.header().getDouble(outLoc);
                    
                    computeSum += newVal * scaledFactor;
                }
                
                if (tmpPhase == 0) {
                    break;
                }
            }
            
            return computeSum;
        } catch(Exception eee) { 
            ExceptionMonitor.add(eee);
            return 0.0;
        }
    }
    
    private static int phase;
    
    public static void setPhase(int tmpNewPhase)
    {
    	GridSearchGeometryWorker.phase = tmpNewPhase;
    	
    	return;
    }
    
    public static int getPhase()
    {
    	return GridSearchGeometryWorker.phase;
    }
    
    public static int phaseFlag()
    {
    	if (GridSearchGeometryWorker.getPhase() == 0)
    	{
    		return 76;
    	}
    	
    	return 0;
    }
}
