package com.SoldeBex.Project;

/** A project that holds seismic data, as a plug-in hands it to the program. */
public interface ISeismicProject
{
}
