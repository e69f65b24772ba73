/*
 * Shows the wallet help overlay, then stores "hasShowWalletHelpOverlay" as true in
 * PreferenceStore.
 */
package app.photos2;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

import app.common.PreferenceStore;

public final class ShowWalletHelpRunnable implements Runnable {
    public final SelectSizeActivity activity;

    public ShowWalletHelpRunnable(SelectSizeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        SelectSizeActivity activity = this.activity;
        activity.showWalletHelpOverlay();
        // The flag is written only after showWalletHelpOverlay returns, so a throw there leaves it
        // unset.
        PreferenceStore.instance().putBoolean("hasShowWalletHelpOverlay", true);
    }
}
