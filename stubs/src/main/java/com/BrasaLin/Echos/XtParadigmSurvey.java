package com.BrasaLin.Echos;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: a survey,
 * read from the folder of its name in the data folder (XtParadigmEnvironment.dataRoot()). Its survey.txt holds one
 * entry a line ('#' starts a comment):
 * <pre>
 * description &lt;text&gt;
 * user &lt;name&gt;                                  (users allowed to open it; none: everyone)
 * line &lt;id&gt; &lt;number&gt; &lt;name&gt; [detail]
 * file &lt;id&gt; &lt;line number&gt; &lt;path of a SEG-Y file, relative to the survey folder or absolute&gt;
 * </pre>
 */
public class XtParadigmSurvey
{
	protected final String name;
	protected final int openType;
	protected final File folder;
	protected boolean open = false;
	protected String description = "";
	protected final List<String> users = new ArrayList<String>();
	protected final List<XtLineInfo> lines = new ArrayList<XtLineInfo>();
	protected final XtParadigmFileRecList records = new XtParadigmFileRecList();

	public XtParadigmSurvey(String name, int openType)
	{
		this.name = name == null ? "" : name;
		this.openType = openType;
		folder = new File(XtParadigmEnvironment.dataRoot(), this.name);
		read();
	}

	protected void read()
	{
		File file = new File(folder, XtParadigmEnvironment.SURVEY_FILE);
		if(name.isEmpty() || !file.isFile())
		{
			description = "No survey " + name + " in " + XtParadigmEnvironment.dataRoot().getPath();
			return;
		}
		try
		{
			for(String text : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			{
				String entry = text.trim();
				if(entry.isEmpty() || entry.startsWith("#")) continue;
				String[] parts = entry.split("\\s+", 5);
				switch(parts[0].toLowerCase())
				{
				case "description":
					description = entry.substring(parts[0].length()).trim();
					break;
				case "user":
					users.add(parts[1]);
					break;
				case "line":
					lines.add(new XtLineInfo(Long.parseLong(parts[1]), Long.parseLong(parts[2]), parts[3], parts.length > 4 ? parts[4] : ""));
					break;
				case "file":
					String path = entry.split("\\s+", 4)[3];
					File data = new File(path).isAbsolute() ? new File(path) : new File(folder, path);
					records.add(new XtParadigmFileRec(Long.parseLong(parts[1]), Integer.parseInt(parts[2]), records.size(), data));
					break;
				default:
					throw new IllegalArgumentException("Unknown entry: " + entry);
				}
			}
			open = true;
		}
		catch(Exception e)
		{
			description = "Survey " + name + " unreadable: " + e.getMessage();
			lines.clear();
			records.clear();
		}
	}

	/** @return true when the survey exists and the user may open it (every user when it names none) */
	public static boolean checkSurvey(String name, String user)
	{
		XtParadigmSurvey survey = new XtParadigmSurvey(name, 1);
		return survey.isOpen() && (survey.users.isEmpty() || survey.users.contains(user));
	}

	public boolean isOpen()
	{
		return open;
	}

	/** @return The survey's description, or why it is not open */
	public String getDescription()
	{
		return description;
	}

	public int getLineCount()
	{
		return lines.size();
	}

	public XtLineInfo getLine(int index)
	{
		return lines.get(index);
	}

	public XtParadigmFileRecList getFileRecords()
	{
		return records;
	}

	public XtParadigmFileRecList getFileRecList()
	{
		return records;
	}
}
