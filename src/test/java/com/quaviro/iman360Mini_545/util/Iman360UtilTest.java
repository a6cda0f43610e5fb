/*
 * Checks Iman360Util's file helpers on app storage set before each test. prepareFile creates
 * folders and files, and testifyFile returns null for absent paths. Further tests cover listing a
 * folder's entries by name pattern and kind, deleting a folder tree, and writing and reading text
 * and bytes. The last splits paths into folder and name and counts lines in text.
 */
package com.quaviro.iman360Mini_545.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaviro.iman360Mini_545.AppTestSupport;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Iman360UtilTest {
	@Before
	public void useAppStorage() {
		AppTestSupport.useAppStorage();
	}

	/**
	 * A sorted set makes the comparisons independent of the order the file system lists entries
	 * in.
	 */
	private static TreeSet<String> names(List<File> files) {
		TreeSet<String> names = new TreeSet<String>();
		for (File file : files)
			names.add(file.getName());
		return names;
	}

	@Test
	public void prepareFileMakesFoldersAndFilesAndGivesTheFolderForAPathEndingInSlash() {
		File file = Iman360Util.prepareFile("/t/a/b/c.j");
		assertTrue(file.isFile());
		assertEquals(file, Iman360Util.testifyFile("/t/a/b/c.j"));
		// A trailing slash makes prepareFile create a folder and return it, named after the last
		// path element.
		File folder = Iman360Util.prepareFile("/t/d/e/");
		assertTrue(folder.isDirectory());
		assertEquals("e", folder.getName());
		assertNull(Iman360Util.testifyFile("/t/missing"));
	}

	@Test
	public void filesUnderAFolderMatchItsPatternAndKeepFoldersOrFilesOrBoth() {
		Iman360Util.prepareFile("/t/12/");
		Iman360Util.prepareFile("/t/x/");
		Iman360Util.prepareFile("/t/1.j");
		Iman360Util.prepareFile("/t/a.txt");
		File folder = Iman360Util.testifyFile("/t/");
		// The third argument picks the kind: 1 keeps folders, 2 files, -1 both; the pattern
		// filters names, so x and a.txt drop out here.
		assertEquals(new TreeSet<String>(List.of("12")), names(Iman360Util.getFilesUnderFolder(folder, "[0-9]+", 1)));
		assertEquals(new TreeSet<String>(List.of("1.j")), names(Iman360Util.getFilesUnderFolder(folder, "^[0-9]+\\.j$", 2)));
		// The folder can also be given as a path string; a null pattern keeps every name.
		assertEquals(new TreeSet<String>(List.of("1.j", "a.txt")), names(Iman360Util.getFilesUnderFolder("/t/", null, 2)));
		assertEquals(new TreeSet<String>(List.of("12", "x", "1.j", "a.txt")), names(Iman360Util.getFilesUnderFolder(folder, null, -1)));
		// A missing folder gives null rather than an empty list.
		assertNull(Iman360Util.getFilesUnderFolder("/t/missing/", null, -1));
	}

	@Test
	public void removeDirDeletesAFolderWithAllItHolds() {
		Iman360Util.writeFile("/t/a/b/c.j", "c");
		Iman360Util.writeFile("/t/a/d.j", "d");
		// The folder goes with its nested files, while the parent /t/ is kept.
		assertTrue(Iman360Util.removeDir(Iman360Util.testifyFile("/t/a/")));
		assertNull(Iman360Util.testifyFile("/t/a/"));
		assertTrue(Iman360Util.testifyFile("/t/").isDirectory());
	}

	@Test
	public void writtenTextAndBytesReadBackAndAnEmptyFileReadsAsNull() {
		assertTrue(Iman360Util.writeFile("/t/w/s.j", "{\"title\":\"第1话\"}"));
		assertEquals("{\"title\":\"第1话\"}", Iman360Util.readFileAsString(Iman360Util.testifyFile("/t/w/s.j")));
		assertTrue(Iman360Util.writeFile("/t/w/s.j", "2"));
		assertEquals("2", Iman360Util.readFileAsString(Iman360Util.testifyFile("/t/w/s.j")));
		assertTrue(Iman360Util.writeFile("/t/w/b.bin", new byte[] { 'o', 'k' }));
		assertEquals("ok", Iman360Util.readFileAsString(Iman360Util.testifyFile("/t/w/b.bin")));
		Iman360Util.prepareFile("/t/w/empty.j");
		// A file with no content reads as null, not as an empty string.
		assertNull(Iman360Util.readFileAsString(Iman360Util.testifyFile("/t/w/empty.j")));
	}

	@Test
	public void pathsSplitIntoFolderAndNameAndTextCountsItsLines() {
		// The name part is the text after the last slash, for URLs too: empty for a folder path,
		// null when there is no slash.
		assertEquals("c.j", Iman360Util.parseFileNamePart("http://x/a/b/c.j"));
		assertEquals("/a/b/", Iman360Util.parseFileDirPart("/a/b/c.j"));
		assertEquals("", Iman360Util.parseFileNamePart("/a/b/"));
		assertNull(Iman360Util.parseFileNamePart("c.j"));
		assertNull(Iman360Util.parseFileDirPart("c.j"));

		// \r\n, \r and \n each end a line, giving 4. "a\n\n" gives 1, so trailing empty lines add
		// nothing, and empty text counts as one line.
		assertEquals(4, Iman360Util.countLines("a\r\nb\rc\nd"));
		assertEquals(1, Iman360Util.countLines("a\n\n"));
		assertEquals(1, Iman360Util.countLines(""));
	}
}
