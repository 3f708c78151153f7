/*
 * Seeds one pen notebook, one document with one page row and empty data and preview files, and one
 * outbox item. It then checks how MyBoxCursorData lists them, that deleteItems removes rows and
 * files, and that commitPage leaves a temporary page in place. clear undoes the seed after each
 * test.
 */
package com.rallavio.android.penhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minobex.document.model.Page;
import com.minobex.document.model.StrokeSession;
import com.minobex.serialize.SerializeUtil;
import com.rallavio.android.R;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.DocumentKind;
import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.OutBoxData;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.data.StorageType;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.penhub.database.OutBoxManager;
import com.rallavio.android.penhub.database.PageDataAdaptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A note seeded through DocumentManager and the DAOs, as MyBox lists it and as Delete removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentManagerTest {
	private Application app;
	private DocumentManager manager;
	private Document2 doc;
	private PageData page;
	private OutBoxData outbox;

	@Before
	public void seed() throws Exception {
		app = RuntimeEnvironment.getApplication();
		manager = DocumentManager.getInstance(app);
		// The commit test calls this again with the same id and address, so both get this
		// notebook.
		Notebook pen = manager.getOrCreateNotebook((1L << 32) + 1001, "00:11:22:33:44:55");
		doc = new Document2();
		doc.sequence = pen.index;
		doc.name = "Meeting";
		doc.kind = DocumentKind.Normal;
		// The insert returns the new row id, which is cast to int for the model field.
		doc.id = (int) new DocumentDao(app).insertDocument(doc);
		page = new PageData();
		page.number = pen.index;
		page.title = "guid-1";
		page.subtitle = "1.1.1.1";
		page.timestamp = 1L;
		// Creates empty files at the paths PageData builds for this notebook, this document and
		// timestamp 1.
		page.filePath = touch(PageData.buildDataPath(pen, doc, 1L, false));
		page.thumbPath = touch(PageData.buildPreviewPath(pen, doc, 1L));
		page.index = (int) new PageDataAdaptor(app).insertPage(page, doc);
		page.count = doc.id;
		page.kind = FileKind.Normal;
		outbox = new OutBoxData();
		outbox.fileName = "received.pgc";
		// An empty file for the received item, placed under AppPaths.outboxDir.
		outbox.filePath = touch(AppPaths.outboxDir + "/received.pgc");
		outbox.count = 2;
		outbox.index = (int) new OutBoxManager(app).insertItem(outbox);
	}

	/** The database and the files outlive a test in this runner. */
	@After
	public void clear() {
		// Each row is deleted by the index saved in seed, and then its file.
		new OutBoxManager(app).deleteItem(outbox.index);
		new PageDataAdaptor(app).deletePage(page.index);
		new DocumentDao(app).deleteDocument(doc.id);
		new File(page.filePath).delete();
		new File(page.thumbPath).delete();
		new File(outbox.filePath).delete();
	}

	@Test
	public void myBoxListsTheNoteUnderItsPenAndTheReceivedNotes() {
		ArrayList items = MyBoxCursorData.loadItems(app);
		// A document row's text is its name followed by its page count in parentheses, here one
		// page.
		MyBoxCursorData note = find(items, "Meeting (1)");
		assertEquals(StorageType.Document, note.kind);
		// The document row carries the document id in count.
		assertEquals(doc.id, note.count);
		assertTrue(note.checked);
		// The received-notes header only has to exist; find throws if it is absent.
		find(items, app.getString(R.string.VIEW_LIBRARY_RECEIVE_NOTE_HEADER));
		// The outbox item was received today and is counted as one.
		assertEquals(StorageType.OutBoxToday,
				find(items, app.getString(R.string.VIEW_TITLE_RECEIVED_NOTE_TODAY) + " (1)").kind);
	}

	@Test
	public void deleteItemsRemovesRowsAndFiles() {
		// Passes the document ids to delete, null as the second argument, and the outbox items to
		// delete.
		manager.deleteItems(new ArrayList<Integer>(Collections.singletonList(doc.id)), null,
				new ArrayList<OutBoxData>(Collections.singletonList(outbox)));
		assertNull(new PageDataAdaptor(app).findPage(page.index));
		assertNull(new DocumentDao(app).findDocumentById(doc.id));
		assertNull(new OutBoxManager(app).getOutBox(outbox.index));
		assertFalse(new File(page.filePath).exists());
		assertFalse(new File(page.thumbPath).exists());
		assertFalse(new File(outbox.filePath).exists());
	}

	@Test
	public void commitKeepsATemporaryPageThatCannotBeMerged() throws Exception {
		Notebook pen = manager.getOrCreateNotebook((1L << 32) + 1001, "00:11:22:33:44:55");
		// The committed page's data file gets a page with 1 session and the temporary file a page
		// with 2, both at address 1.
		assertTrue(SerializeUtil.save(new File(page.filePath), sessions(1)));
		PageData temp = new PageData();
		temp.number = pen.index;
		temp.title = "guid-2";
		temp.subtitle = "1.1.1.1";
		temp.timestamp = 1L;
		temp.filePath = AppPaths.tempDir + "/1.xds";
		new File(AppPaths.tempDir).mkdirs();
		assertTrue(SerializeUtil.save(new File(temp.filePath), sessions(2)));
		// The temporary page is inserted with no document.
		temp.index = (int) new PageDataAdaptor(app).insertPage(temp, null);

		// For timestamp 1, commitPage returns null here and must leave the temporary row and its
		// file where they were.
		assertNull(manager.commitPage(pen, new DocumentInfo(), 1L));
		assertNotNull(new PageDataAdaptor(app).findPage(temp.index));
		assertTrue(new File(temp.filePath).exists());
		// clear does not know this row, so the test removes it itself.
		new PageDataAdaptor(app).deletePage(temp.index);
	}

	/**
	 * Returns a page at address 1 holding count empty sessions.
	 */
	private static Page sessions(int count) {
		Page page = new Page();
		page.setPageAddress(1L);
		for (int i = 0; i < count; i++) {
			page.addStrokeList(new StrokeSession());
		}
		return page;
	}

	/**
	 * Searches rows by text one by one. It throws an AssertionError naming the text when none
	 * matches, so a failure shows which row is missing.
	 */
	private static MyBoxCursorData find(ArrayList items, String text) {
		for (Object item : items) {
			if (text.equals(((MyBoxCursorData) item).text)) {
				return (MyBoxCursorData) item;
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	/**
	 * Creates the file and its folders and returns the path. The assert fails if the file already
	 * exists, for example one left by a run whose clear did not happen.
	 */
	private static String touch(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		return path;
	}
}
