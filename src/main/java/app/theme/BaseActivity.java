/*
 * Base screen that wraps each subclass's layout inside a shared frame under an action bar.
 * onCreate inflates the base layout, wires the action bar's back icon, then moves the
 * android.R.id.content id from the window's content view onto the inner main frame, so lookups by
 * that id land in the frame. Each setContentView overload replaces the frame's children and then
 * calls two empty hooks for subclasses. A stopped flag is set in onSaveInstanceState and onStop
 * and cleared in onStart and onResume, and onBackPressed does nothing while it is set. An optional
 * receiver forwards home-key system-dialog broadcasts to a listener.
 */
package app.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.widget.ActionbarView;
import com.keyboard.lezhuan.R;

public abstract class BaseActivity extends FragmentActivity {
    private ActionbarController actionBar;
    public LinearLayout rootLayout;
    private FrameLayout mainFrame;

    protected HomeKeyReceiver homeKeyReceiver;
    protected HomeKeyListener homeKeyListener;
    private boolean isStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStopped = false;
        // Must run before the first setContentView, which initBaseLayout makes next; the framework
        // rejects window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Order matters: the base layout must exist before the action bar and frame lookups can
        // find their views.
        initBaseLayout();
        initActionBar();
        initRootLayout();
    }

    private void initActionBar() {
        ActionbarView actionbarView = findViewById(R.id.action_bar);
        actionBar = new ActionbarController(actionbarView);
        actionBar.setIconClickListener(actionBarClickListener);
        actionBar.setIcon(getResources().getDrawable(R.drawable.actionbar_back_drawable));
    }

    private void initRootLayout() {
        // Clearing the id on the window's own content view first keeps two views from sharing
        // android.R.id.content once mainFrame takes it.
        findViewById(android.R.id.content).setId(0);
        rootLayout = findViewById(R.id.root_layout);
        mainFrame = findViewById(R.id.main_frame);
        mainFrame.setId(android.R.id.content);
    }

    /**
     * Dispatches on the clicked view's id, so only the left icon and the right icon react and any
     * other view is ignored.
     */
    private final View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.action_bar_icon) {
                onActionBarBackClicked();
            } else if (id == R.id.action_bar_right_icon) {
                onActionBarRightClicked();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // After onSaveInstanceState or onStop, the back press is dropped rather than passed to the
        // framework.
        if (!isStoppedState()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration is opt-in through registerHomeKeyReceiver; the null check inside makes this
        // a no-op when it never ran.
        unregisterHomeKeyReceiver();
        IMEManager.watch(this);
        if (TestConfig.testMode) {
            InputMethodLeakFixer.clearServedView(this);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the action bar title in step with setTitle; relies on actionBar having been built
        // in onCreate.
        actionBar.setTitle(title);
    }

    public void setActionBarTitle(String title) {
        actionBar.setTitle(title);
    }

    /**
     * An override may use another base layout, but it must still contain action_bar, root_layout
     * and main_frame, because onCreate looks them up right after.
     */
    protected void initBaseLayout() {
        setContentViewInternal(R.layout.layout_base_activity);
    }

    /**
     * Goes straight to the framework's setContentView and skips this class's overloads, which
     * would put the layout into mainFrame while it is still null.
     */
    protected void setContentViewInternal(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Inflating with a null parent means the root's layout_ attributes are not turned into params;
     * the view then replaces whatever mainFrame held.
     */
    @Override
    public void setContentView(int layoutResID) {
        View contentView = View.inflate(this, layoutResID, null);
        mainFrame.removeAllViews();
        mainFrame.addView(contentView);
        onPostSetContent();
        onPostSetContentView();
    }

    @Override
    public void setContentView(View view) {
        mainFrame.removeAllViews();
        mainFrame.addView(view);
        onPostSetContent();
        onPostSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mainFrame.removeAllViews();
        mainFrame.addView(view, params);
        onPostSetContent();
        onPostSetContentView();
    }

    /**
     * Called after every content swap, just before onPostSetContentView; both do nothing by
     * default.
     */
    protected void onPostSetContent() {

    }

    public ActionbarController getActionbarController() {
        return actionBar;
    }

    protected void onPostSetContentView() {

    }

    /**
     * Routing through onBackPressed means the stopped-state guard also applies to the action bar's
     * back icon.
     */
    public void onActionBarBackClicked() {
        onBackPressed();
    }

    public void onActionBarRightClicked() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State can be saved before onStop, so the flag is raised here as well.
        isStopped = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        isStopped = true;
        super.onStop();
    }

    public boolean isStoppedState() {
        return isStopped;
    }

    /**
     * The receiver is kept in homeKeyReceiver so that onDestroy can unregister it.
     */
    protected void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    private void unregisterHomeKeyReceiver() {
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }


    protected void setHomeKeyListener(HomeKeyListener listener) {
        homeKeyListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);

    }

    /**
     * As an inner class it reads the activity's current homeKeyListener when a broadcast arrives;
     * the listener is called only when the "reason" extra is "homekey".
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    if (homeKeyListener != null) {
                        homeKeyListener.onHomeKeyPressed(context, intent);
                    }
                }
            }
        }
    }

    public interface HomeKeyListener {
        public void onHomeKeyPressed(Context context, Intent intent);
    }

}
