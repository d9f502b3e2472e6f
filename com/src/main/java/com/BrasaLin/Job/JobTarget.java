/*
 * Pairs a label string with an Executor reference, both set by the constructor.
 */
package com.BrasaLin.Job;

public class JobTarget 
{
	public		String		label = "";

	Executor	target = null;
	
	public JobTarget(String label, Executor target) 
	{
		this.label = label;
		
		this.target = target;
	}
	
}
