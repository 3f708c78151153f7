/*
 * Pairs an ImageView with the Thumbnailable to load into it; LoaderThread reads both after
 * popping.
 */
package com.rallavio.android.ui;

import android.widget.ImageView;

import com.rallavio.android.penhub.data.Thumbnailable;

final class LoadRequest {

	public ImageView view;
	public Thumbnailable source;
	final ImageLoader loader;

	public LoadRequest(ImageLoader loader, ImageView view, Thumbnailable source) {
		this.loader = loader;
		this.view = view;
		this.source = source;
	}
}
