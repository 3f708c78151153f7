/*
 * Database record for a stored document, with a helper that builds its archive title.
 */
package com.rallavio.android.penhub.data;

import android.content.Context;

import com.rallavio.android.R;
import com.rallavio.android.database.Record;
import com.minobex.util.DateUtils;

import java.util.Date;

public final class Document2 implements Record {
    public int id;
    public int sequence;
    public Date created;
    public Date modified;
    public int pageCount;
    public String name;
    public DocumentKind kind;
    
    public static String buildArchiveTitle(Context context, Document2 doc) {
        if (doc != null) {
            // Builds "[archive label] name (current time)" and removes every .sym from the name,
            // so memo.sym becomes memo. A null document gives null.
            return String.format("[%s] %s (%s)", 
                    context.getString(R.string.MSG_BTN_ARCHIVE), doc.name.replace(".sym", ""), DateUtils.getCurrentTime());
        }
        return null;
    }
}
