package com.minobex.document.decoder;

import java.io.IOException;

/**
 * Decodes a Huffman tree, and returns the entry in the tree
 * specified by the incoming bit stream.<br>
 * The specific tree to use is passed in as a string.<br><br>
 * After decoding, getBitStream returns the underlying BitInputStream
 * with its bit size set back to 8.
 */
public final class HuffmanDecoder
{
    
    
    private BitInputStream bitStream;
    
    /**
     * Constructs a new HuffmanDecoder (nothing to do here)
     */
    public HuffmanDecoder() {}
    

    /**
     * 
     * @param bs The bit stream to read the code from
     * @param treeName The name of the tree to decode with
     *
     * @return The entry in the specified tree for the code read from the input bit stream
     * @throws IOException
     */
    public final byte decode(BitInputStream bs, String treeName)
    throws IOException {
        
        // Kept so getBitStream can hand the same stream back with its bit size reset.
        bitStream = bs;
        int index1, index2, index3, currentBitSize, code;
        byte[] huffmanTree;
        
        // grab the appropriate tree
        if ( treeName == "gaubHeaderDecodeTree" ) 
        {
            huffmanTree = HuffmanTrees.headerTree();
        } 
        else if ( treeName == "gaubXYHeaderDecodeTree" ) 
        {
            huffmanTree = HuffmanTrees.xyHeaderTree();
        } 
        else if ( treeName == "gaubCNHeaderDecodeTree" ) 
        {
            huffmanTree = HuffmanTrees.cnHeaderTree();
        } 
        else if ( treeName == "gaubForceDecodeTree" ) 
        {
            huffmanTree = HuffmanTrees.forceTree();
        } 
        else if ( treeName == "gaubFFirstDecodeTree" ) 
        {
            huffmanTree = HuffmanTrees.firstForceTree();
        } 
        else if ( treeName == "gaubTimeDecodeTree" ) 
        {
            huffmanTree = HuffmanTrees.timeTree();
        } 
        else if ( treeName == "gaubXDecodeTree" ) 
        {
            huffmanTree = HuffmanTrees.xTree();
        } 
        else 
        {
            // Any name not matched above selects the y tree.
            huffmanTree = HuffmanTrees.yTree();
        }
        
        index1 = 0;
        index2 = 0;
        index3 = 0;
        currentBitSize = 0;
        code = 0;
        
        // Each table step holds a code length, then the number of codes of that length minus one,
        // then those codes' values. A length of 0 ends the table. Lengths must strictly increase,
        // because setBitSize rejects a step of 0.
        while ( ( huffmanTree[index1] != 0 ) && ( code >= index2 ) ) 
        {
            index1 += index3;
            if ( index1 < 0 || index1 + 1 >= huffmanTree.length ) {
                throw new IOException("Huffman code not found in tree");
            }
            index3 = huffmanTree[index1] - currentBitSize;
            currentBitSize = huffmanTree[index1];
            // index2 becomes the first code past this length. Example: length 2 with 2 codes gives
            // index2 = 2, so codes 0 and 1 end here.
            index2 = ( index2 << index3 ) + ( huffmanTree[index1 + 1] + 1 );
            // Reads only the extra bits that take the code from the previous length to this one.
            bitStream.setBitSize(index3);
            long bits = bs.readBits();
            if ( bits < 0 ) {
                throw new IOException("Unexpected end of STF data");
            }
            code = (int)((code << index3) + bits);
            // Offset from this length entry to just past its values, used to step to the next pair
            // or to compute entry.
            index3 = huffmanTree[index1 + 1] + 3;
        }
        if ( huffmanTree[index1] == 0 ) {
            System.out.println("Huffman tree malformed, code is not existing\n");
        }

        // Equals index1 + 2 + (code minus the first code of this length). In the example above,
        // code 1 maps to entry 3.
        int entry = index1 + ( code - index2 + index3 );
        if ( entry < 0 || entry >= huffmanTree.length ) {
            throw new IOException("Huffman code not found in tree");
        }
    return( huffmanTree[entry] );
    }
    
    public final BitInputStream getBitStream() {
        // decode leaves the bit size at the last code-length step. Callers fetch the stream
        // through here before doing raw 8-bit reads.
        bitStream.setBitSize(8);
        return bitStream;
    }
    
}
