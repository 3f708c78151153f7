/*
 * Holds one notebook's fields as a Record; getDisplayName shows displayName, falling back to
 * folderName when displayName is null or empty.
 */
package com.rallavio.android.penhub.data;

import android.text.TextUtils;

import com.rallavio.android.database.Record;

import java.util.Date;

public final class Notebook
  implements Record
{
  public String displayName;
  public String folderName;
  public int index;
  public Date modifiedDate;
  public Date createdDate;
  public String path;
  public int sortOrder;
  public long timestamp;
  public UsageStatus usage;

  public final String getDisplayName()
  {
    return TextUtils.isEmpty(this.displayName) ? this.folderName : this.displayName;
  }
}
