/*
 * Replaces every character listed in RESERVED_CHARACTERS, including space and percent, with an
 * underscore and copies all other characters unchanged.
 */
package com.garderen.common.client.util;

public final class PathUtil
{
    public static final String RESERVED_CHARACTERS = ";?:@&=+$,% ";

    public static final char REPLACE_CHARACTER     = '_';

    /**
     * For example "a b?c" becomes "a_b_c"; length is kept, and a null path throws.
     */
    public static String makeURISafe(String path)
    {
        StringBuffer sbPath = new StringBuffer();
        char c;

        for (int i = 0; i < path.length(); i++)
        {
            c = path.charAt(i);

            if (RESERVED_CHARACTERS.indexOf(c) > -1)
            {
                sbPath.append(REPLACE_CHARACTER);
            }
            else
            {
                sbPath.append(c);
            }
        }

        return sbPath.toString();
    }
}
