/*
 * List adapter for notice rows whose body expands and collapses. checked holds one flag per
 * notice, sized from the list in the constructor and all false at start. toggle flips a flag and
 * redraws, and getView uses the flag to show or hide the body and to enable the expand button. Row
 * views are reused through a BoardRowHolder stored as the view's tag.
 */
package com.rallavio.android.penhub.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.data.NoticeInfo;

import java.util.ArrayList;

public final class BoardAdapter extends BaseAdapter
{
	private static LayoutInflater inflater = null;
	private static Context context = null;

	/**
	 * Parallel to items by index, with its length fixed to the item count at construction.
	 */
	private Boolean[] checked = null;
	private ArrayList items = null;

	public BoardAdapter(Context context, ArrayList items)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		BoardAdapter.context = context;
		this.items = items;
		this.checked = new Boolean[items.size()];

		for (int i = 0; i < this.checked.length; i++)
		{
			this.checked[i] = false;
		}
	}

	/**
	 * position must be below the item count at construction, or the array access throws.
	 */
	public final void toggle(int position)
	{
		this.checked[position] = !this.checked[position];
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return (items == null ? 0 : items.size());
	}

	@Override
	public final Object getItem(int position)
	{
		return (items == null ? null : items.get(position));
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		NoticeInfo info = (NoticeInfo) this.getItem(position);

		BoardRowHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.dotnote_board_row, null);
			holder = new BoardRowHolder(this);

			holder.titleView = (TextView) convertView.findViewById(R.id.row_board_title);
			holder.rowView = convertView.findViewById(R.id.row_board_content);
			holder.contentView = (TextView) convertView.findViewById(R.id.row_board_content_text);
			holder.expandButton = (ImageView) convertView.findViewById(R.id.row_board_btn_expand);

			convertView.setTag(holder);
		}

		holder = (BoardRowHolder) convertView.getTag();
		holder.titleView.setText(info.title);
		// The body is parsed as HTML, so its tags format the text rather than appearing literally.
		holder.contentView.setText(Html.fromHtml(info.body));
		// GONE lets collapsed rows take no space in the list.
		holder.rowView.setVisibility(checked[position] ? View.VISIBLE : View.GONE);
		holder.expandButton.setEnabled(checked[position]);

		return convertView;
	}
}
