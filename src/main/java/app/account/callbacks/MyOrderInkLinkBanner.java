/*
 * A springboard item that hides its new badge, link view and subtitle and shows its container only
 * while isLinkVisible holds. Visibility needs four checks together: a remote-config flag, a US
 * locale, a logged-in account, and the account still being new to ink in my orders. When the item
 * is visible, updateLayout gives the container full width and a fixed height.
 */
package app.account.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import account.AccountManager;
import account.RemoteConfig;
import app.analytics.tracking.LocaleHelper;
import app.springboard.InkSpringboardItem;

public final class MyOrderInkLinkBanner extends InkSpringboardItem {
    public MyOrderInkLinkBanner(ViewGroup viewGroup) {
        super(null, viewGroup);
    }

    @Override
    public final void updateNewBadge() {
        if (this.container != null) {
            this.container.findViewById(R.id.TextView_springboard_new).setVisibility(View.GONE);
        }
    }

    @Override
    public final void updateLinkVisibility() {
        if (this.linkView != null) {
            this.linkView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void updateSubtitle() {
        if (this.container != null) {
            TextView textView = this.container.findViewById(R.id.TextView_sub_title);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void updateContainerVisibility() {
        if (this.container != null) {
            if (isLinkVisible()) {
                this.container.setVisibility(View.VISIBLE);
            } else {
                this.container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void updateLayout() {
        // Layout params change only while the link is visible, so a hidden container keeps
        // whatever params it had before.
        if (this.container != null && isLinkVisible()) {
            // The -1 width is LinearLayout.LayoutParams.MATCH_PARENT; getDimension converts dp_54
            // to pixels, and the cast truncates any fraction.
            this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) PurpleRainApp.getLastInstance().getResources().getDimension(R.dimen.dp_54)));
        }
    }

    @Override
    public final boolean isLinkVisible() {
        // The && operators short-circuit left to right, so AccountManager is not queried when the
        // remote flag is off or the locale is not US.
        return RemoteConfig.showInkLinkInMyOrder() && LocaleHelper.isUS() && AccountManager.hasLogin() && AccountManager.isNewToInkMyOrders();
    }
}
