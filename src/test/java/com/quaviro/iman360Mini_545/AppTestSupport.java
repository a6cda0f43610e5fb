package com.quaviro.iman360Mini_545;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quaviro.Iman360MiniJNI;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.config.Iman360Config;

import comicserver.ComicServer;

import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: starting the app from its launcher, and waiting for its threads.
 */
public class AppTestSupport {
	private static boolean comicServerStarted = false;

	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Tests give up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Running the main looper delivers work that the app's background threads have posted,
			// and the sleep gives those threads time to run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// This runs whatever the step that met the condition posted after itself.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Points the app's storage at this test's files folder, as the launcher's onCreate does. */
	public static void useAppStorage() {
		Iman360MiniActivity.appInstallFilePath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
	}

	/** Opens view 1 for book 545 and waits until its chapter list is filled. */
	public static ListView openChapterList() throws Exception {
		Intent intent = new Intent().putExtra("id", 545);
		final Iman360ComicbookActivity book = Robolectric.buildActivity(Iman360ComicbookActivity.class, intent).setup().get();
		waitFor(() -> book.findViewById(R.id.comicbook_view_progressbar).getVisibility() == View.GONE);
		ListView chapters = (ListView) book.findViewById(R.id.comicbook_view_list_container);
		// The list has no child rows until they are populated, so getChildAt would return null.
		shadowOf(chapters).populateItems();
		return chapters;
	}

	/** An address on this machine where nothing listens. */
	public static String nowhereURL() throws Exception {
		// Port 0 takes a free port, and closing the socket leaves nothing listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://localhost:" + socket.getLocalPort();
		}
	}

	/**
	 * Creates the launcher activity with the comic service at serviceURL, or at the address that
	 * the native library gives, where the comic server stand-in is then started; waits until its
	 * loading task has ended in a screen or a dialog.
	 */
	public static Iman360MiniActivity startApp(String serviceURL) throws Exception {
		// BookShelf and dialog statics outlive an activity, so each start clears what an earlier
		// test left.
		BookShelf.finalizeInstance();
		BookShelf.currentComicBook = null;
		BookShelf.currentComicChapter = null;
		ShadowDialog.reset();
		final ActivityController<Iman360MiniActivity> controller = Robolectric.buildActivity(Iman360MiniActivity.class);
		// The URL has to be set before setup, because creating the launcher starts its loading.
		Iman360Config.restfulServiceURL = serviceURL != null ? serviceURL : Iman360MiniJNI.getSomeThings();
		if (serviceURL == null && !comicServerStarted) {
			ComicServer.main(new String[] { String.valueOf(new URL(Iman360Config.restfulServiceURL).getPort()) });
			comicServerStarted = true;
		}
		final Iman360MiniActivity activity = controller.setup().get();
		// The launcher finishes when it moves on to a screen, or it shows a dialog when loading
		// fails.
		waitFor(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null);
		return activity;
	}
}
