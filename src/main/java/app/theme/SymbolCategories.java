/*
 * Holds fixed symbol palettes. The static initializer fills five lists of ListKey entries once,
 * when the class loads, then adds five category names to categoryNames and maps each name to its
 * list in categoryMap. Because categoryMap is a HashMap with no ordering, categoryNames is the
 * only place where the order of the categories is kept. Entries are strings rather than single
 * characters, so bracket pairs and multi-character tokens each count as one key.
 */
package app.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SymbolCategories {

    // category name
    public static final List<ListKey> categoryNames = new ArrayList<ListKey>();
    // symbols
    public static final HashMap<String, List<ListKey>> categoryMap = new HashMap<String, List<ListKey>>();

    /**
     * Each list keeps the order in which the static block adds its entries, and the same string
     * can appear in several lists, such as "@" or "·".
     */
    public static final List<ListKey> cjkPunctuation = new ArrayList<ListKey>();
    public static final List<ListKey> cjkSymbols = new ArrayList<ListKey>();
    public static final List<ListKey>  englishPunctuation = new ArrayList<ListKey>();
    public static final List<ListKey>  webTokens = new ArrayList<ListKey>();
    public static final List<ListKey>  mathSymbols = new ArrayList<ListKey>();
    // add key to list
    static {
        // First palette, stored under the first category name. Besides full-width CJK punctuation
        // it also holds the ASCII period, comma, double quote and at sign.
        cjkPunctuation.add(new ListKey("，"));
        cjkPunctuation.add(new ListKey("。"));
        cjkPunctuation.add(new ListKey("！"));
        cjkPunctuation.add(new ListKey("？"));
        cjkPunctuation.add(new ListKey("."));
        cjkPunctuation.add(new ListKey("："));
        cjkPunctuation.add(new ListKey("；"));
        cjkPunctuation.add(new ListKey("、"));
        cjkPunctuation.add(new ListKey("……"));
        // Paired marks such as these quotes and parentheses are stored as one two-character key,
        // so a single entry carries both halves.
        cjkPunctuation.add(new ListKey("“”"));
        cjkPunctuation.add(new ListKey("（）"));
        cjkPunctuation.add(new ListKey("·"));
        cjkPunctuation.add(new ListKey(","));
        cjkPunctuation.add(new ListKey("\""));
        cjkPunctuation.add(new ListKey("@"));
        // Second palette; it repeats much of the first and adds more bracket pairs, currency
        // signs, slashes and dashes.
        cjkSymbols.add(new ListKey("，"));
        cjkSymbols.add(new ListKey("。"));
        cjkSymbols.add(new ListKey("？"));
        cjkSymbols.add(new ListKey("！"));
        cjkSymbols.add(new ListKey("、"));
        cjkSymbols.add(new ListKey("："));
        cjkSymbols.add(new ListKey("；"));
        cjkSymbols.add(new ListKey("……"));
        cjkSymbols.add(new ListKey("“”"));
        cjkSymbols.add(new ListKey("‘’"));
        cjkSymbols.add(new ListKey("（）"));
        cjkSymbols.add(new ListKey("《》"));
        cjkSymbols.add(new ListKey("@"));
        cjkSymbols.add(new ListKey("&"));
        cjkSymbols.add(new ListKey("{}"));
        cjkSymbols.add(new ListKey("[]"));
        cjkSymbols.add(new ListKey("【】"));
        cjkSymbols.add(new ListKey("+"));
        cjkSymbols.add(new ListKey("="));
        cjkSymbols.add(new ListKey("「」"));
        cjkSymbols.add(new ListKey("~"));
        // This entry is two identical dash characters in one key, not a pair of different opening
        // and closing marks.
        cjkSymbols.add(new ListKey("‐‐"));
        cjkSymbols.add(new ListKey("·"));
        cjkSymbols.add(new ListKey("#"));
        cjkSymbols.add(new ListKey("*"));
        cjkSymbols.add(new ListKey("|"));
        cjkSymbols.add(new ListKey("\\"));
        cjkSymbols.add(new ListKey("/"));
        cjkSymbols.add(new ListKey("￥"));
        cjkSymbols.add(new ListKey("%"));
        cjkSymbols.add(new ListKey("—"));
        cjkSymbols.add(new ListKey("〔〕"));
        // Third palette of ASCII punctuation and symbols; the ellipsis, the middle dot and the
        // full-width yen sign are its only non-ASCII entries.
        englishPunctuation.add(new ListKey("."));
        englishPunctuation.add(new ListKey(","));
        englishPunctuation.add(new ListKey("?"));
        englishPunctuation.add(new ListKey("!"));
        englishPunctuation.add(new ListKey("'"));
        englishPunctuation.add(new ListKey(":"));
        englishPunctuation.add(new ListKey("…"));
        englishPunctuation.add(new ListKey("~"));
        englishPunctuation.add(new ListKey("@"));
        englishPunctuation.add(new ListKey(";"));
        englishPunctuation.add(new ListKey("\""));
        englishPunctuation.add(new ListKey("/"));
        englishPunctuation.add(new ListKey("()"));
        englishPunctuation.add(new ListKey("[]"));
        englishPunctuation.add(new ListKey("{}"));
        englishPunctuation.add(new ListKey("_"));
        englishPunctuation.add(new ListKey("-"));
        englishPunctuation.add(new ListKey("+"));
        englishPunctuation.add(new ListKey("="));
        englishPunctuation.add(new ListKey("`"));
        englishPunctuation.add(new ListKey("^"));
        englishPunctuation.add(new ListKey("#"));
        englishPunctuation.add(new ListKey("*"));
        englishPunctuation.add(new ListKey("%"));
        englishPunctuation.add(new ListKey("&"));
        englishPunctuation.add(new ListKey("\\"));
        englishPunctuation.add(new ListKey("|"));
        englishPunctuation.add(new ListKey("·"));
        englishPunctuation.add(new ListKey("<>"));
        englishPunctuation.add(new ListKey("$"));
        englishPunctuation.add(new ListKey("￥"));

        // Fourth palette of URL and email fragments: single separators first, then host prefixes,
        // scheme prefixes and domain suffixes as whole strings.
        webTokens.add(new ListKey("."));
        webTokens.add(new ListKey("/"));
        webTokens.add(new ListKey("@"));
        webTokens.add(new ListKey("www."));
        webTokens.add(new ListKey(".com"));
        webTokens.add(new ListKey("http://"));
        webTokens.add(new ListKey(".cn"));
        webTokens.add(new ListKey(".net"));
        // This entry and the email-domain entries after it pass 2 to the two-argument ListKey
        // constructor; every other entry in every list uses the one-argument form.
        webTokens.add(new ListKey("ftp://", 2));
        webTokens.add(new ListKey("@163.com", 2));
        webTokens.add(new ListKey("@sina.com", 2));
        webTokens.add(new ListKey("@126.com", 2));
        webTokens.add(new ListKey("@qq.com", 2));
        webTokens.add(new ListKey("@gmail.com", 2));
        webTokens.add(new ListKey("@sina.cn", 2));
        webTokens.add(new ListKey("@hotmail.com", 2));
        webTokens.add(new ListKey("@live.cn", 2));
        webTokens.add(new ListKey("@sohu.com", 2));
        // After the two-argument group the list returns to one-argument entries, with more host
        // prefixes and one more domain suffix.
        webTokens.add(new ListKey("wap."));
        webTokens.add(new ListKey("blog."));
        webTokens.add(new ListKey("bbs."));
        webTokens.add(new ListKey(".org"));
        // Fifth palette of operators, comparison signs, units and Greek letters; "+", "-" and "="
        // also appear in the other lists.
        mathSymbols.add(new ListKey("+"));
        mathSymbols.add(new ListKey("-"));
        mathSymbols.add(new ListKey("×"));
        mathSymbols.add(new ListKey("÷"));
        mathSymbols.add(new ListKey("≈"));
        mathSymbols.add(new ListKey("≡"));
        mathSymbols.add(new ListKey("≠"));
        mathSymbols.add(new ListKey("="));
        mathSymbols.add(new ListKey("±"));
        mathSymbols.add(new ListKey("√"));
        mathSymbols.add(new ListKey("≤"));
        mathSymbols.add(new ListKey("≥"));
        mathSymbols.add(new ListKey("<"));
        mathSymbols.add(new ListKey(">"));
        mathSymbols.add(new ListKey("≮"));
        mathSymbols.add(new ListKey("≯"));
        mathSymbols.add(new ListKey("％"));
        mathSymbols.add(new ListKey("‰"));
        mathSymbols.add(new ListKey("∞"));
        mathSymbols.add(new ListKey("∑"));
        mathSymbols.add(new ListKey("℃"));
        mathSymbols.add(new ListKey("℉"));
        mathSymbols.add(new ListKey("°"));
        mathSymbols.add(new ListKey("㎡"));
        mathSymbols.add(new ListKey("㎥"));
        mathSymbols.add(new ListKey("㎜"));
        mathSymbols.add(new ListKey("㎝"));
        mathSymbols.add(new ListKey("㎞"));
        mathSymbols.add(new ListKey("㎎"));
        mathSymbols.add(new ListKey("㎏"));
        mathSymbols.add(new ListKey("Ω"));
        mathSymbols.add(new ListKey("㏄"));
        mathSymbols.add(new ListKey("π"));
        mathSymbols.add(new ListKey("δ"));

        // Category names, added in the same order as the palettes above; a name's position here is
        // the only order the categories have.
        categoryNames.add(new ListKey("常用"));
        categoryNames.add(new ListKey("中文"));
        categoryNames.add(new ListKey("英文"));
        categoryNames.add(new ListKey("网络"));
        categoryNames.add(new ListKey("数学"));

        // Each key must be exactly the same string as its categoryNames entry; if a name is
        // changed in only one place, looking it up in categoryMap returns null.
        categoryMap.put("常用",cjkPunctuation);
        categoryMap.put("中文",cjkSymbols);
        categoryMap.put("英文",englishPunctuation);
        categoryMap.put("网络",webTokens);
        categoryMap.put("数学",mathSymbols);
    }
}
