/*
 * Turns streamed pen points into strokes on the current page. Per page address it keeps stroke
 * lists, document info and background images so that pages can be left and revisited.
 * onStrokePoint detects page changes under strokeLock, caches the lists of the page being left,
 * and restores the next page from cache or through loadDocument. It then maps overlay points
 * through calibration and feeds each sample to a preview stroke and to a short segment drawn every
 * few points. finishStroke moves the preview stroke into finishedStrokeList and the view, while
 * onStrokesLoaded merges strokes delivered as a Page. A missing image leads to the download
 * dialogs through posted runnables.
 */
package com.rallavio.android.penhub.activity;

import android.util.Log;
import android.view.View;

import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.ContentsEntry;
import com.rallavio.android.penhub.data.DocumentInfoAsset;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.overlay.Point2D;
import com.minobex.document.model.Page;
import com.minobex.document.model.Position;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeChange;
import com.minobex.docinfo.ResponseType;
import com.minobex.util.MemLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class ViewerPageController {
    /**
     * Strokes of the current page, loaded or restored from m_StrokeListCache. loadDocument
     * replaces this list rather than clearing it, and the list is stored in the cache under the
     * page when the pen moves elsewhere.
     */
    @SuppressWarnings("rawtypes")
	ArrayList strokeList;
    /**
     * Strokes completed by finishStroke on the current page since it was loaded or restored; kept
     * apart from strokeList and cached in m_FinishedListCache under the page.
     */
    @SuppressWarnings("rawtypes")
	ArrayList finishedStrokeList;
    final StreamingViewerActivity activity;
    /**
     * Collects every sample of the stroke in progress; finishStroke stores this very object and
     * starts a new one. It is null until a page is loaded and after release.
     */
    private Stroke2 m_PreviewStroke;
    /**
     * Short segment of the stroke in progress, drawn by the view and replaced every few points;
     * each replacement starts with the last drawn sample so the segments join.
     */
    private Stroke2 m_CurrentStroke;
    /**
     * Maps page address to the strokeList of pages the pen has left. All keys are boxed Long, so
     * lookups with a long or with Long.valueOf find the same entry.
     */
    @SuppressWarnings("rawtypes")
	private HashMap m_StrokeListCache;
    /**
     * Maps page address to the finishedStrokeList of pages left; written alongside
     * m_StrokeListCache and read back when the page is revisited.
     */
    @SuppressWarnings("rawtypes")
	private HashMap m_FinishedListCache;
    /**
     * Maps page address to the DocumentInfo shown for it. release sets this map to null, and the
     * download callbacks test for that before writing.
     */
    @SuppressWarnings("rawtypes")
	HashMap pageInfoMap;
    /**
     * Maps page address to the background image, filled together with pageInfoMap; refreshPage
     * passes its value to the view even when it is null.
     */
    @SuppressWarnings("rawtypes")
	HashMap pageImageMap;
    /**
     * Address of the page being drawn on. 0 means no page is loaded yet, which makes the next
     * point load one and makes finishStroke and refreshPage do nothing.
     */
    long currentDocId;
    /**
     * Countdown of points before the current segment is drawn. Starting at 2, the test in
     * onStrokePoint passes on the third point (checked values 2, 1, then 0), after which it is
     * reset to 2.
     */
    private int pointsUntilFlush;

	@SuppressWarnings("rawtypes")
	public ViewerPageController(StreamingViewerActivity parent) {
    	activity = parent;
    	pageInfoMap = null;
        pageImageMap = null;
        m_StrokeListCache = null;
        currentDocId = 0;
        pointsUntilFlush = 2;
        // All four maps start empty; the lists and the strokes stay null until loadDocument runs
        // for the first point.
        pageInfoMap = new HashMap();
        pageImageMap = new HashMap();
        m_StrokeListCache = new HashMap();
        m_FinishedListCache = new HashMap();
    }

	@SuppressWarnings({"unchecked", "rawtypes"})
	public final void onStrokePoint(long timestamp, long pageAddress, short x, short y, byte force) {
        // The page-change logic runs under strokeLock; the mapping and drawing after the labelled
        // block run once the lock is released.
        synchronized(this.activity.strokeLock) {
            pageSwitch:
            {
                // For the first point ever, currentDocId is set before loadDocument because, for
                // an overlay address, loadDocument replaces it with the pen's current page.
                if(0 == this.currentDocId) {
                    this.currentDocId = pageAddress;
                    this.loadDocument(pageAddress);
                    activity.penStrokeView.redraw();

                } else {

                    // writing to an overlay page while not in overlay mode
                    if(pageAddress != this.currentDocId &&
                       StreamingViewerActivity.isOverlayPage(pageAddress) &&
                       !this.activity.overlayMode) {

                        // switchToPage sets overlayMode to true, so later overlay points skip this
                        // branch until overlay mode is left.
                        switchToPage(this.currentDocId);
                        // Leaves only the labelled block; the point itself is still mapped through
                        // calibration and drawn below.
                        break pageSwitch;
                    }

                    // document switch
                    if(pageAddress != this.currentDocId &&
                       !StreamingViewerActivity.isOverlayPage(pageAddress)) {

                        // leaving overlay mode
                        if(activity.calibrationHelper != null) {

                            // Leaving overlay mode resets calibration and overlayMode. The pen tip
                            // color is restored on the UI thread.
                            activity.calibrationHelper.resetScale();
                            activity.overlayMode = false;

                            activity.handler.post(new ResetViewRunnable(this));
                        }

                        // The view is emptied before the lists of the page being left are cached,
                        // so no strokes from that page remain on screen.
                        activity.penStrokeView.clearAll();
                        activity.penStrokeView.redraw();

                        // strokeLock is already held here; Java monitors are reentrant, so this
                        // nested block does not wait on itself.
                        synchronized(this.activity.strokeLock) {

                            // collect the strokes of the page we are leaving
                            long docID = currentDocId;
                            // m_PreviewStroke is non-null only after a page was loaded. Strokes
                            // finished since then sit in finishedStrokeList, which is cached apart
                            // from strokeList under the page being left, so a revisit can give
                            // them back to the view with the indexes the eraser and undo use.
                            if(this.m_StrokeListCache != null &&
                                    this.strokeList != null &&
                                    this.m_PreviewStroke != null) {

                                // Replaces any earlier entry for the page with the lists the page
                                // had when it was left.
                                m_StrokeListCache.remove(Long.valueOf(docID));
                                m_StrokeListCache.put(docID, strokeList);
                                m_FinishedListCache.put(docID, finishedStrokeList);
                            }

                            // either we find the page in the cache or
                            // load it from disk
                            this.currentDocId = pageAddress;
                            // A cache hit means the page was visited before. Its info may be null
                            // if none was ever found, and the strokes restored here are the same
                            // list objects held in the caches.
                            if(this.m_StrokeListCache != null &&
                               this.m_StrokeListCache.containsKey(pageAddress)) {

                                DocumentInfo docInfo = (DocumentInfo) this.pageInfoMap.get(pageAddress);
                                // activity.documentInfo drives the page bounds check below. It
                                // becomes null here when the page has no cached info, and then
                                // every point is drawn.
                                activity.documentInfo = docInfo;

                                BackgroundImage bgImage;
                                if (StreamingViewerActivity.isOverlayPage(pageAddress)) {

                                    activity.penStrokeView.setDocument(docInfo, pageAddress);
                                    bgImage = DocumentManager.createBackgroundImage(AppPaths.overlayPngPath);

                                } else {

                                    // White Background
                                    activity.penStrokeView.setDocument(docInfo, pageAddress);

                                    bgImage = (BackgroundImage) this.pageImageMap.get(pageAddress);
                                }

                                // When no image was cached for the page, the overlay PNG is used
                                // as background; if that also fails, setBackgroundImage is not
                                // called at all.
                                if (bgImage != null) {
                                    activity.penStrokeView.setBackgroundImage(bgImage);
                                } else {

                                    // Load cached bg image
                                    BackgroundImage overlayImage = DocumentManager.createBackgroundImage(AppPaths.overlayPngPath);
                                    if(overlayImage != null) {
                                        activity.penStrokeView.setBackgroundImage(overlayImage);
                                    }
                                }

                                // stroke
                                this.strokeList = (ArrayList) this.m_StrokeListCache.get(pageAddress);
                                this.finishedStrokeList = (ArrayList) this.m_FinishedListCache.get(pageAddress);

                                // Fresh strokes keep samples from the page just left from
                                // continuing here; their color follows overlayMode as it stands
                                // after the reset above.
                                m_PreviewStroke = new Stroke2();
                                m_PreviewStroke.color = activity.overlayMode ?
                                                        activity.penColorUp :
                                                        activity.penColor;
                                m_PreviewStroke.thickness = activity.penThickness;
                                m_PreviewStroke.maxforce = activity.maxForce;
                                m_PreviewStroke.scale = activity.scaleFactor;

                                m_CurrentStroke = new Stroke2();
                                m_CurrentStroke.color = activity.overlayMode ?
                                                        activity.penColorUp :
                                                        activity.penColor;
                                m_CurrentStroke.thickness = activity.penThickness;
                                m_CurrentStroke.maxforce = activity.maxForce;
                                m_CurrentStroke.scale = activity.scaleFactor;

                                showStrokes();
                            } else {
                                // For a page not seen before, loadDocument resets the lists and
                                // the strokes, so nothing from the old page carries over.
                                loadDocument(pageAddress);
                            }
                        }
                        activity.penStrokeView.redraw();
                        break pageSwitch;
                    }

                    // still on the same background page
                    if(pageAddress == this.currentDocId &&
                       !StreamingViewerActivity.isOverlayPage(pageAddress)) {

                        // Each point on the current background page clears overlayMode and posts a
                        // pen tip color refresh, even when overlayMode was already false.
                        this.activity.overlayMode = false;
                        this.activity.handler.post(new RefreshViewRunnable(this));
                    }
                }
            }
        }

        // map overlay coordinates onto the page
        if (StreamingViewerActivity.isOverlayPage(pageAddress)) {

            // Overlay points are converted to page coordinates; a null result drops the point
            // without ending the current stroke.
            Point2D point = CalibrationController.mapPenPoint(
                    this.activity.calibrationHelper, x, y);

            if(point == null) {
                return;
            }

            x = (short) point.x;
            y = (short) point.y;
        }

        // Points outside the page rectangle end the current stroke. The rectangle is offset by
        // documentInfo.orientation on x and dpi on y. For example, with orientation 100 and
        // pageWidth 2000, x = 2101 gives 2001 > 2000. With no documentInfo, every point is
        // drawn.
        if((activity.documentInfo != null) && ((x - activity.documentInfo.orientation > activity.documentInfo.pageWidth)
                || (y - activity.documentInfo.dpi > activity.documentInfo.pageHeight) || (x - activity.documentInfo.orientation < 0)
                || (y - activity.documentInfo.dpi < 0))) {
            // point left the page
            if (m_PreviewStroke.getPointCount() > 0) {
                // Only a stroke that has samples is finished, so a run of points outside the page
                // ends the stroke once and then does nothing.
                finishStroke();
            }

        } else {

            // pageHelper receives every in-page point, including those that arrive while the video
            // is visible and nothing is drawn.
            this.activity.pageHelper.onPenPoint(this.currentDocId, x, y);

            // no drawing while the video is shown
            if (this.activity.videoView.getVisibility() != View.VISIBLE) {

                // Color, thickness and pen tip are rewritten on each point, so a stroke ends up
                // with the settings in force at its last sample.
                m_PreviewStroke.color = activity.overlayMode ?
                                                    activity.penColorUp :
                                                    activity.penColor;
                m_PreviewStroke.thickness = activity.penThickness;
                m_PreviewStroke.pentip = activity.penType;
                // The preview stroke keeps all samples for finishedStrokeList; the current segment
                // below keeps only those since the last draw.
                m_PreviewStroke.addSample(x, y, force, timestamp);

                m_CurrentStroke.color = activity.overlayMode ?
                                            activity.penColorUp :
                                            activity.penColor;
                m_CurrentStroke.thickness = activity.penThickness;
                m_CurrentStroke.pentip = activity.penType;
                m_CurrentStroke.addSample(x, y, force, timestamp);

                // draw the current segment every few points and start a new one
                if(pointsUntilFlush-- <= 0) {
                    // Worked through: the segments hold points 1 to 3, then 3 to 6, then 6 to 9,
                    // because each new segment starts with the point just drawn.
                    this.activity.penStrokeView.drawSegment(m_CurrentStroke);

                    this.m_CurrentStroke = new Stroke2();
                    this.m_CurrentStroke.color = activity.overlayMode ?
                                                        activity.penColorUp :
                                                        activity.penColor;
                    this.m_CurrentStroke.thickness = activity.penThickness;
                    this.m_CurrentStroke.pentip = activity.penType;
                    this.m_CurrentStroke.maxforce = activity.maxForce;
                    this.m_CurrentStroke.scale = activity.scaleFactor;
                    this.m_CurrentStroke.addSample(x, y, force, timestamp);
                    this.pointsUntilFlush = 2;
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void onStrokesLoaded(Page page) {
        // Takes strokes delivered for a page. For the current page they replace strokeList, and
        // for a page left earlier they go in front of its cached strokes. For any other page they
        // are dropped, and a null page or stroke list is ignored.
        if(page != null) {

            final long lPageAddress = page.getPageAddress();
            final ArrayList lstStrokes = page.getAllStrokes();

            MemLogger.trace();

            if(lstStrokes != null) {
                synchronized(activity.strokeLock) {

                    // strokes are loading into the current document
                    if(this.currentDocId == lPageAddress) {

                        // A copy is kept so later edits don't touch the Page's own list. Strokes
                        // written since the load are in finishedStrokeList and are not replaced
                        // here.
                        ArrayList loadedStrokes = new ArrayList();
                        loadedStrokes.addAll(lstStrokes);
                        strokeList = loadedStrokes;

                        // finishedStrokeList is shown after the new strokes, so strokes drawn
                        // before the load arrived stay on screen.
                        showStrokes();

                        MemLogger.debug();

                    // strokes loading into a previously loaded document
                    } else if(this.m_StrokeListCache.containsKey(lPageAddress)) {

                        // Example: a cached list of 2 strokes and 5 loaded ones give 7, with the
                        // loaded strokes first; m_FinishedListCache is left untouched.
                        ArrayList dataStroke = new ArrayList();
                        dataStroke.addAll(lstStrokes);
                        dataStroke.addAll(
                                (Collection) this.m_StrokeListCache.get(Long.valueOf(lPageAddress)));

                        this.m_StrokeListCache.remove(Long.valueOf(lPageAddress));
                        this.m_StrokeListCache.put(lPageAddress, dataStroke);

                        MemLogger.debug();
                    }
                }
            }
        }
    }

    /**
     * Prepares page docId for drawing. It finds the page's info and background image in
     * penHubManager or, failing that, in the downloaded document files, and caches what it found.
     * It then resets calibration and starts new empty stroke lists and strokes. onStrokePoint
     * calls it with strokeLock held, so on that path strokeLock is taken before documentLoadLock.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	private void loadDocument(long docId) {
        DocumentInfo documentInfo = null;

    	synchronized (activity.documentLoadLock) {

            // overlay page: continue on the page the pen is currently on
            if (StreamingViewerActivity.isOverlayPage(docId)) {

                // For an overlay address, the document shown is the pen's current page, identified
                // by its timestamp. If penHubManager has no current page, docId stays the overlay
                // address; switchToPage then enters overlay mode.
                PageData dotData = this.activity.penHubManager.getCurrentPage();
                if(dotData != null) {
                    docId = dotData.timestamp;
                    this.currentDocId = docId;
                }

                switchToPage(this.currentDocId);
            }

            // Display request document
            DocumentInfo cachedInfo = this.activity.penHubManager.findDocumentInfo(docId);
            BackgroundImage bgImage;

            if (cachedInfo != null) {
            	// Dot-maker documents are kept without a background image, so they are drawn but
            	// never added to pageInfoMap or pageImageMap.
            	if (DocumentInfo.isDotMaker(cachedInfo)) {
            	    bgImage = null;
            	} else {
		            bgImage = this.activity.penHubManager.getBackgroundImage(cachedInfo, docId);
		            if (bgImage == null) {
		                cachedInfo = null; // Try to load the document info from the downloaded files
		            }
		        }
            } else {
                bgImage = null;
            }

            // Runs only when no usable info was found above. The assignment inside the condition
            // makes cachedInfo the info read from the files or null, and when it is null the else
            // branch sets documentInfo to null.
            if (cachedInfo == null && (cachedInfo = findPageInfo(docId)) != null) {

	            try {
	    			this.activity.penHubManager.saveDocumentInfo(cachedInfo, docId);
	    		} catch (Exception e) {
	                e.printStackTrace();
	            }

	            // register the image of every page of the document
	            long index = cachedInfo.createdTime;
	            long endTime = cachedInfo.modifiedTime;
	            while (true) {
	                if (index > endTime) {
	                    documentInfo = cachedInfo;
	                    break;
	                }

	                BackgroundImage bImg = prepareStrokeImage(cachedInfo, index);
	                if (bImg == null) {
	                    break; // Image Not Downloaded
	                }

        			this.activity.penHubManager.savePageFile(cachedInfo, bImg);
	                index += 1;
	            }

	            bgImage = this.activity.penHubManager.getBackgroundImage(documentInfo, docId);
            } else {
                documentInfo = cachedInfo;
            }

            if ( documentInfo == null ) {
            	// The confirmation dialog is shown later through the activity handler;
            	// activity.documentInfo is not changed on this path.
            	this.activity.handler.post( new ImageNeededDialogRunnable( this, docId) );

            	this.activity.penStrokeView.setDocument(null, docId);
            } else {
            	this.activity.penStrokeView.setDocument(documentInfo, docId);
            }

        	// The page is cached only with both info and image. Without them, refreshPage shows it
        	// with the default page size and no background.
        	if ( documentInfo != null && bgImage != null ) {
        		this.activity.documentInfo = documentInfo;
                pageInfoMap.put(docId, documentInfo);
                pageImageMap.put(docId, bgImage);

                this.activity.penStrokeView.setBackgroundImage(bgImage);
            }

            if(this.activity.calibrationHelper != null) {
                // Offset 0, 0 and zoom 1 are set for every loaded page when a calibration helper
                // exists.
                this.activity.calibrationHelper.setOffsetAndZoom(0.f, 0.f, 1.f);
            }

            // New lists rather than cleared ones, so lists already stored in the caches for other
            // pages are left intact.
            this.strokeList = new ArrayList();
            this.finishedStrokeList = new ArrayList();

            m_PreviewStroke = new Stroke2();

            //toggle writer and raise colors
            m_PreviewStroke.color = activity.overlayMode ?
                                        activity.penColorUp :
                                        activity.penColor;
            m_PreviewStroke.thickness = activity.penThickness;
            m_PreviewStroke.scale = activity.scaleFactor;

            m_CurrentStroke = new Stroke2();

            //toggle writer and raise colors
            m_CurrentStroke.color = activity.overlayMode ?
                                        activity.penColorUp :
                                        activity.penColor;
            m_CurrentStroke.thickness = activity.penThickness;
            m_CurrentStroke.pentip = activity.penType;
            m_CurrentStroke.scale = activity.scaleFactor;
    	}
    }

    /**
     * Asks the user to download the missing page image; confirming starts
     * NetworkDownloadClickListener for pageAddress. It is static and package-visible so
     * ImageNeededDialogRunnable can call it.
     */
    static void showImageNeededDialog(ViewerPageController controller, long pageAddress) {
        controller.activity.showConfirmDialog(
                controller.activity.getString(R.string.MSG_NOTICE),
                controller.activity.getString(R.string.MSG_DOWNLOAD_IMAGE_NEED),
                new NetworkDownloadClickListener(controller, pageAddress));
    }

    /**
     * listType 0 targets strokeList. Any other value targets finishedStrokeList.
     */
    static boolean eraseStroke(ViewerPageController controller, int listType, int index) {
        return listType == 0
                ? updateStroke(controller.strokeList, index, StrokeChange.ERASED)
                : updateStroke(controller.finishedStrokeList, index, StrokeChange.ERASED);
    }

    /**
     * Marks the stroke at index as erased by making it read-only, or restores it by clearing that
     * flag, so the stroke stays in place and later indexes never shift. Returns true when the
     * stroke exists, even if its flag already matched, and false for a null list or element. An
     * index outside the list makes ArrayList.get throw.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static boolean updateStroke(ArrayList list, int index, StrokeChange change) {
        boolean updated;
        if (list == null) {
            Log.e("StreamingViewerActivity",
                    "[!!][REMOVER][#DATA#] updateStrokeFromCurrentList() - m_CurrentStrokeList is null");
            updated = false;
        } else {
            Stroke2 stroke = (Stroke2) list.get(index);
            if (stroke != null) {
                if (change == StrokeChange.NORMAL && stroke.isReadOnly()) {
                    stroke.setReadOnly(false);
                } else if (change == StrokeChange.ERASED && !stroke.isReadOnly()) {
                    stroke.setReadOnly(true);
                }
                // Stores the same object back; the flag change was already made on it.
                list.set(index, stroke);
                updated = true;
            } else {
                Log.e("StreamingViewerActivity",
                        "[!!][REMOVER][#DATA#] updateStrokeFromCurrentList() - fatal error !!! ");
                updated = false;
            }
        }
        return updated;
    }

	/**
	 * Enters overlay mode for pageAddress: its info sets the calibration scale, offset and zoom
	 * are reset, and the pen tip color change is posted to the activity handler. currentDocId and
	 * the lists stay as they are.
	 */
	private void switchToPage(long pageAddress)
    {
        DocumentInfo documentInfo = this.activity.penHubManager.findDocumentInfo( pageAddress);

        this.activity.calibrationHelper.setScaleFor(documentInfo);
        this.activity.calibrationHelper.setOffsetAndZoom(0.f, 0.f, 1.f);

        this.activity.overlayMode = true;

        // show writer and raise colors
        this.activity.handler.post( new ShowViewRunnable(this) );
    }

    /**
     * Drops all strokes of the page and loads it again from scratch. The lists are cleared in
     * place before loadDocument replaces them, so lists restored from the caches also empty their
     * cache entries. Runs without strokeLock.
     */
    static void reloadPage(ViewerPageController controller, long pageAddress) {
        controller.finishedStrokeList.clear();
        controller.strokeList.clear();
        controller.activity.penStrokeView.clearAll();
        controller.activity.penStrokeView.redraw();
        controller.loadDocument(pageAddress);
        controller.activity.penStrokeView.redraw();
    }

    /**
     * listType 0 targets strokeList and 1 targets finishedStrokeList. Any other value returns false
     * without changes.
     */
    static boolean restoreStroke(ViewerPageController controller, int listType, int index) {
        return listType == 0
                ? updateStroke(controller.strokeList, index, StrokeChange.NORMAL)
                : listType == 1 ? updateStroke(controller.finishedStrokeList, index, StrokeChange.NORMAL) : false;
    }

    /**
     * Looks up the contents entry for pageId and reads the DocumentInfo from that entry's XML
     * file; for example, title abc gives docDataDir + /abc/abc.xml. Returns null when the page has
     * no entry.
     */
    private DocumentInfo findPageInfo(long pageId) {

    	DocumentInfoAsset infoAsset;
        ContentsEntry entry = null;
        infoAsset = new DocumentInfoAsset(this.activity, ResponseType.Xml_Doc_Info);

        // Load the contents entry of the page
        entry = infoAsset.getContentsInfo(pageId);
        DocumentInfo docInfo = null;
        if ( entry != null ) {
            infoAsset = new DocumentInfoAsset(this.activity, ResponseType.Document_Info);
            docInfo =
                infoAsset.getDocInfoFromAsset(
                        AppPaths.docDataDir + "/" + entry.title + "/" + entry.title + ".xml");
        }
        return docInfo;
    }

    /**
     * Reads the image info for page index from its document XML and copies the page PNG, named by
     * Position(index), into resourceDir/subject/Image. pageId, pageAddress and filePath are set
     * only when the copy succeeds. Returns null when there is no entry or no image info, or when
     * the copy reports failure.
     */
    private BackgroundImage prepareStrokeImage(DocumentInfo docInfo, long index) {

        DocumentInfoAsset infoAsset;
        ContentsEntry entry;
        BackgroundImage bImg;
        entry = null;
        bImg = null;
        infoAsset = new DocumentInfoAsset(this.activity, ResponseType.Xml_Doc_Info);

        // Load the contents entry of the page
        entry = infoAsset.getContentsInfo(index);

        if ( entry != null ) {

            DocumentInfoAsset docInfoAsset = new DocumentInfoAsset(this.activity, ResponseType.Image_Info);
            try {
                bImg = docInfoAsset.getImageInfo(
                        AppPaths.docDataDir + "/" + entry.title + "/" + entry.title + ".xml");

                if (bImg != null) {
                    String encImgName = (new Position(index)).toString();
                    String fileName = String.format("%s/%s/%s.png",
                            AppPaths.docDataDir, entry.title,
                            encImgName);
                    String basePath = String.format("%s/%s/%s/%s.png",
                            AppPaths.resourceDir, docInfo.subject,
                            "Image", encImgName);

                    boolean isLoaded = DocumentInfoAsset.copyImageFile(fileName, basePath);
                    if (isLoaded) {
                        bImg.pageId = encImgName;
                        bImg.pageAddress = index;
                        bImg.filePath = basePath;
                    } else {
                        bImg = null;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bImg;
    }

    /**
     * Empties and drops the page maps, the stroke cache, both stroke lists and the strokes in
     * progress; the download callbacks stop writing once pageInfoMap is null.
     */
    public final void release() {
        if ( this.pageInfoMap != null ) {
            this.pageInfoMap.clear();
        }
        this.pageInfoMap = null;

        if ( this.pageImageMap != null ) {
            this.pageImageMap.clear();
        }
        this.pageImageMap = null;

        if (this.m_StrokeListCache != null) {
            this.m_StrokeListCache.clear();
        }
        this.m_StrokeListCache = null;

        if (this.strokeList != null) {
            this.strokeList.clear();
        }
        this.strokeList = null;

        if (this.finishedStrokeList != null) {
            this.finishedStrokeList.clear();
        }
        this.finishedStrokeList = null;

        this.m_PreviewStroke = null;
        this.m_CurrentStroke = null;
    }

    /**
     * Ends the stroke in progress. While the video is shown, both strokes are emptied. Otherwise
     * the last segment is drawn, the preview stroke is stored and handed to the view, and fresh
     * strokes with the current settings replace both. Does nothing before the first page is
     * loaded.
     */
    @SuppressWarnings("unchecked")
    public final void finishStroke() {
        synchronized (activity.strokeLock) {

            if(0L != this.currentDocId) {

                // if we are in video mode
                if(activity.videoView.getVisibility() == View.VISIBLE) {

                    // prevent drawing if we are in video mode
                    m_CurrentStroke.clear();
                    m_PreviewStroke.clear();

                } else {

                    // Both strokes get the same closing sample (0, 0, -1, 0), so the drawn segment
                    // and the stored stroke end alike.
                    m_CurrentStroke.addSample((short) 0, (short) 0, (short) -1, 0L);

                    activity.penStrokeView.drawSegment( m_CurrentStroke );

                    m_PreviewStroke.addSample((short) 0, (short) 0, (short) -1, 0L);

                    // Finished strokes go to finishedStrokeList and the view. They are merged into
                    // strokeList when the page is left.
                    finishedStrokeList.add( m_PreviewStroke);

                    // Cache One Stroke for Eraser UI Delay
                    activity.penStrokeView.addStroke( m_PreviewStroke);

                    // Need to create new instance
                    m_PreviewStroke = new Stroke2();

                    //toggle writer and raise colors
                    m_PreviewStroke.color = activity.overlayMode ?
                                                activity.penColorUp :
                                                activity.penColor;
                    m_PreviewStroke.thickness = activity.penThickness;
                    m_PreviewStroke.pentip = activity.penType;
                    m_PreviewStroke.maxforce = activity.maxForce;
                    m_PreviewStroke.scale = activity.scaleFactor;

                    // Need to create new instance
                    m_CurrentStroke = new Stroke2();

                    //toggle writer and raise colors
                    m_CurrentStroke.color = activity.overlayMode ?
                                                activity.penColorUp :
                                                activity.penColor;
                    m_CurrentStroke.thickness = activity.penThickness;
                    m_CurrentStroke.pentip = activity.penType;
                    m_CurrentStroke.maxforce = activity.maxForce;
                    m_CurrentStroke.scale = activity.scaleFactor;

                    // Resetting the count to 2 makes the next stroke's first segment draw on its
                    // third point.
                    this.pointsUntilFlush = 2;
                }
            }
        }
    }

    /**
     * Shows the current page again. Calibration is reset and rescaled for the page's info, the
     * info and image are fetched or reloaded, and then the strokes go back to the view and are
     * redrawn.
     */
    @SuppressWarnings("unchecked")
    public final void refreshPage() {
        synchronized(this.activity.strokeLock) {

            DocumentInfo docInfo =
                (DocumentInfo) this.pageInfoMap.get(currentDocId);
            BackgroundImage bgImage;

            // Nothing to show before the first page is loaded. A page without info is shown too.
            if(0L == currentDocId) {
                return;
            }

            // Clear Current Calibration Data
            if(activity.calibrationHelper != null) {

                activity.calibrationHelper.setOffsetAndZoom(0.f, 0.f, 1.f);

                // Request Calibration Data
                activity.calibrationHelper.setScaleFor(docInfo);
            }

            // For an overlay page with no map entry, info and image are read from the downloaded
            // files and saved; the maps and the view change only when both are found.
            if(StreamingViewerActivity.isOverlayPage(currentDocId)) {

                if(docInfo == null) {
                    docInfo = findPageInfo(currentDocId);
                }

                if(pageInfoMap.get(currentDocId) == null) {
                    docInfo = findPageInfo(currentDocId);

                    bgImage = null;
                    if (docInfo != null) {
                        bgImage = prepareStrokeImage(docInfo, currentDocId);
                    }
                    if (docInfo != null && bgImage != null) {

                        // Sync Load Image - Overwrite Exist File
                        activity.penHubManager.savePageFile(docInfo, bgImage);

                        pageInfoMap.put(currentDocId, docInfo);
                        pageImageMap.put(currentDocId, bgImage);

                        activity.penStrokeView.setDocument(docInfo, currentDocId);
                        activity.penStrokeView.setBackgroundImage(bgImage);
                    }
                } else {

                    // Re-Load Image - Image Already Free
                    bgImage =
                        this.activity.penHubManager.getBackgroundImage(
                                docInfo, currentDocId);

                    // When an entry exists, the image is fetched again from penHubManager and both
                    // maps are rewritten for the page.
                    pageInfoMap.put(currentDocId, docInfo);
                    pageImageMap.put(currentDocId, bgImage);

                    activity.penStrokeView.setDocument(docInfo, currentDocId);
                    activity.penStrokeView.setBackgroundImage(bgImage);
                }
            } else {
                // Other pages use whatever the maps hold, passing a null info or image on to the
                // view when the page was never fully loaded.
                activity.penStrokeView.setDocument(docInfo, currentDocId);

                bgImage = (BackgroundImage) pageImageMap.get(currentDocId);

                activity.penStrokeView.setBackgroundImage(bgImage);
            }
            // re-draw stroke
            showStrokes();
            activity.penStrokeView.redraw();
        }
    }

    /**
     * Gives the view the loaded or cached strokes, then those finished since the load as
     * finishStroke gave them, so the view's list index matches the page's stroke index for the
     * eraser and undo.
     */
    private void showStrokes() {
        activity.penStrokeView.setStrokes(this.strokeList);
        for (Object stroke : this.finishedStrokeList) {
            activity.penStrokeView.addStroke((Stroke2) stroke);
        }
    }

    /**
     * 0 until the first pen point loads a page.
     */
    public final long getCurrentDocId() {
        return this.currentDocId;
    }
}
