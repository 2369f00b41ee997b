/*
 * Declares one boolean check that implementers answer from an application Context.
 */
package app.theme;

import android.content.Context;

public interface RedPointAvailability {

    boolean isRedPointAvailable(Context applicationContext);
}
