/*
 * Handles taps on file list rows: folder and up entries navigate, and file entries report the
 * current folder and the name to fileSelectListener.
 */
package com.rallavio.android.dialog;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final FileListView fileList;
	
	ItemClickListener(FileListView fileList){
		this.fileList=fileList;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		FileEntry entry = (FileEntry) fileList.getItemAtPosition(position);
		if (FileType.File != entry.type) {
			String path = "";

			if (entry.name.equals("..")) {
				// Drops the last path part. /storage/emulated/0/ splits into empty, storage,
				// emulated and 0, and rebuilds as /storage/emulated/. At / nothing is left, and
				// navigateTo turns the empty path back into /.
				String[] pathItems = fileList.currentPath.split("/");
				for (int i = 0; i < pathItems.length - 1; i++)
					path += pathItems[i] + "/";
			} else
				path = fileList.currentPath + entry.name + "/";

			fileList.navigateTo(path);
		} else {
			if (fileList.fileSelectListener != null)
				fileList.fileSelectListener.onPair(fileList.currentPath,
						entry.name);
		}
	}
};
