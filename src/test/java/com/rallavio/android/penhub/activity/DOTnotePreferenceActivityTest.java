/*
 * Exercises DOTnotePreferenceActivity: the checkbox preferences that toggle AppPreferences, and
 * the backup and restore of the note database with its page files. Each test resets the database
 * helper and preference singletons, then starts the activity. It also swaps in a handler that
 * records every message-144 alert text before passing the message on. The backup and restore tests
 * first symlink the device's fixed database path to Robolectric's database folder; the After
 * method removes that link. click finds a preference by title, confirm presses the latest dialog's
 * positive button, and background threads are joined or polled with 15-second limits.
 */
package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minobex.util.DateUtils;
import com.rallavio.android.AppHost;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.AppPreferences;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.DocumentKind;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;
import com.rallavio.android.penhub.database.PenInfoAdaptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The preference checkboxes reach AppPreferences; backup to storage, then restore.
 */
@RunWith(RobolectricTestRunner.class)
public class DOTnotePreferenceActivityTest {
	// The app reads and writes its database at the device's fixed path; Robolectric keeps it elsewhere.
	private static final Path DEVICE_DB_DIR = Paths.get("/data/data/com.rallavio.android/databases");

	private Application app;
	private DOTnotePreferenceActivity activity;
	/**
	 * Alert texts in the order their 144 messages arrived; the restore test reads index 1 as the
	 * second alert.
	 */
	private final List<String> alerts = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Nulling both singletons gives each test a new database helper and preferences object, so
		// the defaults asserted below hold.
		for (Class<?> c : new Class<?>[] { DotNoteDatabaseHelper.class, AppPreferences.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		AppHost.bindServices(app);
		activity = Robolectric.buildActivity(DOTnotePreferenceActivity.class).setup().get();
		// Robolectric's showDialog(id, args) calls onCreateDialog(id) only, so the alerts are read from the
		// messages that show them.
		activity.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message 144 carries its text under "KEY_MESSAGE"; every message is still
				// forwarded to activity.handleMessage, so the activity behaves as before.
				if (msg.what == 144) {
					alerts.add(msg.getData().getString("KEY_MESSAGE"));
				}
				activity.handleMessage(msg);
			}
		};
		// Runs the messages queued while the activity started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unlink() throws Exception {
		// Deleting the path removes the symbolic link itself, not the database folder it points
		// to.
		Files.deleteIfExists(DEVICE_DB_DIR);
	}

	@Test
	public void checkboxesChangeAppPreferences() {
		AppPreferences prefs = AppPreferences.getInstance(app);
		// Both options start on; each click toggles one, so a second click on 02_03 turns
		// auto-connect back on.
		assertTrue(prefs.isAutoConnect());
		assertTrue(prefs.isStreamingAlwaysOnTop());
		click(activity.getString(R.string.PREFERENCE_CATEGORY_02_03));
		assertFalse(prefs.isAutoConnect());
		click(activity.getString(R.string.PREFERENCE_CATEGORY_03_01));
		assertFalse(prefs.isStreamingAlwaysOnTop());
		click(activity.getString(R.string.PREFERENCE_CATEGORY_02_03));
		assertTrue(prefs.isAutoConnect());
	}

	@Test
	public void restoreBringsBackANoteDeletedAfterTheBackup() throws Exception {
		// The link has to exist before the backup, because the copy goes through the device path.
		linkDeviceDatabase();

		Notebook pen = new Notebook();
		pen.folderName = "ADP601-0009";
		pen.path = "00:11:22:33:44:99";
		Document2 doc = new Document2();
		// The document's sequence holds the inserted pen-info row id, tying the note to this pen.
		doc.sequence = (int) new PenInfoAdaptor(app).insertPenInfo(pen);
		// nanoTime gives each run a distinct name, so the name comparison after restore matches
		// this note only.
		doc.name = "Kept " + System.nanoTime();
		doc.kind = DocumentKind.Normal;
		int id = (int) new DocumentDao(app).insertDocument(doc);
		// The page file sits under the inbox in pen folder, then document id, so the restore has
		// to bring back a file as well as rows.
		File page = new File(AppPaths.inboxDir + "/ADP601-0009/" + id + "/1.xds");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), new byte[] { 1, 2, 3 });

		click(activity.getString(R.string.PREFERENCE_CATEGORY_05_01));
		confirm();
		// Backup runs on the penhubSettings thread; the test waits for it to finish, then idles to
		// deliver its alert message.
		activity.penhubSettings.join(15000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(activity.getString(R.string.MSG_APP_BACKUP_COMPLETE_01)), alerts);

		// The note and its file are removed after the backup, so only the restore can bring them
		// back.
		assertTrue(new DocumentDao(app).deleteDocument(id));
		assertTrue(page.delete());
		assertNull(new DocumentDao(app).findDocumentById(id));

		click(activity.getString(R.string.PREFERENCE_CATEGORY_05_02));
		confirm();
		// The thread asks again with the backup's date and waits for the answer.
		long end = System.currentTimeMillis() + 15000;
		// Restore asks a second question from its own thread and blocks; polling until the
		// connector thread is WAITING ensures the second dialog exists before it is read.
		while (activity.connector.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message is compared against the format text up to its first %s, because the rest
		// holds the backup's date.
		assertTrue(String.valueOf(shadowOf(ask).getMessage()).startsWith(activity.getString(R.string.MSG_APP_RESTORE_CHECK_FORMAT).split("%s")[0]));
		confirm();
		activity.connector.join(15000);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 0 is the backup alert, so index 1 is the restore result.
		assertEquals(activity.getString(R.string.MSG_APP_RESTORE_COMPLETE_01), alerts.get(1));

		Document2 back = new DocumentDao(app).findDocumentById(id);
		assertNotNull(back);
		assertEquals(doc.name, back.name);
		assertTrue(page.exists());
	}

	/**
	 * A backup made with database version 1 is upgraded as it is restored, and opens again after a
	 * restart.
	 */
	@Test
	public void restoringAnOlderBackupUpgradesIt() throws Exception {
		linkDeviceDatabase();
		// The temp file is deleted straight away so that openOrCreateDatabase creates a new
		// database at that name; deleteOnExit removes it after the run.
		File v1 = File.createTempFile("DOTnote-v1", ".db");
		v1.delete();
		v1.deleteOnExit();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(v1, null);
		// A version 1 schema with Pen_Info and Page_Data and one pen row, which restore has to
		// upgrade to the current layout.
		old.execSQL("CREATE TABLE Pen_Info (Idx INTEGER PRIMARY KEY, Pen_Name TEXT, Pen_Serial TEXT, Pen_Serial64 INTEGER"
				+ ", Device_Address TEXT, State INTEGER, Create_Date INTEGER, Modify_Date INTEGER)");
		old.execSQL("CREATE TABLE Page_Data (Idx INTEGER PRIMARY KEY, File_Path TEXT)");
		old.execSQL("INSERT INTO Pen_Info (Pen_Serial, Create_Date) VALUES (?, ?)",
				new Object[] { "ADP601-0001", DateUtils.getCurrentTime() });
		old.setVersion(1);
		old.close();

		// The second argument is the backup's database version; after restoring, the single pen
		// row is readable through PenInfoAdaptor.
		DotNoteDatabaseHelper.restore(new FileInputStream(v1), 1);
		assertEquals(1, new PenInfoAdaptor(app).listPenInfo().size());

		// A restart builds a new helper over the restored file.
		Field instance = DotNoteDatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((DotNoteDatabaseHelper) instance.get(null)).close();
		instance.set(null, null);
		assertEquals(1, new PenInfoAdaptor(app).listPenInfo().size());
	}

	/** Links the database path DotNoteDatabaseHelper copies to, as on a device, to Robolectric's database folder. */
	private void linkDeviceDatabase() throws Exception {
		// The helper's open database path shows where Robolectric keeps the files, and its parent
		// folder becomes the link target.
		File db = new File(DotNoteDatabaseHelper.open(app).getPath());
		Files.createDirectories(DEVICE_DB_DIR.getParent());
		// createSymbolicLink fails if the path already exists, so any leftover link is removed
		// first.
		Files.deleteIfExists(DEVICE_DB_DIR);
		Files.createSymbolicLink(DEVICE_DB_DIR, db.getParentFile().toPath());
	}

	/**
	 * Finds the first list item that is a Preference with exactly this title and clicks it with a
	 * null view, then idles so the click's effects run. If no title matches, it throws
	 * AssertionError.
	 */
	private void click(String title) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Preference && title.equals(((Preference) adapter.getItem(i)).getTitle())) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + title);
	}

	/**
	 * Presses the positive button of the most recently shown AlertDialog, then idles so its
	 * handler runs.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
