/*
 * Holds one conversion result from the dictionary engine: its text, its reading, a cost and a
 * packed property int. The property packs four fields into separate bit ranges: type in bits 0–3,
 * source in bits 4–7, match in bits 8–9 and correction in bits 12–15. getProperty reads a field by
 * masking it out.
 */
package com.baidu.simeji.dictionary.engine;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class Candidate {
    public static final int CAND_TYPE_UNKNOWN = (0);
    public static final int CAND_TYPE_BOS = (1);
    public static final int CAND_TYPE_NORMAL = (2);
    public static final int CAND_TYPE_EMOJI = (3);
    public static final int CAND_TYPE_SENTENCE = (4);
    /**
     * The masks do not shift the field down, so a masked value must be compared with the shifted
     * constants. For example, a source field equal to CAND_SOURCE_SYSTEM reads as 0x10, not 1.
     */
    public static final int CAND_TYPE_MASK = (0x0f << 0);
    public static final int CAND_SOURCE_UNKNOWN = (0);
    public static final int CAND_SOURCE_SYSTEM = (1 << 4);
    public static final int CAND_SOURCE_EMOJI = (2 << 4);
    public static final int CAND_SOURCE_SENTENCE = (4 << 4);
    public static final int CAND_SOURCE_LEARN = (3 << 4);
    public static final int CAND_SOURCE_MASK = (0x0f << 4);
    public static final int CAND_MATCH_UNKNOWN = 0;
    public static final int CAND_MATCH_PREDICT = (2 << 8);
    public static final int CAND_MATCH_EXACT = (1 << 8);
    public static final int CAND_MATCH_MASK = (0x03 << 8);
    public static final int CAND_CORRECT_NORMAL = 0;
    public static final int CAND_CORRECT_TYPO = (1 << 12);
    public static final int CAND_CORRECT_POSITION = (2 << 12);
    public static final int CAND_CORRECT_MASK = (0x0f << 12);

    public final String text;
    public final String reading;
    public final int cost;
    public final int property;

    public Candidate(String t, String r, int prop, int c) {
        text = t;
        reading = r;
        property = prop;
        cost = c;
    }

    /**
     * Worked example: with property 0x112, the CAND_TYPE_MASK gives 2 (NORMAL), CAND_SOURCE_MASK
     * gives 0x10 (SYSTEM) and CAND_MATCH_MASK gives 0x100 (EXACT).
     */
    public int getProperty(int mask) {
        return property & mask;
    }
}
