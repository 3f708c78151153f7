/*
 * Row holder for section headers, holding the title, the load button and the margin view.
 */
package com.rallavio.android.penhub.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

final class HeaderHolder extends ViewHolder
{
	TextView titleView = null;
	ImageButton loadButton = null;
	View marginView = null;
}
