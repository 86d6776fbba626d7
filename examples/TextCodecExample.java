import codec.TextCodec;

/**
 * Encodes each command-line argument with TextCodec and prints its char count, its byte count and
 * the decoded text.
 */
public class TextCodecExample
{
    public static void main(final String[] args)
    {
        for (String text : args)
        {
            byte[] bytes = TextCodec.encode(text);
            // length() counts UTF-16 units, so a character outside the BMP counts as two.
            System.out.println(text.length() + " chars, " + bytes.length + " bytes: " + TextCodec.decode(bytes));
        }
    }
}
