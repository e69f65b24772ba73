/*
 * Builds a My Order springboard row with a PB link. The badge, the inner link view and the
 * subtitle are hidden whenever they exist. The container is shown, and given a fixed full-width
 * height, only when isLinkVisible() holds. That needs the remote config flag, a logged-in account
 * and AccountManager.isNewToPB() all to be true, with no locale check.
 */
package app.account.callbacks;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import account.AccountManager;
import account.RemoteConfig;

import app.springboard.PbSpringboardItem;

public final class PBMyOrderLinkHolder extends PbSpringboardItem {
    public PBMyOrderLinkHolder(ViewGroup viewGroup) {
        // The first superclass argument is passed as null.
        super(null, viewGroup);
    }

    @Override
    public final void updateNewBadge() {
        View view = container;
        if (view == null) {
            return;
        }
        view.findViewById(R.id.TextView_springboard_new).setVisibility(View.GONE);
    }

    @Override
    public final void updateLinkVisibility() {
        View view = linkView;
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    @Override
    public final void updateSubtitle() {
        View view = container;
        if (view == null) {
            return;
        }
        // The subtitle is looked up inside the container, and a layout without it is skipped.
        view = (TextView) view.findViewById(R.id.TextView_sub_title);
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    @Override
    public final void updateContainerVisibility() {
        if (container == null) {
            return;
        }
        if (!isLinkVisible()) {
            // Visibility follows isLinkVisible() and must be recomputed when login state or remote
            // config changes.
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void updateLayout() {
        if (container == null) {
            return;
        }
        // A hidden link leaves the current layout params as they are.
        if (isLinkVisible()) {
            Resources resources = PurpleRainApp.getLastInstance().getResources();
            // getDimension returns pixels as a float and the cast truncates it. Example: 54dp at
            // density 1.5 gives 81px.
            container.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) resources.getDimension(R.dimen.dp_54)));
        }
    }

    @Override
    public final boolean isLinkVisible() {
        // The conditions short-circuit from left to right, so the account checks run only when the
        // remote flag is on.
        return RemoteConfig.showPBLinkInMyOrder() && AccountManager.hasLogin() && AccountManager.isNewToPB();
    }
}
