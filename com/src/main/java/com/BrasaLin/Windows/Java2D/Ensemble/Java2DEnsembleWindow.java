package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A window that shows the shot gather the user selects anywhere in the program (a ShotSelected
 * message), with the ensemble settings beside it; ReloadAllGathers reloads it.
 */
public class Java2DEnsembleWindow extends JPanel implements Messenger.Listener
{
	protected EnsembleSettingsWidget settings = new EnsembleSettingsWidget(null);
	protected EnsembleGraphView view = new EnsembleGraphView(1);
	protected Ensemble ensemble = new Ensemble();
	protected int shotId = -1;

	public Java2DEnsembleWindow()
	{
		super(new BorderLayout());
		// A failure during setup is only logged. The window still exists, but it may not be
		// registered for messages.
		try
		{
			view.setSortMode(EnsembleSortMode.UniformSpacing);
			view.setSettingsWidget(settings);
			view.initialize();
			add(settings, BorderLayout.WEST);
			add(view, BorderLayout.CENTER);
			// Registering comes last, so no message reaches the window before its view is set up.
			Messenger.singleton().addListener(this);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Loads and shows a shot gather. */
	public void showShot(int shot)
	{
		try
		{
			// The shot is stored before loading, so ReloadAllGathers retries it even if this load
			// throws.
			shotId = shot;
			RefractionHelper.getInstance().ensemble_Shot(ensemble, shot, true);
			view.setEnsemble(0, ensemble);
			view.redraw();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object value)
	{
		// A ShotSelected message whose value is not an Integer is ignored.
		if (message == Messenger.Message.ShotSelected && value instanceof Integer) showShot((Integer) value);
		// shotId stays -1 until a shot is first shown, so reloads that arrive before then do
		// nothing.
		if (message == Messenger.Message.ReloadAllGathers && shotId >= 0) showShot(shotId);
	}
}
