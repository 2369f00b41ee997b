/*
 * Callback for the guide step a user tapped, 1 or 2.
 */
package app.theme;

public interface GuideStepListener {
    void onStepSelected(int step);
}
