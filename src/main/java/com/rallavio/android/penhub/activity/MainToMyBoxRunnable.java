/*
 * Prepares and opens MyBoxActivity from MainActivity. It initializes asset data, loads the list
 * items, and puts them and the country code into the intent. It then starts MyBox and finishes the
 * main activity. The preparation is timed with a Stopwatch.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;

import com.rallavio.android.AssetDataInitializer;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.minobex.util.Stopwatch;

import java.util.ArrayList;

/**
 * 메인액티비티로부터 마이박스로의 진입을 시도하기 위한 엔트리 러너블입니다.
 */
final class MainToMyBoxRunnable implements Runnable {
    final MainActivity activity;

    MainToMyBoxRunnable(MainActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        final Stopwatch sw = new Stopwatch();
        sw.start();
        AssetDataInitializer.initialize(activity);

        final Intent intent = new Intent(activity, MyBoxActivity.class);
        final ArrayList<MyBoxCursorData> myBoxCursorData = MyBoxCursorData.loadItems(activity);
        intent.putExtra(MainActivity.EXTRA_LANGUAGE_COUNTRY, activity.getCountryCode());
        intent.putParcelableArrayListExtra(MyBoxActivity.EXTRA_NOTES, myBoxCursorData);
        // Stopped before any delay, so only the preparation time is measured.
        sw.stop();
        // 준비가 빨리 끝나면 잠시 기다렸다가 넘어갑니다.
        if (sw.elapsed() < 250L) {
            try {
                // If preparation took under 250 ms, a fixed 500 ms sleep follows: 100 ms of work
                // gives about 600 ms in total, while 300 ms of work gets no sleep.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                // An interrupt only ends the wait early; the screen change still happens.
                e.printStackTrace();
            }
        }
        activity.startActivity(intent);
        // Finishing removes MainActivity, so going back from MyBox does not return to it.
        activity.finish();
    }
}
