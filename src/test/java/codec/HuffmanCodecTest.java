/*
 * Round-trips text through HuffmanEncoder and HuffmanDecoder built from one hand-made table
 * string, and checks longest-match encoding, padding of the last byte, and the refusals for an
 * unpaddable table and a repeated symbol.
 */
package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import unnamed.Strings;

public class HuffmanCodecTest
{
    /** Code lengths 2 to 9, non-decreasing, Kraft sum 1; "the" beside "th", and the marker. */
    private static final String TABLE = entry("e", 2) + entry("t", 2) + entry("h", 3) + entry(" ", 3)
        + entry("th", 3) + entry("the", 4) + entry(Strings.get(20845), 5) + entry("a", 6)
        + entry("n", 7) + entry("o", 8) + entry("q", 9) + entry("x", 9);

    /** One table entry as HuffmanDecoder.buildTree reads it. */
    private static String entry(final String symbol, final int codeLength)
    {
        // Packs the symbol's length and its code length into one char ahead of the symbol; "th" at
        // 3 bits gives (2 - 1) * 21 + 3 = 24.
        return (char) ((symbol.length() - 1) * 21 + codeLength) + symbol;
    }

    @Test
    public void ownTableRoundTripsSymbolsAndLiterals()
    {
        String text = "then the oath, thx Ω qa";
        byte[] bytes = new HuffmanEncoder(TABLE).encode(text, 0);
        assertEquals(text, new HuffmanDecoder(TABLE).decode(bytes));
    }

    @Test
    public void encoderTakesTheLongestMatch()
    {
        // "the" in 4 bits gives 16 bits; "th" + "e" would give 20, and "t" + "h" + "e" 28.
        assertEquals(2, new HuffmanEncoder(TABLE).encode("thethethethe", 0).length);
    }

    @Test
    public void decoderDropsPaddingAndEndsOnEmptyInput()
    {
        byte[] bytes = new HuffmanEncoder(TABLE).encode("e", 0);
        // A 2-bit code fills one byte, which leaves 6 padding bits that decoding must not turn
        // into symbols.
        assertEquals(1, bytes.length);
        assertEquals("e", new HuffmanDecoder(TABLE).decode(bytes));
        assertEquals("", new HuffmanDecoder(TABLE).decode(new HuffmanEncoder(TABLE).encode("", 0)));
    }

    @Test(timeout = 5000, expected = RuntimeException.class)
    public void encoderRefusesToPadWithoutACodeLongerThan8Bits()
    {
        // Two 1-bit codes leave 5 bits to pad after "aba"; the timeout turns a hang into a
        // failure.
        new HuffmanEncoder(entry("a", 1) + entry("b", 1)).encode("aba", 0);
    }

    @Test
    public void encoderRefusesASymbolGivenTwice()
    {
        try
        {
            new HuffmanEncoder(TABLE + entry("th", 9));
            fail("no exception");
        }
        catch (RuntimeException e)
        {
            // The message ends with the repeated symbol.
            assertTrue(e.getMessage(), e.getMessage().endsWith("th"));
        }
    }
}
