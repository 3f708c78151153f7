/*
 * Task listener with an added callback for a restore that completes successfully.
 */
package com.rallavio.android.penhub;

public interface RestoreListener extends TaskListener {
    public void onRestoreComplete();
}
