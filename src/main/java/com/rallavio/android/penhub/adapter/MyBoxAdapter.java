/*
 * List adapter for a sectioned list of MyBoxCursorData rows, each a header, a note item or one of
 * two description styles. getView picks the layout and holder type from the row's section. It
 * reuses a recycled view only when its holder was built for the same position, since neighbouring
 * rows can need different layouts. Item rows show their category icon and, when checked, an arrow
 * or a check mark depending on select mode. The context is static so HeaderLoadClickListener can
 * reach the activity.
 */
package com.rallavio.android.penhub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.data.MyBoxCursorData;

import java.util.List;

public final class MyBoxAdapter extends BaseAdapter
{
	/**
	 * Static, so the fields are shared by all instances, and each constructor overwrites them.
	 */
	private static LayoutInflater inflater = null;
	static Context context = null;

	private boolean selectMode = false;
	private List items = null;

	public MyBoxAdapter(Context context, List items)
	{
		MyBoxAdapter.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	/**
	 * Also empties the list the caller passed in; getCount returns 0 afterwards.
	 */
	public final void clear()
	{
		inflater = null;
		if (items != null)
			items.clear();
		items = null;
	}

	/**
	 * The redraw lets checked item rows switch between the arrow and the check icon.
	 */
	public final void setSelectMode(boolean flag)
	{
		this.selectMode = flag;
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
		MyBoxCursorData data = (MyBoxCursorData) this.getItem(position);

		View rowView = convertView;

		ViewHolder holder = null;
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
			// A view built for another position is discarded. For example, a header view recycled
			// for an item row gets a fresh item layout instead of failing the ItemHolder cast
			// below.
			if (holder.position != position)
			{
				rowView = null;
				holder = null;
			}
		}

		if (rowView == null)
		{
			// Each section inflates its own layout and tags it with a holder subclass, and the
			// cast in the second switch relies on that pairing.
			switch (data.section)
			{
				case Header:
				{
					rowView = inflater.inflate(R.layout.mybox_row_header, null);
					HeaderHolder headerHolder = new HeaderHolder();

					headerHolder.position = position;
					headerHolder.titleView = (TextView) rowView.findViewById(R.id.tb_row_header_title);
					headerHolder.loadButton = (ImageButton) rowView.findViewById(R.id.btn_load_outbox);
					headerHolder.marginView = rowView.findViewById(R.id.mybox_row_header_margin);

					rowView.setTag(headerHolder);
					break;
				}
				case Item:
				{
					rowView = inflater.inflate(R.layout.mybox_row_item, null);
					ItemHolder itemHolder = new ItemHolder();

					itemHolder.position = position;
					itemHolder.normalIcon = (ImageView) rowView.findViewById(R.id.icon_note_normal);
					itemHolder.backupIcon = (ImageView) rowView.findViewById(R.id.icon_note_backup);
					itemHolder.tempIcon = (ImageView) rowView.findViewById(R.id.icon_note_temp);
					itemHolder.arrowIcon = (ImageView) rowView.findViewById(R.id.icon_arrow_right);
					itemHolder.checkIcon = (ImageView) rowView.findViewById(R.id.mybox_row_item_chk);
					itemHolder.titleView = (TextView) rowView.findViewById(R.id.tb_row_item_title);

					rowView.setTag(itemHolder);
					break;
				}
				case Desc_1:
				{
					rowView = inflater.inflate(R.layout.mybox_row_desc, null);
					DescHolder descHolder = new DescHolder();

					descHolder.position = position;
					descHolder.descView = (TextView) rowView.findViewById(R.id.tb_row_desc);

					rowView.setTag(descHolder);
					break;
				}
				case Desc_2:
				{
					rowView = inflater.inflate(R.layout.mybox_row_desc_v2, null);
					DescHolder descHolder = new DescHolder();

					descHolder.position = position;
					descHolder.descView = (TextView) rowView.findViewById(R.id.tb_row_desc);

					rowView.setTag(descHolder);
					break;
				}
			}
		}

		if (holder == null)
			holder = (ViewHolder) rowView.getTag();

		// Skips filling the views when the list was cleared or the position is past its end.
		if (items != null && position + 1 <= items.size())
		{
			switch (data.section)
			{
				case Header:
				{
					HeaderHolder headerHolder = (HeaderHolder) holder;
					headerHolder.titleView.setText(data.text);

					// Only the header whose text equals the received-notes header string gets its
					// margin hidden and its load button shown with a click listener; other headers
					// keep the layout's defaults.
					if (data.text.equals(context.getString(R.string.VIEW_LIBRARY_RECEIVE_NOTE_HEADER)))
					{
						headerHolder.marginView.setVisibility(View.INVISIBLE);
						headerHolder.loadButton.setVisibility(View.VISIBLE);
						headerHolder.loadButton.setOnClickListener(new HeaderLoadClickListener(this));
					}
					break;
				}
				case Desc_1:
				{
					((DescHolder) holder).descView.setText(data.text);
					break;
				}
				case Desc_2:
				{
					((DescHolder) holder).descView.setText(data.text);
					break;
				}
				case Item:
				{
					ItemHolder itemHolder = (ItemHolder) holder;
					itemHolder.titleView.setText(data.text);

					// Only the icon matching the category is made visible; the others keep the
					// layout's visibility, which is safe to rely on because a view is reused only
					// for its own position.
					switch (data.category)
					{
						case Normal:
							itemHolder.normalIcon.setVisibility(View.VISIBLE);
							break;
						case Backup:
							itemHolder.backupIcon.setVisibility(View.VISIBLE);
							break;
						case Temp:
							itemHolder.tempIcon.setVisibility(View.VISIBLE);
							break;
					}

					// A checked row shows the arrow when select mode is off and the check icon
					// when it is on; an unchecked row shows neither. INVISIBLE keeps the check
					// icon's space, while GONE frees the arrow's.
					if (data.checked && !selectMode)
					{
						itemHolder.arrowIcon.setVisibility(View.VISIBLE);
						itemHolder.checkIcon.setVisibility(View.INVISIBLE);
					}
					else if (data.checked && selectMode)
					{
						itemHolder.arrowIcon.setVisibility(View.GONE);
						itemHolder.checkIcon.setVisibility(View.VISIBLE);
					}
					else
					{
						itemHolder.arrowIcon.setVisibility(View.GONE);
						itemHolder.checkIcon.setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
		}

		return rowView;
	}
}
