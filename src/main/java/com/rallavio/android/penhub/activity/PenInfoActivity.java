/*
 * Shows one stored pen record and lets the user rename or delete it. onCreate sets up the views
 * and runs a load task with a spinner. onReady reads the pen index extra, fetches the record
 * through PenInfoAdaptor and posts message 3, whose handler fills the name, serial and address
 * fields. Button clicks go to listener classes given this activity, and the options menu leads to
 * MyBoxActivity or closes the screen.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.database.PenInfoAdaptor;

public class PenInfoActivity extends BaseActivity {
	
	public static String PEN_INFO_IDX_EXTRA = "EXTRA_PEN_INFO_IDX";
	
	private TextView titleView3 = null;
	private Button leftButton = null;

	EditText penNameView = null;
	private TextView serialView = null;
	private TextView deviceAddressView = null;

	PenInfoAdaptor penManager = null;
	Notebook penInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pen_info_view);

		// Views must be looked up before the load task, since the handler for message 3 writes
		// into them.
		initViews();
		
		runWithSpinner(false, new PenInfoLoadTask(this));
	}

	@Override
	protected final void initViews() {
		super.initViews();
		
		titleView3 = (TextView) findViewById(R.id.tb_title);
		titleView3.setText(R.string.PREFERENCE_CATEGORY_01);
		
		leftButton = (Button) findViewById(R.id.btn_title_left);
		leftButton.setText(R.string.MSG_BTN_PRE);
		leftButton.setVisibility(View.VISIBLE);
		// The left title button is reused as a back button that closes this screen through its
		// listener.
		leftButton.setOnClickListener(new PenInfoCloseListener(this));
		
		penNameView = (EditText) findViewById(R.id.view_pen_name);
 		penNameView.setSelected(true);
 		
		serialView = (TextView) findViewById(R.id.view_pen_serail);
		deviceAddressView = (TextView) findViewById(R.id.view_pen_device_address);
		
		((Button) findViewById(R.id.view_btn_chnage_pen_name)).setOnClickListener(new PenInfoSaveNameListener(this));
		((Button) findViewById(R.id.view_btn_delete_pen)).setOnClickListener(new PenInfoDeleteClickListener(this));
		
		
		// autoshow
		runInThread(new PenInfoShowKeyboardTask(this));
	}
	
	@Override
	final protected void handleMessage(Message msg) {
		switch (msg.what) {
			case 3:
				
				// An empty display name falls back to the folder name, which also fills the serial
				// field, while the path fills the device address field.
				String penName = (TextUtils.isEmpty(penInfo.displayName) ? penInfo.folderName : penInfo.displayName); 
				penNameView.setText(penName);
				
				// Focus goes to the name field so it can be edited straight away.
				penNameView.requestFocus();
				
				serialView.setText(penInfo.folderName);
				deviceAddressView.setText(penInfo.path);
				
				break;
	
			// Only messages other than 3 reach the base handler.
			default:
				super.handleMessage(msg);
			}
	}
	
	@Override
	final protected void onReady() {
		super.onReady();
		
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent.
		int penIdx = extras.getInt(PEN_INFO_IDX_EXTRA);
		penManager = new PenInfoAdaptor((this));
		
		penInfo = penManager.findPenInfoById(penIdx);
		
		postMessage(3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.preference_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent intent = null;

		switch (item.getItemId()) {
			case R.id.menu_go_mybox:
				intent = new Intent(PenInfoActivity.this, MyBoxActivity.class);
				startActivity(intent);
				// Finishing after the start keeps this screen out of the back stack.
				finish();
				break;
			case android.R.id.home:
				finish();
				break;
		}
		
		// The base method is called for every item, including the two handled here.
		return super.onMenuItemSelected(featureId, item);
	}
}
