/*
 * Logging entry points whose bodies are empty, so calls to them have no effect.
 */
package app.theme;

public class Logs {
    public static void logMessage(String message) {
    }

    public static void logException(Exception e) {
    }
}
