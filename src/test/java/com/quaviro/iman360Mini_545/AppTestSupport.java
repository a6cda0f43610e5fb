package com.quaviro.iman360Mini_545;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.config.Iman360Config;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: starting the app from its launcher, and waiting for its threads.
 */
public class AppTestSupport {
	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An address on this machine where nothing listens. */
	public static String nowhereURL() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://localhost:" + socket.getLocalPort();
		}
	}

	/**
	 * Creates the launcher activity with the comic service at serviceURL (null: the address the
	 * native library gives), and waits until its loading task has ended in a screen or a dialog.
	 */
	public static Iman360MiniActivity startApp(String serviceURL) throws Exception {
		BookShelf.finalizeInstance();
		BookShelf.currentComicBook = null;
		BookShelf.currentComicChapter = null;
		final ActivityController<Iman360MiniActivity> controller = Robolectric.buildActivity(Iman360MiniActivity.class);
		if (serviceURL != null)
			Iman360Config.restfulServiceURL = serviceURL;
		final Iman360MiniActivity activity = controller.setup().get();
		waitFor(() -> activity.isFinishing() || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		return activity;
	}
}
