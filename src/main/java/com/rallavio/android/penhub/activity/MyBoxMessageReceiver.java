/*
 * Handles broadcasts to MyBoxActivity, choosing the action by the integer extra "DotNote.MsgId"; a
 * missing extra reads as 0, which is ignored like any other unlisted id.
 */
package com.rallavio.android.penhub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavio.android.stream.StreamManager;

/**
 * 마이박스 액티비티 브로드캐스트 메시지에 대한 리시버입니다.
 */
final class MyBoxMessageReceiver extends BroadcastReceiver {
    final MyBoxActivity activity;

    MyBoxMessageReceiver(MyBoxActivity a){
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (null != intent) {
            final int what = intent.getIntExtra("DotNote.MsgId", 0);

            switch (what) {
                // Case 515 refreshes the activity's streamController from StreamManager's current
                // instance; a null instance is stored as null and the method returns early.
                case 515:
                    activity.streamController = StreamManager.currentInstance();
                    if (activity.streamController == null) {
                        return;
                    }
                    break;
                case 49:
                    // Case 49 posts message 4 to the activity and then falls through into default,
                    // which does nothing more.
                    activity.postMessage(4);

                default:
                    break;
            }
        }
    }
}
