/*
 * Supplies a single row of color swatches. Each position shows the drawable at that index and
 * carries the matching color value as its view tag, with a ColorClickListener attached. getView
 * indexes colors and drawableIds by the same position, so the two arrays must keep the same length
 * and order. items remembers which image view currently shows each position, so getItem can return
 * it.
 */
package com.rallavio.android.penhub.data;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallavio.android.R;
import com.rallavio.android.dialog.ProgressCallback;

import java.util.ArrayList;

public final class ColorTableAdapter extends BaseAdapter {
    /**
     * One public color value per swatch; their count sets columnCount and so the number of cells.
     */
    public static final int[] colors = {
        -16777216, -1, -1237980, -3840, 
        -16734896, -16732689, -13750126, -1310581, 
        -1097674, -552163, -10471405, -9345704, 
        -10987429, -7264625
    };
    
    /**
     * Receives the tapped color; it must be set before a click reaches ColorClickListener.
     */
    ProgressCallback listener;
    Context context;
    int rowCount;
    int columnCount;
    int[] drawableIds = { 
        R.drawable.color_table_item_1, R.drawable.color_table_item_2, R.drawable.color_table_item_3, 
        R.drawable.color_table_item_4, R.drawable.color_table_item_5, R.drawable.color_table_item_6,
        R.drawable.color_table_item_7, R.drawable.color_table_item_8, R.drawable.color_table_item_9, 
        R.drawable.color_table_item_10, R.drawable.color_table_item_11, R.drawable.color_table_item_12,
        R.drawable.color_table_item_13, R.drawable.color_table_item_14 
    };
    /**
     * Written by ColorClickListener with the last tapped swatch.
     */
    ImageView selectedView = null;
    ArrayList items = null;

    public ColorTableAdapter(Context context) {
        this.context = context;
        this.rowCount = 1;
        // One row of colors.length columns, so getCount returns 14 with the current table.
        this.columnCount = colors.length;
        items = new ArrayList();
    }
    
    public final void setListener(ProgressCallback listener) {
        this.listener = listener;
    }

    public final int getCount() {
        return rowCount * columnCount;
    }

    /**
     * items holds, at each position, the view last bound to it, or null when no view shows it.
     */
    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        
        // A recycled view is reused as it is; only a null convertView is inflated.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.color_table_view, null);
        } else {
            v = convertView;
        }
        ImageView itemView = (ImageView) v.findViewById(R.id.iv_color_table_item);
        
        itemView.setImageResource(drawableIds[position]);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
            (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // ColorClickListener reads this tag back as an Integer and hands it to the listener.
        itemView.setTag(colors[position]);
        itemView.setOnClickListener(new ColorClickListener(this));
        // A recycled image view may still be recorded at its old position, and clearing that slot
        // keeps one view from being listed at two positions. Example: a view bound to 2 and then
        // reused for 5 leaves items[2] null.
        int previous = items.indexOf(itemView);
        if (previous >= 0) {
            items.set(previous, null);
        }
        // Pads with nulls so that set at position cannot throw; positions that were never bound
        // stay null.
        while (items.size() <= position) {
            items.add(null);
        }
        items.set(position, itemView);
        return itemView;
    }
}
