/*
 * Wraps an ensemble-processing step with one output, a checkbox editor and a delay-time
 * computation. The editor writes five boolean parameters from its checkboxes and broadcasts a
 * change whenever one is toggled. work() stores the incoming ensemble, checks that the refraction
 * helper is ready and has data, runs the delay-time model on the ensemble with five boolean
 * parameters, and registers picks for plotting. Output 0 then hands back the same ensemble
 * reference. All names, labels, parameter keys and messages are looked up by index in the static
 * string table.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickPlotWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener 
{
	//// properties
	protected Ensemble 		inputEnsemble = null;
	protected float[]  		scratch = null;

	//// widgets
	protected LinearLayoutWidget  	editorLayout;			// widget used to edit parameters
	protected JCheckBox				checkFirst;		
	protected JCheckBox				checkSecond;	
	protected JCheckBox				checkThird;		
	protected JCheckBox				checkFourth;	
	protected JCheckBox				checkFifth;		

	private static final String[] strings;

	// Decodes the encrypted string table, read as length-prefixed chunks from two blocks
	static
	{
		// The table has 27 slots, and every index used elsewhere in the class must stay below 27.
		String[] decoded = new String[27];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = 15;
		int pos = -1;
		int key = 118;
		boolean secondBlock = false;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			pos++;
			// Each pass takes chunkLength characters starting at pos, XORs each one with the block
			// key combined with one of seven masks chosen by its position mod 7, and interns the
			// result into the next slot.
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
				case 0: mask = 44; break;
				case 1: mask = 37; break;
				case 2: mask = 37; break;
				case 3: mask = 49; break;
				case 4: mask = 68; break;
				case 5: mask = 111; break;
				default: mask = 107; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			// The character right after a chunk holds the next chunk's length. Reaching the end of
			// the first block switches to the second block with its own key and first length, and
			// reaching the end of the second block stops the loop.
			pos += chunkLength;
			if (pos < sourceLength)
			{
				chunkLength = source.charAt(pos);
				continue;
			}
			if (secondBlock) break;

			source = "";
			sourceLength = source.length();
			chunkLength = 27;
			pos = -1;
			key = 112;
			secondBlock = true;
		}
		strings = decoded;
	}

	 public PickPlotWorker()
	 {
		try
		{
			// If a lookup throws, the exception goes to ExceptionMonitor instead of propagating,
			// and the editor and output flags below stay at their defaults.
			workerDescription =  strings[24];
			workerName =         strings[6];
			workerCategory =     strings[1];
			
			editorEnabled = true;
			outputEnabled = true;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }				
	 }


	 /// ---------------------------------------
	/// For Output
	
	public int outputCount() { return 1;}
	
	/**
	 * Only output 0 has its own name; any other number falls through to the fallback name after
	 * the switch.
	 */
	public String outputName(int outputNumber) throws Exception
	{
		try														 
		{
			switch (outputNumber)														
			{
			case 0: return strings[16];
			}	
		}
		catch(Exception e) { throw passException(e); }
		
		return strings[19];
	}
	
	public boolean outputValid(int outputNumber) throws Exception
	{
		try														 
		{
			switch (outputNumber)														
			{
			// This becomes true as soon as work() has stored an ensemble, even if work() returned
			// early before computing.
			case 0: return inputEnsemble != null;
			}	
		}
		catch(Exception e) { throw passException(e); }
		
		return false;  //Not Defined
	}	
		
	public Ensemble output(int outputNumber) throws Exception 
	{
		try														 
		{
			switch (outputNumber)														
			{
			// The ensemble given to work() is passed through as the same reference, carrying
			// whatever the computation added to its pick plot data.
			case 0: return inputEnsemble;	// Result
			}	
		}
		catch(Exception e) { throw passException(e); }
		
		return null;
	}												 

	/// ---------------------------------------

	public String uniqueID() { return strings[21]; }
	
	public void actionPerformed(ActionEvent arg0)
	{
		try
		{
			// The parameters are copied before the broadcast so that listeners reacting to the
			// change read the new checkbox states.
			getParametersFromWidget();
			broadcast(this, strings[10]);
		}
		
		catch(Exception e) { ExceptionMonitor.add(e); }			
	}
	
	/// ---------------------------------------

    public void handleParameterWidgetChanged(Object source) {}
	

	public void getParametersFromWidget()
	{
		try
		{
			// The checkboxes exist only after editorWidget() has built the layout, so returning
			// here avoids touching null fields.
			if (editorLayout==null)	return;

			parameters.bool_put(strings[0], checkFirst.isSelected());
			parameters.bool_put(strings[15], checkThird.isSelected());
			parameters.bool_put(strings[13], checkSecond.isSelected());
			parameters.bool_put(strings[17], checkFourth.isSelected());	
			parameters.bool_put(strings[7], checkFifth.isSelected());	
		}
		catch(Exception e) { ExceptionMonitor.add(e); }			
	}
	
	/// ---------------------------------------
	
	public boolean hasEditorWidget() { return true; }

	public void reloadEditorWidgetFromParams() { 

	}

	public JComponent editorWidget() throws Exception 
	{
		try
		{
			// The widget is built once and cached, and later calls return the same instance with
			// its current checkbox states.
			if (editorLayout==null)
			{	
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null); // Layout widget
				
				String label = strings[5];
				JLabel label1 = new JLabel(label);
				editorLayout.addComponent(label1, 0);
				editorLayout.createGapLabel(15);
				
				// Add a title for the page
				label = strings[4];
				JLabel title = new JLabel(label);
				editorLayout.addComponent(title, 0);
				editorLayout.createGapLabel(15);
				
								
				// Each parameter defaults to true when it has not been stored yet, so a fresh
				// worker shows all five boxes ticked.
				boolean refrtDataWeighted = parameters.bool_get(strings[13], true);
				boolean approxVal 		  = parameters.bool_get(strings[15], true);	
				boolean layerType	  	  = parameters.bool_get(strings[0],  true);	
				boolean regConfPriors 	  = parameters.bool_get(strings[17], true);	
				boolean bAddPicks 	      = parameters.bool_get(strings[7],  true);	
				
				checkFirst =  new JCheckBox(strings[12]);
				checkSecond =  new JCheckBox(strings[9] );
				checkThird =  new JCheckBox(strings[25]);
				checkFourth =  new JCheckBox(strings[26]);		
				checkFifth =  new JCheckBox(strings[18]);
				
				checkFirst.setSelected(layerType);
				checkSecond.setSelected(refrtDataWeighted);
				checkFourth.setSelected(regConfPriors);
				checkThird.setSelected(approxVal);
				checkFifth.setSelected(bAddPicks);
								
				editorLayout.addComponent(checkFirst, 0);
				editorLayout.addComponent(checkSecond, 0);
				editorLayout.addComponent(checkThird, 0);
				editorLayout.addComponent(checkFourth, 0);
				editorLayout.addComponent(checkFifth, 0);
				
				// Toggling any box calls actionPerformed, which saves all five states at once
				// instead of only the one that changed.
				checkFirst.addActionListener(this);
				checkSecond.addActionListener(this);
				checkFourth.addActionListener(this);
				checkThird.addActionListener(this);
				checkFifth.addActionListener(this);

							
				editorLayout.addStretch(10);  // 10 is a weight
						
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
		return editorLayout;
	}
	

	/// ---------------------------------------
		
	/// ---------------------------------------
	
	protected void work(Ensemble inEnsemble) throws Exception	
	{		
		try
		{
			// The ensemble is stored before the readiness check, so output 0 is available even
			// when the helper is not ready and nothing is computed; in that case workSucceeded is
			// left unchanged.
			inputEnsemble = inEnsemble;
			
			if (!RefractionHelper.status().isReady()) return;
									
			DelayTimeModel2 ley = RefractionHelper.delayTimeModel(); 
			// With no delay-time data there is nothing to compute, so the run is marked as failed
			// with a message instead of calling compute.
			if (ley.data().count() < 1)
			{
				workSucceeded = false;
				errorMessage = strings[2];
				return;
			}
			
			// These five flags are read from the parameter store, each defaulting to true when
			// missing, and are passed to compute in this order.
			boolean layered_model_added = parameters.bool_get(strings[14], true);
			boolean refrt_data_weighted = parameters.bool_get(strings[3], true);
			boolean approx_valid = parameters.bool_get(strings[20], true);
			boolean regularize_conf_priors = parameters.bool_get(strings[11], true);
			boolean regularize_data_priors = parameters.bool_get(strings[22], true);
			
			ley.compute(inEnsemble, layered_model_added, refrt_data_weighted, approx_valid, regularize_conf_priors, regularize_data_priors);

			inEnsemble.pickPlotData().addRequiredPick(strings[23]); // Adds a pick to Pick Plot Data that the worker will be using in order to display the pick plots
			
			// Adds a plotted pick series drawn with blue X symbols alongside the required pick
			// registered above.
			inEnsemble.pickPlotData().add(strings[8], Color.blue, 9, Java2D_PointSymbol.X);
		}
		catch(Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage();}
	}

	/**
	 * Returns the argument unchanged, so the output methods rethrow the original exception with
	 * its own type and stack trace.
	 */
	private static Exception passException(Exception e)
	{
		return e;
	}
	
}
