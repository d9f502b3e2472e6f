package com.BrasaLin.Echos;

import java.io.File;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: a file
 * record of a survey, naming the SEG-Y file that holds its traces.
 */
public class XtParadigmFileRec
{
	protected final long id;
	protected final int lineNumber;
	protected final int index;
	protected File file;
	protected long size = 0;
	protected boolean exists = false;

	public XtParadigmFileRec(long id, int lineNumber, int index, File file)
	{
		this.id = id;
		this.lineNumber = lineNumber;
		this.index = index;
		this.file = file;
		prepare();
	}

	/** Reads whether the file exists and its size */
	public void prepare()
	{
		exists = file.isFile();
		size = exists ? file.length() : 0;
	}

	/** Makes the file's path absolute */
	public void resolve()
	{
		file = file.getAbsoluteFile();
	}

	public long getId()
	{
		return id;
	}

	public long getFileId()
	{
		return id;
	}

	/** Position of the record in the survey's list */
	public int getIndex()
	{
		return index;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public String getFileName()
	{
		return file.getName();
	}

	public long getFileSize()
	{
		return size;
	}

	public XtParadigmFileDescr getDescription()
	{
		return new XtParadigmFileDescr(file.getPath(), exists ? 1 : 0);
	}

	File file()
	{
		return file;
	}
}
