/*
 * Lists outbox files as rows that show a type icon, base name, a description built from creation
 * date, count and formatted size, an audio icon for selected items, and a check image in check
 * mode. getView inflates a row only when none is recycled and keeps its views in a ViewHolder2
 * tag, so reused rows skip the lookups. Thumbnails go through an ImageLoader that pauseLoading,
 * resumeLoading and release control.
 */
package com.rallavio.android.penhub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.data.OutBoxData;
import com.rallavio.android.ui.CheckableImageView;
import com.rallavio.android.ui.ImageLoader;
import com.minobex.util.DateUtils;

import java.util.List;

public final class OutboxAdapter extends BaseAdapter
{
	/**
	 * Static, so each new adapter replaces the inflater and context that all instances use.
	 */
	private static LayoutInflater	inflater			= null;
	private static Context			context				= null;
	private boolean					thumbnailsEnabled	= false;
	private boolean					checkMode			= false;
	public ImageLoader				imageLoader			= null;

	private List					items				= null;

	public void pauseLoading()
	{
		if (imageLoader != null)
		{
			imageLoader.stopLoader();
		}
	}

	public void setThumbnailsEnabled(boolean value)
	{
		thumbnailsEnabled = value;
	}

	public void resumeLoading()
	{
		if (imageLoader != null)
		{
			imageLoader.ensureInit();
		}
	}

	public void setCheckMode(boolean value)
	{
		checkMode = value;
		// The rows are redrawn right away so the check images appear or hide.
		notifyDataSetChanged();
	}

	public OutboxAdapter(Context ctx, List data)
	{
		context = ctx;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = data;
		imageLoader = new ImageLoader(context, 30);
	}

	public int getCount()
	{
		return (items == null) ? 0 : items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		// Ids are positions, so the same file gets a new id when rows before it change.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final OutBoxData item = (OutBoxData) getItem(position);

		View view = convertView;
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.outbox_list_item, null);

			ViewHolder2 holder = new ViewHolder2();
			holder.thumbnail = (ImageView) view.findViewById(R.id.outbox_row_item_image);
			holder.fileIcon = (ImageView) view.findViewById(R.id.outbox_row_item_ic_file);
			holder.audioIcon = (ImageView) view.findViewById(R.id.outbox_row_item_ic_audio);
			holder.checkImage = (CheckableImageView) view.findViewById(R.id.row_item_chk_image);
			holder.titleText = (TextView) view.findViewById(R.id.outbox_row_item_title);
			holder.descText = (TextView) view.findViewById(R.id.outbox_row_item_desc);

			view.setTag(holder);
		}

		ViewHolder2 holder = (ViewHolder2) view.getTag();
		// Files ending in .pgc, .tgc or .pba get their icons; any other name passes -1 as the
		// resource id.
		holder.fileIcon.setImageResource(	item.fileName.endsWith(".pgc") ? R.drawable.ic_pgc_48 :
									item.fileName.endsWith(".tgc") ? R.drawable.ic_tgc_48 :
									item.fileName.endsWith(".pba") ? R.drawable.ic_dnt_48 : -1);
		holder.titleText.setText(item.getBaseName());
		holder.descText.setText(String.format(context.getString(R.string.STRING_FORMAT_FILE_DESC),
			DateUtils.formatDateLocalized(context, item.createdDate), item.count, DateUtils.formatNumber(item.size)));
		holder.audioIcon.setVisibility(item.selected ? View.VISIBLE : View.GONE);
		
		if (checkMode)
			holder.checkImage.setVisibility(View.VISIBLE);
		else
			holder.checkImage.setVisibility(View.GONE);
		
		// Runs on every bind, recycled rows included, with the thumbnail flag passed along to the
		// loader.
		imageLoader.displayImage(holder.thumbnail, item, thumbnailsEnabled);

		return view;
	}

	public void release()
	{
		// Pending loads are cancelled before the loader is dropped; release must follow the last
		// getView, since items and imageLoader become null.
		if( imageLoader!=null )
			imageLoader.cancelPending();
		items = null;
		imageLoader = null;
	}
}
