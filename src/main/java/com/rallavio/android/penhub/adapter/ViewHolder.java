/*
 * Base row holder that records the list position its view was built for, which MyBoxAdapter
 * compares before reusing a view.
 */
package com.rallavio.android.penhub.adapter;

class ViewHolder
{
	int position;
}
