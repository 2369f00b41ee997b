package app.theme;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 解决输入法内存泄漏的问题
 */

public class InputMethodLeakFixer {
    /**
     * Scanned in this order. The names must match InputMethodManager's own fields. A missing name
     * lands in the catch and the scan moves on.
     */
    private static String[] viewFieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};

    /**
     * Clears the fields [mCurRootView, mServedView, mNextServedView] of InputMethodManager
     * whose view belongs to the given context; stops at the first view of another context.
     *
     * @param context the instance of caller.
     */
    public static void clearServedView(Context context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        for (int i = 0; i < viewFieldNames.length; i++) {
            String viewFieldName = viewFieldNames[i];
            try {
                // getDeclaredField looks only at the runtime class itself, not its superclasses.
                Field field = imm.getClass().getDeclaredField(viewFieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                Object view = field.get(imm);
                // A null field is skipped and the scan continues.
                if (view != null && view instanceof View) {
                    View v = (View) view;
                    // Compared by identity. The first view owned by another context ends the whole
                    // scan and leaves later fields untouched.
                    if (v.getContext() == context) {   // 被InputMethodManager持有引用的context是想要目标销毁的
                        field.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是目标context，停止处理
                        return;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
