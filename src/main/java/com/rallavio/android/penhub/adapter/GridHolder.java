/*
 * Keeps a grid cell's image and check views for reuse by DocumentGridAdapter.
 */
package com.rallavio.android.penhub.adapter;

import android.widget.ImageView;

import com.rallavio.android.ui.CheckableImageView;

final class GridHolder
{
	ImageView imageView = null;
	CheckableImageView checkView = null;
}
