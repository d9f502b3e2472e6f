package com.SoldeBex.Refraction;

import com.SoldeBex.Project.ISeismicProject;

/** The refraction statics project that is open, as the plug-ins and processing sequences are given it. */
public interface IRefractionStaticsProject extends ISeismicProject
{
}
