/*
 * Runs the forgot-password screen: the user enters an email address and taps reset, and the
 * address is validated before a reset request is sent. onCreate wires the email field and reset
 * button to listener classes that each receive this activity. The static requestPasswordReset
 * reads the public emailField and writes the public progressDialog on the instance it is given. A
 * valid address shows a progress dialog and hands the request to AccountManager with a result
 * callback bound to the same instance, while an invalid one shows an error alert. The activity
 * also listens for ErrorDialogFragment and dismisses that dialog when OK is pressed.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.views.TextCapWordsButton;

import app.account.callbacks.ClearPasswordTouchListener;
import app.account.callbacks.ForgetPasswordClickListener;
import app.account.callbacks.ForgetPasswordEditorActionListener;
import app.account.callbacks.ForgetPasswordResultCallback;
import app.account.callbacks.NoOpDialogClickListener;
import app.account.callbacks.PasswordTextWatcher;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

import app.common.AppLog;
import app.common.AppUtils;

import app.validation.EmailValidator;

import account.AccountManager;

public class FBYForgetPasswordViewController extends FBYActivity implements ErrorDialogFragment.ErrorDialogListener {
    public static final int DEFAULT_VALUE = 0;

    public EditText emailField;
    public TextCapWordsButton resetButton;
    public ProgressDialog progressDialog;

    public Drawable presenceIcon;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the back navigation has run, and any exception from that
        // step is only printed.
        try {
            AppUtils.hideSoftKeyboard(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Portrait is requested again after every configuration change, and an exception from
            // either call is logged rather than thrown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbyforgetpassword_activity);
        
        setmToolbar(R.id.forgetpasswordbar);
        ActivityMenus.CommonSetActionbarIcon(this);
        TextView tv = findViewById(R.id.toolbar_title);
        // The toolbar title is only set when a support action bar exists after the toolbar is
        // installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
            if (tv != null) {
                tv.setText(R.string.forget_password);
            }
        }

        emailField = findViewById(R.id.forgetpassword_email);

        if (emailField != null) {
            // An address passed in the email extra prefills the field, while a null or empty extra
            // leaves it as laid out.
            String email = getIntent().getStringExtra("email");
            if (!TextUtils.isEmpty(email)) {
                emailField.setText(email);
            }
            emailField.setInputType(0);
            presenceIcon = ResourcesCompat.getDrawable(getResources(), android.R.drawable.presence_offline, null);
            presenceIcon.setBounds(0, 0, presenceIcon.getIntrinsicWidth(), presenceIcon.getIntrinsicHeight());
            emailField.setCompoundDrawables(null, null, null, null);
            if (emailField != null){
                emailField.setOnTouchListener(new ClearPasswordTouchListener(this));
                emailField.addTextChangedListener(new PasswordTextWatcher(this));
                emailField.setOnEditorActionListener(new ForgetPasswordEditorActionListener(this));
            }
        }

        resetButton = findViewById(R.id.forgetpassword_reset);
        // French and Spanish locales turn off the button's word capitalisation.
        if (LocaleHelper.isFR() || LocaleHelper.isES()){
            resetButton.setTextCapWords(false);
        }
        resetButton.setOnClickListener(new ForgetPasswordClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onErrorDialogDismiss(ErrorDialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Home acts as back, and every item, handled or not, reports true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    /**
     * Works on the given activity: it reads its emailField and stores the progress dialog in its
     * progressDialog field, so onCreate must have found the email field first.
     */
    public static void requestPasswordReset(FBYForgetPasswordViewController clss) {
        String email = clss.emailField.getText().toString().trim();
        String emailPattern = null;
        // The Polish locale validates against a dedicated pattern, and other locales pass null as
        // the pattern to the validator.
        if (LocaleHelper.isPL()){
            emailPattern = EmailValidator.PL_EMAIL_PATTERN;
        }
        if (EmailValidator.isValidEmailPattern(email, emailPattern)) {
            clss.progressDialog = new ProgressDialog(clss);
            clss.progressDialog.setTitle(LocaleHelper.getString(R.string.forget_password_reset) + "...");
            clss.progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
            clss.progressDialog.show();
            // The progress dialog is shown before the request starts, and the result callback
            // receives the same activity, whose progressDialog field holds it.
            AccountManager.tryResetPassword(email, new ForgetPasswordResultCallback(clss));
        } else {
            // Any exception while building or showing the alert is caught, so an invalid address
            // never throws out of this method.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(clss);
                builder.setTitle(R.string.DLG_TITLE_CART_ERROR);
                builder.setMessage(LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL))
                        .setPositiveButton(R.string.TXT_OK, new NoOpDialogClickListener());
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
            }
        }
    }
}
