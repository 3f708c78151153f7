/*
 * Keeps the views of one notice row so BoardAdapter can fill a recycled row without repeating
 * findViewById lookups.
 */
package com.rallavio.android.penhub.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class BoardRowHolder
{
	final BoardAdapter adapter;

	TextView titleView = null;
	TextView contentView = null;
	ImageView expandButton = null;
	View rowView = null;

	public BoardRowHolder(BoardAdapter adapter)
	{
		this.adapter = adapter;
	}
}
