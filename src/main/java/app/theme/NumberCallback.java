/*
 * Receives the results of number interceptors: an operation pair, a single value, a removal count
 * or text.
 */
package app.theme;

public interface NumberCallback {
    void onOperation(int primayCode, int secondaryCode);
    void onValue(int value);
    void onRemove(int count);
    void onText(String text);
}
