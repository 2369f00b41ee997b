package app.theme;

import android.content.Context;

/**
 * Looks up view ids by name, for the login SDK pages whose ids are not in this app's R.
 */
public class ResourceHelper {

    private static volatile ResourceHelper instance;
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ResourceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceHelper.class) {
                if (instance == null) {
                    instance = new ResourceHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 0 when no id has that name.
     */
    public int getId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
