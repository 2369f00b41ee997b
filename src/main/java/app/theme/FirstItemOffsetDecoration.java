/*
 * RecyclerView decoration that insets only the item at adapter position 0 by a fixed left offset
 * in pixels, leaving every other item's offsets untouched.
 */
package app.theme;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FirstItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int leftOffset;

    public FirstItemOffsetDecoration(int left) {
        this.leftOffset = left;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = leftOffset;
        }
    }
}
