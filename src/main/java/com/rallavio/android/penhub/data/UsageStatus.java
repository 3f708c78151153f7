/*
 * Maps Use to code 1 and Non_Use to code 0, and back.
 */
package com.rallavio.android.penhub.data;

public enum UsageStatus
{
  Use,
  Non_Use;

  public final int getCode()
  {
    int i = 0;
    switch (this)
    {
    case Use:
      i = 1;
      break;
    // Non_Use reaches here and keeps the starting 0.
    default:
      break;
    }
    return i;
  }

  public static UsageStatus fromCode(int paramInt)
  {
    UsageStatus localUsageStatus;
    switch (paramInt)
    {
    case 0:
      localUsageStatus = Non_Use;
      break;
    case 1:
      localUsageStatus = Use;
      break;
    // Any code other than 0 or 1 throws IndexOutOfBoundsException.
    default:
      throw new IndexOutOfBoundsException();
    }
    return localUsageStatus;
  }
}
