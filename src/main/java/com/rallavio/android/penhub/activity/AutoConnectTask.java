package com.rallavio.android.penhub.activity;

/**
 * Starts PincodeTask on its own thread, so its wait for the bound pen service does not block the
 * thread this is posted to.
 */
final class AutoConnectTask implements Runnable {
    final BaseActivity activity;
    private final String address;

    AutoConnectTask(BaseActivity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public final void run() {
        new Thread(new PincodeTask(activity, address)).start();
    }
}
