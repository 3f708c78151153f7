/*
 * Stores the guide's show option whenever the hide box is tapped. A checked box saves false for
 * the given OptionKey and an unchecked box saves true, so the setting follows the box on each tap.
 */
package com.rallavio.android.dialog;

import android.view.View;

import com.rallavio.android.penhub.OptionKey;

final class GuideCheckListener implements View.OnClickListener {
	final UserGuideDialog owner;
	private final OptionKey guideType;

	GuideCheckListener(UserGuideDialog owner, OptionKey guideType) {
		this.owner = owner;
		this.guideType = guideType;
	}

	@Override
	public final void onClick(View v) {
		if (owner.hideCheckBox.isChecked()) {
			owner.settings.setOption(guideType, false);
		} else {
			owner.settings.setOption(guideType, true);
		}
	}
}
