/*
 * Shared gating for per-slot ad loaders. The slot name is mapped to a numeric slot id, and each
 * preload or show decision reads the slot's remote config, a persisted attempt counter and network
 * state. Subclasses call canPreload before fetching and canShow before displaying. canShow resets
 * the counter once the interval allows a show, and subclasses call recordShow after each attempt,
 * so the counter holds attempts since the last allowed show. An AdCondition set through
 * setCondition replaces all these checks.
 */
package app.theme;

import android.app.Activity;

import com.baidu.simeji.IMEManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;

import java.util.HashMap;
import java.util.Map;

public class BaseAdLoader {

    protected Activity activity;
    protected TTAdNative adNative;
    protected AdSlot adSlot;
    protected String slotName;
    protected int slotId;
    protected AdCondition condition;

    /**
     * The constructor appends the slot name to each prefix, e.g. "ad_show_num_lottery_inter_slot".
     * adKeyPrefix then serves as the log tag.
     */
    protected String adKeyPrefix = "ad_";
    private String frequencyKey = "ad_frequency_";
    private String showNumKey = "ad_show_num_";

    /**
     * Maps slot name to slot id. The static block fills it once, and only the constructor reads
     * it.
     */
    private static final Map<String, Integer> slotIdMap = new HashMap<>();
    public static final int defaultSlotId = 5021621;
    public static final int lotteryInterSlotId = 921621963;
    public static final int dailySignInterSlotId = 921621913;
    public static final int doubleCoinRewardSlotId = 921621110;
    public static final int coinChestRewardSlotId = 921621613;
    public static final int missionCenterRewardSlotId = 921621977;
    public static final int bonusChestRewardSlotId = 921621974;
    public static final int typeCoinDialogSlotId = 921621461;
    public static final int doubleCoinDialogSlotId = 921621803;
    public static final int coinRewardFinishSlotId = 921621561;
    public static final int unmappedSlotId = 921621873;
    public static final int dailySignDialogSlotId = 921621870;
    public static final int lotteryResultDialogSlotId = 921621076;

    static {
        slotIdMap.put("lottery_inter_slot", lotteryInterSlotId);
        slotIdMap.put("daily_sign_inter_slot", dailySignInterSlotId);
        slotIdMap.put("double_coin_reward_slot", doubleCoinRewardSlotId);
        slotIdMap.put("coin_chest_reward_slot", coinChestRewardSlotId);
        slotIdMap.put("mission_center_reward_slot", missionCenterRewardSlotId);
        slotIdMap.put("bonus_chest_reward_slot", bonusChestRewardSlotId);
        slotIdMap.put("type_coin_dialog_slot", typeCoinDialogSlotId);
        slotIdMap.put("double_coin_dialog_slot", doubleCoinDialogSlotId);
        slotIdMap.put("coin_reward_finish_slot", coinRewardFinishSlotId);
        slotIdMap.put("daily_sign_dialog_slot", dailySignDialogSlotId);
        slotIdMap.put("lottery_result_dialog_slot", lotteryResultDialogSlotId);
    }

    public BaseAdLoader(Activity activity, String slotName) {
        this.activity = activity;
        this.adNative = AdSdkManager.getAdManager().createAdNative(activity);
        // The name must be a key of slotIdMap. An unknown name yields null, and unboxing that into
        // the int field throws NullPointerException.
        this.slotId = slotIdMap.get(slotName);
        this.slotName = slotName;

        frequencyKey += slotName;
        showNumKey += slotName;

        adKeyPrefix += slotName;
    }

    /**
     * Checks run in order: switch, interval, network. Each failure is only logged, and unlike
     * canShow the counter is never touched.
     */
    protected boolean canPreload() {
        boolean ret = false;
        AdConfigLoader.AdConfig config = AdConfigLoader.getConfig(slotName);
        if (condition != null) {
            ret = condition.canPreload();
        } else if (!config.enabled) {
            KeyboardLog.logDebugTagged(adKeyPrefix, "预拉取，开关为关");
        } else {
            KeyboardLog.logDebugTagged(adKeyPrefix, "预拉取，开关为开");
            if (!checkInterval(config)) {
                KeyboardLog.logDebugTagged(adKeyPrefix, "预拉取，间隔次数内");
            } else if (!DownloadManager.isNetworkAvailable(IMEManager.app)) {
                KeyboardLog.logDebugTagged(adKeyPrefix, "预拉取，无网络");
            } else {
                KeyboardLog.logDebugTagged(adKeyPrefix, "预拉取，间隔次数外");
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Same order as canPreload, but each failure is also reported as a fail event. Once the
     * interval allows a show, the counter is reset to zero even if the network check then fails.
     */
    protected boolean canShow() {
        boolean ret = false;
        AdConfigLoader.AdConfig config = AdConfigLoader.getConfig(slotName);
        if (condition != null) {
            ret = condition.canShow();
        } else if (!config.enabled) {
            reportAdEvent("not_enable");
            KeyboardLog.logDebugTagged(adKeyPrefix, "展示判断，开关为关");
        } else if (!checkInterval(config)) {
            reportAdEvent("interval");
            KeyboardLog.logDebugTagged(adKeyPrefix, "展示判断，间隔次数内");
        } else {
            resetShowCount();
            KeyboardLog.logDebugTagged(adKeyPrefix, "展示判断，间隔次数外");
            if (!DownloadManager.isNetworkAvailable(IMEManager.app)) {
                reportAdEvent("nonetwork");
                KeyboardLog.logDebugTagged(adKeyPrefix, "展示判断，无网络");
            } else {
                KeyboardLog.logDebugTagged(adKeyPrefix, "展示判断，有网络");
                resetShowCount();
                ret = true;
            }
        }
        return ret;
    }

    public void setCondition(AdCondition condition) {
        this.condition = condition;
    }

    public void release() {
    }

    /**
     * Allows when the counter is zero or the interval is zero; otherwise it needs count - 1 >=
     * interval. Example with interval 3: a show resets the counter, and recordShow raises it after
     * each attempt. The next attempts then see counts 1, 2 and 3, which are blocked, and 4, which
     * is allowed, so three attempts are skipped between shows.
     */
    public boolean checkInterval(AdConfigLoader.AdConfig defaultConfig) {
        boolean ret = true;
        int count = getShowCount();
        if (count != 0) {
            int interval = defaultConfig.showInterval;
            if (interval != 0) {
                DebugLog.logDebug(adKeyPrefix, "广告尝试触发次数:" + count + " , 间隔次数:" + interval + " , 是否处于间隔限制" + (count % interval == 0));
                ret = count - 1 >= interval;
            }
        }
        return ret;
    }

    /**
     * Stored under the slot's own key, so each slot counts separately.
     */
    public void recordShow() {
        int count = getShowCount() + 1;
        ProcessPrefsRouter.getInstance(IMEManager.app).putInt(showNumKey, count);
    }

    public void resetShowCount() {
        ProcessPrefsRouter.getInstance(IMEManager.app).putInt(showNumKey, 0);
    }

    private int getShowCount() {
        return ProcessPrefsRouter.getInstance(IMEManager.app).getInt(showNumKey, 0);
    }

    public void reportAdShow() {
        StatsReportHelper.reportShowPage(slotName);
    }

    protected void reportAdClick() {
        StatsReportHelper.reportClickPage(slotName);
    }

    /**
     * Every reason, such as not_enable, interval, nonetwork or noad, goes out as a fail stat
     * tagged with the slot name.
     */
    protected void reportAdEvent(String error) {
        StatsReportHelper.reportFail(slotName, error);
    }

    public void reportNoNetwork() {
        reportAdEvent("nonetwork");
    }
}
