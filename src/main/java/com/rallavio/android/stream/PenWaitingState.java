/*
 * Metrics view whose getCount returns one of two fixed values depending on a waiting flag. When
 * waiting, it also shows a pen-waiting message through the notifier; getTotal is fixed.
 */
package com.rallavio.android.stream;

import com.rallavio.android.R;
import com.rallavio.android.ui2.MessageNotifier;
import com.minobex.stream.metrics.MetricsView;

public final class PenWaitingState extends StreamServiceBase implements MetricsView {
    private static PenWaitingState instance = null;
    private boolean waiting;

    {
        // The instance initializer records the newest object. So setWaiting affects only the most
        // recently created instance, and does nothing before one exists.
        instance = this;
    }

    public static void setWaiting(boolean status) {
        if (instance != null) {
            instance.waiting = status;
        }
    }

    @Override
    public final int getCount() {
        int i = 160;

        if (waiting) {
            MessageNotifier notifier = getNotifier();

            if (notifier != null) {
                String message = getService().getResources().getString(R.string.NOTI_PEN_WAITING);
                notifier.notifyText(message, 0);
            }

            i = 208;
        }

        return i;
    }

    @Override
    public final int getTotal() {
        return 209;
    }
}
