/*
 * An ImageView whose Checkable flag is mirrored into the view's selected state, so state-based
 * drawables can show it. toggle flips the flag and updates the selection the same way.
 */
package com.rallavio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

	private boolean checked;

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.setSelected(checked);
		this.checked = checked;
	}

	@Override
	public void toggle() {
		this.checked = !this.checked;
		this.setSelected(this.checked);
	}
}
