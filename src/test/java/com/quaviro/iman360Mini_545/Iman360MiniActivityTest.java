/*
 * Covers the launcher's start-up paths. With no version answer it unpacks the bundled book, and it
 * stays quiet when the server reports a version equal to its own. It offers an update when a newer
 * one is reported, refills a chapter folder that holds fewer pages than its meta claims, and shows
 * an error dialog for an unusable preface. Each test starts the app through AppTestSupport and
 * then checks several results. These are files under the book folder, the static BookShelf current
 * book and chapter, the next started activity, and whether the launcher is finishing.
 */
package com.quaviro.iman360Mini_545;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.Iman360MiniJNI;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import comicserver.ComicServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class Iman360MiniActivityTest {
	/**
	 * Folder of chapter 5451 of book 545; files are written here before start-up so the app finds
	 * a chapter left from an earlier run.
	 */
	private static final String CHAPTER = "/iman360MiniBook/data/b/545/5451/";

	@Test
	public void startWithNoServerUnpacksTheBundledBookAndOpensTheMainScreen() throws Exception {
		AppTestSupport.useAppStorage();
		// The value written to sr.mrk comes back as the chapter's current page sort rank, which
		// the assertions below expect to be 2.
		Iman360Util.writeFile(CHAPTER + "sr.mrk", "2");
		Iman360MiniActivity activity = AppTestSupport.startApp(AppTestSupport.nowhereURL());

		assertNotNull(Iman360Util.testifyFile(CHAPTER + "p3.png"));
		assertEquals(545, BookShelf.currentComicBook.id);
		assertEquals(5451, BookShelf.currentComicChapter.id);
		assertEquals(3, BookShelf.currentComicChapter.getComicPagesCount());
		assertEquals(2, BookShelf.currentComicChapter.getCurrentPageSortRank());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Iman360IndexTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		LinearLayout loading = (LinearLayout) activity.findViewById(R.id.LoadingScreenLinearLayout);
		TextView tip = (TextView) loading.getChildAt(1);
		// The first child of the loading layout must carry a top margin of 15 and the tip text a
		// top margin of 5, with black text.
		assertEquals(15, ((LinearLayout.LayoutParams) loading.getChildAt(0).getLayoutParams()).topMargin);
		assertEquals(5, ((LinearLayout.LayoutParams) tip.getLayoutParams()).topMargin);
		assertEquals(Color.BLACK, tip.getCurrentTextColor());
	}

	@Test
	public void aServerVersionEqualToTheAppsOffersNoUpdate() throws Exception {
		// A data folder holding versions.txt is served by ComicServer on the port of the URL
		// handed to the app. The version line therefore matches the app's own 1.0.0.
		File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		data.mkdirs();
		Files.writeString(new File(data, "versions.txt").toPath(), "android-mini-545 1.0.0 same.apk\n");
		String serviceURL = AppTestSupport.nowhereURL();
		ComicServer.main(new String[] { String.valueOf(new URL(serviceURL).getPort()), data.getPath() });

		Iman360MiniActivity activity = AppTestSupport.startApp(serviceURL);
		assertTrue(activity.isFinishing());
		// No dialog means no update was offered and start-up went on to finish.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void startWithTheServerOffersItsNewerVersionAndUsesItsNewerPreface() throws Exception {
		// With null the app is expected to receive version 1.1.0 and a preface with three chapters
		// up to 5453, as the assertions show.
		Iman360MiniActivity activity = AppTestSupport.startApp(null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本:1.0.0, 发现新版本:1.1.0, 是否更新?", shadowOf(update).getMessage().toString());
		assertEquals(3, BookShelf.currentComicBook.getComicChapterCount());
		assertEquals("第3话", BookShelf.currentComicBook.getComicChapter(5453).chapterName);
		// The newer preface is also written to the book's p.j, so a later start without the server
		// still sees chapter 5453.
		assertTrue(Iman360Util.readFileAsString(Iman360Util.testifyFile("/iman360MiniBook/data/b/545/p.j")).contains("\"id\":5453"));
		// Declining the update lets start-up continue; idling the main looper runs any work the
		// click queued before the started intent is read.
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Iman360IndexTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A second start is needed because the first launcher has finished; accepting the update
		// must fire a view intent for the APK link and finish.
		activity = AppTestSupport.startApp(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Iman360MiniJNI.getSomeThings() + "/download/iman360mini_545-1.1.0.apk", link.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aShortBundledChapterIsUnpackedAgainWithoutRewritingThePagesItHas() throws Exception {
		AppTestSupport.useAppStorage();
		// The meta claims three pages but lists none, and one page is already on disk, so the
		// chapter looks incomplete at start.
		Iman360Util.writeFile(CHAPTER + "p.j", "{\"total_files\":3,\"section\":{\"files\":[]}}");
		Iman360Util.writeFile(CHAPTER + "p1.png", "kept");
		Iman360MiniActivity activity = AppTestSupport.startApp(AppTestSupport.nowhereURL());

		// p1.png keeps its content while the missing p3.png is added, so unpacking leaves pages
		// that already exist.
		assertEquals("kept", Iman360Util.readFileAsString(Iman360Util.testifyFile(CHAPTER + "p1.png")));
		assertNotNull(Iman360Util.testifyFile(CHAPTER + "p3.png"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aBrokenPrefaceOrAMissingChapterEndsInTheErrorDialogWhoseOKEndsTheProcess() throws Exception {
		AppTestSupport.useAppStorage();
		// The first preface is cut-off JSON; the second parses but names only chapter 5452, so the
		// bundled chapter 5451 is absent from it.
		String[] prefaces = { "{\"cartoon\":{\"sections\":[", "{\"cartoon\":{\"sections\":[{\"id\":5452,\"title\":\"t\",\"total_files\":3,\"sorts\":2}]}}" };
		for (String preface : prefaces) {
			Iman360Util.writeFile("/iman360MiniBook/data/b/545/p.j", preface);
			// Killed-process records are cleared before each pass so wasKilled reflects only this
			// start.
			ShadowProcess.clearKilledProcesses();
			Iman360MiniActivity activity = AppTestSupport.startApp(AppTestSupport.nowhereURL());
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("应用程序格式错误, 无法启动应用程序!", shadowOf(error).getMessage().toString());
			// The launcher stays alive while the dialog is shown; only pressing OK ends the
			// process.
			assertFalse(activity.isFinishing());
			error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		}
	}
}
