/*
 * Checks that the help board lists only the Board_Data rows whose category, language and state
 * match, and that tapping a row expands it. The test clears two singletons so that the database
 * and DocumentManager are built fresh. It then empties Board_Data and seeds five rows, of which
 * only two qualify. Next it asks AboutActivity for message 20 and builds BoardActivity from the
 * intent that message starts. It checks the title, the row count and the collapsed-then-expanded
 * content of the first row.
 */
package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallavio.android.AppHost;
import com.rallavio.android.R;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.NoticeType;
import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Message 20 opens the help board, which lists the Board_Data rows in use for its category and
 * language; a tap expands a row.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {

	@Test
	public void boardListsSeededRows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Setting the static instance fields to null makes the next getInstance/open build new
		// objects, rather than reuse ones left over from an earlier test.
		for (Class<?> c : new Class<?>[] { DocumentManager.class, DotNoteDatabaseHelper.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		SQLiteDatabase db = DotNoteDatabaseHelper.open(app);
		// Emptying the table first makes the count depend only on the rows seeded below.
		db.delete("Board_Data", null, null);
		// Of these five rows, only "Pairing a pen" and "Backing up" are Help, "en" and State 1, so
		// the list is expected to hold 2; "Korean help" fails on language, "A notice" on category
		// and "Deleted help" on state 0.
		seed(db, NoticeType.Help, "en", 1, "Pairing a pen");
		seed(db, NoticeType.Help, "ko", 1, "Korean help");
		seed(db, NoticeType.Notice, "en", 1, "A notice");
		seed(db, NoticeType.Help, "en", 0, "Deleted help");
		seed(db, NoticeType.Help, "en", 1, "Backing up");
		// Services are bound after the database reset, so they see the freshly opened helper.
		AppHost.bindServices(app);

		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		host.postMessage(20);
		// Idling runs the handler for message 20, which records the started BoardActivity intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(host).getNextStartedActivity();
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class, next).setup().get();
		assertEquals(board.getString(R.string.BOARD_HELP), ((TextView) board.findViewById(R.id.tb_title)).getText().toString());
		ListView list = (ListView) board.findViewById(R.id.lv_board);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Pairing a pen", ((TextView) row.findViewById(R.id.row_board_title)).getText().toString());
		// Content starts hidden; the click followed by getView with the same row rebinds it, and
		// the content is then VISIBLE.
		assertEquals(View.GONE, row.findViewById(R.id.row_board_content).getVisibility());
		list.performItemClick(row, 0, 0);
		row = list.getAdapter().getView(0, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.row_board_content).getVisibility());
	}

	/**
	 * Writes one Board_Data row: Category is the type's code, Content wraps the title in bold
	 * markup, and Create_Date is a fixed text timestamp.
	 */
	private static void seed(SQLiteDatabase db, NoticeType type, String lang, int state, String title) {
		ContentValues row = new ContentValues();
		row.put("Category", type.toCode());
		row.put("Title", title);
		row.put("Content", "<b>" + title + "</b>");
		row.put("Lang", lang);
		row.put("State", state);
		row.put("Create_Date", "2012-05-01 10:00:00");
		db.insert("Board_Data", null, row);
	}
}
