/*
 * Inserts a picked emoji into the editor and gives tap feedback. commitEmoji records use of text
 * that is exactly one emoji, sends the text through the input controller, releases a key and
 * notifies the session's event listener. When global is true it also pushes the item to the recent
 * pages. The scale animation runs on the tapped view even with no controller. measureEmoji and
 * isEmojiCodePoint classify text by UTF-16 unit and code point ranges.
 */
package app.theme;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.util.animationinterceptor.EasingFunction;

public class EmojiClicker {
    public static void commitEmoji(InputController handler, final String item, View view, String key) {
        // Same as the full form with global true.
        commitEmoji(handler, item, view, key, true);
    }

    /**
     * With global false, RecentEmojiPages.pushItem is skipped; the emoji pages pass false and push
     * the base emoji themselves.
     */
    public static void commitEmoji(InputController handler, final String item, View view, String key, boolean global) {
        // Only text made of exactly one emoji is recorded as used
        int type = measureEmoji(item);
        // item must not be null, since measureEmoji reads its length. Example: U+1F600 alone is
        // two chars and measures 2, so it is recorded; followed by a letter it still measures 2
        // against a length of 3, so it is not.
        if (type > 0 && type == item.length())
            TaskExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    EmojiMenuDbHelper.getInstance(IMEManager.app).recordEmojiUse(item);
                }
            }, true);

        if (handler != null) {
            // In test mode the timer spans text input, key release, listener notification and the
            // recent push.
            if (TestConfig.testMode) {
                Bundle bundle = new Bundle();
                bundle.putString("wordType", "emoji");
                TimeTracker.startTimer("event_click_word", bundle);
            }
            if (handler instanceof KeyEventHandler) {
                ((KeyEventHandler) handler).inputText(item, false, true);
            } else {
                handler.onTextInput(item);
            }
            handler.onReleaseKey(-17, false);
            InputEventListener listener = InputViewController.getInstance().getIme().getInputSession().getEventListener();
            if (null != listener) {
                listener.onInput();
            }
            if (global) {
                RecentEmojiPages.getInstance().pushItem(item);
            }
            if (TestConfig.testMode) {
                TimeTracker.endTimer("event_click_word", null);
            }
        }
        if (view != null) {
            view.startAnimation(createClickAnimation(item));
        }
    }

    private static AnimationSet createClickAnimation(String key) {
        return createScaleAnimation(key, 1.1f, 1.1f);
    }

    public static AnimationSet createScaleAnimation(String item, float startX, float startY) {
        AnimationSet animSet = new AnimationSet(false);
        // Both axes scale from 1 to startX about the center, and items of at most two chars use
        // startY instead. Example: (1.2f, 1.1f) grows a surrogate-pair emoji to 1.1 and a
        // four-char flag to 1.2.
        if (item.length() <= 2) {
            startX = startY;
        }
        Animation scale = new ScaleAnimation(1f, startX, 1f, startX,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        scale.setStartOffset(0);
        scale.setInterpolator(EasingFunction.EMOJI_SCALE);
        animSet.addAnimation(scale);
        return animSet;
    }

    // Number of chars taken by the emoji at the start of the text, or -1 if it doesn't start with one
    public static int measureEmoji(String code) {
        int len = code.length();
        int i = 0;
        if (i < len) {
            char ch = code.charAt(i);
            // A high surrogate of these three values must be followed by a low surrogate, DC00 to
            // DFFF, or the text is rejected.
            if (ch == 0xD83C || ch == 0xD83D || ch == 0xD83E) {
                if (++i < len) {
                    ch = code.charAt(1);
                    if (ch < 0xDC00 || ch > 0xDFFF)
                        return -1;
                    if (++i < len) {
                        ch = code.charAt(2);
                        // A zero-width joiner after the pair gives 3, whatever follows it.
                        if (ch == 0x200D) {
                            return 3;
                        } else if (ch == 0xD83C) {
                            if (++i < len) {
                                ch = code.charAt(3);
                                if (ch >= 0xDDE6 && ch <= 0xDDFF)
                                    return 4;
                            }
                        }
                    }
                    return 2;
                }
                return -1;
            }
            if (ch == 0x00A9 || ch == 0x00AE || (ch >= 0x2000 && ch <= 0x32FF))
                return 1;
            return -1;
        }
        return -1;
    }

    /**
     * Example: 0x2764 falls in 2600 to 27BF, and any code point from 0x10000 up is accepted, so
     * both give true; 0x41 gives false.
     */
    public static boolean isEmojiCodePoint(int cp) {
        return (cp >= 0x2600 && cp <= 0x27BF)
                || cp == 0x303D
                || cp == 0x2049
                || cp == 0x203C
                || (cp >= 0x2000 && cp <= 0x200F)
                || (cp >= 0x2028 && cp <= 0x202F)
                || cp == 0x205F
                || (cp >= 0x2065 && cp <= 0x206F)
                || (cp >= 0x2100 && cp <= 0x214F)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x25A0 && cp <= 0x25FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0x2900 && cp <= 0x297F)
                || (cp >= 0x3200 && cp <= 0x32FF)
                || (cp >= 0xD800 && cp <= 0xDFFF)
                || (cp >= 0xE000 && cp <= 0xF8FF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp >= 0x10000;
    }
}
