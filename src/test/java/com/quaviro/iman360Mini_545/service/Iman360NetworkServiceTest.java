/*
 * Checks Iman360NetworkService.downloadImage against ComicServer serving a folder in the app
 * cache. A page present on the server is saved byte for byte at the given local path and the call
 * returns true. A request for an absent page returns false and leaves no file.
 */
package com.quaviro.iman360Mini_545.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaviro.iman360Mini_545.AppTestSupport;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import comicserver.ComicServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Iman360NetworkServiceTest {
	@Test
	public void anImageIsFetchedByItsOwnURLAndAnErrorAnswerSavesNothing() throws Exception {
		AppTestSupport.useAppStorage();
		File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
		File page = new File(data, "Pages/P1.png");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), new byte[] { 1, 2, 3 });
		String serverURL = AppTestSupport.nowhereURL();
		// ComicServer takes a port and a data folder; the port comes from the URL so the request
		// URLs below reach it.
		ComicServer.main(new String[] { String.valueOf(new URL(serverURL).getPort()), data.getPath() });
		Iman360NetworkService images = Iman360NetworkService.getInstance();

		assertTrue(images.downloadImage(serverURL + "/Pages/P1.png", "/saved/p1.png"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Iman360Util.testifyFile("/saved/p1.png").toPath()));
		// P2.png is not in the data folder, so the server's error answer must produce no file.
		assertFalse(images.downloadImage(serverURL + "/Pages/P2.png", "/saved/p2.png"));
		assertNull(Iman360Util.testifyFile("/saved/p2.png"));
	}
}
