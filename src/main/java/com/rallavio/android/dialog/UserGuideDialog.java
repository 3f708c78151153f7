/*
 * Builds a guide dialog with a message, a hide checkbox and an OK button. The checkbox writes the
 * show option for the given OptionKey through GuideCheckListener, and OK dismisses the dialog
 * stored by create. GUILD_REMOVER swaps in its own message, and other keys keep the layout's text.
 */
package com.rallavio.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPreferences;
import com.rallavio.android.penhub.OptionKey;

public final class UserGuideDialog extends AlertDialog.Builder {
	private static LayoutInflater inflater = null;
	private Context context;
	private TextView messageView;
	private Button okButton;
	/**
	 * Package-visible so the listeners can read the box state, save the option and dismiss the
	 * dialog.
	 */
	CheckBox hideCheckBox;
	AppPreferences settings;
	AlertDialog dialog;

	private Handler handler = new Handler();

	public UserGuideDialog(Context context, OptionKey menuType) {
		super(context);

		this.context = context;

		settings = new AppPreferences(this.context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater
				.inflate(R.layout.dialog_user_guide, null);
		messageView = (TextView) customView
				.findViewById(R.id.tv_dialog_user_guide);
		if (menuType == OptionKey.GUILD_REMOVER) {
			messageView.setText(this.context
					.getString(R.string.MSG_GUIDE_ERASER));
		}
		hideCheckBox = (CheckBox) customView.findViewById(R.id.cb_hide_dialog);
		// Each tap saves the option at once; pressing OK writes nothing.
		hideCheckBox.setOnClickListener(new GuideCheckListener(this, menuType));

		okButton = (Button) customView
				.findViewById(R.id.btn_dialog_user_guide_ok);
		okButton.setOnClickListener(new GuideOkListener(this));

		setView(customView);
		// Back presses don't close it; GuideOkListener dismisses it.
		setCancelable(false);
	}

	@Override
	public final AlertDialog create() {
		// Kept so GuideOkListener can dismiss the dialog built by show or create.
		dialog = super.create();
		return dialog;
	}
}
