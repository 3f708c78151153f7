/*
 * Checks ZipArchiver and ZipExtractor against a temporary folder. One test builds a small tree,
 * archives it, extracts it elsewhere and deletes the result. The other writes a zip by hand whose
 * entry name climbs above the target, and expects extraction to fail.
 */
package com.minobex.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.minobex.serialize.SerializeState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip job: ZipArchiver archives files and a folder, ZipExtractor extracts them elsewhere,
 * deleteFile removes the tree, and an entry outside the target is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipArchiverTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates the parent folders first so nested names such as deep/b.txt can be written.
	 */
	private static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void archivesExtractsAndDeletes() throws Exception {
		File source = folder.newFolder("source");
		File info = write(new File(source, "info.xml"), "<info/>");
		File notes = new File(source, "notes");
		write(new File(notes, "a.txt"), "first");
		write(new File(notes, "deep/b.txt"), "second");
		String zipPath = new File(folder.getRoot(), "out.zip").getPath();

		ZipArchiver archiver = new ZipArchiver();
		archiver.setPassword("");
		assertTrue(archiver.createArchive(zipPath));
		// info.xml is added with an empty prefix and notes under "notes", which is why they land
		// at target/info.xml and target/notes after extraction.
		assertTrue(archiver.addFile(info, ""));
		assertTrue(archiver.addDirectory(notes, "notes"));

		File target = new File(folder.getRoot(), "target");
		ZipExtractor extractor = new ZipExtractor(zipPath, target.getPath());
		extractor.setPassword("");
		assertTrue(extractor.extractOrCleanup(false, new SerializeState()));

		assertEquals("<info/>", read(new File(target, "info.xml")));
		assertEquals("first", read(new File(target, "notes/a.txt")));
		// b.txt sits two levels down, so this shows that addDirectory keeps nested folders.
		assertEquals("second", read(new File(target, "notes/deep/b.txt")));

		// The target is not empty here, so a true result together with the missing folder shows
		// that the whole tree is removed.
		assertTrue(ZipArchiver.deleteFile(target));
		assertFalse(target.exists());
	}

	@Test
	public void entryOutsideTargetIsRefused() throws Exception {
		File zip = new File(folder.getRoot(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The zip is built with the plain java.util.zip stream so the entry name is stored as
			// written.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write("x".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		File target = new File(folder.getRoot(), "box/target");

		ZipExtractor extractor = new ZipExtractor(zip.getPath(), target.getPath());
		assertThrows(IOException.class, () -> extractor.extractOrCleanup(false, new SerializeState()));
		// Resolved against box/target, the entry would land at box/escaped.txt. This check shows
		// that nothing was written there before the exception.
		assertFalse(new File(folder.getRoot(), "box/escaped.txt").exists());
	}
}
