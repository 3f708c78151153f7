/*
 * Formats an int as exactly length base-30 digits, most significant first. Missing digits are
 * padded with the alphabet's first character, and digits above length are dropped.
 */
package com.rallavio.sdk.adp601.hid;

final class Base30Encoder
{
  private int length;
  private int value;

  public Base30Encoder(int value, int length)
  {
    this.value = value;
    this.length = length;
  }

  public final String toString() {
    int remainingValue = this.value;
    StringBuffer result = new StringBuffer(this.length);
    for (int index = 0; index < this.length; index++) {
      // Example: value 31 with length 3 appends B, B, A, which reverses to ABB.
      result.append("ABCDEFGHJKMNPQRSTUWXYZ23456789".charAt(remainingValue % 30));
      remainingValue /= 30;
    }
    return result.reverse().toString();
  }
}
