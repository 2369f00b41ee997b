// Stand-in for the ByteDance Pangle ad SDK's AdSlot (com.bytedance.sdk.openadsdk), which is not served.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    private String codeId;
    private boolean supportDeepLink;
    private int adCount = 1;
    private int nativeAdType;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private String mediaExtra;
    private int orientation;
    private String rewardName;
    private int rewardAmount;
    private String userID;

    private AdSlot() {
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setNativeAdType(int type) {
            slot.nativeAdType = type;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }

        public Builder setMediaExtra(String extra) {
            slot.mediaExtra = extra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setRewardName(String name) {
            slot.rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userID) {
            slot.userID = userID;
            return this;
        }

        /**
         * This stub's build hands back the builder's single AdSlot, so setters called after build
         * still change it, while the SDK's Builder makes a new AdSlot on each build.
         */
        public AdSlot build() {
            return slot;
        }
    }
}
