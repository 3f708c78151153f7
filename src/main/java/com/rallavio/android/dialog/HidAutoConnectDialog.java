/*
 * Builds a non-cancelable alert dialog that shows progress while connecting to a pen, with an
 * auto-connect checkbox and a cancel button. The constructor inflates the layout, loads the
 * preferences and attaches the two helper listeners, which reach back into this builder's
 * package-visible fields. connectToPen posts the status text through a Handler and starts
 * streaming on the given service, and cancelConnection stops that stream. The dialog must be built
 * through this class's create so that cancelConnection can find the shown dialog.
 */
package com.rallavio.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallavio.android.DOTnoteService;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPreferences;
import com.rallavio.sdk.adp601.hid.HidServiceCallback;

public final class HidAutoConnectDialog extends AlertDialog.Builder {
	private DOTnoteService service;
	private ConnectionCallback callback;

	private static LayoutInflater inflater;

	/**
	 * Static, so the last pen name passed to connectToPen is shared by all instances.
	 */
	private static String penName ;

	private Context context;

	TextView messageView;
	private ProgressBar progressBar;

	CheckBox autoConnectCheckBox;

	private Handler handler;
	private AlertDialog dialog;

	/**
	 * Package-visible because AutoConnectCheckListener reads and writes it directly.
	 */
	AppPreferences settings = null;
	/**
	 * Constructs the dialog.
	 * @param context A context to construct the dialog.
	 */
	public HidAutoConnectDialog(Context context) {
		super(context);
		this.handler = new Handler();
		this.context = context;
		this.service = null;
		this.callback = null;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_hid_auto_connect, null);

		settings = new AppPreferences(context);

		// progress message
		messageView = (TextView)view.findViewById(R.id.DIALOG_HID_AUTO_CONNECT_MESSAGE);
		progressBar = (ProgressBar)view.findViewById(R.id.DIALOG_HID_AUTO_CONNECT_PROGRESSBAR);

		// checkbox
		autoConnectCheckBox = (CheckBox)view.findViewById(R.id.cb_auto_connect);
		autoConnectCheckBox.setChecked(settings.isAutoConnect());
		autoConnectCheckBox.setOnClickListener(new AutoConnectCheckListener(this));
		
		// cancel button
		Button cancelButton = (Button)view.findViewById(R.id.DIALOG_HID_AUTO_CONNECT_BTN_CANCEL);
		cancelButton.setOnClickListener(new CancelButtonListener(this));

		setView(view);
		setCancelable(false);
	}

	public final void cancelConnection() {
		// Does nothing until create has run and the dialog is showing; service is still null
		// before connectToPen, so no stream is stopped in that case.
		if ((dialog != null) && dialog.isShowing()) {
			String message = context.getString(R.string.MSG_CANCEL_CONNECT_TO_PEN);
			dialog.setMessage(message);
			messageView.setText(message);

			if (service != null) service.stopStreaming();
		}
	}

	public final void connectToPen(DOTnoteService service, String penName, HidServiceCallback callback) {
		this.penName = penName;

		String format = context.getString(R.string.MSG_CONNECT_TO_PEN);
		String message = String.format(format, this.penName);
		// Posted to the handler created on the constructing thread, so the text update runs on
		// that thread's looper.
		handler.post(new SetMessageTask(this, message));
		progressBar.setProgress(0);

		this.service = service;
		if (this.service != null) this.service.startStreaming(penName, callback);
	}

	@Override
	public final AlertDialog create() {
		dialog = super.create();
		return dialog;
	}
}
