/*
 * Builds one Huffman-style encoder and decoder from a shared table of length-prefixed symbols when
 * the class loads, then routes the static encode and decode calls to them.
 */
package codec;

public final class TextCodec {
    private static HuffmanEncoder encoder;
    private static HuffmanDecoder decoder;
    static {
        // Each entry is a code-length value followed by its symbol, so a single string defines
        // codes for both sides.
        String symbols = new String(new char[] {
            3, ' ', 3, 'e',
            4, 'a', 4, 'h', 4, 'i', 4, 'n', 4, 'o', 4, 'r', 4, 's', 4, 't',
            5, 'c', 5, 'd', 5, 'l',
            6, 'f', 6, 'g', 6, 'm', 6, 'p', 6, 'u', 6, 'w', 6, 'y',
            7, ',', 7, '.', 7, 'b', 7, 'k', 7, 'v',
            // the literal marker Strings.get(20845), 3 chars, 9 bits: 51 = (3 - 1) * 21 + 9. Chars not
            // listed here go out as the marker and 16 literal bits.
            51, unnamed.Strings.get(20845).charAt(0), unnamed.Strings.get(20845).charAt(1),
            unnamed.Strings.get(20845).charAt(2),
            9, 'q', 9, 'z',
            10, 'j', 10, 'x',
        });
        encoder = new HuffmanEncoder(symbols);
        decoder = new HuffmanDecoder(symbols);
    }

    public static byte[] encode(String input) {
        return encoder.encode(input, 0);
    }

    public static String decode(byte[] bytes) {
        // Input should come from encode, because only that shares this table.
        return decoder.decode(bytes);
    }
}
