package com.rallavio.android.ui;

/**
 * Told when the display size or orientation changes.
 */
public interface ResizeListener {
	void onResize();
}
