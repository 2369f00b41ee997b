/*
 * Loads emoji groups from the emoji/emoji_resources.json asset, an array of string arrays. Only
 * items the shared Paint can draw, according to PaintCompat.hasGlyph, are kept. A group can end up
 * empty but still takes its slot, so group i stays at index i. On an IO or JSON error the trace is
 * printed and groups keeps whatever was parsed before the failure, possibly nothing; the stream is
 * closed in every case.
 */
package app.theme;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.graphics.PaintCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GlyphFilteredEmojiSource implements EmojiDataSource {

    private static Paint paint = new Paint();
    private List<List<String>> groups = new ArrayList<>();

    public GlyphFilteredEmojiSource(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("emoji/emoji_resources.json");
            String emoji = FileSystemUtils.readAll(new InputStreamReader(is));
            JSONArray jsonArray = new JSONArray(emoji);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray array = jsonArray.optJSONArray(i);
                List<String> group = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    String item = array.optString(j);
                    if (PaintCompat.hasGlyph(paint, item)) {
                        group.add(item);
                    }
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
