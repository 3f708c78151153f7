/*
 * Robolectric tests of MyBox's received-note rows and the OutBox list they open. seed() stores one
 * .tgc file and row for each of four ages, 0, 3, 20 and 60 days, so each period holds exactly one
 * of them. openPeriod() finds the MyBox row of a period, clicks it, and builds the OutBoxActivity
 * from the intent it starts. The tests then check which files each list shows and what Delete
 * removes. insert(), writeTgc() and clickOk() are package-visible statics that other tests can
 * use.
 */
package com.rallavio.android.penhub.activity;

import static com.rallavio.android.penhub.activity.MyBoxActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.rallavio.android.AppHost;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.OutBoxData;
import com.rallavio.android.penhub.data.StorageType;
import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;
import com.rallavio.android.penhub.database.OutBoxManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * MyBox's received-note rows open the OutBox list of their period (message 22), and the
 * list's Delete removes the checked files' rows and files.
 */
@RunWith(RobolectricTestRunner.class)
public class OutBoxActivityTest {
	private Application app;
	/**
	 * The database and OutBox folder outlive a test, so a nanoTime tag keeps each run's file names
	 * apart from earlier rows.
	 */
	private final String tag = "r" + System.nanoTime();
	private final StorageType[] kinds = { StorageType.OutBoxToday, StorageType.OutBoxRecent7,
			StorageType.OutBoxRecent30, StorageType.OutBoxOld };
	/**
	 * daysAgo[i] falls inside kinds[i]: 3 is within seven days, 20 within thirty, and 60 is older.
	 */
	private final int[] daysAgo = { 0, 3, 20, 60 };
	private final OutBoxData[] rows = new OutBoxData[4];

	@Before
	public void seed() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHost.bindServices(app);
		for (int i = 0; i < rows.length; i++) {
			rows[i] = insert(app, tag + "_" + i + ".tgc", daysAgo[i]);
		}
	}

	@Test
	public void listGroupsByPeriod() throws Exception {
		MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class).setup().get();
		for (int i = 0; i < kinds.length; i++) {
			List<String> names = names(openPeriod(box, kinds[i]));
			for (int j = 0; j < rows.length; j++) {
				// Each period list must contain its own seeded row and none of the other three, so
				// only i == j may be true.
				assertEquals(kinds[i] + " " + names, i == j, names.contains(rows[j].fileName));
			}
		}
	}

	@Test
	public void deleteRemovesRowAndFile() throws Exception {
		MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class).setup().get();
		OutBoxActivity list = openPeriod(box, StorageType.OutBoxRecent7);
		int position = names(list).indexOf(rows[1].fileName);
		// The title bar's right button is pressed before the row is checked, then the bottom
		// button and OK confirm the delete.
		list.findViewById(R.id.btn_title_right).performClick();
		list.listView.setItemChecked(position, true);
		list.findViewById(R.id.buttom_button_02).performClick();
		clickOk();
		// The delete runs asynchronously, so this polls until the row is gone from OutBoxManager.
		waitUntil(() -> new OutBoxManager(app).getOutBox(rows[1].index) == null);
		assertFalse(new File(rows[1].filePath).exists());
		// The 20-day file is in another period and must stay on disk.
		assertTrue(new File(rows[2].filePath).exists());
	}

	private OutBoxActivity openPeriod(MyBoxActivity box, StorageType kind) throws Exception {
		waitUntil(() -> position(box, kind) >= 0);
		int position = position(box, kind);
		// The item is clicked by position alone, with no item view.
		box.listView.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(box).getNextStartedActivity();
		assertEquals(OutBoxActivity.class.getName(), next.getComponent().getClassName());
		OutBoxActivity list = Robolectric.buildActivity(OutBoxActivity.class, next).setup().get();
		waitUntil(() -> list.listView.getAdapter() != null);
		return list;
	}

	private static int position(MyBoxActivity box, StorageType kind) {
		// Returns -1 while the adapter is unset or still lacks the row, which lets openPeriod()
		// poll with it.
		for (int i = 0; box.adapter != null && i < box.adapter.getCount(); i++) {
			if (((MyBoxCursorData) box.adapter.getItem(i)).kind == kind) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> names(OutBoxActivity list) {
		List<String> names = new ArrayList<String>();
		ListView view = list.listView;
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			names.add(((OutBoxData) view.getAdapter().getItem(i)).fileName);
		}
		return names;
	}

	static void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A received .tgc in OutBox/ with its row, created the given number of days ago. */
	static OutBoxData insert(Application app, String name, int daysAgo) throws Exception {
		File file = new File(AppPaths.outboxDir, name);
		writeTgc(file);
		OutBoxData data = new OutBoxData();
		data.fileName = name;
		data.filePath = file.getPath();
		data.size = file.length();
		data.count = 2;
		// insertItem returns the new row's id as a long; it is narrowed to int to match the index
		// field.
		data.index = (int) new OutBoxManager(app).insertItem(data);
		// daysAgo * 86400000L is computed in long: 60 days is 5,184,000,000 ms, past the int
		// range.
		String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		// The row is inserted with its own creation date, then moved back to the wanted age by
		// SQL.
		DotNoteDatabaseHelper.open(app).execSQL("UPDATE OutBox_Data SET Create_Date=? WHERE Idx=?",
				new Object[] { created, data.index });
		return data;
	}

	/**
	 * Two pages in the record layout of TgcDocumentTest: page 100 with one stroke, page 500 with
	 * two.
	 */
	static void writeTgc(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(2);
		out.writeShort(0);
		out.writeShort(1);
		out.writeLong(0L);
		out.writeLong(2L);
		// Two records of this block name page 500 and one names page 100, giving page 100 one
		// stroke and page 500 two.
		long[] pages = { 500L, 100L, 500L };
		for (long page : pages) {
			for (int p = 0; p < 2; p++) {
				out.writeByte(3);
				out.writeShort(0);
				out.writeLong(0L);
				out.writeLong(page);
				// Each record writes x 300 then 310, y 400 then 410, and a constant 60.
				out.writeShort(300 + 10 * p);
				out.writeShort(400 + 10 * p);
				out.writeByte(60);
			}
			out.writeByte(4);
			out.writeShort(0);
		}
		// The OutBox folder may not exist yet in a fresh test environment, so it is created first.
		file.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(bytes.toByteArray());
		stream.close();
	}
}
