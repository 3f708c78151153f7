/*
 * Shows handwritten pen pages one at a time and replays their strokes over time, on behalf of
 * subclasses that supply the data. onCreate inflates the layout and wires views, listeners and a
 * PagePlayer in initViews, then runs a LoadContentRunnable behind a spinner. Subclasses hand pages
 * over through loadPage or loadDocument and react to page turns in onPageChanged. Navigation runs
 * through setPage and openPage, which keep currentPage, nextPage and pageTotal consistent with
 * wrap-around. Playback state arrives as handler messages (81 start, 82 end, 85 page number) that
 * toggle the play bar, seek bar and the download, connect and disconnect menu items, and onPause
 * and onResume return that state to idle.
 */
package com.rallavio.android.penhub.activity;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavio.android.R;
import com.rallavio.android.dialog.ConnectListener;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.PenSettings;
import com.rallavio.android.penhub.adapter.BaseItemCache;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.ui.DrawingCallback;
import com.rallavio.android.penhub.ui.PagePlayer;
import com.rallavio.android.penhub.ui.PenStrokeSurfaceView;
import com.rallavio.android.penhub.ui.StrokeCallback;
import com.rallavio.android.ui.CanvasController;
import com.rallavio.android.ui.ResizeListener;
import com.rallavio.android.ui2.DialogUtils;
import com.rallavio.android.ui2.MessageNotifier;
import com.minobex.document.Document2;
import com.minobex.document.model.Page;

import java.io.File;

public abstract class BaseViewerActivity extends BaseTouchActivity implements ConnectListener {
    /**
     * Menu items captured in onCreateOptionsMenu; they stay null until the menu is first built, so
     * code that runs outside menu building checks them for null first.
     */
    private MenuItem downloadItem = null;
    private MenuItem connectItem = null;
    private MenuItem disconnectItem = null;

    private DocumentInfo penDocument;
    BackgroundImage penFile;
    private Document2 document;
    private Notebook documentData;
    private boolean backupEnabled = false, shareEnabled = false;

    View infoContainer;
    SeekBar seekBar;
    private View flipContainer, playBar;
    ImageView prevIcon, nextIcon;
    TextView infoText;
    private TextView totalTimeText;
    TextView currentTimeText;
    BaseItemCache pageSet;
    Page pageSource;
    Button playButton;
    int viewMode, pageTotal = 0;
    PagePlayer player = null;
    /**
     * currentPage is -1 while no page is open, and onPause sets it back to -1; nextPage is the
     * wrapped target that openPage will load.
     */
    protected int currentPage = -1, nextPage = 0;
    /**
     * Identifier of the viewed item; downloadDocument refuses any value of zero or below, and
     * loadPage passes it to isOverlayPage.
     */
    protected long targetId;
    /**
     * When set, onPause restores the page's full stroke list and background after closing a
     * running playback, then clears the flag.
     */
    boolean needsRedraw = false;

    /**
     * These listeners are built by the field initialisers, each holding this activity, and are
     * attached to the views and player in initViews.
     */
    StrokeCallback playerListener = new BaseViewerCallback(this);
    ResizeListener resizeListener = new PauseAndResumeListener(this);
    CanvasController canvasController = new PlayerGestureListener(this);
    DrawingCallback strokeListener = new PlayerStateListener(this);

    PenStrokeSurfaceView strokeView;

    abstract void onPrepare();

    protected abstract void onLoadContent();

    protected abstract void onLoadData();

    /**
     * Checks connectivity before offering the download. With neither mobile nor Wi-Fi an error is
     * shown, mobile data alone asks for confirmation first, and Wi-Fi that is connected or
     * connecting goes straight to the item dialog.
     */
    protected final void downloadDocument() {
        if (targetId <= 0) {
            MessageNotifier.showToast(this, "잘못된 접근 입니다.", Toast.LENGTH_SHORT);
            return;
        }
        ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileConnected = false;
        NetworkInfo mobileInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null)
            mobileConnected = mobileInfo.isConnectedOrConnecting();
        NetworkInfo wifiInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        if (!wifiConnected && !mobileConnected) {
            DialogUtils.showMessageRes(this, R.string.MSG_ERROR_NO_CONNECTED_NETWORK, null);
        } else if (!wifiConnected && mobileConnected) {
            // The confirmation is tagged 1; handleMessage case 1 runs the same two steps as the
            // Wi-Fi branch below.
            showMessageDialog(getString(R.string.MSG_NOTICE), getString(R.string.MSG_CONFIRM_NETWORK_3G), 1);
        } else {
            getDocumentSource();
            showItemDialog(getDocumentInfo(), targetId, this);
        }
    }

    protected abstract  DocumentInfo getDocumentInfo();

    protected abstract  Notebook getDocumentSource();

    /**
     * 백업 기능이 지원되도록 활성화합니다.
     */
    protected final void enableBackup() {
        this.backupEnabled = true;
    }

    /**
     * 공유 기능이 지원되도록 활성화합니다.
     */
    protected final void enableShare() {
        this.shareEnabled = true;
    }

    /**
     * Returns the menu and play bar to idle, the reverse of what message 81 sets: download
     * enabled, connect shown, disconnect hidden, and the play bar hidden with any running
     * animation cleared.
     */
    private void resetPlayControls() {
        if (downloadItem != null) {
            downloadItem.setEnabled(true);
        }
        if (connectItem != null) {
            connectItem.setVisible(true);
        }
        if (disconnectItem != null) {
            disconnectItem.setVisible(false);
        }
        playBar.clearAnimation();
        playBar.setVisibility(View.GONE);
    }

    protected abstract void backupDocument();

    static void showNotice(BaseViewerActivity activity, String message) {
        activity.postNotice(message, false);
    }

    /**
     * showNotice passes autoRemove false, while the page-number notice in handleMessage passes
     * true.
     */
    private void postNotice(String message, boolean autoRemove) {
        postRunnable(new ShowOverlayTextRunnable(this, message, autoRemove));
    }

    /**
     * Resets pan and zoom to identity and stops playback and background threads before handing the
     * page number to onPageChanged, so the new page starts unzoomed and without the old page's
     * player running.
     */
    private void openPage(int pageNo) {
        translationX = translationY = 0;
        scaleX = scaleY = 1.0f;
        currentPage = pageNo;
        stopPlayback();
        stopThreads();
        onPageChanged(pageNo);
    }

    static void dismissInfo(BaseViewerActivity activity) {
        // Posts the hide only while the overlay is visible, so repeated calls do not queue extra
        // hides.
        if (activity.infoContainer.getVisibility() == View.VISIBLE) {
            activity.postRunnable(new HideOverlayRunnable(activity));
        }
    }

    protected final void clearStrokes() {
        if (strokeView != null)
            strokeView.clearAll();
        strokeView.redraw();
    }

    protected final void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    protected final void play() {
        setStreamReceiverEnabled(true);
    }

    protected final void pause() {
        player.startPlayback();
        playButton.setBackgroundResource(R.drawable.ic_media_pause);
    }

    /**
     * Called by playFrom after a successful seek; the pause icon shows because the player is
     * running again.
     */
    protected final void resume() {
        player.resumePlayback();
        playButton.setBackgroundResource(R.drawable.ic_media_pause);
    }

    protected void showShareDialog() {
        DialogUtils.showItemsDialog(this, getString(R.string.MSG_DIALOG_SHARE_TITLE),
                new String[] { getString(R.string.MSG_DIALOG_SHARE_ITEM_01), getString(R.string.MSG_DIALOG_SHARE_ITEM_02) },
                new ConfirmDialogListener(this));
    }

    protected abstract void onPageChanged(int currentPage);

    protected abstract void deleteDocument();

    @Override
    protected void initViews() {
        super.initViews();
        infoContainer = findViewById(R.id.VIEW_INFO_CONTAINER);
        infoText = (TextView) findViewById(R.id.TV_INFO_DESC);

        if (penRepository == null)
            penRepository = PenSettings.getInstance(this);

        // Screens denser than the default 160 dpi get the smaller text size.
        if (displayMetrics.densityDpi > DisplayMetrics.DENSITY_DEFAULT)
            infoText.setTextSize(16.0f);
        else
            infoText.setTextSize(28.0f);

        flipContainer = findViewById(R.id.VIEW_FLIP_CONTAINER);
        prevIcon = (ImageView) findViewById(R.id.VIEW_FLIP_ICON_PREV);
        nextIcon = (ImageView) findViewById(R.id.VIEW_FLIP_ICON_NEXT);
        setListener(canvasController);
        setResizeListener(resizeListener);
        strokeView = (PenStrokeSurfaceView) findViewById(R.id.PEN_STROKE_SURFACE_VIEW);
        strokeView.setDrawingCallback(strokeListener);
        setTitleButton(ViewTitleSide.TitleLeft, getString(R.string.MSG_BTN_PRE), 0, new ViewerCloseListener(this));

        // The player is created here and released and nulled in onDestroy; pause, resume, playFrom
        // and setStreamReceiverEnabled use it without a null check, so they assume initViews has
        // run.
        player = new PagePlayer(this);
        player.setStrokeCallback(playerListener);

        playBar = findViewById(R.id.VIEWER_BOTTOM_PLAY);
        // The play bar starts hidden; its visibility serves as the playing flag that
        // onCreateOptionsMenu and onTouchEvent read.
        playBar.setVisibility(View.GONE);
        seekBar = (SeekBar) findViewById(R.id.play_area_seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        currentTimeText = (TextView) findViewById(R.id.play_area_current_time);
        totalTimeText = (TextView) findViewById(R.id.play_area_total_time);

        playButton = (Button) findViewById(R.id.play_area_btn);
        playButton.setOnClickListener(new PlayPauseClickListener(this));
    }

    /**
     * Wraps the offset into 0..pageTotal-1: with pageTotal 5 an offset of 5 becomes 0 and -1
     * becomes 4. nextPage changes only when the wrapped offset differs from currentPage. With
     * ready false the page opens at once; with ready true the caller opens it.
     */
    public final void setPage(int offset, boolean ready) {
        if (offset > pageTotal - 1) {
            offset = 0;
        } else if (offset < 0) {
            offset = pageTotal - 1;
        }

        if (currentPage != offset)
            nextPage = offset;
        if (!ready)
            openPage(nextPage);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
        case 81:
            // Playback started; msg.obj holds the total duration in milliseconds.
            // Keep the screen on while playing.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // msg.obj must hold an Integer here; any other value makes this cast throw.
            int totalTime = (Integer) msg.obj;
            seekBar.setEnabled(true);
            // Splits the duration into whole minutes modulo 60 and the seconds within that minute,
            // e.g. 125000 ms gives 2 and 5, shown as 02:05; the seek bar then spans the full
            // duration in milliseconds.
            int totalSeconds = (totalTime / 60000) % 60;
            int totalMilliSeconds = (totalTime / 1000) % 60;
            totalTimeText.setText(String.format("%02d:%02d", totalSeconds, totalMilliSeconds));
            currentTimeText.setText("00:00");
            playButton.setBackgroundResource(R.drawable.ic_media_pause);
            seekBar.setProgress(0);
            seekBar.setMax(totalTime);

            // While playing, download is disabled and connect is swapped for disconnect;
            // resetPlayControls undoes this.
            if (downloadItem != null) {
                downloadItem.setEnabled(false);
            }
            if (connectItem != null) {
                connectItem.setVisible(false);
            }
            if (disconnectItem != null) {
                disconnectItem.setVisible(true);
            }
            playBar.setVisibility(View.VISIBLE);
            break;
        case 82:
            // Playback finished; clear the "keep screen on" flag.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            seekBar.setEnabled(false);
            resetPlayControls();
            break;
        case 1:
            getDocumentSource();
            showItemDialog(getDocumentInfo(), targetId, this);
            break;
        case 85:
            // Show the current page number
            int pageNo = (Integer) msg.obj;
            // The notice removes itself, and the same numbers go into the title, e.g. page 3 of 10
            // shows 3 / 10 and [3/10].
            postNotice(String.format("%d / %d", pageNo, pageTotal), true);
            setTitleInfo(String.format("[%d/%d]", pageNo, pageTotal));
            break;
        default:
            break;
        }
    }

    /**
     * Fills pageSet, penDocument, penFile, document and pageSource from the cache for this page,
     * then fills gaps before drawing. Layout info is built from the Document2 when the cache has
     * none, and the page label is used as the background path when it names an existing file.
     * Nothing changes if the cache or stroke view is missing.
     */
    protected final void loadPage(BaseItemCache cacheSet, int pageNo) {
        if (cacheSet == null || strokeView == null)
            return;

        if (strokeView != null)
            strokeView.clearAll();

        pageSet = cacheSet;
        penDocument = cacheSet.getInfo(pageNo);
        penFile = cacheSet.getResult(pageNo);
        document = cacheSet.getExtra(pageNo);
        pageSource = cacheSet.getDocument(pageNo);

        if (penDocument == null && document != null) {
            penDocument = new DocumentInfo();
            penDocument.pageWidth = document.getWidth();
            penDocument.pageHeight = document.getHeight();
            penDocument.orientation = document.getMarginX();
            penDocument.dpi = document.getMarginY();
        }

        if (penFile == null && pageSource != null && !TextUtils.isEmpty(pageSource.getLabel())) {
            File bgFile = new File(pageSource.getLabel());

            if (bgFile.exists()) {
                penFile = new BackgroundImage();
                penFile.filePath = bgFile.getPath();
            }
        }

        // Load document layout info
        if (penDocument == null && isOverlayPage(targetId)) {
            // For overlay pages without layout info, penFile is replaced by the fixed overlay
            // image, and the background is set only when that image could be created.
            strokeView.setDocument(penDocument, targetId);
            penFile = DocumentManager.createBackgroundImage(AppPaths.overlayPngPath);
            if (penFile != null) {
                strokeView.setBackgroundImage(penFile);
            }
        } else {
            strokeView.setDocumentInfo(penDocument);
            strokeView.setBackgroundImage(penFile);
        }

        // Load the page's strokes
        strokeView.setStrokes(cacheSet.getItemList(pageNo));
        strokeView.redraw();

        postRunnable(new ShowPageNumberRunnable(this, pageNo));
    }

    /**
     * Shows the page's thumbnail as background, with layout info but without strokes, when the
     * given PageData names a thumbnail file that exists; a null path or a missing file falls back
     * to loadPage. The parameter supplies only the thumbnail path, while the field of the same
     * name comes from the cache, and documentData is set only here.
     */
    protected final void loadDocument(BaseItemCache cacheSet, Notebook docData, PageData pageSource, int pageNo) {
        if (cacheSet == null || docData == null || strokeView == null)
            return;

        pageSet = cacheSet;
        documentData = docData;
        penDocument = cacheSet.getInfo(pageNo);
        // A fresh BackgroundImage replaces the earlier one even on the fallback path, where
        // loadPage then reads penFile from the cache again.
        penFile = new BackgroundImage();
        this.pageSource = cacheSet.getDocument(pageNo);

        // Load document layout info
        DocumentInfo docLayoutInfo = penDocument;
        String thumbnailPath = pageSource.thumbPath;

        if (thumbnailPath == null) {
            loadPage(cacheSet, pageNo);
        } else {
            File thumbnail = new File(thumbnailPath);

            if (thumbnail.exists()) {
                penFile.filePath = thumbnailPath;

                strokeView.setDocumentInfo(docLayoutInfo);
                strokeView.setBackgroundImage(penFile);

                strokeView.redraw();

                postRunnable(new ShowPageNumberAfterLoadRunnable(this, pageNo));
            } else {
                loadPage(cacheSet, pageNo);
            }
        }
    }

    /**
     * Records the page count; with one page or none, paging is turned off through disablePaging.
     */
    public final void showDialogSafely(final int numOfItems) {
        this.pageTotal = numOfItems;

        if (1 >= pageTotal)
            disablePaging();
    }

    /**
     * Passes the state to player.pause and shows the play icon, so the button offers to continue.
     */
    protected final void setStreamReceiverEnabled(boolean state) {
        player.pause(state);
        playButton.setBackgroundResource(R.drawable.ic_media_play);
    }

    protected final void playAt(long timestamp) {
        runWithSpinner(true, new SeekToRunnable(this, timestamp));
    }

    /**
     * A running player is paused before seeking; an idle one is first prepared with the current
     * page, using the document-aware call when loadPage found a Document2.
     */
    protected final void playFrom(long timestamp) {
        if (player.isPlaying()) {
            player.pause(true);
        } else {
            if (document == null) {
                player.preparePage(pageSource);
            } else {
                player.prepareDocumentPage(document, pageSource);
            }
        }
        // Playback mode turns on, and the player runs on from there, only when the seek succeeds.
        if (player.playFrom(timestamp)) {
            strokeView.setPlaybackMode(true);
            resume();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_viewer);
        initViews();

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        enablePinch();

        // Starts only after initViews, which creates the stroke view and player.
        runWithSpinner(true, new LoadContentRunnable(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.viewer_menu, menu);
        if (menu != null) {
            downloadItem = menu.findItem(R.id.menu_do_download);
            connectItem = menu.findItem(R.id.menu_do_connect);
            disconnectItem = menu.findItem(R.id.menu_do_disconnect);
            // Backup and share stay disabled unless a subclass called enableBackup or enableShare.
            // Because onPrepareOptionsMenu rebuilds the menu each time it opens, a later call
            // still takes effect the next time the menu is shown.
            menu.findItem(R.id.menu_do_backup).setEnabled(this.backupEnabled);
            menu.findItem(R.id.menu_do_share).setEnabled(this.shareEnabled);
            // A menu built again keeps the playback state that message 81 and resetPlayControls set.
            boolean playing = playBar.getVisibility() == View.VISIBLE;
            downloadItem.setEnabled(!playing);
            connectItem.setVisible(!playing);
            disconnectItem.setVisible(playing);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // player is nulled after release so that the null checks in stopPlayback and onPause see
        // no player.
        if (player != null)
            player.release();
        player = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Left moves to currentPage + 1 and right to currentPage - 1, both wrapping. setPage with
        // ready true only chooses nextPage, and openPage then loads it. When the wrapped target
        // equals currentPage, nextPage keeps its earlier value.
        case KeyEvent.KEYCODE_DPAD_LEFT:
            setPage(currentPage + 1, true);
            openPage(nextPage);
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            setPage(currentPage - 1, true);
            openPage(nextPage);
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int id, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_do_share:
            showShareDialog();
            break;
        case R.id.menu_do_backup:
            backupDocument();
            break;
        case R.id.menu_do_download:
            downloadDocument();
            break;
        case R.id.menu_do_delete:
            deleteDocument();
            break;
        case R.id.menu_do_info:
            // Message 9 is left to super.handleMessage; the switch in this class ignores it.
            postMessage(9);
            break;
        case R.id.menu_do_connect:
            requestConnect();
            break;
        case R.id.menu_do_disconnect:
            requestDisconnect();
            break;
        }
        return super.onMenuItemSelected(id, item);
    }

    @Override
    protected void onPause() {
        // Marking no page open means the next setPage call always records its target, since any
        // wrapped offset differs from -1.
        currentPage = -1;
        showDeviceList();

        // A running playback is closed and the view leaves playback mode, restoring the full
        // strokes and background when needsRedraw is set.
        if (player != null && player.isPlaying()) {
            player.close(false);
            resetPlayControls();
            if (needsRedraw) {
                strokeView.setStrokes(pageSource.getAllStrokes());
                strokeView.setBackgroundImage(penFile);
                needsRedraw = false;
            }
            strokeView.setPlaybackMode(false);
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is shown, with the states that onCreateOptionsMenu sets.
        menu.clear();
        onCreateOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Whenever the seek bar itself is marked visible, it is disabled and the controls are
        // reset, so the screen resumes out of the playing state.
        if (seekBar != null && seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setEnabled(false);
            resetPlayControls();
        }
        if (super.screenOff) {
            postMessage(3);
        }
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches inside the visible play bar are not handled here,
        // except for ACTION_UP.
        if (playBar.getVisibility() == View.VISIBLE) {
            Rect r = new Rect();
            playBar.getGlobalVisibleRect(r);
            if (r.contains((int) event.getX(), (int) event.getY())) {
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
            }
        }
        return super.onTouchEvent(event);
    }

    protected final int getCurrentPage() {
        return currentPage;
    }
}
