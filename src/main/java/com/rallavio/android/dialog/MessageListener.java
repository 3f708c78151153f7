package com.rallavio.android.dialog;

/**
 * Receives one message string per call.
 */
public interface MessageListener {
	public void onMessage(String message);
}
