/*
 * Checks that ComicBookAdapter clears a recycled row's edit button when the row is reused for the
 * book currently on the shelf. A row is first made for another book, which tags its button with
 * that book. The row is then handed back as convertView for BookShelf.currentComicBook. The same
 * view must come back with no tag, image or click listener.
 */
package com.quaviro.iman360Mini_545.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quaviro.iman360Mini_545.AppTestSupport;
import com.quaviro.iman360Mini_545.R;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.comic.ComicBook;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComicBookAdapterTest {
	@Test
	public void aRowRecycledForTheBookBeingReadKeepsNoButtonOfTheBookItShowedBefore() throws Exception {
		// Starting the app fills BookShelf.currentComicBook, which is the adapter's second item.
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		ComicBook other = new ComicBook(546, 1, "另一本");
		ComicBookAdapter adapter = new ComicBookAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<ComicBook>(Arrays.asList(other, BookShelf.currentComicBook)), new ColorDrawable(Color.RED), v -> {});
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, list);
		ImageButton button = (ImageButton) row.findViewById(R.id.item_edit_btn);
		assertSame(other, button.getTag());

		// Passing the row as convertView makes the adapter reuse it; assertSame proves no new row
		// was inflated.
		assertSame(row, adapter.getView(1, row, list));
		assertNull(button.getTag());
		assertNull(button.getDrawable());
		assertFalse(button.hasOnClickListeners());
	}
}
