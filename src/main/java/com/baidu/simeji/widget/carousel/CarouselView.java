/*
 * Carousel of caller-supplied views in a BaseViewPager, with page indicators, optional wrap-around
 * cycling, timed auto-play and a leftward drag gesture on the last page. setData fills items,
 * builds one indicator per real page and installs CarouselAdapter, which hands the stored views
 * straight to the pager. onPageSelected maps wrap-around copies to their real pages and updates
 * the indicators, and onPageScrollStateChanged jumps to the mapped page once the pager settles.
 * Auto-play posts autoScrollTask on handler, whose messages return through handleMessage and post
 * the task again. setCycle or setWheel must be called before setData for cycling to shape the
 * indicators and the start page.
 */
package com.baidu.simeji.widget.carousel;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.DisplayUtil;
import app.theme.WeakHandler;

public class CarouselView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private CarouselAdapter adapter;

    private BaseViewPager viewPager;

    /**
     * Only read in onPageScrollStateChanged, which switches it back to scrollable once paging
     * settles.
     */
    private BaseViewPager scrollablePager;

    private TextView dragView;

    private List<View> items = new ArrayList<>();

    private View[] indicators;

    private int intervalTime = 5000;

    private int currentPosition = 0;

    private boolean scrolling = false;

    private boolean cycle = false;

    private boolean dragEnabled;

    private boolean autoPlay = false;

    private ViewGroup indicatorLayout;

    private WeakHandler handler;

    /**
     * Time of the last settled scroll or auto step; autoScrollTask compares it with intervalTime
     * to skip a step right after a user swipe.
     */
    private long lastScrollTime = 0;

    private int MSG_SCROLL_NEXT = 100;

    private int MSG_RESCHEDULE = 101;

    /**
     * -1 keeps the indicator layout's own background; any other value is used as a background
     * resource id.
     */
    private int indicatorColor = -1;

    private OnDragListener dragListener;

    private int dragStartX;

    private int dragOffset;

    /**
     * getContext() already works here because field initializers run after the superclass
     * constructor has set the context.
     */
    private int maxDragDistance = DisplayUtil.dpToPx(getContext(), 88);

    private int dragTriggerDistance = DisplayUtil.dpToPx(getContext(), 70);

    public interface OnDragListener {
        public void onDragTriggered();
    }

    final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null && autoPlay) {
                // e.g. with intervalTime 5000, a swipe that settled 2000 ms ago is under the 4500
                // ms threshold, so the step is skipped and the task is posted for another full
                // interval.
                if ((System.currentTimeMillis() - lastScrollTime) > (intervalTime - 500)) {
                    handler.sendEmptyMessage(MSG_SCROLL_NEXT);
                } else {
                    handler.sendEmptyMessage(MSG_RESCHEDULE);
                }
            }
        }
    };

    public CarouselView(Context context) {
        super(context);
        initView(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_cycle_viewpager_content, this);
        viewPager = view.findViewById(R.id.viewPager);
        indicatorLayout = view.findViewById(R.id.layout_viewpager_indicator);
        dragView = view.findViewById(R.id.drag_view);
        handler = new CarouselHandler(this);
    }

    public void setIndicatorPaddingBottom(int paddingSize) {
        indicatorLayout.setPadding(indicatorLayout.getPaddingLeft(),
                indicatorLayout.getPaddingTop(),
                indicatorLayout.getPaddingRight(),
                paddingSize);
    }

    private void handleMessage(Message msg) {
        // Both messages are ignored when there are no items, which ends the auto-play loop because
        // nothing posts the task again.
        if (msg.what == MSG_SCROLL_NEXT && items.size() != 0) {
            // While the user is dragging, no page change is made, but the timer below still
            // restarts.
            if (!scrolling) {
                int count = items.size() + 1;
                // With cycling and items [C, A, B, C, A], currentPosition 3 gives pos 4, the copy
                // of A; onPageSelected maps it to 1 and the idle callback jumps there without
                // animation. Without cycling, the last page wraps to 0 with an animated scroll.
                int pos = (currentPosition + 1) % items.size();
                viewPager.setCurrentItem(pos, true);
                if (pos == count) {
                    viewPager.setCurrentItem(1, false);
                }
            }
            lastScrollTime = System.currentTimeMillis();
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, intervalTime);
        } else if (msg.what == MSG_RESCHEDULE && items.size() != 0) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, intervalTime);
        }
    }

    /**
     * 设置指示器颜色
     * indicatorId 设置item背景
     */
    public void setIndicatorColor(int indicatorId) {
        this.indicatorColor = indicatorId;
    }

    /**
     * Empty data clears items, refreshes the adapter and returns early. In cycle mode the list must include one
     * wrap-around copy at each end, e.g. [C, A, B, C, A] for three pages with three indicators.
     */
    public void setData(List<? extends View> data) {
        items.clear();
        if (data.size() == 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        currentPosition = 0;
        items.addAll(data);
        int count = data.size();
        // Cycling is judged on the new items, and the two wrap-around copies get no indicator:
        // five items give three indicators.
        if (isCycleActive()) {
            indicators = new ImageView[count - 2];
        } else {
            indicators = new ImageView[count];
        }
        indicatorLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < indicators.length; i++) {
            View view = inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);

            if (indicatorColor != -1) {
                view.setBackgroundResource(indicatorColor);
            }
            indicators[i] = view;
            indicatorLayout.addView(view);
        }
        // A single page hides the indicators; a later setData with more pages does not show them
        // again, only setIndicatorVisibility does.
        if (indicators.length < 2) {
            indicatorLayout.setVisibility(View.GONE);
        }
        adapter = new CarouselAdapter();
        setIndicator(0);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);

        // Starts at index 1 when cycling, the first real page rather than its copy at 0.
        int position = isCycleActive() ? 1 : 0;
        viewPager.setCurrentItem(position);
    }

    public List<View> getData() {
        return items;
    }

    public void setIndicatorVisibility(boolean isVisible) {
        if (indicatorLayout != null) {
            if (isVisible) {
                indicatorLayout.setVisibility(View.VISIBLE);
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs at least two items, so cycle mode on a one-page list behaves like a plain pager.
     */
    public boolean isCycleActive() {
        return cycle && items.size() > 1;
    }

    public void setCycle(boolean isCycle) {
        cycle = isCycle;
    }

    /**
     * Turning auto-play on or off always enables cycling, and the first step is posted one
     * interval later.
     */
    public void setWheel(boolean isWheel) {
        autoPlay = isWheel;
        cycle = true;
        if (isWheel) {
            handler.postDelayed(autoScrollTask, intervalTime);
        }
    }

    public void setTime(int time) {
        intervalTime = time;
    }

    public BaseViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 拖拽
            scrolling = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) { // 空闲
            if (scrollablePager != null) {
                scrollablePager.setScrollable(true);
            }
            lastScrollTime = System.currentTimeMillis();
            // Settling on a wrap-around copy jumps without animation to the real page that
            // onPageSelected stored in currentPosition.
            viewPager.setCurrentItem(currentPosition, false);
            scrolling = false;
        } else { // 惯性滚动
            scrolling = false;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        int count = items.size() - 1;
        currentPosition = position;
        if (isCycleActive()) {
            // With items [C, A, B, C, A], count is 4, so position 0 maps to 3 and position 4 maps
            // to 1; the indicator index is one less, so page 3 lights indicator 2.
            if (position == 0) {
                currentPosition = count - 1;
            } else if (position == count) {
                currentPosition = 1;
            }
            position = currentPosition - 1;
        }
        setIndicator(position);
    }

    public void setScrollable(boolean scrollable) {
        viewPager.setScrollable(scrollable);
    }

    public int getCurrentPostion() {
        return currentPosition;
    }

    private void setIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setSelected(false);
        }
        if (indicators.length > position) {
            indicators[position].setSelected(true);
        }
    }

    static class CarouselHandler extends WeakHandler<CarouselView> {
        CarouselHandler(CarouselView owner) {
            super(owner);
        }

        @Override
        protected void handleOwnerMessage(CarouselView owner, Message msg) {
            // Forwards each message to the owning view's handleMessage.
            owner.handleMessage(msg);
        }
    }

    /**
     * Only the pending task is removed; autoPlay stays set, so setWheel(true) starts the loop
     * again.
     */
    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(autoScrollTask);
        }
    }

    class CarouselAdapter extends PagerAdapter {
        private CarouselAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return addItemView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View addItemView(ViewGroup container, final int position) {
            // The stored view itself is added rather than a copy, so it must not already have a
            // parent.
            View view = items.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop every page and add it again.
            return POSITION_NONE;
        }
    }

    public void setDrag(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drag handling engages only on the last index; while cycling, onPageSelected never stores
        // that index, so in practice this is the last page of a non-cycling carousel.
        if (dragEnabled && items != null && !items.isEmpty() && currentPosition == items.size() - 1) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // onTouchEvent has no ACTION_DOWN branch, so dragOffset is always measured from
                // the X recorded here.
                dragStartX = (int) ev.getRawX();
            } else if (action == MotionEvent.ACTION_MOVE) {
                dragOffset = (int) (ev.getRawX() - dragStartX);
                int scaledSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // e.g. with a touch slop of 16 px, a finger 20 px left of the start gives -20, so
                // the gesture is taken from the pager and later events come to onTouchEvent.
                if (dragOffset <= -scaledSlop) {
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (dragOffset <= -ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return true;
                }
                dragOffset = 0;
            }
            return super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragEnabled && viewPager != null && dragView != null && items != null
                && !items.isEmpty() && currentPosition == items.size() - 1) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_MOVE) {
                dragOffset = (int) (event.getRawX() - dragStartX);
                int scaledSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragOffset <= -scaledSlop) {

                    // The offset is clamped at -maxDragDistance: if that is 176 px, a 250 px
                    // leftward drag moves both views by only 176 px.
                    viewPager.setTranslationX(dragOffset < -maxDragDistance ? -maxDragDistance : dragOffset);
                    dragView.setTranslationX(dragOffset < -maxDragDistance ? -maxDragDistance : dragOffset);
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The listener fires only on release past 70 dp. Both views snap back and the drag state
                // resets regardless.
                if (action == MotionEvent.ACTION_UP && dragOffset <= -dragTriggerDistance && dragListener != null) {
                    dragListener.onDragTriggered();
                }
                viewPager.setTranslationX(0);
                dragView.setTranslationX(0);
                dragOffset = 0;
                dragStartX = 0;
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
