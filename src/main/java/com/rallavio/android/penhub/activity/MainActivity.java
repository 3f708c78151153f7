/*
 * Launch screen that resets stream and restore flags, then starts the service and goes to MyBox
 * under a spinner. When crash traces are stored, startup posts 114 instead, and handleMessage
 * sends them before continuing.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.rallavio.android.DOTnoteService;
import com.rallavio.android.R;
import com.rallavio.android.penhub.CrashReporter;
import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;
import com.rallavio.android.stream.StreamManager;

public class MainActivity extends BaseActivity {

	private void showDeviceList() {
		runWithSpinner(false, new MainToMyBoxRunnable( this ));
	}
    
    @Override
    protected final void handleMessage(Message msg) {
		switch(msg.what) {
		case 114:
			runWithSpinner(false, new MainStartupRunnable(MainActivity.this));
			break;
		case 115:
			CrashReporter.deleteStacktraces();
		// 115 falls through here after deleting the traces.
		case 97:
			DOTnoteService.start(this);
			if ( !requestBluetoothEnable() ) {
				showDeviceList();
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch ( requestCode ) {
			// Both the enable result and a refusal continue to MyBox.
			case 1 : 
				if ( RESULT_OK == resultCode ) {
					showDeviceList();
				}
				else if ( RESULT_CANCELED == resultCode ) {
					showDeviceList();
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dotnote_main);
		
		StreamManager.setPaused(false);
		DotNoteDatabaseHelper.restored = false;
		// Stored crash traces are sent first; message 114 then goes on as 97.
		if (CrashReporter.hasStacktraces()) {
			postMessage(114);
			return;
		}
		DOTnoteService.start(this);
		
		showDeviceList(); 
	}
}
