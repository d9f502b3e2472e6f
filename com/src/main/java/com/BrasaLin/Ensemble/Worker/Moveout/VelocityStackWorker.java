package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Stack.Flags;
import com.BrasaLin.Stack.StackAccumulator;
import com.BrasaLin.Stack.StackParameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class VelocityStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
	protected Ensemble ensemble = null;
	protected float []velocities = null;

	protected LinearLayoutWidget editorLayout;

	protected SliderWidget slider;

	protected StackAccumulator accumulator = new StackAccumulator();

	static
	{
		setPendingKey(null);
	}

	//////////////////////////
	// Construction
	//////////////////////////

	public VelocityStackWorker()
	{
		try
		{
			title = strings[2];
			shortTitle = strings[1];
			description = strings[5];
			selectable = true;

			experimental = true;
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
		return strings[4];
	}

    public void handleParameterWidgetChanged(Object widget)
    {
    }

	public void handleMessenger(Messenger.Message msg, Object sender, Object value)
	{
	}

	public void getParametersFromWidget()
	{
		try
		{
			if(editorLayout == null)
				return;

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

        	if(this.ensemble.traceCount() < 1)
        		return;

			this.ensemble.trace(0).data().length();

			// Get stack params
			StackParameters stackParams = RefractionHelper.getInstance().getStackParameters();

			String figureSearch = (String) stackParams.getKeys().get(0);
			Flags flags = stackParams.getFlags(figureSearch);

			float intercept;
			double velocity;

			intercept = 0;
			velocity = 35;

			accumulator.accumulate(ensemble, flags, intercept, velocity);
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
					return strings[0];
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			else
				return strings[3];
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
			{
				return null;
			}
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

	///////////////////////////
	////// ActionListener //////
	///////////////////////////

	public void actionPerformed(ActionEvent e)
	{
	}

	private static Exception rethrow(Exception xx) { return xx; }

//////////////////////////////
	//////////// --- STATIC: OBFUSCATION DATA BELOW --- /////////////
	//////////////////////////////

	public static void setPendingKey(String key) { pendingKey = key; }

	public static String getPendingKey() { return pendingKey; }

	/************************ STATIC VARIABLES *************************/

	private static String pendingKey;
	private static final String[] strings;

	/*********************** STATIC INITIALIZATION ************************/

	static
	{
	  String[] strings__ = new String[6];
	  int posn__ = 0;
	  String inpt__ = "";
	  int nmax__ = "".length();
	  char splitLen__ = '\u0007';
	  int rkey__ = -1;
	  int lkey__ = 70;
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
	        case 0: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 63); break;
	        case 1: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 89); break;
	        case 2: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 18); break;
	        case 3: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 98); break;
	        case 4: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 72); break;
	        case 5: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 111); break;
	        default: ichs__[i__] = (char)(ichs__[i__] ^ lkey__ ^ 56); break;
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
	      splitLen__ = '\u0017';
	      rkey__ = -1;
	      lkey__ = 58;
	    }
	  }
	  strings = strings__;
	}

}
