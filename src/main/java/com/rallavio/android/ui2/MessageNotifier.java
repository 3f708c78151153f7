package com.rallavio.android.ui2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.rallavio.android.R;
import com.rallavio.android.penhub.activity.MainActivity;

/**
 * The class use to publish messages in notification bar/app.
 */
public final class MessageNotifier {

    /**
     * Request code of the PendingIntent created in notifyResource.
     */
    private final int defaultId = 1;

    private NotificationManager nmf = null;
    Thread thread = null;
    Context context = null;
    /**
     * Bound to the constructing thread's Looper, so the constructor must run on a thread that has
     * one.
     */
    Handler handler = new NotifierHandler(this);

    /**
     * Instantiates a new message notifier.
     * 
     * @param context the activity context.
     */
    public MessageNotifier(Context context) {
        try {
            this.context = context;
            // The notify methods act directly only on this thread and otherwise queue to handler.
            // The current thread is also renamed here.
            thread = Thread.currentThread();
            thread.setName(this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show toast message on screen.
     * 
     * @param context the activity context
     * @param msg the message
     * @param len the length
     */
    public static void showToast(Context context, String msg, int len) {
        Toast.makeText(context, msg, len).show();
    }

    /**
     * Show notification on status bar.
     * 
     * @param context the activity context
     * @param tickerText the text to display in ticker
     * @param contentTitle the content title
     * @param contentText the content text
     * @param id the id
     * @param contentIntent the content intent
     * @param mode the mode
     */
    public static void showNotification(Context context, String tickerText, String contentTitle,
            String contentText, int id, PendingIntent contentIntent, int mode) {
        NotificationManager nmf = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Always clears notification 1, whatever id is about to be posted.
        nmf.cancel(1);
        Notification noti = new Notification(R.drawable.state_icon_notify, tickerText,
                System.currentTimeMillis());
        noti.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // Auto-cancel removes the notification once it is tapped.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        // mode adds default effects such as Notification.DEFAULT_SOUND.
        noti.defaults |= mode;
        nmf.notify(id, noti);
    }

    /**
     * Get string res.
     * 
     * @param resId the resource id
     * 
     * @return the string
     */
    private String getStringRes(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Notify no sdcard.
     */
    public final void notifyNoSdcard() {
        // Duration 1 is Toast.LENGTH_LONG.
        this.notifyText(this.getStringRes(R.string.NOTI_NO_SDCARD), 1);
    }

    /**
     * Show notification with message resource id.
     * 
     * @param mgsRes the message resource id.
     */
    public final void notifyResource(int mgsRes) {
        if (Thread.currentThread() == this.thread) {
            String appName = this.getStringRes(R.string.APP_NAME);
            Intent intent = new Intent(context, MainActivity.class);
            // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
            PendingIntent pendIntent = PendingIntent.getActivity(context, defaultId, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            // The message resource id is also the notification id, so each message replaces only
            // its own earlier notification.
            MessageNotifier.showNotification(context, appName, appName,
                    this.getStringRes(mgsRes), mgsRes, pendIntent, Notification.DEFAULT_SOUND);
        } else {
            Message msg = handler.obtainMessage(0, NotifierHandler.MESSAGE_ID, mgsRes);
            msg.obj = this.getStringRes(mgsRes);
            handler.sendMessage(msg);
        }
    }

    /**
     * Show Toast Message with String.
     * 
     * @param message the message
     * @param duration the duration to show.
     */
    public final void notifyText(String message, int duration) {
        if (Thread.currentThread() == this.thread) {
            MessageNotifier.showToast(context, message, duration);
        } else {
            // NotifierHandler dispatches on arg1, so TOAST_ID goes there and duration rides in
            // arg2. The handler runs on the creating thread, where notifyText then shows the toast
            // directly.
            Message msg = handler.obtainMessage(0, NotifierHandler.TOAST_ID, duration);
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }
}
