/*
 * Keeps an animated theme background, a FitBitmapDrawable from its DynamicHost, in step with key
 * input. prepare() subscribes to KEY_START and KEY_FINISH and starts playback if the input view is
 * already showing. Each event posts to the main handler, where KEY_START restarts the animation
 * from its first frame and KEY_FINISH stops it. release() unsubscribes, stops and recycles the
 * drawable, and the released flag makes any start or stop already posted do nothing.
 */
package app.theme;

import android.graphics.drawable.Drawable;

import com.baidu.simeji.ISimejiObserver;
import com.baidu.simeji.SimejiIME;

public class DynamicFeatureController implements ISimejiObserver, PauseController {
    /**
     * Pauses the current theme's animation when the theme is a DynamicHost with dynamic playback
     * on; the runnable is static, so it acts on whatever theme is current when it runs.
     */
    private static Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            SkinTheme theme = ThemeManager.getInstance().getCurrentTheme();
            if (theme != null && theme instanceof DynamicHost) {
                DynamicHost host = (DynamicHost) theme;
                if (host.isDynamicEnabled()) {
                    host.getController().pause();
                }
            }
        }
    };
    private DynamicHost host;
    /**
     * Volatile because runnables posted to the main handler read it after prepare or release may
     * have changed it.
     */
    private volatile boolean released;

    public DynamicFeatureController(final DynamicHost host) {
        this.host = host;
    }

    public void prepare() {
        KeyboardLog.logDebugTagged("DynamicFeatureController", "prepare");
        // Cleared here so a controller can be prepared again after release.
        released = false;
        // Nothing is subscribed when dynamic playback is off; release() checks the same flag
        // before unsubscribing.
        if (host.isDynamicEnabled()) {
            SimejiEventDispatcher.getInstance().addObserver(this, EventType.KEY_START);
            SimejiEventDispatcher.getInstance().addObserver(this, EventType.KEY_FINISH);
            SimejiIME ime = InputViewController.getInstance().getIme();
            if (ime != null && ime.isInputViewShown()) {
                // Starts right away when the input view is already shown, rather than waiting for
                // the next key event.
                start();
            }
        }
    }

    @Override
    public void pause() {
        pauseOrResume(true);
    }

    public void release() {
        KeyboardLog.logDebugTagged("DynamicFeatureController", "release");
        released = true;
        if (host.isDynamicEnabled()) {
            SimejiEventDispatcher.getInstance().removeObserver(this, EventType.KEY_START);
            SimejiEventDispatcher.getInstance().removeObserver(this, EventType.KEY_FINISH);
            stop();
            // The drawable is stopped before it is recycled.
            final Drawable drawable = host.getDrawable();
            if (drawable != null && drawable instanceof FitBitmapDrawable) {
                ((FitBitmapDrawable) drawable).recycle();
            }
        }
    }

    private void start() {
        KeyboardLog.logDebugTagged("DynamicFeatureController", "start");
        final Drawable drawable = host.getDrawable();
        if (drawable != null && drawable instanceof FitBitmapDrawable) {
            final FitBitmapDrawable fitBitmapDrawable = (FitBitmapDrawable) drawable;
            // Rewinds before starting so every key start plays the animation from its first frame.
            fitBitmapDrawable.seekTo(0);
            fitBitmapDrawable.start();
        }
    }

    private void stop() {
        KeyboardLog.logDebugTagged("DynamicFeatureController", "stop");
        final Drawable drawable = host.getDrawable();
        if (drawable != null && drawable instanceof FitBitmapDrawable) {
            ((FitBitmapDrawable) drawable).stop();
        }
    }

    private void pauseOrResume(final boolean pause) {
        KeyboardLog.logDebugTagged("DynamicFeatureController", "pauseOrResume pause: " + pause);
        final Drawable drawable = host.getDrawable();
        if (drawable != null && drawable instanceof FitBitmapDrawable) {
            final FitBitmapDrawable fitBitmapDrawable = (FitBitmapDrawable) drawable;
            if (pause) {
                fitBitmapDrawable.pause();
            } else {
                fitBitmapDrawable.start();
            }
        }
    }

    @Override
    public void onEvent(final EventType type) {
        KeyboardLog.logDebugTagged("DynamicFeatureController", "onDispose: " + type);
        if (type == EventType.KEY_START) {
            dispatchStartOrStop(true);
        } else if (type == EventType.KEY_FINISH) {
            dispatchStartOrStop(false);
        }
    }

    private void dispatchStartOrStop(final boolean start) {
        // The decision is made when the posted runnable runs, not when the event arrives, so an
        // event followed by release() is dropped.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!released && host.isDynamicEnabled()) {
                    if (start) {
                        start();
                    } else {
                        stop();
                    }
                }
            }
        });
    }
}
