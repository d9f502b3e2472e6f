package com.BrasaLin.Echos;

import java.io.File;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had. It serves
 * surveys from a local folder: the system property "echos.data", else the folder "echos" of the user's home. Each
 * sub-folder holding a survey.txt is a survey (see XtParadigmSurvey); its file records name SEG-Y files, from
 * which the traces are read.
 */
public class XtParadigmEnvironment
{
	public static final String DATA_PROPERTY = "echos.data";
	public static final String SURVEY_FILE = "survey.txt";

	protected boolean initialized = false;

	/** @return The folder of the surveys */
	public static File dataRoot()
	{
		return new File(System.getProperty(DATA_PROPERTY, System.getProperty("user.home") + File.separator + "echos"));
	}

	/** Starts the environment; it fails when the folder of the surveys is missing */
	public Result initialize(XtStringList options)
	{
		File root = dataRoot();
		initialized = root.isDirectory();
		return initialized ? new Result(0, "") : new Result(1, "ECHOS data folder missing: " + root.getPath());
	}

	/** @return The names of the surveys of the data folder */
	public XtStudyInfoList getStudyInfoList()
	{
		XtStudyInfoList list = new XtStudyInfoList();
		File[] folders = dataRoot().listFiles();
		if(folders == null) return list;
		for(File folder : folders)
		{
			if(new File(folder, SURVEY_FILE).isFile()) list.add(folder.getName());
		}
		java.util.Collections.sort(list);
		return list;
	}
}
