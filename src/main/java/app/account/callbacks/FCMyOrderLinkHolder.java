/*
 * Builds a My Order springboard row with an FC link. The new badge and subtitle are always hidden.
 * The container is shown, and given a fixed full-width height, only when isLinkVisible() holds.
 * That needs the remote config flag, the UK locale, a logged-in account and
 * AccountManager.isNewToFC() all to be true.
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

import app.analytics.tracking.LocaleHelper;
import app.springboard.FcSpringboardItem;

public final class FCMyOrderLinkHolder extends FcSpringboardItem {
    public FCMyOrderLinkHolder(ViewGroup viewGroup) {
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
        if (linkView == null) {
            return;
        }
        if (!AccountManager.hasLogin()) {
            linkView.setVisibility(View.GONE);
        } else {
            linkView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void updateSubtitle() {
        View view = container;
        if (view == null) {
            return;
        }
        // The subtitle view is looked up inside the container, and a layout without it is skipped.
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
        // Visibility follows isLinkVisible() and must be recomputed when login state, locale or
        // remote config changes.
        if (!isLinkVisible()) {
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
        // When the link is hidden, the existing layout params stay untouched.
        if (isLinkVisible()) {
            Resources resources = PurpleRainApp.getLastInstance().getResources();
            // getDimension returns pixels as a float and the cast truncates it. Example: 54dp at
            // density 2.0 gives 108px.
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.dp_54)));
        }
    }

    @Override
    public final boolean isLinkVisible() {
        // The checks short-circuit in order. When the remote config flag is off, the locale and
        // account checks are not run.
        return RemoteConfig.showFCLinkInMyOrder() && LocaleHelper.isUK() && AccountManager.hasLogin() && AccountManager.isNewToFC();
    }
}
