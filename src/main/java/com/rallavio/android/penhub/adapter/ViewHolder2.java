/*
 * Holds the six views of one outbox row so OutboxAdapter can reuse them through the row's tag
 * instead of looking each one up again.
 */
package com.rallavio.android.penhub.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.android.ui.CheckableImageView;

final class ViewHolder2
{
	ImageView			thumbnail;
	ImageView			fileIcon;
	ImageView			audioIcon;
	TextView			titleText;
	TextView			descText;
	CheckableImageView	checkImage;
}
