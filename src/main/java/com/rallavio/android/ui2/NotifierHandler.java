/*
 * Handler that carries toast and status-bar requests from other threads back to the thread that
 * created a MessageNotifier. Senders put the request kind in arg1 rather than what, and the
 * payload in obj and arg2. handleMessage switches on arg1 and either shows the result directly or
 * calls back into the notifier. It reads the notifier's thread, context and handler fields, and
 * the notifier it serves is the one that constructs it.
 */
package com.rallavio.android.ui2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavio.android.R;
import com.rallavio.android.penhub.activity.MainActivity;

/**
 * The Class NotifierHandler.
 */
final class NotifierHandler extends Handler {

    /** The Constant TOAST_ID. */
    static final int TOAST_ID = 0x01;

    /** The Constant MESSAGE_ID. */
    static final int MESSAGE_ID = 0x02;

    /** The Constant INCOMING_MESSAGE_ID. */
    static final int INCOMING_MESSAGE_ID = 0x03;

    /** The Constant NOTIFICATION_ID. */
    static final int NOTIFICATION_ID = 0x04;

    /** The Constant POPUP_MSG_ID. */
    static final int POPUP_MSG_ID = 0x05;

    /** The notifier. */
    final MessageNotifier notifier;

    /**
     * Instantiates a new notifier handler.
     * 
     * @param notifier the notifier
     */
    NotifierHandler(MessageNotifier notifier) {
        // Created from MessageNotifier's field initializer, so the no-argument Handler binds to
        // the constructing thread's Looper, which is the same thread stored in notifier.thread.
        this.notifier = notifier;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        // Dispatch uses arg1, because MessageNotifier obtains messages with what set to 0 and the
        // request kind in arg1. Unknown kinds fall to default and are dropped.
        switch (msg.arg1) {
            case TOAST_ID:
                // This runs on the notifier's thread, so notifyText shows the toast at once; arg2
                // holds the toast duration.
                notifier.notifyText((String)msg.obj, msg.arg2);
                break;
            case MESSAGE_ID: {
                MessageNotifier target = notifier;
                String text = (String)msg.obj;
                // obj holds the already resolved text, not a resource ID. On the notifier's thread
                // it becomes notification 1, which opens MainActivity once.
                if (Thread.currentThread() == target.thread) {
                    Context context = target.context;
                    String appName = context.getResources().getString(R.string.APP_NAME);
                    MessageNotifier.showNotification(context, appName, appName, text, 1,
                            PendingIntent.getActivity(context, 1, new Intent(context, MainActivity.class),
                                    PendingIntent.FLAG_ONE_SHOT), Notification.DEFAULT_SOUND);
                    break;
                }
                Message retry = target.handler.obtainMessage(0, Integer.valueOf(POPUP_MSG_ID));
                retry.obj = text;
                target.handler.sendMessage(retry);
                break;
            }
            case INCOMING_MESSAGE_ID: {
                // obj must be a two-element String array of message and detail. Only the message
                // is shown, in a custom toast inflated from incoming_message_panel.
                String[] data = (String[])msg.obj;
                MessageNotifier target = notifier;
                String message = data[0];
                String detail = data[1];
                int duration = msg.arg2;
                if (Thread.currentThread() == target.thread) {
                    Context context = target.context;
                    View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.incoming_message_panel, null);
                    ((TextView)view.findViewById(R.id.VIEW_INCOMING_MESSAGE_MSG)).setText(message);
                    Toast toast = new Toast(context);
                    toast.setView(view);
                    toast.setDuration(duration);
                    toast.show();
                    break;
                }
                // Off the notifier's thread, the same kind, duration and strings are posted again
                // through the notifier's handler.
                Message retry = target.handler.obtainMessage(0, INCOMING_MESSAGE_ID, duration);
                retry.obj = new String[] {message, detail};
                target.handler.sendMessage(retry);
                break;
            }
            case NOTIFICATION_ID: {
                // obj must be a five-element Object array: title, text, Integer id, PendingIntent
                // and Integer defaults mode. The title serves as both ticker and content title,
                // and any other array layout throws ClassCastException.
                Object[] params = (Object[])msg.obj;
                String title = (String)params[0];
                String text = (String)params[1];
                int id = (Integer)params[2];
                PendingIntent intent = (PendingIntent)params[3];
                int mode = (Integer)params[4];
                MessageNotifier.showNotification(notifier.context, title, title, text, id, intent, mode);
                break;
            }
            case POPUP_MSG_ID:
                // obj must be a decimal string of a resource ID, which parseInt turns back into an
                // int. Non-numeric text throws NumberFormatException.
                String messageId = (String)msg.obj;
                notifier.notifyResource(Integer.parseInt(messageId));
                break;
            default:
                break;
        }
    }
}
