/*
 * Runs MainActivity's startup work: it sends stored crash stack traces, then posts message 97 to
 * the activity.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.penhub.CrashReporter;

/**
 * 메인 스타트업 러너블입니다.
 *
 */
final class MainStartupRunnable implements Runnable {
    final MainActivity activity;

    MainStartupRunnable(MainActivity a){
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        CrashReporter.sendStacktraces();
        // Posted only after sendStacktraces returns, so the next step waits for it.
        activity.postMessage(97);
    }
}
