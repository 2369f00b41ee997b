package app.theme;

public interface NumberProcessor {
    /**
     * Implementations return true once they have fully taken the event.
     */
    boolean intercept();
}
