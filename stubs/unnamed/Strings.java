/*
 * Stand-in for the product's hidden string table, which this project does not hold. It holds no
 * text: get returns the id itself written in base 36 (20845 gives "g31"), a placeholder.
 */
package unnamed;

public final class Strings
{
    /**
     * Returns the placeholder for the given id.
     *
     * @param  id the id of the string
     * @return the id in base 36
     */
    public static String get(final int id)
    {
        return Integer.toString(id, Character.MAX_RADIX);
    }
}
