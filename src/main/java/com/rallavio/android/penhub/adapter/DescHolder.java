/*
 * Row holder for description rows, adding the text view to the position kept by ViewHolder.
 */
package com.rallavio.android.penhub.adapter;

import android.widget.TextView;

final class DescHolder extends ViewHolder
{
	TextView descView = null;
}
