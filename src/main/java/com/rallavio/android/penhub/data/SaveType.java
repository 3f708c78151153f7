/*
 * Maps four save modes to codes 0 to 3 in declaration order, and back.
 */
package com.rallavio.android.penhub.data;

public enum SaveType
{
  None,
  Normal,
  Backup,
  Temp;

  public final int getCode()
  {
    // None keeps this starting 0 through the default branch.
    int i = 0;
    switch (this)
    {
    case Normal:
      i = 1;
      break;
    case Backup:
      i = 2;
      break;
    case Temp:
      i = 3;
      break;
    default:
      break;
    }
    return i;
  }

  public static SaveType fromCode(int paramInt)
  {
    SaveType localSaveType;
    switch (paramInt)
    {
    case 0:
      localSaveType = None;
      break;
    case 1:
      localSaveType = Normal;
      break;
    case 2:
      localSaveType = Backup;
      break;
    case 3:
      localSaveType = Temp;
      break;
    default:
      // Codes outside 0 to 3 throw IndexOutOfBoundsException.
      throw new IndexOutOfBoundsException();
    }
    return localSaveType;
  }
}
