/*
 * Maps the three file kinds to codes 1, 2 and 3 and back; no kind has code 0.
 */
package com.rallavio.android.penhub.data;

public enum FileKind
{
  Normal,
  Backup,
  Temporary;

  public final int getCode()
  {
    // Normal keeps this starting value through the default branch.
    int i = 1;
    switch (this)
    {
    case Backup:
      i = 2;
      break;
    case Temporary:
      i = 3;
      break;
    default:
      break;
    }
    return i;
  }

  public static FileKind fromCode(int paramInt)
  {
    FileKind localFileKind;
    switch (paramInt)
    {
    case 1:
      localFileKind = Normal;
      break;
    case 2:
      localFileKind = Backup;
      break;
    case 3:
      localFileKind = Temporary;
      break;
    default:
      // Codes other than 1 to 3, including 0, throw IndexOutOfBoundsException.
      throw new IndexOutOfBoundsException();
    }
    return localFileKind;
  }
}
