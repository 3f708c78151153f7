/*
 * Runs MyBoxActivity's onReady and then initData. If either throws, it logs the error, queues a
 * delayed message with the exception text, and closes the activity.
 */
package com.rallavio.android.penhub.activity;

import android.util.Log;

/**
 * 마이박스 이니셜을 위한 러너블입니다.
 * <br>
 * 실패하면 오류 메시지를 보여주고 액티비티를 종료합니다.
 */
final class MyBoxInitRunnable implements Runnable {
    final MyBoxActivity activity;

    MyBoxInitRunnable(MyBoxActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        try {
            activity.onReady();
            // Skipped when onReady throws.
            activity.initData();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MyBoxActivity", "[ADP601][ERROR] onCreate() - Exception.1111 --> " + e.getMessage());
            // The message is queued before finish(); its text is null when the exception has no
            // message.
            activity.showDelayedMessage(e.getMessage(), 1);
            activity.finish();
        }
    }
}
