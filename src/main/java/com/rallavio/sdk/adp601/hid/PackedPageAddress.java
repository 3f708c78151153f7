/*
 * Wraps a 64-bit value that packs five address fields, section through page, at fixed bit offsets.
 * toString prints the segment, shelf, book and page fields separated by dots, and shows a field as
 * * when all its bits are set. Equality and hashing use only the packed value.
 */
package com.rallavio.sdk.adp601.hid;

public final class PackedPageAddress {
  private static final String[] levelNames = { "section", "segment", "shelf", "book", "page" };
  
  private static final int[] shifts = { 52, 40, 24, 12, 0 };
  private static final long[] valueMasks = { 0xFFFL, 0xFFFL, 0xFFFFL, 0xFFFL, 0xFFFL };
  /**
   * Each entry equals the matching value mask shifted by its offset, so a field is a wildcard
   * exactly when every one of its bits is 1.
   */
  private static final long[] wildcardMasks = { 0xFFF0000000000000L, 0xFFF0000000000L, 0xFFFF000000L, 0xFFF000L, 0xFFFL };

  private long packedValue;
  
  public PackedPageAddress(long packedValue) {
    this.packedValue = packedValue;
  }
  
  private boolean isWildcard(int shift) {
    return (packedValue & wildcardMasks[shift]) == wildcardMasks[shift];
  }
  
  private String partString(int shift) {
    // Parameter is an index into the tables, not a bit count; a field that is not a wildcard is
    // shifted down and masked, so book bits 0x005 at offset 12 print 5.
    return isWildcard(shift) ? "*" : Integer.toString(isWildcard(shift) ? -1 : (int)(packedValue >> shifts[shift] & valueMasks[shift]));
  }

  public final boolean equals(Object obj) {
    return (obj instanceof PackedPageAddress) && 
      ((PackedPageAddress)obj).packedValue == packedValue;
  }

  public final int hashCode() {
    return (new Long(packedValue)).hashCode();
  }

  public final String toString() {
    return new StringBuffer()
      .append(partString(1)).append(".")
      .append(partString(2)).append(".")
      .append(partString(3)).append(".")
      .append(partString(4)).toString();
  }

}
