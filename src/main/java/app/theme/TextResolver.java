/*
 * Returns getResult(1) when the callback is available and its result is ready, its fallbackText
 * when the result is not ready but allowFallback is set, and null otherwise.
 */
package app.theme;

public class TextResolver {

    public static String resolveText(KeyboardCallback inputMode, boolean allowFallback) {
        String text = null;
        if (inputMode.available) {
            if (inputMode.resultReady) {
                text = inputMode.getResult(1);
            } else if (allowFallback) {
                text = inputMode.fallbackText;
            }
        }
        return text;
    }

}
