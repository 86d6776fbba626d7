package codec;

public final class TextCodec {
    private static HuffmanEncoder encoder;
    private static HuffmanDecoder decoder;
    static {
        String symbols = new String(new char[] {
        });
        encoder = new HuffmanEncoder(symbols);
        decoder = new HuffmanDecoder(symbols);
    }

    public static byte[] encode(String input) {
        return encoder.encode(input, 0);
    }

    public static String decode(byte[] bytes) {
        return decoder.decode(bytes);
    }
}
