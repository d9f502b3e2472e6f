package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.GLI.GLIRefractionModel;

/**
 * The polyline of increasing slopes that the user draws on a gather (see PolylineListener), read
 * as the travel-time branches of a GLI layer model: transferPicks puts its vertices, corrected
 * back to true times, into the model; a double click accepts the model.
 */
public class ModelLoader extends PolylineListener
{
	/** Set by each event that moved the candidate or the vertices. */
	public boolean pointsChanged = false;
	/** Set by the double click that accepts the model. */
	public boolean modelAccepted = false;

	@Override
	public void handleMouse(InputEvent ev)
	{
		// Cleared on every event, so only the broadcast of an accepting double click carries it.
		// pointsChanged is set even for events the polyline ignores.
		modelAccepted = false;
		pointsChanged = true;
		super.handleMouse(ev);
	}

	/** Tells the listeners, with modelAccepted set when a double click finished the polyline. */
	@Override
	public void broadcast(Object source, Object comment)
	{
		// PolylineListener sets doubleClicked before it broadcasts, so the listeners see the
		// acceptance during the call.
		modelAccepted = doubleClicked;
		super.broadcast(source, comment);
	}

	/** Replaces the model's points by the vertices (and, with includeCurrent, the candidate). */
	public void transferPicks(GLIRefractionModel model, boolean includeCurrent)
	{
		// The stored vertices carry the shift that handleMouse adds when applyCorrection is on, so
		// the model gets the same mode and velocity with them.
		model.reset();
		model.applyCorrection = applyCorrection;
		model.referenceVelocity = referenceVelocity;
		for (int k = 0; k < pointCount; k++) model.addPoint(xs[k], ys[k]);
		if (includeCurrent && hasValue()) model.addPoint(curX, curY);
	}

	/** Whether the candidate vertex passes the increasing-slope rule. */
	public boolean isValid()
	{
		return hasValue();
	}

	public String getErrorMessage()
	{
		return getMessage();
	}

	public int getPickCount()
	{
		return getPointCount();
	}

	public void clearPicks()
	{
		reset();
		pointsChanged = false;
		modelAccepted = false;
	}
}
