package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A tab of the project window that tells whether it is available (for the project open); it shows as a tab only
 * then.
 */
public interface ApplicationFramePanel extends TabInfo
{
	public boolean isAvailable();

	/**
	 * By default a tab is shown exactly when it is available.
	 */
	public default boolean isTabVisible()
	{
		return isAvailable();
	}
}
