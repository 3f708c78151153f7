/*
 * Holds a serial number packed into a long, with the manufacturer in the high 32 bits and the
 * sequence in the low 32. Strings are parsed through SerialPart in base 30 over a fixed alphabet.
 * A 10-character form carries a one-character check equal to the packed value mod 29. An
 * 11-character form carries a two-character check equal to the value mod 877. toString always
 * writes the grouped 11-character form. Values 0, 1 and 2 fall outside the manufacturer range and
 * are kept as three reserved serials.
 */
package com.minobex.document.model;

public final class Serial
{
    private long value;
    
    /**
     * Values 0, 1 and 2 have a zero manufacturer and fail setParts, but they are accepted as the
     * reserved serials. Any other out-of-range value is rethrown.
     */
    public Serial(long val)
    {
        value = val;
        try
        {
            // Here setParts only checks the ranges, because it rebuilds the same value it was
            // given.
            setParts(getManufacturer(), getSequence());
        } catch (NumberFormatException ex) {
            if ( ! (value == 0 || value == 1 || value == 2) ) {
                throw ex;
            }
        }
    }
    
    public Serial(String serialString)
    {
        // Drops separators and any character outside the alphabet, so grouped and ungrouped input
        // parse alike.
        String normalized = normalize(serialString);
        try
        {
            if (normalized.length() == 10)
            {
                if (normalized.length() != 10)
                {
                    throw new NumberFormatException("wrong serial length: " + normalized);
                }
                // Ten characters split as 3 for the manufacturer, 6 for the sequence and 1 check
                // character.
                SerialPart manufacturerPart = new SerialPart(normalized.substring(0, 3), 3);
                SerialPart sequencePart = new SerialPart(normalized.substring(3, 9), 6);
                SerialPart checksumPart = new SerialPart(normalized.substring(9, 10), 1);
                setParts(manufacturerPart.getValue(), sequencePart.getValue());
                // The check is computed from the value that setParts has just packed, so setParts
                // must run first.
                if (checksumMod29() != checksumPart.getValue())
                {
                    SerialPart newChecksumPart = new SerialPart(checksumMod29(), 1);
                    throw new NumberFormatException("wrong checksum: " + checksumPart + " should be: " + newChecksumPart);
                }
            }
            else
            {
                if (normalized.length() != 11)
                {
                    throw new NumberFormatException("wrong serial length: " + serialString);
                }
                if (normalized.length() != 11)
                {
                    throw new NumberFormatException("wrong serial length: " + normalized);
                }
                
                SerialPart manufacturerPart = new SerialPart(normalized.substring(0, 3), 3);
                SerialPart sequencePart = new SerialPart(normalized.substring(3, 9), 6);
                SerialPart checksumPart = new SerialPart(normalized.substring(9, 11), 2);
                setParts(manufacturerPart.getValue(), sequencePart.getValue());
                if (checksumMod877() != checksumPart.getValue())
                {
                    SerialPart newChecksumPart = new SerialPart(checksumMod877(), 2);
                    throw new NumberFormatException("wrong checksum: " + checksumPart + " should be: " + newChecksumPart);
                }
            }
        }
        catch (NumberFormatException e)
        {
            // On any parse or checksum failure, three fixed strings still map to values 0, 1 and
            // 2, the same strings toString produces for those values.
            if (serialString.equalsIgnoreCase("AAA-AAA-AAA-AA"))
            {
                value = 0;
            }
            else if (serialString.equalsIgnoreCase("AAA-AAA-AAB-AB"))
            {
                value = 1;
            }
            else if (serialString.equalsIgnoreCase("AAA-AAA-AAC-AC"))
            {
                value = 2;
            }
            else
            {
                throw e; // rethrow
            }
        }
    }
    
    private static String normalize(String serialString)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < serialString.length(); i++)
        {
            final String VALID_SERIAL_CHARS = "ABCDEFGHJKMNPQRSTUWXYZ23456789";
            boolean valid = (VALID_SERIAL_CHARS.indexOf(Character.toUpperCase(serialString.charAt(i))) >= 0);
            if (valid)
            {
                result.append(serialString.charAt(i));
            }
        }
        return new String(result);
    }
    
    private void setParts(int manufacturer, int sequenceNumber)
    {
        // The upper bounds, 30^3-1 and 30^6-1, are the largest values a 3-character and a
        // 6-character base-30 part can hold.
        if (manufacturer <= 0 || manufacturer > 26999)
        {
            throw new NumberFormatException("manufacturer out of range: " + manufacturer + " max: " + 26999);
        }
        if (sequenceNumber <= 0 || sequenceNumber > 728999999)
        {
            throw new NumberFormatException("sequenceNumber out of range:" + sequenceNumber + 728999999);
        }
        // Example: manufacturer 5 and sequence 100 give 5*4294967296+100 = 21474836580.
        value = ( ((long) manufacturer) << 32) + sequenceNumber;
    }
    
    private int getManufacturer() {
        return (int) (value >>> 32);
    }
    
    private int getSequence() {
        return (int) (value & 0xffffffffL);
    }
    
    private int checksumMod29() {
        // The result is always 0..28, so it fits in one base-30 character.
        return (int) (value % 29);
    }
    
    private int checksumMod877() {
        // The result is always 0..876, below 30^2, so it fits in two characters.
        return (int) (value % 877);
    }
    
    public final long getValue() {
        return value;
    }
    
    @Override
    public final String toString() {
        String result = "";
        try {
            // Groups the output as 3-3-3-2, so manufacturer 5 prints as AAF. Values 0, 1 and 2
            // yield AAA-AAA-AAA-AA, AAA-AAA-AAB-AB and AAA-AAA-AAC-AC.
            String manufacturerString = new SerialPart(getManufacturer(), 3).toString();
            String sequenceString = new SerialPart(getSequence(), 6).toString();
            
            String checksumString = new SerialPart(checksumMod877(), 2).toString();
            final String SEPARATOR = "-";
            result = manufacturerString + SEPARATOR +
                    sequenceString.substring(0, 3) + SEPARATOR + sequenceString.substring(3, 6) + SEPARATOR + checksumString;
        }
        catch (NumberFormatException e)
        {
            if (value == 0)
            {
                result = "AAA-AAA-AAA-AA";
            }
            else if (value == 1)
            {
                result = "AAA-AAA-AAB-AB";
            }
            else if (value == 2)
            {
                result = "AAA-AAA-AAC-AC";
            }
            else
            {
                throw e; // rethrow
            }
        }
        result = result.toUpperCase();
        return result;
    }
}
