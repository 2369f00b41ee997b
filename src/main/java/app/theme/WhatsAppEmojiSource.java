/*
 * Loads the emoji groups shown in WhatsApp from the emoji/whatsapp_emoji_resources.json asset, an
 * array of string arrays, and keeps every item without a glyph check. An IO or JSON error prints
 * its trace and leaves groups with whatever was parsed before it, possibly nothing; the stream is
 * closed in every case.
 */
package app.theme;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WhatsAppEmojiSource implements EmojiDataSource {

    private List<List<String>> groups = new ArrayList<>();

    public WhatsAppEmojiSource(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("emoji/whatsapp_emoji_resources.json");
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
