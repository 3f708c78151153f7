/*
 * Row holder for note items, with one icon per category, arrow and check icons, and the title.
 */
package com.rallavio.android.penhub.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemHolder extends ViewHolder
{
	ImageView normalIcon = null;
	ImageView backupIcon = null;
	ImageView tempIcon = null;
	ImageView arrowIcon = null;
	ImageView checkIcon = null;

	TextView titleView = null;
}
