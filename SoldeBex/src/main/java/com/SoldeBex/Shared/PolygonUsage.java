package com.SoldeBex.Shared;

/** How a project polygon limits a computation: not at all, to the points inside it, or to those outside. */
public enum PolygonUsage
{
	/**
	 * Declaration order fixes ordinal(): NotUsed is 0, Inside 1, Outside 2.
	 */
	NotUsed, Inside, Outside
}
