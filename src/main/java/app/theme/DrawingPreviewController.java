/*
 * Loads animation specs once through AnimatorParams and, on each showPreview call, builds a
 * DrawableGroup from them at the given point and attaches it to a DrawingPreviewPlacerView.
 * showPreview does nothing until setResource or setSource has loaded specs and setPlacerView has
 * supplied a view. Each group gets this object as its parent and is tracked in drawables.
 * onChildFinished releases and detaches one finished group, while recycleDrawables releases and
 * forgets every tracked one. reset drops the loaded specs so later showPreview calls return early.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.baidu.simeji.IMEManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrawingPreviewController implements GroupListener {

    /**
     * Copy-on-write, so onChildFinished can remove entries while other code iterates the list
     * without a ConcurrentModificationException.
     */
    private final List<Drawable> drawables = new CopyOnWriteArrayList<>();
    private Context context;
    private List<AnimatorParams> animators;

    private int sourceType;
    private String sourceName;
    private DrawingPreviewPlacerView placerView;
    /**
     * Reused buffer for the placer view's window position, later overwritten with the touch point
     * relative to the placer.
     */
    private int[] location = new int[2];

    public void recycleDrawables() {
        for (int i = 0; i < drawables.size(); i++) {
            Drawable drawable = drawables.get(i);
            if (drawable instanceof DrawableGroup) {
                ((DrawableGroup) drawable).release();
            }
        }
        drawables.clear();
    }

    public void setPlacerView(DrawingPreviewPlacerView placer) {
        this.placerView = placer;
    }

    public void showPreview(int[] centerCoords, int sx, int sy) {

        if (animators == null || animators.size() == 0) {
            return;
        }
        if (placerView == null) {
            return;
        }
        placerView.getLocationInWindow(location);
        // Converts centerCoords from window coordinates to coordinates relative to the placer
        // view; a center at (300, 900) with the placer at (0, 600) becomes (300, 300).
        location[0] = centerCoords[0] - location[0];
        location[1] = centerCoords[1] - location[1];
        DrawableGroup drawableGroup = null;
        // 0: raw resource, 1: file path, 2: asset path
        switch (sourceType) {
            case 0: {
                // Only the y value that Coordinates.getY takes from the converted point is added
                // to sy; sx is passed unchanged.
                drawableGroup = DrawableGroup.createFromSpecs(context, animators, sx, sy + Coordinates.getY(location));
                break;
            }
            case 1: {
                // File and asset groups are built with IMEManager.app and sourceName rather than
                // the stored context.
                drawableGroup = DrawableGroup.createFromFiles(IMEManager.app, sourceName, animators, sx, sy + Coordinates.getY(location));
                break;
            }
            case 2: {
                drawableGroup = DrawableGroup.createFromAssets(IMEManager.app, sourceName, animators, sx, sy + Coordinates.getY(location));
                break;
            }
        }
        // An unknown sourceType leaves the group null, and nothing is shown.
        if (drawableGroup != null) {
            drawableGroup.setParent(this);
            addDrawable(placerView, drawableGroup);
        }
    }

    private void addDrawable(ViewGroup viewGroup, DrawableGroup drawableGroup) {
        // A group is tracked only when the view is a DrawingPreviewPlacerView, which keeps
        // drawables in step with what the view holds.
        if (viewGroup instanceof DrawingPreviewPlacerView) {
            drawables.add(drawableGroup);
            ((DrawingPreviewPlacerView) viewGroup).addPreviewDrawable(drawableGroup);
        }
    }

    public void setResource(int resourceId, Context context) {
        this.sourceType = 0;
        this.animators = AnimatorParams.loadFromResource(context, resourceId);
        this.context = context;
    }

    /**
     * Types 1 and 2 load from a file or an asset. Any other value is stored, but the previously
     * loaded animators and sourceName are kept.
     */
    public void setSource(String name, String path, int sourceType) {
        this.sourceType = sourceType;
        switch (this.sourceType) {
            case 1: {
                this.animators = AnimatorParams.loadFromFile(path);
                this.sourceName = name;
                break;
            }
            case 2: {
                this.animators = AnimatorParams.loadFromAssets(IMEManager.app, path);
                this.sourceName = name;
                break;
            }
        }
    }

    /**
     * sourceType and placerView are kept; with animators null, showPreview returns immediately
     * until a source is set again.
     */
    public void reset() {
        this.animators = null;
        this.context = null;
        this.sourceName = null;
    }

    public List<AnimatorParams> getAnimatorParams() {
        return animators;
    }

    /**
     * Callback for a finished child: releases a DrawableGroup, stops tracking it and removes it
     * from the placer view.
     */
    @Override
    public void onChildFinished(final Drawable drawable) {
        if (drawable instanceof DrawableGroup) {
            ((DrawableGroup) drawable).release();
        }
        drawables.remove(drawable);
        placerView.removePreviewDrawable(drawable);
    }
}
