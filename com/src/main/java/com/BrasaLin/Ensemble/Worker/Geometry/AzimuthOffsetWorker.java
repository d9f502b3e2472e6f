package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionHelper;

import javax.swing.JComponent;

/**
 * 
 * This pipeline worker computes the azimuth and offset of each trace in the ensemble and stores it in the header.
 *
 */
public class AzimuthOffsetWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    /////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * The input ensemble
     */
    protected Ensemble ensemble = null;
    
    /**
     * Text table decoded at class load
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        outer: while (true) {
            int key = 35;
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
                                encodedLength = ""
                                        .length();
                                chunkLength = '&';
                                position = -1;
                                break;
                        }
                        key = 98;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 100;
                            break;
                        case 1:
                            mask = 28;
                            break;
                        case 2:
                            mask = 91;
                            break;
                        case 3:
                            mask = 52;
                            break;
                        case 4:
                            mask = 105;
                            break;
                        case 5:
                            mask = 7;
                            break;
                        default:
                            mask = 40;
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
    public AzimuthOffsetWorker() {
        try {
            this.category = STRINGS[0];
            this.name = STRINGS[5];
            this.description = STRINGS[3];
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
        return STRINGS[6];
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
    		throw new Exception(STRINGS[1]);
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		throw e;
    	}
    };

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
    		return STRINGS[2];
    	
    	return STRINGS[7];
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
        int tmpPhase = GridSearchGeometryWorker.phaseFlag();
        
        try
    	{        	
            // Initialize
            ensemble = e;
            
            // Compute azimuth and offset
            boolean computed = Tools_Ensemble.computeAzimuthAndOffset(e);
                
            // Report failure
            if(!computed)
            {
                success = false;
                errorMessage = STRINGS[4];
            }
        } catch(Exception eee) {
            ExceptionMonitor.add(eee);
            success = false;
            errorMessage = eee.getMessage();
        }
        
        if (tmpPhase == 0) {
            RefractionHelper.setStatusText("");
        }
    }
}
