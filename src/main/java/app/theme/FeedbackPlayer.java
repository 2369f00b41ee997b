/*
 * Plays keypress feedback through a process-wide singleton. Haptics go through the Vibrator or the
 * view's own haptic feedback, key clicks through AudioManager sound effects, and named theme
 * sounds through a SoundPool. init builds the pool on a background task. The load methods then
 * queue background tasks that load an ogg file, asset or raw resource and record the returned id
 * in soundIds, where playSound looks the name up. setConfig must be given an InputContext before
 * vibration, volume or the sound toggle take effect, and pool creation and all loads are
 * serialized on the class monitor.
 */
package app.theme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FeedbackPlayer {

    /**
     * Guards only the check-and-create step in loadSoundPoolAsync; createSoundPool and the loader
     * tasks lock FeedbackPlayer.class instead.
     */
    private final static byte[] lock = new byte[]{};
    private SoundPool soundPool;
    private AudioManager audioManager;
    /**
     * Maps a sound name to its SoundPool id. It is concurrent because loader tasks write it on
     * background threads while play calls read it, and a name appears only after a load the loader
     * accepts.
     */
    private Map<String, Integer> soundIds = new ConcurrentHashMap<String, Integer>();
    private InputContext config;
    /**
     * Cached result of isSoundEnabled, recomputed only by setConfig and refreshSoundEnabled, so a
     * ringer-mode change is not seen until one of them runs.
     */
    private boolean soundEnabled;
    private Vibrator vibrator;

    /**
     * When set, its scale replaces the configured keypress volume in both playKeySound and
     * playSoundIfEnabled.
     */
    private ScaleState volumeOverride;

    public void createSoundPool(Context ctx, int streamType) {
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // Holding the class monitor stops a loader task from calling load on the old pool while it
        // is being unloaded, released and replaced.
        synchronized (FeedbackPlayer.class) {
            // destroy previous pool
            unloadSounds(true);
            // The new pool plays at most 10 streams at once on the given stream type.
            soundPool = new SoundPool(10, streamType, 0);
        }
    }

    /**
     * @param keyCode code of key that corresponds to feedback
     * @param v       the target key view
     */
    public void playKeyFeedback(int keyCode, View v) {
        // key code -32 gets no haptic feedback
        if (keyCode != -32) {
            performHaptic(v);
        }
        playKeySound(keyCode);
    }

    /**
     * False when no vibrator service has been fetched yet, since only createSoundPool sets it, or
     * when the device reports no vibrator hardware.
     */
    public boolean hasVibrator() {
        boolean opt = true;
        do {
            if (null == vibrator) {
                opt = false;
                break;
            }
            if (!vibrator.hasVibrator()) {
                opt = false;
            }
        } while (false);
        return opt;
    }

    /**
     * Exceptions from the vibrator service are printed rather than thrown, so a failed vibration
     * does not escape into key handling.
     */
    public synchronized void vibrate(long milliseconds) {
        try {
            if (vibrator != null) {
                this.vibrator.vibrate(milliseconds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike vibrate, this is not synchronized and does not catch exceptions.
     */
    public void vibrateDefault() {
        if (vibrator != null && config != null) {
            vibrator.vibrate(config.keypressVibrationDuration);
        }
    }

    /**
     * Sound is on only when a config exists, its soundOn flag is set, the audio service is
     * available and the ringer is in normal mode; silent and vibrate ringer modes turn it off.
     */
    private boolean isSoundEnabled() {
        boolean enabled;
        do {
            if (null == config) {
                enabled = false;
                break;
            }
            if (!config.soundOn || null == audioManager) {
                enabled = false;
                break;
            }
            enabled = (AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode());
        } while (false);
        return enabled;
    }

    /**
     * @param keyCode code of key that corresponds to feedback
     */
    public void playKeySound(int keyCode) {
        // Key clicks are skipped while music is playing, and also before createSoundPool has
        // fetched the audio service.
        if (audioManager != null && !audioManager.isMusicActive()) {
            if (!soundEnabled) {
                return;
            }
            // Any code not listed below keeps the standard click; for example 97 falls through the
            // switch and plays FX_KEYPRESS_STANDARD.
            int sound = AudioManager.FX_KEYPRESS_STANDARD;
            switch (keyCode) {
                case 32: // the space key
                    sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case 10: // the return key
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case -5: // the delete key
                    sound = AudioManager.FX_KEYPRESS_DELETE;
                    break;
            }
            // With neither an override nor a config, no sound effect is played at all.
            if (volumeOverride != null) {
                audioManager.playSoundEffect(sound, volumeOverride.scale);
            } else if (config != null) {
                audioManager.playSoundEffect(sound, config.keypressSoundVolume);
            }
        }
    }

    /**
     * play sound if sound effection enabled
     */
    public void playSound(String name) {
        playSoundIfEnabled(name, soundEnabled);
    }

    /**
     * Plays only names a loader has already recorded; a name that is still loading or failed to
     * load is ignored without error.
     */
    public void playSoundIfEnabled(String name, boolean settingEnabled) {
        boolean musicPlaying = (audioManager != null && audioManager.isMusicActive());
        if (!musicPlaying && soundIds.containsKey(name)) {
            int type = ThemeManager.getInstance().getCurrentThemeType();
            // theme type 3 plays regardless of the setting
            if ((type != 3) && !settingEnabled) {
                return;
            }
            // The ogg and asset loaders reject only an id of 0, so a -1 id can reach the map and
            // is screened here; the pool null check covers a play before init has finished.
            int soundId = soundIds.get(name).intValue();
            if (soundId != -1 && soundPool != null) {
                // The 0.5 default applies only without an override or a config. Both stereo
                // channels get the same volume, at priority 1, with no loop and normal playback
                // rate.
                float volume = 0.5f;
                if (volumeOverride != null) {
                    volume = volumeOverride.scale;
                } else if (config != null) {
                    volume = config.keypressSoundVolume;
                }
                soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
            }
        }
    }

    /**
     * Perform key haptic on view
     */

    public void performHaptic(View v) {
        // A non-negative duration drives the Vibrator directly, so 20 gives a 20 ms pulse. A
        // negative duration falls back to the view's keyboard-tap feedback with the system haptic
        // setting ignored.
        if (config == null || !config.vibrateOn) {
            return;
        }
        if (config.keypressVibrationDuration >= 0) {
            vibrate((long) config.keypressVibrationDuration);
        } else if (v != null) {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    public void setConfig(InputContext config) {
        this.config = config;
        // Sound enablement is recomputed here because it depends on the new config's soundOn flag.
        this.soundEnabled = isSoundEnabled();
    }

    public void refreshSoundEnabled() {
        soundEnabled = isSoundEnabled();
    }

    /**
     * load raw sound
     */
    public void loadRawSound(final Context context, final String name) {
        // The resource id is resolved on the calling thread. The outer containsKey only avoids
        // queuing a task, while the repeated check inside the lock stops two queued tasks from
        // loading the same name twice.
        final int resId = ResourceUtils.getResourceId(context, "raw", name);
        if (!soundIds.containsKey(name)) {
            TaskExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (FeedbackPlayer.class) {
                        try {
                            if (!soundIds.containsKey(name)) {
                                // If the pool does not exist yet, the exception is caught and
                                // printed and the name stays unrecorded, so a later call can try
                                // again.
                                int sound = soundPool.load(context, resId, 0);
                                // -1 or 0 is treated as failure and the name is not recorded.
                                if (sound <= 0) {
                                    throw new RuntimeException();
                                }
                                soundIds.put(name, sound);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * load convert ogg audio sound
     *
     * @param name      identifier of sound
     * @param localPath directory prefix of the sound file
     */
    public void loadOggSound(final String localPath, final String name) {
        // The path is plain concatenation, so localPath must end with a separator: "/themes/a/"
        // and "click" give "/themes/a/click.ogg".
        final String path = localPath + name + ".ogg";
        if (!soundIds.containsKey(name)) {
            TaskExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (FeedbackPlayer.class) {
                        try {
                            if (!soundIds.containsKey(name)) {
                                int sound = soundPool.load(path, 0);
                                // A zero id is treated as a failed load, so the name is left out
                                // and a later call may retry.
                                if (sound != 0) {
                                    soundIds.put(name, sound);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * load asset sound
     */
    public void loadAssetSound(final Context context, final String localPath, final String name) {
        final String path = localPath + name + ".ogg";
        if (!soundIds.containsKey(name)) {
            TaskExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (FeedbackPlayer.class) {
                        try {
                            if (!soundIds.containsKey(name)) {
                                // The path is relative to the app's assets, and the descriptor is
                                // closed in the finally block whether or not load throws.
                                AssetFileDescriptor afd = context.getAssets().openFd(path);
                                int sound;
                                try {
                                    sound = soundPool.load(afd, 0);
                                } finally {
                                    afd.close();
                                }
                                if (sound != 0) {
                                    soundIds.put(name, sound);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, true);
        }
    }

    public void clearSounds() {
        // Unloads every recorded sound but keeps the pool, so new loads can follow without another
        // createSoundPool.
        unloadSounds(false);
    }

    /**
     * The id map is cleared even when there is no pool. With forceRelease the pool is also
     * released, which createSoundPool does before building its replacement.
     */
    public void unloadSounds(boolean forceRelease) {
        Collection<Integer> values = soundIds.values();

        if (soundPool != null) {
            for (int value : values) {
                soundPool.unload(value);
            }
            if (forceRelease) {
                soundPool.release();
            }
        }
        soundIds.clear();
    }

    // single instance
    private static final FeedbackPlayer instance = new FeedbackPlayer();

    /**
     * Private, so the eagerly built instance returned by getInstance is the only one.
     */
    private FeedbackPlayer() {
    }

    /**
     * get the instance of key feed back player
     */
    public static FeedbackPlayer getInstance() {
        return instance;
    }

    /**
     * init feedback player
     */
    public static void init(Context context) {
        // Returns at once; the pool is built later on a background task, and loads that run before
        // it exists fail as the loaders describe.
        instance.loadSoundPoolAsync(context);
    }

    /**
     * The unsynchronized test skips queuing when a pool already exists, and the second test under
     * lock stops two queued tasks from both creating one. The new pool uses the ring stream.
     */
    private void loadSoundPoolAsync(final Context context) {
        if (soundPool != null) {
            return;
        }

        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (soundPool != null) {
                        return;
                    }
                    createSoundPool(context, AudioManager.STREAM_RING);
                }
            }
        }, true);
    }


}
