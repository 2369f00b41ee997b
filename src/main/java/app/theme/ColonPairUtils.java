/*
 * Joins two strings as "a:b" and splits on every colon, so "a:b:c" gives three parts.
 */
package app.theme;

public final class ColonPairUtils {

	public static String join(String anotherStr, String anotherStr2) {
        return anotherStr.concat(":").concat(anotherStr2);
    }

    public static String[] split(String string) {
        return string.split("\\:");
    }

}
