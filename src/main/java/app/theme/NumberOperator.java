/*
 * Reports to its listener according to its operation: Add reports value as a removal count and
 * returns false, while any other operation reports the text and returns true.
 */
package app.theme;

import com.baidu.simeji.keyboard.builder.number.KeyboardBuilderNumberInterceptor;

public class NumberOperator implements NumberInterceptor {
    private KeyboardBuilderNumberInterceptor.Operation operation;
    private String text;
    private int value;
    private NumberCallback listener;

    @Override
    public boolean intercept() {
        boolean intercept = false;
        // operation must be set before intercept runs, because a switch on a null enum throws
        // NullPointerException.
        switch (operation) {
            case Add:
                if (listener != null) {
                    listener.onRemove(value);
                }
                break;
            default:
                if (listener != null) {
                    listener.onText(text);
                }
                intercept = true;
                break;
        }
        return intercept;
    }

    public void setListener(NumberCallback listener) {
        this.listener = listener;
    }

    public String getText() {
        return text;
    }
}
