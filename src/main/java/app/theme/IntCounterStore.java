/*
 * Library-scoped holder of a private map from string keys to integer counts.
 */
package app.theme;

import android.support.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class IntCounterStore {

    private Map<String, Integer> counts = new HashMap<>();

}
