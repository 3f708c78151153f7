/*
 * Caches one list row's icons and name view; it is stored as the row's tag so recycled rows skip
 * findViewById.
 */
package com.rallavio.android.dialog;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	ImageView upIcon;
	ImageView folderIcon;
	ImageView fileIcon;
	TextView nameView;
	
	final FileListAdapter adapter;
	
	ViewHolder(FileListAdapter adapter){
		this.adapter=adapter;
	}
}
