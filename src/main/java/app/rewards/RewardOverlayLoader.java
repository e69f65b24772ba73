/*
 * Promo overlay dialog whose content URL is the overlay_url of the reward it was built with, read
 * each time getUrl is called.
 */
package app.rewards;

import androidx.fragment.app.FragmentActivity;

import app.common.PromoOverlayDialog;

public final class RewardOverlayLoader extends PromoOverlayDialog {
    public Reward reward2;

    public RewardOverlayLoader(FragmentActivity activity, Reward reward) {
        super(activity);
        reward2 = reward;
    }

    @Override
    public String getUrl() {
        return reward2.overlayUrl;
    }
}
