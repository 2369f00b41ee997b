/*
 * Lazily creates this tab source's PageAdapter and caches it weakly. The cached adapter is reused
 * until invalidatePages forces a rebuild, release drops it, or the garbage collector clears it.
 * Subclasses supply createPageAdapter.
 */
package app.theme;

import android.content.Context;

import com.baidu.simeji.inputview.convenient.ConvenientLayout;

import java.lang.ref.WeakReference;

public abstract class BaseTabSource implements TabSource {
    private boolean needsCreate = true;
    private WeakReference<PageAdapter> pageRef;

    protected abstract PageAdapter createPageAdapter(Context context, InputController callback);

    @Override
    public PageAdapter getPageAdapter(Context context, InputController callback) {
        PageAdapter adapter = null;
        // While needsCreate is set the cache is ignored, so the call after invalidatePages always
        // builds a fresh adapter.
        if (!needsCreate && pageRef != null) {
            adapter = pageRef.get();
        }
        if (adapter == null) {
            adapter = createPageAdapter(context, callback);
            // Cleared only after an adapter has been created.
            needsCreate = false;
            pageRef = new WeakReference<>(adapter);
        }
        return adapter;
    }

    @Override
    public ConvenientLayout.OnCategoryClickListener getLayoutConfig() {
        return null;
    }

    public final void invalidatePages() {
        this.needsCreate = true;
    }

    public void release() {
        if (pageRef != null) {
            pageRef.clear();
            pageRef = null;
        }
    }
}
