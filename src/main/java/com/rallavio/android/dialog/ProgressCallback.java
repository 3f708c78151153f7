package com.rallavio.android.dialog;

/**
 * Receives an integer progress value from whoever drives the task.
 */
public interface ProgressCallback {
	public void onProgress(int progress);
}
