/*
 * Opens the terms or privacy page in the shared web view activity. The page is chosen by comparing
 * linkType with the localized link labels. The click does nothing unless the view's context is an
 * Activity, and a linkType matching neither label also does nothing.
 */
package app.account.callbacks;

import android.app.Activity;
import android.view.View;

import com.alnoro.jallator.workflow.pages.account.PrivacyAndTermsView;
import com.zalrolix.fpuk.R;

import account.ApiUrls;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.webpage.WebPageHelper;

public final class TermsPrivacyClickListener implements View.OnClickListener {
    public final PrivacyAndTermsView view;
    public final String linkType;

    public TermsPrivacyClickListener(PrivacyAndTermsView view, String linkType) {
        this.view = view;
        this.linkType = linkType;
    }

    @Override
    public final void onClick(View v) {
        // instanceof is already false for null, so the context check alone decides whether the
        // cast below is allowed.
        if (view.getContext() != null && view.getContext() instanceof Activity) {
            // The comparison uses LocaleHelper strings, so linkType must come from the same
            // localized resource to match.
            if (LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS).equals(linkType)) {
                // Only the page title differs by locale. US uses TXT_TERMS_SETTING, other locales
                // use TXT_TAB_TERMS, and all of them load the same terms URL.
                if (LocaleHelper.isUS()) {
                    ActivityMenus.StartCommonWebViewActivity((Activity) view.getContext(), WebPageHelper.termsPageUrl(), LocaleHelper.getString(R.string.TXT_TERMS_SETTING));
                } else {
                    ActivityMenus.StartCommonWebViewActivity((Activity) view.getContext(), WebPageHelper.termsPageUrl(), LocaleHelper.getString(R.string.TXT_TAB_TERMS));
                }
            } else if (LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY).equals(linkType)) {
                // The privacy page URL is built by ApiUrls from a static page name, not taken from
                // WebPageHelper.
                ActivityMenus.StartCommonWebViewActivity((Activity) view.getContext(),
                        ApiUrls.urlForStaticPage("privacy_policy.php"),
                        LocaleHelper.getString(R.string.TXT_TAB_PRIVACY));
            }
        }
    }
}
