/*
 * Checks the file-system helpers inside a temporary folder that JUnit makes for each test. It
 * covers creating subfolders, whose returned paths are absolute and end with the separator, and
 * listing folders and files in name order, as names or full paths and optionally recursing. It
 * also covers copying and deleting single files and whole trees. Because returned folder paths end
 * with the separator, the tests build child paths by plain string concatenation.
 */
package com.SoldeBex.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Tools_FileSystemTest
{
	@TempDir
	Path root;

	/**
	 * Creates any missing parent folders before writing, so nested paths such as picks/shot1 can
	 * be written in one call; returns the path as File normalises it.
	 */
	private String write(String path, String text) throws Exception
	{
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	@Test
	void confirmSubDirectoryExistsMakesTheFolderAndEndsWithTheSeparator()
	{
		String project = Tools_FileSystem.confirmSubDirectoryExists(root.toString(), "Line7");
		assertEquals(root.resolve("Line7").toAbsolutePath() + File.separator, project);
		assertTrue(Tools_FileSystem.exists_path(project));
		assertFalse(Tools_FileSystem.exists_file(project));
		// made twice: the same folder; a child appended to the returned path lands inside it
		assertEquals(project, Tools_FileSystem.confirmSubDirectoryExists(root.toString(), "Line7"));
		String picks = Tools_FileSystem.confirmSubDirectoryExists(project, "picks");
		assertEquals(project + "picks" + File.separator, picks);
	}

	@Test
	void listsFoldersAndFilesSortedByName() throws Exception
	{
		Tools_FileSystem.confirmSubDirectoryExists(root.toString(), "b");
		Tools_FileSystem.confirmSubDirectoryExists(root.toString(), "a");
		write(root + "/z.sgy", "1");
		write(root + "/a/in.txt", "2");

		assertEquals(List.of("a", "b"), Tools_FileSystem.subdirectories(root.toString(), false));
		assertEquals(root.resolve("a").toAbsolutePath() + File.separator, Tools_FileSystem.subdirectories(root.toString(), true).get(0));
		assertEquals(List.of("z.sgy"), Tools_FileSystem.files(root.toString(), false));
		// The third argument makes the listing recursive; the nested file comes first, with its
		// folder prefix, since a sorts before z.
		assertEquals(List.of("a" + File.separator + "in.txt", "z.sgy"), Tools_FileSystem.files(root.toString(), false, true));
		assertEquals(List.of(root.resolve("z.sgy").toAbsolutePath().toString()), Tools_FileSystem.files(root.toString(), true, false));
		// A folder that does not exist gives an empty list rather than an exception.
		assertTrue(Tools_FileSystem.subdirectories(root + "/missing", false).isEmpty());
	}

	@Test
	void copiesAndDeletesWholeFolders() throws Exception
	{
		String source = Tools_FileSystem.confirmSubDirectoryExists(root.toString(), "source");
		write(source + "picks/shot1/p.bin", "picks");
		String target = Tools_FileSystem.confirmSubDirectoryExists(root.toString(), "target");

		assertTrue(Tools_FileSystem.copySubdirectory(source, target, "picks"));
		assertEquals("picks", Files.readString(Path.of(target, "picks", "shot1", "p.bin")));

		String copy = target + "copy.bin";
		assertTrue(Tools_FileSystem.copyFile(source + "picks/shot1/p.bin", copy));
		assertTrue(Tools_FileSystem.deleteFile(copy));
		assertFalse(Tools_FileSystem.exists_file(copy));

		assertTrue(Tools_FileSystem.deletePathIfExists(source));
		assertFalse(Tools_FileSystem.exists_path(source));
		// A second delete of the same folder reports false because it is already gone.
		assertFalse(Tools_FileSystem.deletePathIfExists(source));
	}
}
