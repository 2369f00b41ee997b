/*
 * Parses a JSON array into a mutable list with Gson, and returns an empty list when Gson yields
 * null, as it does for null input.
 */
package app.theme;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JsonUtils {

    public static <T> List<T> fromJsonList(String response, Class<T[]> clazz) {

        Gson gson = new Gson();

        T[] arr = gson.fromJson(response, clazz);
        if (arr == null) {
            return new ArrayList<T>();
        }
        return new ArrayList<>(Arrays.asList(arr));
    }
}
