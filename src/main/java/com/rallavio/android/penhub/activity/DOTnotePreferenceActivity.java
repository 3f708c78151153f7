/*
 * Builds the settings screen in code and routes dialog work from other code through a message
 * handler. onCreate adds a notebook category when the pen-info store lists any entries, then fixed
 * categories for Bluetooth, streaming, backup/restore and about, with each row wired to a listener
 * object built around this activity. showProgress, hideProgress, showAlert and requestConfirm only
 * post numbered messages to handler. handleMessage turns those codes into managed dialogs,
 * keep-screen-on flags, or calls on the restore thread held in connector. onCreateDialog builds
 * dialogs 144 and 148 once, and onPrepareDialog refreshes the alert on later shows.
 */
package com.rallavio.android.penhub.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPreferences;
import com.rallavio.android.penhub.BackupThread;
import com.rallavio.android.penhub.RestoreThread;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.database.PenInfoAdaptor;
import com.rallavio.android.ui2.DialogUtils;

import java.util.ArrayList;

public class DOTnotePreferenceActivity extends PreferenceActivity {
	
	
	/**
	 * Restore worker that handleMessage talks to: code 49 calls notifyWaiter on it and code 50
	 * calls requestStop.
	 */
	RestoreThread connector;

    BackupThread penhubSettings;
    
    /**
     * Action tied to the 144 alert; showAlert sets it to null before posting, so an action left
     * from an earlier request cannot run on a later plain alert.
     */
    Runnable pendingAction;

    /**
     * Handler built around this activity; every dialog request below is a message posted to it
     * rather than a direct dialog call.
     */
    Handler handler = new PreferenceMessageHandler(this);
    public ConfirmRequester callback = new ConfirmBundleBridge(this);
	
	/**
	 * Last dialog built for message 48; each new confirm request overwrites this reference.
	 */
	private Dialog confirmDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the starting state of both checkboxes and is handed to their change listeners.
		final AppPreferences appPreferences = AppPreferences.getInstance(this);
		final PreferenceScreen rootPrefScreen = getPreferenceManager().createPreferenceScreen(this);
		PenInfoAdaptor pia = new PenInfoAdaptor(this);
		
		// A null or empty listing skips the notebook category entirely; when it has entries, the
		// loop below iterates a second listing fetched from the same adaptor.
		ArrayList<Notebook> list = pia.listPenInfo();  
		if(null != list && list.size() > 0) {
			PreferenceCategory category = new PreferenceCategory(this);
			category.setTitle(R.string.PREFERENCE_CATEGORY_01);
			category.setLayoutResource(R.layout.dotnote_preference_header);
			rootPrefScreen.addPreference(category);
			
			ArrayList<Notebook> pens = pia.listPenInfo();
			Notebook pen = null;
			for(Object obj : pens) {
				pen = (Notebook)obj;
				Preference preference = new Preference(this);
				// The row title falls back to the folder name when the display name is null or
				// empty, e.g. displayName "" with folderName "Notes1" shows "Notes1".
				preference.setTitle(TextUtils.isEmpty(pen.displayName) ? pen.folderName : pen.displayName);
				preference.setLayoutResource(R.layout.dotnote_preference_item);
				// Each row gets its own listener holding that notebook, so a click knows which
				// entry was chosen.
				preference.setOnPreferenceClickListener(new PenInfoClickListener(this, pen));
				category.addPreference(preference);
			}
		}
		PreferenceCategory category2 = new PreferenceCategory(this);
		category2.setLayoutResource(R.layout.dotnote_preference_header);
		category2.setTitle(R.string.PREFERENCE_CATEGORY_02);
		rootPrefScreen.addPreference(category2);
		Preference bluetoothSettings = new Preference(this);
		bluetoothSettings.setTitle(R.string.PREFERENCE_CATEGORY_02_01);
		bluetoothSettings.setSummary(R.string.PREFERENCE_CATEGORY_02_01_S);
		bluetoothSettings.setLayoutResource(R.layout.dotnote_preference_item);
		bluetoothSettings.setOnPreferenceClickListener(new BluetoothSettingsClickListener(this));
		category2.addPreference(bluetoothSettings);
		
		Preference btSettingActivity = new Preference(this);
		btSettingActivity.setTitle(R.string.PREFERENCE_CATEGORY_02_02);
		btSettingActivity.setSummary(R.string.PREFERENCE_CATEGORY_02_02_S);
		btSettingActivity.setLayoutResource(R.layout.dotnote_preference_item);
		btSettingActivity.setOnPreferenceClickListener(new BluetoothSettingActivityClickListener(this));
		category2.addPreference(btSettingActivity);
		
        CheckBoxPreference autoConnection = new CheckBoxPreference(this);
        autoConnection.setTitle(R.string.PREFERENCE_CATEGORY_02_03);
        autoConnection.setSummary(R.string.PREFERENCE_CATEGORY_02_03_S);
        // Giving the checkbox a key makes it persist its state in the default shared preferences;
        // the default from AppPreferences is used only while nothing is stored under that key.
        autoConnection.setKey("OPTION_AUTO_CONNECT");
        autoConnection.setDefaultValue(appPreferences.isAutoConnect());
        autoConnection.setOnPreferenceChangeListener(new PrefChangeOnListener(this, appPreferences));
        category2.addPreference(autoConnection);
        
        
		PreferenceCategory category3 = new PreferenceCategory(this);
		category3.setLayoutResource(R.layout.dotnote_preference_header);
		category3.setTitle(R.string.PREFERENCE_CATEGORY_03);
		rootPrefScreen.addPreference(category3);
		CheckBoxPreference streamingViewAlwaysOnTop = new CheckBoxPreference(this);
		streamingViewAlwaysOnTop.setTitle(R.string.PREFERENCE_CATEGORY_03_01);
		streamingViewAlwaysOnTop.setSummary(R.string.PREFERENCE_CATEGORY_03_01_S);
		// Same pattern as the auto-connect box: persisted under this key and seeded from
		// AppPreferences only while no value is stored.
		streamingViewAlwaysOnTop.setKey("STREAMING_VIEW_ALWAYS_ON_TOP");
		streamingViewAlwaysOnTop.setDefaultValue(appPreferences.isStreamingAlwaysOnTop());
		streamingViewAlwaysOnTop.setOnPreferenceChangeListener(new PrefChangeOffListener(this, appPreferences));
		category3.addPreference(streamingViewAlwaysOnTop);

		PreferenceCategory category4 = new PreferenceCategory(this);
		category4.setLayoutResource(R.layout.dotnote_preference_header);
		category4.setTitle(R.string.PREFERENCE_CATEGORY_05);
        rootPrefScreen.addPreference(category4);
        Preference backupPref = new Preference(this);
        backupPref.setTitle(R.string.PREFERENCE_CATEGORY_05_01);
        backupPref.setLayoutResource(R.layout.dotnote_preference_item);
        backupPref.setOnPreferenceClickListener(new BackupClickListener(this));
        category4.addPreference(backupPref);
        Preference restorePref = new Preference(this);
        restorePref.setTitle(R.string.PREFERENCE_CATEGORY_05_02);
        restorePref.setLayoutResource(R.layout.dotnote_preference_item);
        restorePref.setOnPreferenceClickListener(new RestoreClickListener(this));   
        category4.addPreference(restorePref);
        
        PreferenceCategory category5 = new PreferenceCategory(this);
        category5.setLayoutResource(R.layout.dotnote_preference_header);
        category5.setTitle(getString(R.string.PREFERENCE_CATEGORY_06));
        rootPrefScreen.addPreference(category5);
		Preference aboutDOTnote = new Preference(this);
        aboutDOTnote.setTitle(R.string.PREFERENCE_CATEGORY_06_01);
    	aboutDOTnote.setLayoutResource(R.layout.dotnote_preference_item);
		aboutDOTnote.setOnPreferenceClickListener(new AboutPreferenceClickListener(this));
		category5.addPreference(aboutDOTnote);
		// The screen is attached before the custom layout is set; PreferenceActivity binds it to
		// the layout's ListView, which must carry the android list id or setContentView throws.
		setPreferenceScreen(rootPrefScreen);
		setContentView(R.layout.dotnote_preference);
		TextView titleView = (TextView)findViewById(R.id.tb_title);
		titleView.setText(R.string.VIEW_TITLE_SETTING);
		// The title-bar button from the custom layout is made visible and labelled; its click goes
		// to FinishClickListener.
		Button backButton = (Button)findViewById(R.id.btn_title_left);
		backButton.setText(com.rallavio.android.R.string.MSG_BTN_PRE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new FinishClickListener(this));
        // getActionBar returns null when the theme has no action bar, so up navigation and the
        // theme colour are applied only when one exists.
        final ActionBar bar = getActionBar();
        if(null != bar) {
        	bar.setDisplayHomeAsUpEnabled(true);
        	bar.setTitle(R.string.VIEW_TITLE_SETTING);
            final int THEME_COLOR = getResources().getColor(com.rallavio.android.R.color.penhub_title_bg);
            bar.setBackgroundDrawable(new ColorDrawable(THEME_COLOR));
        }
	}

	
	
	/**
	 * Home, the up arrow, finishes this screen; the MyBox item opens MyBoxActivity and finishes
	 * this one so it is not left beneath. Every item, handled or not, is still passed to the
	 * superclass, whose result is returned.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home :
			DOTnotePreferenceActivity.this.finish();
			break;
		case R.id.menu_go_mybox :
			Intent i = new Intent(DOTnotePreferenceActivity.this, MyBoxActivity.class);
			startActivity(i);
			finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}



	/**
	 * Inflates preference_menu; item ids from it are handled in onMenuItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
    	this.getMenuInflater().inflate(com.rallavio.android.R.menu.preference_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }


	// Shows a non-cancelable progress dialog with the given text.
	static void showProgress(DOTnotePreferenceActivity activity, String text) {
		// Static so listener classes holding the activity can call it; code 148 makes
		// handleMessage call showDialog(148) with this bundle, and the FALSE marker makes
		// onCreateDialog build a non-cancelable dialog.
		final Message message = activity.handler.obtainMessage(148);
		Bundle data = message.getData();
		data.putString("KEY_MESSAGE", text);
		data.putString("KEY_CANCEL_ABLE", "KEY_CANCEL_ABLE_FALSE");
		message.setData(data);
		activity.handler.sendMessage(message);
	}

	static void hideProgress(DOTnotePreferenceActivity activity) {
		// Code 149 leads to removeDialog(148), which discards the managed dialog rather than
		// hiding it; onPrepareDialog has no 148 case, so the next showProgress needs a fresh
		// onCreateDialog to pick up its new text.
		final Message message = activity.handler.obtainMessage(149);
		activity.handler.sendMessage(message);
	}

	// Shows an alert with the given text; no action runs when it is confirmed.
	static void showAlert(DOTnotePreferenceActivity activity, String text) {
		final Message message = activity.handler.obtainMessage(144);
		Bundle data = message.getData();
		// The title key is stored even though its value is null, so containsKey passes and the
		// title is set to null, clearing any title left on a reused alert.
		data.putString("KEY_TITLE", null);
		data.putString("KEY_MESSAGE", text);
		message.setData(data);
		activity.pendingAction = null;
		activity.handler.sendMessage(message);
	}

	/**
	 * The bundle must hold KEY_REQUEST_CONFIRM_TITLE and KEY_REQUEST_CONFIRM_MESSAGE; the dialog
	 * is built later in handleMessage under code 48, not in the caller.
	 */
	public final void requestConfirm(Bundle data) {
    	final Message message = handler.obtainMessage(48);
    	message.setData(data);
    	handler.sendMessage(message);
    }
    
	/**
	 * Dispatches codes posted to handler: 48 confirm dialog, 513 and 514 keep-screen-on, 49 and 50
	 * restore thread, 144 alert, 148 and 149 progress; any other code is ignored.
	 */
	protected final void handleMessage(Message msg) {
		switch(msg.what) {
			case 48:
				Bundle data = msg.getData();
				confirmDialog = DialogUtils.createDialog(this, data.getString("KEY_REQUEST_CONFIRM_TITLE")
						, data.getString("KEY_REQUEST_CONFIRM_MESSAGE")
						, handler);
				confirmDialog.show();
				break;
			case 513:
				// The flag stays on this window until code 514 clears it.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case 514:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case 49:
				// connector is null unless a restore was started, so 49 and 50 are dropped
				// silently before that. The confirm dialog's OK sends 49 and its Cancel 50.
				if(null != connector) {
					connector.notifyWaiter();
				}
				break;
			case 50:
				if(null != connector) {
					connector.requestStop();
				}
				break;
			case 144 :
				// showDialog with an id calls onCreateDialog only the first time; later calls
				// reuse that dialog and pass the new bundle to onPrepareDialog.
				showDialog(144, msg.getData());
				break;
			case 148 :
				showDialog(148, msg.getData());
				break;
			case 149 :
				removeDialog(148);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds 144 as an alert with a single OK button whose listener is built around this activity,
	 * and 148 as an indeterminate progress dialog; other ids go to the superclass.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		AlertDialog.Builder es;
		ProgressDialog waitDialog;
		switch(id) {
		case 144 :
			es = new AlertDialog.Builder(this);
			if(args.containsKey("KEY_TITLE")) {
				es.setTitle(args.getString("KEY_TITLE"));
			}
			if(args.containsKey("KEY_MESSAGE")) {
				es.setMessage(args.getString("KEY_MESSAGE"));
			}
			es.setPositiveButton(com.rallavio.android.R.string.MSG_CONFIRM_OK, new DialogRunnableListener(this));
			dialog = es.create();
			break;
		case 148 :
			waitDialog = new ProgressDialog(this);
			if(args.containsKey("KEY_MESSAGE")) {
				waitDialog.setMessage(args.getString("KEY_MESSAGE"));
			}
			if(args.containsKey("KEY_CANCEL_ABLE")) {
				// Only the exact string KEY_CANCEL_ABLE_TRUE makes it cancelable; showProgress
				// sends the FALSE marker, so back cannot dismiss it. Without the key the
				// ProgressDialog keeps its default.
				waitDialog.setCancelable("KEY_CANCEL_ABLE_TRUE".equals(args.getString("KEY_CANCEL_ABLE")));
			}
			waitDialog.setIndeterminate(true);
			dialog = waitDialog;
			break;
		default :
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		AlertDialog es;
		switch(id) {
		case 144 :
			es = (AlertDialog) dialog;
			// Set on each show so the back key cannot close the alert; only its OK button does.
			es.setCancelable(false);
			if(args.containsKey("KEY_TITLE")) {
				es.setTitle(args.getString("KEY_TITLE"));
			}
			if(args.containsKey("KEY_MESSAGE")) {
				es.setMessage(args.getString("KEY_MESSAGE"));
			}
			break;
		case 145 :
			es = (AlertDialog) dialog;
			if(args.containsKey("KEY_TITLE")) {
				es.setTitle(args.getString("KEY_TITLE"));
			}
			if(args.containsKey("KEY_MESSAGE")) {
				es.setMessage(args.getString("KEY_MESSAGE"));
			}
			break;
		default :
			super.onPrepareDialog(id, dialog, args);
			break;
		}
	}

}
