/*
 * Hides the keyboard window through the IME held by the InputViewController singleton, and does
 * nothing when no IME is set.
 */
package app.theme;

import com.baidu.simeji.SimejiIME;

public class ImeHelper {

    public static void closeKeyboard(){
        InputViewController vc = InputViewController.getInstance();
        SimejiIME simejiIME = vc.getIme();
        if (simejiIME!=null){
            simejiIME.hideKeyboardWindow();
        }
    }
}
