/*
 * Sign-up form shown inside SigninActivity: it collects first name, last name, email and password
 * in CommonEditLayout fields, checks them as the user types, and submits them through
 * AccountManager.tryCreateAccount. Text, focus and editor-action listeners show or clear inline
 * errors and recolour the continue button. Password rules arrive from RemoteConfig as regexes and
 * are drawn as a coloured checklist in the password error text. Submission runs
 * checkEmailAndSubmit, then validateForm, then an optional domain-typo suggestion dialog, then
 * createAccount, and the creatingAccount flag blocks repeats until a result arrives. The result is
 * posted to a Handler; on success it logs analytics and finishes the activity, and on failure it
 * picks an error dialog from AccountManager's failure data.
 */
package com.alnoro.jallator.workflow.bpages.account;

import app.analytics.tracking.ActivityMenus;
import app.elrebex.CompatToast;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import app.colors.EmojiUtils;
import app.common.AppLog;
import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsLogger;
import com.alnoro.jallator.AddressFieldRules.AddressLengthFilter;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.helper.HelperMessages;
import app.analytics4.PushRegistry;
import account.RemoteConfig;
import account.ApiUrls;
import app.core.MergeApiRequester;
import com.alnoro.jallator.workflow.bpages.common.CommonEditLayout;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import app.account.callbacks.ActionListener;
import app.validation.EmailValidator;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
create account framgment on signin activity
 */
public class CreateAccountFragment extends FBYBaseFragment implements CommonEditLayout.ShowListener, ActionListener {

    /**
     * Shown while the create request runs. It is dismissed and nulled when the result is handled
     * or when the view is destroyed.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Weak handle to the same activity as the activity field; both are set in onAttach. Only the
     * have-account click reads through it.
     */
    private WeakReference<SigninActivity> activityRef = null;

    private ScrollView scrollView;
    private CommonEditLayout edtFirstName;
    private CommonEditLayout edtLastName;
    private CommonEditLayout edtEmail;
    private CommonEditLayout edtPassword;

    private TextView btnContinue;
    private View btnSignupFB;
    private View btnSignupGoogle;
    private TextView tvTermsAndPrivacy;
    private TextView btnHaveAccount;
    private ImageView ivPrivacy;

    private SigninActivity activity = null;
    /**
     * Rules parsed from RemoteConfig in JSON order. Their positions line up with the keys of
     * rulesByIndex and with the rulesMatch array in isPasswordValid.
     */
    private List<PasswordRule> passwordRules = new ArrayList<>();

    /**
     * Maps a correct email domain to a comma-separated list of its misspellings, and is read
     * together with correctDomains in checkEmailAndSubmit. Both are fetched once, for the country
     * that is current when the fragment is constructed.
     */
    private Map<String, String> illegalDomains = WebUtils.getIllegalDomains(LocaleHelper.getCountry());
    private List<String> correctDomains = WebUtils.getCorrectDomains(LocaleHelper.getCountry());

    /**
     * Set in createAccount and cleared in the finally block of handleAccountResult, so
     * checkEmailAndSubmit ignores taps while a request is in flight.
     */
    private boolean creatingAccount = false;
    /**
     * Makes proceedAfterSignup finish the activity at most once. OK, cancel and dismiss on the
     * invite dialog all call it, and a single close can fire more than one of them.
     */
    private boolean signupProceeded = false;
    /**
     * Created lazily in createAccount and then reused for every posted account result.
     */
    private Handler handler;
    /**
     * Colour for rule titles the password fails; tipColor below is used for titles it passes.
     */
    private int errorColor;
    private int tipColor;

    /**
     * Rule position to rule, used to build the checklist. isPasswordValid counts a matched rule
     * only when it has an entry here with a non-empty title.
     */
    private ArrayMap<Integer, PasswordRule> rulesByIndex = new ArrayMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is SigninActivity. Many handlers
        // below use this field directly.
        activity = (SigninActivity) context;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_createaccount_b, container, false);

        // initViews must run first because it finds most fields. setupFields assigns edtLastName,
        // so it must run before setupListeners and setupFocusListeners, which register listeners
        // on that field.
        initViews(view);
        setupFields(view);
        setupListeners(view);
        setupFocusListeners();

        return view;
    }

    private void initViews(View view) {

        errorColor = ContextCompat.getColor(PurpleRainApp.getLastInstance(), R.color.color_ef6e7e);
        tipColor = ContextCompat.getColor(PurpleRainApp.getLastInstance(), R.color.password_tip_txt);

        ViewGroup rootView = view.findViewById(R.id.root);
        btnContinue = view.findViewById(R.id.tv_continue);
        edtFirstName = view.findViewById(R.id.edtFirstname);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtPassword = view.findViewById(R.id.edtPassword);
        btnSignupFB = view.findViewById(R.id.sing_in_loginFacebook);
        btnSignupGoogle = view.findViewById(R.id.sign_in_loginGoogle);
        ivPrivacy = view.findViewById(R.id.iv_privacy);
        scrollView = view.findViewById(R.id.viewparent);
        btnHaveAccount = view.findViewById(R.id.btnHaveAccount);

        // Rules are loaded only here. If the config is not ready, an update is requested with no
        // callback and passwordRules stays empty until initViews runs again, so validity then
        // rests on RemoteConfig.passwordRequirementMin alone.
        if (RemoteConfig.isReady()) {
            loadPasswordRules();
            updatePasswordErrorText();
            edtPassword.setErrorTextColor(errorColor);
        } else {
            RemoteConfig.requestUpdate(null);
        }

        tvTermsAndPrivacy = view.findViewById(R.id.tvTermsAndPrivacy);
        // Needs tvTermsAndPrivacy and btnHaveAccount, which are both found above this call.
        setupTermsText();
        // ClickableSpans only receive taps when the TextView has a LinkMovementMethod.
        tvTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupFields(View view) {
        if (view == null) {
            return;
        }

        edtFirstName.setHint(LocaleHelper.getString(R.string.create_account_firstname_hint_b));
        edtFirstName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        edtFirstName.setTitleText(LocaleHelper.getString(R.string.create_account_firstname));
        edtFirstName.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);

        edtFirstName.setFilters(new InputFilter[]{new AddressLengthFilter()});

        // setup lastname
        edtLastName = view.findViewById(R.id.edtLastname);
        edtLastName.setFilters(new InputFilter[]{new AddressLengthFilter()});
        edtLastName.setTitleText(LocaleHelper.getString(R.string.create_account_lastname));
        edtLastName.setHint(LocaleHelper.getString(R.string.create_account_lastname_hint_b));
        edtLastName.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
        edtLastName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        // setup email
        edtEmail.setTitleText(LocaleHelper.getString(R.string.TXT_EMAIL));
        edtEmail.setHint(LocaleHelper.getString(R.string.email_example_text_b));
        edtEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edtEmail.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
        edtEmail.disableAutofill();

        // setup password.
        edtPassword.setHint(LocaleHelper.getString(R.string.password_invalid_hint_b));
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        edtPassword.setEditTextImeAction(EditorInfo.IME_ACTION_DONE);
        edtPassword.setTitleText(LocaleHelper.getString(R.string.TXT_PASSWORD));
        edtPassword.setHideVisible(true);
        edtPassword.setTypeface(edtEmail.getTypeface());
        edtPassword.disableAutofill();
    }

    private void setupListeners(View view) {
        edtFirstName.setOnShowListener(this);
        edtLastName.setOnShowListener(this);
        edtEmail.setOnShowListener(this);
        edtPassword.setOnShowListener(this);

        // Each field gets a FieldWatcher. It clears that field's error before a change, strips
        // emoji, and re-evaluates the whole form after any edit.
        edtFirstName.addTextWatcher(new FieldWatcher(edtFirstName));
        edtLastName.addTextWatcher(new FieldWatcher(edtLastName));
        edtEmail.addTextWatcher(new FieldWatcher(edtEmail));
        edtPassword.addTextWatcher(new FieldWatcher(edtPassword));

        // Added after the password field's FieldWatcher. It shows the rule checklist error after a
        // delay while the password is invalid.
        edtPassword.addTextWatcher(new PasswordWatcher());

        setupClickListeners(view);
        setupEditorActions();
    }

    private void setupEditorActions() {
        edtFirstName.setOnEditorActionListener((v, actionId, event) -> onFirstNameEditorAction(v, actionId, event));
        edtLastName.setOnEditorActionListener((v, actionId, event) -> onLastNameEditorAction(v, actionId, event));
        edtEmail.setOnEditorActionListener((v, actionId, event) -> onEmailEditorAction(v, actionId, event));
        edtPassword.setOnEditorActionListener((v, actionId, event) -> onPasswordEditorAction(v, actionId, event));
    }

    /**
     * Returning false leaves the IME action unconsumed, so the platform still runs its default
     * handling, such as moving focus. The scroll happens for any action id. Only IME_ACTION_NEXT
     * clears the error, and only for an empty field, so a non-empty field keeps any error it
     * already shows.
     */
    private boolean onFirstNameEditorAction(TextView v, int actionId, KeyEvent event) {
        scrollToView(edtLastName);
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (TextUtils.isEmpty(edtFirstName.getText())) {
                edtFirstName.hideError();
            }
        }
        return false;
    }

    /**
     * Follows the same pattern as onFirstNameEditorAction, but scrolls the email field into view.
     */
    private boolean onLastNameEditorAction(TextView v, int actionId, KeyEvent event) {
        scrollToView(edtEmail);
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (TextUtils.isEmpty(edtLastName.getText())) {
                edtLastName.hideError();
            }
        }
        return false;
    }

    /**
     * On Next, an empty email clears the error and a pattern mismatch shows it. The Polish locale
     * passes EmailValidator.PL_EMAIL_PATTERN and every other locale passes null.
     */
    private boolean onEmailEditorAction(TextView v, int actionId, KeyEvent event) {
        scrollToView(edtPassword);
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (TextUtils.isEmpty(edtEmail.getText())) {
                edtEmail.hideError();
            } else if (!EmailValidator.isValidEmailPattern(edtEmail.getText(), LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
                edtEmail.showErrorText(LocaleHelper.getString(R.string.sign_in_invalid_email_b));
            } else {
                edtEmail.hideError();
            }
        }
        return false;
    }

    /**
     * On Done, each failing field is marked inline, then checkEmailAndSubmit runs. That call
     * repeats the name and email checks through validateForm and may show a dialog. Inline
     * password errors do not stop it.
     */
    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        String firstName = edtFirstName.getText();
        String lastName = edtLastName.getText();
        String email = edtEmail.getText();

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();

            if (TextUtils.isEmpty(firstName)) {
                edtFirstName.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_FN_B));
            }
            if (TextUtils.isEmpty(lastName)) {
                edtLastName.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_LN_B));
            }
            if (!EmailValidator.isValidEmailPattern(email, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
                edtEmail.showErrorText(LocaleHelper.getString(R.string.sign_in_invalid_email_b));
            }

            // isPasswordValid also rebuilds the checklist text that showError then displays.
            if (!isPasswordValid(edtPassword.getText())) {
                edtPassword.showError();
            } else {
                edtPassword.hideError();
            }

            checkEmailAndSubmit();
        }
        return false;
    }

    private void setupFocusListeners() {

        // The cast selects the CommonEditLayout.FocusChangeListener overload for the lambda.
        edtFirstName.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> onFirstNameFocusChanged(v, hasFocus));
        edtLastName.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> onLastNameFocusChanged(v, hasFocus));
        edtEmail.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> onEmailFocusChanged(v, hasFocus));
        edtPassword.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> onPasswordFocusChanged(v, hasFocus));
    }

    /**
     * Losing focus only clears the error of an empty field. Gaining focus scrolls the field into
     * view.
     */
    private void onFirstNameFocusChanged(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            if (TextUtils.isEmpty(edtFirstName.getText())) {
                edtFirstName.hideError();
            }
        } else {
            scrollToView(edtFirstName);
        }
    }

    private void onLastNameFocusChanged(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            if (TextUtils.isEmpty(edtLastName.getText())) {
                edtLastName.hideError();
            }
        } else {
            scrollToView(edtLastName);
        }
    }

    /**
     * Runs the same three-way email check as onEmailEditorAction, here when the field loses focus.
     */
    private void onEmailFocusChanged(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            if (TextUtils.isEmpty(edtEmail.getText())) {
                edtEmail.hideError();
            } else if (!EmailValidator.isValidEmailPattern(edtEmail.getText(), LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
                edtEmail.showErrorText(LocaleHelper.getString(R.string.sign_in_invalid_email_b));
            } else {
                edtEmail.hideError();
            }
        } else {
            scrollToView(edtEmail);
        }
    }

    /**
     * An empty password clears the error and returns before any rule is evaluated.
     */
    private void onPasswordFocusChanged(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            if (TextUtils.isEmpty(edtPassword.getText())) {
                edtPassword.hideError();
                return;
            }
            if (!isPasswordValid(edtPassword.getText())) {
                edtPassword.showError();
            } else {
                edtPassword.hideError();
            }

        } else {
            scrollToView(edtPassword);
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus. It does nothing once the activity is
     * finishing or when no view is focused.
     */
    private void hideKeyboard() {
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void setupClickListeners(View view) {
        // The continue button stays clickable at all times, because setContinueEnabled only swaps
        // its background. checkEmailAndSubmit does its own checks.
        btnContinue.setOnClickListener(v -> onContinueClick(v));
        btnSignupFB.setOnClickListener(v -> onFacebookClick(v));
        btnSignupGoogle.setOnClickListener(v -> onGoogleClick(v));
        view.findViewById(R.id.btnHaveAccount).setOnClickListener(v -> onHaveAccountClick(v));
        view.findViewById(R.id.iv_privacy).setOnClickListener(v -> onPrivacyClick(v));
    }

    private void onContinueClick(View v) {
        checkEmailAndSubmit();
    }

    private void onFacebookClick(View v) {
        activity.startFacebookLogin();
    }

    private void onGoogleClick(View v) {
        activity.presenter.startGoogleSignIn(activity);
    }

    private void onHaveAccountClick(View v) {
        // Goes through the weak reference and does nothing once the activity has been collected.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().selectPage(1);
        }
    }

    private void onPrivacyClick(View v) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Shows the privacy message in a dialog whose single OK button dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.TXT_EMAIL);
        builder.setMessage(R.string.TXT_PRIVACY_MSG).setPositiveButton(R.string.TXT_OK, (di, i) -> dismissDialog(di, i)).create().show();
    }

    private static void dismissDialog(DialogInterface di, int which) {
        di.dismiss();
    }

    /**
     * Scrolls just far enough for the view's bottom edge to reach the bottom of the scroll view's
     * visible area. shownTop is the visible height: the visible rect's bottom on screen minus the
     * scroll view's top on screen. For example, with the top at y=200 and the visible bottom at
     * 900, shownTop is 700. A view whose bottom is 850 in its parent's coordinates scrolls to 150,
     * and one at 600 causes no scroll. smoothScrollTo takes an absolute offset, so repeated calls
     * do not add up.
     */
    private void scrollToView(View view) {
        Rect rect = new Rect();
        scrollView.getGlobalVisibleRect(rect);

        int[] location = new int[2];
        scrollView.getLocationOnScreen(location);
        int shownTop = rect.bottom - location[1];

        int viewBottom = view.getBottom();
        if (viewBottom - shownTop > 0) {
            scrollView.smoothScrollTo(0, viewBottom - shownTop);
        }
    }

    /**
     * Colours and links the terms and privacy phrases inside the declaration text, and colours the
     * link phrase in the have-account button. Each phrase is found with indexOf. If a phrase is
     * missing, its start is -1 and setSpan throws. The catch logs the exception, and every setText
     * after the failing span is skipped.
     */
    private void setupTermsText() {
        String terms = LocaleHelper.getString(R.string.TXT_TERMS_AND_PRIVACY_DECLARE_B);
        String haveAccount = LocaleHelper.getString(R.string.create_account_haveaccount_b);
        SpannableString spnTerms = new SpannableString(terms);
        SpannableString spnHaveAccount = new SpannableString(haveAccount);

        try {
            final int termsStart = terms.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS));
            // The end is the start plus the phrase length. For example, a 5-character phrase found
            // at index 12 spans 12 to 17, end exclusive.
            final int termsEnd = termsStart + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS).length();

            spnTerms.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.jallator_blue)), termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spnTerms.setSpan(new ClickableSpan() {
                             @Override
                             public void onClick(View widget) {
                                 if (activity != null) {
                                     // Both branches open the same terms page; the US locale only
                                     // uses a different title string.
                                     if (LocaleHelper.isUS()) {
                                         ActivityMenus.StartCommonWebViewActivity(getActivity(), ApiUrls.urlForStaticPage("terms.php"), LocaleHelper.getString(R.string.TXT_TERMS_SETTING));
                                     } else {
                                         ActivityMenus.StartCommonWebViewActivity(getActivity(), ApiUrls.urlForStaticPage("terms.php"), LocaleHelper.getString(R.string.TXT_TAB_TERMS));
                                     }
                                 }
                             }

                             @Override
                             public void updateDrawState(TextPaint ds) {
                                 // Underlines are turned off, so the links stand out by colour
                                 // alone.
                                 ds.setUnderlineText(false);
                             }
                         }

                    , termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final int privacyStart = terms.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY));
            final int privacyEnd = privacyStart + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY).length();

            spnTerms.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.jallator_blue)), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spnTerms.setSpan(new ClickableSpan() {
                                 @Override
                                 public void onClick(View widget) {
                                     if (activity != null && !activity.isFinishing()) {
                                         ActivityMenus.StartCommonWebViewActivity(activity, ApiUrls.urlForStaticPage("privacy_policy.php"), LocaleHelper.getString(R.string.TXT_TAB_PRIVACY));
                                     }
                                 }

                                 @Override
                                 public void updateDrawState(TextPaint ds) {
                                     ds.setUnderlineText(false);
                                 }
                             }

                    , privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A third span covers the same privacy range and shows the privacy message in a
            // dialog. It uses getContext() and returns when the fragment is detached.
            spnTerms.setSpan(new ClickableSpan() {
                                 @Override
                                 public void onClick(View widget) {
                                     Context context = getContext();
                                     if (context == null) {
                                         return;
                                     }
                                     AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                             .setTitle(R.string.TXT_EMAIL);

                                     builder.setMessage(R.string.TXT_PRIVACY_MSG)
                                             .setPositiveButton(R.string.TXT_OK, (di, i) -> dismissDialog(di, i))
                                             .create()
                                             .show();
                                 }

                                 private void dismissDialog(DialogInterface di, int which) {
                                     di.dismiss();
                                 }

                                 @Override
                                 public void updateDrawState(TextPaint ds) {
                                     ds.setUnderlineText(false);
                                 }
                             }

                    , privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvTermsAndPrivacy.setText(spnTerms);

            // The have-account phrase is only coloured and gets no ClickableSpan. Taps on it are
            // handled by the button's own click listener.
            final int haveAccountStart = haveAccount.indexOf(LocaleHelper.getString(R.string.create_account_haveaccount_info_b));
            final int haveAccountEnd = haveAccountStart + LocaleHelper.getString(R.string.create_account_haveaccount_info_b).length();
            spnHaveAccount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.jallator_blue)), haveAccountStart, haveAccountEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnHaveAccount.setText(spnHaveAccount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * One password rule from RemoteConfig: a regex that String.matches tests against the whole
     * password, a display title, and whether the rule must match no matter how many others do.
     */
    private class PasswordRule {

        private String rule;
        private String title;
        private boolean required;

        public String getRule() {
            return rule;
        }

        public String getTitle() {
            return title;
        }

        public boolean isRequired() {
            return required;
        }

        /**
         * Rules titled Length, in any letter case, still count toward validity but are left out of
         * the checklist text.
         */
        public boolean shouldDisplay() {
            return !"Length".equalsIgnoreCase(title);
        }

        public PasswordRule(String rule, String title, boolean required) {
            this.rule = rule;
            this.title = title;
            this.required = required;
        }
    }

    class PasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                return;
            }

            String password = s.toString().trim();

            // remove pending callback
            edtPassword.removeCallbacks(validatePasswordTask);
            // Keeps the password field in view on every edit.
            scrollToView(edtPassword);

            if (TextUtils.isEmpty(password)) {
                edtPassword.hideError();
                return;
            }

            if (!isPasswordValid(password)) {
                edtPassword.postDelayed(validatePasswordTask, 1000);
            } else {
                edtPassword.hideError();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * The password passes only if at least RemoteConfig.passwordRequirementMin rules match and every rule
     * marked required matches. For example, with 4 rules, a minimum of 3 and one required rule, a
     * password matching 3 rules including the required one passes. As a side effect, this rebuilds
     * the coloured rule list shown as the password error text, so each caller also refreshes that
     * text.
     */
    private boolean isPasswordValid(String password) {

        if (TextUtils.isEmpty(password)) {
            // An empty password fails before any rule runs. Only the error colour is reset, and
            // any checklist text built earlier is left in place.
            edtPassword.setErrorTextColor(errorColor);
            return false;
        }

        // If no rules are loaded, matchedCount stays 0. The result then depends only on
        // RemoteConfig.passwordRequirementMin.
        int matchedCount = 0;
        boolean allRequired = true;

        if (passwordRules != null && passwordRules.size() > 0) {
            int rulesSize = passwordRules.size();
            boolean[] rulesMatch = new boolean[rulesSize];
            // The first pass records which rules match, by position in passwordRules. Failing any
            // required rule alone makes the result false.
            for (int i = 0; i < passwordRules.size(); i++) {
                if (password.matches(passwordRules.get(i).getRule())) {
                    rulesMatch[i] = true;
                } else {
                    rulesMatch[i] = false;

                    if (passwordRules.get(i).isRequired()) {
                        allRequired = false;
                    }
                }
            }

            SpannableStringBuilder errorText = new SpannableStringBuilder();

            // The second pass walks rulesByIndex keys 0, 1 and so on in step with rulesMatch; it
            // counts matches and builds the checklist. For example, with rules A, B and C where A
            // and C match, matchedCount is 2. The text is A in tipColor, B in errorColor and C in
            // tipColor, appended with no separator.
            for (int index = 0; index < rulesSize && index < rulesByIndex.size(); index++) {
                PasswordRule rule = rulesByIndex.get(index);

                if (rule == null) {
                    continue;
                }

                String ruleTitle = rule.getTitle();
                if (TextUtils.isEmpty(ruleTitle)) {
                    continue;
                }

                // Only this loop increments matchedCount. A matching rule with no rulesByIndex
                // entry, or with an empty title, does not count toward the minimum.
                if (rulesMatch[index]) {
                    matchedCount++;

                    if (rule.shouldDisplay()) {
                        appendColoredText(errorText, ruleTitle, tipColor);
                    }
                } else {
                    if (rule.shouldDisplay()) {
                        appendColoredText(errorText, ruleTitle, errorColor);
                    }
                }
            }

            // The error text is replaced only when something was appended. If every rule is
            // hidden, the previous text stays, such as the config message set in
            // updatePasswordErrorText.
            if (rulesByIndex.size() > 0 && !TextUtils.isEmpty(errorText)) {
                edtPassword.setErrorText(errorText);
            }
        } else {
            // set error text color
            edtPassword.setErrorTextColor(errorColor);
        }

        return matchedCount >= RemoteConfig.passwordRequirementMin && allRequired;
    }

    /**
     * Wraps the whole item in one foreground-colour span and appends it. The builder keeps the
     * span, so each title keeps its own colour.
     */
    private void appendColoredText(SpannableStringBuilder errorText, String item, int color) {
        SpannableString coloredText = new SpannableString(item);
        coloredText.setSpan(new ForegroundColorSpan(color), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        errorText.append(coloredText);
    }

    /**
     * Parses RemoteConfig's password requirement array into passwordRules and rulesByIndex, keyed
     * by array position. If the array is missing, passwordRules is left empty after the clear.
     */
    private void loadPasswordRules() {
        if (passwordRules.size() > 0) {
            passwordRules.clear();
        }

        JSONArray passwordRequirement = RemoteConfig.getPasswordRequirement();
        if (passwordRequirement == null) {
            return;
        }

        int ruleCount = passwordRequirement.length();

        for (int i = 0; i < ruleCount; i++) {
            JSONObject ruleObj = passwordRequirement.optJSONObject(i);
            // optString yields an empty string for a missing key. An empty rule matches only the
            // empty password, which isPasswordValid rejects earlier, so such a rule never matches.
            String rule = ruleObj.optString("rule");
            String title = ruleObj.optString("title");
            // required is true only for the string YES, compared ignoring case. Any other value or
            // a missing key gives false.
            boolean required = "YES".equalsIgnoreCase(ruleObj.optString("required"));
            PasswordRule passwordRule = new PasswordRule(rule, title, required);
            passwordRules.add(passwordRule);

            rulesByIndex.put(i, passwordRule);
        }
    }

    /**
     * Sets the config's plain error message as the first password error text; isPasswordValid
     * later replaces it with the checklist. With no rules the error is hidden. Otherwise,
     * displayable rules are written again into rulesByIndex at the positions loadPasswordRules
     * already used.
     */
    private void updatePasswordErrorText() {
        edtPassword.setErrorText(RemoteConfig.getPasswordRequirementErrMsg());

        if (passwordRules.isEmpty()) {
            edtPassword.hideError();
        } else {
            for (int index = 0; index < passwordRules.size(); index++) {
                PasswordRule rule = passwordRules.get(index);
                if (rule == null || !rule.shouldDisplay()) {
                    continue;
                }

                rulesByIndex.put(index, rule);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * PasswordWatcher posts this task with a one-second delay and removes it on each edit. It
     * shows whatever error text isPasswordValid built last.
     */
    private Runnable validatePasswordTask = () -> validatePassword();

    private void validatePassword() {
        edtPassword.showError();
    }

    /**
     * Checks the names for emptiness and the trimmed email against the pattern. Each failing field
     * is marked, and the messages are joined back to back in field order into one dialog. The
     * password is not part of this check. Returns true only when all three checks pass.
     */
    public boolean validateForm() {
        boolean ret = true;
        String retMsg = "";

        String firstName = edtFirstName.getText();
        String lastName = edtLastName.getText();
        String email = edtEmail.getText().trim();

        // check first name
        if (TextUtils.isEmpty(firstName)) {
            ret = false;

            retMsg = TextUtils.concat(retMsg, LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_FN_B)).toString();

            edtFirstName.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_FN_B));
        }

        // check last name
        if (TextUtils.isEmpty(lastName)) {
            ret = false;

            retMsg = TextUtils.concat(retMsg, LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_LN_B)).toString();
            edtLastName.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_LN_B));
        }

        // check email
        if (!EmailValidator.isValidEmailPattern(email, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
            ret = false;
            retMsg = TextUtils.concat(retMsg, LocaleHelper.getString(R.string.sign_in_invalid_email_b)).toString();
            edtEmail.showErrorText(LocaleHelper.getString(R.string.sign_in_invalid_email_b));
        }

        if (!ret) {
            showRequiredFieldsDialog(retMsg);
        }

        return ret;
    }

    private void showRequiredFieldsDialog(String retMsg) {
        if (TextUtils.isEmpty(retMsg)) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.DLG_TITLE_REQUIRE_FIELDS);
        builder.setPositiveButton(R.string.TXT_OK, (di, i) -> onDialogIgnored(di, i));
        builder.setMessage(retMsg);
        builder.create().show();
    }

    /**
     * The OK button needs no action, because AlertDialog dismisses itself after a button click.
     */
    private static void onDialogIgnored(DialogInterface di, int which) {
    }

    /**
     * Entry point for the continue button, the Done key and onAction. It returns at once while a
     * request is in flight, then runs validateForm. When the remote email-check toggle is on, it
     * looks for a known misspelled domain before creating the account.
     */
    public void checkEmailAndSubmit() {
        if (creatingAccount) {
            return;
        }

        if (!validateForm()) {
            creatingAccount = false;
            return;
        }

        boolean isEmailWrong = false;
        String emailSuggestion = null;

        if (RemoteConfig.getToggleEmailCheck()) {
            String email = edtEmail.getText().toString().trim();
            for (String correctDomain : correctDomains) {
                String duplicateList = illegalDomains.get(correctDomain);
                String[] wrongDomains = null;
                if (duplicateList != null) {
                    wrongDomains = duplicateList.split(",");
                }

                if (wrongDomains != null && wrongDomains.length > 0) {
                    for (String wrongDomain : wrongDomains) {
                        if (email.contains("@")) {
                            int index = email.indexOf("@");
                            // Skips an email that ends in @, since it has no domain to compare.
                            if (index < email.length() - 1) {
                                if (email.substring(index + 1).equalsIgnoreCase(wrongDomain)) {
                                    // String.replace swaps every occurrence of the domain text in
                                    // the email, not only the part after @.
                                    emailSuggestion = email.replace(email.substring(index + 1), correctDomain);
                                    isEmailWrong = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (isEmailWrong) {
                    break;
                }
            }

            // show alert with suggestion
            if (isEmailWrong && activity != null && !activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The Java literal is a backslash followed by n, so this strips literal
                // backslash-n pairs from the resource string, not newline characters.
                builder.setTitle(LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL).replace("\\n", ""));
                final String suggest = emailSuggestion;
                builder.setNegativeButton(String.format(LocaleHelper.getString(R.string.TXT_USE_SUGGEST_EMAIL), emailSuggestion)
                        , (di, i) -> onSuggestionAccepted(suggest, di, i))
                        .setPositiveButton(R.string.TXT_EDIT_EMAIL, (di, i) -> closeDialog(di, i));
                builder.setMessage(new StringBuilder(LocaleHelper.getString(R.string.TXT_YOU_ENTER))
                        .append("\n")
                        .append(email)
                        .append("\n\n")
                        .append(LocaleHelper.getString(R.string.TXT_DID_YOU_MEAN))
                        .append("\n")
                        .append(emailSuggestion)
                        .toString());

                AlertDialog dialog = builder.create();
                dialog.show();
                // getButton returns the buttons only after show(). Turning off all-caps keeps the
                // suggested address in its own letter case.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);

                return;
            }
        }

        createAccount();
    }

    /**
     * Puts the suggested address into the field and submits at once, without running validateForm
     * or the domain check again.
     */
    private void onSuggestionAccepted(String suggestion, DialogInterface di, int which) {
        edtEmail.setText(suggestion);
        createAccount();
    }

    private static void closeDialog(DialogInterface di, int which) {
        di.dismiss();
    }

    /**
     * Both callbacks hand the response to the same path. handleAccountResult decides success from
     * AccountManager.hasLogin(), not from which callback fired.
     */
    private void createAccount() {
        // Set before the dialog and the request so a second tap is ignored; handleAccountResult
        // clears it.
        creatingAccount = true;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.freeprint_login);
        progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        progressDialog.show();

        // Names and password are sent untrimmed; only the email is trimmed.
        String firstName = edtFirstName.getEditableText().toString();
        String lastName = edtLastName.getEditableText().toString();
        String email = edtEmail.getEditableText().toString().trim();
        String password = edtPassword.getEditableText().toString();

        String oauthToken = DeepLinkManager.sharedController().getInviteCode();
        String oauthSecret;

        // With no deep-link invite code, the code and invite link are both sent as empty strings
        // and the link is not read.
        if (TextUtils.isEmpty(oauthToken)) {
            oauthToken = "";
            oauthSecret = "";
        } else {
            oauthSecret = DeepLinkManager.sharedController().getInviteUrl();
        }

        // new Handler() binds to the looper of the thread that first calls createAccount.
        // postAccountResult hands every result to that thread.
        if (handler == null) {
            handler = new Handler();
        }

        AccountManager.tryCreateAccount(email, password, firstName, lastName, oauthToken, oauthSecret, new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                postAccountResult(response);
            }

            @Override
            public void onFailure(final JSONObject response) {
                postAccountResult(response);
            }
        });
    }

    /**
     * Moves the response onto the handler's thread, whichever thread AccountManager calls back on.
     * The handler already exists here because createAccount sets it before sending the request.
     */
    private void postAccountResult(final JSONObject response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleAccountResult(response);
            }
        });
    }

    /**
     * Dismisses the progress dialog, then branches on AccountManager.hasLogin(). creatingAccount
     * is cleared in finally, so another submit is possible even after an exception.
     */
    private void handleAccountResult(JSONObject response) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (AccountManager.hasLogin()) {
                // Invite clearing, push upload and analytics sit in their own try with an empty
                // catch, so a failure there does not stop the keyboard and finishing steps below.
                try {
                    DeepLinkManager.sharedController().clearInviteData();

                    PushRegistry.uploadPushTokenDirectly(activity);

                    //Facebook analytics
                    AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                    Bundle params = new Bundle();
                    params.putString("fb_registration_method", "Email");
                    logger.logEvent("fb_mobile_complete_registration", params);
                } catch (Exception exc) {
                }

                try {
                    // Hides the keyboard from each field's window through the application context.
                    InputMethodManager imm = (InputMethodManager) PurpleRainApp.getLastInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtFirstName.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(edtLastName.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    app.log.Logger.logEvent("Action", "Create Account");

                    ArrayList<String> tags = new ArrayList<>();
                    tags.add("register");
                    tags.add("ab");
                    tags.add("activity");

                    MergeApiRequester.getInstance().requestMergeData(false, false, tags, null);

                    // The welcome toast uses the stored first name, or a fallback suffix when none
                    // is stored.
                    String firstName = AccountManager.getAccountFirstName();
                    if (firstName != null) {
                        CompatToast.makeText(activity, LocaleHelper.getString(R.string.TXT_WELCOME) + " " + firstName + " !", Toast.LENGTH_SHORT).show();
                    } else {
                        CompatToast.makeText(activity, LocaleHelper.getString(R.string.TXT_WELCOME) + "~~", Toast.LENGTH_SHORT).show();
                    }

                    AccountManager.clearLocalInstanceInfo();

                    // show invite code dialog
                    if (response != null && !TextUtils.isEmpty(response.optString("ref_invite_code"))) {
                        String title = response.optString("invite_code_title");
                        String message = response.optString("invite_code_message");
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                            showInviteCodeDialog(title, message);
                        } else {
                            activity.finishAfterLogin();
                        }
                    } else {
                        activity.finishAfterLogin();
                    }
                } catch (Exception exception) {
                    AppLog.sendExceptionToGA(exception);
                }
            } else {
                try {
                    // Failure details come from AccountManager's stored fail JSON, not from the
                    // response passed in. Its error field chooses which dialog to show.
                    JSONObject failJson = AccountManager.getFailLoginJson();
                    if (failJson != null) {
                        if (failJson.optInt("error") == 16) {
                            // the email already has an account, ask the user to log in
                            showLoginPrompt(failJson);
                        } else if (failJson.optInt("error") == 30) {
                            // account existed with facebook
                            showAccountExistsDialog(failJson);
                        } else {
                            try {
                                // any other reason the account cannot be created
                                String errorTitle = failJson.has("title") && !TextUtils.isEmpty(failJson.optString("title")) ? failJson.optString("title") : getResources().getString(R.string.DLG_TITLE_UNABLE_CREATE_ACCOUNT);
                                showErrorDialog(errorTitle, failJson.optString(HelperMessages.KEY_MESSAGE));
                            } catch (IllegalStateException e) {
                                AppLog.error(e.toString());
                            }
                        }
                    } else {
                        // With no fail JSON, a dialog appears only when a fail reason string
                        // exists. Otherwise the only visible effect is the dismissed progress
                        // dialog.
                        if (!TextUtils.isEmpty(AccountManager.getFailReason())) {
                            showErrorDialog(getResources().getString(R.string.DLG_TITLE_UNABLE_CREATE_ACCOUNT), AccountManager.getFailReason());
                        }
                    }
                } catch (IllegalStateException e) {
                    AppLog.error(e.toString());
                }
            }
        } finally {
            creatingAccount = false;
        }
    }

    /**
     * A single-button dialog; the null listener still lets OK dismiss it.
     */
    private void showErrorDialog(String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.TXT_OK), null).create().show();
    }

    private void showInviteCodeDialog(String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Every way of closing this dialog reaches proceedAfterSignup. An OK tap is followed by
        // dismiss, and cancel is also followed by dismiss; signupProceeded reduces these calls to
        // one finish.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).
                setOnDismissListener(di -> onInviteDismiss(di))
                .setOnCancelListener(di -> onInviteCancel(di))
                .setPositiveButton(getResources().getString(R.string.TXT_OK), (di, i) -> onInviteOk(di, i)).create().show();
    }

    private void onInviteDismiss(DialogInterface di) {
        proceedAfterSignup();
    }

    private void onInviteCancel(DialogInterface di) {
        proceedAfterSignup();
    }

    private void onInviteOk(DialogInterface di, int which) {
        proceedAfterSignup();
    }

    private void proceedAfterSignup() {
        if (signupProceeded) {
            return;
        }
        signupProceeded = true;
        activity.finishAfterLogin();
    }

    /**
     * The server title and message are used as given, and missing keys give empty strings. Log in
     * passes the trimmed email to the activity's email login.
     */
    private void showLoginPrompt(JSONObject failJson) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(failJson.optString("title")).
                setMessage(failJson.optString(HelperMessages.KEY_MESSAGE));
        builder.setPositiveButton(LocaleHelper.getString(R.string.str_log_in),
                (di, i) -> onLoginPromptOk(di, i));
        builder.setNegativeButton(getResources().getString(R.string.TXT_CANCEL), null).create().show();
    }

    private void onLoginPromptOk(DialogInterface di, int which) {
        activity.showLoginWithEmail(edtEmail.getText().trim());
    }

    private void showAccountExistsDialog(JSONObject failJson) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // isNull is true for a missing key or a JSON null, and either case falls back to the local
        // strings. The two buttons start Facebook login or the email login with the typed address.
        String title = failJson.isNull("title") ? LocaleHelper.getString(R.string.TXT_ACCOUNT_EXISTS) : failJson.optString("title");
        String message = failJson.isNull(HelperMessages.KEY_MESSAGE) ? LocaleHelper.getString(R.string.TXT_FACEBOOK_EXIST) : failJson.optString(HelperMessages.KEY_MESSAGE);
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(LocaleHelper.getString(R.string.TXT_FACEBOOK_LOGIN),
                (di, i) -> onFacebookLoginConfirm(di, i));
        builder.setNegativeButton(getResources().getString(R.string.TXT_LOGIN_MANUALLY),
                (di, i) -> onManualLoginConfirm(di, i)).create().show();
    }

    private void onFacebookLoginConfirm(DialogInterface di, int which) {
        activity.startFacebookLogin();
    }

    private void onManualLoginConfirm(DialogInterface di, int which) {
        activity.showLoginWithEmail(edtEmail.getText().trim());
    }

    @Override
    protected void release() {
    }

    /**
     * ActionListener callback that submits through the same path as the continue button.
     */
    @Override
    public void onAction() {
        checkEmailAndSubmit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Only creates a dialog object if none exists; it is not shown here, and createAccount
        // makes its own. The continue background is then refreshed for the current field contents.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        super.onResume();

        setContinueEnabled(isFormValid());
    }

    @Override
    public void onDestroyView() {
        // Dismisses a dialog still on screen before the view goes away, so its window is not left
        // attached.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Recolours the continue button from the field contents. Unlike FieldWatcher, this check only
     * needs the password to be at least 8 characters, not to pass the configured rules.
     */
    @Override
    public void onShow(boolean show) {
        String firstName = edtFirstName.getText();
        String lastName = edtLastName.getText();
        String email = edtEmail.getText();
        String password = edtPassword.getText();

        if (TextUtils.isEmpty(firstName)) {
            setContinueEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(lastName)) {
            setContinueEnabled(false);
            return;
        }

        if (!EmailValidator.isValidEmailPattern(email, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
            setContinueEnabled(false);
            return;
        }

        if (!isPasswordLongEnough(password)) {
            setContinueEnabled(false);
            return;
        }

        setContinueEnabled(true);
    }

    /**
     * Only swaps the background drawable between blue and gray; the click listener stays active.
     * Does nothing before the views exist or after the activity starts finishing.
     */
    private void setContinueEnabled(boolean isEnabled) {
        if (btnContinue == null || activity == null || activity.isFinishing()) {
            return;
        }

        btnContinue.setBackground(isEnabled ?
                ContextCompat.getDrawable(activity, R.drawable.continue_drawable_blue) :
                        ContextCompat.getDrawable(activity, R.drawable.continue_drawable_gray));
    }

    /**
     * Runs the same checks as onShow but returns the result instead of applying it; onResume uses
     * it.
     */
    private boolean isFormValid() {
        String firstName = edtFirstName.getText();
        String lastName = edtLastName.getText();
        String email = edtEmail.getText();
        String password = edtPassword.getText();

        if (TextUtils.isEmpty(firstName)) {
            return false;
        }

        if (TextUtils.isEmpty(lastName)) {
            return false;
        }

        if (!EmailValidator.isValidEmailPattern(email, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
            return false;
        }

        return isPasswordLongEnough(password);
    }

    /**
     * Length is measured in UTF-16 chars, so password.length() must be at least 8.
     */
    private boolean isPasswordLongEnough(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        return password.length() >= 8;
    }

    /**
     * Per-field watcher holding the layout and its inner EditText. It needs the EditText to
     * replace that field's own text and cursor position.
     */
    class FieldWatcher implements TextWatcher {

        EditText editText;
        CommonEditLayout layout;

        FieldWatcher(CommonEditLayout layout) {
            this.editText = layout.getEditText();
            this.layout = layout;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(edtFirstName.getText())) {
                setContinueEnabled(false);
                return;
            }

            if (TextUtils.isEmpty(edtLastName.getText())) {
                setContinueEnabled(false);
                return;
            }

            if (TextUtils.isEmpty(edtEmail.getText()) || !EmailValidator.isValidEmailPattern(edtEmail.getText(), LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
                setContinueEnabled(false);
                return;
            }

            String password = edtPassword.getText();
            if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
                setContinueEnabled(false);
                return;
            }

            setContinueEnabled(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Clears this field's error before every change to it.
            layout.hideError();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Strips emoji and writes the filtered text back. The watcher is removed from the
            // EditText around setText so the replacement does not re-enter this method through it.
            // The cursor goes to the end of the inserted text minus the removed characters. For
            // example, an insert at start 2 with count 2 that loses 2 characters gives 2+2-2 = 2,
            // capped at the filtered length.
            String filtered = EmojiUtils.removeEmoji(s.toString());
            int changeSize = s.toString().length() - filtered.length();
            if (!filtered.equals(s.toString())) {
                editText.removeTextChangedListener(this);
                editText.setText(filtered);

                int index = start + count - changeSize;
                editText.setSelection(index >= filtered.length() ? filtered.length() : index);

                editText.addTextChangedListener(this);
            }
        }

    }
}
