/*
 * Resource lookup helpers: reading a class's static int field by reflection, mapping names to ids
 * through Resources.getIdentifier with an LRU cache, and building an android.resource Uri from an
 * id.
 */
package app.theme;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceUtils {
    /**
     * Holds up to 1500 entries, since LruCache counts each entry as 1 by default. Keys join
     * package, type and name with no separator.
     */
    private static final LruCache<String, Integer> resourceIdCache = new LruCache<>(1500);

    /**
     * 通过class 获取某个静态变量Id
     */
    public static int getStaticIntField(Class<?> clazz, final String fieldName) {
        int result = 0;
        if (TextUtils.isEmpty(fieldName)) {
            return result;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // field.get(null) works only for static fields; an instance field or a value that
            // isn't an Integer ends in the generic catch and yields 0.
            return (Integer) field.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取资源ID
     * @param type "raw"或者"drawable"或者"layout"等
     * @param name 文件名称，如："a.png"中的a
     * @return 资源Id
     */
    public static int getResourceId(Context context, String type, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        String packageName = context.getPackageName();
        String cacheKey = packageName + type + name;
        Integer id = resourceIdCache.get(cacheKey);
        if (id != null) {
            return id;
        }
        // getIdentifier returns 0 when nothing matches, and that 0 is cached too, so a missing
        // name is not looked up again until it is evicted or cleared.
        int ret = context.getResources().getIdentifier(name, type, packageName);
        resourceIdCache.put(cacheKey, ret);
        return ret;
    }
    
    public static void clearResourceCache() {
    	// Trimming to size 0 evicts every entry.
    	resourceIdCache.trimToSize(0);
    }

    /**
     * 通过资源id获取资源Uri
     */
    public static Uri getResourceUri(Context context, int resid) {
        Resources resources = context.getResources();
        return Uri.parse(new StringBuilder()
                .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .append("://")
                .append(resources.getResourcePackageName(resid))
                .append('/')
                .append(resources.getResourceTypeName(resid))
                .append('/')
                .append(resources.getResourceEntryName(resid)).toString());
    }
}
