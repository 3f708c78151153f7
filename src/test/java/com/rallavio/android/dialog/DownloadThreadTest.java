/*
 * Serves a document entry, image metadata and an image for one packed page address from a
 * DocumentServer over a temporary folder, and points docinfo.server at it. It then drives
 * DownloadDialog.startDownload. A known page must land as a file under AppPaths.resourceDir, be
 * handed to the listener and be stored by DocumentManager; an unknown page must only raise the
 * error toast.
 */
package com.rallavio.android.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.minobex.docinfo.standin.DocumentServer;
import com.minobex.document.model.Position;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * DownloadThread with DocumentClient fetches a page's background from the
 * stand-in document server; an unknown page gets the code's error message.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private DocumentServer server;
	private Application app;
	private long page;
	/**
	 * Bytes served as the page's image; the downloaded file must match them byte for byte.
	 */
	private final byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3 };
	/**
	 * Set together with gotImage by the listener's onPenSelected; both stay null if it is never
	 * called.
	 */
	private DocumentInfo gotInfo;
	private BackgroundImage gotImage;

	@Before
	public void serve() throws Exception {
		app = RuntimeEnvironment.getApplication();
		page = new Position("1.2.3.4").getPacked();
		File root = folder.getRoot();
		Files.write(new File(root, "token.txt").toPath(), "stand-in-token".getBytes());
		new File(root, "document").mkdirs();
		// The document entry for the page; its subject "standin" is what the stored DocumentInfo
		// must show.
		Files.write(new File(root, "document/" + page + ".xml").toPath(), ("<document fileName=\"standin.sym\""
				+ " title=\"Stand-in\" subject=\"standin\" creator=\"server\" createdTime=\"" + page
				+ "\" modifiedTime=\"" + page + "\" paperSize=\"1\" pageWidth=\"2000\" pageHeight=\"2800\"/>").getBytes());
		new File(root, "standin").mkdirs();
		// Image metadata and bytes, stored under the server's standin folder for the page.
		Files.write(new File(root, "standin/" + page + ".xml").toPath(), "<image offset=\"0\"/>".getBytes());
		Files.write(new File(root, "standin/" + page + ".png").toPath(), png);
		server = new DocumentServer(root, 0);
		// The client takes the server's address from this property, so it must be set before any
		// download starts.
		System.setProperty("docinfo.server", server.getUrl());
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Starts a download and polls up to 500 times at 20 ms each (about 10 seconds), idling the
	 * main looper each round so posted results are delivered, until done holds. On timeout it
	 * simply returns and the asserts then fail.
	 */
	private void download(long address, BooleanSupplier done) throws InterruptedException {
		Context context = new ContextThemeWrapper(app, android.R.style.Theme_DeviceDefault);
		// The dialog is created before startDownload so its views exist when results arrive.
		DownloadDialog dialog = new DownloadDialog(context);
		dialog.create();
		dialog.startDownload(null, address, new ConnectListener() {
			public void onPenSelected(DocumentInfo doc, BackgroundImage bg) {
				gotInfo = doc;
				gotImage = bg;
			}

			public void onFinished() {
			}
		});
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void pageBackgroundLandsInResourceFolderAndRow() throws Exception {
		download(page, () -> gotInfo != null);

		// The local path where the background is expected: the resource folder, then
		// standin/Image, then the packed address.
		String path = AppPaths.resourceDir + "/standin/Image/" + page + ".png";
		assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
		assertEquals(path, gotImage.filePath);
		DocumentManager manager = DocumentManager.getInstance(app);
		DocumentInfo stored = manager.findDocumentInfo(page);
		assertNotNull(stored);
		assertEquals("standin", stored.subject);
		BackgroundImage row = manager.getBackgroundImage(stored, page);
		assertEquals(path, row.filePath);
		// The stored row keeps the dotted page id, not the packed number.
		assertEquals("1.2.3.4", row.pageId);
	}

	@Test
	public void unknownPageGetsTheNoDocumentMessage() throws Exception {
		download(new Position("1.2.3.5").getPacked(), () -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(app.getString(R.string.NOTI_FILE_DOWNLOAD_02_E01), ShadowToast.getTextOfLatestToast());
		// The listener must not have been called for a page without a document.
		assertNull(gotInfo);
	}
}
