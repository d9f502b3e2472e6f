package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
	protected Ensemble ensemble = null;
	protected float []velocities = null;

	protected LinearLayoutWidget editorLayout;

	protected SliderWidget velocitySlider, offsetSlider;

	//////////////////////////
	// Construction
	//////////////////////////

	public NormalMoveoutWorker()
	{
		try
		{
			title = texts[7];
			shortTitle = texts[4];
			description = texts[11];
			selectable = true;
		}
		catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
	}

	///////////////////////////
	// API methods
	///////////////////////////

	public String uniqueID()
	{
		return texts[6];
	}

    public void handleParameterWidgetChanged(Object widget)
    {
    	try
		{
			getParametersFromWidget();
			broadcast(this, texts[3]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
    }

	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null) return;

			ParameterTree tree = parameters;
			tree.double_put(texts[7], velocitySlider.getDoubleValue());
			parameters.double_put(texts[10], offsetSlider.getDoubleValue());
		}
		catch (Exception e)
		{
            ExceptionMonitor.add(e);
		}
    }

    public boolean hasEditorWidget()
    {
    	return true;
    }

    public JComponent editorWidget() throws Exception
    {
        try
        {
            if(editorLayout == null)
            {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// Make the widgets

				double paramVelocity = parameters.double_get(texts[7], 2000.0);
				double paramOffset = parameters.double_get(texts[10], 2000.0);

			    velocitySlider = new SliderWidget(this, null, texts[9], 0, 
			    		paramVelocity, 100.0, 30000.0);
			    offsetSlider = new SliderWidget(this, null, texts[5], 0, 
			    		paramOffset, 0.0, 10000.0);

			    velocitySlider.setRangeLocked(false);

			    int fontSize = -1;
				Tools_FontChanger.changeSizeOfFont(velocitySlider, fontSize, null, true);
				Tools_FontChanger.changeSizeOfFont(offsetSlider, fontSize, null, true);

				// Add the widget to the layout
				editorLayout.addComponent(velocitySlider, 0);
				editorLayout.addComponent(offsetSlider, 0);

				editorLayout.addStretch(10);
            }

	    	return editorLayout;
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        	throw e;
        }
    }

	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			this.ensemble = ensemble;

			// Get Parameters
			double vel = parameters.double_get(texts[13], 0.0);
			double off = parameters.double_get(texts[8], 2000.0);

			if(Math.abs(vel) < 0.001)
			{
				success = false;
				errorMessage = texts[0];
				return;
			}

			boolean shiftStatus = Tools_Ensemble.applyNormalMoveout(this.ensemble, vel, off);

			if(shiftStatus == false)
			{
				success = false;
				errorMessage = texts[1];
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			success = false;
			errorMessage = e.getMessage();
		}
	}

	///////////////////////////
	////// I/0
	///////////////////////////

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int n) throws Exception
	{
		try
		{
			if(n == 0)
			{
				try
				{
					return ensemble != null;
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			else
				return false;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public String outputName(int n) throws Exception
	{
		try
		{
			if(n == 0)
			{
				try
				{
					return texts[12];
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			else
				return texts[2];
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public Ensemble output(int n) throws Exception
	{
		try
		{
			if(n == 0)
				return ensemble;
			else
				return null;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	//////////////////////////
	// Helper methods
	//////////////////////////

	public void reloadEditorWidgetFromParams()
	{
	}

	//////////////////////////////
	//////////// --- STATIC: OBFUSCATION DATA BELOW --- /////////////
	//////////////////////////////

	private static Exception rethrow(Exception xx) { return xx; }

	/************************ STATIC VARIABLES *************************/

	private static final String[] texts;

	/*********************** STATIC INITIALIZATION ************************/

	static
	{
	  String[] strings__ = new String[14];
	  int posn__ = 0;
	  String inpt__ = "";
	  int nmax__ = "".length();
	  char splitLen__ = '\u0012';
	  int rkey__ = -1;
	  int lkey__ = 69;
	  // The literal data comes in two blocks, each decoded with its own key
	  if (inpt__.isEmpty()) { java.util.Arrays.fill(strings__, ""); } else
	  for (int block__ = 0; block__ < 2; block__++)
	  {
	    while (true)
	    {
	      rkey__++;
	      char[] ichs__ = inpt__.substring(rkey__, rkey__ + splitLen__).toCharArray();
	      int K = ichs__.length;
	      for (int i__ = 0; i__ < K; i__++)
	      {
	        switch (i__ % 7)
	        {
	        case 0: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 89); break;
	        case 1: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 65); break;
	        case 2: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 6); break;
	        case 3: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 124); break;
	        case 4: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 19); break;
	        case 5: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 78); break;
	        default: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 127); break;
	        }
	      }
	      strings__[posn__++] = new String(ichs__).intern();
	      if ((rkey__ += splitLen__) >= nmax__)
	        break;
	      splitLen__ = inpt__.charAt(rkey__);
	    }
	    if (block__ == 0)
	    {
	      inpt__ = "";
	      nmax__ = "".length();
	      splitLen__ = '\u0007';
	      rkey__ = -1;
	      lkey__ = 30;
	    }
	  }
	  texts = strings__;
	}

}
