/*
 * Names four cell kinds and converts each to and from a fixed integer code, 1 to 4 in declaration
 * order.
 */
package com.rallavio.android.penhub.data;

public enum CellType
{
  Header,
  Item,
  Desc_1,
  Desc_2;

  /**
   * Inverse of getCode; any code outside 1 to 4 throws IndexOutOfBoundsException rather than
   * returning null.
   */
  public static CellType fromCode(int paramInt)
  {
    CellType localCellType;
    switch (paramInt)
    {
    case 1:
      localCellType = Header;
      break;
    case 2:
      localCellType = Item;
      break;
    case 3:
      localCellType = Desc_1;
      break;
    case 4:
      localCellType = Desc_2;
      break;
    default:
      throw new IndexOutOfBoundsException();
    }
    return localCellType;
  }

  public final int getCode()
  {
    int i;
    switch (this)
    {
    case Header:
      i = 1;
      break;
    case Item:
      i = 2;
      break;
    case Desc_1:
      i = 3;
      break;
    case Desc_2:
      i = 4;
      break;
    // All four constants are matched above, so the 0 result is never produced.
    default:
      i = 0;
      break;
    }
    return i;
  }
}
