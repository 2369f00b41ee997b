/*
 * Loads the emoji groups shown in Messenger from a JSON asset, an array of string arrays, and
 * keeps every item without a glyph check. On an IO or JSON error the trace is printed and groups
 * holds whatever was parsed so far, possibly nothing; the stream is closed in every case.
 */
package app.theme;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessengerEmojiSource implements EmojiDataSource {

    private List<List<String>> groups = new ArrayList<>();

    public MessengerEmojiSource(Context context) {
        String emojiData = "emoji/messenger_emoji_default.json";
        // LOLLIPOP_MR1 is API 22, so devices on API 23 and up read the resources file and older
        // ones read the default file.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            emojiData = "emoji/messenger_emoji_resources.json";
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(emojiData);
            String emoji = FileSystemUtils.readAll(new InputStreamReader(is));
            JSONArray jsonArray = new JSONArray(emoji);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray array = jsonArray.optJSONArray(i);
                List<String> group = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    String item = array.optString(j);
                    group.add(item);
                }
                groups.add(group);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }

    @Override
    public final List<List<String>> getGroups() {
        return groups;
    }
}
