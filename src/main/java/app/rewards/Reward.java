/*
 * Holds one reward entry parsed from a server JSON object, plus its derived display state.
 * convertRewards reads each field defensively: null or missing strings become empty strings,
 * missing ints become 0 with perk_id becoming -1, and flags accept either "1" or "true".
 * rewardStatus is derived from the redeemed and earned flags, and isNewUnseen combines the
 * server's show_new flag with a per-account stored preference. Instances are Serializable and
 * compare equal by name alone.
 */
package app.rewards;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;

import account.AccountManager;

import app.common.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public final class Reward implements Serializable {
    public int perkId;
    public String name;
    public String badgeUrl;
    public String badgeName;
    public String wallpaper;
    public String badgeDescription;
    public int buttonType;
    public int buttonFunction;
    public String buttonText;
    public String buttonUri;
    public boolean showNew;
    public boolean redeemed;
    public boolean earned;
    public String dateAccomplished;
    public String dateRedeemed;
    public String pushNotification;
    public String pushUri;
    public String overlayUrl;

    /**
     * Derived in convertRewards, where redeemed wins over earned: earned and redeemed both true
     * give 3, earned alone gives 2, neither gives 1.
     */
    public int rewardStatus = 1;//1:locked ,2:earned ,3:redeemed

    /**
     * Fixed so serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 8381360244487938335L;

    public boolean inviteEarn;

    public String promoCode;

    public static Reward convertRewards(JSONObject jsonObject) {
        Reward reward = new Reward();
        reward.perkId = jsonObject.optInt("perk_id", -1);
        // isNull is tested first because optString on a JSON null returns the text "null" rather
        // than the fallback.
        reward.name = jsonObject.isNull("name") ? "" : jsonObject.optString("name", "");
        int type = jsonObject.optInt("type");
        String val = jsonObject.isNull("val") ? "" : jsonObject.optString("val", "");
        int count = jsonObject.optInt("count");
        String startTime = jsonObject.isNull("start_time") ? "" : jsonObject.optString("start_time", "");
        String endtime = jsonObject.isNull("end_time") ? "" : jsonObject.optString("end_time", "");
        reward.badgeUrl = jsonObject.isNull("badge_url") ? "" : jsonObject.optString("badge_url", "");
        reward.badgeName = jsonObject.isNull("badge_name") ? "" : jsonObject.optString("badge_name", "");
        reward.wallpaper = jsonObject.isNull("wallpaper") ? "" : jsonObject.optString("wallpaper", "");
        reward.badgeDescription = jsonObject.isNull("badge_description") ? "" : jsonObject.optString("badge_description", "");
        reward.buttonType = jsonObject.optInt("button");
        reward.buttonFunction = jsonObject.optInt("button_function");
        reward.buttonText = jsonObject.isNull("button_text") ? "" : jsonObject.optString("button_text", "");
        reward.buttonUri = jsonObject.isNull("button_uri") ? "" : jsonObject.optString("button_uri", "");
        // Accepts numeric and boolean encodings alike: "1" or "true" give true, anything else,
        // including a missing key or "yes", gives false.
        reward.showNew = "1".equals(jsonObject.optString("show_new")) || "true".equals(jsonObject.optString("show_new"));
        boolean isLocked = "1".equals(jsonObject.optString("is_locked")) || "true".equals(jsonObject.optString("is_locked"));
        reward.earned = "1".equals(jsonObject.optString("is_earned")) || "true".equals(jsonObject.optString("is_earned"));
        reward.redeemed = "1".equals(jsonObject.optString("is_redeemed")) || "true".equals(jsonObject.optString("is_redeemed"));
        reward.dateAccomplished = jsonObject.isNull("date_accomplished") ? "" : jsonObject.optString("date_accomplished", "");
        reward.dateRedeemed = jsonObject.isNull("date_redeemed") ? "" : jsonObject.optString("date_redeemed", "");
        reward.pushNotification = jsonObject.isNull("push_notification") ? "" : jsonObject.optString("push_notification", "");
        reward.pushUri = jsonObject.isNull("push_uri") ? "" : jsonObject.optString("push_uri", "");
        reward.overlayUrl = jsonObject.isNull("overlay_url") ? "" : jsonObject.optString("overlay_url", "");
        if (!reward.redeemed) {
            if (reward.earned) {
                reward.rewardStatus = 2;
            } else {
                reward.rewardStatus = 1;
            }
        } else {
            reward.rewardStatus = 3;
        }

        reward.inviteEarn = AppUtils.optBoolean(jsonObject, "is_invite_earn", false);
        // No fallback is passed here, so a missing key still yields optString's empty string.
        reward.promoCode = jsonObject.isNull("promo_code") ? "" : jsonObject.optString("promo_code");
        return reward;
    }

    /**
     * True only when the server marked the reward new and the stored per-account flag is absent or
     * true.
     */
    public boolean isNewUnseen() {
        if (showNew) {
            RewardsManager rewardsManager = RewardsManager.getInstance();
            String name = this.name;
            return PurpleRainApp.getLastInstance().findItem("AccountInfo").getBoolean(
                    AccountManager.getEmail() + "#$#" + name,
                    true);
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Reward)) {
            return false;
        }
        Reward reward = (Reward) obj;
        // Only name is compared, so two rewards with the same name but different perk ids are
        // equal; convertRewards never leaves name null.
        return this.name.equals(reward.name);
    }
}
