/*
 * A RelativeLayout that acts as one Checkable and passes its checked state down to the Checkable
 * views in its subtree. After inflation it walks all children recursively and keeps the Checkable
 * ones in a list. setChecked and toggle then set each of them to the layout's own state and mirror
 * that state into the selected state.
 */
package com.rallavio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private boolean checked;
	/**
	 * Checkable descendants found once in onFinishInflate. It stays null when there are none, so
	 * both setters test for null; views added later are not in it.
	 */
	private ArrayList checkables;

	public CheckableRelativeLayout(Context context) {
		super(context, null);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Recursively determines which of the child components implement Checkable,
	 * and sets up delegates for the wrapping class.
	 */
	private void collectCheckables(View view) {
		// A Checkable ViewGroup is both collected and searched, so Checkables nested inside it are
		// driven directly too.
		if (view instanceof Checkable) {
			ArrayList list = checkables;
			if (null == list) {
				checkables = list = new ArrayList();
			}
			list.add((Checkable) view);
		}
		
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int i = 0, len = group.getChildCount();
			for (; i < len; i++) {
				collectCheckables(group.getChildAt(i));
			}
		}
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	/**
	 * Children exist only once inflation finishes, so collection happens here rather than in the
	 * constructor.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		int i = 0, len = this.getChildCount();
		for (; i < len; i++) {
			collectCheckables(this.getChildAt(i));
		}
	}

	@Override
	public void setChecked(boolean checked) {
		this.setSelected(checked);
		this.checked = checked;
		if (null != checkables) {
			for (Iterator it = checkables.iterator(); it.hasNext();) {
				Checkable ch = (Checkable) it.next();
				ch.setChecked(checked);
			}
		}
	}

	@Override
	public void toggle() {
		// Each child and the selected state follow the new checked state of this layout.
		this.checked = !this.checked;
		this.setSelected(this.checked);
		if (null != checkables) {
			for (Iterator it = checkables.iterator(); it.hasNext();) {
				Checkable ch = (Checkable) it.next();
				ch.setChecked(this.checked);
			}
		}
	}
}
