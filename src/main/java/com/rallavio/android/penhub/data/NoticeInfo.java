/*
 * Database record for one notice or help item, with a display window from startDate to endDate and
 * a usage state.
 */
package com.rallavio.android.penhub.data;

import com.rallavio.android.database.Record;

import java.util.Date;

public final class NoticeInfo implements Record {
    public int id;
    public NoticeType type;
    public String title;
    public String body;
    public Date startDate;
    public Date endDate;
    public UsageState usage;
    public String source;
}
