package codec;

import unnamed.Strings;

/**
 * Decodes bit streams that HuffmanEncoder builds from the same table, reading bits lowest first
 * within each byte. A node is a two-element array: an inner node holds both children, and a leaf
 * has null at index 0 and its symbol at index 1.
 */
public final class HuffmanDecoder
{
    /** The root huffman node */
    private Object[] root;

    /** The symbol which announces a literal 16 bit character */
    private Object literalMarker;

    /** Stats: total number of decoded bytes */
    private long bytesIn;

    /** Stats: total number of decoded characters */
    private long charsOut;

    /** The byte array to decode */
    private byte[] input;

    /** The position (in bits) inside the <CODE>input</CODE> array */
    private int bitIndex = 0;

    /** The position (in bytes) inside the <CODE>input</CODE> array */
    private int byteIndex = 0;

    /** An internal flag to detect the end of the 'input' array */
    private boolean eof;

    /**
     * Creates an instance of the HuffmanDecoder from the given code table.
     *
     * @param  huf the code table
     */
    public HuffmanDecoder(final String huf)
    {
        charsOut = 0;
        bytesIn = 0;
        root = new Object[2];
        buildTree(root, huf);
    }

    /**
     * Builds the decoding tree from the given code table. Each entry starts either with one char
     * holding symbol length and code length, or with 0xFF followed by both; the symbol follows.
     *
     * @param  node the root node of the tree
     * @param  table the code table
     */
    private final void buildTree(final Object[] node, final String table)
    {
        // Starting at -33 makes the first entry shift p left 34 or more times, which pushes the
        // bit out of the int and leaves p at 0, so the first code is all zeros.
        int i = -33;
        int l = table.length();
        int c = 0;
        int p = 1;
        int ntp;
        String s;

        for (int k = 0, len; k < l; k += len + 1)
        {
            if ((c = table.charAt(k)) == 255)
            {
                len = table.charAt(k + 1) + 1;
                c = table.charAt(k + 2);
                k += 2;
            }
            else
            {
                // A char of 43 gives symbol length 43 / 21 + 1 = 3 and code length 43 % 21 = 1.
                len = c / 0x15 + 1;
                c = c % 0x15;
            }
            // p holds the previous code and i its length. The next code is the previous one plus
            // one, shifted left to length c. This branch only shifts left, so c must not be below
            // the previous length.
            if ((p & 1) == 0)
            {
                p++;
                for (; i < c; i++)
                {
                    p <<= 1;
                }
            }
            else {
                // An odd code carries when incremented, so its trailing ones are dropped (lowering
                // i) before one is added and the code is shifted back out to c bits.
                do
                {
                    p >>= 1;
                    i--;
                } while ((p & 1) == 1);
                p++;
                for (; i < c; i++)
                {
                    p <<= 1;
                }
            }
            // reverse the lowest c bits of the code
            // With c = 3, the code 110 becomes 011, because readBit and insertNode both take the
            // lowest bit first.
            ntp = 0;
            int mask = 1;
            int k1 = 1 << c - 1;
            for (int l1 = 0; l1 < c; l1++)
            {
                if ((p & mask) != 0)
                {
                    ntp += k1;
                }
                mask <<= 1;
                k1 >>= 1;
            }
            s = table.substring(k + 1, k + len + 1);
            // decode compares leaves with ==, so the marker matches only through this same String
            // object.
            if (len == 3 && s.equals(Strings.get(20845)))
            {
                literalMarker = s;
            }
            insertNode(node, s, ntp, c);
        }
    }

    /**
     * Decodes the given byte array and returns the decoded data as a new <CODE> String</CODE>.
     *
     * @param  huffman an array of bytes to be decoded
     * @return the result as a new String or null if the input array was null
     */
    public final synchronized String decode(final byte[] huffman)
    {
        if (huffman == null)
        {
            return null;
        }
        StringBuffer buffer;
        Object[] node;

        // Only an initial capacity, about 1.67 chars per input byte.
        buffer = new StringBuffer((huffman.length * 100) / 60);
        input = huffman;
        bitIndex = 0;
        byteIndex = 0;
        eof = huffman.length == 0;

        for (node = root; true; )
        {
            // eof is checked before every bit, so bits left after the last complete symbol, such
            // as the encoder's padding, are dropped.
            if (eof)
            {
                String retval = buffer.toString();
                charsOut += retval.length();
                bytesIn += huffman.length;
                return retval;
            }
            node = (Object[]) node[readBit()];
            if (node[0] == null)
            {
                if (node[1] == literalMarker)
                {
                    // The literal is 16 bits, lowest first, matching the encoder's 0x10000000 +
                    // char.
                    int l = 0;
                    for (int k = 0; k < 16; k++)
                    {
                        l += readBit() << k;
                    }

                    buffer.append((char) l);
                }
                else
                {
                    buffer.append((String) node[1]);
                }
                node = root;
            }
        }
    }

    /**
     * Inserts a given symbol into the temporary huffman tree.
     *
     * @param  node the node to start at
     * @param  s a String which is the present symbol
     * @param  code the code of the symbol, lowest bit first
     * @param  length number of bits of the code
     * @return false if the symbol collides with an existing entry
     */
    private final boolean insertNode(final Object[] node, final String s, int code, int length)
    {
        int bit;
        Object[] children;

        for (children = node; true; children = (Object[]) children[bit])
        {
            if (length == 0)
            {
                children[1] = s;
                return children[0] == null;
            }
            if (children[0] == null)
            {
                // Reaching a leaf before the code ends means one code is a prefix of another.
                if (children[1] != null)
                {
                    return false;
                }
                children[0] = new Object[2];
                children[1] = new Object[2];
            }
            bit = code & 1;
            --length;
            code >>= 1;
        }
    }

    /**
     * Reads one bit from the input array.
     *
     * @return 0 or 1 - according to the next bit
     */
    private final int readBit()
    {
        int res = 0;
        if ((input[byteIndex] & (1 << bitIndex)) != 0)
        {
            res = 1;
        }
        bitIndex++;
        if (bitIndex > 7)
        {
            bitIndex = 0;
            byteIndex++;
            // eof is raised only once the last byte is fully consumed.
            eof = (byteIndex == input.length);
        }
        return res;
    }
}
