package com.BrasaLin.Windows.Java2D.Ensemble;

/**
 * How an ensemble display places its traces along x: one unit apart in their order, or at the
 * value of a trace header.
 */
public enum EnsembleSortMode
{
	/**
	 * The ensemble window sets UniformSpacing on its view before initializing it.
	 */
	UniformSpacing, TraceHeader
}
