/*
 * Handles the file dialog's OK button by passing the shown folder path and the last tapped file
 * name to the selection listener, if one is set.
 */
package com.rallavio.android.dialog;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final FileOpenDialog owner;
	
	ConfirmClickListener(FileOpenDialog owner){
		this.owner=owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (owner.selectionListener != null)
			owner.selectionListener.onPair(owner.pathView.getText().toString(),
					owner.selectedPath);
	}
}
