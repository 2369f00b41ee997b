package com.android.inputmethod.keyboard;

import java.util.Collections;
import java.util.List;

/**
 * The key geometry of one keyboard, handed to the dictionaries with each suggestion request.
 */
public class ProximityInfo {
    private final int width;
    private final int height;
    private final List<Key> keys;

    public ProximityInfo(int width, int height, List<Key> keys) {
        this.width = width;
        this.height = height;
        this.keys = Collections.unmodifiableList(keys);
    }
}
