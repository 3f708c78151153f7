/*
 * Tests PenInfoActivity, reached the way a user reaches it. Setup clears the singletons, inserts a
 * pen row and a note tied to it through sequence = penId, opens DOTnotePreferenceActivity and
 * clicks the preference titled with the pen's folder name. It then builds PenInfoActivity from the
 * intent that started and polls for up to 15 seconds until the pen's name appears. The tests then
 * rename the pen and delete it, checking Pen_Info and the document table directly.
 */
package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.rallavio.android.AppHost;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPreferences;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.DocumentKind;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;
import com.rallavio.android.penhub.database.PenInfoAdaptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * A pen's entry in the preferences opens its info; rename and delete change Pen_Info.
 */
@RunWith(RobolectricTestRunner.class)
public class PenInfoActivityTest {
	private Application app;
	private int penId;
	private int docId;
	private PenInfoActivity info;

	@Before
	public void open() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each of these classes keeps a static "instance"; clearing it makes the next use build a
		// new one for this test's application.
		for (Class<?> c : new Class<?>[] { DocumentManager.class, DotNoteDatabaseHelper.class, AppPreferences.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		AppHost.bindServices(app);
		Notebook pen = new Notebook();
		// The nanoTime suffix makes the title unique, so only this pen's preference matches the
		// click loop.
		pen.folderName = "ADP601-" + System.nanoTime();
		pen.path = "00:11:22:33:44:77";
		penId = (int) new PenInfoAdaptor(app).insertPenInfo(pen);
		Document2 doc = new Document2();
		// The note's sequence holds the pen's row id, and the delete test expects the note to go
		// with the pen.
		doc.sequence = penId;
		doc.name = "Pen note";
		doc.kind = DocumentKind.Normal;
		docId = (int) new DocumentDao(app).insertDocument(doc);

		DOTnotePreferenceActivity prefs = Robolectric.buildActivity(DOTnotePreferenceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && pen.folderName.equals(((Preference) item).getTitle())) {
				// The click passes no view, and the loop goes on over the rest of the items.
				list.performItemClick(null, i, i);
			}
		}
		Intent next = shadowOf(prefs).getNextStartedActivity();
		assertEquals(PenInfoActivity.class.getName(), next.getComponent().getClassName());
		info = Robolectric.buildActivity(PenInfoActivity.class, next).setup().get();
		// The pen name shows only after posted work runs, so the loop idles the main looper and
		// sleeps 20 ms each round, failing after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (!pen.folderName.equals(info.penNameView.getText().toString())) {
			if (System.currentTimeMillis() > end) {
				fail("pen not shown");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void renameChangesPenName() {
		// The rename button reads the name field's text, so the field is edited first.
		info.penNameView.setText("My pen");
		info.findViewById(R.id.view_btn_chnage_pen_name).performClick();
		assertEquals("My pen", new PenInfoAdaptor(app).findPenInfoById(penId).displayName);
	}

	@Test
	public void deleteRemovesPenAndItsNotes() {
		info.findViewById(R.id.view_btn_delete_pen).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(new PenInfoAdaptor(app).findPenInfoById(penId));
		assertNull(new DocumentDao(app).findDocumentById(docId));
		assertTrue(info.isFinishing());
	}
}
