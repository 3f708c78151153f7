package com.rallavio.android.penhub.database;

/**
 * Age of an outbox entry by its Create_Date: today, the 7 days before today, the 30 days before
 * today but not the last 7, and anything older. The periods do not overlap.
 */
public enum OutBoxPeriod
{
  Today,
  LastAWeek,
  LastAMonth,
  Old;
}
