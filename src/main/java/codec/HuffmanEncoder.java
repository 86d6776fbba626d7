package codec;

import java.util.Hashtable;

import unnamed.Strings;

/**
 * Encodes with the same codes that HuffmanDecoder derives from the same table, packing bits lowest
 * first into each byte.
 */
public final class HuffmanEncoder
{
    /** Contains the presently used codes */
    private Hashtable codes;

    /** The code which announces a literal 16 bit character */
    private Integer literalCode;

    /** The code used to fill up the last output byte */
    private int prefixCode;

    /** The output bit buffer */
    private byte[] out = new byte[0xFFFF];

    /** The offset (in bits) of the current output byte */
    private int outOffset = 0;

    /** The current write position inside the output buffer "out" */
    private int outPointer = 0;

    /** Stats: total number of encoded bytes */
    private long bytesOut = 0;

    /** Stats: total number of encoded characters */
    private long charsIn = 0;

    /** Caches of Characters and Shorts to avoid new object instantiations */
    private Character charCache[];

    /** The short-2-object cache */
    private Short sCache[];

    /**
     * Creates an instance of the HuffmanEncoder.
     *
     * @param  table the compression tree table. If the table is not correct, the decoder will fail.
     */
    public HuffmanEncoder(final String table)
    {
        codes = new Hashtable(1, 1.0f);
        initCaches();
        buildCodes(table);
    }

    /**
     * Writes some bits to the output buffer
     *
     * @param  v the number of bits in the top byte and the bits to write in the lower 3 bytes
     */
    private final void writeBits(int v)
    {
        // v holds the bit count in its top byte and the bits below it in send order. For example,
        // 0x0500000D sends 1,0,1,1,0.
        int bits = v >> 24;
        v = v - (bits << 24);
        // With outOffset 3 and a 7-bit code, 5 bits fill the partial byte above its 3 used ones
        // and 2 start a new byte. bits ends at -6, and outOffset becomes 2.
        if ((outOffset != 0) && (bits > 0))
        {
            bits += outOffset - 8;
            v = v << outOffset;
            // Adding acts as OR because the unused upper bits of the partial byte were written as
            // zero.
            out[outPointer++] += (byte) v;
            v = v >> 8;
            outOffset = 0;
        }
        while (bits > 0)
        {
            out[outPointer++] = (byte) v;
            v >>= 8;
            bits -= 8;
        }
        if (bits < 0)
        {
            // A negative count leaves the last byte partly filled, so outPointer stays on it for
            // the next write.
            outPointer--;
            outOffset = 8 + bits;    // bits is negative here
        }
    }

    /**
     * Returns an integer whose value is <CODE>k</CODE> with its lowest <CODE>j</CODE> bits reversed
     *
     * @param  k a bit representation
     * @param  j number of bits of the representation
     * @return the bits reversed, as a new integer
     */
    private static int reverseBits(final int k, int j)
    {
        int l = 0;
        // reverseBits(6, 3) is 3, and a j of 0 gives 0.
        for (int i1 = 1 << (j - 1), j1 = 1; j > 0; --j)
        {
            if ((k & j1) != 0)
            {
                l += i1;
            }
            j1 <<= 1;
            i1 >>= 1;
        }

        return l;
    }

    /**
     * Encodes the given string and returns the encoded data as a new byte array.
     *
     * @param  data the String to be encoded
     * @param  msg_strcount currently ignored
     * @return the result as a new byte array (or an empty array)
     */
    public final synchronized byte[] encode(final String data, final int msg_strcount)
    {
        Integer value;
        Hashtable h;
        char c;
        int pos, n;

        // The buffer is shared by every call and never grown, so one call's output must fit in
        // 0xFFFF bytes.
        outPointer = 0;
        outOffset = 0;
        n = data.length();
        charsIn += n;

        for (int i = 0; i < n; i = pos)
        {
            pos = i + 1;
            value = null;
            h = codes;

            // find the longest symbol matching at position i
            for (int j = i; j < n; )
            {
                c = data.charAt(j);
                Integer g;
                if ((g = (Integer) h.get(charKey(c))) != null)
                {
                    value = g;
                    // pos follows the longest complete symbol seen so far, so the longest match
                    // wins.
                    pos = j + 1;
                }
                h = (Hashtable) h.get(shortKey(c));
                if (h == null)
                {
                    break;
                }
                j++;
            }

            // If no symbol starts here, the marker code is followed by charAt(i), since pos is
            // still i + 1.
            if (value == null)
            {
                writeBits(literalCode);
                writeBits(0x10000000 + data.charAt(pos - 1)); // add the literal char as 16 bits
            }
            else
            {
                writeBits(value.intValue());
            }
        }

        n = outPointer;
        // Eight bits of prefixCode always finish the partial byte. What spills into the next byte
        // lies past outPointer and is not copied.
        if (outOffset != 0)
        {
            // Only a prefix of a code longer than 8 bits is dropped by the decoder as padding.
            if (prefixCode == 0)
            {
                throw new RuntimeException("no code longer than 8 bits to fill up the last byte");
            }
            // fill up the last byte
            while (n == outPointer)
            {
                writeBits(prefixCode);
            }
        }
        byte out[] = new byte[outPointer];
        System.arraycopy(this.out, 0, out, 0, outPointer);

        bytesOut += outPointer;
        return out;
    }

    /**
     * Creates the 'code' hashtable which is used to encode the Strings. The given String contains
     * the compression table.
     *
     * @param  text the compression tree table. If the table is not correct, the decoder will fail.
     */
    private final void buildCodes(final String text)
    {
        int length = 0;
        // Uses the same -33 start and code stepping as HuffmanDecoder.buildTree, so both must
        // yield identical codes.
        int j = -33;
        Integer value;

        int k1 = text.length();
        int k = 0;
        int l = 1;
        for (int size; k < k1; k += size + 1)
        {
             if ((length = text.charAt(k)) == 255)
            {
                size = text.charAt(k + 1) + 1;
                length = text.charAt(k + 2);
                k += 2;
            }
            else
            {
                size = (length / 0x15) + 1;
                length = length % 0x15;
            }

            if ((l & 1) == 0)
            {
                l++;
                for (; j < length; j++)
                {
                    l <<= 1;
                }
            }
            else
            {
                do
                {
                    l >>= 1;
                    j--;
                }
                while ((l & 1) == 1);
                l++;
                for (; j < length; j++)
                {
                    l <<= 1;
                }
            }

            // A 5-bit code 10110 becomes 0x0500000D.
            value = new Integer(reverseBits(l, length) + (length << 24));

            String symbol = text.substring(k + 1, k + size + 1);
            if (prefixCode == 0 && length > 8)
            {
                // The leading 8 bits of the first code longer than 8 bits, in send order, with a
                // count of 8. As a prefix of a code, they never complete a symbol in the decoder.
                prefixCode = reverseBits(l >> length - 8, 8) + (8 << 24); // 8 bits
            }

            // The marker is kept out of codes, so it never matches text.
            if (size == 3 && symbol.equals(Strings.get(20845)))
            {
                literalCode = value;
            }
            else
            {
                insertCode(codes, symbol, 0, value);
            }
        }
    }

    /**
     * Initializes the caches.
     */
    private final void initCaches()
    {
        // Keys for chars below 256 are cached. Larger chars get new instances, which still match
        // through equals.
        charCache = new Character[256];
        sCache = new Short[256];
        for (int i = 0; i < charCache.length; i++)
        {
            charCache[i] = new Character((char) i);
            sCache[i] = new Short((short) i);
        }
    }

    /**
     * Inserts a code into the given hashtable.
     */
    private final void insertCode(final Hashtable t, final String sig, final int i, final Object code)
    {
        char c = sig.charAt(i);
        if (i + 1 >= sig.length())
        {
            // A symbol given twice in the table is rejected.
            if (t.get(charKey(c)) != null)
            {
                throw new RuntimeException(Strings.get(20814) + sig);
            }
            t.put(charKey(c), code);
        }
        else
        {
            Hashtable sub = (Hashtable) t.get(shortKey(c));
            if (sub == null)
            {
                sub = new Hashtable(1, 1.0f);
                t.put(shortKey(c), sub);
            }
            insertCode(sub, sig, i + 1, code);
        }
    }

    /**
     * Caches the given character. For values below 256 a cached instance is returned.
     *
     * @param  k the char you want to cache
     * @return the requested, cached Character as an Object
     */
    private final Character charKey(int k)
    {
        if ((k &= 0xFFFF) < 0x100)
        {
            return charCache[k];
        }
        else
        {
            return new Character((char) k);
        }
    }

    /**
     * Caches the given short. For values below 256 a cached instance is returned.
     *
     * @param  k the char to cache
     * @return the requested, cached Short as an Object
     */
    private final Short shortKey(int k)
    {
        if ((k &= 0xFFFF) < 0x100)
        {
            return sCache[k];
        }
        else
        {
            return new Short((short) k);
        }
    }
}
