/*
 * Runs the sign-in page: it collects an email and a password, checks the email against a
 * locale-dependent pattern, tints the continue button, and submits both through
 * AccountManager.tryLogin behind a progress dialog. A successful login uploads the push token,
 * hides the keyboard, logs an event, requests merged data, shows a welcome toast and asks the host
 * activity to finish. A failed login shows either an account-exists dialog or an error dialog.
 * Nearly every method relies on signinActivity, which onAttach sets, and on the view fields, which
 * onCreateView binds, so those two must run first. The stored email and the password-visibility
 * choice persist across visits through PreferenceStore.
 */
package com.alnoro.jallator.workflow.bpages.account;

import app.analytics.tracking.ActivityMenus;
import app.elrebex.CompatToast;
import app.display.ScreenUtils;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.helper.HelperMessages;
import app.analytics4.PushRegistry;
import account.ApiUrls;
import app.log.Logger;
import app.core.MergeApiRequester;
import com.alnoro.jallator.workflow.bpages.common.CommonEditLayout;
import com.alnoro.jallator.workflow.pages.account.ErrorDialogFragment;
import app.account.callbacks.ActionListener;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import app.validation.EmailValidator;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// B页：登录

public class LoginFragment extends FBYBaseFragment implements CommonEditLayout.ShowListener, ActionListener {
    /**
     * Receives the spanned terms and privacy text from setupTermsText.
     */
    private TextView termsAndPrivacy;
    /**
     * Strong reference set in onAttach. Dialogs, drawables, colours and the activity's sign-in
     * entry points all use it, and most handlers return early when it is null or finishing.
     */
    private SigninActivity signinActivity;
    /**
     * Created in onStart or lazily in attemptLogin. dismissProgressDialog sets it back to null, so
     * the next attempt builds a new dialog.
     */
    private ProgressDialog progressDialog = null;
    private CommonEditLayout emailLayout, passwordLayout;
    private TextView continueButton, createAccountInfo;
    private View facebookLoginView, googleLoginView;
    private ImageView privacyIcon;
    /**
     * Kept as fields so that release() can detach the same watcher instances that initViews
     * attached.
     */
    private FieldTextWatcher emailWatcher, passwordWatcher;
    /**
     * Read only by the create-account link span, so the click does nothing once the activity has
     * been collected.
     */
    private WeakReference<SigninActivity> activityRef;

    /**
     * Expects initViews to have run; before that both layout fields are null and this throws
     * NullPointerException.
     */
    @Override
    protected void release() {
        passwordLayout.removeTextWatcher(passwordWatcher);
        emailLayout.removeTextWatcher(emailWatcher);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any context other than
        // SigninActivity.
        signinActivity = (SigninActivity)context;
        activityRef = new WeakReference<>(signinActivity);
    }


    /**
     * The order of the steps below matters. initViews binds the fields and attaches the text
     * watchers before setupArguments calls setText, so a default email already updates the button
     * tint. setupTermsText, called from initViews, needs signinActivity for its colours.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 绑定布局
        View view = inflater.inflate(R.layout.signin_fragment_b, container, false);
        // 初始化控件
        initViews(view);
        // 处理输入框
        setupInputFields();
        // 参数
        setupArguments(view);
        // 输入框的焦点监听
        setupFocusListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the tint on every return to the page, for example after the fields have been
        // restored or edited elsewhere.
        setContinueEnabled(isLoginInputValid());
    }

    /**
     * Binds every view and wires the keyboard actions, text watchers, click handlers and both
     * spanned texts.
     */
    private void initViews(View parent) {
        createAccountInfo = parent.findViewById(R.id.loginCreateAccountInfo);
        emailLayout = parent.findViewById(R.id.et_email);
        passwordLayout = parent.findViewById(R.id.et_password);
        continueButton = parent.findViewById(R.id.tv_continue);
        facebookLoginView = parent.findViewById(R.id.sing_in_loginFacebook);
        googleLoginView = parent.findViewById(R.id.sign_in_loginGoogle);
        privacyIcon = parent.findViewById(R.id.iv_privacy);

        // 处理键盘回车键
        emailLayout.setOnEditorActionListener((v, actionId, event) -> onEmailEditorAction(v, actionId, event));
        // The password field is set to IME_ACTION_DONE in setupInputFields, and that action is the
        // one this handler turns into a login attempt.
        passwordLayout.setOnEditorActionListener((v, actionId, event) -> onPasswordEditorAction(v, actionId, event));

        // 监听文本变化
        emailWatcher = new FieldTextWatcher(emailLayout);
        passwordWatcher = new FieldTextWatcher(passwordLayout);
        emailLayout.addTextWatcher(emailWatcher);
        // Both fields share one watcher class, but each watcher clears only the error of its own
        // field.
        passwordLayout.addTextWatcher(passwordWatcher);

        // 忘记密码
        parent.findViewById(R.id.btnForgetPassword).setOnClickListener(v -> onForgetPasswordClick(v));
        // facebook登录
        facebookLoginView.setOnClickListener(v -> onFacebookClick(v));
        // google登录
        googleLoginView.setOnClickListener(v -> onGoogleClick(v));
        // 创建账号文本
        createAccountInfo.setText(buildCreateAccountInfo());
        // Without LinkMovementMethod, the ClickableSpan added by buildCreateAccountInfo would
        // never receive clicks.
        createAccountInfo.setMovementMethod(LinkMovementMethod.getInstance());
        // 继续
        continueButton.setOnClickListener(v -> onContinueClick(v));
        // Tos
        termsAndPrivacy = parent.findViewById(R.id.tvTermsAndPrivacy);
        setupTermsText();
        // Needed for the terms and privacy spans to react to taps.
        termsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // 输入用户名时软键盘回车事件
    private boolean onEmailEditorAction(TextView view, int actionId, KeyEvent event) {
        // Handles only IME_ACTION_NEXT. The method returns false on every path, so the default
        // move to the next field still happens after validation.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            String textE = emailLayout.getText();
            // An empty email clears any error instead of flagging it, so skipping past the field
            // shows no error.
            if (TextUtils.isEmpty(textE)) {
                emailLayout.hideError();
                return false;
            }

            // Uses PL_EMAIL_PATTERN when LocaleHelper.isPL() is true and passes null otherwise.
            // The same choice is repeated wherever an email is validated in this class.
            boolean b = EmailValidator.isValidEmailPattern(emailLayout.getText(), LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null);
            if (b) {
                emailLayout.hideError();
            } else {
                // Uses the DLG_TEXT_UNABLE_SIGN_IN_EMAIL text, while losing focus uses
                // sign_in_invalid_email_b for the same condition.
                emailLayout.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL));
            }
        }
        return false;
    }

    // 输入密码时回车事件
    private boolean onPasswordEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returns false so that the action is not consumed when the activity is missing or
        // finishing.
        if (signinActivity == null || signinActivity.isFinishing())
            return false;

        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Hides the keyboard before the progress dialog appears, then returns true to consume
            // DONE.
            ScreenUtils.hideSoftKeyboard(signinActivity, passwordLayout);
            attemptLogin();
            handled = true;
        }
        return handled;
    }

    // 忘记密码点击事件
    private void onForgetPasswordClick(View v) {
        Intent intent = new Intent(signinActivity, FBYForgetPasswordViewControllerB.class);
        startActivity(intent);
    }

    // facebook登录
    private void onFacebookClick(View v) {
        if (signinActivity == null || signinActivity.isFinishing())
            return;
        // Hands off to the activity; this fragment only guards against a missing or finishing
        // activity.
        signinActivity.startFacebookLogin();
    }

    // google登录
    private void onGoogleClick(View v) {
        if (signinActivity == null || signinActivity.isFinishing())
            return;
        // Goes through the activity's presenter rather than the activity itself.
        signinActivity.presenter.startGoogleSignIn(signinActivity);
    }

    // 继续
    private void onContinueClick(View v) {
        // Runs whatever the tint shows, because setContinueEnabled only swaps the background.
        // attemptLogin repeats the email check itself.
        attemptLogin();
    }

    // 输入框的焦点监听
    private void setupFocusListeners() {
        // The cast selects the CommonEditLayout.FocusChangeListener overload so that the lambda
        // receives the layout and the focus flag.
        emailLayout.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (layout, hasFocus) -> onEmailFocusChanged(layout, hasFocus));
        passwordLayout.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (layout, hasFocus) -> onPasswordFocusChanged(layout, hasFocus));
    }

    // 邮箱输入框的焦点监听
    private void onEmailFocusChanged(CommonEditLayout v, boolean hasFocus) {
        // Validates only when the field loses focus. An empty field clears the error and a
        // mismatch shows sign_in_invalid_email_b.
        if (!hasFocus) { // 失去焦点
            String textE = emailLayout.getText();
            if (TextUtils.isEmpty(textE)) {
                emailLayout.hideError();
                return;
            }

            boolean b = EmailValidator.isValidEmailPattern(emailLayout.getText(), LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null);
            if (!b) {
                emailLayout.showErrorText(LocaleHelper.getString(R.string.sign_in_invalid_email_b));
            } else {
                emailLayout.hideError();
            }
        }
    }

    // 密码框的焦点监听
    private void onPasswordFocusChanged(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) { // 失去焦点
            // Leaving the password field only clears its error; the password content is never
            // validated here.
            passwordLayout.hideError();
        }
    }

    /**
     * Reads the optional "DefaultEmail" string and "fromDeepLink" flag. With no arguments the
     * special-offer view keeps its layout visibility, but the privacy icon is wired in every case.
     */
    private void setupArguments(View view) {
        Bundle extra = getArguments();
        if (extra != null) {
            // 邮箱
            String defaultEmail = extra.getString("DefaultEmail");
            if (defaultEmail != null && defaultEmail.length() > 0) {
                // Fires the email watcher, which recomputes the continue-button tint right away.
                emailLayout.setText(defaultEmail);
            }
            // 特殊优惠
            TextView textSpecialOffer = view.findViewById(R.id.text_special_offer);
            // The special-offer text shows only when "fromDeepLink" is true; a missing key counts
            // as false.
            if (extra.getBoolean("fromDeepLink", false)) {
                textSpecialOffer.setVisibility(View.VISIBLE);
            } else {
                textSpecialOffer.setVisibility(View.GONE);
            }
        }
        // 隐私信息
        view.findViewById(R.id.iv_privacy).setOnClickListener(v -> showPrivacyDialog(v));
    }

    // 邮箱框中的问号点击事件
    private void showPrivacyDialog(View v) {
        // Skips the dialog when the activity is gone, because the builder needs a live activity
        // context.
        if (signinActivity == null || signinActivity.isFinishing())
            return;

        new AlertDialog.Builder(signinActivity).setTitle(R.string.TXT_EMAIL).setMessage(R.string.TXT_PRIVACY_MSG)
                .setPositiveButton(R.string.TXT_OK, (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
    }

    // 设置输入框
    private void setupInputFields() {
        // 邮箱框
        emailLayout.setTitleText(LocaleHelper.getString(R.string.TXT_EMAIL));
        emailLayout.setOnShowListener(this);
        emailLayout.setHint(LocaleHelper.getString(R.string.email_example_text_b));
        // 密码框
        passwordLayout.setOnShowListener(this);
        passwordLayout.setTitleText(LocaleHelper.getString(R.string.TXT_PASSWORD));
        passwordLayout.setHint(LocaleHelper.getString(R.string.password_invalid_hint_b));
        // Copies the email typeface, but both branches below replace it with Typeface.DEFAULT.
        passwordLayout.setTypeface(emailLayout.getTypeface());
        // Makes the keyboard offer DONE, which onPasswordEditorAction turns into attemptLogin.
        passwordLayout.setEditTextImeAction(EditorInfo.IME_ACTION_DONE);
        // 显示密码开关
        passwordLayout.setHideVisible(true);
        // 设置是否显示密码
        boolean showPassword = PreferenceStore.instance().getBoolean("Sign_page_show_password", true);
        if (showPassword) {
            if (passwordLayout != null) {
                // Plain visible text input.
                passwordLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                passwordLayout.setTypeface(Typeface.DEFAULT);
            }
        } else {
            if (passwordLayout != null) {
                // 密码格式遮罩,字符为原点
                passwordLayout.setInputType(129);
                // The typeface is reset after setInputType so that both branches draw the text
                // with the same font.
                passwordLayout.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds the dialog once per start if it does not exist yet; attemptLogin covers the case
        // where it was nulled after a dismiss.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(signinActivity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // save username for next time get in
        if (!AccountManager.hasLogin()) {
            try {
                PreferenceStore.instance().putString("Sign_page_name", emailLayout.getText().trim());
                PreferenceStore.instance().putString("Sign_page_password", "");
                PreferenceStore.instance().putBoolean("Sign_page_show_password", passwordLayout.getHidePsWordState());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 登录
    private void attemptLogin() {
        // Both values are trimmed, so a password of "  ab " is sent as "ab".
        String emailString = emailLayout.getText().trim();
        String pwdString = passwordLayout.getText().trim();

        // 邮箱是否合法
        if (TextUtils.isEmpty(emailString) || !EmailValidator.isValidEmailPattern(emailString, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
            // Shows three cues for the same error: inline text, a modal dialog and focus moved
            // back to the email field.
            emailLayout.showErrorText(LocaleHelper.getString(R.string.sign_in_invalid_email_b));
            showErrorDialog(LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL));
            emailLayout.requestFocus();
            return;
        }
        // Needed because dismissProgressDialog nulls the field after each attempt.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(signinActivity);
        }
        progressDialog.setTitle(R.string.freeprint_login);
        progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        progressDialog.show();
        AccountManager.tryLogin(emailString, pwdString, new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The dialog is closed first. The login counts as successful only if
                // AccountManager.hasLogin() now reports a logged-in account.
                dismissProgressDialog();
                if (AccountManager.hasLogin()) {
                    onLoginSuccess();
                } else {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(JSONObject error) {
                dismissProgressDialog();

                try {
                    // optInt returns 0 when "error" is missing or not numeric, so only an explicit
                    // 30 takes the account-exists path.
                    int errorCode = error.optInt("error");
                    if (errorCode == 30) {
                        // 显示用户已存在的提示
                        showAccountExistsDialog(error);
                        return;
                    }

                    // The title comes from the error's "title" when it is non-empty, otherwise
                    // from DLG_TITLE_UNABLE_SIGN_IN. The message always comes from
                    // AccountManager.getFailReason().
                    ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(
                            TextUtils.isEmpty(error.optString("title")) ? getString(R.string.DLG_TITLE_UNABLE_SIGN_IN) : error.optString("title"),
                            AccountManager.getFailReason());
                    // The dialog is built first but shown only when the activity is still alive.
                    if (signinActivity == null || signinActivity.isFinishing()) {
                        return;
                    }
                    dialog.show(getFragmentManager(), "ErrorDialogFragment");
                } catch (Exception e) {
                    // Any exception while handling the failure is reported through
                    // AppLog.sendExceptionToGA instead of propagating.
                    AppLog.sendExceptionToGA(e);
                }
            }
        });
    }

    // 显示错误信息对话框
    private void showErrorDialog(String errorMessage) {
        // An empty message produces no dialog at all.
        if (TextUtils.isEmpty(errorMessage)) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(signinActivity);
        builder.setTitle(R.string.DLG_TITLE_UNABLE_SIGN_IN);
        // The OK button has no action of its own; pressing it only closes the dialog.
        builder.setPositiveButton(R.string.TXT_OK, (dialog, id) -> {
        });
        builder.setMessage(errorMessage);
        builder.create().show();
    }

    // 登录成功
    void onLoginSuccess() {
        try {
            PushRegistry.uploadPushTokenDirectly(signinActivity);
            try {
                // Uses the application instance's service so that the keyboard can be hidden
                // through both fields' window tokens.
                InputMethodManager imm = (InputMethodManager) PurpleRainApp.getLastInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(emailLayout.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(passwordLayout.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 记录事件
            Logger.logEvent("Action", "Login");
            // Passes the list "register", "ab", "activity" to requestMergeData, along with two
            // false flags and null.
            ArrayList<String> beforeJson = new ArrayList<>();
            beforeJson.add("register");
            beforeJson.add("ab");
            beforeJson.add("activity");
            MergeApiRequester.getInstance().requestMergeData(false, false, beforeJson, null);

            String userName = AccountManager.getAccountFirstName();
            // Toast text is the welcome string followed by ", <first name>!", or by "~~" when
            // AccountManager has no first name.
            if (userName != null) {
                CompatToast.makeText(signinActivity, LocaleHelper.getString(R.string.TXT_WELCOME_BACK) + ", " + userName + "!", Toast.LENGTH_SHORT).show();
            } else {
                CompatToast.makeText(signinActivity, LocaleHelper.getString(R.string.TXT_WELCOME_BACK) + "~~", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }

        try {
            // Clear the data
            AccountManager.clearLocalInstanceInfo();
            if (signinActivity == null || signinActivity.isFinishing())
                return;
            signinActivity.finishAfterLogin();
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    // 关闭ProgressDialog
    private void dismissProgressDialog() {
        // When the activity is finishing, the dialog is left as is.
        if (signinActivity == null || signinActivity.isFinishing())
            return;

        // The field is nulled only when a showing dialog was dismissed; a dialog that is not
        // showing is kept for reuse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 设置底部布局中服务条款和隐私信息的文本
    private void setupTermsText() {
        // Colours and links the terms and privacy substrings inside
        // TXT_TERMS_AND_PRIVACY_DECLARE_B. If either substring is missing, indexOf gives -1,
        // setSpan throws, the catch prints the error, and the view keeps its layout text.
        String textTerms = LocaleHelper.getString(R.string.TXT_TERMS_AND_PRIVACY_DECLARE_B);
        CharSequence text = LocaleHelper.getString(R.string.create_account_haveaccount_b);

        SpannableString ss = new SpannableString(textTerms);
        SpannableString haveAccount = new SpannableString(text);
        try {
            int startTerms = textTerms.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS));
            int endTerms = startTerms + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS).length();
            // Each link range gets two spans, a colour span and a clickable span, covering the
            // same start and end.
            ForegroundColorSpan custom = new ForegroundColorSpan(ContextCompat.getColor(signinActivity, R.color.jallator_blue));
            ss.setSpan(custom, startTerms, endTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // span terms
            ClickableSpan termsSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (signinActivity != null) {
                        // Both branches open the same terms.php page; only the title string
                        // differs for US locales.
                        if (LocaleHelper.isUS()) {
                            ActivityMenus.StartCommonWebViewActivity(getActivity(), ApiUrls.urlForStaticPage("terms.php"), LocaleHelper.getString(R.string.TXT_TERMS_SETTING));
                        } else {
                            ActivityMenus.StartCommonWebViewActivity(getActivity(), ApiUrls.urlForStaticPage("terms.php"), LocaleHelper.getString(R.string.TXT_TAB_TERMS));
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Hides the underline that ClickableSpan draws by default, so the link shows
                    // only its colour.
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(termsSpan, startTerms, endTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // span privacy
            int startPrivacy = textTerms.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY));
            int endPrivacy = startPrivacy + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY).length();
            ForegroundColorSpan customPrivacy = new ForegroundColorSpan(ContextCompat.getColor(signinActivity, R.color.jallator_blue));
            ss.setSpan(customPrivacy, startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (signinActivity != null && !signinActivity.isFinishing()) {
                        ActivityMenus.StartCommonWebViewActivity(signinActivity, ApiUrls.urlForStaticPage("privacy_policy.php"), LocaleHelper.getString(R.string.TXT_TAB_PRIVACY));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(privacySpan, startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // span email
            ClickableSpan emailSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Returns when the fragment is detached, because the dialog builder needs a
                    // context.
                    if (getContext() == null) return;
                    new AlertDialog.Builder(getContext()).setTitle(R.string.TXT_EMAIL).setMessage(R.string.TXT_PRIVACY_MSG)
                            .setPositiveButton(R.string.TXT_OK, (dialog, which) -> {
                                dialog.dismiss();
                            }).create().show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(emailSpan, startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            termsAndPrivacy.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ActionListener callback; it starts the same login path as the continue button.
     */
    @Override
    public void onAction() {
        attemptLogin();
    }

    // 创建账号布局
    private SpannableString buildCreateAccountInfo() {
        String info = LocaleHelper.getString(R.string.login_creat_account_info_b);
        final SpannableString spannableString = new SpannableString(info);
        try {
            int startTerms = info.indexOf(LocaleHelper.getString(R.string.login_create_account_b));
            int endTerms = startTerms + LocaleHelper.getString(R.string.login_create_account_b).length();
            android.text.style.ClickableSpan termsSpan = new android.text.style.ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Reads the activity through the weak reference and returns if it has been
                    // cleared.
                    if (activityRef == null || activityRef.get() == null) return;

                    SigninActivity signinActivity = activityRef.get();
                    signinActivity.selectPage(0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(termsSpan, startTerms, endTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colours the same range as the clickable span.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#67c9ca")), startTerms, endTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {

        }
        return spannableString;
    }

    // 显示用户已存在的弹框
    private void showAccountExistsDialog(final JSONObject error) {
        if (signinActivity == null || signinActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(signinActivity);
        String title = error.isNull("title") ? LocaleHelper.getString(R.string.TXT_ACCOUNT_EXISTS) : error.optString("title");
        String message = error.isNull(HelperMessages.KEY_MESSAGE) ? LocaleHelper.getString(R.string.TXT_FACEBOOK_EXIST) : error.optString(HelperMessages.KEY_MESSAGE);
        // The positive button starts the activity's startFacebookLogin flow; the negative button
        // only closes the dialog so the user can keep typing.
        builder.setTitle(title).setMessage(message).setPositiveButton(LocaleHelper.getString(R.string.TXT_FACEBOOK_LOGIN), (d, id) -> {
            onFacebookLoginConfirmed(d, id);
        }).setNegativeButton(getResources().getString(R.string.TXT_LOGIN_MANUALLY), (d, id) -> {
            dismissLoginDialog(d, id);
        }).create().show();
    }

    /**
     * Starts the login through the activity first, then closes the dialog.
     */
    private void onFacebookLoginConfirmed(DialogInterface d, int id) {
        signinActivity.startFacebookLogin();
        d.dismiss();
    }

    /**
     * Static because it touches no fragment state; it only closes the dialog.
     */
    private static void dismissLoginDialog(DialogInterface d, int id) {
        d.dismiss();
    }

    // 自定义输入监听
    private class FieldTextWatcher implements TextWatcher {
        private CommonEditLayout layout;


        FieldTextWatcher(CommonEditLayout field) {
            this.layout = field;
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int before, int after) {
            // Clearing the error before the change means an error disappears as soon as the user
            // starts correcting it.
            layout.hideError();
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Guards against a null Editable before reading the fields.
            if (s == null) {
                return;
            }
            // Reads the email from emailLayout whichever field changed, so editing the password
            // also re-checks the email.
            String emailText = emailLayout.getText();

            // 判断邮箱是否合法
            boolean isValidEmail = !TextUtils.isEmpty(emailText) &&
                    EmailValidator.isValidEmailPattern(emailText, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null);
            // Blue only when the email is non-empty and matches the pattern and the password is
            // non-empty; every other case is grey.
            if (isValidEmail) {
                // 判断密码是否合法
                String passwordText = passwordLayout.getText();
                // 密码合法
                if (!TextUtils.isEmpty(passwordText)) {
                    setContinueEnabled(true);
                } else {
                    // 密码不合法
                    setContinueEnabled(false);
                }
            } else {
                // 邮箱不合法
                setContinueEnabled(false);
            }
        }
    }

    // 设置继续按钮
    private void setContinueEnabled(boolean enabled) {
        if (continueButton != null && signinActivity != null && !signinActivity.isFinishing()) {
            continueButton.setBackground(enabled ? ContextCompat.getDrawable(signinActivity, R.drawable.continue_drawable_blue) :
                    ContextCompat.getDrawable(signinActivity, R.drawable.continue_drawable_gray));
        }
    }

    /**
     * Needs the email to match the locale pattern and the password to be non-empty. Unlike the
     * watcher, it passes an empty email straight to the validator.
     */
    public boolean isLoginInputValid() {
        String email = emailLayout.getText();
        String password = passwordLayout.getText();

        if (!EmailValidator.isValidEmailPattern(email, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
            return false;
        }
        return !TextUtils.isEmpty(password);
    }

    // 显示/隐藏密码开关回调
    @Override
    public void onShow(boolean hidePsWordState) {
        String email = emailLayout.getText();
        String password = passwordLayout.getText();
        // 判断邮箱是否合法
        if (!EmailValidator.isValidEmailPattern(email, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
            // 邮箱不合法
            setContinueEnabled(false);
            return;
        }
        // 密码为空
        if (TextUtils.isEmpty(password)) {
            // 密码不合法
            setContinueEnabled(false);
        }
    }
}
