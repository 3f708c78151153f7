/*
 * Maps each storage location to an integer code and back. Codes are fixed by the two switches
 * rather than by ordinal, so reordering constants leaves them unchanged, and they do not all
 * follow declaration order.
 */
package com.rallavio.android.penhub.data;

public enum StorageType
{
  None,
  Document,
  DocumentBackup,
  TempPages,
  OutBoxToday,
  OutBoxRecent30,
  OutBoxRecent7,
  OutBoxOld;

  public final int getCode()
  {
    int i = 0;
    switch (this)
    {
    case Document:
      i = 1;
      break;
    case DocumentBackup:
      i = 2;
      break;
    case TempPages:
      i = 3;
      break;
    case OutBoxToday:
      i = 4;
      break;
    // OutBoxRecent30 is declared before OutBoxRecent7 but takes code 6 while OutBoxRecent7 takes
    // 5; fromCode keeps the same pairing.
    case OutBoxRecent30:
      i = 6;
      break;
    case OutBoxRecent7:
      i = 5;
      break;
    case OutBoxOld:
      i = 7;
      break;
    default:
      break;
    }
    return i;
  }

  public static StorageType fromCode(int paramInt)
  {
    StorageType localStorageType;
    switch (paramInt)
    {
    case 0:
      localStorageType = None;
      break;
    case 1:
      localStorageType = Document;
      break;
    case 2:
      localStorageType = DocumentBackup;
      break;
    case 3:
      localStorageType = TempPages;
      break;
    case 4:
      localStorageType = OutBoxToday;
      break;
    case 5:
      localStorageType = OutBoxRecent7;
      break;
    case 6:
      localStorageType = OutBoxRecent30;
      break;
    case 7:
      localStorageType = OutBoxOld;
      break;
    default:
      // Codes outside 0 to 7 throw IndexOutOfBoundsException.
      throw new IndexOutOfBoundsException();
    }
    return localStorageType;
  }
}
