/*
 * A settings row with a seek bar. Its 0–100 progress maps to a stepped integer between a styled
 * minimum and maximum, which is shown with an optional unit and stored. Attributes are read and a
 * value is stored at construction, the stored value is loaded on attach, and the views are wired
 * on bind. Dragging updates the value and summary and plays a sample: a key-press sound for type
 * 1, a vibration for type 2. The value is saved on release, and tapping the default view resets
 * it. Every save is clamped to the range, and type 1 also saves to MultiProcessPrefs.
 */
package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import app.theme.FeedbackPlayer;
import app.theme.MultiProcessPrefs;

public class SeekBarPreferenceItem extends Preference
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * 0 adds the "ms" unit, 1 plays a key-press sound and also writes MultiProcessPrefs, and 2
     * vibrates while dragging.
     */
    private int feedbackType;
    public SeekBarPreferenceItem(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public SeekBarPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public SeekBarPreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs, defStyleAttr);
    }

    private String unit = "";

    private void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        // The getInt indexes are positions in the SeekBarPreference styleable: 0 max, 1 min, 2
        // step, 3 default, 4 feedback type.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarPreference, defStyleAttr, 0);

        minValue = a.getInt(1, 0);
        maxValue = a.getInt(0, 100);
        stepValue = a.getInt(2, 1);
        // The default falls back to the minimum, which is why min is read first.
        defaultValue = a.getInt(3, minValue);
        feedbackType = a.getInt(4, 0);

        if (feedbackType == 0) {
            unit = "ms";
        }

        // Runs on every construction except for type 1, so the stored press-sound volume is not
        // replaced when the item is built.
        if (feedbackType != 1) {
            // Must follow the min/max reads, because the overridden persistInt clamps against
            // them.
            persistInt(defaultValue);
        }

        a.recycle();
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);

        // Loads the stored value, or the default when nothing is stored. onBindView shows it.
        currentValue = getPersistedInt(defaultValue);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.pref_item_simeji_seekbar, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        summaryView = view.findViewById(android.R.id.summary);
        seekBar = view.findViewById(R.id.seek_bar);
        if (seekBar != null) {
            // The bar always runs 0 to 100 as a percentage of the range, whatever min and max are.
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(this);
            // force makes the value be re-saved, the summary filled and the bar positioned even
            // though the value has not changed.
            setValue(currentValue, true);
        }

        summaryView.setText(String.valueOf(currentValue) + unit);

        defaultView = view.findViewById(R.id.default_view);
        if (defaultView != null) {
            defaultView.setOnClickListener(this);
        }
    }

    public void setValue(int value, boolean force) {
        if (currentValue != value || force) {
            currentValue = value;
            persistInt(currentValue);
            summaryView.setText(String.valueOf(currentValue) + unit);

            if (seekBar != null) {
                // With min 0, max 500 and value 150, the percent is 150*100/500=30. Integer
                // division truncates.
                int percent = (currentValue - minValue) * 100 / (maxValue - minValue);
                seekBar.setProgress(percent);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (userSeekBarListener != null) {
            userSeekBarListener.onProgressChanged(seekBar, progress, fromUser);
        }

        // Progress set by setValue arrives with fromUser false, so it does not feed back into the
        // value.
        if (fromUser) {
            int value = progressToValue(progress);
            // Only held in memory while dragging. It is saved in onStopTrackingTouch.
            currentValue = value;
            if (summaryView != null) {
                summaryView.setText(String.valueOf(value) + unit);
            }
            switch(feedbackType) {
                case 1 :
                    AudioManager am = (AudioManager) IMEManager.app.getSystemService(Context.AUDIO_SERVICE);
                    if (am != null) {
                        // The volume is the bar fraction, so progress 50 plays at 0.5.
                        am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD,  1.0f * progress / 100);
                    }
                    break;
                case 2 :
                    // Raw progress 0–100 is passed, not the mapped value.
                    FeedbackPlayer.getInstance().vibrate(progress);
                    break;
            }
        }
    }

    private int progressToValue(int progress) {
        // Computes round((progress*(max-min)/100 + min)/step)*step. With min 0, max 500, step 10
        // and progress 33, that is 33*500/1000=16.5, rounded to 17, giving 170.
        float temp = 1.0f * progress * (maxValue - minValue) / (100  * stepValue) + 1.0f * minValue / stepValue;
        return Math.round(temp) * stepValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (userSeekBarListener != null) {
            userSeekBarListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (userSeekBarListener != null) {
            userSeekBarListener.onStopTrackingTouch(seekBar);
        }
        // Saves once when the drag ends, rather than on every move.
        persistInt(currentValue);
    }

    @Override
    protected boolean persistInt(int value) {
        // With max 500, a value of 600 is stored as 500. currentValue keeps whatever it was given.
        if (value < minValue) {
            value = minValue;
        } else if (value > maxValue) {
            value = maxValue;
        }

        if (feedbackType == 1) {
            // Type 1 writes the clamped value to MultiProcessPrefs under a fixed key as well as to
            // the preference's own storage.
            MultiProcessPrefs.putInt(getContext(), "pref_key_press_sound_volume", value);
        }

        return super.persistInt(value);
    }

    @Override
    public CharSequence getSummary() {
        // Before the row is bound, this reports the default plus unit, not the stored value.
        return summaryView != null ? summaryView.getText() : defaultValue + unit;
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
    }

    @Override
    public void onClick(View v) {
        // The default view is the only view given this click listener.
        resetToDefault();
    }

    /**
     * change value to default worth
     */
    private void resetToDefault() {
        setValue(defaultValue, true);
    }

    private TextView summaryView;
    private SeekBar seekBar;

    private int minValue;
    private int maxValue;
    private int stepValue;
    private int currentValue;
    private int defaultValue;

    private SeekBar.OnSeekBarChangeListener userSeekBarListener;
    private TextView defaultView;
}
