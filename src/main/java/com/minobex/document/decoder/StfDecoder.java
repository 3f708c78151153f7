/*
 * Decodes an STF 1.0 pen-stroke stream into calls on a StrokeHandler: beginStroke, one addPoint
 * per sample, then endStroke for each stroke. After a version and signature check, each partition
 * byte sets a stroke's start time. The stroke's points are then decoded from Huffman-coded
 * headers, time deltas, coordinate corrections and force deltas, all read through one shared
 * BitInputStream. HuffmanDecoder changes that stream's bit size while it decodes, and getBitStream
 * sets it back to 8. Every fixed-width read after a tree lookup therefore depends on that reset or
 * on an explicit setBitSize. baseTime is passed unchanged to every handler call.
 */
package com.minobex.document.decoder;

import java.io.IOException;
import java.io.InputStream;

public final class StfDecoder {
	/**
	 * This decoder currently only handles version 1.0 of the STF data format
	 */
	private long baseTime;
	
	
    public StfDecoder() {
        baseTime = 0;
    }
    
    /**
     * This value is only forwarded to the handler callbacks and is never added to the decoded
     * point times.
     */
    public final void setBaseTime(long time) {
            baseTime = time;
    }
    
    /**
     * Stops when a partition indicator byte has its top bit set. Throws IOException on a wrong
     * version or signature, or when a Huffman lookup runs out of data.
     */
    public final void decode(InputStream input, StrokeHandler context) throws IOException {
        /* Check the header */
        int major = input.read();
        // The two version bytes are read from the raw stream before it is wrapped, so bit reading
        // starts at the byte after them.
        int minor = input.read();
        if ( major != 1 || minor != 0 ) 
            throw new IOException("Decoder only handles STF 1.0");
        
        // The bit size starts at 8, so each readBits call below returns one whole byte.
        BitInputStream bis = new BitInputStream(input);
        HuffmanDecoder hd = new HuffmanDecoder();
        
        byte[] buf = new byte[14];
        for ( int i = 0; i < 14; i++ ) 
            buf[i] = (byte)bis.readBits();
        // The byte after the 14-byte signature is consumed and ignored.
        bis.readBits(); // read last byte
        
        String s = new String(buf);
        // Any mismatch with the fixed 14-character signature rejects the stream.
        if ( !s.equals( "Anoto STF v1.0" ) )
            throw new IOException("Not STF data");
        
        
        long previousTime = 0;    // Start time of the previous stroke
        long globalTime = 0;      // Start time of the current stroke
        int globalUnitsPerSecond; // Resolution of the time in the stream
        int t = 0;                // current deltatime
        int px = 0;               // previous x
        int newY = 0;             // next y
        byte currentByte;
            
        // One byte giving how many time units make up a second; the mask keeps it in 0..255.
        globalUnitsPerSecond = (int)bis.readBits(); // Time resolution
        globalUnitsPerSecond &= 0xff;
        
        // Handler section
        currentByte = (byte)bis.readBits();         // Partition indicator
        // Each indicator with its top bit clear starts one stroke. A byte of 0x80 or above ends
        // decoding, and so does the -1 that readBits returns at end of stream once it is cast to
        // byte.
        while ((currentByte & ~0x7f) == 0)          // first bit not set
        {
            // Action indicator, its value is skipped
            switch(currentByte & 0x60) 
            {
            // Bits 5 and 6 of the indicator give the width of an action value that is read and
            // thrown away: 0 means none, 1 one byte, 2 two bytes and 3 four bytes.
            case 0:
                break;
            case 1 << 5:
                // 8 bit value
                bis.readBits();
                break;

            case 2 << 5:
                // 16 bit value
                bis.setBitSize(16);
                bis.readBits();
                bis.setBitSize(8);
                break;
                
            case 3 << 5:
                // 32 bit value
                bis.setBitSize(32);
                bis.readBits();
                bis.setBitSize(8);
                break;

            default:
                break;
            }
            
            // The handle returned here ties every addPoint call and the final endStroke call to
            // this stroke.
            int onDown = context.beginStroke(baseTime);
            
            // Time indicator
            switch(currentByte & (3 << 3))
            {
            // Bits 3 and 4 choose the start time: a signed 8-, 16- or 32-bit delta added to the
            // previous start, or an absolute 64-bit value. The casts sign-extend, so a delta byte
            // of 0xFF moves globalTime back by 1.
            case 0:
                // 8 bit delta
                globalTime = (byte)bis.readBits() + globalTime;
                break;
            case 1 << 3:
                // 16 bit delta
                bis.setBitSize(16);
                globalTime = (short)bis.readBits() + globalTime;
                bis.setBitSize(8);
                break;
            case 2 << 3:
                // 32 bit delta
                bis.setBitSize(32);
                globalTime = (int)bis.readBits() + globalTime;
                bis.setBitSize(8);
                break;
            case 3 << 3:
                // absolute 64 bit time
                bis.setBitSize(32);
                long top = bis.readBits();
                long bottom = bis.readBits();
                // Joins the high and low 32-bit halves. The mask stops a low half read as a
                // negative int from setting the upper 32 bits.
                globalTime = (top << 32) | (bottom & 0xFFFFFFFFL);
                bis.setBitSize(8);
                break;
            default:
                globalTime = previousTime;
                break;
            }
            
            // The stroke's first point comes as absolute unsigned 16-bit x and y values.
            bis.setBitSize(16);
            int x = (int)bis.readBits();
            int y = (int)bis.readBits();
            
            // Force is kept doubled: the first value from the tree is shifted left once and
            // wrapped to a byte.
            int f = (byte)(hd.decode(bis, "gaubFFirstDecodeTree") << 1);
            bis = hd.getBitStream();
            
            // Velocities are fixed point with 8 fractional bits, in coordinate units per time
            // unit.
            int vy = 0;     // previous dy/dt
            int vx = 0;     // previous dx/dt
            long elapsedUnits = 0;  // Time units since the start of the stroke
            while (true) 
            {
                // Gives the point time in milliseconds. With 100 units per second and 7 elapsed
                // units, the point lies 70 ms after globalTime.
                long newGlobalTime = globalTime + 1000L * elapsedUnits / globalUnitsPerSecond;    // Get proper time {ms}
                context.addPoint(baseTime, onDown, (short)x, (short)y, (byte)f, newGlobalTime);

                // A header of 0 means a tree-coded time delta followed by predicted motion. A
                // header of 1 means a tree-coded time delta followed by an XY header. Any other
                // header means a time value of explicit width, chosen by the CN header tree.
                byte header = hd.decode(bis, "gaubHeaderDecodeTree");
                bis = hd.getBitStream();
                
                int py;
                if (header == 0) 
                {
                    // Time diff
                    t = hd.decode(bis, "gaubTimeDecodeTree") & 0xff;
                    bis = hd.getBitStream();
                    py = newY;
                } 
                else 
                {
                    if (header == 1)
                    {
                        // Time diff
                        t = hd.decode(bis, "gaubTimeDecodeTree") & 0xff;
                        bis = hd.getBitStream();
                    } 
                    else 
                    {
                        // CN header 0 reads one unsigned byte, 1 an unsigned 16-bit value and 3 a
                        // 32-bit value. getBitStream runs before each read to undo the bit size
                        // the tree lookup left behind.
                        switch( hd.decode(bis, "gaubCNHeaderDecodeTree") ) {
                        case 0:
                            // Byte
                            bis = hd.getBitStream();
                            t = (int)bis.readBits();
                            break;
                        case 1:
                            // Short
                            bis = hd.getBitStream();
                            bis.setBitSize(16);
                            t = ((short)bis.readBits()) & 0xffff;
                            bis.setBitSize(8);
                            break;
                        case 3:
                            // Integer
                            bis = hd.getBitStream();
                            bis.setBitSize(32);
                            t = (int)bis.readBits();
                            bis.setBitSize(8);
                            break;
                        default:
                            break;
                        }
                    }
                    // Records the current point as the base for the absolute-coordinate velocity
                    // below.
                    px = x;
                    py = y;
                }
                
                int newX;
                // A non-zero time delta means another point follows; zero ends the stroke.
                if ( t != 0 ) 
                {
                        elapsedUnits += t;
                        if ( header == 0 ) 
                        {
                        // Vel update
                        int vx_a = hd.decode(bis, "gaubXDecodeTree") + (vx * t >> 8);
                        bis = hd.getBitStream();
                        newX = x + vx_a;
                        vx = (vx_a << 8) / t;
                        
                        int vy_a = hd.decode(bis, "gaubYDecodeTree") + (vy * t >> 8);
                        bis = hd.getBitStream();
                        newY = y + vy_a;
                        vy = (vy_a << 8) / t;
                        } 
                        else 
                        {
                        // An XY header of 0 sends signed byte corrections to the predicted move.
                        // Any other value sends absolute 16-bit coordinates.
                        byte b = hd.decode(bis, "gaubXYHeaderDecodeTree");
                        bis = hd.getBitStream();
                        // Equal vel. or absolute coords
                        if (b == 0) 
                        {
                                // Equal velocity
                                bis.setBitSize(8);
                                int vx_a = (byte)bis.readBits() + (vx * t >> 8);
                                newX = x + vx_a;
                                vx = (vx_a << 8) / t;
        
                                int vy_a = (byte)bis.readBits() + (vy * t >> 8);
                                newY = y + vy_a;
                                vy = (vy_a << 8) / t;
                        }
                        else 
                        {
                                // Absolute coords
                                bis.setBitSize(16);
                                newX = (int)bis.readBits();
                                newY = (int)bis.readBits();
                                
                                // Velocity is rebuilt from the jump away from the remembered point
                                // over t, in the same 8-bit fixed point.
                                vx = ((newX - px) << 8) / t;
                                vy = ((newY - py) << 8) / t;
                                bis.setBitSize(8);
                        }
                    }
                    
                    // Force changes by a doubled tree-coded delta. No bit-size reset is needed
                    // here because the next read is another tree lookup, which sets its own sizes.
                    f += hd.decode(bis, "gaubForceDecodeTree") << 1;
                    
                    x = newX;
                    y = newY;
                } 
                else 
                {
                    // Drops any leftover bits so the next partition indicator starts on a byte
                    // boundary.
                    bis.alignToByte();
                    newY = py;
                    newX = px;
                }
                
                if (t == 0)
                {
                    context.endStroke(baseTime, onDown);
                    
                    // Next partition indicator
                    currentByte = (byte) bis.readBits();
                    px = newX;
                    previousTime = globalTime;
                    break;
                }
                px = newX;
            }
        }
    }
}
