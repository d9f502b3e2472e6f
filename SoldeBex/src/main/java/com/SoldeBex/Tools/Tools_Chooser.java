package com.SoldeBex.Tools;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File dialogs that open in the folder where the user last chose something, and remember the
 * folder of each choice. Each returns null when the user cancels.
 */
public class Tools_Chooser
{
	/**
	 * Shared by every dialog, so a choice in any one of them moves where the next one opens. It is
	 * null until the first choice.
	 */
	protected static String currentPath = null;

	/** Opens the chooser in the remembered folder. */
	public static void prepareCurrentPath(JFileChooser chooser)
	{
		// A remembered folder that no longer exists is ignored, and the chooser opens in its own
		// default folder.
		if (currentPath != null && new File(currentPath).isDirectory())
			chooser.setCurrentDirectory(new File(currentPath));
	}

	/** Remembers the folder the chooser is in (the chosen folder itself, when folders are chosen). */
	public static void saveCurrentPath(JFileChooser chooser)
	{
		File selected = chooser.getSelectedFile();
		File folder = chooser.getCurrentDirectory();
		// When folders are being chosen, the chosen folder itself is remembered, so the next
		// dialog opens inside it rather than beside it.
		if (selected != null && chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY && selected.isDirectory())
			folder = selected;
		else if (selected != null && selected.getAbsoluteFile().getParentFile() != null)
			folder = selected.getAbsoluteFile().getParentFile();
		if (folder != null)
			currentPath = folder.getAbsolutePath();
	}

	public static String getFileName()
	{
		return getFileName(null, null);
	}

	public static String getFileName(String title, FileNameExtensionFilter filter)
	{
		JFileChooser chooser = createChooser(title, JFileChooser.FILES_ONLY);
		if (filter != null)
			chooser.setFileFilter(filter);
		// A cancel or an error returns null and leaves the remembered folder unchanged.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		saveCurrentPath(chooser);
		return chooser.getSelectedFile().getAbsolutePath();
	}

	public static ArrayList<String> getFileNames(FileNameExtensionFilter filter)
	{
		JFileChooser chooser = createChooser(null, JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		if (filter != null)
			chooser.setFileFilter(filter);
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		saveCurrentPath(chooser);
		ArrayList<String> names = new ArrayList<String>();
		for (File file : chooser.getSelectedFiles())
			names.add(file.getAbsolutePath());
		return names;
	}

	/** A file name to save to; a suffix (such as "txt") filters the files shown. */
	public static String getSaveFileName(String suffix)
	{
		JFileChooser chooser = createChooser(null, JFileChooser.FILES_ONLY);
		// A suffix made only of dots adds no filter. A leading dot is dropped, so ".txt" and "txt"
		// give the same filter.
		if (suffix != null && suffix.replace(".", "").length() > 0) {
			String extension = suffix.startsWith(".") ? suffix.substring(1) : suffix;
			chooser.setFileFilter(new FileNameExtensionFilter(extension, extension));
		}
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		saveCurrentPath(chooser);
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/** A folder, returned with a closing separator. */
	public static String getDirectory(String title)
	{
		JFileChooser chooser = createChooser(title, JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		saveCurrentPath(chooser);
		String path = chooser.getSelectedFile().getAbsolutePath();
		// The closing separator lets callers append names directly.
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	protected static JFileChooser createChooser(String title, int mode)
	{
		JFileChooser chooser = new JFileChooser();
		prepareCurrentPath(chooser);
		chooser.setFileSelectionMode(mode);
		if (title != null && !title.isEmpty())
			chooser.setDialogTitle(title);
		return chooser;
	}
}
