package com.SoldeBex.Shared;

/** Given by a host application that embeds the program: the folder where the statics projects are kept. */
public interface IAppDataOverride
{
	/**
	 * The folder path to use for the projects in place of the default location.
	 */
	String overrideProjectsPath();
}
