package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A panel of the project window that can be shown more than once: the window gives each instance of a class its
 * display index (1 for the first one open, 2 for the second, ...), by which the panel keeps its own settings.
 */
public interface ApplicationFrame
{
	public int getDisplayIndex();
	/**
	 * Set by the window; the panel uses it to keep its settings apart from other instances.
	 */
	public void setDisplayIndex(int index);
}
