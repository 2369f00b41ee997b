// Stand-in for the ByteDance Pangle ad SDK's TTInteractionAd (com.bytedance.sdk.openadsdk), which is not served.
// A blank interstitial: showing it reports shown, then dismissed, on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TTInteractionAd {

    private AdInteractionListener listener;

    TTInteractionAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity) {
        final AdInteractionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onAdShow();
                    l.onAdDismiss();
                }
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
