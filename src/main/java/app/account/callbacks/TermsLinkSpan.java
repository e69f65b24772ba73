/*
 * Clickable text span that opens the terms page in the common web view activity, but only while
 * the fragment is attached. Both branches load the same URL; only the screen title differs. US
 * locales use the terms-setting label and all others use the terms tab label.
 */
package app.account.callbacks;

import android.text.style.ClickableSpan;
import android.view.View;

import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;
import com.zalrolix.fpuk.R;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.webpage.WebPageHelper;

public final class TermsLinkSpan extends ClickableSpan {
    public final CreateAccountFragment fragment;

    public TermsLinkSpan(CreateAccountFragment createAccountFragment) {
        fragment = createAccountFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            // isUS() only decides which title string is shown.
            if (LocaleHelper.isUS()) {
                ActivityMenus.StartCommonWebViewActivity(fragment.getActivity(), WebPageHelper.termsPageUrl(), LocaleHelper.getString(R.string.TXT_TERMS_SETTING));
            } else {
                ActivityMenus.StartCommonWebViewActivity(fragment.getActivity(), WebPageHelper.termsPageUrl(), LocaleHelper.getString(R.string.TXT_TAB_TERMS));
            }
        }
    }
}
