/*
 * Validates and formats a pen serial packed as a manufacturer number in the high 32 bits and a
 * sequence number in the low 32 bits. The constructor range-checks both parts and throws
 * NumberFormatException when either is out of range, except that the raw values 0, 1 and 2 are
 * kept as they are. toString writes the manufacturer, sequence and a checksum as base-30 groups.
 */
package com.rallavio.sdk.adp601.hid;

public final class PenSerialNumber
{
  private long value;

  public PenSerialNumber(long value)
  {
    this.value = value;

    try
    {
      int manufacturer = getManufacturer();
      int serial = getSequenceNumber();

      // Both parts must be at least 1; for example, 0x0000000500000007 has manufacturer 5 and
      // sequence 7 and passes.
      if ((manufacturer <= 0) || (manufacturer > 26999)) {
        throw new NumberFormatException("manufacturer out of range: " + manufacturer + " max: " + 26999);
      }

      if ((serial <= 0) || (serial > 728999999)) {
        throw new NumberFormatException("sequenceNumber out of range:" + serial + 728999999);
      }

      this.value = (serial + ((long) manufacturer << 32));
    }
    catch (NumberFormatException localNumberFormatException) {
		// Tests the constructor argument: a failed check is swallowed only for 0, 1 and 2, leaving
		// this.value as passed in.
		if ((value != 0L) && (value != 1L) && (value != 2L))
			throw localNumberFormatException; 
	}
  }

  private int getManufacturer() {
    return (int)(this.value >>> 32);
  }

  private int getSequenceNumber() {
    return (int)(this.value & 0xFFFFFFFFL);
  }

  public final long getValue() {
    return this.value;
  }

  public final String toString() {
    String result;
    try {
      String manufCode = new Base30Encoder(getManufacturer(), 3).toString();
      String serialCode = new Base30Encoder(getSequenceNumber(), 6).toString();
      // The checksum is the whole packed value modulo 877; 877 is below 30 * 30, so two base-30
      // digits always hold it.
      String checksumCode = new Base30Encoder((int)(this.value % 877L), 2).toString();
      // Splits the six sequence digits into two groups of three, giving a 3-3-3-2 layout; value 1
      // formats as AAA-AAA-AAB-AB.
      result = (manufCode + "-" + serialCode.substring(0, 3) + "-" + serialCode.substring(3, 6) + "-" + checksumCode).toUpperCase();
    }
    catch (NumberFormatException localNumberFormatException) {
      if (this.value == 0L)
        result = "AAA-AAA-AAA-AA";
      else if (this.value == 1L)
        result = "AAA-AAA-AAB-AB";
      else if (this.value == 2L)
        result = "AAA-AAA-AAC-AC";
      else
        throw localNumberFormatException;
    }
    return result;
  }
}
