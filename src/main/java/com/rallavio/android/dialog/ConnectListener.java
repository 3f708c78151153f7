/*
 * Callback for reporting a selected pen's document and background image, and for signalling that
 * the flow has finished.
 */
package com.rallavio.android.dialog;

import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;

public interface ConnectListener {
	public void onPenSelected(DocumentInfo doc, BackgroundImage bg);
	public void onFinished();
}
