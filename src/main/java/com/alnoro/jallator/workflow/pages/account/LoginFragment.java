/*
 * Runs the email/password sign-in screen. onCreateView binds the fields, the show-password toggle,
 * the buttons, and two texts with clickable links. attemptLogin checks the input locally, then
 * calls AccountManager.tryLogin behind a progress dialog. On success it hides the keyboard,
 * requests merged data, shows a welcome toast and asks the host SigninActivity to finish. On
 * failure it shows an account-exists dialog or an error dialog. The progressDialog field is shared
 * with the static dismissProgressDialog, and the typed email is saved in onPause while logged out
 * and restored in onStart.
 */
package com.alnoro.jallator.workflow.pages.account;

import account.AccountManager;
import account.ApiUrls;

import ui.accessibility.AccessibilityUtils;

import app.analytics4.AmplitudeEvents;
import app.analytics4.PushRegistry;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import app.account.callbacks.ActionListener;
import app.account.callbacks.CloseDialogListener;
import app.account.callbacks.ForgotPasswordClickListener;
import app.account.callbacks.LoginSuccessCallback;
import app.account.callbacks.SignOutClickListener;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import app.common.AppLog;
import app.common.PreferenceStore;

import app.core.ApiClient;
import app.core.MergeApiRequester;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.log.AnalyticsEvents;
import app.log.Logger;

import org.json.JSONObject;

import app.strings.MessageStrings;

import text.MessageBuilder;

import app.elrebex.CompatToast;

import app.ui.SpecialEffectsUtils;

import app.validation.EmailValidator;

import app.webpage.WebPageHelper;

@SuppressLint("NewApi")
public class LoginFragment extends FBYBaseFragment implements ActionListener {
    public static final int NO_ACTION = 0;

    public EditText   emailField;
    public EditText   passwordField;

    public FrameLayout termsContainer;
    public TextView   termsText;
    public TextView   createAccountText;

    public Handler           handler;

    /**
     * Each use checks both the reference and its referent for null; if either is missing, the
     * create-account link does nothing.
     */
    public WeakReference<SigninActivity> activityRef;

    public AppCompatCheckBox showPasswordCheckBox;

    /**
     * Created on demand by onStart or attemptLogin. dismissProgressDialog dismisses it and sets it
     * back to null.
     */
    public ProgressDialog    progressDialog = null;

    /**
     * Finds the create-account phrase inside the localized sentence with indexOf. It styles that
     * range as a bold, colored, 1.1x-size link that switches the host to page 0. Example: with the
     * sentence "New here? Create account" and the phrase "Create account", start = 10 and end =
     * 24. If the phrase is missing, start is -1, setSpan throws, and the catch returns the text
     * unstyled.
     */
    public SpannableString createAccountSpannable() {
        String infoText = LocaleHelper.getString(R.string.login_creat_account_info);
        SpannableString spannableString = new SpannableString(infoText);
        try {
            int start = infoText.indexOf(LocaleHelper.getString(R.string.login_create_account));
            int end = start + LocaleHelper.getString(R.string.login_create_account).length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View v) {
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().selectPage(0);
                        AnalyticsEvents.accountLogInScreenCreateAnAccountButtonTapped();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Turns off the underline ClickableSpan draws by default, so only color, size
                    // and weight mark the link.
                    ds.setUnderlineText(false);
                }
            };

            // All four spans cover the same [start, end) range. The exclusive flags stop them from
            // growing when text is inserted at either edge.
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2cc0be")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.1f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {

        }
        return spannableString;
    }

    /**
     * Uses the same indexOf approach as createAccountSpannable for two phrases, each getting an
     * underline, a click span and a color. If the privacy phrase lookup fails, the terms spans are
     * already applied. The returned text then carries only the terms link, and the stack trace is
     * printed.
     */
    public SpannableString termsAndPrivacySpannable() {
        String infoText = LocaleHelper.getString(R.string.TXT_TERMS_AND_PRIVACY_DECLARE);
        SpannableString spannableString = new SpannableString(infoText);
        try {
            int termsStart = infoText.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS));
            int termsEnd = termsStart + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS).length();
            spannableString.setSpan(new UnderlineSpan(), termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan termsClickSpan = new ClickableSpan() {
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // Only the page title depends on the locale; both branches open the same
                        // terms URL.
                        if (LocaleHelper.isUS()) {
                            ActivityMenus.StartCommonWebViewActivity(getActivity(), WebPageHelper.termsPageUrl(), LocaleHelper.getString(R.string.TXT_TERMS_SETTING));
                        } else {
                            ActivityMenus.StartCommonWebViewActivity(getActivity(), WebPageHelper.termsPageUrl(), LocaleHelper.getString(R.string.TXT_TAB_TERMS));
                        }
                    }
                }
            };

            spannableString.setSpan(termsClickSpan, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            int privacyStart = infoText.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY));
            int privacyEnd = privacyStart + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY).length();
            spannableString.setSpan(new UnderlineSpan(), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan privacyClickSpan = new ClickableSpan() {
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // The privacy URL is built from a static page name through ApiUrls, while
                        // the terms link uses WebPageHelper.
                        ActivityMenus.StartCommonWebViewActivity(getActivity(), ApiUrls.urlForStaticPage("privacy_policy.php"), LocaleHelper.getString(R.string.TXT_TAB_PRIVACY));
                    }
                }
            };

            spannableString.setSpan(privacyClickSpan, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }


    /**
     * The email is trimmed, but the password is sent exactly as typed. The two checks are
     * exclusive: both fields blank gives the two-line message, and any other case runs the email
     * pattern check. A blank email with a filled password therefore gets only the email message. A
     * valid email with an empty password passes local checks and goes to the server.
     */
    public void attemptLogin() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        // True only when both fields are blank; one blank field alone leaves it false.
        boolean hasEmptyMsg = email.trim().isEmpty() && password.trim().isEmpty();

        String messageString = "";
        if (hasEmptyMsg) {
            // Builds the email line, then CRLF, then the password line, starting from the empty
            // messageString.
            messageString = MessageBuilder.create(SpecialEffectsUtils.concatStrings(MessageBuilder.create(messageString)
                            .append(LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL))
                            .toString(), "\r\n"))
                    .append(LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_PASSWORD))
                    .toString();
            emailField.requestFocus();

        } else if (!EmailValidator.isValidEmailPattern(email,
                LocaleHelper.isPL()? EmailValidator.PL_EMAIL_PATTERN : null)) {
            messageString = MessageBuilder.create(messageString)
                    .append(LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL)).toString();
            emailField.requestFocus();
        }

        // output error if neccessary
        if (!messageString.trim().isEmpty()) {
            // Any exception from building or showing the dialog is logged and reported instead of
            // propagating.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.DLG_TITLE_UNABLE_SIGN_IN);
                builder.setMessage(messageString).setPositiveButton(R.string.TXT_OK, new OkDismissListener());
                builder.create().show();
            } catch (Exception exception) {
                Logger.error("LoginFragment", "loginprocess--->AlertDialog showing is error!");
                AppLog.sendExceptionToGA(exception);
            }
        } else {
            // Reuses the dialog from onStart when one exists; after an earlier
            // dismissProgressDialog the field is null and a new one is built.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setTitle(R.string.freeprint_login);
            progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
            progressDialog.show();

            // The no-argument Handler binds to the looper of the calling thread, here the first
            // thread that attempts a login.
            if (handler == null) {
                handler = new Handler();
            }
            AnalyticsEvents.accountLogInLogInRequested();
            // The callbacks run after the request completes. They reach back into this fragment,
            // so each UI step is wrapped in its own try.
            AccountManager.tryLogin(email, password, new AccountManager.AccountCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    AnalyticsEvents.accountLogInLogInReceivedSuccess("Manual");
                    // The dialog is closed before the login state is checked. In the else branch
                    // the second dismiss finds the field null and does nothing.
                    dismissProgressDialog(LoginFragment.this);
                    // A success response alone does not run the post-login steps; AccountManager
                    // must also report a login.
                    if (AccountManager.hasLogin()) {
                        try {
                            //upload push token
                            PushRegistry.uploadPushTokenDirectly(getActivity());

                            try {
                                // Keyboard hiding has its own try, so a failure here does not skip
                                // the merge request or the welcome toast.
                                InputMethodManager inputManager = (InputMethodManager) PurpleRainApp
                                        .getLastInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                                inputManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            Logger.logEvent("Action", "Login");
                            // These sub-module names go to the merge request. LoginSuccessCallback
                            // gets the result along with a reference to this fragment.
                            ArrayList<String> subModules = new ArrayList<String>();
                            subModules.add("register");
                            subModules.add("ab");
                            subModules.add("activity");
                            subModules.add("customer");
                            MergeApiRequester.getInstance().requestMergeData(true, false, subModules, new LoginSuccessCallback(LoginFragment.this));

                            // With a first name the toast reads "<welcome text>, <first name>!";
                            // without one it uses the welcome text plus a fixed suffix.
                            String firstname = AccountManager.getAccountFirstName();
                            if (firstname != null) {
                                CompatToast.makeText(getActivity(), LocaleHelper.getString(R.string.TXT_WELCOME_BACK) + ", " + firstname + "!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                CompatToast.makeText(getActivity(), LocaleHelper.getString(R.string.TXT_WELCOME_BACK) + "~~",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                        // A separate try, so clearing instance info and finishing still run even
                        // if the block above threw. The cast needs the host to be a
                        // SigninActivity. Another host or a detached fragment throws here, and the
                        // exception is reported.
                        try {
                            AccountManager.clearLocalInstanceInfo();
                            ((SigninActivity) getActivity()).finishAfterLogin();
                        } catch (Exception exception) {
                            AppLog.sendExceptionToGA(exception);
                        }
                        AmplitudeEvents.getInstance().sendUserProperties();
                    } else {
                        dismissProgressDialog(LoginFragment.this);
                    }
                }

                @Override
                public void onFailure(JSONObject data) {
                    // data is read inside the try, so a null payload is caught and reported
                    // instead of escaping the callback.
                    AnalyticsEvents.accountLogInLogInReceivedFailure();
                    dismissProgressDialog(LoginFragment.this);
                    try {
                        // error 30: the account already exists
                        if (data.optInt("error") == 30) {
                            showAccountExistsDialog(LoginFragment.this, data);
                        } else {
                            // A non-empty server title wins; otherwise the local unable-to-sign-in
                            // title is used. The message comes from
                            // AccountManager.getFailReason(), not from data.
                            String errorTitle = !TextUtils.isEmpty(data.optString("title"))
                                    ? data.optString("title")
                                    : getString(R.string.DLG_TITLE_UNABLE_SIGN_IN);
                            DialogFragment dlgFrag = ErrorDialogFragment.newInstance(errorTitle, AccountManager.getFailReason());
                            // The dialog is skipped while the fragment is detached, so the
                            // fragment manager is used only while attached.
                            if (getActivity() != null) {
                                dlgFrag.show(getFragmentManager(), "ErrorDialogFragment");
                            }
                        }

                    } catch (Exception exception) {
                        AppLog.sendExceptionToGA(exception);
                    }
                }
            });
        }
    }

    /**
     * Shows a three-button dialog: positive goes to SignOutClickListener, negative to
     * ForgotPasswordClickListener, neutral to CloseDialogListener. Title and message fall back to
     * local strings only when the key is absent or JSON null. An empty string present in data is
     * shown as is.
     */
    public static void showAccountExistsDialog(LoginFragment fragment, JSONObject data) {
        if (fragment.getActivity() != null) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(fragment.getActivity());
            String title = data.isNull("title") ?
                    LocaleHelper.getString(R.string.TXT_ACCOUNT_EXISTS) : data.optString("title");
            String message = data.isNull("message") ?
                    LocaleHelper.getString(R.string.TXT_FACEBOOK_EXIST) : data.optString("message");

            dlg.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(LocaleHelper.getString(R.string.TXT_FACEBOOK_LOGIN)
                            , new SignOutClickListener(fragment))
                    .setNegativeButton(fragment.getResources().getString(R.string.forget_password_reset)
                            , new ForgotPasswordClickListener(fragment))
                    .setNeutralButton(fragment.getResources().getString(R.string.TXT_CANCEL)
                            , new CloseDialogListener())
                    .create().show();
        }
    }

    /**
     * Dismisses only a dialog that is showing, then nulls the field so the next attempt builds a
     * fresh one. A dialog that exists but is hidden stays in place. All exceptions are swallowed,
     * so callbacks can call this after the view is gone.
     */
    public static void dismissProgressDialog(LoginFragment fragment) {
        try {
            if (fragment.getActivity() != null && fragment.getActivity().isFinishing()) {
            }

            if (fragment.progressDialog != null
                    && fragment.progressDialog.isShowing() == true) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        } catch (Exception exception) {

        }
    }

    /**
     * ActionListener entry point; it runs the same checks and login as the sign-in button.
     */
    @Override
    public void onAction() {
        attemptLogin();
    }

    /**
     * Any exception while building the view is reported and null is returned, so the fragment
     * shows no view.
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.signin_fragment_a, container, false);

            emailField = view.findViewById(R.id.edtEmail_login);
            if (emailField != null) {
                emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The Next key moves focus to the password field; other actions return
                        // false for default handling.
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            passwordField.requestFocus();
                            return true;
                        }
                        return false;
                    }
                });
            }

            passwordField = view.findViewById(R.id.edtPassword_login);
            passwordField.setTypeface(emailField.getTypeface());

            if (passwordField != null) {
                passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The Done key on the password keyboard submits the form, just like the
                        // sign-in button.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            attemptLogin();
                            return true;
                        }
                        return false;

                    }
                });
            }

            showPasswordCheckBox = view.findViewById(R.id.chkShowPassword);
            if (showPasswordCheckBox != null) {
                showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Switches between visible and hidden password input. The typeface is
                        // reset each time because setInputType can give password fields a
                        // monospace face.
                        if (isChecked) {
                            if (passwordField != null) {
                                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                passwordField.setTypeface(Typeface.DEFAULT);
                            }
                        } else {
                            if (passwordField != null) {
                                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                passwordField.setTypeface(Typeface.DEFAULT);
                            }
                        }

                        // Move cursor to the end.
                        if (passwordField != null) {
                            passwordField.setText(passwordField.getEditableText().toString());
                            passwordField.setSelection(passwordField.getEditableText().length());
                        }
                    }
                });

                // The default is true, so the password is visible on first use. The input type is
                // also applied directly here, so the state holds whether or not setChecked fires
                // the listener.
                boolean showPassword = PreferenceStore.instance().getBoolean("Sign_page_show_password", true);
                if (showPassword) {
                    showPasswordCheckBox.setChecked(true);

                    if (passwordField != null) {
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordField.setTypeface(Typeface.DEFAULT);
                    }
                } else {
                    if (passwordField != null) {
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordField.setTypeface(Typeface.DEFAULT);
                    }
                }
            }

            view.findViewById(R.id.btnForgetPassword).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), FBYForgetPasswordViewController.class));
                }
            });

            // Logs the screen event and the tap before validating; attemptLogin decides whether a
            // request is sent.
            view.findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiClient.getsInstance().trackScreenEvent("enter_screen", "login", null, null);
                    AnalyticsEvents.accountLogInScreenLogInButtonTapped();
                    attemptLogin();
                }
            });

            ThirdPartSignView thirdPartSignLayout = view.findViewById(R.id.mThirdPartSignView);
            thirdPartSignLayout.bindThirdPartInfo(ThirdPartLoginConfig.defaultInfo);


            createAccountText = view.findViewById(R.id.loginCreateAccountInfo);
            if(createAccountText != null){
                createAccountText.setText(createAccountSpannable());
                // When AccessibilityUtils.isADAMode is true, a click anywhere on the view runs the
                // same page switch and analytics as the span.
                if(AccessibilityUtils.isADAMode(createAccountText)){
                    createAccountText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activityRef != null && activityRef.get() != null) {
                                activityRef.get().selectPage(0);
                                AnalyticsEvents.accountLogInScreenCreateAnAccountButtonTapped();
                            }
                        }
                    });
                }
                // LinkMovementMethod delivers taps to the ClickableSpan; without it the link does
                // not respond.
                createAccountText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            termsText = view.findViewById(R.id.tvTermsAndPrivacy);
            TextView txtSignupDescription = view.findViewById(R.id.txtSignUpDescription);
            termsContainer = view.findViewById(R.id.containerTermsAndPrivacy);
            termsText.setText(termsAndPrivacySpannable());
            termsText.setMovementMethod(LinkMovementMethod.getInstance());


            ApiClient.getsInstance().trackScreenEvent("enter_screen", "login", null, null);
            // place an info icon after the last line of the terms text once it is laid out
            ViewTreeObserver vtoDebug = termsText.getViewTreeObserver();
            // Runs once layout gives the text line bounds and glyph positions. It returns early
            // while the width is 0 or there is no context, and removes itself only after both
            // checks pass, so its body runs once.
            vtoDebug.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(termsText.getWidth() <= 0){
                        return;
                    }
                    if (getContext() == null) {
                        Logger.error(LoginFragment.class.getSimpleName(), "onGlobalLayout: context is null");
                        return;
                    }
                    termsText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Rect bound = new Rect();
                    // Index of the last laid-out line; the icon is aligned to where that line's
                    // text ends.
                    int lastLine = termsText.getLineCount() -1 ;
                    termsText.getLineBounds(lastLine, bound);

                    ImageView showIcon = new ImageView(getContext());
                    showIcon.setScaleType(ImageView.ScaleType.FIT_START);
                    showIcon.setImageResource(R.drawable.info);
                    // The top and bottom padding equal one line height.
                    int verticalPad = bound.height();
                    Layout layout = termsText.getLayout();

                    // horiPad is twice the width of the first character, measured from the x
                    // positions of offsets 0 and 1.
                    float letterOneStart = layout.getPrimaryHorizontal(0);
                    float letterTwoEnd =layout.getPrimaryHorizontal(1);
                    int horiPad = 2 * ((int)(letterTwoEnd - letterOneStart));
                    // Example: line height 40 and first character 10 give horiPad 20, width 72 and
                    // height 112. The params height is doubled to 224, and the top margin is 8.
                    // The drawable area inside the padding is 32 wide, which is 0.8 of the line
                    // height.
                    int showIconWidth = (int)(2 * horiPad + 0.8f * bound.height());
                    int showIconHeight = (int)(2 * verticalPad + 0.8f *bound.height());
                    int TopMargin = (int)(bound.height() - verticalPad + 0.2f * bound.height());
                    // Moving left by 0.8 line height plus horiPad, then padding right by horiPad,
                    // puts the drawable's right edge at the end of the last line. With the example
                    // above, the drawable spans from lineRight - 32 to lineRight, offset by
                    // termsText's left.
                    int LeftMargin = (int)(termsText.getLeft() + layout.getLineRight(lastLine) - (0.8f * bound.height() + horiPad));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(showIconWidth, showIconHeight * 2);
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.leftMargin = LeftMargin;
                    params.topMargin = TopMargin;
                    showIcon.setPadding(horiPad,verticalPad,horiPad, verticalPad);
                    termsContainer.addView(showIcon,params);

                    // The icon has no text, so this content description gives it a label for
                    // screen readers.
                    String des =MessageStrings.getInstance().getMessage(MessageStrings.keyEmailNotification);
                    showIcon.setContentDescription(des);


                    // Checks for a context again because the tap can arrive after the fragment
                    // detaches.
                    showIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() == null) {
                                    Logger.error(LoginFragment.class.getSimpleName(), "onClick: context is null");
                                    return;
                            }
                            AlertDialog.Builder messageDialog = new AlertDialog.Builder(getContext());
                            messageDialog.setTitle(R.string.TXT_EMAIL);
                            messageDialog.setMessage(R.string.TXT_PRIVACY_MSG);
                            messageDialog.setPositiveButton(R.string.TXT_DISMISS, new DismissListener()).create().show();
                        }
                    });


                }
            });


            // Arguments are optional. onStart runs after onCreateView and replaces this email with
            // any non-empty saved name.
            Bundle bundle = getArguments();
            if (bundle != null) {
                String defaultEmail = bundle.getString("DefaultEmail");
                if (defaultEmail != null && defaultEmail.length() > 0) {
                    emailField.setText(defaultEmail);
                }

                TextView txtSpecialOffer = view.findViewById(R.id.text_special_offer);
                // The special-offer text is shown only when fromDeepLink is true; otherwise it is
                // hidden.
                boolean fromDeepLink = bundle.getBoolean("fromDeepLink", false);
                if (fromDeepLink) {
                    txtSpecialOffer.setVisibility(View.VISIBLE);
                } else {
                    txtSpecialOffer.setVisibility(View.GONE);
                }
            }
            return view;
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            return null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves only while logged out: the trimmed email, an empty password slot, and the
        // show-password state that onCreateView reads back.
        if (AccountManager.hasLogin() == false) {
            try {
                // save username to sharepreference; the password is never written to storage
                PreferenceStore.instance().putString("Sign_page_name", emailField.getText().toString().trim());
                PreferenceStore.instance().putString("Sign_page_password", "");
                PreferenceStore.instance().putBoolean("Sign_page_show_password", showPasswordCheckBox.isChecked());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pre-creates the progress dialog so attemptLogin can reuse it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        // read saved username from sharePreference
        String name = PreferenceStore.instance().getString("Sign_page_name", null);
        // A missing or empty saved name leaves the field as it is, keeping any DefaultEmail
        // argument.
        if (emailField != null && name != null && name.isEmpty() == false) {
            emailField.setText(name);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void release() {

    }

}
