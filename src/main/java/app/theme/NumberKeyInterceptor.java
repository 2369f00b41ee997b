/*
 * Reports to its listener according to its operation. For Add it passes both the primary and
 * secondary codes and returns false; for any other operation it passes only the primary value and
 * returns true. The listener is optional, and the return value is the same with or without one.
 */
package app.theme;

import com.baidu.simeji.keyboard.builder.number.KeyboardBuilderNumberInterceptor;
import com.keyboard.lezhuan.R;

public class NumberKeyInterceptor implements NumberInterceptor {
    private KeyboardBuilderNumberInterceptor.Operation operation;
    private int primary;
    private int secondary;
    private NumberCallback listener;

    public NumberKeyInterceptor(int primary, int secondary, KeyboardBuilderNumberInterceptor.Operation operation) {
        this.primary = primary;
        this.secondary = secondary;
        this.operation = operation;
    }

    @Override
    public boolean intercept() {
        boolean intercept = false;
        switch (operation) {
            case Add:
                if (listener != null) {
                    listener.onOperation(primary, secondary);
                }
                break;
            default:
                if (listener != null) {
                    listener.onValue(primary);
                }
                intercept = true;
                break;
        }
        return intercept;
    }

    public int getPrimary() {
        return primary;
    }

    public void setListener(NumberCallback listener) {
        this.listener = listener;
    }

    /**
     * Uses Add, so intercept reports the pair (0, number row layout resource) and never claims the
     * event.
     */
    public static NumberKeyInterceptor createDefault() {
        return new NumberKeyInterceptor(0, R.xml.rowkeys_num_row, KeyboardBuilderNumberInterceptor.Operation.Add);
    }
}
