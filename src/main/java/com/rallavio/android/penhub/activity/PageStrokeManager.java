/*
 * Collects pen samples into strokes, groups them into pages keyed by page address, and hands the
 * stored pages to the pen hub manager for saving. addPoint is the entry point: on the first
 * sample, or when the address changes, it stores the old page with savePage and then either
 * resumes a stored page or opens a new one with openPage. Samples outside the document bounds end
 * the open stroke through startNewStroke. deleteStroke and restoreStroke mark strokes read-only
 * and record erase events instead of removing strokes. Page switches and loaded strokes share
 * activity.strokeLock, and the collected and collecting flags stop hasSavedPages from saving again
 * once collectPages has run.
 */
package com.rallavio.android.penhub.activity;

import android.util.Log;
import android.view.View;

import com.rallavio.android.penhub.LoadListener;
import com.rallavio.android.penhub.data.ActionType;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.overlay.Point2D;
import com.rallavio.android.ui2.DialogUtils;
import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeChange;
import com.minobex.document.model.StrokeSession;
import com.minobex.util.DateUtils;
import com.minobex.util.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * After openPage, a resume in addPoint, or startNewStroke, currentStroke is the last stroke of
 * currentStrokes, and currentStrokes is the last session of currentPage.
 */
public final class PageStrokeManager {

    final StreamingViewerActivity activity;
    /**
     * The session that receives newly drawn strokes.
     */
    StrokeSession currentStrokes;
    /**
     * The open page's pendingStrokeLists, holding sessions loaded through setPageStroke. With
     * listType 0, deleteStroke and restoreStroke index them as one flat run of strokes.
     */
    ArrayList pageStrokes;
    /**
     * Zero means no page has been opened yet, and addPoint opens the first page when it sees zero.
     */
    long pageAddress;
    HashMap pageCache;
    /**
     * Maps page address to Page. Once clear() sets it to null, collectPages returns null and
     * hasSavedPages returns false.
     */
    private HashMap savedPages;
    private Page currentPage;
    private Page pendingPage;
    private Stroke2 currentStroke;
    /**
     * Set by collectPages. While either this flag or collected is true, hasSavedPages returns
     * false without saving.
     */
    private boolean collecting;
    private boolean collected;
    private boolean enabled;

    private LoadListener listener;

    public PageStrokeManager(StreamingViewerActivity activity) {
        this.activity = activity;
        this.savedPages = null;
        this.currentPage = null;
        this.pendingPage = null;
        this.currentStrokes = null;
        this.currentStroke = null;
        this.pageStrokes = null;
        this.pageAddress = 0L;
        this.collecting = false;
        this.collected = false;
        this.pageCache = new HashMap();
        this.savedPages = new HashMap();
    }

    //save page object into hashmap
    final void savePage(long pageAddress) {
        // The live page is stored only when something was drawn: a stroke already in the session,
        // or points in the open stroke.
        if ((currentStroke != null) && (currentStrokes != null) && (savedPages != null) &&
                (currentStrokes.getStrokeCount() > 0 || currentStroke.getPointCount() > 0)) {
            savedPages.remove(pageAddress);
            savedPages.put(pageAddress, currentPage);
            Log.d("StreamingViewerActivity", "[601_SAVE] m_CurrentStrokeList' size : " + currentStrokes.getStrokeCount());
        } else if (currentPage != null) {
            // nothing drawn: store the page with emptied stroke lists
            currentPage.strokeLists.clear();
            currentPage.pendingStrokeLists.clear();
            savedPages.remove(pageAddress);
            savedPages.put(pageAddress, currentPage);
            activity.pageStrokeManager.setEnabled(false);
        }
    }

    /** Adds an empty session of this pen and device as the current page's last, and makes it current. */
    private void addSession() {
        currentPage.addStrokeList(new StrokeSession());
        currentStrokes = currentPage.getStrokeList(currentPage.strokeLists.size() - 1);
        // The session takes the notebook timestamp as its pen serial, the same value openPage
        // gives the page.
        currentStrokes.penSerial = activity.notebook.timestamp;
        currentStrokes.deviceId = DialogUtils.getDeviceId(activity);
        currentStrokes.sessionId = currentPage.getSessionId();
    }

    private void openPage(long pageAddress) {
        ErrorReporter.debug();

        // On an overlay page the address is replaced by the timestamp of the pen hub's current
        // page, and the field is updated too, so the page is later stored under that address.
        if (StreamingViewerActivity.isOverlayPage(pageAddress)) {
            PageData pageData = activity.penHubManager.getCurrentPage();
            if (pageData != null) {
                pageAddress = pageData.timestamp;
                this.pageAddress = pageAddress;
                Log.d("StreamingViewerActivity", "[OVERLAY] Ediable page address --> " + pageAddress);
            }
        }
        DocumentInfo documentInfo = activity.penHubManager.findDocumentInfo(pageAddress);

        FileKind fileKind = null;
        // Dot-maker documents are looked up among temporary files. Any other document is looked up
        // with a null kind.
        if (DocumentInfo.isDotMaker(documentInfo)) {
            fileKind = FileKind.Temporary;
        } else {
            fileKind = null;
        }

        PageData pageData = activity.penHubManager.findPageByAddress(activity.notebook, pageAddress, fileKind);
        activity.setTargetId(pageAddress);

        // If a file exists for this page, it is sent to the pen hub with the listener. Its strokes
        // come back through setPageStroke.
        if (pageData != null) {
            activity.sendToPenHub(pageData.filePath, listener);
        }

        // A new Page with a fresh session UUID is always built, so drawing starts in an empty
        // session even when the page already has saved strokes.
        currentPage = new Page();
        currentPage.setDeviceId(DialogUtils.getDeviceId(activity));
        currentPage.setPenSerial(activity.notebook.timestamp);
        currentPage.setPageAddress(pageAddress);
        currentPage.setSessionId(DateUtils.randomUuid());
        addSession();

        // Opens an empty stroke styled from the current pen settings. Overlay mode takes
        // penColorUp instead of penColor.
        currentStrokes.addStroke(new Stroke2());
        currentStroke = currentStrokes.getStroke(currentStrokes.getStrokeCount() - 1);

        currentStroke.color = (activity.overlayMode ? activity.penColorUp : activity.penColor);
        currentStroke.thickness = activity.penThickness;
        // maxForce is set up lazily when it is still zero, and startNewStroke copies it into each
        // finished stroke.
        if (activity.maxForce == 0) {
            activity.setMaxforce();
        }
        currentStroke.pentip = activity.penType;
        // Clearing collected lets hasSavedPages save and report pages again.
        collected = false;
    }

    // drops the current strokes, stores the current page and opens the given one
    void resetPage(long newPageAddress) {
        if (currentStrokes != null) {
            currentStrokes.clearEvents();
            currentStrokes.strokes.clear();
        }
        if (pageStrokes != null) {
            currentStrokes.clearEvents();
            pageStrokes.clear();
        }
        // The page is stored under the old address before the switch. With its strokes just
        // cleared, savePage takes its empty-page branch unless the open stroke still holds points.
        savePage(pageAddress);
        pageAddress = newPageAddress;
        openPage(newPageAddress);
    }

    // listType 0: saved strokes of the page, listType 1: current strokes
    boolean deleteStroke(int listType, int index) {
        boolean result = false;
        if (listType == 0) {
            if (pageStrokes == null) {
                Log.e("StreamingViewerActivity", "[REMOVER] deleteSavedStrokeFromPage() - m_pageStrokeList is null");
            } else {
                // The index runs across all sessions in order, and each session's count is
                // subtracted as the loop passes it. For example, with sessions of 3 and 5 strokes,
                // index 4 skips the first session and becomes 1 in the second.
                for (int i = 0; i < pageStrokes.size(); i++) {
                    StrokeSession strokeList = (StrokeSession) pageStrokes.get(i);
                    if (strokeList.getStrokeCount() > index) {
                        Stroke2 target = strokeList.getStroke(index);
                        if (target != null) {
                            Stroke event = new Stroke();
                            // This is a soft delete: the erase event records the index within the
                            // session, and the stroke is flagged read-only but stays in the list,
                            // so restoreStroke can bring it back.
                            event.erase(index);
                            strokeList.addEvent(event);
                            target.setReadOnly(true);
                            strokeList.setStroke(index, target);
                            pageStrokes.set(i, strokeList);
                            return true;
                        }
                    }
                    index -= strokeList.getStrokeCount();
                }
            }
        } else if (listType == 1) {
            if (currentStrokes == null) {
                Log.e("StreamingViewerActivity", "[undo] deleteCurrentStrokeFromPage() - m_CurrentStrokeList is null");
            } else if (currentStrokes.getStrokeCount() > index) {
                Stroke2 target = currentStrokes.getStroke(index);
                // A current-session stroke that is already read-only is not erased again. The
                // saved-strokes branch above has no such check.
                if (target != null && !target.isReadOnly()) {
                    target.setReadOnly(true);
                    Stroke event = new Stroke();
                    event.erase(index);
                    currentStrokes.addEvent(event);
                    currentStrokes.setStroke(index, target);
                    result = true;
                }
            }
        }
        return result;
    }

    // listType 0: saved strokes of the page, listType 1: current strokes
    boolean restoreStroke(int listType, int index) {
        boolean result = false;
        if (listType == 0) {
            StrokeChange strokeChange = StrokeChange.NORMAL;
            if (pageStrokes != null) {
                // This uses the same flat index walk as deleteStroke and restores through
                // updateStroke with NORMAL.
                for (int i = 0; i < pageStrokes.size(); i++) {
                    StrokeSession strokeList = (StrokeSession) pageStrokes.get(i);
                    if (strokeList.getStrokeCount() > index && updateStroke(strokeList, index, strokeChange)) {
                        return true;
                    }
                    index -= strokeList.getStrokeCount();
                }
                // When pageStrokes is null, control falls through and returns false.
                return result;
            }
        } else if (listType == 1) {
            StrokeChange strokeChange = StrokeChange.NORMAL;
            result = updateStroke(currentStrokes, index, strokeChange);
        }
        return result;
    }

    public final synchronized ArrayList collectPages(boolean needSave) {

        // Raising collecting first makes hasSavedPages return false while the pages are being
        // written.
        collecting = true;
        ArrayList activeList;
        if (needSave) {
            savePage(pageAddress);
        }

        if (savedPages != null) {
            // The pen hub service is stopped before any page is written.
            activity.stopPenHubService();
            activeList = new ArrayList();
            Iterator iterator = savedPages.keySet().iterator();
            while (iterator.hasNext()) {
                long pageAddress = (Long) iterator.next();
                Page page = (Page) savedPages.get(pageAddress);
                // Each stored page is saved through the pen hub manager. Pages for which it
                // returns null are left out of the result.
                PageData pageData = activity.penHubManager.savePage(activity, page);
                if (pageData != null) {
                    activeList.add(pageData);
                }
            }
            collecting = false;
            collected = true;
            return activeList;
        }
        return null;
    }

    public final void clear() {
        // After this, collectPages returns null and hasSavedPages returns false, because both need
        // savedPages.
        if (savedPages != null) {
            savedPages.clear();
        }
        savedPages = null;
        currentPage = null;
        currentStrokes = null;
        currentStroke = null;
    }

    public final void addPoint(long timestamp, long pageAddress, short x, short y, byte force) {

        // While the video view is visible, samples are dropped and the open stroke is emptied.
        if (activity.videoView.getVisibility() == View.VISIBLE) {
            if (currentStroke != null) {
                currentStroke.clear();
            }
            return;
        }

        // The first sample opens its page under the activity's stroke lock.
        if (this.pageAddress == 0L) {
            synchronized (this.activity.strokeLock) {
                this.pageAddress = pageAddress;
                openPage(pageAddress);
            }
        } else if (this.pageAddress != pageAddress && !StreamingViewerActivity.isOverlayPage(pageAddress)) {
            synchronized (this.activity.strokeLock) {
                savePage(this.pageAddress);
                this.pageAddress = pageAddress;
                activity.setTargetId(pageAddress);
                // A page seen before is resumed: drawing continues in the open stroke left last in
                // its last session, so the page's stroke indexes go on without a gap.
                if (savedPages != null && savedPages.containsKey(pageAddress)) {
                    activity.setTargetId(pageAddress);
                    currentPage = (Page) savedPages.get(pageAddress);
                    // A page stored by savePage's empty branch has no sessions left, so a fresh
                    // one is added before drawing resumes.
                    if (currentPage.strokeLists.size() == 0) {
                        addSession();
                    }
                    currentStrokes = currentPage.getStrokeList(currentPage.strokeLists.size() - 1);
                    if (currentStrokes.getStrokeCount() == 0) {
                        currentStrokes.addStroke(new Stroke2());
                    }

                    currentStroke = currentStrokes.getStroke(currentStrokes.getStrokeCount() - 1);
                    // pageStrokes now refers to the resumed page's pending lists, so listType 0
                    // undo works on that page.
                    pageStrokes = currentPage.pendingStrokeLists;
                    currentStroke.pentip = activity.penType;
                    Iterator stroke = pageStrokes.iterator();
                    while (stroke.hasNext()) {
                        stroke.next();
                    }
                } else {
                    openPage(pageAddress);
                }
            }
        }

        // Overlay coordinates are mapped through the calibration helper, and a sample that cannot
        // be mapped is dropped.
        if (StreamingViewerActivity.isOverlayPage(pageAddress)) {
            Point2D point2D = CalibrationController.mapPenPoint(activity.calibrationHelper, x, y);

            if (point2D == null) {
                return;
            }
            x = (short) point2D.x;
            y = (short) point2D.y;
        }

        // For example, with pageWidth 600, x = 650 falls outside the page. If the open stroke
        // already has points, it is closed through startNewStroke, so leaving the page splits
        // strokes. The out-of-bounds sample itself is never stored. Without document info, no
        // bounds check is made.
        if (activity.documentInfo != null &&
                (x > activity.documentInfo.pageWidth || y > activity.documentInfo.pageHeight || x < 0 || y < 0)) {
            if (currentStroke != null && currentStroke.getPointCount() > 0) {
                startNewStroke();
            }
        } else {
            currentStroke.addSample(x, y, force, timestamp);
        }
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setListener(LoadListener listener) {
        this.listener = listener;
    }

    static boolean updateStroke(StrokeSession strokeSession, int index, StrokeChange strokeChange) {
        boolean result = false;
        // A null session or an out-of-range index gives false. Any existing stroke gives true,
        // even when no event matched.
        if ((strokeSession == null) || (strokeSession.getStrokeCount() <= index)) {
            return result;
        }

        Stroke2 target = strokeSession.getStroke(index);
        if (target == null) {
            return result;
        }

        Stroke stroke;
        // NORMAL means restore: the first erase event whose erasedIndex matches is removed and the
        // stroke becomes editable again. If no event matches, the stroke is left as it is.
        if (strokeChange == StrokeChange.NORMAL) {
            int eventCount = strokeSession.getEventCount();
            for (int i = 0; i < eventCount; i++) {
                // events is re-checked on every pass, so a missing or short list yields null and
                // that position is skipped.
                if (strokeSession.events == null) {
                    stroke = null;
                } else if (strokeSession.events.size() > i) {
                    stroke = (Stroke) strokeSession.events.get(i);
                } else {
                    stroke = null;
                }
                if (stroke != null && stroke.erasedIndex == index) {
                    strokeSession.removeEvent(i);
                    target.setReadOnly(false);
                    strokeSession.setStroke(index, target);
                    break;
                }
            }
        } else if (strokeChange == StrokeChange.ERASED) {
            stroke = new Stroke();
            stroke.setMode(strokeChange);
            strokeSession.addEvent(stroke);
            target.setReadOnly(true);
            strokeSession.setStroke(index, target);
        } else if (strokeChange == StrokeChange.COLOR_CHANGED) {
        } else if (strokeChange == StrokeChange.THICK_CHANGED) {
        } else if (strokeChange == StrokeChange.SCALE_CHANGED) {
        }

        Log.e("StreamingViewerActivity", "[undo] updateStrokeFromCurrentList() - strokeList " + strokeSession.getEventCount());
        result = true;
        return result;
    }

    public final void setPageStroke(Page page) {
        if (page != null) {
            long currentPageAddress = page.getPageAddress();
            // The page's sessions are gathered before the lock is taken.
            ArrayList<StrokeSession> strokeSessionList = new ArrayList();
            for (int i = 0; i < page.strokeLists.size(); i++) {
                strokeSessionList.add(page.getStrokeList(i));
            }
            synchronized (activity.strokeLock) {
                // Strokes are applied only if the page is the one currently open. Otherwise they
                // are ignored.
                if (pageAddress == currentPageAddress) {
                    pageStrokes = currentPage.pendingStrokeLists;
                    for (StrokeSession strokeList : strokeSessionList) {
                        Log.d("StreamingViewerActivity", "[601_SAVE] setPageStroke() - StrokeList' count --> " + strokeList.getStrokeCount());
                        // Each loaded session is rebuilt as a new StrokeSession with only its
                        // strokes added. Its ids and events are not carried over.
                        StrokeSession copy = new StrokeSession();
                        for (int i = 0; i < strokeList.getStrokeCount(); i++) {
                            copy.addStroke(strokeList.getStroke(i));
                        }
                        pageStrokes.add(copy);
                    }
                }
            }
        } else {
            // A null page drops the loaded strokes.
            if (pageStrokes != null) {
                pageStrokes.clear();
            }
            pageStrokes = null;
        }
    }

    public final void startNewStroke() {
        if (currentStrokes == null || activity.videoView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Style is stamped when the stroke ends, so pen changes made during a stroke apply to the
        // whole stroke.
        currentStroke.color = (activity.overlayMode ? activity.penColorUp : activity.penColor);
        currentStroke.thickness = activity.penThickness;
        currentStroke.pentip = activity.penType;
        currentStroke.maxforce = activity.maxForce;
        currentStroke.scale = activity.scaleFactor;
        currentStrokes.strokes.set(currentStrokes.getStrokeCount() - 1, currentStroke);
        if (activity.undoRedoStack == null) {
            activity.undoRedoStack = new UndoRedoStack(activity);
        }

        // The undo entry records a drawing action with the finished stroke's index within the
        // current session.
        com.rallavio.android.penhub.data.Stroke stroke = new com.rallavio.android.penhub.data.Stroke(ActionType.ACTION_DRAWING, 1, currentStrokes.getStrokeCount() - 1);
        activity.undoRedoStack.pushUndo(stroke);
        // A new empty stroke is appended and becomes the open one, which keeps the last-stroke
        // invariant.
        currentStrokes.addStroke(new Stroke2());
        currentStroke = currentStrokes.getStroke(currentStrokes.getStrokeCount() - 1);
    }

    public final boolean hasSavedPages() {
        boolean result = false;
        if (collected || collecting) {
            return result;
        }
        // The live page is stored first, so drawing on the open page counts as a saved page.
        if (!collecting && savedPages != null && 0L != pageAddress) {
            savePage(pageAddress);
        }
        if (!collecting && savedPages != null && savedPages.size() > 0) {
            result = true;
        }
        return result;
    }

    public final long getPageAddress() {
        return pageAddress;
    }
}
