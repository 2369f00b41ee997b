/*
 * Contract for reacting to key press and release, claiming a code when needed, and asking a
 * callback to switch in a row built by a given factory.
 */
package app.theme;

public interface RowSwitchKeyHandler {
    void onKeyPress(int code);

    interface Callback {
        void onKeySelected(int matchCode, int rowXml, KeyFactory factory);
    }

    void setCallback(Callback callback);

    boolean consume(int code);

    void onKeyRelease(int code);
}
