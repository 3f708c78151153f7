/*
 * Shows a directory as a list and lets the user move through folders. navigateTo normalizes the
 * path, loadDirectory reads and sorts the names, and refreshList turns them into FileEntry rows
 * under a new adapter. ItemClickListener calls back into navigateTo for folders and into
 * fileSelectListener for files. currentPath changes only after a directory loads, and pathListener
 * then receives the new path.
 */
package com.rallavio.android.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class FileListView extends ListView {
	private Context context = null;

	/**
	 * Rows shown in the list: folders first with .. on top, then files. refreshList rebuilds it.
	 */
	private ArrayList entries = new ArrayList();
	/**
	 * Scratch name lists that loadDirectory fills and refreshList reads.
	 */
	private ArrayList folderNames = new ArrayList();
	private ArrayList fileNames = new ArrayList();
	private FileListAdapter adapter = null;

	/**
	 * Always ends in / once set by navigateTo; it stays empty until the first successful load.
	 */
	String currentPath = "";

	private FileFilter fileFilter = null;

	private MessageListener pathListener = null;
	PairListener fileSelectListener = null;

	public FileListView(Context context) {
		super(context);
		init(context);
	}

	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FileListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// itemClickListener is a field initializer, which runs before the constructor body that
		// calls init, so it is already set here.
		setOnItemClickListener(itemClickListener);
	}

	public final void setFileSelectListener(PairListener fileSelectListener) {
		this.fileSelectListener = fileSelectListener;
	}

	public final void setPathListener(MessageListener pathListener) {
		this.pathListener = pathListener;
	}

	public final void setFileFilter(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

	/**
	 * Appends a missing trailing slash so names can be concatenated: empty becomes /, /sdcard
	 * becomes /sdcard/, and /sdcard/ is kept.
	 */
	public final void navigateTo(String path) {
		if (path.length() == 0) {
			path = "/";
		} else if (!path.substring(path.length() - 1, path.length())
				.matches("/")) {
			path = path + "/";
		}

		boolean loaded = loadDirectory(path);

		// If the directory can't be listed, currentPath and the shown rows stay as they were.
		if (loaded) {
			currentPath = path;
			refreshList();

			if (pathListener != null)
				pathListener.onMessage(path);
		}
	}

	private boolean loadDirectory(String path) {
		boolean loaded = false;

		folderNames.clear();
		fileNames.clear();

		File dir = new File(path);
		File[] list = null;

		// When set, the filter applies to folders too, so a filter that rejects directories also
		// hides them from navigation.
		if (fileFilter == null) {
			list = dir.listFiles();
		} else {
			list = dir.listFiles(fileFilter);
		}

		// listFiles returns null when the path isn't a readable directory. The method then reports
		// failure, with the name lists already cleared.
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].isDirectory())
					folderNames.add(list[i].getName());
				else
					fileNames.add(list[i].getName());
			}

			String[] temp = (String[]) folderNames.toArray(new String[0]);

			// Folders sort ignoring case, files by plain String order. Folders b and A give A, b;
			// files b.txt, a.txt, A.txt give A.txt, a.txt, b.txt.
			Arrays.sort(temp, String.CASE_INSENSITIVE_ORDER);
			folderNames = new ArrayList(Arrays.asList(temp));
			Collections.sort(fileNames);

			// The up entry is always first, even at /.
			folderNames.add(0, "..");

			loaded = true;
		}

		return loaded;
	}

	private void refreshList() {
		entries.clear();

		Iterator files = folderNames.iterator();

		while (files.hasNext()) {
			String item = (String) files.next();
			FileType type = FileType.Folder;

			// Only the .. entry gets type Root.
			if (item.equals(".."))
				type = FileType.Root;

			entries.add(new FileEntry(this, type, item));
		}

		files = fileNames.iterator();

		while (files.hasNext()) {
			String item = (String) files.next();
			FileType type = FileType.File;

			entries.add(new FileEntry(this, type, item));
		}

		// A new adapter is set on each refresh, over the same entries list.
		adapter = new FileListAdapter(this, context, entries);
		setAdapter(adapter);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(
			this);
}
