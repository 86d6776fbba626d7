/*
 * Checks that TextCodec shrinks plain English below its char count and restores mixed-script text
 * exactly.
 */
package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextCodecTest
{
    @Test
    public void encodesEnglishInFewerBytesThanChars()
    {
        String text = "the quick brown fox jumps over the lazy dog, twice.";
        assertTrue(TextCodec.encode(text).length < text.length());
    }

    @Test
    public void decodesTheTextBack()
    {
        String text = "Grüße aus Berlin, 2026: Привет!";
        assertEquals(text, TextCodec.decode(TextCodec.encode(text)));
        // A null input decodes to null rather than throwing.
        assertNull(TextCodec.decode(null));
    }
}
