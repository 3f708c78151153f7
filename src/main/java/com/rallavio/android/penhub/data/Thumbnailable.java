/*
 * Contract for items that can render a thumbnail bitmap and supply a title.
 */
package com.rallavio.android.penhub.data;

import android.content.Context;
import android.graphics.Bitmap;

public interface Thumbnailable {
    Bitmap createThumbnail(Context context);
    String getTitle();
}
