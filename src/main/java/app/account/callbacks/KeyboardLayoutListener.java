/*
 * Watches global layout changes on a create-account form. When the visible window is more than 100
 * pixels shorter than the root view, it takes that as the keyboard being up and scrolls the form
 * toward a field. The scroll is posted to the scroll view rather than run inside the layout
 * callback. The target depends first on whether the password tip container is visible, and
 * otherwise on which input holds focus.
 */
package app.account.callbacks;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;
import com.zalrolix.fpuk.R;

import app.log.Logger;

/**
 * A layout listener which scrolls to a view based on its current focus.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CreateAccountFragment fragment;

    public KeyboardLayoutListener(CreateAccountFragment createAccountFragment) {
        fragment = createAccountFragment;
    }

    @Override
    public final void onGlobalLayout() {
        Rect r = new Rect();
        // The visible display frame excludes whatever covers the window, so its height shrinks
        // when the keyboard is up.
        fragment.scrollView.getWindowVisibleDisplayFrame(r);

        int screenHeight = fragment.scrollView.getRootView().getHeight();
        // Example: a root of 2000 and a frame 1200 tall give 800, which is over the threshold. A
        // frame 1950 tall gives 50, and nothing happens.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        if (keypadHeight > 100) {
            fragment.scrollView.post(new Runnable() {
                @Override
                @SuppressLint("NonConstantResourceId")
                public final void run() {
                    // While the password tips are shown, focus is ignored and the target is the
                    // password field offset by the button container.
                    if (fragment.passwordTipContainer.getVisibility() == View.VISIBLE) {
                        if (fragment.getView() == null) {
                            Logger.e("CreateAccountFragment", "on keyboard shown, focused view = null");
                            // Without a fragment view, the fallback scrolls to just below the
                            // bottom edge of the email field.
                            fragment.scrollView.scrollTo(0, fragment.emailField.getTop() + fragment.emailField.getHeight());
                        } else {
                            CreateAccountFragment.scrollToView(fragment, fragment.getView(), fragment.buttonContainer.getTop() + fragment.passwordField.getTop());
                        }
                    } else {
                        // Without a view, an activity or a focused view there is no target, so
                        // only an error is logged.
                        if (fragment.getView() == null || fragment.getActivity() == null || fragment.getActivity().getCurrentFocus() == null) {
                            Logger.e("CreateAccountFragment", "on keyboard shown, focused view = null");
                            return;
                        }

                        View focusedView = fragment.getActivity().getCurrentFocus();
                        switch (focusedView.getId()) {
                            // Name field tops are offset by informationContainer's top. For
                            // example, a container at 300 and a field at 40 scroll to 340.
                            case R.id.edtLastname:
                                CreateAccountFragment.scrollToView(fragment, fragment.getView(), fragment.informationContainer.getTop() + fragment.lastNameField.getTop());
                                break;
                            case R.id.edtFirstname:
                                CreateAccountFragment.scrollToView(fragment, fragment.getView(), fragment.informationContainer.getTop() + fragment.firstNameField.getTop());
                                break;
                            case R.id.edtEmail:
                                CreateAccountFragment.scrollToView(fragment, fragment.getView(), focusedView.getTop());
                                break;

                            // The password and invite-code fields share one target: the focused
                            // view's top plus buttonContainer's top. Any other focused id scrolls
                            // nothing.
                            case R.id.edtPassword:
                            case R.id.edtInviteCode:
                                CreateAccountFragment.scrollToView(fragment, fragment.getView(), focusedView.getTop() + fragment.buttonContainer.getTop());
                                break;
                        }
                    }
                }
            });
        }
    }
}
