/*
 * Declares callbacks for key press, release and repeat events, each carrying a key code plus extra
 * integer arguments, in short and fuller forms.
 */
package app.theme;

public interface KeyActionListener {

    public void onKeyPressed(int primaryCode, int repeatCount);

    public void onKeyPressedWithArgs(int primaryCode, int repeatCount, int args);

    public void onKeyPressedFull(int primaryCode, boolean fullMode, int source, int args);

    public void onKeyReleased(int primaryCode, int args);

    public void onKeyReleasedFull(int primaryKey, boolean flag, int position, int timestamp);

    public void onKeyRepeat(int primaryCode, int args);

}
