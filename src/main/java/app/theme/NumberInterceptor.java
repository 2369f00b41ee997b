/*
 * Handles a number key action and returns whether it was intercepted.
 */
package app.theme;

public interface NumberInterceptor {
    boolean intercept();
}
