/*
 * Builds and carries the rows of a library list: pen headers, temporary-note rows, one row per
 * document, description rows, and received-note rows grouped by age. Each call to loadItems
 * queries the pen, page, document and outbox stores and returns a fresh list from fillItems. Rows
 * travel as Parcels, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.rallavio.android.penhub.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rallavio.android.R;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.penhub.database.OutBoxManager;
import com.rallavio.android.penhub.database.OutBoxPeriod;
import com.rallavio.android.penhub.database.PageDataAdaptor;
import com.rallavio.android.penhub.database.PenInfoAdaptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyBoxCursorData implements Parcelable {
    /**
     * Item for rows from the data constructors; Header or a description type for rows from the
     * text-only constructor.
     */
    public CellType section;
    public SaveType category;
    public StorageType kind;
    
    public String text;
    /**
     * Holds the pen index for temporary-note rows, the document id for document rows and the item
     * count for outbox rows. It stays 0 for rows built without it.
     */
    public int count;
    /**
     * True when a temporary or document row has pages; always true for outbox rows.
     */
    public boolean checked;
    
    public static final Parcelable.Creator<MyBoxCursorData> CREATOR = new MyBoxCursorDataCreator();
    
    /**
     * Reads the fields in writeToParcel's order; checked travels as the string true or false.
     */
    public MyBoxCursorData(Parcel in) {
        checked = false;

        section = CellType.fromCode(in.readInt());
        category = SaveType.fromCode(in.readInt());
        kind = StorageType.fromCode(in.readInt());
        text = in.readString();
        count = in.readInt();
        checked = Boolean.parseBoolean(in.readString());
    }
        
    public static ArrayList loadItems(Context context) {
        ArrayList items = new ArrayList();
        MyBoxCursorData.fillItems(context, items);
        return items;
    }

    /**
     * Every row built here is an Item row; count receives whatever id or number the caller passes.
     */
    private MyBoxCursorData(SaveType category, StorageType kind, String text, int count, boolean checked) {
        this.checked = false;

        section = CellType.Item;
        
        this.category = category;
        this.kind = kind;
        this.text = text;
        this.count = count;
        
        this.checked = checked;
    }
    
    /**
     * An Item row with no storage kind; count keeps its default of 0.
     */
    private MyBoxCursorData(SaveType category, String text) {
        this.checked = false;

        section = CellType.Item;
        
        this.category = category;
        this.kind = StorageType.None;
        this.text = text;
    }
    
    /**
     * A header or description row with no category or kind.
     */
    private MyBoxCursorData(CellType section, String text) {
        this.section = section;
        this.category = SaveType.None;
        this.kind = StorageType.None;
        
        this.text = text;
    }

    /**
     * For each pen this adds a header, a temporary-note row if it has temporary pages, one row per
     * document, and a description when it has neither. With no pens it adds a fixed header, an
     * empty item and a description. The received-notes header and its outbox rows follow.
     */
    private static void fillItems(Context context, ArrayList items) {
        List penList = new PenInfoAdaptor(context).listPenInfo();
        if (penList != null && penList.size() > 0) {
            DocumentDao docDao = new DocumentDao(context);
            PageDataAdaptor pda = new PageDataAdaptor(context);
            
            Iterator ii = penList.iterator(); 
            while (ii.hasNext()) {
                Notebook nb = (Notebook) ii.next();
                
                items.add(new MyBoxCursorData(CellType.Header, 
                    TextUtils.isEmpty(nb.displayName) ? nb.folderName : nb.displayName));
                
                // temporary note
                int page_count = pda.countTemporaryPagesByPen(nb.index);
                // The row is added only when pages exist, so its checked argument is always true.
                if (page_count > 0)
                    items.add(new MyBoxCursorData(SaveType.Temp, StorageType.TempPages, 
                        String.format("%s (%d)", context.getString(R.string.MSG_TEMPORARY_NOTE), page_count), nb.index, page_count > 0)); 
    
                // document
                List docList = docDao.listDocuments(nb.index, "state asc, create_date desc");
                // The documents arrive ordered by state ascending, then by creation date
                // descending.
                if (docList != null && docList.size() > 0) {
                    Iterator i = docList.iterator(); 
                    while (i.hasNext()) {
                        Document2 doc = (Document2) i.next(); 

                        page_count = pda.countPagesInDocument(doc.id);
                        // Normal documents map to Normal and Document; any other kind maps to
                        // Backup and DocumentBackup.
                        items.add(new MyBoxCursorData(doc.kind == DocumentKind.Normal ? SaveType.Normal : SaveType.Backup,
                                doc.kind == DocumentKind.Normal ? StorageType.Document : StorageType.DocumentBackup,  
                                String.format("%s (%d)", doc.name, page_count), 
                                doc.id, page_count > 0));
                    }
                } 
                // With an empty document list, page_count still holds the temporary page count
                // from above, so the test reduces to there being no temporary pages.
                if ((docList == null || docList.size() <= 0) && page_count == 0) {
                    items.add(new MyBoxCursorData(CellType.Desc_2, context.getString(R.string.VIEW_LIBRARY_USER_NOTE_EMPTY_DESC)));
                }
            }
        } else {
            items.add(new MyBoxCursorData(CellType.Header, context.getString(R.string.VIEW_LIBRARY_USER_NOTE_HEADER)));
            items.add(new MyBoxCursorData(SaveType.Normal, context.getString(R.string.VIEW_LIBRARY_USER_NOTE_EMPTY)));
            items.add(new MyBoxCursorData(CellType.Desc_1, context.getString(R.string.VIEW_LIBRARY_USER_NOTE_PEN_EMPTY_DESC)));
        }

        items.add(new MyBoxCursorData(CellType.Header, context.getString(R.string.VIEW_LIBRARY_RECEIVE_NOTE_HEADER)));
        OutBoxManager outbox = new OutBoxManager(context);
        // periods, kinds and titles are read by the same index, so they must keep equal length and
        // order.
        OutBoxPeriod[] periods = { OutBoxPeriod.Today, OutBoxPeriod.LastAWeek, OutBoxPeriod.LastAMonth, OutBoxPeriod.Old };
        StorageType[] kinds = { StorageType.OutBoxToday, StorageType.OutBoxRecent7, StorageType.OutBoxRecent30, StorageType.OutBoxOld };
        int[] titles = { R.string.VIEW_TITLE_RECEIVED_NOTE_TODAY, R.string.VIEW_TITLE_RECEIVED_NOTE_LAST_7,
            R.string.VIEW_TITLE_RECEIVED_NOTE_LAST_30, R.string.VIEW_TITLE_RECEIVED_NOTE_OLDER };
        for (int i = 0; i < periods.length; i++) {
            int count = outbox.countItems(periods[i]);
            // Empty periods add no row: counts of 3, 0, 5 and 0 give rows for Today and LastAMonth
            // only.
            if (count > 0)
                items.add(new MyBoxCursorData(SaveType.None, kinds[i], String.format("%s (%d)", context.getString(titles[i]), count), count, true));
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Each enum is written as its code and rebuilt with fromCode by the Parcel constructor.
        dest.writeInt(section.getCode());
        dest.writeInt(category.getCode());
        dest.writeInt(kind.getCode());
        dest.writeString(text);
        dest.writeInt(count);
        dest.writeString(Boolean.toString(checked));
     }
}
