/*
 * Loads lists of animation specs from JSON held in a raw resource, a file path or an asset path.
 * Each loader opens a stream and passes it through parseStream, parseList and parseAnimator. The
 * top level is a JSON array, and each object becomes one AnimatorParams holding image names, a
 * randomizable count, duration and delay, a repeat value and a list of AnimatorItem entries.
 * Numeric fields are kept as RandomValue instances, so callers draw a fresh value each time they
 * read one. Loaders return null when their input is missing or empty, and otherwise the list
 * parseList builds.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnimatorParams {
    public String imageName;
    public List<String> images;
    public RandomValue<Integer> count;
    public RandomValue<Integer> duration;
    /**
     * Read through ValueParser.parseSimpleValue, so unlike the other numeric fields it is fixed at
     * parse time and not randomized.
     */
    public int repeat;
    public RandomValue<Integer> delay;
    /**
     * One entry per object in the JSON animators array, kept in array order.
     */
    public List<AnimatorItem> animators;

    /**
     * Both lists start empty so parseAnimator can append to them without null checks.
     */
    public AnimatorParams() {
        animators = new ArrayList<>();
        images = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "AnimatorParams{" +
                "image='" + imageName + '\'' +
                "images='" + images + '\'' +
                ", count=" + count +
                ", duration=" + duration +
                ", reGenerate=" + repeat +
                ", delay=" + delay +
                ", animators=" + animators +
                '}';
    }

    /**
     * Returns null when resId is 0 or context is null. Only a failure while closing the stream is
     * caught here, so exceptions from openRawResource or from parsing reach the caller.
     */
    public static List<AnimatorParams> loadFromResource(Context context, int resId) {
        List<AnimatorParams> result = null;
        if (resId != 0 && context != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getResources().openRawResource(resId);
                result = AnimatorParams.parseStream(inputStream);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty path and for a file that cannot be opened; the stream is
     * closed in finally whether parsing succeeded or not.
     */
    public static List<AnimatorParams> loadFromFile(String path) {
        List<AnimatorParams> result = null;
        if (!TextUtils.isEmpty(path)) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(path);
                result = AnimatorParams.parseStream(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null for an empty path or when AssetManager.open throws IOException; any opened
     * stream is closed in finally.
     */
    public static List<AnimatorParams> loadFromAssets(Context context, String path) {
        List<AnimatorParams> result = null;
        if (!TextUtils.isEmpty(path)) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(path);
                result = AnimatorParams.parseStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private static List<AnimatorParams> parseStream(InputStream animatorConfig) {
        // InputStreamReader without a charset decodes with the platform default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(animatorConfig);
        String contentText = FileSystemUtils.readAll(inputStreamReader);
        // Empty text yields null rather than an empty list.
        return TextUtils.isEmpty(contentText) ? null : AnimatorParams.parseList(contentText);
    }

    private static List<AnimatorParams> parseList(String json) {
        // Only the JSONArray constructor below can throw JSONException, because every other access
        // uses opt accessors, so malformed JSON produces an empty list rather than null.
        List<AnimatorParams> result = new ArrayList<>();
        try {
            JSONArray rootArray = new JSONArray(json);
            int count = rootArray.length();
            for (int i = 0; i < count; i++) {
                AnimatorParams params = AnimatorParams.parseAnimator(rootArray.optJSONObject(i));
                result.add(params);
            }
        } catch (JSONException e) {
            Logs.logException(e);
        }
        return result;
    }

    /**
     * optString returns an empty string for a missing key, and that is what the RandomInt
     * constructors and ValueParser receive here.
     */
    private static AnimatorParams parseAnimator(JSONObject json) {
        AnimatorParams params = new AnimatorParams();
        JSONArray animatorsArray = json.optJSONArray("animators");
        params.duration = new RandomValue.RandomInt(json.optString("duration"));
        params.count = new RandomValue.RandomInt(json.optString("count"));
        params.imageName = json.optString("image");
        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            int count = images.length();
            for (int i = 0; i < count; i++) {
                params.images.add(images.optString(i));
            }
        }
        params.repeat = ValueParser.parseSimpleValue(json.optString("repeat"));
        params.delay = new RandomValue.RandomInt(json.optString("delay"));
        int itemCount = animatorsArray.length();
        for (int i = 0; i < itemCount; i++) {
            AnimatorItem item = new AnimatorItem();
            JSONObject animatorJson = animatorsArray.optJSONObject(i);
            item.type = animatorJson.optString("type");
            // optString never returns null, so the switch cannot fail on a missing type. Any value
            // other than float or int leaves name, from and to null, while the timing fields below
            // are still filled.
            switch (item.type) {
                case "float":
                    item.name = animatorJson.optString("name");
                    // Float items hold RandomFloat bounds and int items hold RandomInt, so readers
                    // tell them apart by type.
                    item.from = new RandomValue.RandomFloat(animatorJson.optString("from"));
                    item.to = new RandomValue.RandomFloat(animatorJson.optString("to"));
                    break;
                case "int":
                    item.name = animatorJson.optString("name");
                    item.from = new RandomValue.RandomInt(animatorJson.optString("from"));
                    item.to = new RandomValue.RandomInt(animatorJson.optString("to"));
                    break;
                default:
                    break;
            }
            item.duration = new RandomValue.RandomInt(animatorJson.optString("duration"));
            item.delay = new RandomValue.RandomInt(animatorJson.optString("delay"));
            item.repeatCount = new RandomValue.RandomInt(animatorJson.optString("repeatCount"));
            // The interpolator is given as a fully qualified class name and created by reflection
            // through its no-argument constructor, for example
            // android.view.animation.AccelerateInterpolator. An empty name, or any failure
            // including a class that is not an Interpolator, falls back to LinearInterpolator.
            String interpolator = animatorJson.optString("interpolator");
            if (!TextUtils.isEmpty(interpolator)) {
                try {
                    item.interpolator = (Interpolator) Class.forName(interpolator).newInstance();
                } catch (Exception e) {
                    item.interpolator = new LinearInterpolator();
                }
            } else {
                item.interpolator = new LinearInterpolator();
            }
            params.animators.add(item);
        }
        return params;
    }

    /**
     * One property animation within a spec: the property name, the value type, a randomizable
     * start and end, and its own duration, delay and repeat count.
     */
    public static class AnimatorItem {
        public String name;
        public String type;
        /**
         * Raw type: holds a RandomFloat or a RandomInt depending on type, or null for other types.
         */
        public RandomValue from;
        public RandomValue to;
        public RandomValue<Integer> duration;
        public RandomValue<Integer> delay;
        public RandomValue<Integer> repeatCount;
        public Interpolator interpolator;
    }
}
