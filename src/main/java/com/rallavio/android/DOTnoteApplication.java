/*
 * Records an ErrorReporter trace before the framework's onCreate runs.
 */
package com.rallavio.android;

import android.app.Application;

import com.minobex.util.ErrorReporter;

public class DOTnoteApplication extends Application {

	@Override
	public void onCreate() {
		ErrorReporter.trace();
		
		super.onCreate();
	}
}
