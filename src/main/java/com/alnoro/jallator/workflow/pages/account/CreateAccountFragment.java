/*
 * Runs the sign-up form. onCreateView wires the name, email, password and invite-code fields,
 * builds one tip view per password rule from remote config, and turns the terms and login phrases
 * into clickable spans. Every submit path (the button, DONE on the invite code, onAction) goes
 * through validateAndSubmit. It checks the fields locally, then either sends the names to a
 * bad-word check (US, UK and IE locales) or goes to checkEmailSuggestion, which may offer a
 * corrected domain before doCreateAccount sends the request. Results are posted through the
 * handler to CreateAccountResultRunnable. The submitting flag blocks double submits, and the
 * password watcher, focus listener, checkPasswordRules and PasswordUpdateTimerTask all share
 * passwordRules, passwordTipViews and the password timer.
 */
package com.alnoro.jallator.workflow.pages.account;

import account.AccountManager;
import account.RemoteConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import app.account.callbacks.ActionListener;
import app.account.callbacks.CancelDialogListener;
import app.account.callbacks.ConfirmSigninClickListener;
import app.account.callbacks.CreateAccountResultRunnable;
import app.account.callbacks.HideProgressRunnable;
import app.account.callbacks.KeyboardLayoutListener;
import app.account.callbacks.LogInLinkSpan;
import app.account.callbacks.NameBadwordCallback;
import app.account.callbacks.PrivacyLinkSpan;
import app.account.callbacks.TermsLinkSpan;
import app.analytics.tracking.AngleBracketFilter;
import app.analytics.tracking.LengthLimitFilter;
import app.analytics.tracking.LocaleHelper;
import app.common.AppLog;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.analytics4.AmplitudeEvents;
import app.display.ScreenUtils;
import app.log.AnalyticsEvents;
import app.log.Logger;
import app.strings.MessageStrings;
import app.validation.EmailValidator;
import apiclient.ApiClient;
import ui.accessibility.AccessibilityUtils;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountFragment extends FBYBaseFragment implements ActionListener {

    public static final int defaultIndex = 0;

    public View rootView;
    public Button createAccountButton;
    public EditText firstNameField;
    public EditText lastNameField;
    public EditText emailField;
    public EditText passwordField;
    public CheckBox showPasswordCheckBox;
    public TextView loginInfoView;

    /**
     * Created in onResume when null, replaced by a fresh dialog in doCreateAccount, and dismissed
     * and nulled in onDestroyView.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Assigned in onCreateView, which runs before onActivityCreated, so the input-type change
     * there normally finds it set. doCreateAccount falls back to an empty invite code when it is
     * null.
     */
    public EditText inviteCodeField = null;

    /**
     * Checked and set at the start of doCreateAccount and checked first in validateAndSubmit, so
     * repeated taps or DONE presses are ignored while a request is out. Within this class it is
     * cleared only when local validation fails.
     */
    public boolean submitting = false;

    /**
     * Only read by the accessibility-mode login click, which returns early when either the
     * reference or its target is null.
     */
    public WeakReference<SigninActivity> signinActivityRef;

    /**
     * Created lazily in doCreateAccount with the no-argument constructor, so it is bound to the
     * looper of the thread that submitted. Both request callbacks post their result through it, so
     * CreateAccountResultRunnable runs on that thread.
     */
    public Handler handler;

    public FrameLayout buttonContainer, termsContainer;
    public LinearLayout informationContainer;
    public ScrollView scrollView;

    public LinearLayout passwordTipContainer;
    /**
     * Holds one TextView per password rule whose title is not "Length", in rule order. An index
     * here is the tip index, not the rule index: a skipped "Length" rule shifts later rules down
     * by one. checkPasswordRules tracks this with its separate tipIdx counter.
     */
    public ArrayList passwordTipViews = new ArrayList();

    public TextView passwordTipMessage;

    /**
     * One-shot timer that fires PasswordUpdateTimerTask 1000 ms after a failing password check.
     * cancelPasswordTimer stops and nulls both fields so the next failing check can schedule a
     * fresh one.
     */
    public Timer passwordTimer;
    public PasswordUpdateTimerTask timerTask = null;

    /**
     * Captured from the first-name field before any watcher runs. EmojiFilterWatcher restores
     * every watched field's hint to this color on each text change.
     */
    public int defaultHintColor;

    /**
     * Both colors are read from the application's resources when the fragment object is
     * constructed, not when its view is created. The tip views and the tip message switch between
     * them.
     */
    public int errorColor = PurpleRainApp.getLastInstance().getResources().getColor(R.color.password_tip_txt_red);
    public int validColor = PurpleRainApp.getLastInstance().getResources().getColor(R.color.password_tip_txt);

    /**
     * Maps each correct domain to a comma-separated string of wrong domains, for the country known
     * at construction. correctDomains gives the order checkEmailSuggestion tries them in, and the
     * first match wins.
     */
    public Map<String, String> illegalDomains = WebUtils.getIllegalDomains(LocaleHelper.getCountry());
    public List<String> correctDomains = WebUtils.getCorrectDomains(LocaleHelper.getCountry());

    public TextView termsAndPrivacyView;


    /**
     * Re-evaluates the password rules after every edit.
     */
    public TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // checkPasswordRules would already reset the colors on empty text. This branch also
            // cancels the pending tip timer and hides progress, so clearing the field never leaves
            // a scheduled tip popup behind.
            if (!TextUtils.isEmpty(editable.toString())) {
                checkPasswordRules(CreateAccountFragment.this, editable.toString());
            }else {
                cancelPasswordTimer();
                getActivity().runOnUiThread(new HideProgressRunnable(CreateAccountFragment.this));
                resetPasswordTipColors();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // visible text without keyboard suggestions for the invite code
        if (inviteCodeField != null) {
            inviteCodeField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_createaccount_a, container, false);
        // Captured so the anonymous listeners can pass this fragment to the static scrollToView.
        final CreateAccountFragment curInstance = this;

        Button createAccountBtn = rootView.findViewById(R.id.btnCreateAccount);
        createAccountButton = createAccountBtn;

        buttonContainer = rootView.findViewById(R.id.button_container);
        informationContainer = rootView.findViewById(R.id.createaccount_information);
        firstNameField = rootView.findViewById(R.id.edtFirstname);
        lastNameField = rootView.findViewById(R.id.edtLastname);
        defaultHintColor = firstNameField.getCurrentHintTextColor();
        // Each name field gets an AngleBracketFilter, plus a LengthLimitFilter that is handed the
        // other name field.
        firstNameField.setFilters(new InputFilter[]{new AngleBracketFilter(),
                new LengthLimitFilter(getContext(), lastNameField)});
        firstNameField.addTextChangedListener(new EmojiFilterWatcher(firstNameField));
        firstNameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's getTop is relative to informationContainer, so the container's top
                // is added to get an offset inside the scroll content.
                scrollToView(curInstance, rootView, informationContainer.getTop() + firstNameField.getTop());
            }
        });

        firstNameField
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            scrollToView(curInstance, rootView, informationContainer.getTop() + firstNameField.getTop());
                        }
                    }
                });

        lastNameField.setFilters(new InputFilter[]{new AngleBracketFilter(),
                new LengthLimitFilter(getContext(), firstNameField)});

        lastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToView(curInstance, rootView, informationContainer.getTop() + lastNameField.getTop());
                }
            }
        });

        lastNameField.addTextChangedListener(new EmojiFilterWatcher(lastNameField));

        if (lastNameField != null) {
            lastNameField
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // NEXT moves focus to the email field and returning true consumes the
                            // action. Any other action returns false and gets the keyboard's
                            // default handling.
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                emailField.requestFocus();
                                return true;
                            }

                            return false;
                        }
                    });
        }

        emailField = rootView.findViewById(R.id.edtEmail);
                emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasfocus) {
                        if (hasfocus) {
                            scrollToView(curInstance, rootView, emailField.getTop());
                        }
                    }
                });

        emailField.addTextChangedListener(new EmojiFilterWatcher(emailField));
        if (emailField != null) {
            emailField
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Same chaining as the last-name field: NEXT on email jumps to the
                            // password field.
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                passwordField.requestFocus();
                                return true;
                            }

                            return false;
                        }
                    });
        }

        final ScrollView scrollView = rootView.findViewById(R.id.viewparent);
        this.scrollView = scrollView;

        passwordTipContainer = rootView.findViewById(R.id.passwordtipcontainer);
        // Positions the tip container once layout has given it a height, then unregisters itself.
        // It stays registered while the height is 0 or the fragment has no activity. Padding
        // scales with the measured height: a height of 167 px gives percent 0.5 and padding 40, so
        // topMargin = buttonContainer top − 167 + 40. The width is the screen width capped at 600
        // dp in pixels.
        passwordTipContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (passwordTipContainer.getMeasuredHeight() > 0 && buttonContainer != null && getActivity() != null) {
                    int sourceHeight = 334;
                    float percent = (float) passwordTipContainer.getMeasuredHeight() / (float) sourceHeight;
                    int padding = (int) (percent * 80);
                    int screenWidth = ScreenUtils.getScreenWidth(getActivity());
                    int dialogWidth = screenWidth >= ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 600)
                            ? ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 600) : screenWidth;

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) passwordTipContainer.getLayoutParams();
                    lp.topMargin = buttonContainer.getTop() - passwordTipContainer.getMeasuredHeight() + padding;
                    lp.width = dialogWidth;
                    passwordTipContainer.setLayoutParams(lp);
                    passwordTipContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        passwordField = rootView.findViewById(R.id.edtPassword);
        // Gaining focus evaluates the current text, which may schedule the tip popup. Losing focus
        // hides the tips and cancels the timer so they cannot reappear a second later. Exceptions
        // from the check are swallowed.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        checkPasswordRules(CreateAccountFragment.this, passwordField.getEditableText().toString());
                    } catch (Exception e) {
                    }

                } else {
                    passwordTipContainer.setVisibility(View.INVISIBLE);
                    cancelPasswordTimer();
                }
            }
        });
        passwordField.addTextChangedListener(new EmojiFilterWatcher(passwordField));
        // Copies the email field's typeface so the password field keeps the same font under the
        // password input type.
        passwordField.setTypeface(emailField.getTypeface());
        // Added after the emoji watcher, so both see each edit. When the emoji watcher rewrites
        // the text, this watcher also runs for the rewritten text.
        passwordField.addTextChangedListener(passwordWatcher);

        inviteCodeField = rootView.findViewById(R.id.edtInviteCode);
        inviteCodeField.addTextChangedListener(new EmojiFilterWatcher(inviteCodeField));
        inviteCodeField
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // DONE on the invite-code keyboard submits the form directly. Other
                        // actions fall through.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            validateAndSubmit();
                            return true;
                        }

                        return false;
                    }
                });

        showPasswordCheckBox = rootView.findViewById(R.id.chkShowPassword);
        if (showPasswordCheckBox != null) {
            showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switches between visible-password and masked input types. Both branches
                    // reset the typeface, because changing the input type to a password variation
                    // can change the font.
                    if (isChecked) {
                        if (passwordField != null) {
                            passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_TEXT);
                            passwordField.setTypeface(Typeface.DEFAULT);
                        }
                    } else {
                        if (passwordField != null) {
                            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            passwordField.setTypeface(Typeface.DEFAULT);
                        }
                    }
                    // Setting the text to itself and moving the selection to its length leaves the
                    // caret after the last character once the input type has changed.
                    if (passwordField != null) {
                        passwordField.setText(passwordField.getEditableText().toString());
                        passwordField.setSelection(passwordField.getEditableText().length());
                    }
                }
            });
            // The preference defaults to true. setChecked(true) also fires the listener above when
            // the box was unchecked, and the lines below then apply the same input type directly.
            boolean isShowPasswordEnable = PreferenceStore.instance().getBoolean("create_account_page_show_password", true);
            if (isShowPasswordEnable) {
                showPasswordCheckBox.setChecked(true);
                if (passwordField != null) {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_TEXT);
                    passwordField.setTypeface(Typeface.DEFAULT);
                }
            } else {
                if (passwordField != null) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordField.setTypeface(Typeface.DEFAULT);
                }
            }
        }

        if (inviteCodeField != null) {
            // Removes the field's default background drawable.
            inviteCodeField.setBackground(null);
            // the invite code field is only shown when no invite code came with a deep link
            if (TextUtils.isEmpty(DeepLinkManager.sharedController().getInviteCode())) {
                inviteCodeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasfocus) {
                        if (hasfocus) {
                            scrollToView(curInstance, rootView, inviteCodeField.getTop() + buttonContainer.getTop());
                        }
                    }
                });
                inviteCodeField.setVisibility(View.VISIBLE);
                ImageView inviteCodeQuestionMark = rootView.findViewById(R.id.iv_invite_question);

                inviteCodeQuestionMark.setContentDescription(MessageStrings.getInstance().getMessage(R.id.iv_invite_question));
                inviteCodeQuestionMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.str_invite_code_help_title).setMessage(R.string.str_invite_code_help_msg)
                                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();

                    }
                });
            } else {
                // A deep-link invite code exists here, so the whole invite frame and the field are
                // hidden. doCreateAccount then sends the deep link's code and URL instead of typed
                // text.
                if (rootView.findViewById(R.id.InviteCodeFrame) != null) {
                    rootView.findViewById(R.id.InviteCodeFrame).setVisibility(View.GONE);
                }
                inviteCodeField.setVisibility(View.GONE);
            }
        }

        // The "I Have An Account" button.
        View ihaveAccountBtn = rootView.findViewById(R.id.btnHaveAccount);
        ihaveAccountBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SigninActivity activity = (SigninActivity) getActivity();
                activity.showPage(1); // Show Log In page.
            }

        });

        // The "Create Account" button.
        View createAccountView = rootView.findViewById(R.id.btnCreateAccount);
        createAccountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same enter_screen event is also tracked once at the end of view creation, so
                // each tap records it again before validation.
                app.core.ApiClient.trackScreenEvent("enter_screen", "sign_up", null, null);

				AnalyticsEvents.accountSignUpScreenSignUpButtonTapped();
                validateAndSubmit(); // Create account.
            }

        });

        // Binds the third-party sign-in view to the default configuration.
        ThirdPartSignView mThirdPartSignView = rootView.findViewById(R.id.mThirdPartSignView);
        mThirdPartSignView.bindThirdPartInfo(ThirdPartLoginConfig.defaultInfo);

        passwordTipMessage = rootView.findViewById(R.id.passwordtipmessage);
        passwordTipMessage.setTextColor(errorColor);
        // Rules and tips are built only when remote config is already loaded. Otherwise an update
        // is requested and passwordRules stays empty for this view. With no rules,
        // checkPasswordRules passes only if RemoteConfig.passwordRequirementMin is 0 or less;
        // otherwise it keeps scheduling the timer, whose task hides the container while config is
        // not ready.
        if (RemoteConfig.isReady()) {
            // Cleared first so that recreating the view does not append a second copy of every
            // rule.
            if (passwordRules.size() > 0) {
                passwordRules.clear();
            }


            JSONArray array = RemoteConfig.getPasswordRequirement();

            if(array != null) {
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject solucaoObj = array.optJSONObject(i);

                    // optString returns an empty string for a missing key, so an entry without
                    // "rule" gets an empty regex and one without "title" gets an empty title. A
                    // rule is required only when "required" equals YES, ignoring case.
                    String pattern = solucaoObj.optString("rule");
                    String title = solucaoObj.optString("title");
                    boolean required = "YES".equalsIgnoreCase(solucaoObj.optString("required"));
                    passwordRules.add(new PasswordRule(pattern, title, required));
                }
            }

            if (passwordTipContainer != null && passwordRules.size() > 0) {
				if (passwordTipMessage != null) {
					passwordTipMessage.setText(RemoteConfig.getPasswordRequirementErrMsg());
				}
				
                LinearLayout parentLayout = passwordTipContainer.findViewById(R.id.passwordtipparent);
				
                if (parentLayout != null) {
                    if(passwordTipViews.size() > 0){
                        passwordTipViews.clear();
                    }

                    parentLayout.removeAllViews();

                    if (passwordRules.isEmpty()) {
                        parentLayout.setVisibility(View.GONE);
                    } else {
                        for (int i = 0; i < passwordRules.size(); i++) {
                            PasswordRule rule = passwordRules.get(i);
                            // Rules titled "Length" get no tip view but still count in
                            // checkPasswordRules.
                            if (rule != null && !"Length".equalsIgnoreCase(rule.title)) {
                                TextView verifyTxtView = new AppCompatTextView(getContext());
                                verifyTxtView.setTextSize(11);
                                androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(verifyTxtView, 6, 11, 1, TypedValue.COMPLEX_UNIT_SP);
                                verifyTxtView.setText(rule.title);
                                verifyTxtView.setGravity(Gravity.CENTER);
                                verifyTxtView.setMaxLines(1);
                                LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                tipLayoutParams.gravity = Gravity.CENTER;
                                tipLayoutParams.weight = 1;
                                // Margins follow the rule index i in passwordRules, not the tip's
                                // position among added views. The first rule gets a right margin,
                                // the last rule a left margin, and the rest both, each 5 dp.
                                if (i == 0) {
                                    tipLayoutParams.rightMargin = ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 5);
                                } else if (i == passwordRules.size() - 1) {
                                    tipLayoutParams.leftMargin = ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 5);
                                } else {
                                    tipLayoutParams.rightMargin = ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 5);
                                    tipLayoutParams.leftMargin = ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 5);
                                }

                                passwordTipViews.add(verifyTxtView);
                                parentLayout.addView(verifyTxtView, tipLayoutParams);

                                // A divider is added after every tip, and the trailing one is
                                // removed below. Three tips give six children, and removing the
                                // last leaves tip, divider, tip, divider, tip.
                                View line = new View(getContext());
                                LinearLayout.LayoutParams lineViewLayoutParams = new LinearLayout.LayoutParams(ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 0.8f), ScreenUtils.sp2px(PurpleRainApp.getLastInstance(), 12));
                                lineViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                                line.setBackgroundResource(R.drawable.black_vertical_divider);
                                parentLayout.addView(line, lineViewLayoutParams);
                            }
                        }
                        // With a single tip there are two children, so the trailing divider is
                        // removed and only the tip stays.
                        if (parentLayout.getChildCount() > 1) {
                            parentLayout.removeViewAt(parentLayout.getChildCount() - 1);
                        }
                        // The last tip's params are the LinearLayout params passed to addView, so
                        // zeroing their right margin lets it end flush with the row.
                        if (passwordTipViews != null && !passwordTipViews.isEmpty()) {
                            TextView lastTv = (TextView) passwordTipViews.get(passwordTipViews.size() - 1);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastTv.getLayoutParams();
                            layoutParams.rightMargin = 0;
                            lastTv.setLayoutParams(layoutParams);
                        }
                        // The row is hidden when every rule was a "Length" rule and no tip was
                        // added.
                        if (parentLayout.getChildCount() <= 0) {
                            parentLayout.setVisibility(View.GONE);
                        } else {
                            parentLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }

            // Starts every tip in the error color until the first password check.
            resetPasswordTipColors();
            if(scrollView != null){
                // The keyboard layout listener is only registered on this config-ready path.
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
            }

        }else {
            RemoteConfig.requestUpdate(null);
        }

        app.core.ApiClient.trackScreenEvent("enter_screen", "sign_up", null, null);

        final LinearLayout passwordTipParent = rootView.findViewById(R.id.passwordtipparent);
        // Runs once, since it unregisters on its first call. It resizes the container only when no
        // tip views were added, making room for two 18 sp rows plus padding. For example, a
        // measured height of 334 gives padding 80; at 3 px per sp, the height becomes 54 × 2 + 80
        // = 188, and topMargin = buttonContainer top − 188 + 80.
        passwordTipMessage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                passwordTipMessage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (passwordTipParent.getChildCount() <= 0) {
                    int sourceHeight = 334;
                    float percent = (float) passwordTipContainer.getMeasuredHeight() / (float) sourceHeight;
                    int padding = (int) (percent * 80);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) passwordTipContainer.getLayoutParams();

                    lp.height = ScreenUtils.sp2px(PurpleRainApp.getLastInstance(), 18) * 2 + padding;
                    lp.topMargin = buttonContainer.getTop() - lp.height + padding;
                    passwordTipContainer.setLayoutParams(lp);
                }
            }
        });

        termsAndPrivacyView = rootView.findViewById(R.id.tvTermsAndPrivacy);
        TextView signUpDescription = rootView.findViewById(R.id.txtSignUpDescription);
        termsContainer = rootView.findViewById(R.id.containerTermsAndPrivacy);
        String termsAndPrivacyViewString = LocaleHelper.getString(R.string.TXT_TERMS_AND_PRIVACY_DECLARE);
        SpannableString ss = new SpannableString(termsAndPrivacyViewString);
        try {
            // Finds the terms and privacy phrases inside the localized sentence. If a phrase is
            // absent, indexOf returns −1 and setSpan throws. The catch then skips every span after
            // that point, and the text is still shown.
            int termsStartIndex = termsAndPrivacyViewString.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS));
            int termsEndIndex = termsStartIndex + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS).length();
            UnderlineSpan VaR_Underline = new UnderlineSpan();
            ss.setSpan(VaR_Underline, termsStartIndex, termsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TermsLinkSpan(this), termsStartIndex, termsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), termsStartIndex, termsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int privacyStartIndex = termsAndPrivacyViewString.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY));
            int privacyEndIndex = privacyStartIndex + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY).length();
            UnderlineSpan VaR_Underline2 = new UnderlineSpan();
            ss.setSpan(VaR_Underline2, privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new PrivacyLinkSpan(this), privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        termsAndPrivacyView.setText(ss);

        // LinkMovementMethod is what lets the clickable spans receive taps.
        termsAndPrivacyView.setMovementMethod(LinkMovementMethod.getInstance());

        // Places an info icon after the last line of the terms text. The listener waits until the
        // view has a width and a context, then unregisters. horizontalPadding is twice the first
        // character's advance. With a 40 px line and a 10 px character: padding 20, width 0.8 × 40
        // + 40 = 72, height 32 + 80 = 112 (doubled to 224 in the params), top 8 + 40 − 40 = 8.
        termsAndPrivacyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (termsAndPrivacyView.getWidth() <= 0 )return;
                if (getContext() == null) {
                    Logger.e("CreateAccountFragment", "onGlobalLayout: context is null");
                    return;
                }
                termsAndPrivacyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Rect mLastRowRect = new Rect();
                int mLastRowLineNumber = termsAndPrivacyView.getLineCount();
                // Get last row bounds
                termsAndPrivacyView.getLineBounds(mLastRowLineNumber - 1, mLastRowRect);
                ImageView infoImageView = new ImageView(getContext());
                infoImageView.setScaleType(ImageView.ScaleType.FIT_START);
                infoImageView.setImageResource(R.drawable.info);
                int bottomPadding = mLastRowRect.height();
                Layout layout = termsAndPrivacyView.getLayout();
                float startMarginWidth = layout.getPrimaryHorizontal(0);
                float endMarginWidth = layout.getPrimaryHorizontal(1);
                int horizontalPadding = (int) (endMarginWidth - startMarginWidth) * 2;
                int widthForImageView = (int)(mLastRowRect.height() * 0.8f + horizontalPadding * 2);
                int heightForImageView = (int)(mLastRowRect.height() * 0.8f + bottomPadding * 2);
                int topForImageview = (int)(mLastRowRect.height() * 0.2f + mLastRowRect.height() - bottomPadding);
                // left = right edge of the last line + the text view's left − (0.8 × line height +
                // horizontalPadding). In the 40 px example that is the line's right edge minus 52,
                // so the icon starts just inside the end of the text.
                int leftForImageView = (int) (layout.getLineRight(mLastRowLineNumber - 1) + termsAndPrivacyView.getLeft() - (mLastRowRect.height() * 0.8f + horizontalPadding));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthForImageView, heightForImageView * 2);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.leftMargin = leftForImageView;
                params.topMargin = topForImageview;
                infoImageView.setPadding(horizontalPadding, bottomPadding, horizontalPadding, bottomPadding);
                termsContainer.addView(infoImageView, params);
                infoImageView.setContentDescription(MessageStrings.getInstance().getMessage(MessageStrings.keyEmailNotification));
                infoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = getContext();
                        if (context == null) {
                            Logger.e("CreateAccountFragment", "onClick: context is null");
                            return;
                        }
                        new AlertDialog.Builder(getContext()).setTitle(R.string.TXT_EMAIL).setMessage(R.string.TXT_PRIVACY_MSG)
                                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();

                    }
                });
            }
        });

        loginInfoView = rootView.findViewById(R.id.createAccountLoginInfo);
        // Styles the login phrase inside the localized sentence the same way as the terms text. A
        // missing phrase leaves the text unstyled through the empty catch.
        if (loginInfoView != null) {
            String logintext = LocaleHelper.getString(R.string.create_account_login_info);
            SpannableString loginSpannableString = new SpannableString(logintext);
            try {
                int loginStartindex = logintext.indexOf(LocaleHelper.getString(R.string.create_account_login));
                int loginEndindex = loginStartindex + LocaleHelper.getString(R.string.create_account_login).length();
                loginSpannableString.setSpan(new LogInLinkSpan(this), loginStartindex, loginEndindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2cc0be")), loginStartindex, loginEndindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginSpannableString.setSpan(new RelativeSizeSpan(1.1f), loginStartindex, loginEndindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginSpannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), loginStartindex, loginEndindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
            loginInfoView.setText(loginSpannableString);
            // In accessibility mode, the whole text view becomes a button that selects page 1
            // through the weak activity reference.
            if (AccessibilityUtils.isADAMode(loginInfoView)) {
                loginInfoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (signinActivityRef == null || signinActivityRef.get() == null) {
                            return;
                        }
                        signinActivityRef.get().selectPage(1);
                        AnalyticsEvents.accountSignUpScreenLogInButtonTapped();
                    }
                });
            }
            loginInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return rootView;
    }

    @Override
    public void release() {
    }

    @Override
    public void onDestroyView() {
        // The dialog and the timer are released before super.onDestroyView, so no popup or timer
        // task outlives the view it refers to.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        cancelPasswordTimer();

        super.onDestroyView();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        // Makes sure a dialog object exists when the fragment returns to the foreground.
        // doCreateAccount still builds its own dialog for each request.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAction() {
        validateAndSubmit();
    }

    /**
     * Sends the sign-up request. Only the email is trimmed; names and password are sent exactly as
     * typed. A deep-link invite code takes priority and brings its URL along. Otherwise the typed
     * code is used with an empty URL. Success and failure both post a CreateAccountResultRunnable
     * carrying the server response; only the analytics calls differ.
     */
    public void doCreateAccount() {
        if (submitting) {
            return;
        }
        // Set before the activity check, so a call made while detached returns with submitting
        // still true.
        submitting = true;
        if (getActivity() == null) {
            return;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.freeprint_login);
        progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        progressDialog.show();

        String firstName = firstNameField.getEditableText().toString();
        String lastName = lastNameField.getEditableText().toString();
        String email = emailField.getEditableText().toString().trim();
        String password = passwordField.getEditableText().toString();
        String inviteCode = DeepLinkManager.sharedController().getInviteCode();
        String inviteUrl = "";
        if (TextUtils.isEmpty(inviteCode)) {
            inviteCode = inviteCodeField != null ? inviteCodeField.getEditableText().toString() : "";
        } else {
            inviteUrl = DeepLinkManager.sharedController().getInviteUrl();
        }
        if (handler == null) {
            handler = new Handler();
        }
        AnalyticsEvents.accountSignUpSignUpRequested();
        AccountManager.tryCreateAccount(email, password, firstName, lastName, inviteCode, inviteUrl, new AccountManager.AccountCallback() {
            @Override
            public void onFailure(JSONObject response) {
                AnalyticsEvents.accountSignUpSignUpReceivedFailure();
                handler.post(new CreateAccountResultRunnable(CreateAccountFragment.this, response));
            }

            @Override
            public void onSuccess(JSONObject response) {
                AnalyticsEvents.accountSignUpSignUpReceivedSuccessful();
                AmplitudeEvents.getInstance().sendUserProperties();
                handler.post(new CreateAccountResultRunnable(CreateAccountFragment.this, response));
            }
        });
    }

    //for Create Account page
    public void validateAndSubmit() {
        if (submitting == true) {
            return;
        }

        String firstName = "";
        String lastName = "";
        String email = "";
        String password = "";
        boolean displayAlert = false;

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.DLG_TITLE_REQUIRE_FIELDS);
        alert.setPositiveButton(R.string.TXT_OK,
                new CancelDialogListener());

        String msg = "";
        try {

            firstName = firstNameField.getText().toString();
            lastName = lastNameField.getText().toString();
            email = emailField.getText().toString().trim();
            password = passwordField.getText().toString();

            if (firstName.isEmpty()) {
                displayAlert = true;
                msg += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_FN);
            } else if (firstName.trim().isEmpty()) {
                displayAlert = true;
                msg += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_FN_INVA);
            }

            if (lastName.isEmpty()) {
                displayAlert = true;
                msg += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_LN);
            } else if (lastName.trim().isEmpty()) {
                displayAlert = true;
                msg += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_LN_INVA);
            }

            // Poland passes EmailValidator.PL_EMAIL_PATTERN; every other locale passes null.
            if (EmailValidator.isValidEmailPattern(email, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null) == false) {
                displayAlert = true;
                msg += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            displayAlert = true;
            msg += "";
        }

        // Clearing submitting here lets the user correct the fields and submit again.
        if (displayAlert == true) {
            submitting = false;

            if (msg.isEmpty() == false) {
                alert.setMessage(msg);
                alert.create().show();
            }

            return;
        }

        // Re-read after validation so the bad-word request gets the untrimmed names.
        firstName = firstNameField.getText().toString();
        lastName = lastNameField.getText().toString();

        // US, UK and IE locales send both names to the checkBadWords service, and its result goes
        // to NameBadwordCallback. Other locales go straight to the email domain check.
        if(LocaleHelper.isUS() || LocaleHelper.isUK() || LocaleHelper.isIE()) {
            JSONObject postParam = new JSONObject();
            try {
                postParam.put("first_name", firstName);
                postParam.put("last_name", lastName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.request(ApiClient.getService(FPApiStores.class).checkBadWords(postParam, 1), new NameBadwordCallback(this));
        } else {
            checkEmailSuggestion();
        }
    }

    public void checkEmailSuggestion() {
        boolean displayAlert = false;
        String suggest_email_string = "";
        String email_entered = "";
        String msg = "";

        if(RemoteConfig.getToggleEmailCheck()) {
            email_entered = emailField.getText().toString().trim();
            for (String correct_domain : correctDomains) {
                String illegalDomainList = illegalDomains.get(correct_domain);
                String[] illegalDomains_for_current_correct_domain = null;
                if (illegalDomainList != null) {
                    // split does not trim its pieces, so the list must not put spaces around its
                    // commas for an entry to match.
                    illegalDomains_for_current_correct_domain = illegalDomainList.split(",");
                }
                if (illegalDomains_for_current_correct_domain != null && illegalDomains_for_current_correct_domain.length > 0) {
                    for (String illegal_domain : illegalDomains_for_current_correct_domain) {
                        if (email_entered.contains("@")) {
                            // The first check requires at least one character after '@', so "ann@"
                            // never matches.
                            if (email_entered.indexOf("@") < email_entered.length() - 1 && email_entered.substring(email_entered.indexOf("@") + 1).equalsIgnoreCase(illegal_domain)) {
                                displayAlert = true;
                                // replace swaps every occurrence of the typed domain text in the
                                // address for the correct domain.
                                suggest_email_string = email_entered.replace(email_entered.substring(email_entered.indexOf("@") + 1), correct_domain);
                                break;
                            }
                        }
                    }
                }

                if (displayAlert) {
                    break;
                }
            }
        }

        if(displayAlert){
            String tempString = "";
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            // The Java literal "\\n" is a backslash followed by n, so this strips that
            // two-character sequence from the title, not real newlines.
            tempString=LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL).replace("\\n","");

            alert.setTitle(tempString);

            // Email is valid, but not in the correct format
            final String suggested_email = suggest_email_string;
            String useSuggestionTitle = String.format(LocaleHelper.getString(R.string.TXT_USE_SUGGEST_EMAIL), suggested_email);
            // The negative button writes the suggested address into the field and submits at once.
            // The positive button only closes the dialog so the user can edit.
            alert.setNegativeButton(useSuggestionTitle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    emailField.setText(suggested_email);
                    doCreateAccount();
                }
            });

            alert.setPositiveButton(R.string.TXT_EDIT_EMAIL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            msg = LocaleHelper.getString(R.string.TXT_YOU_ENTER) + "\n" + email_entered + "\n\n";
            msg += LocaleHelper.getString(R.string.TXT_DID_YOU_MEAN) + "\n" + suggested_email;
            alert.setMessage(msg);
            AlertDialog dialog=alert.create();
            dialog.show();
            // getButton returns null until the dialog is shown, so the button case changes must
            // come after show.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        }else{
            doCreateAccount();
        }
    }

    /**
     * Title and message come from the response with optString, so missing keys show empty text. A
     * null listener on the cancel button just closes the dialog.
     */
    public static void showLogInDialog(CreateAccountFragment fragment, JSONObject obj) {
        if (fragment.getActivity() != null) {
            new AlertDialog.Builder(fragment.getActivity()).setTitle(obj.optString("title"))
                    .setMessage(obj.optString("message"))
                    .setPositiveButton(LocaleHelper.getString(R.string.str_log_in), new ConfirmSigninClickListener(fragment))
                    .setNegativeButton(fragment.getResources().getString(R.string.TXT_CANCEL), null).create().show();
        }
    }

    /**
     * isNull is true both for a missing key and for a JSON null, and either falls back to the
     * localized default. The positive button calls the activity's startFacebookLogin; the negative
     * button shows page 1.
     */
    public static void showFacebookAccountExistsDialog(CreateAccountFragment fragment, JSONObject obj) {
        if (fragment.getActivity() != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());
            String title = obj.isNull("title") ? LocaleHelper.getString(R.string.TXT_ACCOUNT_EXISTS)
                    : obj.optString("title");
            String message = obj.isNull("message") ? LocaleHelper.getString(R.string.TXT_FACEBOOK_EXIST)
                    : obj.optString("message");
            alert.setTitle(title).setMessage(message)
                    .setPositiveButton(LocaleHelper.getString(R.string.TXT_FACEBOOK_LOGIN), (dialog, which) -> ((SigninActivity) fragment.getActivity()).startFacebookLogin())
                    .setNegativeButton(fragment.getResources().getString(R.string.TXT_LOGIN_MANUALLY),
                            (dialog, which) -> ((SigninActivity) fragment.getActivity()).showPage(1)).create().show();
        }
    }

    public static void showMessageDialog(CreateAccountFragment fragment, String title, String message) {
        if (fragment.getActivity() != null) {
            new AlertDialog.Builder(fragment.getActivity()).setTitle(title).setMessage(message)
                    .setPositiveButton(fragment.getResources().getString(R.string.TXT_OK), null).create().show();
        }
    }

    /**
     * Scrolls to y, but no further than the offset that puts the create-account button's bottom at
     * the top edge of the keyboard. With y 900, button bottom 100, container top 1200, visible
     * bottom 1400 and parent top 200: the limit is 1300 − 1200 = 100, so the view scrolls to 100.
     */
    public static void scrollToView(final CreateAccountFragment  createAccountFragment, View parent, int y) {

        if (createAccountFragment.scrollView == null) {return;}

        final Rect scrollBounds = new Rect();
        createAccountFragment.scrollView.getWindowVisibleDisplayFrame(scrollBounds);
        int actualY = y;

        final int location[] = new int[2];
        parent.getLocationOnScreen(location);
        int scrollDistance = createAccountFragment.createAccountButton.getBottom() + createAccountFragment.buttonContainer.getTop();
        int keyboardTopEdge = scrollBounds.bottom - location[1];

        // scroll no further than needed to bring the create account button above the keyboard
        actualY = Math.min ( actualY, scrollDistance - keyboardTopEdge);
        createAccountFragment.scrollView.smoothScrollTo(0, actualY);
    }

    /**
     * One password requirement from remote config. regex must match the whole password, since
     * checkPasswordRules uses String.matches. A failing required rule fails the check no matter
     * how many other rules pass.
     */
    public final class PasswordRule {
        public String regex;
        public String title;
        public boolean required;

        public PasswordRule(String regex, String title, boolean required) {
            this.regex = regex;
            this.title = title;
            this.required = required;
        }
    }

    /**
     * Filled in onCreateView from remote config and read by checkPasswordRules, the tip builder
     * and the timer task.
     */
    public ArrayList<PasswordRule> passwordRules = new ArrayList<>();

    /**
     * Colors each tip by whether its rule matches, then decides overall success: no required rule
     * may fail and the number of matches must reach RemoteConfig.passwordRequirementMin. With
     * rules A (required), B and Length (required) and a minimum of 2, a password matching A and
     * Length passes. On success every tip turns valid, even B's.
     */
    public static void checkPasswordRules(CreateAccountFragment fragment, String password) {
        if (TextUtils.isEmpty(password)) {
            fragment.resetPasswordTipColors();
            return;
        }
        boolean requiredTipSuccess = true, allTipSuccess = false;
        int successfulAnswers = 0;
        if(fragment.passwordRules != null && fragment.passwordRules.size() > 0){
            boolean[] isPass = new boolean[fragment.passwordRules.size()];
            for(int i = 0; i < fragment.passwordRules.size(); i ++){
                if(password.matches(fragment.passwordRules.get(i).regex)){
                    isPass[i] = true;
                }else {
                    isPass[i] = false;
                    if (fragment.passwordRules.get(i).required) {
                        requiredTipSuccess = false;
                    }
                }
            }
            for(int i = 0, tipIdx = 0; i < isPass.length; i ++){
                boolean hasTip = !"Length".equalsIgnoreCase(fragment.passwordRules.get(i).title);
                if (isPass[i]) {
                    successfulAnswers ++;
                    if (hasTip) fragment.setRuleHighlight(tipIdx, true);

                }else {
                    if (hasTip) fragment.setRuleHighlight(tipIdx, false);
                }
                if (hasTip) tipIdx ++;
            }
        }else {
            fragment.resetPasswordTipColors();
        }

        allTipSuccess = requiredTipSuccess && successfulAnswers >= RemoteConfig.passwordRequirementMin ? true : false;

        if (allTipSuccess) {
            for(int i = 0; i < fragment.passwordTipViews.size(); i ++){
                fragment.setRuleHighlight(i, true);
            }
            fragment.passwordTipMessage.setTextColor(fragment.validColor);
            fragment.cancelPasswordTimer();
        } else {
            fragment.passwordTipMessage.setTextColor(fragment.errorColor);
            // Canceling first nulls the timer, so each failing edit restarts the one-second delay.
            // The tips appear a second after the last failing edit.
            fragment.cancelPasswordTimer();
            if (fragment.passwordTimer == null) {
                fragment.passwordTimer = new Timer();
                fragment.timerTask = fragment.new PasswordUpdateTimerTask();
                fragment.passwordTimer.schedule(fragment.timerTask, 1000);
            }
        }
    }

    /**
     * Timer.cancel discards scheduled tasks, and a canceled Timer cannot schedule again. Nulling
     * both fields is what lets checkPasswordRules build a new pair.
     */
    public void cancelPasswordTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (passwordTimer != null) {
            passwordTimer.cancel();
            passwordTimer = null;
        }
    }

    public void resetPasswordTipColors() {
        // Does nothing when no tip views exist, so the message keeps its current color in that
        // case.
        if (passwordTipViews.size() > 0) {
            passwordTipMessage.setTextColor(errorColor);
            for (Object view : passwordTipViews) {
                ((TextView) view).setTextColor(errorColor);
            }
        }
    }

    public void setRuleHighlight(int ruleIdx, boolean selected) {
        // An index past the tip list is ignored. This covers the timer and success loops when
        // there are fewer tips than rules.
        if (passwordTipViews.size() > ruleIdx) {
            TextView view = (TextView)passwordTipViews.get(ruleIdx);
            if (selected == true) {
                view.setTextColor(validColor);
            } else {
                view.setTextColor(errorColor);
            }
        }

    }

    /**
     * Runs on the Timer's background thread and moves to the UI thread before touching views. It
     * shows the tip container only when config is ready and rules exist, then scrolls the password
     * field into view.
     */
    public final class PasswordUpdateTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (CreateAccountFragment.this != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                AppLog.log("PasswrodUpdateTimertask run");
                                if (RemoteConfig.isReady()) {
                                    if (passwordRules == null || passwordRules.isEmpty()) {
                                        passwordTipContainer.setVisibility(View.INVISIBLE);
                                    } else {
                                        passwordTipContainer.setVisibility(View.VISIBLE);
                                    }
                                    scrollToView(CreateAccountFragment.this, rootView, passwordField.getTop() + buttonContainer.getTop());

                                } else {
                                    passwordTipContainer.setVisibility(View.INVISIBLE);
                                }
                            }catch (Exception e){
                            }

                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Strips emoji from a field while the user types, and restores the field's default hint color
     * on every change.
     */
    public final class EmojiFilterWatcher implements TextWatcher {

        public EditText editText;
        public EmojiFilterWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence source, int start, int before, int count) {
            editText.setHintTextColor(defaultHintColor);

            // Re-parses the current hint as HTML on each change and sets it back as styled text.
            editText.setHint(Html.fromHtml(String.valueOf(editText.getHint())));
            String emojifilteredstr = AppUtils.removeEmoji(source.toString());
            int deletecursor = source.toString().length() - emojifilteredstr.length();
            if (!emojifilteredstr.equals(source.toString())) {
                // The watcher unregisters itself before setText, because setText would call
                // onTextChanged again and loop. It registers again once the text and cursor are
                // set.
                editText.removeTextChangedListener(this);
                editText.setText(emojifilteredstr);
                // The cursor lands at the end of the inserted text minus the removed characters.
                // Typing a two-char emoji after "ab" gives start 2 and count 2; if removeEmoji
                // returns "ab", two characters were removed and the cursor goes to 2 + 2 − 2 = 2.
                int emojicursor = start + count - deletecursor;
                // Clamped to the filtered length, so setSelection never gets a position past the
                // end.
                editText.setSelection(emojicursor >= emojifilteredstr.length() ? emojifilteredstr.length() : emojicursor);
                editText.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
