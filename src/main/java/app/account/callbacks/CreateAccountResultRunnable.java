/*
 * Runs once a create-account request has finished. It closes the progress dialog, then chooses a
 * path from AccountManager.hasLogin() instead of from the response. On success it clears invite
 * data, uploads the push token, tracks the registration, hides the keyboard, requests merge data,
 * shows a welcome toast, and then either finishes the sign-in activity or opens an invite dialog
 * activity. On failure it picks a dialog from AccountManager's failure JSON or fail reason. The
 * finally block always clears fragment.submitting so the form can be sent again.
 */
package app.account.callbacks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import account.AccountManager;
import app.analytics.tracking.DialogActivityLauncher;
import app.analytics.tracking.LocaleHelper;
import app.analytics4.PushRegistry;
import app.common.AppLog;
import app.core.MergeApiRequester;
import app.log.AppsFlyerHelper;
import app.log.FacebookEventTracker;
import app.log.Logger;
import app.product.LoginProvider;
import app.elrebex.CompatToast;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CreateAccountResultRunnable implements Runnable {

    public final CreateAccountFragment fragment;
    public final JSONObject json;

    public CreateAccountResultRunnable(CreateAccountFragment fragment, JSONObject json) {
        this.fragment = fragment;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            // The dialog reference is nulled after dismissal so that later code does not dismiss
            // it a second time.
            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }

            if (AccountManager.hasLogin()) {
                // The json passed in is read only for the invite fields below.
                JSONObject inviteInfo = json;

                // Failures in invite clearing, push upload and tracking are swallowed, so they
                // cannot block keyboard hiding and navigation.
                try {
                    DeepLinkManager.sharedController().clearInviteData();
                    PushRegistry.uploadPushTokenDirectly(fragment.getActivity());

                    LoginProvider provider = LoginProvider.Manual;
                    FacebookEventTracker.trackRegistration(provider);
                    AppsFlyerHelper.trackRegistration(provider);
                } catch (Exception e) {
                }

                try {
                    Context context = PurpleRainApp.getLastInstance();
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(fragment.firstNameField.getWindowToken(), 0);
                    inputManager.hideSoftInputFromWindow(fragment.lastNameField.getWindowToken(), 0);
                    inputManager.hideSoftInputFromWindow(fragment.emailField.getWindowToken(), 0);
                    inputManager.hideSoftInputFromWindow(fragment.passwordField.getWindowToken(), 0);
                    // The invite code field is optional on the form, so it alone is null-checked.
                    View view = fragment.inviteCodeField;
                    if (view != null) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Logger.s("Action", "Create Account");
                    // The list names the data sets the merge request refreshes. The other
                    // arguments are passed exactly as they are.
                    ArrayList itemList = new ArrayList<>();

                    itemList.add("register");
                    itemList.add("ab");
                    itemList.add("activity");
                    MergeApiRequester.getInstance().requestMergeData(true, false, itemList, null);
                    // Example: first name "Ana" gives the TXT_WELCOME text followed by " Ana !".
                    // With no name, "~~" is appended instead. A duration of 0 is
                    // Toast.LENGTH_SHORT.
                    String str = AccountManager.getAccountFirstName();
                    if (str != null) {
                        CompatToast.makeText(fragment.getActivity(), LocaleHelper.getString(R.string.TXT_WELCOME) + " " + str + " !",
                                     0).show();
                    } else {
                        CompatToast.makeText(fragment.getActivity(), LocaleHelper.getString(R.string.TXT_WELCOME) + "~~",  0).show();
                    }
                    AccountManager.clearLocalInstanceInfo();
                    // optString returns "" for a missing key, so an absent ref_invite_code is
                    // treated the same as an empty one and leads to a plain finish.
                    if (inviteInfo == null || TextUtils.isEmpty(inviteInfo.optString("ref_invite_code"))) {
                        ((SigninActivity) fragment.getActivity()).finishAfterLogin();
                    } else {
                        String titleInvite = inviteInfo.optString("invite_code_title");
                        String contextInvite = inviteInfo.optString("invite_code_message");
                        // The invite dialog is shown only when both its title and its message are
                        // non-empty.
                        if (TextUtils.isEmpty(titleInvite) || TextUtils.isEmpty(contextInvite)) {
                            ((SigninActivity) fragment.getActivity()).finishAfterLogin();
                        } else {
                            try {
                                DialogActivityLauncher.startDialogActivity(fragment.getActivity(), titleInvite, contextInvite);
                                // The sign-in activity is finished directly here rather than
                                // through finishAfterLogin.
                                fragment.getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception stops the rest of this block and is reported instead of
                    // crashing the callback.
                    AppLog.sendExceptionToGA(e);
                }
            } else {
                try {
                    JSONObject failLoginObject = AccountManager.getFailLoginJson();
                    if (failLoginObject != null) {
                        // optInt gives 0 when "error" is missing, so the JSON falls through to the
                        // generic message dialog. Only codes 16 and 30 get their own dialogs.
                        if (failLoginObject.optInt("error") == 16) {
                            CreateAccountFragment.showLogInDialog(fragment, failLoginObject);
                        } else if (failLoginObject.optInt("error") == 30) {
                            CreateAccountFragment.showFacebookAccountExistsDialog(fragment, failLoginObject);
                        } else {
                            try {
                                // A missing or empty "title" falls back to the
                                // DLG_TITLE_UNABLE_CREATE_ACCOUNT resource.
                                String title = (!failLoginObject.has("title") || TextUtils.isEmpty(failLoginObject.optString("title")))
                                        ? fragment.getResources().getString(R.string.DLG_TITLE_UNABLE_CREATE_ACCOUNT)
                                        : failLoginObject.optString("title");
                                String msgNw = failLoginObject.optString("message");
                                CreateAccountFragment.showMessageDialog(fragment, title, msgNw);
                            } catch (IllegalStateException e) {
                                AppLog.error(e.toString());
                            }
                        }
                    } else if (!TextUtils.isEmpty(AccountManager.getFailReason())) {
                        CreateAccountFragment.showMessageDialog(fragment, fragment.getResources().getString(R.string.DLG_TITLE_UNABLE_CREATE_ACCOUNT), AccountManager.getFailReason());
                    }
                } catch (IllegalStateException e) {
                    AppLog.error(e.toString());
                }
            }
        } finally {
            fragment.submitting = false;
        }
    }
}
