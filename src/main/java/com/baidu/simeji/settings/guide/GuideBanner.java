/*
 * A banner that pages through guide images in a ViewPager, with dot indicators, a caption and
 * timed auto-scrolling. setContent picks one of two layouts. With a theme URI and a non-empty
 * sticker list, it shows the stickers over the theme background in the theme pager (TYPE_B).
 * Otherwise it shows the three built-in guide images with captions (TYPE_A). populate then builds
 * one dot per image, installs the adapter, a fixed-duration scroller and a page listener, and
 * starts the auto-scroll task on a shared Handler. With more than one image, the adapter reports
 * Integer.MAX_VALUE pages and maps each page back by modulo, so paging wraps around.
 */
package com.baidu.simeji.settings.guide;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.keyboard.lezhuan.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.theme.CancellableRunnable;
import app.theme.ResourceUtils;
import app.theme.ThemeStyler;

public class GuideBanner extends RelativeLayout {

    private final int[] guideImages = new int[]{
        R.drawable.guide_one,
        R.drawable.guide_two,
        R.drawable.guide_three
    };
    /**
     * Captions matched to guideImages by page index in TYPE_A. TYPE_B leaves textIds empty, so no
     * caption shows.
     */
    private final int[] guideTexts = new int[]{
            R.string.keyboard_guide_free_stickers,
            R.string.keyboard_guide_custom_emoji,
            R.string.keyboard_guide_colorful_themes,
            R.string.keyboard_guide_gif_input
    };

    private List<Uri> imageUris = new ArrayList<>();
    private Context context;
    private TextView belowText;
    private LinearLayout dotsContainer;
    private ViewPager viewPager;
    private List<ImageView> dotViews;
    /**
     * Empty by default, so TYPE_B pages show an empty caption. setContent assigns guideTexts here
     * only for TYPE_A.
     */
    private int[] textIds = new int[0];

    private int bannerType;
    private View phoneFrame;

    private boolean autoScrollEnabled;
    /**
     * Time of the last page change, or of populate. The auto-scroll task waits until a full
     * interval has passed since then.
     */
    protected long lastInteractionTime;
    private final static long AUTO_SCROLL_INTERVAL = 3 * 1000;
    private ViewPager themeViewPager;
    private static final int TYPE_A = 201;
    private static final int TYPE_B = 200;
    private ImageView typeBBg;
    private ImageView themeBg;
    private Uri themeBgUri;
    private SimpleDraweeView bgImageView;
    private Handler handler = new Handler();
    /**
     * Each run advances one page only if at least 3000 ms have passed since the last page change,
     * then reposts for the remaining time. For example, a change 1200 ms ago means no advance and
     * a repost in 1800 ms, while a change 3500 ms ago means an advance and a repost in 3000 ms.
     * With zero or one image it never advances but keeps reposting.
     */
    private CancellableRunnable autoScrollTask = new CancellableRunnable() {
        @Override
        public void run() {
            if (!isCancelled() && autoScrollEnabled) {
                long lastDelay = AUTO_SCROLL_INTERVAL;
                long now = System.currentTimeMillis();
                long invervalSinceInteractions = now - lastInteractionTime;
                if (viewPager != null && adapter != null && adapter.getRealCount() > 1) {
                    if (invervalSinceInteractions >= AUTO_SCROLL_INTERVAL) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    lastDelay = AUTO_SCROLL_INTERVAL;
                }
                long nextDelay = 0;
                if (invervalSinceInteractions < AUTO_SCROLL_INTERVAL) {
                    nextDelay = AUTO_SCROLL_INTERVAL - invervalSinceInteractions;
                } else {
                    nextDelay = lastDelay;
                }
                // The task reposts itself, so it keeps running until it is cancelled or
                // autoScrollEnabled turns false.
                handler.postDelayed(this, nextDelay);
            }
        }
    };
    private BannerPagerAdapter adapter;

    public GuideBanner(Context context) {
        this(context, null);
    }

    public GuideBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public void setDefaultContent() {
        setContent(null, null);
    }

    public void setContent(Uri themeUri, ArrayList<Uri> stickerList) {
        // TYPE_B needs all three: a theme URI, a non-null list and at least one sticker. Anything
        // else, including the nulls from setDefaultContent, falls back to TYPE_A.
        if (themeUri != null && stickerList != null && stickerList.size() != 0) {
            themeBgUri = themeUri;
            bannerType = TYPE_B;
            // Images are appended to imageUris, so setContent should run once per banner. A second
            // call would add pages and dots on top of the existing ones.
            imageUris.addAll(stickerList);
        } else {
            bannerType = TYPE_A;
            for (int id : guideImages) {
                imageUris.add(ResourceUtils.getResourceUri(context, id));
            }
            textIds = guideTexts;
        }
        populate();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_guide_banner, this, true);
        contentView.findViewById(R.id.guide_bannner_layout);
        dotsContainer = contentView.findViewById(R.id.guide_dots);
        viewPager = contentView.findViewById(R.id.guide_view_pager);
        belowText = contentView.findViewById(R.id.guide_text_below);
        typeBBg = contentView.findViewById(R.id.type_b_bg);
        themeBg = contentView.findViewById(R.id.imv_theme_bg);
        themeViewPager = contentView.findViewById(R.id.guide_view_pager_theme);
        phoneFrame = contentView.findViewById(R.id.imv_phone_frame);
        // The caption and dots start visible. setGuideAData hides them along with the pager.
        belowText.setVisibility(View.VISIBLE);
        dotsContainer.setVisibility(View.VISIBLE);

    }

    private void populate() {
        if (bannerType == TYPE_B) {
            // TYPE_B switches the pager reference to the theme pager, so the adapter, scroller and
            // listener below attach to it instead of the default pager.
            viewPager = themeViewPager;
            phoneFrame.setVisibility(View.VISIBLE);
            themeBg.setVisibility(View.VISIBLE);
            themeBg.setImageURI(themeBgUri);
        }
        // The dots sit higher above the bottom in TYPE_B (183 dp) than in TYPE_A (178 dp).
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dotsContainer.getLayoutParams();
        if (bannerType == TYPE_B)
            params.bottomMargin = ThemeStyler.dpToPx(context, 183);
        else
            params.bottomMargin = ThemeStyler.dpToPx(context, 178);

        dotViews = new ArrayList<ImageView>();
        int size = imageUris.size();
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The dot margins are raw pixels, not dp: 10 on each side on small screens and 18
            // otherwise.
            if (isSmallScreen()) {
                lp.rightMargin = 10;
                lp.leftMargin = 10;
            } else {
                lp.rightMargin = 18;
                lp.leftMargin = 18;
            }
            dotsContainer.addView(dot, lp);
            dotViews.add(dot);
            // Called once per dot with the first index, so the text matches the first page.
            setGuideBelowTextView(0);
            // Marks only dot 0 as selected, matching the pager's starting page.
            updateIndicator(i, 0, dot, R.drawable.guide_indicator_select_a, R.drawable.guide_indicator_no_select_a);
        }

        adapter = new BannerPagerAdapter(getContext());
        int realCount = adapter.getRealCount();
        // With no images, the whole banner is invisible and the pager below is set to GONE.
        setVisibility(realCount > 0 ? View.VISIBLE : View.INVISIBLE);

        if (handler != null) {
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
        }
        // Keeps up to three pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(3);
        try {
            // replace the pager's scroller to use a fixed scroll duration
            Field mScroller;
            // Uses reflection on the ViewPager's private mScroller field. If the field is missing
            // or the set fails, the exception is printed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext(), new DecelerateInterpolator(2.0f));
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setVisibility(realCount > 0 ? View.VISIBLE : View.GONE);
        viewPager.setAdapter(adapter);
        // Counts as an interaction, so the first auto-advance waits a full interval.
        lastInteractionTime = System.currentTimeMillis();
        // Starting at realCount * 1000 puts the pager far from 0, so it can also be swiped
        // backward. For example, with 3 images it starts at 3000, and 3000 % 3 = 0 shows the first
        // image.
        viewPager.setCurrentItem(realCount > 1 ? realCount * 1000 : 0, false);
        viewPager.addOnPageChangeListener(new PageChangeListener());


        startAutoScroll();
    }

    public void setGuideAData() {
        viewPager.setVisibility(View.GONE);
        belowText.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.GONE);

    }

    private void setGuideBelowTextView(int p) {
            belowText.setTextColor(0xffffffff);

        // An index past the end of textIds clears the caption. This always happens in TYPE_B,
        // where textIds is empty.
        if (textIds == null || (p >= textIds.length))
            belowText.setText("");
        else
            belowText.setText(textIds[p]);

    }

    private void updateIndicator(int count, int position, ImageView dots, int resId1, int resId2) {
        // Draws resId1 for the dot whose index equals the selected position and resId2 for every
        // other dot.
        if (count == position) {
            dots.setImageResource(resId1);
        } else {
            dots.setImageResource(resId2);
        }
    }

    @SuppressWarnings("deprecation")
    public boolean isSmallScreen() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int bWidth = wm.getDefaultDisplay().getWidth();
        // A screen counts as small only at one of these exact display widths on API 19 (KitKat) or
        // lower. Any other width, or a newer release, returns false.
        if (480 == bWidth || 540 == bWidth || 720 == bWidth || 1080 == bWidth) {
            if (Build.VERSION.SDK_INT <=Build.VERSION_CODES.KITKAT ) {
                return true;
            }
        }
        return false;

    }

    public void setCurrentItem(int currentItem) {
        if (viewPager != null) {
            viewPager.setCurrentItem(currentItem, false);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Codes 0, 1 and 2 are ViewPager's SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING and
            // SCROLL_STATE_SETTLING.
            switch (arg0) {
                case 1: // dragging
                    // Touch dragging pauses auto-scroll; settling or idle turns it back on.
                    autoScrollEnabled = false;
                    break;
                case 0: // idle
                case 2: // settling
                    // Restarts only when a drag paused auto-scroll. Removing any queued run first
                    // avoids stacking a new post on top of a pending one.
                    if (!autoScrollEnabled) {
                        handler.removeCallbacks(autoScrollTask);
                        startAutoScroll();
                    }
                    break;
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Maps the virtual position back to an image; for example, position 3004 with 3 images
            // gives 1. Recording the time here makes auto-scroll wait a full interval after any
            // page change, including its own.
            int count = arg0 % imageUris.size();
            lastInteractionTime = System.currentTimeMillis();
            for (int i = 0; i < dotViews.size(); i++) {
                setGuideBelowTextView(count);
                ImageView dot = dotViews.get(i);
                updateIndicator(i, count, dot, R.drawable.guide_indicator_select_a, R.drawable.guide_indicator_no_select_a);
            }
        }

    }

    class BannerPagerAdapter extends PagerAdapter {
        protected Context context;

        public BannerPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            int realCount = getRealCount();
            // More than one image reports Integer.MAX_VALUE pages for wrap-around paging. Zero or
            // one image reports the real count.
            return realCount > 1 ? Integer.MAX_VALUE : realCount;
        }

        public int getRealCount() {
            return imageUris.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override@SuppressWarnings("deprecation")
        public Object instantiateItem(ViewGroup container, int position) {
            // Reduces the virtual position to an image index, which requires at least one image.
            int realPos = position % getRealCount();
            View viewRoot = ((LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_guide_bg, null);
            // bgImageView is one shared field, so it ends up referring to the view of the most
            // recently created page.
            GuideBanner.this.bgImageView = viewRoot.findViewById(R.id.guide_bg_item);
            // Fresco loads the image URI into the page, reusing the view's previous controller and
            // auto-playing animated images.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imageUris.get(realPos))
                    .setOldController(GuideBanner.this.bgImageView.getController())
                    .setAutoPlayAnimations(true).build();
            bgImageView.setController(controller);
            container.addView(viewRoot);
            return viewRoot;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }
    }

    public class FixedDurationScroller extends Scroller {

        /**
         * This 600 ms is used for every scroll, in place of whatever duration the pager requests.
         */
        private int scrollDuration = 600;

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }



        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    private void startAutoScroll() {
        autoScrollEnabled = true;
        // Sets autoScrollEnabled before posting; otherwise the task's first run would stop without
        // reposting.
        handler.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling makes the next run see isCancelled, so it exits without reposting.
        autoScrollTask.cancel();
    }
}
