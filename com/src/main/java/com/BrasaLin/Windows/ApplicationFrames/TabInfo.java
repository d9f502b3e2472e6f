/*
 * Describes a tab by title, tooltip, identifier and visibility.
 */
package com.BrasaLin.Windows.ApplicationFrames;

public interface TabInfo
{
	public String getTitle();
	public String getTooltip();
	public String getIdentifier();
	public boolean isTabVisible();
}
