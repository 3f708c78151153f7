/*
 * Runs a document download off the UI thread. It gets an access token, fetches and saves the
 * document info, then walks the page addresses and downloads a background image for each page that
 * has no stored file. Each step posts a status text to the dialog and then checks the cancelled
 * flag, so cancel takes effect at the next check. Errors are mapped to messages and shown as
 * toasts through the dialog's handler. On every exit the finally block dismisses the dialog if it
 * was created and unpauses StreamManager.
 */
package com.rallavio.android.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.stream.StreamManager;
import com.minobex.docinfo.ApiException;
import com.minobex.docinfo.DocumentClient;
import com.minobex.docinfo.ProgressListener;
import com.minobex.document.model.Page;
import com.minobex.document.model.Position;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;

public final class DownloadThread extends Thread {
	final DownloadDialog owner;
	private DocumentClient downloader;
	/**
	 * Volatile because cancel sets it from another thread while run polls it.
	 */
	private volatile boolean cancelled = false;

	public DownloadThread(DownloadDialog owner, Context context, ProgressListener callback) {
		super();
		this.owner = owner;

		// 네트워크에서 파일을 다운로드하는 클래스
		downloader = new DocumentClient(context);
		downloader.setProgressListener(callback);
	}

	/**
	 * Resolves both paths canonically, following .. and symlinks, then compares prefixes. The
	 * added trailing separator keeps /data/res from matching /data/resX/a.png.
	 */
	private static boolean isInsideDir(String baseDir, String path)
			throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(base);
	}

	/**
	 * The flag is set first so run sees it once the client call returns. The client is then
	 * cancelled, and the thread is interrupted if it is still alive.
	 */
	public final void cancel() {
		cancelled = true;
		downloader.cancel();
		if (isAlive()) {
			interrupt();
		}
	}

	@Override
	public final void run() {
		try {
			Page page = new Page();
			// Stays paused for the whole download; the finally block undoes this on every exit
			// path, including the early returns.
			StreamManager.setPaused(true);
			owner.handler.post(new SetTextRunnable(owner,
					owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_01)));
			downloader.ensureAccessToken();
			if (cancelled) {
				return;
			}

			// 서버에 다운로드 가능한 페이퍼 정보가 있는지 확인
			owner.handler.post(new SetTextRunnable(owner,
					owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_02)));
			DocumentInfo documentInfo = downloader.getDocumentInfo(
					owner.fileInfo, owner.sourceId);
			// A null info becomes an exception with a localized message, so the generic handler
			// below shows it as a toast.
			if (documentInfo == null) {
				throw new Exception(
						owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_02_E01));
			}
			if (cancelled) {
				return;
			}

			owner.handler.post(new SetTextRunnable(owner,
					owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_06)));
			DocumentInfo info = owner.penhubManager.saveDocumentInfo(
					documentInfo, owner.sourceId);
			if (cancelled) {
				return;
			}

			// The loop walks addresses from createdTime to modifiedTime inclusive. totalCount is
			// set from paperSize before the loop so the progress percent has its denominator.
			long pageAddress = info.createdTime;
			long lastPageAddress = info.modifiedTime;

			owner.totalCount = info.paperSize;
			owner.doneCount = 0;

			BackgroundImage image = null;
			for (; pageAddress <= lastPageAddress; ++pageAddress) {
				if (cancelled)
					return;

				Position pos = new Position(pageAddress);
				page.setPageAddress(pageAddress);
				// Check paper page range is valid
				int completePage = pos.getPage();
				// Pages outside 0 to 107 are skipped without raising doneCount.
				if (completePage > 107
						|| completePage < 0) {
					continue;
				}

				image = owner.penhubManager.getBackgroundImage(info, pageAddress);
				// Pages that already have an image file are only counted. The rest are counted
				// before the fetch, so the first missing page shows (1 / n) in the status text.
				if (image == null || image.filePath == null) {
					// Increase done count
					owner.doneCount++;

					// 벡그라운드 이미지를 생성하기 위한 문서 정보를 서버에 요청
					String desc = owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_03)
							+ " (" + owner.doneCount + " / "
							+ info.paperSize + ") ";
					owner.handler.post(new SetTextRunnable(owner, desc));
					image = downloader.getImageInfo(info, pageAddress);
					if (image == null) {
						throw new Exception(
								owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_03_E01));
					}
					if (cancelled) {
						return;
					}

					// 파일을 다운로드 받아서 저장
					String path = String.format("%s/%s/%s/%d.png",
							AppPaths.resourceDir, documentInfo.subject,
							"Image", pageAddress);
					// Rejects any path whose canonical form leaves the resource directory, such as
					// one from a subject containing ../, before anything is written.
					if (!isInsideDir(String.format("%s/", AppPaths.resourceDir), path)) {
						throw new Exception(
								owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_03_E01));
					}
					downloader.downloadImageFile(info, pageAddress, path);
					image.filePath = path;
					owner.penhubManager.savePageFile(info, image);

					// For dot notes the loop ends after the first downloaded image.
					if (info.isDotNote())
						break;
				} else {
					// Increase done count
					owner.doneCount++;
				}
			}

			// Called on this background thread with the saved info and the last image looked up,
			// which is null if every page was skipped. It is not reached after a cancel.
			owner.finishListener.onPenSelected(info, image);
		} catch (ApiException e) {
			String msg = e.getMessage();
			// Message checks come before the error code. A timeout or the lock text gets its own
			// localized message; otherwise the code picks one, and unknown codes keep the raw
			// message.
			if (msg != null && msg.contains("timeout")) {
				msg = owner.context
						.getString(R.string.MSG_ERROR_REQUEST_TIME_OUT);
			} else if (msg != null && msg.equals("ImageWorkingLock")) {
				msg = owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_03_E02);
			} else {
				switch (e.getErrorCode()) {
				case -101: {
					// Code -101 ends with no toast; the finally block still dismisses the dialog.
					return;
				}
				case 9160: {
					msg = owner.context
							.getString(R.string.NOTI_FILE_DOWNLOAD_02_E01);
					break;
				}
				case 64:
				case 65: {
					msg = owner.context
						.getString(R.string.NOTI_FILE_DOWNLOAD_03_E02);
					break;
				}
				default:
					break;
				}
			}

			// A null or empty message produces no toast.
			if (owner.context != null && owner.handler != null
					&& msg != null && !TextUtils.isEmpty(msg)) {
				owner.handler.post(new ToastRunnable(owner, msg));
			}
		} catch (SocketException e) {
			// No message is shown for socket errors.
		} catch (Exception e) {
			String msg = e.getMessage();
			// Messages containing these words end silently. Other non-empty messages, including
			// the localized ones thrown above, become toasts.
			if (msg != null && (msg.contains("aborted") || msg.contains("shutdown") || msg.contains("shut down"))) {
				// Aborted or shut down: no message is shown.
				return;
			}

			if (owner.context != null && owner.handler != null && msg != null
					&& !TextUtils.isEmpty(msg)) {
				owner.handler.post(new ToastRunnable(owner, msg));
			}
		} finally {
			// Runs for success, failure and cancel alike. dialog is null if create was never
			// called.
			if (owner.dialog != null) {
				owner.dialog.dismiss();
			}
			
			StreamManager.setPaused(false);
		}
	}
}
