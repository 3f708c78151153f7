package com.rallavio.android.penhub.activity;

/**
 * 마이박스 리스트 갱신을 위한 러너블입니다.
 */
final class MyBoxRefreshRunnable implements Runnable {
    final MyBoxActivity activity;

    MyBoxRefreshRunnable(MyBoxActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // Wraps refreshList so it can be posted as a Runnable.
        activity.refreshList();
    }
}
