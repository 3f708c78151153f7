/*
 * Grid adapter that shows page images through an ImageLoader and supports multi-selection. In
 * selection mode getView shows a check view on each cell, ticked from selectedPositions.
 * toggleSelection adds or removes a position in that list and updates the tapped cell directly,
 * without a full redraw. getDocument indexes the selection list rather than the grid. release
 * cancels pending image loads and drops the list and the loader.
 */
package com.rallavio.android.penhub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.ui.CheckableImageView;
import com.rallavio.android.ui.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class DocumentGridAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private Context context = null;

	/**
	 * Integer grid positions in the order they were selected; created on the first toggle.
	 */
	private ArrayList selectedPositions = null;
	private List documents = null;

	private boolean thumbnails = false;
	private boolean selectionMode = false;

	public ImageLoader imageLoader = null;

	public DocumentGridAdapter(Context context, List documents)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.documents = documents;

		this.imageLoader = new ImageLoader(this.context, 200);
	}

	/**
	 * The argument is an index into the selection order. Example: after selecting cells 4 then 1,
	 * getDocument(0) returns the page at 4 and getDocument(1) the page at 1. An index past the
	 * selection count, or no selection yet, gives null.
	 */
	public final PageData getDocument(int position)
	{
		if (selectedPositions != null && selectedPositions.size() > position)
			return (PageData) (documents.get((Integer) selectedPositions.get(position)));
		return null;
	}

	public final void release()
	{
		if (imageLoader != null)
			imageLoader.cancelPending();

		this.documents = null;
		this.selectedPositions = null;
		this.imageLoader = null;
	}

	/**
	 * Returns without changing the selection when the view has no holder or check view, although
	 * the list is still created.
	 */
	public final void toggleSelection(final View convertView, final int position)
	{
		if (this.selectedPositions == null)
			this.selectedPositions = new ArrayList();

		GridHolder holder = (GridHolder) convertView.getTag();
		if (holder == null || holder.checkView == null)
			return;

		boolean checked;
		if (selectedPositions.contains(position))
		{
			checked = false;
			// Removes by value through Integer.valueOf; remove(int) would treat position as an
			// index into the list.
			selectedPositions.remove(Integer.valueOf(position));
		}
		else
		{
			checked = true;
			selectedPositions.add(Integer.valueOf(position));
		}
		holder.checkView.setChecked(checked);
	}

	/**
	 * The redraw makes getView show or hide the check view on every visible cell.
	 */
	public final void setSelectionMode(boolean flag)
	{
		this.selectionMode = flag;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list without redrawing, so check marks on screen change only on the next
	 * getView.
	 */
	public final void clearSelection()
	{
		if (selectedPositions != null)
			selectedPositions.clear();
	}

	public final int getSelectedCount()
	{
		return (selectedPositions == null ? 0 : selectedPositions.size());
	}

	@Override
	public final int getCount()
	{
		return (documents == null ? 0 : documents.size());
	}

	@Override
	public final Object getItem(int position)
	{
		return (documents == null ? null : documents.get(position));
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		PageData data = (PageData) this.getItem(position);

		GridHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.mybox_view_document_item, null);
			holder = new GridHolder();

			holder.imageView = (ImageView) convertView.findViewById(R.id.mybox_view_grid_item_image);
			holder.checkView = (CheckableImageView) convertView.findViewById(R.id.mybox_row_item_chk);

			convertView.setTag(holder);
		}

		holder = (GridHolder) convertView.getTag();
		if (selectionMode)
		{
			holder.checkView.setVisibility(View.VISIBLE);
			// Recycled cells take their tick from the selection list, not from whatever the view
			// showed before.
			holder.checkView.setChecked(this.selectedPositions != null && this.selectedPositions.contains(Integer.valueOf(position)));
		}
		else
			holder.checkView.setVisibility(View.GONE);

		this.imageLoader.displayImage(holder.imageView, data, thumbnails);

		return convertView;
	}
}
