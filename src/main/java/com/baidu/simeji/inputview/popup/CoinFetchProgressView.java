/*
 * Shows a strip of three coins over a particle progress bar and turns a filled bar into coins that
 * the user can tap for a server reward. Each time the bar reaches its maximum, the listener raises
 * a lit-coin count kept in MainProcessPrefs. It resets the bar while fewer than three coins are
 * lit, then plays the pop, spin and shake animations. Tapping a lit coin runs requestTask, which
 * fetches a task token and then either diverts to the treasure box on a share play or submits the
 * hashed token, shows the coin dialog and grays the last lit coin. The token from a tapped
 * collection is held in a field, persisted on detach, and later spent once by redeemTaskToken
 * through requestTaskWithToken.
 */
package com.baidu.simeji.inputview.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.baidu.simeji.SimejiApplication;
import com.baidu.simeji.api.bean.TaskTokenResponse;
import com.baidu.simeji.inputview.candidate.CandidateMenuView;
import com.baidu.simeji.ui.dialog.NormalDialogActivity;
import com.baidu.simeji.ui.dialog.TreasureBoxFullscreenActivity;
import com.keyboard.lezhuan.R;

import java.util.HashMap;
import java.util.Random;

import app.theme.ApiClient;
import app.theme.TaskApi;
import app.theme.TaskCoinResponse;
import app.theme.DownloadManager;
import app.theme.StatsReportHelper;
import app.theme.CalendarDays;
import app.theme.InputViewController;
import app.theme.MainProcessPrefs;
import app.theme.KeyboardLog;
import app.theme.HashUtils;
import app.theme.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its own three coin views. The lit count lives in preferences
 * rather than a field, so a rebuilt keyboard view shows the same coins.
 */
public class CoinFetchProgressView extends ConstraintLayout implements View.OnClickListener {
    private static final String TAG = "CoinFetchProgressView";
    private int pendingCoinCount = 0;
    private ParticleEffectProgressBarView progressBar;
    private ImageView coinView1, coinView2, coinView3;

    private View lightView1, lightView2, lightView3;

    private Random random;

    /**
     * Set by onTokenReceived during a tapped collection and kept after its success. It is saved
     * and restored across detach and attach, then consumed and cleared by redeemTaskToken.
     */
    private String currentTaskToken;

    public CoinFetchProgressView(Context context) {
        super(context);
        initRandom();
    }

    public CoinFetchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRandom();
    }

    public CoinFetchProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRandom();
    }

    private void initRandom() {
        random = new Random();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups must happen here, after inflation, because every later method assumes
        // these views exist. The listener is bound only after setupCoinViews has put the bar back
        // to 0.
        progressBar = findViewById(R.id.coin_fetch_progress_bar);
        coinView1 = findViewById(R.id.coin_fetch_1);
        coinView2 = findViewById(R.id.coin_fetch_2);
        coinView3 = findViewById(R.id.coin_fetch_3);
        lightView1 = findViewById(R.id.coin_fetch_light_1);
        lightView2 = findViewById(R.id.coin_fetch_light_2);
        lightView3 = findViewById(R.id.coin_fetch_light_3);
        setupCoinViews();
        bindProgressListener();
    }

    /**
     * 设置金币相关view的显示状态
     */
    private void setupCoinViews() {
        // Starts from all-gray coins and hidden lights, then re-lights coins from the stored
        // count. bringToFront moves each coin to the end of the draw order, so it draws above
        // overlapping siblings such as the light views.
        progressBar.setProgress(0);
        coinView1.setImageResource(R.drawable.ic_coin_gray);
        coinView2.setImageResource(R.drawable.ic_coin_gray);
        coinView3.setImageResource(R.drawable.ic_coin_gray);
        coinView1.setOnClickListener(this);
        coinView2.setOnClickListener(this);
        coinView3.setOnClickListener(this);
        coinView1.bringToFront();
        coinView2.bringToFront();
        coinView3.bringToFront();
        lightView1.setVisibility(View.INVISIBLE);
        lightView2.setVisibility(View.INVISIBLE);
        lightView3.setVisibility(View.INVISIBLE);
        lightCoinsForCount();
    }

    /**
     * 根据当前金币数量设置亮起金币，在key board view 创建的时候会用到
     */
    private void lightCoinsForCount() {
        // The cases fall through: a count of 3 lights coins 3, 2 and 1, and a count of 2 lights
        // coins 2 and 1. A count of 0, or any other value, leaves every coin gray.
        switch (getCurrentCoinLightedCount()) {
            case 3:
                coinView3.setImageResource(R.drawable.ic_coin);
            case 2:
                coinView2.setImageResource(R.drawable.ic_coin);
            case 1:
                coinView1.setImageResource(R.drawable.ic_coin);
            default:
                break;
        }
    }

    /**
     * 设置进度条值变化监听，当当前progress 达到最大值时 ，进度条归零，并且亮起一个金币
     */
    private void bindProgressListener() {
        // Replaces whatever listener the bar held. It is called both from onFinishInflate and from
        // onAttachedToWindow.
        progressBar.setmProgressChangeListener(new ParticleEffectProgressBarView.ProgressChangeListener() {
            @Override
            public void onProgressChanged(View view, int progress, int maxValue) {
                // Only an exact hit on the maximum counts, and only while fewer than three coins
                // are lit. At three the bar is left full, so further fills change nothing until
                // resetLastCoin clears a coin.
                if (progress == maxValue) {
                    if (getCurrentCoinLightedCount() < 3) {
                        //当前未完全点亮
                        //点亮金币
                        increaseCoinLightedCount();
                        //本周期进度条归零
                        if (getCurrentCoinLightedCount() < 3) {
                            ((ParticleEffectProgressBarView) view).setProgress(0);
                        }
                        //播放亮起金币动画
                        int coinLightedCount = getCurrentCoinLightedCount();
                        // The count is read again after the increment. For example, with one coin
                        // lit, a full bar gives 2: the bar goes back to 0, coin 2 animates, and no
                        // red envelope is considered because that only happens at 1.
                        onCoinLightedCountChanged(coinLightedCount);
                        playCoinAnimation(coinLightedCount);
                    }
                }
            }
        });
    }

    /**
     * 增加亮起硬币个数
     */
    private void increaseCoinLightedCount() {
        // Clamped at 3, and trackShowEvent is reported only when the stored count actually grows.
        int count = getCurrentCoinLightedCount();
        if (count < 3) {
            MainProcessPrefs.putInt3(SimejiApplication.getInstance(), "key_keyboard_current_coin_lighted_count", count + 1);
            trackShowEvent();
        }
    }

    /**
     * 获取当前点亮金币个数
     * 如果keyboard view重建，可用从preferences中获取最近一次保存的值
     */
    private int getCurrentCoinLightedCount() {
        // Every read and write of the count goes through this key. The default of 0 means all
        // coins are gray on a first run.
        return MainProcessPrefs.getInt3(SimejiApplication.getInstance(), "key_keyboard_current_coin_lighted_count", 0);
    }

    /**
     * 减少点亮金币个数
     */
    private void decreaseCoinLightedCount() {
        // Never goes below 0, so calling this with no coin lit leaves the count at 0.
        int count = getCurrentCoinLightedCount();
        if (count > 0) {
            MainProcessPrefs.putInt3(SimejiApplication.getInstance(), "key_keyboard_current_coin_lighted_count", count - 1);
        }
    }

    /**
     * 点亮金币个数发生变化
     */
    private void onCoinLightedCountChanged(int coinLightedCount) {
        showRedEnvelopeIfNeeded(coinLightedCount);
    }

    /**
     * 隐藏最后一个金币，当点击金币之后获取奖励，从最后一个点逆向熄灭
     */
    private void resetLastCoin() {
        // Grays the highest lit coin, not the one tapped, then decrements. Only at 3 is the bar
        // reset, because the listener left it full there. For example, collecting with 3 lit drops
        // the count to 2, and the bar restarts at 0 so it can fill toward coin 3 again.
        int count = getCurrentCoinLightedCount();
        if (count != 0) {
            switch (count) {
                case 3:
                    coinView3.setImageResource(R.drawable.ic_coin_gray);
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                    break;
                case 2:
                    coinView2.setImageResource(R.drawable.ic_coin_gray);
                    break;
                case 1:
                    coinView1.setImageResource(R.drawable.ic_coin_gray);
                    break;
                default:
                    //do nothing
            }
            decreaseCoinLightedCount();
        }
    }

    //每天最多显示一次红包
    private void showRedEnvelopeIfNeeded(int coinLightedCount) {
        // This runs only when the first coin lights, and at most once per day as
        // CalendarDays.isSameDay judges it against the saved time.
        if (coinLightedCount == 1) {
            long lastTime = MainProcessPrefs.getLong3(this.getContext(), "key_keyboard_coin_fetch_last_show_red_envelope_animation", 0L);
            long currentTime = System.currentTimeMillis();
            if (CalendarDays.isSameDay(currentTime, lastTime)) {
                KeyboardLog.logDebugTagged("CoinFetchProgressView", "is same day , will not show red envelope animation");
            } else {
                CandidateMenuView candidateMenuView = InputViewController.getInstance().getCandidateView().getCandidateMenu();
                if (candidateMenuView != null) {
                    // nextInt(250) returns 0 to 249, so the amount shown ranges from 50 to 299.
                    candidateMenuView.showRedEnvelopeTip(String.valueOf(new Random().nextInt(250) + 50));
                    // The day is recorded only when the candidate menu exists, so a missing menu
                    // lets a later first coin on the same day try again.
                    MainProcessPrefs.putLong3(this.getContext(), "key_keyboard_coin_fetch_last_show_red_envelope_animation", currentTime);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        KeyboardLog.logDebugTagged(TAG, "onAttachedToWindow()");
        super.onAttachedToWindow();
        if (progressBar != null) {
            // onDetachedFromWindow drops the listener, so a re-attached strip binds it again.
            bindProgressListener();
        }
        // Reloads the token and bar progress written by the last detach.
        restoreState();
    }

    @Override
    protected void onDetachedFromWindow() {
        KeyboardLog.logDebugTagged(TAG, "onDetachedFromWindow()");
        super.onDetachedFromWindow();
        if (progressBar != null) {
            progressBar.setmProgressChangeListener(null);
        }
        saveState();
    }

    /**
     * Mirrors restoreState, which reads the same two keys on attach.
     */
    private void saveState() {
        //保存 token
        saveTaskToken();
        //保存进度条
        saveProgressBarProgress();
    }

    private void restoreState() {
        restoreTaskToken();
        restoreProgressBarProgress();
    }

    /**
     * 当view被移除的时候，保存进度条值
     */
    private void saveProgressBarProgress() {
        // Stores the raw bar value, so a recreated strip resumes mid-cycle instead of at 0.
        if (progressBar != null) {
            int progressValue = progressBar.getCurrentProgressValue();
            MainProcessPrefs.putInt3(getContext(), "key_keyboard_coin_fetch_coin_current_progress_bar_progress", progressValue);
            KeyboardLog.logDebugTagged(TAG, "save progress bar progress : " + progressValue);
        }
    }

    /**
     * 当view被添加到window 上的时候，恢复进度条值
     */
    private void restoreProgressBarProgress() {
        if (progressBar != null) {
            int progressValue = MainProcessPrefs.getInt3(getContext(), "key_keyboard_coin_fetch_coin_current_progress_bar_progress", 0);
            progressBar.setProgress(progressValue);
            KeyboardLog.logDebugTagged(TAG, "restore progress bar progress : " + progressValue);
            // Writing 0 after the read consumes the saved value. It is applied once, and an attach
            // with no detach save in between restores 0.
            MainProcessPrefs.putInt3(getContext(), "key_keyboard_coin_fetch_coin_current_progress_bar_progress", 0);
        }
    }

    //保存获取token
    private void saveTaskToken() {
        // An empty or null token is written as an empty string, so a cleared token is not loaded again.
        if (!TextUtils.isEmpty(currentTaskToken)) {
            MainProcessPrefs.putString3(getContext(), "key_keyboard_coin_fetch_current_task_token", currentTaskToken);
        } else {
            MainProcessPrefs.putString3(getContext(), "key_keyboard_coin_fetch_current_task_token", "");
        }
    }

    private void restoreTaskToken() {
        // A token already in memory wins over the stored one. The stored value is read only when
        // the field is null or empty.
        if (TextUtils.isEmpty(currentTaskToken)) {
            currentTaskToken = MainProcessPrefs.getString3(getContext(), "key_keyboard_coin_fetch_current_task_token", "");
        }
    }

    /**
     * These public accessors can be called before inflation: the setter then does nothing and the
     * getters return 0.
     */
    public void setProgressBarProgressValue(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public int getCurrentProgressBarProgressValue() {
        if (progressBar != null) {
            return progressBar.getCurrentProgressValue();
        } else {
            return 0;
        }
    }

    public int getProgressBarTotalValue() {
        if (progressBar != null) {
            return progressBar.getTotalValue();
        }
        return 0;
    }

    /**
     * 播放亮起金币动画
     *
     * @param coinCount 当前点亮金币个数
     */
    private void playCoinAnimation(int coinCount) {
        // Receives the new lit count from the progress listener. Values outside 1 to 3 play
        // nothing.
        switch (coinCount) {
            case 1:
                playFirstCoinAnimation();
                break;
            case 2:
                playSecondCoinAnimation();
                break;
            case 3:
                playThirdCoinAnimation();
                break;
            default:
                //do nothing
        }
    }

    private void playFirstCoinAnimation() {
        scaleCoin(coinView1, 0L, 500L, R.drawable.ic_coin);
        // The light starts at 500 ms, just as the 500 ms coin pop ends, and spins for 1500 ms.
        rotateLight(lightView1, 500L, 1500L);
    }

    private void playSecondCoinAnimation() {
        scaleCoin(coinView2, 0L, 500L, R.drawable.ic_coin);
        rotateLight(lightView2, 500L, 1500L);
    }

    private void playThirdCoinAnimation() {
        scaleCoin(coinView3, 0L, 500L, R.drawable.ic_coin);
        // The third coin spins all three lights. Each ends at 500 + 1500 = 2000 ms, which is the
        // start delay given to shakeCoins below.
        rotateLight(lightView1, 500L, 1500L);
        rotateLight(lightView2, 500L, 1500L);
        rotateLight(lightView3, 500L, 1500L);
        // With direction false, d is 1, so each coin moves 20 px down, back, 20 px up and back
        // over 700 ms.
        shakeCoins(2000, 700L, 200L, 20, false);
    }

    private void shakeCoins(int startDelay, long duration, long delayTime, int amplitude, boolean direction) {
        // d flips the keyframes. With direction true the coins move up first, since a negative
        // translationY moves a view up.
        int d = direction ? -1 : 1;
        AnimatorSet allAnimationSet = new AnimatorSet();
        //coin 1
        ObjectAnimator coin1Animator = ObjectAnimator.ofFloat(coinView1, "translationY", 0, d * amplitude, 0, -d * amplitude, 0);
        coin1Animator.setDuration(duration);
        coin1Animator.setStartDelay(0);
        //coin 2
        ObjectAnimator coin2Animator = ObjectAnimator.ofFloat(coinView2, "translationY", 0, d * amplitude, 0, -d * amplitude, 0);
        coin2Animator.setDuration(duration);
        coin2Animator.setStartDelay(delayTime);
        //coin 3
        ObjectAnimator coin3Animator = ObjectAnimator.ofFloat(coinView3, "translationY", 0, d * amplitude, 0, -d * amplitude, 0);
        coin3Animator.setDuration(duration);
        // Coins start at 0, delayTime and twice delayTime after the set's own delay. With the
        // values from playThirdCoinAnimation that is 2000, 2200 and 2400 ms, and the last coin
        // ends at 3100 ms.
        coin3Animator.setStartDelay(delayTime * 2);

        allAnimationSet.playTogether(coin1Animator, coin2Animator, coin3Animator);
        // Set on the AnimatorSet, the interpolator is applied to each child animator.
        allAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        allAnimationSet.setStartDelay(startDelay);
        allAnimationSet.start();
    }

    private void rotateLight(View lightView, long startDelay, long duration) {
        // The pivot comes from the measured size. Before the first layout pass that size is 0, so
        // the light would turn about its top-left corner.
        int width = lightView.getMeasuredWidth();
        int height = lightView.getMeasuredHeight();
        lightView.setPivotX(width / 2f);
        lightView.setPivotY(height / 2f);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(lightView, "rotation", 0, 360);
        rotateAnim.setDuration(duration);
        rotateAnim.setStartDelay(startDelay);
        // The light is visible only while it spins: it is shown when the delayed start fires and
        // hidden again at the end.
        rotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lightView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                lightView.setVisibility(View.VISIBLE);
            }
        });
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.start();
    }

    private void scaleCoin(ImageView imageView, long startDelay, long duration, int resId) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes use the same keyframes, so the coin flips evenly. It shrinks to 0, grows back,
        // overshoots to 1.2, dips to 0.9 and settles at 1.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", 1, 0, 1, 1.2f, 1, 0.9f, 1);
        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private boolean imageChanged = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The drawable is swapped once, on the first frame where scaleX is at or below
                // 0.2, so the change happens while the coin is almost invisible. The flag stops
                // later low frames from setting it again.
                if (value <= 0.2f && !imageChanged) {
                    imageView.setImageResource(resId);
                    imageChanged = true;
                }
            }
        });
        scaleXAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Setting the drawable again at the end guarantees the final image is resId, even
                // if no frame fell at or below 0.2 or the animation was cancelled.
                imageView.setImageResource(resId);
            }
        });
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(imageView, "scaleY", 1, 0, 1, 1.2f, 1, 0.9f, 1);
        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        // Duration set on the AnimatorSet overrides each child's own duration.
        animatorSet.setDuration(duration);
        animatorSet.setStartDelay(startDelay);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Coin k reacts only when at least k coins are lit, and every accepted tap runs the same
        // collection, which grays the highest lit coin. For example, with 2 lit, tapping coin 1 or
        // coin 2 collects and coin 2 goes gray, while tapping coin 3 does nothing.
        int lightedCount = getCurrentCoinLightedCount();
        switch (v.getId()) {
            case R.id.coin_fetch_1:
                if (lightedCount >= 1) {
                    tryCollectCoin();
                }
                break;
            case R.id.coin_fetch_2:
                if (lightedCount >= 2) {
                    tryCollectCoin();
                }
                break;
            case R.id.coin_fetch_3:
                if (lightedCount >= 3) {
                    tryCollectCoin();
                }
                break;
            default:
                //do nothing
        }
    }

    /**
     * Set in the TaskCallback's onStart and cleared in its onFinished. It is true from the moment
     * a request goes out until that request's last callback.
     */
    private boolean coinClickRunning;

    /**
     * 尝试收集金币
     * 确保在之前任务没有完成的情况下不能重复收集金币
     */
    private void tryCollectCoin() {
        // Drops taps while a request is in flight. If requestTask returns early for lack of
        // network, onStart never runs and the flag stays false.
        if (coinClickRunning) {
            KeyboardLog.logDebugTagged(TAG, "current has coin click action is running");
            return;
        }
        requestCoinReward();
        // The click is reported even when requestCoinReward stopped at the network check.
        trackClickEvent();
    }

    private void requestCoinReward() {
        // Passes horizon false, so the share branch can fire. Limit, no-network and error outcomes
        // clear currentTaskToken, while success leaves the received token for redeemTaskToken.
        requestTask(7, false, new TaskCallback() {
            @Override
            public void onStart() {
                ToastHelper.showMessageResWithIcon(SimejiApplication.getInstance(),
                        R.string.toast_text_coin_is_coming, R.drawable.ic_coin_big);
                coinClickRunning = true;
            }

            @Override
            public void onSuccess(int coin) {
                // The pending toast is cancelled on success and on the share path. The failure
                // paths show a message toast instead.
                ToastHelper.cancelToast();
                showCoinDialog(coin);
                // Runs only once a coin reward has arrived, so a failure leaves the coin lit for
                // the next tap.
                resetLastCoin();
            }

            @Override
            public void onLimitReached(int code) {
                // requestTask passes only 4001 or 4003 here. Any other code would show no toast.
                if (4001 == code) {
                    ToastHelper.showMessage(SimejiApplication.getInstance(),
                            SimejiApplication.getInstance().getString(R.string.toast_text_today_reach_to_limit));
                } else if (4003 == code) {
                    ToastHelper.showMessage(SimejiApplication.getInstance(),
                            SimejiApplication.getInstance().getString(R.string.toast_text_today_coin_count_reach_to_limit));
                }
                currentTaskToken = null;
            }

            @Override
            public void onTokenReceived(String token) {
                currentTaskToken = token;
            }

            @Override
            public void onNeedShare() {
                ToastHelper.cancelToast();
                // On the share path no token is received and resetLastCoin is not called, so the
                // coin stays lit.
                openTreasureBox();
            }

            @Override
            public void onNoNetwork() {
                ToastHelper.showMessage(SimejiApplication.getInstance(),
                        SimejiApplication.getInstance().getString(R.string.toast_text_no_network));
                currentTaskToken = null;
            }

            @Override
            public void onError() {
                ToastHelper.showMessage(SimejiApplication.getInstance(),
                        SimejiApplication.getInstance().getString(R.string.toast_text_unkonw_error));
                currentTaskToken = null;
            }

            @Override
            public void onFinished() {
                coinClickRunning = false;
            }
        });
    }

    /**
     * Spends the token saved by a tapped collection. onFinished clears it whatever the outcome, so
     * each token is used once. If the network check fails up front, no callback runs and the token
     * is kept for a later call.
     */
    public void redeemTaskToken() {
        requestTaskWithToken(8, currentTaskToken, new ProgressCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int coin) {
                NormalDialogActivity.startFetchCoinDialog(SimejiApplication.getInstance(), coin, -3);
            }

            @Override
            public void onLimitReached(int code) {
                if (4001 == code) {
                    ToastHelper.showMessage(SimejiApplication.getInstance(),
                            SimejiApplication.getInstance().getString(R.string.toast_text_today_reach_to_limit));
                } else if (4003 == code) {
                    ToastHelper.showMessage(SimejiApplication.getInstance(),
                            SimejiApplication.getInstance().getString(R.string.toast_text_today_coin_count_reach_to_limit));
                }
            }

            @Override
            public void onNoNetwork() {
                ToastHelper.showMessage(SimejiApplication.getInstance(),
                        SimejiApplication.getInstance().getString(R.string.toast_text_no_network));
            }

            @Override
            public void onRequestFailed() {
                ToastHelper.showMessage(SimejiApplication.getInstance(),
                        SimejiApplication.getInstance().getString(R.string.toast_text_unkonw_error));
            }

            @Override
            public void onFinished() {
                currentTaskToken = null;
            }
        });
    }

    /**
     * 点击分阶段收集奖励后，弹出二倍金币领取框
     *
     * @param coin 金币数量
     */
    private void showCoinDialog(int coin) {
        NormalDialogActivity.startDoubleCoinDialog(getContext(), coin, -4);
    }

    /**
     * 静默执行收集金币任务(没有交互效果)
     */
    public void requestCoinRewardSilently() {
        // Passes horizon true, so the share branch is never taken. The received token is ignored
        // and coinClickRunning is not touched, so this neither waits for nor blocks a tapped
        // collection.
        requestTask(7, true, new TaskCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int coin) {
                NormalDialogActivity.startEarnMoreDialog(SimejiApplication.getInstance(), coin, -2);
                // As with a tapped collection, a success grays the highest lit coin.
                resetLastCoin();
            }

            @Override
            public void onLimitReached(int code) {
                if (4001 == code) {
                    ToastHelper.showMessage(SimejiApplication.getInstance(),
                            SimejiApplication.getInstance().getString(R.string.toast_text_today_reach_to_limit));
                } else if (4003 == code) {
                    ToastHelper.showMessage(SimejiApplication.getInstance(),
                            SimejiApplication.getInstance().getString(R.string.toast_text_today_coin_count_reach_to_limit));
                }
                // Clears any token left by an earlier tapped collection, as the failure paths of
                // requestCoinReward do.
                currentTaskToken = null;
            }

            @Override
            public void onTokenReceived(String token) {
            }

            @Override
            public void onNeedShare() {

            }

            @Override
            public void onNoNetwork() {
                ToastHelper.showMessage(SimejiApplication.getInstance(),
                        SimejiApplication.getInstance().getString(R.string.toast_text_no_network));
                currentTaskToken = null;
            }

            @Override
            public void onError() {
                ToastHelper.showMessage(SimejiApplication.getInstance(),
                        SimejiApplication.getInstance().getString(R.string.toast_text_unkonw_error));
                currentTaskToken = null;
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void openTreasureBox() {
        TreasureBoxFullscreenActivity.start(getContext());
    }

    /**
     * Makes two chained calls: getTask for a token, then submitTask with the token's md5. Once
     * onStart has run, every branch ends with exactly one outcome callback followed by one
     * onFinished. The no-network return happens before onStart and calls no callback.
     */
    private void requestTask(final int taskId, final boolean horizon, final TaskCallback callback) {
        if (!DownloadManager.isNetworkAvailable(SimejiApplication.getInstance())) {
            ToastHelper.showMessage(SimejiApplication.getInstance(),
                    SimejiApplication.getInstance().getString(R.string.toast_text_no_network));
            return;
        }
        if (null == callback) {
            return;
        }
        callback.onStart();
        TaskApi taskApi = ApiClient.createService(TaskApi.class);
        taskApi.getTask(taskId).enqueue(new Callback<TaskTokenResponse>() {
            @Override
            public void onResponse(Call<TaskTokenResponse> call, Response<TaskTokenResponse> response) {

                if (null != response.body()) {
                    TaskTokenResponse result = response.body();
                    // The two limit flags are checked before the result body and map to 4001 and
                    // 4003. A leftCount of 0 or less also reports 4001.
                    if (result.isLimitRequest()) {
                        callback.onLimitReached(4001);
                        callback.onFinished();
                    } else if (result.isCoinLimitRequest()) {
                        callback.onLimitReached(4003);
                        callback.onFinished();
                    } else {
                        TaskTokenResponse.TaskResult taskResult = result.result;
                        if (null != taskResult) {
                            int totalCount = taskResult.totalPlayed + 1;
                            if (taskResult.leftCount <= 0) {
                                callback.onLimitReached(4001);
                                callback.onFinished();
                            } else {
                                // totalCount includes this play. totalPlayed 2 gives 3, a multiple
                                // of 3, so a tapped request diverts to onNeedShare, while
                                // totalPlayed 3 gives 4 and goes on to submit. The check
                                // totalCount > 0 excludes 0 and negative values.
                                if (totalCount > 0 && totalCount % 3 == 0 && !horizon) {
                                    callback.onNeedShare();
                                    callback.onFinished();
                                } else {
                                    //保存token
                                    String taskToken = taskResult.taskToken;
                                    // The token is handed over before submitting, so the caller
                                    // holds it even if the submit then fails.
                                    callback.onTokenReceived(taskToken);

                                    TaskApi taskApi = ApiClient.createService(TaskApi.class);
                                    taskApi.submitTask(taskId, HashUtils.md5(taskToken)).enqueue(new Callback<TaskCoinResponse>() {
                                        @Override
                                        public void onResponse(Call<TaskCoinResponse> call, Response<TaskCoinResponse> response) {
                                            // A missing body or a missing result both end in
                                            // onError.
                                            if (null != response.body()) {
                                                TaskCoinResponse.CoinResult coinResult = response.body().result;
                                                if (null != coinResult) {
                                                    int coin = coinResult.coin;
                                                    //need show a dialog
                                                    callback.onSuccess(coin);
                                                    callback.onFinished();
                                                } else {
                                                    //mean occur error
                                                    callback.onError();
                                                    callback.onFinished();
                                                }
                                            } else {
                                                //mean occur error
                                                callback.onError();
                                                callback.onFinished();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<TaskCoinResponse> call, Throwable t) {
                                            // A failed call checks connectivity again to choose
                                            // between onNoNetwork and onError.
                                            if (!DownloadManager.isNetworkAvailable(SimejiApplication.getInstance())) {
                                                callback.onNoNetwork();
                                                callback.onFinished();
                                            } else {
                                                //mean occur error
                                                callback.onError();
                                                callback.onFinished();
                                            }
                                        }
                                    });
                                }
                            }


                        } else {
                            //mean occur error
                            callback.onError();
                            callback.onFinished();
                        }
                    }
                } else {
                    callback.onError();
                    callback.onFinished();
                }
            }

            @Override
            public void onFailure(Call<TaskTokenResponse> call, Throwable t) {
                if (!DownloadManager.isNetworkAvailable(SimejiApplication.getInstance())) {
                    callback.onNoNetwork();
                    callback.onFinished();
                } else {
                    //mean occur error
                    callback.onError();
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Follows the same two steps as requestTask, but with no share branch and no handing out of
     * the fresh token. The submit carries the md5 of both the fresh token and rToken, and failures
     * report onRequestFailed.
     */
    private void requestTaskWithToken(final int taskId, final String rToken, final ProgressCallback callback) {
        if (!DownloadManager.isNetworkAvailable(SimejiApplication.getInstance())) {
            ToastHelper.showMessage(SimejiApplication.getInstance(),
                    SimejiApplication.getInstance().getString(R.string.toast_text_no_network));
            return;
        }

        if (null == callback) {
            return;
        }
        callback.onStart();
        // An empty token fails after onStart, so onFinished still runs for the caller.
        if (TextUtils.isEmpty(rToken)) {
            callback.onRequestFailed();
            callback.onFinished();
            return;
        }
        TaskApi taskApi = ApiClient.createService(TaskApi.class);
        taskApi.getTask(taskId).enqueue(new Callback<TaskTokenResponse>() {
            @Override
            public void onResponse(Call<TaskTokenResponse> call, Response<TaskTokenResponse> response) {
                if (null != response.body()) {
                    TaskTokenResponse result = response.body();
                    if (result.isLimitRequest()) {
                        callback.onLimitReached(4001);
                        callback.onFinished();
                    } else if (result.isCoinLimitRequest()) {
                        callback.onLimitReached(4003);
                        callback.onFinished();
                    } else {
                        TaskTokenResponse.TaskResult taskResult = result.result;
                        if (null != taskResult) {
                            if (taskResult.leftCount <= 0) {
                                callback.onLimitReached(4001);
                                callback.onFinished();
                            } else {
                                String taskToken = taskResult.taskToken;

                                TaskApi taskApi = ApiClient.createService(TaskApi.class);
                                taskApi.submitTaskWithRelated(taskId, HashUtils.md5(taskToken), HashUtils.md5(rToken)).enqueue(new Callback<TaskCoinResponse>() {
                                    @Override
                                    public void onResponse(Call<TaskCoinResponse> call, Response<TaskCoinResponse> response) {
                                        if (null != response.body()) {
                                            TaskCoinResponse.CoinResult coinResult = response.body().result;
                                            if (null != coinResult) {
                                                int coin = coinResult.coin;
                                                //need show a dialog
                                                callback.onSuccess(coin);
                                                callback.onFinished();
                                            } else {
                                                //mean occur error
                                                callback.onRequestFailed();
                                                callback.onFinished();
                                            }
                                        } else {
                                            //mean occur error
                                            callback.onRequestFailed();
                                            callback.onFinished();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<TaskCoinResponse> call, Throwable t) {
                                        if (!DownloadManager.isNetworkAvailable(SimejiApplication.getInstance())) {
                                            callback.onNoNetwork();
                                            callback.onFinished();
                                        } else {
                                            //mean occur error
                                            callback.onRequestFailed();
                                            callback.onFinished();
                                        }
                                    }
                                });
                            }


                        } else {
                            //mean occur error
                            callback.onRequestFailed();
                            callback.onFinished();
                        }
                    }
                } else {
                    callback.onRequestFailed();
                    callback.onFinished();
                }
            }

            @Override
            public void onFailure(Call<TaskTokenResponse> call, Throwable t) {
                if (!DownloadManager.isNetworkAvailable(SimejiApplication.getInstance())) {
                    callback.onNoNetwork();
                    callback.onFinished();
                } else {
                    //mean occur error
                    callback.onRequestFailed();
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * 专门给分阶任务中调用时的回调
     */
    interface TaskCallback {
        /**
         * Order used by requestTask: onStart first, then onTokenReceived only on the submit path,
         * then exactly one of onSuccess, onNeedShare, onLimitReached, onNoNetwork or onError, and
         * finally onFinished.
         */
        void onStart();

        void onTokenReceived(String token);

        void onSuccess(int coin);

        void onNeedShare();

        void onLimitReached(int statusCode);

        void onNoNetwork();

        void onError();

        void onFinished();
    }

    interface ProgressCallback {
        /**
         * Used by requestTaskWithToken. onRequestFailed covers an empty token as well as a missing
         * body or result.
         */
        void onStart();

        void onSuccess(int coin);

        void onRequestFailed();

        void onLimitReached(int statusCode);

        void onNoNetwork();

        void onFinished();
    }

    /**
     * Reported from increaseCoinLightedCount each time a coin lights. It uses the same event name
     * as trackClickEvent, which adds a button entry.
     */
    public void trackShowEvent() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "show");
        map.put("page", "keyboard_coin");
        StatsReportHelper.reportEventMap("keyboard_coin", map);
    }

    public void trackClickEvent() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "click");
        map.put("page", "keyboard_coin");
        map.put("button", "keyboard_coin");
        StatsReportHelper.reportEventMap("keyboard_coin", map);
    }
}
