/*
 * Shows each newly loaded folder path in the file dialog's path text, which the OK handler later
 * reads back.
 */
package com.rallavio.android.dialog;

final class PathTextListener implements MessageListener {
	final FileOpenDialog owner;
		
	PathTextListener(FileOpenDialog owner){
		this.owner=owner;
	}
	
	@Override
	public final void onMessage(String msg) {
		owner.pathView.setText(msg);
	}
}
