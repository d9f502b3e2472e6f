package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File and folder helpers. A folder path that these methods hand back ends with the separator, so
 * callers append a file or folder name to it directly.
 */
public class Tools_FileSystem
{
	public static boolean exists_file(String path)
	{
		// A null or empty path gives false instead of resolving against the working folder.
		if (path == null || path.isEmpty())
			return false;
		return new File(path).isFile();
	}

	public static boolean exists_path(String path)
	{
		if (path == null || path.isEmpty())
			return false;
		return new File(path).isDirectory();
	}

	/** Makes parent/child when it is missing; returns it with a closing separator, or null when it can't be made. */
	public static String confirmSubDirectoryExists(String parent, String child)
	{
		try {
			if (parent == null)
				return null;
			// With a null or empty child, the parent itself is checked and made.
			File directory = (child == null || child.isEmpty()) ? new File(parent) : new File(parent, child);
			// mkdirs also makes any missing parents. If it fails, for example because a file
			// already has that name, the method returns null.
			if (!directory.isDirectory() && !directory.mkdirs())
				return null;
			return withSeparator(directory.getAbsolutePath());
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** The sub-folders of path, sorted by name: their names, or with fullPath their paths ending with the separator. */
	public static ArrayList<String> subdirectories(String path, boolean fullPath)
	{
		ArrayList<String> list = new ArrayList<String>();
		// A missing or unreadable folder gives an empty list, never null.
		File[] children = (path == null) ? null : new File(path).listFiles(File::isDirectory);
		if (children == null)
			return list;
		// File sorts by path name using the platform's comparison, which ignores case on Windows
		// and respects it elsewhere.
		Arrays.sort(children);
		for (File child : children)
			list.add(fullPath ? withSeparator(child.getAbsolutePath()) : child.getName());
		return list;
	}

	public static ArrayList<String> files(String path, boolean fullPath)
	{
		return files(path, fullPath, false);
	}

	/** The files in path, sorted: names (relative to path when recursive) or absolute paths. */
	public static ArrayList<String> files(String path, boolean fullPath, boolean recursive)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (path != null)
			collectFiles(new File(path), "", fullPath, recursive, list);
		return list;
	}

	private static void collectFiles(File folder, String prefix, boolean fullPath, boolean recursive, ArrayList<String> list)
	{
		File[] children = folder.listFiles();
		if (children == null)
			return;
		Arrays.sort(children);
		for (File child : children) {
			// With fullPath, paths are absolute and the relative prefix is not used.
			if (child.isFile())
				list.add(fullPath ? child.getAbsolutePath() : prefix + child.getName());
			else if (recursive && child.isDirectory())
				collectFiles(child, prefix + child.getName() + File.separator, fullPath, true, list);
		}
	}

	public static boolean deleteFile(String path)
	{
		if (!exists_file(path))
			return false;
		return new File(path).delete();
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean deletePathIfExists(String path)
	{
		if (path == null || path.isEmpty())
			return false;
		File file = new File(path);
		if (!file.exists())
			return false;
		return deleteTree(file);
	}

	private static boolean deleteTree(File file)
	{
		// Children are deleted first because a folder must be empty before it can be deleted. A
		// child that fails does not stop the others, and the result is only the top-level delete.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null)
			for (File child : children)
				deleteTree(child);
		return file.delete();
	}

	public static boolean copyFile(String source, String destination)
	{
		try {
			// An existing destination file is overwritten.
			Files.copy(new File(source).toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** Copies sourceParent/name with all it holds to destinationParent/name. */
	public static boolean copySubdirectory(String sourceParent, String destinationParent, String name)
	{
		try {
			File source = new File(sourceParent, name);
			if (!source.isDirectory())
				return false;
			// Copies into an existing destination folder: files with the same name are overwritten
			// and other files are kept.
			copyTree(source, new File(destinationParent, name));
			return true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	private static void copyTree(File source, File destination) throws IOException
	{
		if (source.isDirectory()) {
			// If a destination folder can't be made, the copy stops and keeps whatever was already
			// copied.
			if (!destination.isDirectory() && !destination.mkdirs())
				throw new IOException("Cannot create " + destination);
			File[] children = source.listFiles();
			if (children != null)
				for (File child : children)
					copyTree(child, new File(destination, child.getName()));
		}
		else {
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public static String convertToUnixFileName(String path)
	{
		if (path == null)
			return null;
		return path.replace('\\', '/');
	}

	/** The last name of a path (a folder's own name even when the path ends with a separator). */
	public static String getObjectName(String path)
	{
		if (path == null)
			return null;
		// File drops a trailing separator, so "a/b/" gives "b".
		return new File(path).getName();
	}

	private static String withSeparator(String path)
	{
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
