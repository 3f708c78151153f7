/*
 * Writes a BackupInfo with FileWriterUtil and reads it with readInfo into a fresh object. The test
 * checks that both the date text and the database version come back unchanged.
 */
package com.minobex.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.xml.FileWriterUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Backup info job: BackupInfo written to a file is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupInfoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writtenInfoReadsBack() throws Exception {
		BackupInfo info = new BackupInfo();
		info.setDate("2024.05.06 07:08:09");
		info.setDbVersion(7);
		File file = new File(folder.getRoot(), "BackupInfo.xml");
		assertTrue(FileWriterUtil.writeFile(file, info));

		// A new instance is used so the values can only come from the file.
		BackupInfo read = new BackupInfo();
		assertTrue(read.readInfo(file));
		assertEquals("2024.05.06 07:08:09", read.getDate());
		assertEquals(7, read.getDbVersion());
	}
}
