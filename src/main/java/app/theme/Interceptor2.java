package app.theme;

public interface Interceptor2 {
    /**
     * Implementations return true once they have fully taken the event.
     */
    boolean intercept();
}
