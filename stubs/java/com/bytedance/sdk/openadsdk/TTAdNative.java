// Stand-in for the ByteDance Pangle ad SDK's TTAdNative (com.bytedance.sdk.openadsdk), which is not served.
// A load answers on the main thread with blank ads, or with onError while TTAdSdk.setLoadFailure(true).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TTAdNative {

    /** Pangle's "no ad filled" error code. */
    static final int ERROR_NO_AD = 20001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;

    TTAdNative(Activity activity) {
        this.activity = activity;
    }

    public void loadNativeAd(final AdSlot adSlot, final NativeAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TTAdSdk.isLoadFailure()) {
                    listener.onError(ERROR_NO_AD, "no ad");
                    return;
                }
                List<TTNativeAd> ads = new ArrayList<>();
                // Never fails short: exactly max(1, adCount) blank ads come back (adCount 0 gives
                // one, adCount 3 gives three), whereas the SDK's result depends on what its server
                // fills.
                int count = Math.max(1, adSlot.getAdCount());
                for (int i = 0; i < count; i++) {
                    ads.add(new TTNativeAd());
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }

    public void loadInteractionAd(final AdSlot adSlot, final InteractionAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TTAdSdk.isLoadFailure()) {
                    listener.onError(ERROR_NO_AD, "no ad");
                    return;
                }
                listener.onInteractionAdLoad(new TTInteractionAd());
            }
        });
    }

    /**
     * Reports the ad, then (as a separate step, like the real SDK) that its video is cached.
     */
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TTAdSdk.isLoadFailure()) {
                    listener.onError(ERROR_NO_AD, "no ad");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.getRewardAmount(), adSlot.getRewardName()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached();
                    }
                });
            }
        });
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
