package com.minobex.document.decoder;

/**
 * STAND-IN TABLES. The STF format's own Huffman tables are not in the project and cannot be
 * recovered, so these tables stand in for them: data written by a real pen is not decoded right.
 * Each table is a complete prefix code in the form HuffmanDecoder reads: steps of a code length,
 * the number of codes of that length minus one, and those codes' values (codes of one length
 * follow each other, shorter lengths first); a length of 0 ends the table.
 */
public final class HuffmanTrees
{
    // Point header: 0 short form, 1 tree time, 2 explicit time width.
    private static final byte[] HEADER = { 1, 0, 0, 2, 1, 1, 2, 0 };
    // 0 equal velocity, 1 absolute coordinates.
    private static final byte[] XY_HEADER = { 1, 1, 0, 1, 0 };
    // Width of an explicit time delta: 0 byte, 1 short, 3 int.
    private static final byte[] CN_HEADER = { 1, 0, 0, 2, 1, 1, 3, 0 };
    // Signed corrections, shared by force, x and y.
    private static final byte[] DELTA = { 1, 0, 0, 3, 1, 1, -1, 4, 1, 2, -2, 6, 7, 3, -3, 4, -4, 5, -5, 6, -6, 0 };
    // First force of a stroke, 0 to 63 in 6 bits.
    private static final byte[] FIRST_FORCE = { 6, 63,
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
        16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
        32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
        48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,
        0 };
    // Time deltas; 0 ends a stroke.
    private static final byte[] TIME = { 1, 0, 1, 2, 0, 2, 3, 0, 0, 6, 7, 3, 4, 5, 6, 7, 8, 9, 10, 0 };

    private HuffmanTrees()
    {
    }

    public static byte[] headerTree() { return HEADER; }
    public static byte[] xyHeaderTree() { return XY_HEADER; }
    public static byte[] cnHeaderTree() { return CN_HEADER; }
    public static byte[] forceTree() { return DELTA; }
    public static byte[] firstForceTree() { return FIRST_FORCE; }
    public static byte[] timeTree() { return TIME; }
    public static byte[] xTree() { return DELTA; }
    public static byte[] yTree() { return DELTA; }
}
