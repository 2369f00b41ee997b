/*
 * Its create method returns a new DefaultProvider on every call.
 */
package app.theme;

public class DefaultProvider {

    public static DefaultProvider create() {
        return new DefaultProvider();
    }
}
