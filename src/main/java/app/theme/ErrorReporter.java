package app.theme;

/**
 * Records errors of the one-key login pages.
 */
public class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(int code, String msg) {
        KeyboardLog.logError("ErrorReporter", code + ": " + msg);
    }
}
