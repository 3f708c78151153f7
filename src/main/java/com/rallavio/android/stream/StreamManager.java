/*
 * Singleton that receives pen events and turns them into commands for an EventQueueThread, which
 * delivers them to whatever RecordSink is set. onMessage starts a fresh event thread and session
 * per connection, and onReport queues time syncs and samples. onReady chooses between opening the
 * streaming viewer and posting a notification, and onDisconnected queues a disconnect. The static
 * penManager carries outgoing requests, while autoStartStream and streamActive decide when the
 * viewer launches on its own.
 */
package com.rallavio.android.stream;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rallavio.android.DOTnoteService;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPreferences;
import com.rallavio.android.penhub.activity.StreamingViewerActivity;
import com.rallavio.android.ui2.DialogUtils;
import com.rallavio.android.ui2.MessageNotifier;
import com.rallavio.sdk.adp601.hid.HidEventListener;
import com.rallavio.sdk.adp601.hid.HidServiceCallback;
import com.rallavio.sdk.adp601.hid.PenDeviceType;
import com.rallavio.sdk.adp601.hid.PenServiceManager;
import com.minobex.document.model.Serial;
import com.minobex.stream.metrics.RecordSink;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class StreamManager implements HidEventListener {
	/**
	 * Created by the first getInstance call with a non-null service, and cleared by release.
	 */
	private static StreamManager instance = null;

	private static ByteArrayOutputStream buffer = null;
	private static boolean disabled = false;
	private static PenServiceManager penManager = null;
	private static boolean streamActive = false;
	/**
	 * Reset to 0 on each connection; a time sync is queued whenever a sample's time differs from
	 * this.
	 */
	private static long lastTimestamp = 0L;

	private boolean notificationShown = false;
	private String deviceAddress = null;
	private NotificationManager notificationManager = null;
	private EventQueueThread eventThread = null;

	RecordSink callback = null;
	private boolean connected = false;

	/**
	 * Parsed from the serial string in onMessage. EventQueueThread.shouldFlush clears the queue
	 * while this is 0.
	 */
	long sessionId = 0L;

	private boolean autoStartStream = true;
	private boolean paused = false;
	/**
	 * While true, enqueue accepts nothing but still reports success.
	 */
	boolean stopping = false;
	private boolean useBroadcast = false;

	private Context context = null;
	MessageNotifier notifier = null;

	private HidServiceCallback listener = null;

	private long lastStartTime = 0L;
	/**
	 * Grace period after a viewer launch, during which onReady leaves auto start alone when no
	 * sink is set.
	 */
	private final long timeoutMs = 1000L;

	private StreamManager(DOTnoteService service) {
		this.context = service;
		this.notifier = new MessageNotifier(this.context);
	}

	/**
	 * A null service only reads the existing instance and may return null.
	 */
	public static synchronized StreamManager getInstance(DOTnoteService service) {
		if (instance == null) {
			if (service != null) {
				instance = new StreamManager(service);
			}			
		}

		return instance;
	}

	public static void registerListener(String address, HidServiceCallback listener) {
		if (penManager != null && listener != null) {
			penManager.updateDevice(address, listener);
		}
	}

	public static void setUseBroadcast(boolean use) {
		if (instance != null) {
			instance.useBroadcast = use;
		}
	}

	/**
	 * Returns false while no event thread exists, so events arriving before the first onMessage
	 * are dropped.
	 */
	private boolean postEvent(StreamCommand event) {
		boolean result = false;

		if (this.eventThread != null) {
			result = this.eventThread.enqueue(event);
		}

		return result;
	}

	public static void setPaused(boolean pause) {
		if (instance != null) {
			instance.paused = pause;
		}
	}

	public static StreamManager currentInstance() {
		return instance;
	}

	public static void setDisabled(boolean disable) {
		StreamManager.disabled = disable;
	}

	/**
	 * Turning auto start on also clears streamActive. The next onReady then launches the viewer
	 * only after a new sample arrives.
	 */
	final void setAutoStart(boolean autoStart) {
		this.autoStartStream = autoStart;
		if (autoStart) {
			streamActive = false;
		}
	}

	public static PenDeviceType getConnectionType() {
		PenDeviceType type = PenDeviceType.NONE;

		if (penManager != null) {
			type = penManager.getStatus().deviceType;
		}

		return type;
	}

	/**
	 * Launches only when not paused and either auto start is on or a notification is showing. Both
	 * paths turn auto start off and stamp lastStartTime, which onReady's timeout check reads. Only
	 * the direct launch cancels the notification.
	 */
	private synchronized void startStreamViewer() {
		Context context = this.context;

		if (this.paused == false) {
			if (this.autoStartStream || this.notificationShown) {
				if (this.useBroadcast == false) {
					Intent intent = new Intent(context, StreamingViewerActivity.class);
					// NEW_TASK is required to start an activity from a context that is a service
					// rather than an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("EXTRA_BLUETOOTH_DEVICE_ADDRESS", this.deviceAddress);
					context.startActivity(intent);
					this.setAutoStart(false);
					this.lastStartTime = System.currentTimeMillis();

					this.cancelNotification();
				} else {
					Intent intent = new Intent("DOTNOTE_ACTION_START_STREAM_ACTIVITY");
					intent.putExtra("EXTRA_BLUETOOTH_DEVICE_ADDRESS", this.deviceAddress);
					context.sendBroadcast(intent);
					this.setAutoStart(false);
					this.lastStartTime = System.currentTimeMillis();
				}				
			}
		}
	}

	@Override
	public final int onStatus(int vid) {
		return 0;
	}

	/**
	 * Shuts down and joins any previous event thread before starting a new one, so commands still
	 * queued for the old session are abandoned with it. The connect command is then the first one
	 * queued.
	 */
	@Override
	public final int onMessage(long reserved0, int reserved1, int reserved2, String csn) {
		Serial serial = new Serial(csn);
		this.sessionId = serial.getValue();
		this.connected = true;
		if (this.eventThread != null) {
			this.eventThread.shutdown();
		}
		this.eventThread = new EventQueueThread(this);
		// Must precede start, because run reads the manager's sink from its first pass.
		this.eventThread.attachManager(this);
		this.eventThread.start();
		this.postEvent(new ConnectCommand(this, (short) 0x03, System.currentTimeMillis(), this.sessionId));

		// Lets the first sample of this connection get a time sync unless its time is 0.
		StreamManager.lastTimestamp = 0L;

		if (this.notifier != null) {
			String message = this.context.getResources().getString(R.string.NOTI_PEN_CONNECTED);
			this.notifier.notifyText(message, 0);
		}

		return 0;
	}

	/**
	 * Each sample sets streamActive, which onReady needs before it auto-launches the viewer.
	 */
	@Override
	public final int onReport(long sampleFrameId, long sampleTime, short samplePenX, short samplePenY, byte samplePressure) {
		streamActive = true;

		// Consecutive samples with the same time share one time sync.
		if (StreamManager.lastTimestamp != sampleTime) {
			this.postEvent(new TimeSyncCommand(this, sampleTime));
		}

		StreamManager.lastTimestamp = sampleTime;

		// Coordinates are shifted down by 255, so a raw X of 300 is queued as 45. The short cast
		// wraps results below the short range.
		this.postEvent(new SampleCommand(this, sampleFrameId, sampleTime, (short) (samplePenX - 255), (short) (samplePenY - 255), samplePressure));
		return 0;
	}

	public final void stopEventThread() {
		if (this.eventThread != null) {
			this.eventThread.shutdown();
		}
	}

	/**
	 * Clearing the sink re-enables auto start and leaves queued commands waiting. Setting one
	 * first lets shouldFlush reorder the queue under its lock, then publishes the sink and wakes
	 * the worker. This path expects onMessage to have created the event thread.
	 */
	public final void setCallback(RecordSink callback) {
		if (callback == null) {
			this.callback = null;
			setAutoStart(true);
		} else {
			setAutoStart(false);
			this.eventThread.shouldFlush();
			this.callback = callback;
			this.eventThread.wakeWorker();
		}
	}

	public final void setDeviceAddress(String address) {
		this.deviceAddress = address;
	}

	/**
	 * Registers a StreamListener, so a stop callback from the pen service leads to
	 * requestStreamFromPen.
	 */
	public final void initPenManager() {
		penManager = PenServiceManager.getInstance(this.context, new StreamListener(this));
		// Message 515 hands MyBox the stream manager; sticky, so MyBox gets it whenever its receiver registers.
		Intent ready = new Intent("com.rallavio.android.penhub.activity.MyBoxActivity");
		ready.putExtra("DotNote.MsgId", 515);
		this.context.sendStickyBroadcast(ready);
	}

	/**
	 * Pauses the pen service when connected, then flushes and disconnects it. It shuts down the
	 * event thread through finalize and clears the singleton, so the next getInstance with a
	 * service builds a new manager.
	 */
	public final synchronized void release() {
		boolean connected = false;

		if (instance != null) {
			connected = instance.connected;
		}

		if (connected) {
			pausePenManager();
		}

		if (penManager != null) {
			penManager.flushEvents();
		}

		if (penManager != null) {
			penManager.disconnect();
		}

		if (instance != null) {
			try {
				instance.finalize();
			} catch (Throwable e) {
			}
		}

		instance = null;
	}

	public final void clearCallback() {
		this.setCallback(null);
	}

	/**
	 * True only when the queue held nothing but ready and disconnect commands, which this also
	 * removes. Returns false when there is no event thread.
	 */
	public final boolean isQueueDrained() {
		boolean result = false;

		if (this.eventThread != null) {
			result = this.eventThread.drainQueue();
		}

		return result;
	}

	@Override
	protected final void finalize() throws Throwable {
		if (this.eventThread != null) {
			this.eventThread.shutdown();
			this.eventThread = null;
		}

		super.finalize();
	}

	/**
	 * Uses the same id onReady posts with, so it removes that streaming notification.
	 */
	public final void cancelNotification() {
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notificationManager.cancel(R.string.NOTIFICATION_MESSAGE_FOR_STREAMING);
		this.notificationShown = false;
	}

	public final boolean isNotificationShown() {
		return this.notificationShown;
	}

	public final void enableAutoStart() {
		this.setAutoStart(true);
	}

	public final long getSessionId() {
		return this.sessionId;
	}

	public final boolean isConnected() {
		return this.connected;
	}

	public final void markConnected() {
		this.connected = true;
	}

	public static void pausePenManager() {
		if (penManager != null) {
			penManager.pauseService();
		}
	}

	public static void resumePenManager() {
		if (penManager != null) {
			penManager.resumeService();
		}
	}

	public final void onStreamRequested() {
		requestStreamFromPen();
	}

	public final void requestStreamFromPen() {
		if (penManager != null) {
			penManager.sendEvent(this);
		} else {
			Log.e("DOTnoteStreamManager", "[ADP601] DOTnoteStreamManager::penManager is null");
		}		
	}

	/**
	 * Opening the viewer is allowed when not disabled and either the always-on-top preference is
	 * set or the front task's top activity class name contains the checked package prefix.
	 * Otherwise a streaming notification is posted instead. A ready command is posted on each
	 * call.
	 */
	@Override
	public final int onReady() {
		boolean result = false;
		Context context = this.context;

		if (disabled == false) {
			AppPreferences pref = AppPreferences.getInstance(context);
			if (pref.isStreamingAlwaysOnTop()) {
				result = true;
			} else {
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningTaskInfo> taskInfoList = manager.getRunningTasks(1);
				if (taskInfoList != null && taskInfoList.isEmpty() == false) {
					RunningTaskInfo info = taskInfoList.get(0);		
					ComponentName componentName = info.topActivity;
					String shortName = componentName.getClassName();
					if (shortName.contains("com.rallavio.android.penhub")) {
						result = true;
					}
				}
			}
		}

		if (result == false) {
			this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			String message = context.getString(R.string.NOTIFICATION_MESSAGE_FOR_STREAMING);

			Notification notification = new Notification(R.drawable.state_streaming_icon_32, message, System.currentTimeMillis());
			// Auto cancel removes the notification when tapped, but notificationShown stays true
			// until cancelNotification runs.
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

			Intent intent = new Intent(context, StreamingViewerActivity.class);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			notification.setLatestEventInfo(context, context.getString(R.string.NOTIFICATION_TITLE_FOR_STREAMING), message, pendingIntent);
			this.notificationManager.notify(R.string.NOTIFICATION_MESSAGE_FOR_STREAMING, notification);	

			this.notificationShown = true;
		} else {
			// Auto launch needs both auto start and at least one sample since auto start was last
			// turned on.
			if (autoStartStream) {
				if (streamActive) {
					this.startStreamViewer();
				}
			}
		}

		if (this.callback == null) {
			long currentTime = System.currentTimeMillis();

			// Example: with lastStartTime 10000 and now 11001, 11000 < 11001 passes; at exactly
			// 11000 it does not.
			if (this.lastStartTime + this.timeoutMs < currentTime) {
				if (DialogUtils.isTopActivity(this.context, "com.rallavio.android.penhub.activity.StreamingViewerActivity") == false) {
					this.setAutoStart(true);		
				}				
			}			
		}

		this.postEvent(new ReadyCommand(this));
		return 0;
	}

	@Override
	public final int onStopped() {
		return 0;
	}

	/**
	 * Guarded by connected, so a repeated call does nothing until onMessage or markConnected sets
	 * it again.
	 */
	@Override
	public final int onDisconnected() {
		if (this.connected) {
			streamActive = false;

			this.deviceAddress = "00:00:00:00:00:00"; 
			this.connected = false;

			if (this.notifier != null) {
				String message = this.context.getResources().getString(R.string.NOTI_PEN_DISCONNECTED);
				this.notifier.notifyText(message, 0);
			}

			// When the worker runs this command, it turns the manager's auto start back on.
			this.postEvent(new DisconnectCommand(this));
		}

		return 0;
	}
}
