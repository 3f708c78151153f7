/*
 * Records the tapped file's name in the dialog; the folder argument is not stored.
 */
package com.rallavio.android.dialog;

final class SelectedFileListener implements PairListener {
	final FileOpenDialog owner;
		
	SelectedFileListener(FileOpenDialog owner){
		this.owner=owner;
	}
	
	@Override
	public final void onPair(String path, String fileName) {
		owner.selectedPath = fileName;
	}
}
