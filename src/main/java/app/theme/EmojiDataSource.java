/*
 * Supplies emojis as a list of groups, one inner list per category.
 */
package app.theme;

import java.util.List;

public interface EmojiDataSource {
    List<List<String>> getGroups();
}
