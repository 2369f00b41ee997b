/*
 * Plain data holder for one emoji result: text, position and a flag matching FLAG_EMOJI or
 * FLAG_ABBR.
 */
package com.baidu.simeji.dictionary;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class EmojiDictionaryBean {
    public String text;
    public int position;
    public int flag;
    public static final int FLAG_EMOJI = 0;
    public static final int FLAG_ABBR = 1;
}
