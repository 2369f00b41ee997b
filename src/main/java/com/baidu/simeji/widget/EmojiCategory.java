/*
 * Holds the symbol panel's category list, search button, add button and divider. It looks them up
 * by id once inflation finishes and hands them out through getters, which return null until
 * onFinishInflate has run.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.simeji.inputview.redpoint.RedPointCandidateView;
import com.keyboard.lezhuan.R;

import app.theme.FirstItemOffsetDecoration;

public class EmojiCategory extends FrameLayout {

    private RecyclerView categoryView;
    private ImageView imgSearch;
    private RedPointCandidateView imgAdd;
    private View dividerView;

    public EmojiCategory(Context context) {
        this(context, null);
    }

    public EmojiCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        categoryView = findViewById(R.id.symbol_view_category);
        // The decoration gets the emoji_category_padding dimension in pixels; onFinishInflate runs
        // once per inflation, so it is added once.
        categoryView.addItemDecoration(new FirstItemOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.emoji_category_padding)));
        imgSearch = findViewById(R.id.symbol_view_search);
        imgAdd = findViewById(R.id.symbol_view_add);
        dividerView = findViewById(R.id.divider);
    }

    public RecyclerView getCategoryView() {
        return categoryView;
    }

    public ImageView getImgSearch() {
        return imgSearch;
    }

    public RedPointCandidateView getImgAdd() {
        return imgAdd;
    }

    public View getDividerView() {
        return dividerView;
    }
}
