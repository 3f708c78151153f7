/*
 * Binds the FileEntry list built by FileListView to row views. Each row shows the name and an icon
 * chosen from the entry type and, for files, from the name's extension. Row views are recycled,
 * with a ViewHolder stored as the tag, so child views are looked up only when a row is first
 * inflated. The adapter reads the same list object that FileListView fills, not a copy.
 */
package com.rallavio.android.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.android.R;

import java.util.ArrayList;

public final class FileListAdapter extends BaseAdapter {
	final FileListView fileList;
	private LayoutInflater inflater = null;
	/**
	 * Raw list of FileEntry; a null list reads as empty in getCount and getItem.
	 */
	private ArrayList entries = null;

	public FileListAdapter(FileListView fileList, Context context, ArrayList entries) {
		super();
		this.fileList=fileList;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.entries = entries;
	};

	@Override
	public final int getCount() {
		return (entries == null) ? 0 : entries.size();
	}

	@Override
	public final Object getItem(int index) {
		return (entries == null) ? null : entries.get(index);
	}

	@Override
	public final long getItemId(int index) {
		return index;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		FileEntry entry = (FileEntry) getItem(position);

		ViewHolder holder = null;
		// Child views are inflated and cached only for a new row; a recycled view already carries
		// its holder.
		if (view == null) {
			view = inflater.inflate(R.layout.dialog_file_open_item, null);
			holder = new ViewHolder(this);
			holder.upIcon = (ImageView) view
					.findViewById(R.id.dialog_file_open_ic_folder_up);
			holder.folderIcon = (ImageView) view
					.findViewById(R.id.dialog_file_open_ic_folder);
			holder.fileIcon = (ImageView) view
					.findViewById(R.id.dialog_file_open_ic_file);

			holder.nameView = (TextView) view
					.findViewById(R.id.dialog_file_open_item_text);
			view.setTag(holder);
		}

		holder = (ViewHolder) view.getTag();
		// Each named case sets the visibility of all three icons, so a recycled row doesn't keep
		// the previous row's icon.
		switch (entry.type) {
		case Root:
			holder.upIcon.setVisibility(View.VISIBLE);
			holder.folderIcon.setVisibility(View.INVISIBLE);
			holder.fileIcon.setVisibility(View.INVISIBLE);

			break;
		case Folder:
			holder.folderIcon.setVisibility(View.VISIBLE);
			holder.upIcon.setVisibility(View.INVISIBLE);
			holder.fileIcon.setVisibility(View.INVISIBLE);

			break;
		case File:
			// The extension decides the icon: .pgc, .tgc and .pba each get their own drawable. Any
			// other file, such as notes.txt, shows only its name.
			if (entry.name.endsWith(".pgc")) {
				holder.fileIcon.setVisibility(View.VISIBLE);
				holder.fileIcon.setImageResource(R.drawable.ic_pgc_48);
			} else if (entry.name.endsWith(".tgc")) {
				holder.fileIcon.setVisibility(View.VISIBLE);
				holder.fileIcon.setImageResource(R.drawable.ic_tgc_48);
			} else if (entry.name.endsWith(".pba")) {
				holder.fileIcon.setVisibility(View.VISIBLE);
				holder.fileIcon.setImageResource(R.drawable.ic_dnt_48);
			} else
				holder.fileIcon.setVisibility(View.INVISIBLE);

			holder.upIcon.setVisibility(View.INVISIBLE);
			holder.folderIcon.setVisibility(View.INVISIBLE);

			break;
		default:
			break;
		}
		holder.nameView.setText(entry.name);

		return view;
	};

}
