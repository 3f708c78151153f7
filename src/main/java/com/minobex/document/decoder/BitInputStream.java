package com.minobex.document.decoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * A <code>BitInputStream</code> reads values of a configurable number of bits
 * from a wrapped stream, most significant bit first.
 * Use <i>setBitSize</i> to determine how many bits a single call to
 * <i>readBits</i> returns.
 */
public final class BitInputStream extends InputStream
{
    // The byte we're currently reading from
    protected short currentByte;
    /**
     * Bits returned per readBits call; setBitSize keeps it between 1 and 32.
     */
    protected int   bitSize;
    
    // Wrapped InputStream
    private InputStream source;
    /**
     * Bits of currentByte not yet consumed. At 0, the next readBits fetches a fresh byte from the
     * source.
     */
    protected int bitsLeft;
    
    public BitInputStream(InputStream source)
    {
        this(source, (byte)0);
    }
    
    private BitInputStream(InputStream source, byte ignored)
    {
        this.source = source;
        setBitSize(8);
        bitsLeft = 0;
    }
    
    
    /**
     * Read <i>bitSize</i> bits in from the <i>source</i> InputStream,
     * and return it's value as a long.
     *
     * @return value calculated from the bits read, or -1 if the source is exhausted
     * @throws IOException
     */
    public final long readBits()
    throws IOException
    {
        // Put together up to 4 bytes into this.  Then pull back as many bits as asked for
        int bitsToRead = this.bitSize;
        int localBitSize = this.bitSize;
        int bitResult = 0;

        while (bitsToRead > 0)
        {
            if (bitsLeft == 0) {
                // Kept as a short so end of stream (-1) stays distinct from a data byte of 0xFF,
                // which reads as 255.
                currentByte = (short)source.read();
                if (currentByte == -1) {
                        // Any bits already gathered for this value are dropped, and the caller
                        // only sees -1.
                        return -1;
                }
                bitsLeft = 8;
            }
            int shift = Math.min(bitsToRead, bitsLeft);
            // Unread bits sit at the top of the low 8 bits, so the next shift bits are taken from
            // the top. Example: 0xB4 (10110100) with shift 3 gives 101 = 5, and the byte becomes
            // 0xA0.
            int shiftValue = currentByte >> (8 - shift);
            currentByte = (short)(currentByte << shift);
            currentByte &= 0xff;
            
            localBitSize -= shift;
            // localBitSize counts down from bitSize, so each chunk lands below the one before it,
            // most significant bit first.
            bitResult |= shiftValue << localBitSize;
            bitsToRead -= shift;
            bitsLeft -= shift;
        }
        // With a bit size of 32 the int is sign-extended, so a value with its top bit set comes
        // back negative. Mask it with 0xFFFFFFFFL to get the unsigned value.
        return bitResult;
    }
    
    
    /**
     * Set the bitsize for reading from the stream
     *
     * @param bitSize Number of bits to read in a single chunk from the stream
     */
    public final void setBitSize( int bitSize )
    {
        if ( (bitSize > 32) || (bitSize <= 0) )
        {
            throw new IllegalArgumentException
                (
                "BitField size (" + bitSize +
                ") no good. Has to be between 1 and 32."
                );
        }
        else
        {
            this.bitSize = bitSize;
        }
    }
    
    // Discards the remaining bits of the current byte
    public final void alignToByte() {
        // The next readBits starts on the next whole byte of the source.
        bitsLeft = 0;
    }
    
    /* Replacements for the methods of InputStream */
    
    /**
     * {@inheritDoc}
     * @throws IOException
     */
    @Override
    public final int read()
    throws IOException
    {
        // Reads 8 bits from the current bit position, which need not be byte-aligned, then
        // restores the caller's bit size.
        int oldSize = bitSize;
        setBitSize(8);
        
        int result = (int)readBits();
        
        try{ setBitSize(oldSize); } catch (Exception e) {} // Should never happen, we got oldSize from the case before
        return result;
    }
    
    /**
     * {@inheritDoc}
     * @throws IOException
     */
    @Override
    public final int read(byte[] b)
    throws IOException
    {
        return read(b, 0, b.length);
    }
    
    /**
     * {@inheritDoc}
     * @throws IOException
     */
    @Override
    public final int read(byte[] b, int off, int len)
    throws IOException
    {
        // Default behaviour: 0 bytes when len <= 0
        if (len <= 0)
            return 0;
        
        int b1 = read();
        // End of stream before any byte returns -1. Later, it only stops the loop, and the count
        // so far is returned.
        if (b1 == -1) return -1;
        b[off] = (byte)b1;
        
        int i = 1;
        try
        {
            for (; i < len ; i++)
            {
                b1 = this.read();
                if (b1 == -1) break;
                if (b != null) b[off + i] = (byte)b1;
            }
        }
        catch (IOException ee) { /* Can happen if we've reached the end of the source */ }
        
        return i;
    }
    
    /**
     * {@inheritDoc}
     * @throws IOException
     */
    @Override
    public final long skip(long n)
    throws IOException
    {
        // Counts the bytes actually read, so a result below n means the source ended.
        long i = 0;
        for (i = 0; i < n; i++)
            if (this.read() == -1)
                break;
        return i;
    }
    
}
