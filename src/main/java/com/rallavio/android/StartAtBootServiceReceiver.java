/*
 * Starts DOTnoteService when this broadcast arrives and the auto-start preference is enabled, and
 * does nothing otherwise.
 */
package com.rallavio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavio.android.penhub.AppPreferences;
import com.minobex.util.ErrorReporter;

public class StartAtBootServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppPreferences appPreferences = AppPreferences.getInstance(context);
		
		if (appPreferences.isAutoStartService()) {
			ErrorReporter.trace();
			DOTnoteService.start(context);
		}
	}
	
}
