/*
 * Converts between an int and a fixed-width base-30 string over the serial alphabet, most
 * significant character first. Parsing ignores the width; printing pads with A, which is digit
 * zero, and keeps only the lowest width digits.
 */
package com.minobex.document.model;

final class SerialPart
{
    private int value;
    private int length;
    
    public SerialPart(int value, int length)
    {
        this.value = value;
        this.length = length;
    }
    
    public SerialPart(String serialPartString, int length)
    {
        final String VALID_SERIAL_CHARS = "ABCDEFGHJKMNPQRSTUWXYZ23456789";
        int value = 0;
        for (int i = 0; i < serialPartString.length(); i++)
        {
            // The lookup is case-sensitive, and any character outside the alphabet throws
            // NumberFormatException.
            int digit = VALID_SERIAL_CHARS.indexOf(serialPartString.charAt(i));
            if (digit < 0) {
                throw new NumberFormatException("Invalid character: " + serialPartString.charAt(i));
            } else {
                // Example: BA gives 1*30+0 = 30, and printing 30 with width 3 gives ABA.
                value = value * VALID_SERIAL_CHARS.length() + digit;
            }
        }
        this.value = value;
        this.length = length;
    }
    
    public final int getValue()
    {
        return value;
    }
    
    @Override
    public final String toString()
    {
        final String VALID_SERIAL_CHARS = "ABCDEFGHJKMNPQRSTUWXYZ23456789";
        int val = value;
        StringBuffer result = new StringBuffer(length);
        for (int i = 0; i < length; i++)
        {
            result.append(VALID_SERIAL_CHARS.charAt(val % VALID_SERIAL_CHARS.length()));
            val /= VALID_SERIAL_CHARS.length();
        }
        return result.reverse().toString();
    }
}
