/*
 * Shows a horizontally paged menu whose pages are inflated from a fixed array of layout resources.
 * The page indicator is attached and made visible only when there is more than one page, so with
 * the single layout now listed it keeps whatever visibility the XML gives it.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.simeji.widget.CirclePageIndicator;
import com.keyboard.lezhuan.R;

public class CandidateMushroomMenuView extends RelativeLayout {
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private MenuPagerAdapter adapter;

    public CandidateMushroomMenuView(Context context) {
        this(context, null);
    }

    public CandidateMushroomMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = findViewById(R.id.gallery_banner_pager);
        indicator = findViewById(R.id.gallery_banner_indicator);
        adapter = new MenuPagerAdapter(getContext());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // Pages are counted from the layouts array, which currently holds one entry, so this
        // branch does not run until a second layout is added.
        if (adapter.getCount() > 1) {
            indicator.setVisibility(VISIBLE);
            indicator.setViewPager(pager);
        }
    }

    /**
     * Each page's inflated view is used directly as its key object. isViewFromObject compares by
     * identity, and destroyItem removes that same view from the container.
     */
    class MenuPagerAdapter extends PagerAdapter {
        private Context context;
        private final int[] layouts = {
                R.layout.layout_candidate_mushroom_menu_0
        };

        public MenuPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates without a parent so the view can be added to the pager container explicitly
            // on the next line.
            View layout = inflater.inflate(layouts[position], null, false);
            container.addView(layout);
            return layout;
        }
    }
}
