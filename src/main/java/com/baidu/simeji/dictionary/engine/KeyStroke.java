package com.baidu.simeji.dictionary.engine;

import com.baidu.simeji.annotations.NoProguard;

/**
 * One typed character with the point where its key was touched; the native engine reads the
 * fields by name.
 */
@NoProguard
public class KeyStroke {
    public final char code;
    public final int x;
    public final int y;

    public KeyStroke(char code, int x, int y) {
        this.code = code;
        this.x = x;
        this.y = y;
    }
}
