/*
 * Keeps notebooks, document info, per-notebook documents, page rows with their files on disk, and
 * outbox items consistent, through a set of database helpers that each field creates lazily on
 * first use. Pen pages first arrive as Temporary rows from createPageData. commitPage or
 * saveDocumentInfo then attach them to a Normal document, backupDocument moves them to Backup
 * documents, and removePages deletes them with their files. Most mutating methods hold
 * documentLock and set PenWaitingState waiting for their duration, clearing it in finally, while
 * file moves and deletes hold fileLock. Document loading runs on DocumentLoadThread workers kept
 * in a list under threadLock, which stopWorkers cancels and drains.
 */
package com.rallavio.android.penhub;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.DocumentKind;
import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.ItemState;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.OutBoxData;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.data.Page;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.penhub.database.DocumentRepository;
import com.rallavio.android.penhub.database.OutBoxManager;
import com.rallavio.android.penhub.database.PageDataAdaptor;
import com.rallavio.android.penhub.database.PageFileDao;
import com.rallavio.android.penhub.database.PageLabelDao;
import com.rallavio.android.penhub.database.PenInfoAdaptor;
import com.rallavio.android.stream.PenWaitingState;
import com.minobex.document.ArchiveDocument;
import com.minobex.document.Dnt;
import com.minobex.document.model.Position;
import com.minobex.document.model.Serial;
import com.minobex.util.DateUtils;
import com.minobex.util.ErrorReporter;
import com.minobex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import lombok.SneakyThrows;

/**
 * One shared instance is reached through getInstance; every helper field stays null until a method
 * that needs it constructs it from the stored context.
 */
public final class DocumentManager {

	/**
	 * Private, so getInstance is the only way to build it; the context kept here is used to
	 * construct every helper object.
	 */
	private DocumentManager(Context context) {
		this.context = context;
	}

	private Context context = null;
	/**
	 * Each helper is created on first use by whichever method needs it, which is why nearly every
	 * method repeats a null check before touching one.
	 */
	private PenInfoAdaptor penInfoAdaptor = null;
	private DocumentRepository documentRepository = null;
	private DocumentDao documentDao = null;
	private PageFileDao pageFileDao = null;
	private PageLabelDao pageLabelDao = null;
	private PageDataAdaptor pageDataAdaptor = null;
	private OutBoxManager outboxDao = null;
	/**
	 * documentLock serializes methods that change documents, pages and their files; fileLock
	 * guards only file moves and deletes, so those can run nested inside documentLock.
	 */
	private Object documentLock = new Object();
	private Object fileLock = new Object();

	private static DocumentManager instance = null;

	/**
	 * The context from the first call is kept for the instance's lifetime; the argument of later
	 * calls is ignored.
	 */
	public static DocumentManager getInstance(Context context) {
		if (instance == null)
			instance = new DocumentManager(context);
		return instance;
	}

	/**
	 * 첨부할 백그라운드 이미지를 생성한다.
	 */
	public static BackgroundImage createBackgroundImage(String imagePath) {
		// Returns null when the path is null or names no existing file; otherwise the image
		// carries only its file path, and its id is assigned later by savePageFile.
		BackgroundImage imageFile = null;
		if (imagePath != null) {
			File image = new File(imagePath);
			if (image.exists()) {
				imageFile = new BackgroundImage();
				imageFile.filePath = image.getPath();
				return imageFile;
			}
		}
		return imageFile;
	}


	/**
	 * DB저장된 생성된 노트북 정보를 가져오거나, 없을 경우 새로 생성한다.
	 */
	public final Notebook getOrCreateNotebook(long uniqueSerial, String assignedName) {
		// The text form of Serial is used as the folder location, so a newly created notebook's
		// folder name matches its serial text.
		return ensureNotebook(uniqueSerial, new Serial(uniqueSerial).toString(), assignedName);
	}

	/**
	 * Lookup is by serial; an existing notebook is returned unchanged and the location and name
	 * arguments are ignored. A new one gets timestamp = serial, folderName = location (or the
	 * Serial text when empty) and path = assignedName (or "" when empty); index is set only when
	 * the insert returns a positive id.
	 */
	private Notebook ensureNotebook(long uniqueSerial, String location,
			String assignedName) {

		if (penInfoAdaptor == null) {
			penInfoAdaptor = new PenInfoAdaptor(context);
		}
		Notebook notebook = penInfoAdaptor.findPenInfoBySerial(uniqueSerial);
		if (notebook == null) {
			notebook = new Notebook();
			notebook.timestamp = uniqueSerial;
			notebook.folderName = TextUtils.isEmpty(location) ? new Serial(uniqueSerial).toString() : location;
			notebook.path =  TextUtils.isEmpty(assignedName) ? "" : assignedName;
			int id = (int) penInfoAdaptor.insertPenInfo(notebook);
			if (id > 0)
				notebook.index = id;
		}
		return notebook;
	}

	public final Notebook findNotebookById(int id) {
		if (penInfoAdaptor == null) {
			penInfoAdaptor = new PenInfoAdaptor(context);
		}
		return penInfoAdaptor.findPenInfoById(id);
	}

	/**
	 * Unlike getOrCreateNotebook, this returns whatever the lookup gives, including null, and
	 * never inserts.
	 */
	public final Notebook findNotebookBySerial(long serial) {
		if (penInfoAdaptor == null) {
			penInfoAdaptor = new PenInfoAdaptor(context);
		}
		return penInfoAdaptor.findPenInfoBySerial(serial);
	}

	/**
	 * DNT 다큐먼트에 대하여
	 */

	public final void loadDocument(String dntPath, LoadListener handler) {
		// Under threadLock, stopWorkers cannot clear the list while a worker is being added; this
		// variant registers the worker before starting it.
		synchronized (threadLock) {
			if (workers == null) workers = new ArrayList<DocumentLoadThread>();
			DocumentLoadThread wkr = new DocumentLoadThread(dntPath, handler);
			workers.add(wkr);
			wkr.start();
		}
	}

	// load document
	public final void loadDocument(Dnt dntDoc, String tag, String path, LoadListener loadListener) {
		ErrorReporter.logTrace();
		// This variant starts the worker before adding it, but both steps stay inside threadLock,
		// so stopWorkers still sees it.
		synchronized (threadLock) {
			DocumentLoadThread worker = new DocumentLoadThread(dntDoc, tag, path, loadListener);
			worker.start();
			if (workers == null) workers = new ArrayList<DocumentLoadThread>();
			workers.add(worker);
		}
	}


	/**
	 * The worker has no listener, so it is returned for the caller to observe directly.
	 */
	public final DocumentLoadThread startLoading(Dnt dntDoc, String tag, String path) {
		ErrorReporter.logTrace();
		synchronized (threadLock) {
			DocumentLoadThread worker = new DocumentLoadThread(dntDoc, tag, path, null);
			worker.start();
			if (workers == null) workers = new ArrayList<DocumentLoadThread>();
			workers.add(worker);
			return worker;
		}
	}

	/**
	 * Guards workers; the list is null until the first load and is reset to null by stopWorkers.
	 */
	private Object threadLock = new Object();
	private ArrayList<DocumentLoadThread> workers = null;


	/**
	 * Used as the preview image size in createPageData; both stay 0 until setViewSize is called.
	 */
	private int viewWidth = 0, viewHeight = 0;
	public final void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * Works in two passes: first every worker is cancelled so each can see the flag, then workers
	 * that are running or waiting are joined and blocked or not-yet-started ones are interrupted,
	 * while terminated ones are skipped. Because threadLock is held during the joins, any
	 * concurrent load call waits until all of them end.
	 */
	public final void stopWorkers() {

	    ErrorReporter.logTrace();

		synchronized (threadLock) {

			// With no workers tracked, it returns without touching anything.
			if (this.workers == null || this.workers.size() <= 0)
				return;

			// cancel every worker
			java.util.Iterator<DocumentLoadThread> itThrs = this.workers.iterator();
			while (itThrs.hasNext()) {
				itThrs.next().cancel();
			}

			// interrupt idle workers, wait for the running ones
			itThrs = this.workers.iterator();
			while (itThrs.hasNext()) {
				DocumentLoadThread worker = itThrs.next();
				switch (worker.getState()) {
				case RUNNABLE:
				case TIMED_WAITING:
				case WAITING:
					try {
						// An interrupted join is only printed; the loop goes on to the next
						// worker.
						worker.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case BLOCKED:
				case NEW:
					worker.interrupt();
					break;
				default: break;
				}
			}
			this.workers.clear();
			this.workers = null;
		}
	}


	/**
	 * 문서와 연관된 페이지 데이터를 파일에 저장합니다.
	 */
	public final PageData savePage(android.content.Context context,
			com.minobex.document.model.Page page) {
		// The context argument is passed through and used only to render the preview image; the
		// helpers use the stored context.
		PageData pdata = createPageData(context, page);
		return pdata;
	}

	public final PageData findPageByAddress(Notebook note, long address,
			FileKind fkind) {

		if (pageDataAdaptor == null) {
			pageDataAdaptor = new PageDataAdaptor(context);
		}
		// note must be non-null, since its index selects the notebook.
		return pageDataAdaptor.findPageByPenAndAddress(note.index, address,
				fkind);

	}

	public final BackgroundImage getBackgroundImage(DocumentInfo info,
			long pageAddress) {
		// A null info gives null without creating the helper.
		if (info == null)
			return null;
		long referTime = 0;
		if (pageFileDao == null) {
			pageFileDao = new PageFileDao(context);
		}
		// For a dot note every page shares the document's createdTime as lookup key, so all its
		// pages resolve to the same background; otherwise the page address selects it.
		if (info.isDotNote()) {
			referTime = info.createdTime;
		} else {
			referTime = pageAddress;
		}
		return pageFileDao.findPageFile(info.id, referTime);
	}

	/**
	 * Synchronized on the instance rather than on documentLock; a null image is returned as-is
	 * without an insert, and a non-null one needs a non-null docInfo.
	 */
	public final synchronized BackgroundImage savePageFile(
			DocumentInfo docInfo, BackgroundImage imageFile) {
		if (pageFileDao == null) {
			pageFileDao = new PageFileDao(context);
		}
		if (imageFile != null) {
			long id = pageFileDao.insertPageFile(docInfo.id, imageFile);
			imageFile.id = (int) id;
		}
		return imageFile;
	}

	/**
	 * 문서 정보를 조회합니다.
	 *
	 * @param parentId
	 *                  부모 문서 아이디(별도의 Row로 저장되는 페이지 인경우 부모설정한다.)
	 * @param createdTime
	 *                  현재 페이지가 생성된 시간 설정
	 * @param loadLabels
	 *                  페이지에서 발행한 라벨들을 설정
	 */

	public final DocumentInfo findDocumentInfo(int parentId, long createdTime,
			boolean loadLabels) {

		if (documentRepository == null) {
			documentRepository = new DocumentRepository(context);
		}

		// Lookup is keyed by parent id and creation time; labels are attached only when a row is
		// found and loadLabels is true.
		DocumentInfo info = documentRepository.findDocument(parentId,
				createdTime);

		if (info != null && loadLabels) {

			if (pageLabelDao == null) {
				pageLabelDao = new PageLabelDao(context);
			}

			// Labels of kind "Page_Display_Number" are read for the document and placed into the
			// info by each label's offset.
			ArrayList<Page> pages = pageLabelDao.listLabels(info.id,
					"Page_Display_Number");

			for (Page page : pages) {
				info.putPage(page.offset, page);
			}
			return info;
		}

		return info;
	}

	/**
	 * Shortcut for a top-level document (parent 0) without labels.
	 */
	public final DocumentInfo findDocumentInfo(long createdTime) {
		return findDocumentInfo(0, createdTime, false);
	}

	/**
	 * 문서 정보를 저장합니다.
	 */
	public final synchronized DocumentInfo saveDocumentInfo(
			DocumentInfo documentInfo, long lastTime) {

		// Holds both the instance monitor and documentLock. The stored row is found by lastTime:
		// with none stored, the given info is inserted; with a different subject, the old row is
		// marked Delete, its Normal documents are archived and the new info is inserted; with the
		// same subject, only the state is copied and the stored info is returned.
		synchronized (documentLock) {

			try {

				// The waiting flag stays set for the whole save and is cleared in finally,
				// including on the early returns below.
				PenWaitingState.setWaiting(true);

				boolean doInsert = false;

				if (documentRepository == null) {
					documentRepository = new DocumentRepository(context);
				}

				if (pageLabelDao == null) {
					pageLabelDao = new PageLabelDao(context);
				}

				DocumentInfo findInfo = documentRepository
						.findDocument(lastTime);

				// When documentInfo is null, neither branch inserts, and the stored info (possibly
				// null) is returned.
				if (findInfo == null && documentInfo != null)
					doInsert = true;
				else if (findInfo != null && documentInfo != null) {

					// findInfo.subject must be non-null for this comparison.
					if (!findInfo.subject.equals(documentInfo.subject)) {

						// 문서의 이름을 수정하게 된경우 해당 문서에 페이지를 모두 백업합니다.
						documentRepository.updateState(findInfo.id,
								ItemState.Delete);
						if (documentDao == null) {
							documentDao = new DocumentDao(context);
						}
						ArrayList<Document2> documents = documentDao
								.listDocuments(0, findInfo.id,
										DocumentKind.Normal, null);

						for (Document2 document : documents) {
							String dstName = Document2.buildArchiveTitle(
									context, document);
							// writeBackup is called with no pages, so each document is converted
							// in place into a Backup document under the archive title.
							writeBackup(dstName, document);
						}

						doInsert = true;
					} else {
						documentRepository.updateState(findInfo.id,
								documentInfo.state);
						findInfo.state = documentInfo.state;
					}
				}

				if (doInsert) {
					// A non-positive id aborts with null before any labels or pages are written.
					long id = documentRepository.insert(documentInfo);
					if (id <= 0)
						return null;
					documentInfo.id = (int) id;

					Collection<Page> pages = documentInfo.getPages();

					if (pages != null) {
						Iterator<Page> it = pages.iterator();
						while (it.hasNext()) {
							Page page = it.next();
							// Each label is stamped with the new row id before insert, so the
							// labels link to the newly inserted document.
							page.sectionNumber = documentInfo.id;
							pageLabelDao.insertLabel(page);
						}
					}

					// 닷스튜디오의 경우 적용하지 않습니다.
					if (DocumentInfo.isDotMaker(documentInfo)
							|| documentInfo == null)
						return documentInfo;

					// 이 문서의 주소 범위에 있는 임시 페이지들을 문서에 소속시킵니다.
					if (penInfoAdaptor == null) {
						penInfoAdaptor = new PenInfoAdaptor(context);
					}

					if (documentDao == null) {
						documentDao = new DocumentDao(context);
					}

					if (pageDataAdaptor == null) {
						pageDataAdaptor = new PageDataAdaptor(context);
					}

					// For every notebook, Temporary pages whose address lies in the document's
					// createdTime–modifiedTime range are attached to that notebook's Normal
					// document for this info, and the document is created first if missing.
					ArrayList<Notebook> penInfos = penInfoAdaptor
							.listPenInfo();
					if (penInfos != null) {

						for (Notebook notebook : penInfos) {

							ArrayList<PageData> pList = pageDataAdaptor
									.listPagesByPenAndAddressRange(
											notebook.index,
											documentInfo.createdTime,
											documentInfo.modifiedTime,
											FileKind.Temporary);

							if (pList != null && pList.size() > 0) {

								Document2 document = documentDao
										.findDocument(notebook.index,
												documentInfo.id,
												DocumentKind.Normal);

								// The new Document2 stores the info id in pageCount and the
								// notebook index in sequence, the same way commitPage and
								// createPageData build it.
								if (document == null) {
									document = new Document2();
									document.pageCount = documentInfo.id;
									document.name = documentInfo.getName();
									document.sequence = notebook.index;
									document.kind = DocumentKind.Normal;
									long docId = documentDao
											.insertDocument(document);
									document.id = (int) docId;
								}

								for (PageData pdata : pList) {

									if (pageDataAdaptor == null) {
										pageDataAdaptor = new PageDataAdaptor(
												context);
									}

									if (FileKind.Temporary == pdata.kind
											&& pdata.count <= 0) {
										File dstDir = new File(
												AppPaths.inboxDir + "/"
														+ notebook.folderName
														+ "/" + document.id);
										File dstNotePageFile = new File(dstDir,
												pdata.timestamp + ".xds");

										if (!dstDir.exists())
											dstDir.mkdirs();

										// page.xds move
										if (!pdata.filePath.equals(dstNotePageFile.getPath()))
											moveFile(pdata.filePath, dstNotePageFile.getPath());

										// drop the old thumbnail file
										File dstNotePageThumbFile = new File(dstDir, pdata.timestamp + ".png");
										// The old thumbnail is deleted rather than moved;
										// thumbPath must be non-null for this comparison.
										if (!pdata.thumbPath.equals(dstNotePageThumbFile.getPath()))
											deleteFile(pdata.thumbPath);

										pageDataAdaptor.updatePageFile(pdata.index,
												dstNotePageFile.getPath(),
												dstNotePageThumbFile.getPath(), document);
									} else {
										// Any other page is relinked to the Document2 whose id is
										// its count value instead of being moved.
										if (documentDao == null) {
											documentDao = new DocumentDao(context);
										}
										Document2 docRef = documentDao.findDocumentById(pdata.count);
										pageDataAdaptor.updatePageDocument(pdata.index,docRef);
									}
								}
							}
						}
					}
				} else
					documentInfo = findInfo;
			} finally {
				PenWaitingState.setWaiting(false);
			}
			return documentInfo;
		}
	}

	/**
	 * 아이디에 해당하는 문서를 새 제목의 백업 문서로 변경합니다.
	 *
	 * @param documentId
	 *            백업할 문서 아이디
	 * @param newName
	 *            변경할 제목
	 */
	@SneakyThrows
	public final void backupDocumentById(int documentId, String newName) {
		// A missing row throws through SneakyThrows; the empty array makes writeBackup convert the
		// whole document instead of splitting it.
		if (documentDao == null) {
			documentDao = new DocumentDao(context);
		}
		Document2 document = documentDao.findDocumentById(documentId);
		if (document == null) {
			throw new Exception("ERROR BACKUP DOCUMENT(DB)");
		}
		backupDocument(newName, document, new PageData[] {});
	}

	public final void backupDocument(String newName, Document2 document,
			List<PageData> pages) {
		// pages must be non-null; an empty list leads to a whole-document backup.
		backupDocument(newName, document,
				pages.toArray(new PageData[] {}));
	}

	/**
	 * 전달된 PageData 개체들을 새 백업문서로 이동합니다. 전달된 페이지가 없으면 문서의 모든 페이지와 함께 문서
	 * 자체가 백업문서로 변경됩니다.
	 *
	 * @param newName
	 *            변경할 제목
	 * @param document
	 *            기본문서
	 * @param exceptedPages
	 *            백업문서로 이동할 페이지 데이터
	 */
	public final void backupDocument(String newName, Document2 document,
			PageData... exceptedPages) {
		// writeBackup runs under documentLock with the waiting flag set, which is cleared even
		// when it throws.
		synchronized (documentLock) {
			try {
				PenWaitingState.setWaiting(true);
				writeBackup(newName, document, exceptedPages);
			} finally {
				PenWaitingState.setWaiting(false);
			}
		}
	}

	/**
	 * Saves pages under a new title. Temporary pages (no document) become a new note; pages of a
	 * document go to a new Backup note, as backupDocument does.
	 */
	public final void saveDocument(String newName, Document2 document, List<PageData> pages) {
		// With a document, the pages are split off into a Backup copy; without one, a new Normal
		// document is built under documentLock, but without setting the waiting flag.
		if (document != null) {
			backupDocument(newName, document, pages);
			return;
		}
		synchronized (documentLock) {
			writeDocument(newName, pages.toArray(new PageData[] {}));
		}
	}

	@SneakyThrows
	private void writeDocument(String newTitle, PageData... pages) {
		// An empty array throws. The new document takes its sequence from the first page's number,
		// which movePages also uses as the notebook id.
		if (pages.length == 0)
			throw new Exception("EMPTY_SAVE_DATA");
		if (penInfoAdaptor == null) {
			penInfoAdaptor = new PenInfoAdaptor(context);
		}
		if (pageDataAdaptor == null) {
			pageDataAdaptor = new PageDataAdaptor(context);
		}
		if (documentDao == null) {
			documentDao = new DocumentDao(context);
		}
		Document2 document = new Document2();
		document.sequence = pages[0].number;
		document.name = newTitle;
		// The row must get a positive id before any page is moved, so a failed insert leaves the
		// pages untouched.
		long id = documentDao.insertDocument(document, DocumentKind.Normal);
		if (id <= 0)
			throw new Exception("ERROR_ADD_DOCUMENT");
		document.id = (int) id;
		movePages(document, FileKind.Normal, pages);
	}

	/**
	 * Moves the pages' rows and files into the document's folder as the given kind.
	 */
	@SneakyThrows
	private void movePages(Document2 document, FileKind kind, PageData... pages) {
		// For each page, the notebook is looked up by the page's number and the non-backup data
		// and preview paths are computed. The row is updated before the file moves, and a failed
		// update throws, leaving the pages handled earlier already moved.
		for (PageData excepted : pages) {
			Notebook notebook = penInfoAdaptor
					.findPenInfoById(excepted.number);
			String dstPath = PageData.buildDataPath(notebook, document,
					excepted.timestamp, false);
			String dstThumb = PageData.buildPreviewPath(notebook,
					document, excepted.timestamp);
			if (!pageDataAdaptor.updatePage(excepted.index, dstPath,
					dstThumb, document, kind)) {
				throw new Exception("ERROR PAGE_DATA_UPDATE");
			}
			moveFile(excepted.filePath, dstPath);
		}
	}

	public final void deletePages(List<PageData> pages) {
		deletePages(pages.toArray(new PageData[] {}));
	}

	/**
	 * removePages runs under documentLock with the waiting flag set for the duration.
	 */
	public final void deletePages(PageData... pages) {
		synchronized (documentLock) {
			try {
				PenWaitingState.setWaiting(true);
				removePages(pages);
			} finally {
				PenWaitingState.setWaiting(false);
			}
		}
	}

	@SneakyThrows
	public final void deleteNotebook(Notebook notebook) {
		// Runs without documentLock or the waiting flag. Each Normal document of the notebook has
		// its pages removed and is then deleted, but only when the page listing returns a list;
		// the notebook row is deleted last, and any failed delete throws.
		if (documentDao == null) {
			documentDao = new DocumentDao(context);
		}

		// 모든페이지 제거후 기본 문서를 모두 제거합니다.
		if (penInfoAdaptor == null) {
			penInfoAdaptor = new PenInfoAdaptor(context);
		}

		if (pageDataAdaptor == null) {
			pageDataAdaptor = new PageDataAdaptor(context);
		}

		ArrayList<Document2> documentList = new ArrayList<Document2>();

		ArrayList<Document2> docsOfDotMaker = documentDao
				.listDocuments(notebook.index, 0, DocumentKind.Normal, null);

		for (Document2 document : docsOfDotMaker) {
			ArrayList<PageData> pages = pageDataAdaptor
					.listPagesByDocumentId(document.id);
			if (pages != null) {
				removePages(pages.toArray(new PageData[] {}));
				if (!documentDao.deleteDocument(document.id)) {
					throw new Exception("DELETE_DOCUMENT");
				}
			}
		}
		if (!penInfoAdaptor.deletePenInfo(notebook.index)) {
			throw new Exception("DELETE_DOCUMENT");
		}
	}

	/**
	 * 페이지 데이터를 백업 문서로 이동합니다.
	 */
	@SneakyThrows
	private void writeBackup(String newTitle, Document2 document,
			PageData... exceptedPages) {
		// A null document or one that is already a Backup throws before any change.
		if (document == null)
			throw new Exception("EMPTY_BACKUP_DATA");

		if (document.kind == DocumentKind.Backup) {
			throw new Exception("ALREADY BACKUP_DATA");
		}

		if (penInfoAdaptor == null) {
			penInfoAdaptor = new PenInfoAdaptor(context);
		}

		if (pageDataAdaptor == null) {
			pageDataAdaptor = new PageDataAdaptor(context);
		}

		if (documentDao == null) {
			documentDao = new DocumentDao(context);
		}

		// 부분 백업
		if (exceptedPages != null && exceptedPages.length > 0
				&& exceptedPages[0] != null) {

			// Partial backup reuses the given Document2: its name is replaced and it is inserted
			// as a new Backup row, so the caller's object now carries the backup's id. The old id
			// is kept so the source document can be deleted if moving the pages emptied it.
			long id = 0;
			int parentId = document.id;
			document.name = newTitle;
			id = documentDao.insertDocument(document, DocumentKind.Backup);
			if (id <= 0)
				throw new Exception("ERROR_ADD_BACKUP_DOCUMENT");
			document.id = (int) id;

			movePages(document, FileKind.Backup, exceptedPages);
			deleteDocumentIfEmpty(parentId);
		} else {

			// 기존 정보를 백업하므로 별도의 문서 데이터를 생성하지 않습니다.
			ArrayList<PageData> pages = pageDataAdaptor.listPagesByDocument(
					document.id, FileKind.Normal, null);

			// Whole backup creates no new row: the Normal pages are moved to backup paths (flag
			// true) and marked Backup, and then the document row itself is renamed and changed to
			// the Backup kind.
			if (pages != null) {
				for (PageData page : pages) {
					Notebook note = penInfoAdaptor
							.findPenInfoById(page.number);
					String dstPath = PageData.buildDataPath(note, document,
							page.timestamp, true);
					String dstThumb = PageData.buildPreviewPath(note,
							document, page.timestamp);
					if (!pageDataAdaptor.updatePage(page.index, dstPath,
							dstThumb, document, FileKind.Backup)) {
						throw new Exception("ERROR PAGE_DATA_UPDATE");
					}
					moveFile(page.filePath, dstPath);
				}
			}

			documentDao.updateDocument(document.id, newTitle,
					DocumentKind.Backup);
		}
	}

	/**
	 * 전달된 페이지 데이터와 파일들을 제거합니다.
	 */
	@SneakyThrows
	private void removePages(PageData... pages) {
		// Does nothing when the array is null, empty or starts with null. Each row is deleted
		// first (failure throws, keeping earlier deletions), then its data and thumbnail files.
		if (pages == null || pages.length <= 0 || pages[0] == null)
			return;
		if (pageDataAdaptor == null) {
			pageDataAdaptor = new PageDataAdaptor(context);
		}

		// 여기 배열에 담긴 document 에 대하여 페이지가 없다면 document도 제거 합니다.
		ArrayList<Integer> divDocs = new ArrayList<Integer>();

		for (PageData pdata : pages) {

			boolean deleted = pageDataAdaptor.deletePage(pdata.index);
			if (!deleted)
				throw new Exception("DELETE_PAGE");

			deleteFile(pdata.filePath);
			deleteFile(pdata.thumbPath);

			// Parent ids are gathered without duplicates, only from non-Temporary pages with count
			// > 0. For example, pages of documents 3, 3 and 5 give [3, 5], and each of those is
			// deleted if it is left with no pages.
			if (pdata.count > 0
					&& pdata.kind != com.rallavio.android.penhub.data.FileKind.Temporary) {
				if (!divDocs.contains(pdata.count))
					divDocs.add(pdata.count);
			}
		}

		if (divDocs.size() > 0) {
			for (Integer parentId : divDocs) {
				deleteDocumentIfEmpty(parentId);
			}
		}
	}

	/**
	 * Moves the Temporary page at pageAddress into the note's Normal document for docInfo,
	 * creating that document when absent. It returns the committed page, the merged existing page,
	 * or null when there is no temporary page or the merge fails.
	 */
	public final synchronized PageData commitPage(Notebook note,
			DocumentInfo docInfo, long pageAddress) {
		synchronized (documentLock) {
			try {
				PageData pdata = null;
				PenWaitingState.setWaiting(true);
				if (documentDao == null) {
					documentDao = new DocumentDao(context);
				}

				if (pageDataAdaptor == null) {
					pageDataAdaptor = new PageDataAdaptor(context);
				}
				pdata = findPageByAddress(note, pageAddress,
						FileKind.Temporary);

				// No temporary page at this address means nothing to commit.
				if (pdata == null)
					return null;

				Document2 document = documentDao.findDocument(note.index,
						docInfo.id, DocumentKind.Normal);
				if (document == null) {
					document = new Document2();
					document.pageCount = docInfo.id;
					document.name = docInfo.getName();
					document.sequence = note.index;
					document.kind = DocumentKind.Normal;
					long id = documentDao.insertDocument(document);
					document.id = (int) id;
				} else {
					PageData existing = pageDataAdaptor.findPageByPenAndDocument(
							note.index, document.id, pageAddress,
							FileKind.Normal);
					// A Normal page already exists at this address, so the temporary page's
					// content is merged into it. When the merge succeeds, the temporary row and
					// file are then dropped and the existing page is returned in place of pdata.
					if (existing != null) {
						// merge the temporary page into the stored page
						ArchiveDocument source = new ArchiveDocument();
						ArchiveDocument target = new ArchiveDocument();
						target.load(existing.filePath);
						source.load(pdata.filePath);

						// A failed merge returns null and leaves both the temporary and the stored
						// page in place.
						if (!copyPages(source, target))
							return null;

						pageDataAdaptor.deletePage(pdata.index);
						deleteFile(pdata.filePath);

						return existing;
					}
				}

				// Otherwise the row becomes Normal at the document's data path with a null
				// thumbnail path, and the file is moved only when the path actually changes.
				String path = PageData.buildDataPath(note, document,
						pageAddress, false);
				pageDataAdaptor.updatePage(pdata.index, path, null, document,
						FileKind.Normal);
				if (!pdata.filePath.equals(path))
					moveFile(pdata.filePath, path);

				return pdata;
			} finally {
				PenWaitingState.setWaiting(false);
			}
		}
	}


	/**
	 * Returns true only when the document had no pages and its row was deleted.
	 */
	private boolean deleteDocumentIfEmpty(int documentId) {
		if (pageDataAdaptor == null) {
			pageDataAdaptor = new PageDataAdaptor(context);
		}
		if (documentDao == null) {
			documentDao = new DocumentDao(context);
		}
		int count = pageDataAdaptor.countPagesInDocument(documentId);
		if (count <= 0)
			return documentDao.deleteDocument(documentId);
		return false;
	}

	/**
	 * Both archives must be non-null and hold the same number of stroke lists. Each source list is
	 * appended to the target, the result is sorted, and the target is saved over its own file; any
	 * exception is logged and gives false.
	 */
	private synchronized boolean copyPages(ArchiveDocument fromDocument,
			ArchiveDocument toDocument) {

		if (fromDocument == null || toDocument == null
				|| fromDocument.strokeLists.size() != toDocument
						.strokeLists.size())
			return false;

		try {

			for (int i = 0; i < fromDocument.strokeLists.size(); i++) {
				toDocument.addStrokeList(fromDocument.getStrokeList(i));
			}

			toDocument.sortStrokeLists();
			return toDocument.saveToPath(toDocument.getFilePath());

		} catch (Exception e) {
			ErrorReporter.logException();
		}

		return false;
	}

	/**
	 * 내부 참조 코드[File To File]
	 */
	private boolean moveFile(String origin, String target) {
		// FileUtils does the move under fileLock; its boolean result is passed back to the caller.
		synchronized (fileLock) {
			return FileUtils.moveFile(new File(origin), new File(target));
		}
	}

	/**
	 * 내부 참조 코드[Create & Update PageData & Document]
	 */
	private PageData createPageData(android.content.Context context,
			com.minobex.document.model.Page page) {

		// The helpers are built from the stored context; the context argument is used only for
		// preview rendering.
		if (pageDataAdaptor == null) {
			pageDataAdaptor = new PageDataAdaptor(this.context);
		}

		if (documentDao == null) {
			documentDao = new DocumentDao(this.context);
		}

		synchronized (documentLock) {

			PageData pdata = null;
			try {
				PenWaitingState.setWaiting(true);
				String sectionName = null;

				TextUtils.isEmpty(sectionName);

				// sectionName is null, so a newly created notebook gets an empty path; the pen
				// serial and its text pick or name the notebook.
				Notebook notebook = ensureNotebook(page.getPenSerial(), page.getPenSerialText(), sectionName);

				// The page address serves both as the key for the document info and as the page's
				// own address.
				long createdTime = page.getPageAddress();

				DocumentInfo documentInfo = findDocumentInfo(0, createdTime,
						false);
				Document2 document = null;

				String path = null;
				// With no info or a dot-maker document, the page stays Temporary with no document.
				// For an info whose Normal document is newly created, the Temporary page is
				// searched; for an existing document, a page of any kind in that document is
				// searched.
				if (documentInfo == null
						|| DocumentInfo.isDotMaker(documentInfo)) {
					pdata = pageDataAdaptor.findPageByPenAndAddress(
							notebook.index, createdTime,
							FileKind.Temporary);
				} else {
					document = documentDao.findDocument(notebook.index,
							documentInfo.id, DocumentKind.Normal);
					if (document == null) {
						document = new Document2();
						document.pageCount = documentInfo.id;
						document.name = documentInfo.getName();
						document.sequence = notebook.index;
						document.kind = DocumentKind.Normal;
						long docId = documentDao.insertDocument(document);
						document.id = (int) docId;
						pdata = pageDataAdaptor.findPageByPenAndAddress(
								notebook.index, createdTime,
								FileKind.Temporary);
					} else {
						pdata = pageDataAdaptor.findPageByPenAndDocument(
								notebook.index, document.id, createdTime,
								null);
					}
				}

				/**
				 * UPDATE PageData
				 */

				path = PageData.buildDataPath(notebook, document,
						createdTime, false);

				// The data path depends on the notebook, on whether a document was found and on
				// the address; a null document yields the path of an unattached page.
				if (pdata != null) {

					// The page is saved to the computed path, and createdTime is taken again from
					// the page.
					page.saveToPath(path);
					// The page is written to the data path before the preview is rendered, so the
					// preview reflects the saved content.
					createdTime = page.getPageAddress();
					String viewImage = pdata.createPreviewImage(context,
							viewWidth, viewHeight);

					// A failed preview returns null even though the page file has already been
					// written to path.
					if (viewImage == null) {
						Log.e("DOTnoteServiceHelper",
								"[601_SAVE] Failed to getPageViewImageFile() - 1111");

						return null;
					}
					pageDataAdaptor.updatePageFile(pdata.index, path,
							viewImage, document);
				}

				/**
				 * INSERT PageData
				 */
				else {

					page.saveToPath(path);

					// A new row takes the address text as subtitle, the address as timestamp, a
					// random UUID as title and the notebook index as number.
					pdata = new PageData();
					pdata.subtitle = page.getPageAddressText();
					pdata.timestamp = page.getPageAddress();
					pdata.title = UUID.randomUUID().toString();
					pdata.filePath = path;
					pdata.number = notebook.index;
					createdTime = page.getPageAddress();

					String viewImage = pdata.createPreviewImage(context,
							viewWidth, viewHeight);
					if (viewImage == null) {
						Log.e("DOTnoteServiceHelper",
								"[601_SAVE] Failed to getPageViewImageFile() - 3333");
						return null;
					} else {
						pdata.thumbPath = viewImage;
					}
					// The document may be null here, and the index is set only when the insert
					// returns a positive id.
					long pdataId = pageDataAdaptor.insertPage(pdata, document);

					if (pdataId > 0)
						pdata.index = (int) pdataId;
				}
				// Only the update branch can differ here: the old data file is deleted and the
				// in-memory path switched to the one just written.
				if (!pdata.filePath.equals(path)) {
					deleteFile(pdata.filePath);
					pdata.filePath = path;
				}
			} catch (Exception e) {
				ErrorReporter.logException();
				pdata = null;
			} finally {
				PenWaitingState.setWaiting(false);
			}
			return pdata;
		}
	}
    /**
     * -1 means no current page, and getCurrentPage then returns null without a query.
     */
    private int currentPageId = -1 ;
	public final void setCurrentPageId(int currentPageId) {this.currentPageId = currentPageId ;}
	public final PageData getCurrentPage() {
        PageData pdata = null;

        if (pageDataAdaptor == null)
            pageDataAdaptor = new PageDataAdaptor(context);

		if (currentPageId >= 0)
            pdata = pageDataAdaptor.findPage(currentPageId, 0, 0, 0,
                null);

		return pdata;
	}

	/**
	 * 페이지 데이터를 조회합니다.
	 */
	public final PageData getPage(int numberId) {

		if (pageDataAdaptor == null) {
			pageDataAdaptor = new PageDataAdaptor(context);
		}

		PageData pageData = null;

		// Same lookup as getCurrentPage, but with an explicit id.
		pageData = pageDataAdaptor
				.findPage(numberId, 0, 0, 0, null);

		return pageData;
	}

	/**
	 * 문서 파일을 제거합니다.
	 */
	private void deleteFile(String path) {
		// A missing file is a no-op; fileLock keeps the delete from overlapping a move.
		synchronized (fileLock) {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}





	/**
	 * OutBoxData 에 대하여 (인보스 아이템 임포트)
	 */
	@SneakyThrows
	public final synchronized OutBoxData importOutBoxData(String path) {

		// Returns null when the file is missing, and returns an existing item with the same file
		// name unchanged. Otherwise it loads the items, takes the first as a page and copies the
		// source into outboxDir under the same name; size comes from the source file, count from
		// the number of items, and offset, tag and position from the first page.
		if (outboxDao == null) {
			outboxDao = new OutBoxManager(context);
		}

		OutBoxData outBoxData = null;

		File sourceFile = new File(path);

		if (!sourceFile.exists())
			outBoxData = null;
		else {
			outBoxData = outboxDao.findByName(sourceFile.getName());
			if (outBoxData == null) {
				outBoxData = new OutBoxData();
				ArrayList<?> objs = outBoxData.loadItems(sourceFile
						.getPath());
				// An empty item list makes get(0) throw, and a null first item throws the explicit
				// exception below.
				com.minobex.document.model.Page page = (com.minobex.document.model.Page) objs
						.get(0);
				int pageCount = objs.size();

				if (page == null)
					throw new Exception("Not Exist Page Data");

				// 원본을 이동하지 않고 복제한다.
				String copiedPath = AppPaths.outboxDir + "/"
						+ sourceFile.getName();
				FileUtils.copyPathToDir(path, AppPaths.outboxDir, sourceFile.getName());

				outBoxData.fileName = sourceFile.getName();
				outBoxData.filePath = copiedPath;
				outBoxData.size = sourceFile.length();
				outBoxData.count = pageCount;
				outBoxData.offset = page.getPageAddress();
				outBoxData.tag = page.getPenSerialText();
				outBoxData.position = page.getPenSerial();
				outBoxData.selected = false;

				long index = outboxDao.insertItem(outBoxData);
				if (index <= 0)
					throw new Exception("OutBoxData Insert Fail");
				else
					outBoxData.index = (int) index;
			}
		}
		return outBoxData;
	}

	/**
	 * OutBoxData 에 대하여 (인보스 아이템 생성)
	 */
	@SneakyThrows
	public final synchronized OutBoxData createOutBoxData(String dntPath,
			ArrayList<?> pages, boolean selected) {

		// A null or empty list throws before anything else, including the existence check.
		if (pages == null || pages.size() <= 0)
			throw new Exception("Not Exist Page Data");

		if (outboxDao == null) {
			outboxDao = new OutBoxManager(context);
		}
		OutBoxData outBoxData = null;
		File sourceFile = new File(dntPath);

		if (!sourceFile.exists())
			outBoxData = null;
		else {
			outBoxData = outboxDao.findByName(sourceFile
					.getName());
			if (outBoxData == null) {
				com.minobex.document.model.Page page = (com.minobex.document.model.Page) pages
						.get(0);
				int pageCount = pages.size();
				// Built the same way as in importOutBoxData, but from the given pages and with the
				// caller's selected flag.
				String storedPath = AppPaths.outboxDir + "/"
						+ sourceFile.getName();

				// 원본을 이동하지 않고 복제한다.
				FileUtils.copyPathToDir(dntPath, AppPaths.outboxDir, sourceFile.getName());

				outBoxData = new OutBoxData();
				outBoxData.fileName = sourceFile.getName();
				outBoxData.filePath = storedPath;
				outBoxData.size = sourceFile.length();
				outBoxData.count = pageCount;
				outBoxData.offset = page.getPageAddress();
				outBoxData.tag = page.getPenSerialText();
				outBoxData.position = page.getPenSerial();
				outBoxData.selected = selected;

				long index = outboxDao.insertItem(outBoxData);
				if (index <= 0)
					throw new Exception("OutBoxData Insert Fail");
				else
					outBoxData.index = (int) index;
			}
		}
		return outBoxData;
	}

	/**
	 * 이름에 해당하는 OutBoxData 를 조회합니다.
	 */
	public final OutBoxData findOutBoxData(String name) {
		if (outboxDao == null) {
			outboxDao = new OutBoxManager(context);
		}
		return outboxDao.findByName(name);
	}

	/**
	 * 문서와 연관된 데이터 삭제
	 */
	@SneakyThrows
	public final void deleteItems(ArrayList<Integer> documents,
			ArrayList<PageData> pages, ArrayList<OutBoxData> outBoxData) {

		// Under documentLock and the waiting flag, documents are removed first (pages, then the
		// row), then the loose pages, then the outbox items. Each outbox file is deleted only
		// after its row is deleted, and the first failure throws, leaving later items untouched.
		synchronized (documentLock) {

			try {
				PenWaitingState.setWaiting(true);
				if (documentDao == null) {
					documentDao = new DocumentDao(context);
				}

				if (outboxDao == null) {
					outboxDao = new OutBoxManager(context);
				}

				if (documents != null) {
					Iterator<Integer> it = null;
					for (it = documents.iterator(); it.hasNext();) {

						Integer docId = it.next();
						Document2 doc = documentDao.findDocumentById(docId);

						if (docId != null) {
							// 문서의 페이지들을 제거한 후 문서를 제거합니다.
							if (doc != null) {
								if (pageDataAdaptor == null) {
									pageDataAdaptor = new PageDataAdaptor(context);
								}

								if (documentDao == null) {
									documentDao = new DocumentDao(context);
								}

								ArrayList<PageData> docPages = pageDataAdaptor
										.listPagesByDocumentId(doc.id);
								// The document row is deleted only when the page listing returns a
								// list, even an empty one; a failed delete throws.
								if (docPages != null) {
									removePages(docPages.toArray(new PageData[] {}));
									if (!documentDao.deleteDocument(doc.id)) {
										throw new Exception("DELETE_DOCUMENT");
									}
								}
							}
						}
					}
				}

				if (pages != null)
					removePages(pages.toArray(new PageData[] {}));

				if (outBoxData != null) {
					for (OutBoxData item : outBoxData) {
						boolean deleted = outboxDao.deleteItem(item.index);
						if (!deleted) throw new Exception("ERROR DELETE OUTBOXDATA(DB)");
						else deleteFile(item.filePath);
					}
				}
			} finally {
				PenWaitingState.setWaiting(false);
			}
		}
	}

	public final String[] getAccountNames() {
		// Returns null rather than an empty array when no accounts exist.
		Account[] accounts = AccountManager.get(context).getAccounts();
		String[] names = null;
		if (accounts != null && accounts.length > 0) {
			names = new String[accounts.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = accounts[i].name;
			}
			return names;
		}
		return null;
	}

    public final File exportDocument(DocumentInfo info, PageData page) {
        ArrayList<PageData> pages = new ArrayList<PageData>();
        pages.add(page);
        return exportDocument(info, pages);
    }

    /**
     * Builds a Dnt with one section that holds every page as an archive, sorted by page address,
     * plus the document's info, and saves it under tempDir.
     */
    public final File exportDocument(DocumentInfo info, List<PageData> pages) {

        synchronized (documentLock) {

            try {

                PenWaitingState.setWaiting(true);

                if (penInfoAdaptor == null) {
                    penInfoAdaptor = new PenInfoAdaptor(context);
                }

                if (info == null) return null;

                File dntFile = null;
                Dnt dntDoc = new Dnt();
                com.minobex.document.Document2 dot = new com.minobex.document.Document2();
                Iterator<PageData> it = pages.iterator();
                Notebook note = null;

                while (it.hasNext()) {
                    PageData pdata = it.next();
                    // The notebook of the first page supplies the pen serial for the whole export.
                    note = note == null ? penInfoAdaptor.findPenInfoById(pdata.number) : note;
                    BackgroundImage bgi = getBackgroundImage(info, pdata.timestamp);
                    ArchiveDocument archive = new ArchiveDocument();
                    archive.load(pdata.filePath);
                    // The background's offset is used as the virtual page, or 0 when the page has
                    // no background.
                    archive.setVirtualPage(bgi == null ? 0 : bgi.offset);
                    archive.setRegDate(DateUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss"));
                    archive.setFileName(archive.getBaseName() + ".xds");
                    dot.addPage(archive);
                    // sorting archives using time addresses
                    dot.sortPageAddresses();
                }

                com.minobex.document.loader.DocumentInfo docInfo = new com.minobex.document.loader.DocumentInfo();
                docInfo.setMargins(info.pageWidth, info.pageHeight,
                        info.orientation, info.dpi);
                docInfo.setNames(info.subject, info.fileName, info.creator);
                // The language is packed through Position, and pageCount and revision are each
                // written one higher than stored.
                docInfo.setAddresses(info.createdTime, info.modifiedTime,
                        new Position(info.language).getPacked(),
                        info.pageCount + 1, info.revision + 1);

                dot.addDocumentInfo(docInfo);

                // With an empty page list, note stays null, this call throws, and the catch makes
                // the method return null.
                dot.setPenSerial(note.folderName);

                dntDoc.addSection(dot);
                // The name drops ".sym" from the file name and appends a time stamp, as in
                // tempDir/abc-<time>.pba for "abc.sym".
                String exporteDocumentPath = String.format("%s/%s-%s.pba", AppPaths.tempDir,
                        info.fileName.replace(".sym", ""),
                        DateUtils.formatWithPattern("yyyy-MM-dd(HHmmss)"));
                if (dntDoc.saveToDir(exporteDocumentPath)) {
                    dntFile = new File(exporteDocumentPath);
                    return dntFile;
                } else
                    return null;

            } catch (Exception ignore) {
                // Any failure is printed and the method falls through to return null.
                ignore.printStackTrace();
            } finally {
                PenWaitingState.setWaiting(false);
            }
            return null;
        }
    }

	/**
	 * 문서를 반환합니다.
	 */
	public final Document2 getDocument(int documentId) {

		if (documentDao == null) {
			documentDao = new DocumentDao(context);
		}

		// May return null when no row has this id.
		return documentDao.findDocumentById(documentId);
	}

}
