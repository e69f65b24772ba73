/*
 * Clickable text span on the create-account screen that opens the privacy policy page in the
 * common web view activity, titled with the localized privacy tab label.
 */
package app.account.callbacks;

import android.text.style.ClickableSpan;
import android.view.View;

import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;
import com.zalrolix.fpuk.R;

import account.ApiUrls;
import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

public final class PrivacyLinkSpan extends ClickableSpan {
    public final CreateAccountFragment fragment;

    public PrivacyLinkSpan(CreateAccountFragment createAccountFragment) {
        fragment = createAccountFragment;
    }

    @Override
    public final void onClick(View view) {
        // A detached fragment has no activity to start from, so the click is ignored.
        if (fragment.getActivity() != null) {
            ActivityMenus.StartCommonWebViewActivity(fragment.getActivity(), ApiUrls.urlForStaticPage("privacy_policy.php"), LocaleHelper.getString(R.string.TXT_TAB_PRIVACY));
        }
    }
}
