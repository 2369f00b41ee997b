/*
 * Single pause hook; DynamicFeatureController implements it to pause its animation.
 */
package app.theme;

public interface PauseController {
    void pause();
}
