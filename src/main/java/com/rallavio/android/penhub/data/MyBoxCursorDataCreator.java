/*
 * Parcelable creator that rebuilds a MyBoxCursorData through its Parcel constructor and allocates
 * arrays of the requested length.
 */
package com.rallavio.android.penhub.data;

import android.os.Parcel;
import android.os.Parcelable;

final class MyBoxCursorDataCreator
  implements Parcelable.Creator<MyBoxCursorData>
{
  @Override
  public final MyBoxCursorData createFromParcel(Parcel paramParcel)
  {
    return new MyBoxCursorData(paramParcel);
  }

  @Override
  public final MyBoxCursorData[] newArray(int paramInt)
  {
    return new MyBoxCursorData[paramInt];
  }
}
