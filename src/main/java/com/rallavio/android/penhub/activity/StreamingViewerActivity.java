/*
 * Shows pen strokes streamed live from a connected pen and lets the user edit them with a pen tool
 * panel (color, thickness, eraser, undo and redo), and also handles calibration, link and video
 * actions. onCreate sets the layout, and initViews looks up the views and builds the page
 * controller, stroke manager, undo stack and helpers. After that, a LoadTask runs behind a
 * spinner. setStreaming attaches recordSink to the shared StreamManager so that pen events arrive.
 * The package's listener and task classes work on this activity's fields and on the static helpers
 * here. Stroke edits are serialized on strokeLock. The back key and the home item save through
 * saveAndClose, which runs a SaveTask on a worker thread.
 */
package com.rallavio.android.penhub.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.PenSettings;
import com.rallavio.android.penhub.data.ActionType;
import com.rallavio.android.penhub.data.ColorTableAdapter;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.Stroke;
import com.rallavio.android.penhub.overlay.CalView;
import com.rallavio.android.penhub.overlay.PenSample;
import com.rallavio.android.penhub.penlinker.PenlinkerHandler;
import com.rallavio.android.penhub.ui.DrawingCallback;
import com.rallavio.android.penhub.ui.PenStrokeSurfaceView;
import com.rallavio.android.penhub.ui.graphics.HorizontalListView;
import com.rallavio.android.penhub.ui.graphics.PGPenTipView;
import com.rallavio.android.penhub.ui.graphics.StrokeRenderer;
import com.rallavio.android.stream.StreamManager;
import com.rallavio.android.ui.CanvasController;
import com.rallavio.android.ui2.DialogUtils;
import com.rallavio.sdk.adp601.hid.PenDeviceType;
import com.pg.library.dialog.pgcolorpicker.ColorPickerDialog;
import com.minobex.document.model.Position;
import com.minobex.stream.metrics.RecordSink;
import com.minobex.util.ErrorReporter;

public class StreamingViewerActivity extends BaseTouchActivity {
    public static String EXTRA_STREAMING_BLUETOOTH_ADDRESS = "EXTRA_STREAMING_BLUETOOTH_ADDRESS";
    /**
     * Shared by every instance. setStreaming sets it after attaching or clearing the callback, and
     * onPause reads it to decide whether to finish.
     */
    static boolean streamActive = false;

    /**
     * Null until setStreaming or onResume fetches the current StreamManager instance.
     */
    StreamManager streamManager = null;
    /**
     * Set by openNotebook; setMaxforce reads its sortOrder.
     */
    Notebook notebook = null;
    String deviceName = "";
    /**
     * The device address from the launching intent, used as part of the notebook lookup.
     */
    String deviceAddress2 = "";
    /**
     * Held by refreshPages and eraseStrokeAt around work on pageStrokeManager, pageController and
     * penStrokeView.
     */
    Object strokeLock;
    Object lock2;
    Object documentLoadLock;

    ImageView btnPenColor;
    ImageView btnPenThickness;
    ImageView btnEraser;
    private ImageView btnUndo;
    private ImageView btnRedo;
    private ImageView btnHide;
    private ImageView btnShow;

    ImageView btnHueColor;
    private ImageView btnThicknessDec;
    private ImageView btnThicknessInc;
    SeekBar penThicknessBar;
    private ColorTableAdapter colorTableAdapter;
    HorizontalListView colorTableView;

    PenStrokeSurfaceView penStrokeView;
    PageStrokeManager pageStrokeManager;
    ViewerPageController pageController;
    UndoRedoStack undoRedoStack;
    CalibrationController calibrationHelper;

    View infoContainer;
    TextView infoDesc;

    /**
     * Created in initViews, so it is null before that.
     */
    public Handler uiHandler;

    /**
     * Set by onPause and cleared by onResume.
     */
    boolean paused = false;

    float scaleFactor = 1.0f;

    boolean attached = false;

    public int currentIndex = 0;

    public int lastIndex = 0;

    /**
     * These defaults are replaced in initViews by the colors stored in penConnection.
     */
    int penColor = Color.BLACK;
    int penColorUp = Color.RED;

    /**
     * Pen width. The seek bar maps it as progress / 2 + 1, so progress 0 is 1.0 and each step adds
     * 0.5.
     */
    float penThickness = 1.0f;

    int penType = 0;
    int penSlotA = 0;
    int penSlotB = 0;

    LinearLayout penToolMenuGroup;
    LinearLayout penToolMenuShow;
    LinearLayout penTypeGroup;
    PGPenTipView penTipView;
    LinearLayout thicknessSelector;

    boolean eraserOn = false;

    boolean pendingSave = false;

    boolean redrawing = false;

    short sectionId;
    short pageId;

    public CalView calView = null;

    boolean dirty = false;

    DocumentInfo documentInfo = null;

    /**
     * Set in initViews and registered with pageHelper; performLinkAction reads its lastMediaPath.
     */
    private VideoCommandHandler videoCommandHandler = null;

    public VideoView videoView = null;

    int pendingCount = 0;

    RecordSink recordSink;
    DrawingCallback drawingCallback;
    CanvasController touchController;
    CanvasController zoomController;
    int[] downColorIds;
    int[] upColorIds;
    int colorIndex;

    public Handler pageHandler;
    PenlinkerHandler pageHelper;

    /**
     * Calibration state: the last pen position while calibrating, and whether a coordinate mapper
     * is ready.
     */
    short calX;
    short calY;
    boolean calibrating = false;
    boolean mapperReady = false;
    PenSample calibrationValue;
    int width;
    int height;

    /**
     * Pressure state of the pen; maxForce is given to every stroke.
     */
    int maxForce = 0;
    int maxPressure = 0;
    int minPressure = 0;
    int subtractPressure = 0;
    boolean recordingStarted = false;
    boolean progressEnabled = false;

    int playbackPosition = 0;


    /**
     * The locks and listener objects are built here, before onCreate, so they exist when initViews
     * hands them to the views and helpers.
     */
    public StreamingViewerActivity(){
        super();
        this.strokeLock = new Object();
        this.lock2 = new Object();
        this.documentLoadLock = new Object();
        this.recordSink = new StreamingPenEventListener(this);
        this.drawingCallback = new ViewerCallback(this);
        this.touchController = new CanvasTouchListener(this);
        this.zoomController = new CanvasZoomListener(this);
        // Two arrays of 14 drawable ids each, listed in the same item order.
        this.downColorIds = new int[]{
                R.drawable.color_item_1_down,
                R.drawable.color_item_2_down,
                R.drawable.color_item_3_down,
                R.drawable.color_item_4_down,
                R.drawable.color_item_5_down,
                R.drawable.color_item_6_down,
                R.drawable.color_item_7_down,
                R.drawable.color_item_8_down,
                R.drawable.color_item_9_down,
                R.drawable.color_item_10_down,
                R.drawable.color_item_11_down,
                R.drawable.color_item_12_down,
                R.drawable.color_item_13_down,
                R.drawable.color_item_14_down,
        };
        this.upColorIds = new int[]{
                R.drawable.color_item_1_up,
                R.drawable.color_item_2_up,
                R.drawable.color_item_3_up,
                R.drawable.color_item_4_up,
                R.drawable.color_item_5_up,
                R.drawable.color_item_6_up,
                R.drawable.color_item_7_up,
                R.drawable.color_item_8_up,
                R.drawable.color_item_9_up,
                R.drawable.color_item_10_up,
                R.drawable.color_item_11_up,
                R.drawable.color_item_12_up,
                R.drawable.color_item_13_up,
                R.drawable.color_item_14_up,
        };
        this.colorIndex = 0;
    }

    /**
     * Only the field changes; the new type is not pushed to penConnection here.
     */
    static void resetPenType(StreamingViewerActivity activity) {
        activity.penType = 0;
    }

    // Applies the seek bar value as pen thickness; pen type 1 keeps at least 3.5.
    static void updateThicknessFromBar(StreamingViewerActivity activity) {
        // Example: progress 3 gives 2.5; with pen type 1 the value is raised to 3.5, which matches
        // progress 5.
        activity.penThickness = activity.penThicknessBar.getProgress() / 2.0f + 1.0f;
        if (activity.penType == 1 && activity.penThickness < 3.5f) {
            activity.penThickness = 3.5f;
        }
        // The tip preview and the stored preference both get the final value, after the minimum
        // has been applied.
        activity.penTipView.setThickness(activity.penThickness);
        activity.penConnection.setPreferredPen(activity.penType, activity.penColor, activity.penColorUp, activity.penThickness);
    }

    /**
     * The stroke helpers are cleared and released before their references are dropped. Code that
     * uses these fields afterwards finds them null.
     */
    static void releaseStrokeResources(StreamingViewerActivity activity) {
        if (activity.pageStrokeManager != null) {
            activity.pageStrokeManager.clear();
        }
        if (activity.pageController != null) {
            activity.pageController.release();
        }
        activity.pageStrokeManager = null;
        activity.pageController = null;
        activity.penStrokeView = null;
        activity.infoContainer = null;
        activity.infoDesc = null;
    }

    /**
     * These static wrappers let the package's listener classes reach the private eraseStrokeAt and
     * saveAndClose.
     */
    static StrokeRenderer eraseAt(StreamingViewerActivity activity, MotionEvent event) {
        return activity.eraseStrokeAt(event);
    }

    static void requestSaveAndClose(StreamingViewerActivity activity, Boolean save, boolean saveOnly) {
        activity.saveAndClose(save, saveOnly);
    }

    static void showInfo(StreamingViewerActivity activity, String message) {
        // The message is shown by a task posted through postRunnable, not set directly here.
        activity.postRunnable(new ShowMessageTask(activity, message));
    }

    // Starts or stops receiving pen events from the stream manager.
    static void setStreaming(StreamingViewerActivity activity, boolean enable) {
        // The stream manager is fetched lazily. Without one, streamActive is left unchanged and
        // nothing is attached.
        if (activity.streamManager == null) {
            activity.streamManager = StreamManager.currentInstance();
            if (activity.streamManager == null) {
                Log.e("StreamingViewerActivity",
                        "@---@ ..... failed to get the instance of DOTnoteStreamManager. returned!!!");
                return;
            }
        }
        if (enable) {
            // Pen events then go to recordSink, the StreamingPenEventListener built in the
            // constructor.
            activity.streamManager.setCallback(activity.recordSink);
        } else {
            activity.streamManager.clearCallback();
        }
        streamActive = enable;
    }

    /**
     * Requires streamManager to be set, by setStreaming or onResume. Its session id and the device
     * address from the intent together key the notebook.
     */
    static int openNotebook(StreamingViewerActivity activity) {
        DocumentManager notebookManager = activity.penHubManager;
        long penId = activity.streamManager.getSessionId();
        activity.notebook = notebookManager.getOrCreateNotebook(penId, activity.deviceAddress2);
        return activity.notebook.index;
    }

    static void refreshPages(StreamingViewerActivity activity) {
        // Runs under strokeLock so that the reset and reload of targetId cannot interleave with an
        // erase.
        synchronized (activity.strokeLock) {
            activity.pageStrokeManager.resetPage(activity.targetId);
            ViewerPageController.reloadPage(activity.pageController, activity.targetId);
        }
    }

    /**
     * Page 1582.2.3.29, the overlay page, starts the four-corner calibration.
     */
    static boolean isCalibrationCode(long pageAddress) {
        // The page address is compared by its Position string form, so only an exact match of
        // every part counts.
        return new Position(pageAddress).toString().equals("1582.2.3.29");
    }

    /**
     * Page 1582.2.3.28, the other overlay code, asks to clear all strokes.
     */
    static boolean isClearCode(long pageAddress) {
        return new Position(pageAddress).toString().equals("1582.2.3.28");
    }

    /**
     * Opens the link of the last pen-tap action.
     */
    static void performLinkAction(StreamingViewerActivity activity) {
        // startActivity throws ActivityNotFoundException when no app handles the parsed URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.videoCommandHandler.lastMediaPath)));
    }

    /**
     * The pen's max force is kept in Pen_Info.Pen_Maxforce, which the notebook holds as sortOrder.
     */
    final void setMaxforce() {
        // Requires notebook, which openNotebook sets.
        this.maxForce = this.notebook.sortOrder;
    }

    static void hideInfo(StreamingViewerActivity activity) {
        // The hide task is posted only while the panel is visible, so repeated calls queue
        // nothing.
        if (activity.infoContainer.getVisibility() == View.VISIBLE) {
            activity.postRunnable(new HideMessageTask(activity));
        }
    }

    private void saveAndClose(Boolean save, boolean saveOnly) {
        // save must not be null, because Boolean.toString(boolean) unboxes it.
        Object[] args = new Object[]{Boolean.toString(save), Boolean.toString(saveOnly)};
        ErrorReporter.report();

        // The save runs on a worker thread through runInThread, so this method returns before
        // saving finishes.
        final SaveTask task = new SaveTask(this, saveOnly, save);
        runInThread(task);
    }

    private StrokeRenderer eraseStrokeAt(MotionEvent event) {
        StrokeRenderer stroke = null;

        // The lookup, the view removal and the model deletions run under strokeLock as one step.
        synchronized (this.strokeLock) {
            stroke = this.penStrokeView.findStroke(event);

            if (null != stroke) {
                // The stroke's width and height serve as the session and stroke keys for the
                // controller and the manager.
                final int sessionKey = stroke.getWidth();
                final int strokeKey = stroke.getHeight();
                stroke.isHighlighted();

                // The stroke leaves the view even if the controller or the manager then declines
                // to delete it.
                this.penStrokeView.removeStroke(stroke);
                // An undo entry is pushed only when both the controller and the manager report a
                // deletion.
                if (ViewerPageController.eraseStroke(this.pageController, sessionKey, strokeKey)) {
                    if (this.pageStrokeManager.deleteStroke(sessionKey, strokeKey)) {
                        final Stroke undoAction = new Stroke(ActionType.ACTION_ERASING, sessionKey, strokeKey);
                        this.undoRedoStack.pushUndo(undoAction);
                    }
                }
            }
        }

        // Returns the stroke that was found, or null when nothing lay under the event.
        return stroke;
    }

    @Override
    public void onBackPressed() {
        // Back closes the video first, then the tool panel. Only when both are hidden does it save
        // and close. super.onBackPressed is never called, so leaving by back goes through
        // saveAndClose.
        if (View.VISIBLE == this.videoView.getVisibility()) {
            this.videoView.setVisibility(View.GONE);
            this.penStrokeView.setVisibility(View.VISIBLE);
            // Redraws the strokes now that the surface is shown again.
            this.penStrokeView.redraw();
            return;
        } else if (View.VISIBLE == this.penToolMenuGroup.getVisibility()) {
            this.penToolMenuGroup.setVisibility(View.GONE);
            this.penTypeGroup.setVisibility(View.GONE);
            this.penToolMenuShow.setVisibility(View.VISIBLE);
            return;
        } else {
            Log.d("StreamingViewerActivity", "[SAVE] doSAveAndClose() - 2222");
            this.saveAndClose(Boolean.valueOf(true), false);
            return;
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // Keeps the screen on and shows the viewer over the lock screen, turning the screen on and
        // dismissing the keyguard.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        this.infoContainer = this.findViewById(R.id.VIEW_INFO_CONTAINER);

        this.infoDesc = (TextView) this.findViewById(R.id.TV_INFO_DESC);
        // Screens denser than the 160 dpi default get 16 sp text; others get 28 sp.
        if ((Integer.valueOf(super.displayMetrics.densityDpi)).intValue() > DisplayMetrics.DENSITY_DEFAULT) {
            this.infoDesc.setTextSize(16.0f);
        } else {
            this.infoDesc.setTextSize(28.0f);
        }

        this.setListener(this.zoomController);
        this.setSecondaryListener(this.touchController);

        this.uiHandler = new Handler();

        this.penToolMenuGroup = (LinearLayout) this.findViewById(R.id.PENTOOL_MENU_GROUP);
        this.penToolMenuShow = (LinearLayout) this.findViewById(R.id.PENTOOL_MENU_SHOW);

        this.btnPenColor = (ImageView) this.findViewById(R.id.btn_pentool_color);
        this.btnPenColor.setOnClickListener(new StreamingColorToolListener(this));

        this.btnPenThickness = (ImageView) this.findViewById(R.id.btn_pentool_thickness);
        this.btnPenThickness.setOnClickListener(new StreamingThickToolListener(this));

        this.btnEraser = (ImageView) this.findViewById(R.id.btn_pentool_remover);
        this.btnEraser.setOnClickListener(new StreamingEraserToggleListener(this));
        this.btnEraser.setOnLongClickListener(new StreamingClearLongClickListener(this));

        this.btnUndo = (ImageView) this.findViewById(R.id.btn_pentool_undo);
        this.btnUndo.setOnClickListener(new UndoClickListener(this));

        this.btnRedo = (ImageView) this.findViewById(R.id.btn_pentool_redo);
        this.btnRedo.setOnClickListener(new RedoClickListener(this));

        this.btnHide = (ImageView) this.findViewById(R.id.btn_pentool_hide);
        this.btnHide.setOnClickListener(new ShowEditPanelListener(this));

        this.btnShow = (ImageView) this.findViewById(R.id.btn_pentool_show);
        this.btnShow.setOnClickListener(new HideEditPanelListener(this));

        this.penTipView = (PGPenTipView) this.findViewById(R.id.iv_pentip_view);

        // The pen preferences are read before the seek bar is set, because its progress is
        // computed from penThickness.
        this.penType = this.penConnection.getPreferredPenTip();
        this.penColor = this.penConnection.getPreferredPenColor();
        this.penColorUp = this.penConnection.getPreferredPenOverlayColor();
        this.penThickness = this.penConnection.getPreferredPenThickness();

        this.penTypeGroup = (LinearLayout) this.findViewById(R.id.PENTOOL_PENTYPE_GROUP);
        this.thicknessSelector = (LinearLayout) this.findViewById(R.id.PENTOOL_THICK_SELECTOR);
        this.btnThicknessDec = (ImageView) this.findViewById(R.id.btn_pentool_thick_dec);
        this.btnThicknessDec.setOnClickListener(new StreamingThicknessDecreaseListener(this));
        this.btnThicknessInc = (ImageView) this.findViewById(R.id.btn_pentool_thick_inc);
        this.btnThicknessInc.setOnClickListener(new StreamingThicknessIncreaseListener(this));
        this.penThicknessBar = (SeekBar) this.findViewById(R.id.penThickness);
        // This is the inverse of the bar mapping: thickness 3.5 gives progress 5. The int cast
        // truncates, so 1.25 gives 0.
        this.penThicknessBar.setProgress((int) ((this.penThickness * (2.0f)) - (2.0f)));
        this.penThicknessBar.setOnSeekBarChangeListener(new StreamingSeekBarListener(this));

        this.colorTableAdapter = new ColorTableAdapter(this);
        this.colorTableAdapter.setListener(new BrushSizeListener(this));

        this.colorTableView = (HorizontalListView) this.findViewById(R.id.lv_colorTable);
        this.colorTableView.setListAdapter(this.colorTableAdapter);
        this.colorTableView.setOnItemClickListener(new NoOpItemClickListener(this));
        this.btnHueColor = (ImageView) this.findViewById(R.id.iv_huecolor);
        this.btnHueColor.setOnClickListener(new ToolbarClickListener(this));

        this.penStrokeView = (PenStrokeSurfaceView) this.findViewById(R.id.PEN_STROKE_VIEW);
        this.penStrokeView.setDrawingCallback(this.drawingCallback);

        this.calView = (CalView) this.findViewById(R.id.OVERLAY_CAL_VIEW);

        this.videoView = (VideoView) this.findViewById(R.id.PENLIKER_VIDEO_VIEW);

        // The page controller, stroke manager and undo stack are created before the document
        // callback is attached and before onCreate starts LoadTask.
        this.pageController = new ViewerPageController(this);
        this.pageStrokeManager = new PageStrokeManager(this);
        this.undoRedoStack = new UndoRedoStack(this);

        this.pageStrokeManager.setListener(new DocumentCallback(this));
        this.setTitleText(this.getString(R.string.VIEW_TITLE_STREAMING));

        // Falls back to the PenSettings instance when the base class has not set a repository.
        if (null == super.penRepository) {
            super.penRepository = PenSettings.getInstance(this);
        }

        this.pageHandler = new Handler();
        this.pageHelper = new PenlinkerHandler(this);
        this.videoCommandHandler = new VideoCommandHandler(this);
        if (null != this.videoCommandHandler) {
            this.pageHelper.setListener(this.videoCommandHandler);
        }

        this.calibrationHelper = new CalibrationController(this, this, 0L);
    }

    @Override
    protected final void onReady() {
        super.onReady();
        // Missing extras or keys leave deviceName and deviceAddress2 at their empty defaults.
        final Bundle extras = this.getIntent().getExtras();
        if (null != extras) {
            if (extras.containsKey("EXTRA_BLUETOOTH_DEVICE_NAME")) {
                this.deviceName = extras.getString("EXTRA_BLUETOOTH_DEVICE_NAME");
            }
            if (extras.containsKey("EXTRA_BLUETOOTH_DEVICE_ADDRESS")) {
                this.deviceAddress2 = extras.getString("EXTRA_BLUETOOTH_DEVICE_ADDRESS");
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        this.setContentView(R.layout.streaming_viewer);
        final ActionBar actionBar = this.getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.initViews();
        this.applyActionBarTitle();

        // Loading starts only after the views and helpers exist, and a spinner is shown meanwhile.
        final LoadTask loadTask = new LoadTask(this);
        this.runWithSpinner(true, loadTask);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final ActionBar actionBar = this.getActionBar();
        MenuInflater inflater = null;
        if (null != actionBar) {
            inflater = new MenuInflater(this);
        } else {
            inflater = new MenuInflater(this);
        }
        inflater.inflate(R.menu.streaming_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When isScreenOn reports true while streaming is active, the zoom reset runs on a new
        // thread and the activity finishes. Otherwise the activity only marks itself paused.
        this.paused = true;
        if (this.isScreenOn()) {
            if (streamActive) {
                new Thread(new ResetZoomTask(this)).start();
                this.finish();
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;

        // Without a stream manager the activity finishes; with one, its notification is cancelled.
        if (this.streamManager == null) {
            this.streamManager = StreamManager.currentInstance();
            if (this.streamManager != null) {
                this.streamManager.cancelNotification();
            } else {
                Log.e("StreamingViewerActivity", "[ADP601][ERROR] m_StreamManager is null. finish this activity");
                this.finish();
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each handled case breaks, and every item then also reaches super.onMenuItemSelected.
        switch (item.getItemId()) {
            case android.R.id.home: {
                Log.d("StreamingViewerActivity", "[SAVE] doSAveAndClose()");
                this.saveAndClose(Boolean.valueOf(true), false);
                break;
            }

            case R.id.menu_do_disconnect: {
                // Disconnect is posted only for the Bluetooth device type checked here; other
                // connection types get an error dialog.
                final PenDeviceType type = StreamManager.getConnectionType();
                if (PenDeviceType.BLUETOOTH_ADP_601 != type) {
                    DialogUtils.showDialog(this, this.getString(R.string.MSG_DISCONNECT_ERROR));
                } else {
                    this.postMessage(118);
                }

                break;
            }

            case R.id.menu_reset_cal: {
                // The confirmation message is shown with a delay of 0.
                if (null != this.calibrationHelper) {
                    this.calibrationHelper.resetCalibration();
                    this.showDelayedMessage("Calibration data is initialized.", 0);
                }

                break;
            }

            case R.id.menu_clear_all: {
                // Clearing all strokes needs confirmation, and ExitConfirmListener handles the
                // user's choice.
                if (null != this.penStrokeView) {
                    final DialogInterface.OnClickListener listener = new ExitConfirmListener(this);
                    DialogUtils.showConfirm(this, null, this.getString(R.string.MSG_CLEAR_STROKE_ALL), listener);
                }

                break;
            }

            default:
                break;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    public final void showColorPicker() {
        // The picker starts from the current penColor, and ColorPickerListener receives the chosen
        // color.
        final ColorPickerDialog colorPicker = new ColorPickerDialog(this, this.penColor, new ColorPickerListener(this));
        colorPicker.show();

        // The window attributes are changed after show(), which resizes the dialog to the
        // color_dialog_width dimension and centers it.
        final WindowManager.LayoutParams p = colorPicker.getDialog().getWindow().getAttributes();
        p.width = this.getResources().getDimensionPixelSize(R.dimen.color_dialog_width);
        p.gravity = Gravity.CENTER;
        colorPicker.getDialog().getWindow().setAttributes(p);
    }
}
