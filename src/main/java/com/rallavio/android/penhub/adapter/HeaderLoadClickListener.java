/*
 * Click handler for the header load button that posts message 2 to the activity held in
 * MyBoxAdapter's static context; the cast throws if that context is not a BaseActivity.
 */
package com.rallavio.android.penhub.adapter;

import android.view.View;

import com.rallavio.android.penhub.activity.BaseActivity;

final class HeaderLoadClickListener implements View.OnClickListener
{
	final MyBoxAdapter adapter;

	HeaderLoadClickListener(MyBoxAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v)
	{
		((BaseActivity) MyBoxAdapter.context).postMessage(2);
	}
}
