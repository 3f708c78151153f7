package com.minobex.document.model;

import java.util.Vector;

/**
 * Packs a five-level position (section, segment, shelf, book, page) into one long. A field of all
 * ones means wildcard.
 */
public final class Position
{
    private final static String[] LEVEL_NAMES = {"section", "segment", "shelf", "book", "page"};
    /**
     * Bit layout: section 63-52, segment 51-40, shelf 39-24, book 23-12, page 11-0.
     */
    private final static int SHIFTS[]       = {52, 40, 24, 12, 0};
    private final static long MASKS[]      = {0xfff, 0xfff, 0xffff, 0xfff, 0xfff};
    private final static long WILDCARD_MASKS[] = {0xfff0000000000000L,
            0x000fff0000000000L,
            0x000000ffff000000L,
            0x0000000000fff000L,
            0x0000000000000fffL};
    
    private long packed;
    
    private int getElement(int level)
    {
        if (isWildcard(level))
        {
            // Wildcard levels report -1, never their raw bits.
            return -1;
        }
        else
        {
            return (int) ((packed >> SHIFTS[level]) & MASKS[level]);
        }
    }
    
    private void setElement(int level, int value) throws PositionException
    {
        if (value == -1)
        {
            packed |= WILDCARD_MASKS[level];
        }
        else if (value < 0 || value >= MASKS[level])
        {
            // The all-ones value is reserved for wildcard, so book accepts at most 4094 and shelf
            // at most 65534.
            throw new PositionException(this, "Tried to set element '" +
                    LEVEL_NAMES[level] + "' to " + value +
                    ". It may only have values less than " +
                    (MASKS[level] - 1) + ".");
        }
        else
        {
            // Clears the field first so an earlier wildcard's ones don't mix with the new value.
            packed &= ~WILDCARD_MASKS[level]; // Reset to zero if wildcard so other elements don't inherit the wildcardness
            packed |= ((long) value) << SHIFTS[level];
        }
    }
    
    /**
     * The delimiter is treated as one character. Empty parts are kept, so "1..2" yields an empty
     * middle part that fails parsing.
     */
    private static String[] split(String string, String delimiter)
    {
        Vector parts = new Vector();
        int index;
        while ( (index = string.indexOf(delimiter)) >= 0)
        {
            parts.addElement(string.substring(0, index));
            string = string.substring(index + 1);
        }
        parts.addElement(string);
        String[] result = new String[parts.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (String) parts.elementAt(i);
        }
        return result;
    }
    
    /**
     * Accepts "segment.shelf.book.page" with up to four parts. Missing trailing parts become
     * wildcards, so "3.12" means 3.12.*.*. Section is always 0.
     */
    public Position(String positionString) throws PositionException
    {
        int[] elements = new int[4]; // User does not set the section level.
        String[] elementStrings = split(positionString, ".");
        if (elementStrings.length > 4)
        {
            throw new PositionException(this, "Too many position");
        }
        for (int i = 0; i < elementStrings.length; i++)
        {
            String s = elementStrings[i];
            if (s.equals("*")) // We explicitly have to parse 'any' element
            {
                // An element written as "-1" becomes the same wildcard as "*".
                elements[i] = -1;
            }
            else
            {
                try
                {
                    elements[i] = Integer.parseInt(s);
                }
                catch (NumberFormatException e)
                {
                    throw new PositionException(this, e.toString());
                }
            }
        }
        
        for (int length = elementStrings.length; length < elements.length; length++) // We make any element the user has not specified -1
        {
            elements[length] = -1;
        }
        
        int segment = elements[0];
        int shelf = elements[1];
        int book = elements[2];
        int page = elements[3];
        
        setElement(0, 0);
        setElement(1, segment); // Now throw any PositionExceptions that may occur.
        setElement(2, shelf);
        setElement(3, book);
        setElement(4, page);
        
        // Finally, check that the position conforms to the rule that defined positions must follow (rule: no non-wildcard element
        // may follow a wildcard element).
        validate();
    }
    
    /**
     * Not validated; the wildcard ordering rule is checked only by the string constructor.
     */
    public Position(long packedValue)
    {
        packed = packedValue;
    }
    
    private boolean isWildcard(int level)
    {
        return ((packed & WILDCARD_MASKS[level]) == WILDCARD_MASKS[level]);
    }
    
    private String elementString(int level)
    {
        return isWildcard(level) ? "*" :Integer.toString(getElement(level));
    }
    
    /**
     * wildlevel stops at the deepest non-wildcard level, and any wildcard above it throws.
     * "1.*.3.*" fails at shelf; "1.2.*.*" passes.
     */
    private void validate() throws PositionException
    {
        // Validates that a defined position follows rule: no non-wildcard element may follow a wildcard element.
        getElement(4);
        int wildlevel = 4;                // Level from which elements are all wildcard.
        while (isWildcard(wildlevel) && wildlevel > 0) {
            getElement(--wildlevel);
        }
        for (int level = 1; level < 4; level++)
        {
            if (isWildcard(level) && level < wildlevel) {
                throw new PositionException(this, "Wildcards can only be followed by other wildcards.");
            }
        }
    }
    
    
    public final long getPacked() {
        return packed;
    }
    
    /**
     * Returns the segment element of this position.
     * @return  The segment, or -1 if it is a wildcard.
     */
    public final int getSegment() {
        return getElement(1);
    }
    
    /**
     * Returns the shelf element of this position.
     * @return  The shelf, or -1 if it is a wildcard.
     */
    public final int getShelf() {
        return getElement(2);
    }
    
    /**
     * Returns the book element of this position.
     * @return  The book, or -1 if it is a wildcard.
     */
    public final int getBook() {
        return getElement(3);
    }
    
    /**
     * Returns the page element of this position.
     * @return  The page, or -1 if it is a wildcard.
     */
    public final int getPage() {
        return getElement(4);
    }
    
    /**
     * Compares two objects for equality.
     * @param o The object to compare this object to.
     * @return <code>true</code> if the objects are equal,
     * otherwise <i>false</i>.
     */
    @Override
    public final boolean equals(Object o) {
        // Equal only when every level, section included, matches bit for bit.
        return ( o instanceof Position && ((Position) o).packed == packed );
    }
    
    /**
     * Returns the hash code for this object.
     * @return the hash code for this object.
     */
    @Override
    public final int hashCode() {
        return (new Long(packed)).hashCode();
    }
    
    /**
     * Returns the string representation of this object.
     * @return the string representation of this object (<i>segment</i>.<i>shelf</i>.<i>book</i>.<i>page</i>).
     */
    @Override
    public final String toString() {
        // Section is not part of the text form.
        return elementString(1) + "." + elementString(2) + "." + elementString(3) + "." + elementString(4);
    }
    
}
