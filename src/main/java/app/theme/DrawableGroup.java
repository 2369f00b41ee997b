/*
 * Builds and hosts a set of AnimatedFrame children, one per animation spec, whose images come from
 * drawable resources, a directory or the assets, and draws them all shifted by a fixed offset.
 * Each child is started as soon as it is created and has this group as its parent. When a child
 * reports finished the group releases and drops it, and once no children remain it tells its own
 * GroupListener. Decoded file and asset images are shared through a small static cache, and each
 * frame gets its own copy.
 */
package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 管理一组帧动画，当所有帧动画结束后通知上级监听器
 */
public class DrawableGroup extends Drawable implements Drawable.Callback, GroupListener {
    private final List<AnimatedFrame> children = new ArrayList<>();
    /**
     * Shared by every group; LruCache counts entries by default, so it keeps the 5 most recently
     * used decoded bitmaps, keyed by full path.
     */
    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<>(5);
    private int offsetX, offsetY;
    private GroupListener parent;
    private boolean disposed;

    private void setOffset(final int offsetX, final int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * After release(), new children are ignored. The child's callback is set to this group so its
     * invalidations go up to whatever hosts the group.
     */
    private void addChild(final AnimatedFrame frame) {
        if (!disposed) {
            synchronized (DrawableGroup.this) {
                children.add(frame);
            }
            frame.setCallback(this);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        // The offset is undone with the opposite translate afterwards, leaving the canvas matrix
        // as the caller had it.
        canvas.translate(offsetX, offsetY);
        synchronized (DrawableGroup.this) {
            for (Drawable c : children) {
                c.draw(canvas);
            }
        }
        canvas.translate(-offsetX, -offsetY);
    }

    @Override
    public void setAlpha(final int alpha) {

    }

    @Override
    public void setColorFilter(final ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void invalidateDrawable(final Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    public void setParent(final GroupListener parent) {
        this.parent = parent;
    }

    @Override
    public void onChildFinished(final Drawable child) {
        // Non-frame children only trigger the empty check. Once disposed the list is left as is,
        // so the group no longer reports becoming empty.
        if (child instanceof AnimatedFrame) {
            ((AnimatedFrame) child).release();
            if (!disposed) {
                synchronized (DrawableGroup.this) {
                    children.remove(child);
                }
            }
        }
        synchronized (DrawableGroup.this) {
            if (children.isEmpty()) {
                notifyEmpty();
            }
        }
    }

    private void notifyEmpty() {
        if (parent != null) {
            parent.onChildFinished(this);
        }
    }

    public void release() {
        // Marks the group disposed so addChild and child removal stop, then releases each frame;
        // the children stay in the list.
        disposed = true;
        synchronized (DrawableGroup.this) {
            for (AnimatedFrame frame : children) {
                frame.release();
            }
        }
    }

    /**
     * Loads each frame's image from drawable resources through the AnimatedFrame constructor.
     * Returns null for a null or empty spec list. A frame whose image is not found is still added;
     * its null bitmap makes it report finished on draw.
     */
    public static DrawableGroup createFromSpecs(final Context context, final List<AnimatorParams> specs, final int offsetX, final int offsetY) {
        final int len = specs == null ? 0 : specs.size();
        if (len > 0) {
            final DrawableGroup group = new DrawableGroup();
            group.setOffset(offsetX, offsetY);
            for (int i = 0; i < len; i++) {
                AnimatedFrame frame = new AnimatedFrame(context, specs.get(i));
                // The parent is set before play() so the timeline's finish callback already
                // reaches the group.
                frame.setParent(group);
                frame.play();
                group.addChild(frame);
            }
            return group;
        }
        return null;
    }

    /**
     * 从文件目录和动画描述中构造出一个{@link DrawableGroup}
     *
     * @param context 上下文环境，用来获取屏幕Density
     * @param specs   帧动画列表描述
     * @return 新构造的 {@link DrawableGroup}, 可以直接通过Drawable接口控制帧动画
     */
    public static DrawableGroup createFromFiles(final Context context, final String path, final List<AnimatorParams> specs, final int offsetX, final int offsetY) {
        final int len = specs == null ? 0 : specs.size();
        if (len > 0) {
            final DrawableGroup group = new DrawableGroup();
            group.setOffset(offsetX, offsetY);
            final Random r = new Random();
            for (int i = 0; i < len; i++) {
                final AnimatorParams spec = specs.get(i);
                String newPath;
                // Image names are resolved through FileSystemUtils.findFileName against the
                // directory; with several candidate images one is chosen at random each time a
                // group is built.
                if (spec.images == null || spec.images.isEmpty()) {
                    newPath = path + File.separator + FileSystemUtils.findFileName(path + File.separator + spec.imageName);
                } else {
                    newPath = path + File.separator + FileSystemUtils.findFileName(path + File.separator + spec.images.get(r.nextInt(spec.images.size())));
                }
                Bitmap bitmap = bitmapCache.get(newPath);
                if (bitmap == null) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Images are decoded as 480 dpi (xxhdpi) art and scaled to the screen density:
                    // on a 320 dpi screen a 300 px wide image decodes to 200 px.
                    options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
                    options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                    bitmap = BitmapFactory.decodeFile(newPath, options);
                    if (bitmap != null) {
                        bitmapCache.put(newPath, bitmap);
                    }
                }
                if (bitmap != null) {
                    // Each frame gets its own ARGB_4444 copy, so the cached bitmap is not the one
                    // a frame holds. A file that fails to decode is skipped, and the group is
                    // returned even if no frame was added.
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, false);
                    final AnimatedFrame frame = new AnimatedFrame(bitmap, spec);
                    frame.setParent(group);
                    frame.play();
                    group.addChild(frame);
                }
            }
            return group;
        }
        return null;
    }

    public static DrawableGroup createFromAssets(final Context context, final String path, final List<AnimatorParams> specs, final int offsetX, final int offsetY) {
        final int len = specs == null ? 0 : specs.size();
        if (len > 0) {
            final DrawableGroup group = new DrawableGroup();
            group.setOffset(offsetX, offsetY);
            final Random r = new Random();
            for (int i = 0; i < len; i++) {
                final AnimatorParams spec = specs.get(i);
                String newPath;
                if (spec.images == null || spec.images.isEmpty()) {
                    // Asset names are used as given, without the file-name lookup done for
                    // directories.
                    newPath = path + File.separator + spec.imageName;
                } else {
                    newPath = path + File.separator + spec.images.get(r.nextInt(spec.images.size()));
                }
                Bitmap bitmap = bitmapCache.get(newPath);
                if (bitmap == null) {
                    try {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
                        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                        final InputStream in = context.getAssets().open(newPath);
                        try {
                            bitmap = BitmapFactory.decodeStream(in, null, options);
                        } finally {
                            in.close();
                        }
                        if (bitmap != null) {
                            bitmapCache.put(newPath, bitmap);
                        }
                    } catch (IOException ex) {
                        // A missing or unreadable asset leaves bitmap null, which makes the whole
                        // call return null below.
                        ex.printStackTrace();
                    }
                }
                // Unlike createFromFiles, a single image that fails to load makes this method
                // return null instead of a group.
                if (bitmap == null) {
                    return null;
                }
                bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, false);
                final AnimatedFrame frame = new AnimatedFrame(bitmap, spec);
                frame.setParent(group);
                frame.play();
                group.addChild(frame);
            }
            return group;
        }
        return null;
    }
}
