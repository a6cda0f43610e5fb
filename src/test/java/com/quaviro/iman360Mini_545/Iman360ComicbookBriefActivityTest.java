/*
 * Checks the brief tab after startApp has loaded book 545. It shows the current book's title with
 * its first chapter, the author, status, latest chapter, update time and introduction, plus an
 * AdMogoLayout banner two levels down in adview_layout. It then checks that the read button starts
 * the reader for book 545 chapter 5451, the website button starts view 12, and Back asks before
 * ending the process.
 */
package com.quaviro.iman360Mini_545;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admogo.AdMogoLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class Iman360ComicbookBriefActivityTest {
	private static String text(Iman360ComicbookBriefActivity brief, int id) {
		return ((TextView) brief.findViewById(id)).getText().toString();
	}

	@Test
	public void briefShowsTheCurrentBookAndLeadsToTheReaderTheWebsiteAndExit() throws Exception {
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		Iman360ComicbookBriefActivity brief = Robolectric.buildActivity(Iman360ComicbookBriefActivity.class).setup().get();

		assertEquals("星海漫游记-第1话", text(brief, R.id.comicbook_view_title_text));
		assertEquals("林小舟", text(brief, R.id.item_info_author_value));
		assertEquals("连载中", text(brief, R.id.item_info_status_value));
		assertEquals("第2话", text(brief, R.id.item_info_latest_update_to_value));
		assertEquals("2012-05-01 10:00:00", text(brief, R.id.item_info_latest_update_time_value));
		assertTrue(text(brief, R.id.comicbook_introduction_textview).startsWith("少年阿航"));
		assertTrue(((LinearLayout) ((LinearLayout) brief.findViewById(R.id.adview_layout)).getChildAt(0)).getChildAt(0) instanceof AdMogoLayout);

		brief.findViewById(R.id.readnow_imgbutton).performClick();
		Intent reader = shadowOf(brief).getNextStartedActivity();
		assertEquals(Iman360ComicReadActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(545, reader.getIntExtra("bookID", -1));
		assertEquals(5451, reader.getIntExtra("chapterID", -1));

		brief.findViewById(R.id.goto_iman360_website_btn).performClick();
		assertEquals(Iman360WebsiteActivity.class.getName(), shadowOf(brief).getNextStartedActivity().getComponent().getClassName());

		// onKeyDown is called directly with a Back down event, because that is where the screen
		// opens its exit question.
		brief.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出程序吗?", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work posted by the positive button run before the test
		// checks that ShadowProcess recorded the kill of this process.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
