package com.BrasaLin.Windows.ApplicationFrames;

import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

/**
 * The projects open in project windows: a window adds its project when it opens and removes it when it closes.
 */
public class FrameCatalog
{
	/**
	 * Only touched through the synchronized methods, which all hold the class lock.
	 */
	protected static final ArrayList<RefractionHelper> entries = new ArrayList<RefractionHelper>();

	public static synchronized void add(RefractionHelper project)
	{
		entries.add(project);
	}

	public static synchronized void remove(RefractionHelper project)
	{
		// Removes one matching entry only.
		entries.remove(project);
	}

	public static synchronized RefractionHelper[] getEntries()
	{
		// Returns a copy, so callers can iterate while windows open or close.
		return entries.toArray(new RefractionHelper[entries.size()]);
	}
}
