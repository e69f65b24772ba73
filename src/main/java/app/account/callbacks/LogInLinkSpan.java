/*
 * Clickable text span on the create-account screen that switches the sign-in activity to page 1
 * and logs an analytics tap. The link is drawn without an underline.
 */
package app.account.callbacks;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;

import app.log.AnalyticsEvents;

public final class LogInLinkSpan extends ClickableSpan {
    public final CreateAccountFragment fragment;

    public LogInLinkSpan(CreateAccountFragment createAccountFragment) {
        fragment = createAccountFragment;
    }

    @Override
    public final void onClick(View widget) {
        // Both the reference and its target are checked, so the click does nothing once the
        // activity is gone.
        if (fragment.signinActivityRef != null) {
            if (fragment.signinActivityRef.get() != null) {
                fragment.signinActivityRef.get().selectPage(1);
                AnalyticsEvents.accountSignUpScreenLogInButtonTapped();
            }
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
