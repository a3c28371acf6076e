/*
 * Holds shared instances of the collection converters and the join helper they use to write a
 * collection as one delimited string that starts and ends with the separator.
 */
package com.alsalor.core.converters;

import java.util.Collection;

public class ConverterUtils {

    public static SetStrComaConverter setStrComaConverter = new SetStrComaConverter();
    public static SetIntConverter setIntConverter = new SetIntConverter();
    public static SetLongConverter setLongConverter = new SetLongConverter();
    public static ListStrLineConverter listStrLineConverter = new ListStrLineConverter();
    public static ListIntConverter listIntConverter = new ListIntConverter();
    public static ListLongConverter listLongConverter = new ListLongConverter();

    /**
     * For [1, 2] and "," this gives ",1,2,", and null or empty gives just ","; readers drop the
     * empty pieces.
     */
    public static String join(Collection lst, String separator) {
        StringBuilder sb = new StringBuilder(separator);
        if (lst != null) {
            for (Object item : lst) {
                sb.append(item.toString());
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
