package com.rallavio.android.dialog;

/**
 * Receives pairing input, with the password first and the id second.
 */
public interface PairListener {
	public void onPair(String password, String id);
}
