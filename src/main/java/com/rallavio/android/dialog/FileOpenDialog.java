/*
 * Builds a file picker dialog around a FileListView. Folder changes update pathView through
 * PathTextListener, and a tapped file's name is kept in selectedPath through SelectedFileListener.
 * OK hands both to selectionListener via ConfirmClickListener. The list stays empty until setPath
 * is called, and setFileFilter must come before setPath for the first listing to be filtered.
 */
package com.rallavio.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallavio.android.R;

import java.io.FileFilter;

public final class FileOpenDialog extends AlertDialog.Builder {
	private static LayoutInflater inflater = null;
	private FileListView fileList = null;
	TextView pathView = null;
	/**
	 * Holds only the file name, without its folder, and is null until a file is tapped.
	 */
	String selectedPath = null;

	PairListener selectionListener = null;

	public FileOpenDialog(Context context) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View customView = inflater.inflate(R.layout.dialog_file_open, null);
		fileList = (FileListView) customView
				.findViewById(R.id.dialog_file_open_list);
		fileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		fileList.setPathListener(new PathTextListener(this));
		fileList.setFileSelectListener(new SelectedFileListener(this));

		pathView = (TextView) customView
				.findViewById(R.id.dialog_file_open_root_folder);
		pathView.setSelected(true);

		setView(customView);
		setPositiveButton(R.string.MSG_CONFIRM_OK, confirmListener);
		// The cancel button has no listener and only closes the dialog.
		setNegativeButton(R.string.MSG_CONFIRM_CANCEL, null);
	}

	public final void setSelectionListener(PairListener listener) {
		selectionListener = listener;
	}

	public final void setFileFilter(FileFilter fileFilter) {
		fileList.setFileFilter(fileFilter);
	}

	public final void setPath(String path) {
		fileList.navigateTo(path);
	}

	/**
	 * Field initializers run before the constructor body, so this is set when setPositiveButton
	 * uses it.
	 */
	private DialogInterface.OnClickListener confirmListener = new ConfirmClickListener(
			this);
}
