/*
 * Shared base for the app's activities: it manages title-bar buttons, a message Handler, numbered
 * managed dialogs, background worker threads, Bluetooth pen selection and connection, and binding
 * to the pen service. Subclasses post integer codes through postMessage, and handleMessage maps
 * each code to an action: opening a screen, showing the device list, or connecting or
 * disconnecting a pen. Dialog contents are read from instance fields when onCreateDialog builds
 * them, so those fields are set before each showDialog call. The lifecycle callbacks work in
 * pairs: onStart binds the service and onStop unbinds it, while onResume registers receivers that
 * onPause unregisters along with stopping threads, the timer and caches.
 */
package com.rallavio.android.penhub.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavio.android.DOTnoteService;
import com.rallavio.android.PG_Pincode;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPreferences;
import com.rallavio.android.penhub.CrashReporter;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.OptionKey;
import com.rallavio.android.penhub.PenSettings;
import com.rallavio.android.penhub.LoadListener;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.NoticeType;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.TextPair;
import com.rallavio.android.penhub.database.PenInfoAdaptor;
import com.rallavio.android.dialog.ConnectListener;
import com.rallavio.android.dialog.DownloadDialog;
import com.rallavio.android.dialog.FileOpenDialog;
import com.rallavio.android.dialog.HidAutoConnectDialog;
import com.rallavio.android.dialog.UserGuideDialog;
import com.rallavio.android.stream.StreamManager;
import com.rallavio.android.ui.FileCache;
import com.rallavio.android.ui.MemoryCache;
import com.rallavio.android.ui.ResizeListener;
import com.rallavio.android.ui2.DialogUtils;
import com.rallavio.android.ui2.ViewCleaner;
import com.rallavio.sdk.adp601.hid.HidServiceCallback;
import com.rallavio.sdk.adp601.hid.PenDeviceType;
import com.minobex.document.model.Position;
import com.minobex.util.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity providing title bar, dialog, pen connection and service binding helpers.
 */
public class BaseActivity extends Activity {

    public static String EXTRA_LANGUAGE_COUNTRY = "EXTRA_STR_LANGUAGE_COUNTRY";

    /**
     * The worker threads are static, so all instances in the process share them; runInThread
     * interrupts the previous worker before replacing it.
     */
    private static Thread workThread = null;
    private static Thread secondaryThread = null;
    /**
     * This single shared timer is cancelled and recreated by scheduleTask and cancelled in
     * onPause.
     */
    private static Timer timer = null;

    /** Class members. */
    protected static String currentTitle = null;
    /**
     * Holds the last address received with message codes 117 or 121. The placeholder literal it
     * starts with is the same one that connectLastDevice and showDeviceList skip.
     */
    static String deviceAddress = "00:00:00:00:00:00";
    public static String[] dialogItemsCache = null;
    public static String[] labelsCache = null;
    public static int pendingFlags = 0;
    private static int retryCount = 0;
    /**
     * A one-shot flag: enableAutoConnect sets it and connectLastDevice clears it on first use,
     * even when no connection follows.
     */
    static boolean pendingAutoConnect = false;

    /** Class member variables. */
    protected DocumentManager penHubManager = null;
    private Button leftTitleButton = null;
    private Button rightTitleButton = null;
    protected TextView titleView = null;
    private TextView titleInfoView = null;
    /**
     * Created only by onCreateDialog for dialog id 8, so it stays null until that dialog has been
     * shown.
     */
    protected ProgressDialog calibrationDialog = null;

    /**
     * Used as the message of progress dialog 3 and the title of list dialog 4. onCreateDialog
     * reads it when the dialog is built, which is why every show method sets it before calling
     * showDialog.
     */
    private String dialogMessage = "";

    private String[] dialogItems = null;
    /**
     * Decides whether progress dialog 3 can be cancelled. It is applied only when that dialog is
     * rebuilt after removeDialog(3).
     */
    private boolean dialogCancelable = true;
    /**
     * The same listener goes to both the spinner (1) and the progress dialog (3). Nothing in this
     * class resets it to null, so a listener set once stays attached to dialogs built later.
     */
    private DialogInterface.OnCancelListener cancelListener = null;
    private ResizeListener resizeListener = null;
    protected PenDeviceType connectionType = PenDeviceType.NONE;

    /**
     * postMessage, postMessageText, postRunnable and the DialogUtils replies all go through this
     * handler.
     */
    Handler handler = new BaseActivityHandler(this);
    /**
     * Captured in initViews. While it is null, onConfigurationChanged and onResume skip their
     * locale and orientation checks.
     */
    private Locale locale = null;
    protected DisplayMetrics displayMetrics;
    protected Display display;
    protected MemoryCache uiManager = null;
    protected FileCache layoutHelper = null;
    /**
     * Counts nested showSpinner calls, so that only the last matching dismissSpinner removes the
     * spinner dialog.
     */
    private int busyCount = 0;
    private int orientation;
    private boolean screenOn = false;
    /**
     * Chooses the spinner layout, but only at the moment dialog 1 is created. Changing it while
     * the spinner is showing has no effect.
     */
    private boolean inverseSpinner = false;
    private boolean spinnerShowing = false;
    private boolean messageShowing = false;

    /**
     * The document id passed on to the download dialog that showItemDialog starts.
     */
    private long pendingId;
    private OptionKey pendingItem;

    /**
     * Each builder and dialog in this group is null until onCreateDialog creates its dialog id (6,
     * 10 and 9).
     */
    private DownloadDialog penInfoDialogBuilder;
    private AlertDialog messageDialog;

    private HidAutoConnectDialog deviceDialogBuilder;
    AlertDialog deviceDialog;
    private UserGuideDialog removerDialogBuilder;
    private AlertDialog removerDialog;

    /**
     * Set through setTargetId for subclasses; nothing in this class reads it.
     */
    protected long targetId = 0;
    protected AppPreferences penConnection = null;
    protected StreamManager streamController = null;
    protected PenSettings penRepository = null;
    protected boolean overlayMode = false;

    /**
     * Filter for the start-stream action. setStreamReceiverEnabled registers the receiver against
     * it.
     */
    IntentFilter streamFilter = new IntentFilter("DOTNOTE_ACTION_START_STREAM_ACTIVITY");
    BroadcastReceiver streamReceiver = new StreamReceiver(this);
    /**
     * Tracks registration so the stream receiver is never registered twice or unregistered when it
     * is not registered.
     */
    boolean streamReceiverRegistered = false;
    /**
     * Set by onScreenOff and cleared in onResume.
     */
    protected boolean screenOff = false;
    IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
    BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
    PG_Pincode pincode = null;

    private boolean pendingPincode = false;

    // 서비스 콜백 모듈
    ServiceConnection penServiceConnection = new PenServiceConnection(this);

    /**
     * Callback handed to the connect dialog's connectToPen when a pen connection starts in
     * handleMessage.
     */
    protected HidServiceCallback penListener = new PenListenerImpl(this);

    // Pen library
    protected DOTnoteService penService = null;

    // Belows are for DOTnote Service
    protected BoundServiceConnection serviceConnection = new BoundServiceConnection(this);
    /**
     * Set right after bindService in onStart, so onStop unbinds only when a bind was issued.
     * handleMessage (117, 121, 118) and requestConnect call penService without null checks, so
     * those paths need the service connected first.
     */
    protected boolean serviceBound = false; // BGService Bound

    /**
     * Null tasks are ignored. Any existing timer is cancelled and replaced, so at most one
     * scheduled task is pending, and a new call discards the previous one.
     */
    protected static void scheduleTask(TimerTask task) {
        if (task != null) {
            if (null != timer) {
                // Cancelling the old timer drops any tasks still queued on it.
                timer.cancel();
                timer = null;
            }
            if (null == timer) {
                timer = new Timer();
            }
            if (0 >= 0) {
                // Runs the task once, 500 ms after this call.
                timer.schedule(task, 500);
            } else {
                timer.schedule(task, 500, 0);
            }
        }
    }

    /**
     * Exceptions thrown by showDialog are printed and swallowed, so the caller carries on whether
     * or not the dialog appeared.
     */
    private void showDialogSafely(int dialogId) {
        try {
            showDialog(dialogId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers only if the receiver is not yet registered, enabling was asked for, and the
     * runtime class is not StreamingViewerActivity. StreamManager's broadcast flag is switched on
     * or off together with the registration.
     */
    private void setStreamReceiverEnabled(boolean enabled) {
        if ((streamReceiverRegistered == false) && (enabled == true) &&
                (getClass().equals(StreamingViewerActivity.class) == false)) {
            registerReceiver(streamReceiver, streamFilter);
            StreamManager.setUseBroadcast(true);
            streamReceiverRegistered = true;
        } else if ((streamReceiverRegistered == true) && (enabled == false)) {
            // Unregistering sits in try/finally so that both the broadcast flag and the registered
            // flag are reset even if unregisterReceiver throws.
            try {
                unregisterReceiver(streamReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                StreamManager.setUseBroadcast(false);
                streamReceiverRegistered = false;
            }
        }
    }

    /**
     * Wraps the page address in a Position and compares its string form with two fixed page
     * strings; any other address returns false.
     */
    protected static boolean isOverlayPage(long pageAddress) {
        Position position = new Position(pageAddress);
        if (position.toString().equals("1582.2.3.28") || position.toString().equals("1582.2.3.29")) {
            return true;
        }
        return false;
    }

    /**
     * Connects to the last used pen once after auto connection was requested.
     */
    void connectLastDevice() {
        // Runs only when the flag is pending and the stored preference allows auto connect. The
        // flag is cleared before anything else, so a failed attempt is not retried.
        if (pendingAutoConnect && penConnection.isAutoConnect()) {
            pendingAutoConnect = false;
            String address = penConnection.getLastBluetoothAddress();
            // If Bluetooth is off, requestBluetoothEnable launches the enable prompt and returns
            // true, so no connection is posted here. onActivityResult then shows the device list
            // instead.
            if (!address.equals("00:00:00:00:00:00") && !requestBluetoothEnable()) {
                // Posting puts the connect task after the work already queued on the current
                // thread's looper, instead of running it inline.
                new Handler().post(new AutoConnectTask(this, address));
            }
        }
    }

    /**
     * Wraps the value in a Position and tests its string form against a single fixed string.
     */
    protected static boolean isSpecialDate(long msec) {
        Position position = new Position(msec);
        return position.toString().equals("70.0.17.10");
    }

    /**
     * Interrupting only requests a stop; the runnables have to notice the interruption themselves.
     * The thread references are kept.
     */
    protected static void stopThreads() {
        if (workThread != null && workThread.isAlive()) {
            workThread.interrupt();
        }
        if (secondaryThread != null && secondaryThread.isAlive()) {
            secondaryThread.interrupt();
        }
    }

    /**
     * Arms the one-shot auto-connect flag that connectLastDevice consumes.
     */
    public static void enableAutoConnect() {
        pendingAutoConnect = true;
    }

    /**
     * Shows the registered pens and the paired, unregistered ADP-601 pens to choose from.
     */
    private void showDeviceList() {
        // With no adapter it shows a toast. If Bluetooth is off, the enable prompt is launched and
        // onActivityResult calls back here once it is on.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Toast.makeText(this, "Bluetooth is not supported!!", Toast.LENGTH_SHORT).show();
        } else if (!requestBluetoothEnable()) {
            ArrayList<TextPair> deviceList = new ArrayList<TextPair>();
            // Registered pens come from the pen database; entries whose path is empty or the
            // placeholder address are left out.
            List<Notebook> registeredPens = new PenInfoAdaptor(this).listPenInfo();
            if (registeredPens != null) {
                for (Notebook pen : registeredPens) {
                    if (!pen.path.equals("00:00:00:00:00:00") && !pen.path.isEmpty()) {
                        TextPair item = new TextPair();
                        item.first = pen.getDisplayName();
                        item.second = pen.path;
                        deviceList.add(item);
                    }
                }
            }
            Set<BluetoothDevice> bondedDevices = null;
            try {
                // If getBondedDevices throws, the exception is ignored and the paired list is
                // treated as absent.
                bondedDevices = adapter.getBondedDevices();
            } catch (Exception e) {
                // Ignore
            }
            if (bondedDevices != null) {
                ArrayList<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                Log.d("BaseActivity",
                        "[getTargetDevice] ..... ..... Make PairedDevices Array. Count is -----> "
                                + pairedDevices.size());
                Log.e("BaseActivity",
                        "[getTargetDevice] 4) Try to find 'ADP-601' from the paired list ~~~~~~~~~~~~~~~~~~~~~~");
                for (int i = 0; i < pairedDevices.size(); i++) {
                    BluetoothDevice device = pairedDevices.get(i);
                    if (device != null) {
                        Log.d("BaseActivity",
                                "[getTargetDevice] ..... Try to get the information for the paired device["
                                        + i + "][" + device.getAddress() + "]");
                        Log.d("BaseActivity", "[getTargetDevice] ..... ..... Succeeded to get paired device ");
                        Log.d("BaseActivity",
                                "[getTargetDevice] ..... ..... Try to compare the paired devcie to registered device");
                        // Each paired device is checked against every registered pen path, so a
                        // device that is already listed is not added twice.
                        boolean registered = false;
                        for (int j = 0; registeredPens != null && j < registeredPens.size(); j++) {
                            Notebook pen = registeredPens.get(j);
                            if (pen != null && device.getAddress().equals(pen.path)) {
                                registered = true;
                            }
                        }
                        // Paired ADP-601 pens that are not registered yet
                        if (!registered) {
                            // An unregistered paired device is added only if its name contains the
                            // model string. Its label is the generic unregistered-pen title and
                            // its address is kept as the second value. For example, with pen A
                            // registered at address X and paired devices X and Y (Y's name
                            // matching), the list becomes [A/X, unregistered/Y].
                            TextPair item = new TextPair();
                            if (device.getName() != null && device.getName().contains("ADP-601")) {
                                item.first = getString(R.string.TITLE_UNREGISTEREDPEN);
                                item.second = device.getAddress();
                                deviceList.add(item);
                            }
                        }
                    }
                }
            }
            // A non-empty list opens a chooser with select and add listeners; an empty list asks
            // the user to confirm going to pairing.
            if (deviceList.size() > 0) {
                DialogUtils.showListDialog(this, getString(R.string.VIEW_TITLE_DEVICE_LISTS),
                        deviceList, new DeviceSelectListener(this),
                        new DeviceAddListener(this, deviceList));
            } else {
                DialogUtils.showConfirm(this, getString(R.string.MSG_NOTICE),
                        getString(R.string.MSG_WARNING_NO_PEN_PAIRED_MOVE_TO_PAIRING),
                        new PairingNavigateListener(this));
            }
        }
    }

    /**
     * Must run after setContentView, because it looks up the title views. It also records the
     * locale and orientation baselines that onConfigurationChanged compares against.
     */
    protected void initViews() {
        this.leftTitleButton = (Button) findViewById(R.id.btn_title_left);
        this.rightTitleButton = (Button) findViewById(R.id.btn_title_right);
        this.titleView = (TextView) findViewById(R.id.tb_title);
        displayMetrics = new DisplayMetrics();
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // Selecting the title lets a marquee-ellipsized title scroll.
        titleView.setSelected(true);
        titleInfoView = (TextView) findViewById(R.id.tb_title_info);
        locale = getResources().getConfiguration().locale;
        orientation = getResources().getConfiguration().orientation;
        uiManager = MemoryCache.getInstance();
        layoutHelper = FileCache.getInstance();
        if (penRepository == null) {
            penRepository = PenSettings.getInstance(this);
        }
    }

    public final void postMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * obj arrives in handleMessage as msg.obj and is cast according to the code: String for
     * 117/121, Integer for 23/24, MyBoxCursorData for 21/22, and Object[]{Integer,
     * MyBoxCursorData} for 18.
     */
    public final void postMessage(int what, Object obj) {
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

    public final void setTargetId(long _id) {
        targetId = _id;
    }

    protected final void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    /**
     * Dispatches the integer codes posted by this class and by subclasses. Codes not listed fall
     * through to the default branch and do nothing.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 117:
            case 121:
                deviceAddress = (String) msg.obj;
                // The placeholder address means there is no pen, so no connection is attempted.
                if (!deviceAddress.equals("00:00:00:00:00:00")) {
                    String address = deviceAddress;
                    {
                        // Showing dialog 10 first makes onCreateDialog create deviceDialogBuilder
                        // and deviceDialog, which the lines below use. The screen is kept on until
                        // the dialog is dismissed.
                        showDialogSafely(10);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        deviceDialog.setOnDismissListener(new DeviceDismissListener(this));
                        if (deviceDialogBuilder != null) {
                            // Needs penService to be bound; the address and penListener are passed
                            // to the connect dialog.
                            deviceDialogBuilder.connectToPen(penService, address, penListener);
                        }
                    }
                }
                break;

            // 116 shows the pen chooser; requestConnect posts it when no pen is connected.
            case 116:
                showDeviceList();
                break;

            case 20:
                Intent boardIntent = new Intent(this, BoardActivity.class);
                boardIntent.putExtra(BoardActivity.EXTRA_BOARD_CATEGORY, NoticeType.Help.toCode());
                startActivity(boardIntent);
                break;
            // msg.obj must be a two-element array holding an Integer index followed by the MyBox
            // data.
            case 18:
                Object[] obj = (Object[]) msg.obj;
                int index = (Integer) obj[0];
                MyBoxCursorData data = (MyBoxCursorData) obj[1];
                Intent viewerIntent = new Intent(this, MyBoxViewerActivity.class);
                viewerIntent.putExtra(MyBoxViewerActivity.EXTRA_MYBOX_DATA_INDEX_KEY, index);
                viewerIntent.putExtra(MyBoxViewerActivity.EXTRA_MYBOX_DATA_KEY, data);
                startActivity(viewerIntent);
                break;
            case 17:
                startActivity(new Intent(this, MyBoxActivity.class));
                break;
            case 21:
                MyBoxCursorData documentData = (MyBoxCursorData) msg.obj;
                Intent documentIntent = new Intent(this, MyBoxDocumentActivity.class);
                documentIntent.putExtra(MyBoxDocumentActivity.EXTRA_MYBOX_DOCUMENT_KEY, documentData);
                startActivity(documentIntent);
                break;
            case 22:
                MyBoxCursorData outboxData = (MyBoxCursorData) msg.obj;
                Intent outboxIntent = new Intent(this, OutBoxActivity.class);
                outboxIntent.putExtra(OutBoxActivity.EXTRA_OUTBOX_DATA_KEY, outboxData);
                startActivity(outboxIntent);
                break;
            case 23:
                int idx = (Integer) msg.obj;
                Intent outboxViewerIntent = new Intent(this, OutBoxViewerActivity.class);
                outboxViewerIntent.putExtra(OutBoxViewerActivity.OUTBOX_DATA_IDX_EXTRA, idx);
                startActivity(outboxViewerIntent);
                break;
            // The MyBox list is started before the viewer, so the viewer sits on top of it. This
            // activity then finishes, so Back returns to the list rather than here.
            case 24:
                int new_index = (Integer) msg.obj;
                startActivity(new Intent(this, MyBoxActivity.class));
                Intent newViewerIntent = new Intent(this, MyBoxViewerActivity.class);
                newViewerIntent.putExtra(MyBoxViewerActivity.EXTRA_MYBOX_DATA_INDEX_KEY, new_index);
                startActivity(newViewerIntent);
                this.finish();
                break;

            // 118 turns off pen streaming. requestDisconnect and requestConnect (for an already
            // connected pen of the checked type) both post it.
            case 118:
                penService.disableStream();
                break;
            case 19:
                startActivity(new Intent(this, DOTnotePreferenceActivity.class));
                break;
            // 120 asks for confirmation before opening the Bluetooth settings.
            case 120:
                String confirmMsg = getString(R.string.MSG_CONFIRM_GOTO_PAIRING_MENU);
                DialogUtils.showConfirm(this, getString(R.string.MSG_NOTICE), confirmMsg,
                        new OpenBluetoothSettingsListener(this));
                break;
            // Removing dialog 5 first forces a new file dialog, with its start path chosen from
            // the current storage state.
            case 2:
                removeDialog(5);
                showDialogSafely(5);
                break;
            default:
                break;
        }
    }

    /**
     * DialogUtils receives handler and reply code 34 for the input result.
     */
    protected final void showPopup(View view, String barcode) {
        DialogUtils.showInputDialog(this, view, barcode, null, handler, 34);
    }

    /**
     * Visibility -1 and a null label or listener each mean "leave that property unchanged" in
     * applyTitleButton.
     */
    protected final void setTitleButton(ViewTitleSide side, int visibility) {
        setTitleButton(side, null, visibility, null);
    }

    protected final void setTitleButton(ViewTitleSide side, String label) {
        setTitleButton(side, label, -1, null);
    }

    protected final void setTitleButton(ViewTitleSide side, String label, int visibility,
            View.OnClickListener listener) {
        this.applyTitleButton(side, label, visibility, listener);
    }

    /**
     * Dialog 6 must exist before messageDialog and penInfoDialogBuilder are used, so it is shown
     * first. The screen stays on until the dialog is dismissed, and onPause cancels the download
     * and removes the dialog.
     */
    protected final void showItemDialog(DocumentInfo sListItem, long docId,
            ConnectListener dialogListener) {
        showDialogSafely(6);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        messageDialog.setOnDismissListener(new KeepScreenOnDismissListener(this));
        pendingId = docId;
        if (penInfoDialogBuilder != null) {
            penInfoDialogBuilder.startDownload(sListItem, pendingId, dialogListener);
        }
    }

    /**
     * Showing dialog 9 creates removerDialog before its dismiss listener is attached. item is only
     * stored here.
     */
    protected final void showRemoverDialog(OptionKey item) {
        showDialogSafely(9);
        this.pendingItem = item;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        removerDialog.setOnDismissListener(new ClearKeepScreenOnListener(this));
    }

    public final void setResizeListener(ResizeListener listener) {
        this.resizeListener = listener;
    }

    /**
     * Opens the MyBox list and then the MyBox viewer at the given index, finishing this activity.
     * 
     * @param data the item index
     */
    protected final void showMyBoxViewer(Object data) {
        // Calls handleMessage directly with code 24, so the screens open synchronously instead of
        // going through the message queue.
        handleMessage(handler.obtainMessage(24, data));
    }

    /**
     * Only one worker runs per process. A null runnable still interrupts the current worker
     * without starting a new one, and the thread is named after the concrete activity class.
     */
    protected final void runInThread(Runnable runnable) {
        if (null != workThread && workThread.isAlive()) {
            workThread.interrupt();
        }
        if (null != runnable) {
            workThread = new Thread(runnable);
            workThread.setName(getClass().getSimpleName());
            workThread.start();
        }
    }

    /**
     * Dismissing first removes dialog 3, so onCreateDialog rebuilds it with the new message. This
     * progress dialog cannot be cancelled.
     */
    protected final void showProgress(String message) {
        dismissProgress();
        this.messageShowing = true;
        this.dialogMessage = message;
        this.dialogCancelable = false;
        showDialogSafely(3);
    }

    /**
     * Posted through the handler, so it can be called from a worker thread.
     */
    protected final void showDelayedMessage(String message, int duration) {
        postRunnable(new ShowMessageRunnable(this, message, duration));
    }

    protected final void showCancelableProgress(String message,
            DialogInterface.OnCancelListener listener) {
        dismissProgress();
        this.messageShowing = true;
        this.dialogMessage = message;
        // The dialog is cancelable only when a listener is given; that listener also stays
        // attached to later spinner and progress dialogs.
        if (listener != null) {
            this.dialogCancelable = true;
            this.cancelListener = listener;
        } else {
            this.dialogCancelable = false;
        }
        showDialogSafely(3);
    }

    public final void sendToPenHub(String path, LoadListener listener) {
        penHubManager.loadDocument(path, listener);
    }

    /**
     * Unlike showProgress, this does not dismiss an earlier progress dialog first. The runnable is
     * wrapped and run on the shared worker thread.
     */
    protected final void runWithProgress(String message, Runnable runnable) {
        this.messageShowing = true;
        this.dialogMessage = message;
        this.dialogCancelable = false;
        try {
            showDialogSafely(3);
            runInThread(new BaseActivityFinallyTask(this, runnable));
        } catch (RuntimeException e) {
            // If starting the work throws, the progress dialog is removed before the exception is
            // rethrown, so it is not left on screen.
            dismissProgress();
            throw e;
        }
    }

    protected final void showMessageDialog(String message, String text, int msgWhat) {
        DialogUtils.showInputDialog(this, null, message, text, handler, msgWhat);
    }

    protected final void showConfirmDialog(String title, String message,
            DialogInterface.OnClickListener dialogListener) {
        DialogUtils.showConfirm(this, title, message, dialogListener);
    }

    /**
     * Removing dialog 4 first makes onCreateDialog pick up the new title and items.
     */
    protected final void showListDialog(String message, String[] items) {
        removeDialog(4);
        dialogMessage = message;
        dialogItems = items;
        showDialogSafely(4);
    }

    /**
     * The count goes up on every call, but the dialog is shown only once. For example, two calls
     * leave busyCount at 2 with one spinner, and two dismissSpinner calls are then needed to
     * remove it.
     */
    protected final void showSpinner(boolean inverse) {
        this.inverseSpinner = inverse;
        this.busyCount++;
        if (!spinnerShowing) {
            showDialogSafely(1);
            this.spinnerShowing = true;
        }
    }

    protected final void runWithSpinner(boolean inverse, Runnable runnable) {
        runWithSpinner(inverse, runnable, true);
    }

    /**
     * In the synchronous path the runnable runs on the caller's thread, and the finally block
     * removes the spinner even if it throws. The asynchronous path hands it to the shared worker
     * thread.
     */
    protected final void runWithSpinner(boolean inverse, Runnable runnable, boolean async) {
        if (null != runnable) {
            if (!async) {
                try {
                    showSpinner(inverse);
                    runnable.run();
                } finally {
                    dismissSpinner();
                }
            } else {
                showSpinner(inverse);
                runInThread(new BaseActivityRunnable(this, runnable));
            }

        }
    }

    /**
     * Empty hook that subclasses can override.
     */
    protected void onReady() {
    }

    /**
     * Sides other than left and right select no button, so the call does nothing for them.
     */
    protected final void applyTitleButton(ViewTitleSide side, String label, int visibility,
            View.OnClickListener listener) {
        Button titleButton = null;
        switch (side) {
            case TitleLeft:
                titleButton = this.leftTitleButton;
                break;
            case TitleRight:
                titleButton = this.rightTitleButton;
                break;
            default:
                break;
        }

        if (null != titleButton) {
            if (-1 != visibility) {
                titleButton.setVisibility(visibility);
            }
            // Every call re-enables the button, even when only its label or visibility changes.
            titleButton.setEnabled(true);
            if (!TextUtils.isEmpty(label)) {
                titleButton.setText(label);
            }
            if (listener != null) {
                titleButton.setOnClickListener(listener);
            }
        }
    }

    /**
     * Runs the runnable on the handler's thread after messages already queued.
     */
    protected final void postRunnable(Runnable runnable) {
        this.handler.post(runnable);
    }

    protected final void postMessageText(String message) {
        postRunnable(new MessageTextTask(this, message));
    }

    /**
     * Sets the screenOff flag, which onResume clears again.
     */
    protected final void onScreenOff() {
        String msg = "onScreenOff : " + getClass().getSimpleName();
        ErrorReporter.log();
        screenOff = true;
    }

    protected final void setTitleText(String text) {
        if (null != this.titleView) {
            this.titleView.setText(text);
        }
        // currentTitle is static, so it holds the last title set by any activity, even when the
        // title view is absent.
        currentTitle = text;
    }

    /**
     * A hidden (GONE) info view is made visible the first time text is set.
     */
    protected final void setTitleInfo(String info) {
        if (null != titleInfoView) {
            if (titleInfoView.getVisibility() == View.GONE) {
                titleInfoView.setVisibility(View.VISIBLE);
            }
            titleInfoView.setText(info);
        }
    }

    protected final void postRefresh() {
        postRunnable(new FinishTask(this));
    }

    /**
     * Stops the running work and its progress dialog, as a cancel button does.
     */
    final void cancelTask() {
        // Interrupts the worker threads, then removes the progress dialog.
        stopThreads();
        dismissProgress();
    }

    protected final void dismissProgress() {
        if (this.messageShowing) {
            // removeDialog discards the dialog instance, so the next showProgress builds it with
            // fresh settings.
            removeDialog(3);
            this.messageShowing = false;
        }
    }

    protected final void dismissSpinner() {
        // The dialog is removed only when this is the last outstanding request. Example: busyCount
        // 2 becomes 1 with the spinner kept; busyCount 1 removes the spinner and becomes 0.
        if (1 == this.busyCount && spinnerShowing) {
            removeDialog(1);
            this.spinnerShowing = false;
        }
        // The count never drops below zero, even when dismissSpinner is called more often than
        // showSpinner.
        if (this.busyCount > 0) {
            this.busyCount--;
        }
    }

    /**
     * Copies the title text from titleView, so it needs initViews to have run first.
     */
    protected final void applyActionBarTitle() {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setTitle(this.titleView.getText());
            Resources res = getResources();
            int id = R.color.penhub_title_bg;
            int color = res.getColor(id);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    protected final void stopPenHubService() {
        if (null != penHubManager) {
            penHubManager.stopWorkers();
        }
    }

    /**
     * Set to true in onResume when PowerManager reports the screen is on.
     */
    protected final boolean isScreenOn() {
        return this.screenOn;
    }

    /**
     * Before initViews has captured the locale, the current configuration's locale is used
     * instead.
     */
    protected final String getCountryCode() {
        return locale == null ? getResources().getConfiguration().locale.getCountry() : locale
                .getCountry();
    }

    protected final void requestConnect() {
        // On SDK 17 and above only a warning is shown and no connect or disconnect happens.
        if (Build.VERSION.SDK_INT >= 17) {
            DialogUtils.showDialog(this, getString(R.string.MSG_WARNING_JELLY_BEAN));
        } else {
            // Not connected posts 116 to open the pen list. Connected with the checked device type
            // posts 118. Any other connected type shows a disconnect error.
            if (!penService.isConnected()) {
                postMessage(116);
            } else {
                // Check current connected device is ADP-601 device or not
                if (penService.getDeviceType() == PenDeviceType.BLUETOOTH_ADP_601) {
                    postMessage(118);
                } else {
                    DialogUtils.showDialog(this, getString(R.string.MSG_DISCONNECT_ERROR));
                }
            }
        }
    }

    protected final void requestDisconnect() {
        postMessage(118);
    }

    /**
     * Returns true only when an adapter exists but is disabled, in which case the enable prompt
     * starts with request code 1. With no adapter, or Bluetooth already on, it returns false.
     */
    protected final boolean requestBluetoothEnable() {
        boolean requested = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if ((null != adapter) && !adapter.isEnabled()) {
            requested = true;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
        return requested;
    }

    /**
     * Clears the device through a static call, but only when this activity holds a pincode object.
     */
    public final void releasePincode() {
        if (this.pincode != null) {
            PG_Pincode.clearDevice();
        }
    }

    /**
     * Handles request code 1 from requestBluetoothEnable: if Bluetooth is now on, the pen list
     * appears. The adapter is assumed to be non-null here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (requestCode == 1 && adapter.isEnabled()) {
            showDeviceList();
        }
    }

    /**
     * Both checks depend on the locale captured by initViews.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ErrorReporter.logConfiguration();
        // A language change, such as en to ko, restarts the activity by finishing it and starting
        // the same intent.
        if ((null != locale)
                && !locale.getLanguage().equalsIgnoreCase(newConfig.locale.getLanguage())) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        } else if ((null != locale) && (orientation != newConfig.orientation)) {
            // Same language but a new orientation updates the stored orientation, re-reads the
            // display metrics, and notifies the resize listener.
            orientation = newConfig.orientation;
            display.getMetrics(this.displayMetrics);
            if (null != this.resizeListener) {
                ResizeListener resizeListener = this.resizeListener;
                DisplayMetrics displayMetrics = this.displayMetrics;
                resizeListener.onResize();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs on the main thread, so renaming the current thread gives the main thread the name of
     * the most recently created activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NfcAdapter.getDefaultAdapter(this);
        CrashReporter.install(this);
        String msg = "[ADP601] onCreate : " + getClass().getSimpleName();
        ErrorReporter.log();

        // The document manager and preferences are singletons fetched for this context.
        if (penHubManager == null) {
            penHubManager = DocumentManager.getInstance(this);
        }
        penConnection = AppPreferences.getInstance(this);
        Thread.currentThread().setName(getClass().getSimpleName());
    }

    /**
     * onCreateDialog runs once per id until removeDialog is called, so the field values in effect
     * at that moment stay in the dialog afterwards.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Spinner dialog: the layout follows inverseSpinner, and the dialog can always be
            // cancelled with the shared cancel listener.
            case 1:
                dialog = new Dialog(this, R.style.transparentDialog);
                if (this.inverseSpinner) {
                    dialog.setContentView(R.layout.item_spinner_inverse);
                } else {
                    dialog.setContentView(R.layout.item_spinner);
                }
                dialog.setCancelable(true);
                if (null != cancelListener) {
                    dialog.setOnCancelListener(cancelListener);
                }
                break;
            // Indeterminate progress dialog whose message and cancelable state come from the
            // fields set by the show methods.
            case 3:
                ProgressDialog builder = new ProgressDialog(this);
                builder.setMessage(this.dialogMessage);
                builder.setIndeterminate(true);
                builder.setCancelable(this.dialogCancelable);
                if (null != cancelListener) {
                    builder.setOnCancelListener(cancelListener);
                }
                dialog = builder;
                break;
            // Uses the title and items stored by showListDialog.
            case 4:
                dialog = new AlertDialog.Builder(this).setTitle(dialogMessage)
                        .setItems(dialogItems, null).create();
                break;
            case 5:
                FileOpenDialog fileOpenDialog = new FileOpenDialog(this);
                fileOpenDialog.setTitle(R.string.MSG_MENU_FILE_OPEN);
                fileOpenDialog.setFileFilter(new FileSelectListener(this));
                // Starts in external storage when it is mounted, and in the system root directory
                // otherwise.
                if (DialogUtils.isExternalStorageMounted()) {
                    fileOpenDialog.setPath(Environment.getExternalStorageDirectory()
                            .getAbsolutePath());
                } else {
                    fileOpenDialog.setPath(Environment.getRootDirectory().getAbsolutePath());
                }
                fileOpenDialog.setSelectionListener(new FileCancelListener(this));
                dialog = fileOpenDialog.create();
                break;
            // Stores the builder and dialog in fields so handleMessage can start the connection
            // right after showDialog.
            case 10:
                deviceDialogBuilder = new HidAutoConnectDialog(this);
                if (deviceDialogBuilder != null) {
                    deviceDialog = deviceDialogBuilder.create();
                    deviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                dialog = deviceDialog;
                break;
            // Also stores the builder that showItemDialog and onPause rely on.
            case 6:
                penInfoDialogBuilder = new DownloadDialog(this);
                messageDialog = penInfoDialogBuilder.create();
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog = messageDialog;
                break;
            case 9:
                removerDialogBuilder = new UserGuideDialog(this, OptionKey.GUILD_REMOVER);
                if (removerDialogBuilder != null) {
                    removerDialog = removerDialogBuilder.create();
                }
                dialog = removerDialog;
                break;
            case 8:
                calibrationDialog = new ProgressDialog(this);
                calibrationDialog.setMessage("Force Calibration");
                calibrationDialog.setTitle("Pleas Write 'Hello' on the paper");
                calibrationDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                calibrationDialog.setProgress(0);
                // The horizontal bar runs from 0 to 126.
                calibrationDialog.setMax(126);
                calibrationDialog.show();
                calibrationDialog.setOnCancelListener(new CalibrationCancelListener(this));
                dialog = calibrationDialog;
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        String msg = "[ADP601] onDestroy : " + getClass().getSimpleName();
        ErrorReporter.log();
        // MainActivity keeps its stream receiver registered through destroy; every other activity
        // unregisters its own.
        if (!getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
            setStreamReceiverEnabled(false);
        } else {
            ErrorReporter.log();
        }
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The download is cancelled before dialog 6 is removed, so showItemDialog later builds a
        // fresh dialog and builder.
        if (this.penInfoDialogBuilder != null) {
            this.penInfoDialogBuilder.cancel();
        }
        removeDialog(6);
        // The busy count is reset fully, because threads that would balance it are interrupted
        // below.
        if (0 < this.busyCount && this.spinnerShowing) {
            removeDialog(1);
            this.busyCount = 0;
            this.spinnerShowing = false;
        }
        // After the workers stop, the shared timer is cancelled and the caches are cleared while
        // the activity is not visible.
        stopThreads();
        stopPenHubService();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (layoutHelper != null) {
            layoutHelper.clear();
        }
        if (uiManager != null) {
            uiManager.clear(false);
        }
        System.gc();
        // Unregistering throws if the receiver is not registered, so the exception is ignored.
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            // Ignore
        }
        setStreamReceiverEnabled(false);
        ErrorReporter.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // If the country changed while paused, the current configuration is passed on;
        // onConfigurationChanged restarts only when the language differs.
        if (locale != null
                && !locale.getCountry().equals(getResources().getConfiguration().locale.getCountry())) {
            onConfigurationChanged(getResources().getConfiguration());
        }
        if (((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            screenOn = true;
        }
        screenOff = false;
        // Re-registers the receivers that onPause unregistered.
        registerReceiver(screenOffReceiver, screenOffFilter);
        setStreamReceiverEnabled(true);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind DOTnoteService
        Intent service = new Intent(BaseActivity.this, DOTnoteService.class);
        // BIND_AUTO_CREATE creates the service if needed. serviceConnection receives the
        // connection callbacks.
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag before unbinding keeps a repeated onStop from unbinding a second time.
        if (serviceBound == true) {
            serviceBound = false;
            // Release DOTnoteService
            this.unbindService(serviceConnection);
        }
    }
}
