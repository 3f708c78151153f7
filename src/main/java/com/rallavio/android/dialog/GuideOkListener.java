/*
 * Closes the user guide dialog on OK. owner.dialog is set only after create or show has run.
 */
package com.rallavio.android.dialog;

import android.view.View;

final class GuideOkListener implements View.OnClickListener {
	final UserGuideDialog owner;

	GuideOkListener(UserGuideDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
	}
}
