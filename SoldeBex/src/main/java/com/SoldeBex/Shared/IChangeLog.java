package com.SoldeBex.Shared;

/** A release history: the date and version of the current release. */
public interface IChangeLog
{
	/**
	 * The date of the current release, as text, to go with currentVersion.
	 */
	String currentDate();

	String currentVersion();
}
