package app.theme;

/**
 * Something that can show a shimmering effect.
 */
public interface Shimmerable {

    /**
     * ShimmerAnimator starts at once when this is true and otherwise waits for the setup callback.
     */
    boolean isRunning();

    void setShimmering(boolean shimmering);

    void setAnimationSetupCallback(ShimmerDrawer.SetupCallback callback);
}
