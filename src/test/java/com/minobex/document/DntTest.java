/*
 * Round-trips Dnt packages through saveToDir and open in a temporary folder. The first test saves
 * one section with two pages and compares pages, pen serial, width and margin. The second saves a
 * stroke under a German locale and checks its thickness. The third zips a DocumentInfo.xml with
 * another version and expects open to throw IOException.
 */
package com.minobex.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.minobex.archive.ZipArchiver;
import com.minobex.document.loader.DocumentInfo;
import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * PBA job: a Dnt with one section saved by saveToDir is read back by open with the same pages; a
 * version other than 3.0 is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DntTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The first address is the larger, so pages are added out of order and sortPageAddresses is
	 * called before saving.
	 */
	private static final long[] ADDRESSES = { 0x0000001000030002L, 0x0000001000030001L };

	@Test
	public void savedSectionOpensWithSamePages() throws Exception {
		Document2 section = new Document2();
		DocumentInfo info = new DocumentInfo();
		// The assertions below expect the first value back as the width and the fourth as the Y
		// margin.
		info.setMargins(600, 850, 1, 300);
		info.setNames("1.0", "note", "notebook");
		info.setAddresses(ADDRESSES[1], ADDRESSES[0], ADDRESSES[1], 1, 2);
		section.addDocumentInfo(info);
		for (int i = 0; i < ADDRESSES.length; i++) {
			Page page = new Page();
			page.setPageAddress(ADDRESSES[i]);
			page.setVirtualPage(i + 1);
			page.setFileName(ADDRESSES[i] + ".xds");
			section.addPage(page);
		}
		section.sortPageAddresses();
		section.setPenSerial("AAA-AAA-AAB-AB");
		Dnt dnt = new Dnt();
		dnt.addSection(section);
		String path = new File(folder.getRoot(), "note.pba").getPath();
		assertTrue(dnt.saveToDir(path));

		Dnt opened = new Dnt();
		// Opens into a new folder, separate from the package path written by saveToDir.
		assertTrue(opened.open(path, folder.newFolder("open").getPath(), true));
		assertEquals(1, opened.getSectionCount());
		Document2 back = opened.getSection(0);
		assertEquals(2, back.getPageCount());
		assertEquals(section.getPenSerial(), back.getPenSerial());
		assertEquals(600, back.getWidth());
		assertEquals(300, back.getMarginY());
		for (int i = 0; i < 2; i++) {
			// Both sides are read by index after sorting, so page i of the saved section is
			// compared with page i read back.
			assertEquals(section.getPageAt(i).getPageAddress(), back.getPageAt(i).getPageAddress());
			assertEquals(section.getPageAt(i).getVirtualPage(), back.getPageAt(i).getVirtualPage());
		}
	}

	@Test
	public void strokeThicknessSurvivesCommaLocale() throws Exception {
		Locale before = Locale.getDefault();
		// The German locale formats decimals with a comma, so formatting 3.5 with the default
		// locale gives 3,5.
		Locale.setDefault(Locale.GERMANY);
		try {
			Stroke2 stroke = new Stroke2();
			stroke.thickness = 3.5f;
			stroke.addSample((short) 10, (short) 20, (short) 60, 1000L);
			StrokeSession session = new StrokeSession();
			session.addStroke(stroke);
			Page page = new Page();
			page.setPageAddress(ADDRESSES[0]);
			page.setFileName(ADDRESSES[0] + ".xds");
			page.addStrokeList(session);
			Document2 section = new Document2();
			section.addPage(page);
			section.sortPageAddresses();
			section.setPenSerial("AAA-AAA-AAB-AB");
			Dnt dnt = new Dnt();
			dnt.addSection(section);
			String path = new File(folder.getRoot(), "comma.pba").getPath();
			assertTrue(dnt.saveToDir(path));

			Dnt opened = new Dnt();
			assertTrue(opened.open(path, folder.newFolder("open").getPath(), true));
			// A delta of 0 demands the exact value.
			assertEquals(3.5f, opened.getSection(0).getPageAt(0).getStrokeList(0).getStroke(0).thickness, 0f);
		} finally {
			// Restoring the locale in finally keeps later tests on the previous default, even when
			// an assertion fails.
			Locale.setDefault(before);
		}
	}

	@Test
	public void otherVersionIsRefused() throws Exception {
		File info = new File(folder.newFolder("old"), "DocumentInfo.xml");
		// The archive holds only this DocumentInfo.xml with version 2.0, added at the top with no
		// other files.
		Files.write(info.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<DOTFileInfo version=\"2.0\">\r\n</DOTFileInfo>\r\n".getBytes(StandardCharsets.UTF_8));
		String path = new File(folder.getRoot(), "old.pba").getPath();
		ZipArchiver archiver = new ZipArchiver();
		archiver.createArchive(path);
		assertTrue(archiver.addFile(info, ""));

		assertThrows(IOException.class, () -> new Dnt().open(path, folder.newFolder("open").getPath(), true));
	}
}
