/*
 * Builds an account settings screen that loads the signed-in user's name, email and phone into
 * editable fields on each resume. When the change button is tapped it validates the fields and
 * posts them, with optional password values, to the change-info endpoint through
 * submitPasswordChange. If the email differs from the stored one and no current password was
 * typed, a password prompt is shown first and its dismiss listener receives the collected values.
 * The same view also resends email verification, deletes the account after a confirmation dialog,
 * and logs out from the options menu. Progress and result dialogs share the progressDialog field
 * and the companion helpers, which all build dialogs from hostContext.
 */
package com.alnoro.jallator.workflow.pages.account

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alnoro.jallator.FBYBaseFragment
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.zalrolix.fpuk.R
import com.zalrolix.views.TextCapWordsButton
import app.account.ActionClickListener
import app.account.PageSource
import app.account.ResultCallback2
import app.event.Event
import app.event.FrameEvent
import app.event.SessionEvent
import com.viewpagerindicator.AnalyticsHolder
import app.account.callbacks.ChangePasswordDismissListener
import app.account.callbacks.DialogButtonListener
import app.account.callbacks.DismissDialogListener
import app.analytics.events.AccountPageDeleteAccountTapped
import app.analytics.events.AmpliHolder
import app.analytics.tracking.AngleBracketFilter
import app.analytics.tracking.LengthLimitFilter
import app.analytics.tracking.LocaleHelper
import app.common.AppLog
import app.common.AppUtils
import app.core.ApiClient
import app.core.MergeApiRequester
import app.log.Logger
import app.orderconfirm.DialogButtonClickListener
import app.validation.EmailValidator
import address.format.PhoneFormatter
import account.AccountManager
import account.ApiUrls
import org.json.JSONObject

/**
 * Account settings screen for editing name, email, phone, password and invite code, with account
 * deletion and logout. hostContext is set through newInstacne, or from the activity in onCreate.
 */
class ChangePasswordFragment : FBYBaseFragment() {
  /**
   * Context used to build every dialog here. It must be assigned before any dialog is shown,
   * either by newInstacne or by onCreate falling back to the host activity.
   */
  lateinit var hostContext: Context
  lateinit var firstNameField: EditText
  lateinit var lastNameField: EditText
  lateinit var emailField: EditText
  lateinit var phoneField: EditText
  lateinit var oldPasswordField: EditText
  lateinit var newPasswordField: EditText
  lateinit var confirmPasswordField: EditText
  lateinit var inviteCodeField: EditText
  lateinit var verifyTitleView: TextView
  var changeButton: Button? = null
  lateinit var deleteAccountView: TextView
  var resendEmailButton: Button? = null
  var inviteCodeRow: View? = null
  /**
   * Current password text as read on the last change tap; each tap overwrites it.
   */
  var oldPasswordValue = ""
  /**
   * Trimmed email read on the last change tap. It is compared with the stored email to decide
   * whether a password prompt is needed first.
   */
  var emailValue = ""
  /**
   * Shared by the resend and change requests. dismissProgressDialog clears it only when it is
   * showing.
   */
  var progressDialog: ProgressDialog? = null
  /**
   * One formatter serves both the phone length limit and live formatting, both keyed on the
   * locale's country code.
   */
  val phoneFormatter = PhoneFormatter()
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Keeps a context already supplied by newInstacne; otherwise falls back to the activity, which
    // must be attached at this point.
    if (!::hostContext.isInitialized) hostContext = activity!!
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // Removes items added earlier so that only the single logout entry remains.
    menu.clear()
    // Kotlin's && binds tighter than ||, so this reads as FR, or BE with French language; those
    // locales get the sign-out wording. The item id is TXT_LOG_OUT in both branches, which
    // onOptionsItemSelected matches.
    if (LocaleHelper.isFR() || LocaleHelper.isBE() && LocaleHelper.isLaunguageFR()) {
      menu.add(0, R.string.TXT_LOG_OUT, 0, LocaleHelper.getString(R.string.TXT_SIGNOUT))
    } else {
      menu.add(0, R.string.TXT_LOG_OUT, 0, LocaleHelper.getString(R.string.TXT_LOG_OUT))
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    // Without this, onCreateOptionsMenu is not called for this fragment.
    setHasOptionsMenu(true)
    val rootView = inflater.inflate(R.layout.activity_changepassword, container, false)
    // Hides the layout's own action bar row, so the host's bar and menu are used instead.
    rootView.findViewById<View?>(R.id.actionbar)!!.visibility = View.GONE
    // The handler reads the fields at tap time. They are assigned further down, before the view is
    // returned, so they are set before any tap can happen.
    rootView.findViewById<View>(R.id.btnChange).setOnClickListener(View.OnClickListener {
      /*
        Validation
         */

      emailValue = emailField.getText().toString().trim { it <= ' ' }
      // Poland uses its own email pattern; other locales pass null to the validator.
      val plFormat = if (LocaleHelper.isPL()) EmailValidator.PL_EMAIL_PATTERN else null
      val validEmail = EmailValidator.isValidEmailPattern(emailValue, plFormat)
      // Each failed check appends its localized text plus CRLF, so all problems are reported in
      // one dialog. A message still empty after every check means the input passed.
      var message: String? = ""
      if (!validEmail) {
        message = message + LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL) + "\r\n"
      }
      val firstName = firstNameField.getText().toString()
      if (firstName.length < 1) {
        message += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_UP_FN) + "\r\n"
      }
      val lastName = lastNameField.getText().toString()
      if (lastName.length < 1) {
        message += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_UP_LN) + "\r\n"
      }
      val phoneNumber = phoneField.getText().toString()
      oldPasswordValue = oldPasswordField.getText().toString()
      val newPassword = newPasswordField.getText().toString()
      val confirmPassword = confirmPasswordField.getText().toString()
      // Password rules apply only when the current or new password is filled in, so name-only
      // edits skip them. When one of the two is filled, both checks run.
      if (oldPasswordValue.length > 0 || newPassword.length > 0) {
        val validOldPassWrod = AccountManager.isValidPassword(oldPasswordValue)
        if (!validOldPassWrod) {
          message += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_CHANGE_PASSWORD_CPIC) + "\r\n"
        }
        val validNewPassword = AccountManager.isValidPassword(newPassword)
        if (!validNewPassword) {
          message += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_CHANGE_PASSWORD_NPLC) + "\r\n"
        }
      }
      // New and confirm values must match exactly. Two empty fields match, so leaving all password
      // fields blank passes this check.
      if (newPassword.compareTo(confirmPassword) != 0) {
        message += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_CHANGE_PASSWORD_PNM) + "\r\n"
      }
      val inviteCode = inviteCodeField.getText().toString()
      // Any collected message shows one error dialog and stops here; no request is sent.
      if (!TextUtils.isEmpty(message)) {
        AlertDialog.Builder(hostContext).setTitle(R.string.DLG_TITLE_UNABLE_CHANGE_PASSWORD)
            .setMessage(message)
            .setPositiveButton(R.string.TXT_OK, DialogButtonListener(0)).create().show()
      } else {
        /*
            Update personal information
             */

        if (AccountManager.getEmail()!!.compareTo(
                emailValue) != 0 && TextUtils.isEmpty(oldPasswordValue)) {
          // Reached when the email differs from the stored one and no current password was typed.
          // This branch sends nothing itself: a password dialog is shown, and its dismiss listener
          // receives the dialog's input field along with the collected values.
          val email = emailValue
          val alert = AlertDialog.Builder(hostContext)
          val textEntryView = LayoutInflater.from(hostContext)
              .inflate(R.layout.dialog_input_password, null)
          val alertInput = textEntryView.findViewById<EditText>(
              R.id.accountsetting_edtOldPass)
          // OK only dismisses the dialog, and all follow-up work sits in the dismiss listener.
          // That listener also runs when the dialog is dismissed any other way.
          alert.setView(textEntryView)
              .setPositiveButton(R.string.TXT_OK, DismissDialogListener())
              .setOnDismissListener(
                  ChangePasswordDismissListener(this, alertInput, email, newPassword, firstName,
                      lastName, phoneNumber, inviteCode)).create().show()
        } else {
          // Email unchanged, or a current password is already present, so the request is submitted
          // right away.
          submitPasswordChange(emailValue, oldPasswordValue, newPassword, firstName, lastName,
              phoneNumber, inviteCode)
        }
      }
    })
    firstNameField = rootView.findViewById(R.id.accountsetting_firstname)
    lastNameField = rootView.findViewById(R.id.accountsetting_lastname)
    // The two name filters reference each other's field, which is why both fields are looked up
    // before either filter is built.
    firstNameField.filters = arrayOf<InputFilter>(AngleBracketFilter(),
        LengthLimitFilter(context, lastNameField))
    lastNameField.filters = arrayOf<InputFilter>(AngleBracketFilter(),
        LengthLimitFilter(context, firstNameField))
    emailField = rootView.findViewById(R.id.accountsetting_edtEmail)
    phoneField = rootView.findViewById(R.id.accountsetting_phonenumber)
    oldPasswordField = rootView.findViewById(R.id.accountsetting_edtOldPass)
    newPasswordField = rootView.findViewById(R.id.accountsetting_edtNewPass)
    confirmPasswordField = rootView.findViewById(R.id.accountsetting_edtConfirmNewPass)
    inviteCodeField = rootView.findViewById(R.id.edtInviteCode)
    inviteCodeRow = rootView.findViewById(R.id.rel_inviteCode)
    verifyTitleView = rootView.findViewById(R.id.update_address_notice_title)
    resendEmailButton = rootView.findViewById(R.id.btnResendEmail)
    deleteAccountView = rootView.findViewById(R.id.deleteAccount)
    changeButton = rootView.findViewById(R.id.btnChange)
    // The cast assumes btnChange in this layout is a TextCapWordsButton. NL and BE turn off its
    // word capitalization.
    if (changeButton != null && (LocaleHelper.isNL() || LocaleHelper.isBE())) {
      (changeButton as TextCapWordsButton).setTextCapWords(false)
    }
    // Accounts with neither a password nor a passkey cannot edit email or passwords. The email
    // field is disabled and drawn in its hint color, and the password fields and spacer are
    // hidden.
    if (!AccountManager.isPasswordExist && !AccountManager.isPasskeyExist) {
      val textColor = emailField.currentHintTextColor
      emailField.setTextColor(textColor)
      emailField.isEnabled = false
      oldPasswordField.visibility = View.GONE
      newPasswordField.visibility = View.GONE
      confirmPasswordField.visibility = View.GONE
      rootView.findViewById<View?>(R.id.accountsetting_blank)!!.visibility = View.GONE
    }
    // Gives the password fields the same typeface as the email field.
    oldPasswordField.typeface = emailField.typeface
    newPasswordField.typeface = emailField.typeface
    confirmPasswordField.typeface = emailField.typeface

    //Remove special character like emoji.
    firstNameField.addTextChangedListener(EmojiStripWatcher(firstNameField))
    lastNameField.addTextChangedListener(EmojiStripWatcher(lastNameField))
    emailField.addTextChangedListener(EmojiStripWatcher(emailField))
    oldPasswordField.addTextChangedListener(EmojiStripWatcher(oldPasswordField))
    newPasswordField.addTextChangedListener(EmojiStripWatcher(newPasswordField))
    confirmPasswordField.addTextChangedListener(EmojiStripWatcher(confirmPasswordField))
    inviteCodeField.addTextChangedListener(EmojiStripWatcher(inviteCodeField))
    // The invite code row shows only while no referral invite code is stored.
    updateInviteCodeVisibility()
    rootView.findViewById<View>(R.id.btnInviteCodeHelp).setOnClickListener {
      val dialog = AlertDialog.Builder(hostContext)
      dialog.setTitle(hostContext.resources.getString(R.string.str_invite_code_help_title))
      dialog.setPositiveButton(R.string.TXT_OK, null)
      dialog.setMessage(hostContext.resources.getString(R.string.str_invite_code_help_msg))
      dialog.create().show()
    }
    // In these locales the resend button gets a fixed 60dp height. The cast requires the button's
    // parent to be a LinearLayout.
    if (resendEmailButton != null && (LocaleHelper.isES() || LocaleHelper.isDE() || LocaleHelper.isAT() || LocaleHelper.isFR() || LocaleHelper.isIT() || LocaleHelper.isNL() || LocaleHelper.isBE())) {
      val params = resendEmailButton!!.layoutParams as LinearLayout.LayoutParams
      params.height = AppUtils.dipToPixels(60)
      resendEmailButton!!.layoutParams = params
    }
    // Requests a verification email for the address currently in the field, which may differ from
    // the stored email.
    resendEmailButton!!.setOnClickListener {
      val alertBuilder = AlertDialog.Builder(
          hostContext)
      alertBuilder.setPositiveButton(R.string.TXT_OK, NoOpClickListener())
      val email = emailField.getText().toString().trim { it <= ' ' }
      var message: String? = ""
      val plFormat = if (LocaleHelper.isPL()) EmailValidator.PL_EMAIL_PATTERN else null
      val validEmail = EmailValidator.isValidEmailPattern(email, plFormat)
      if (!validEmail) {
        message = message + LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL)
      }

      // An invalid email shows only the validation message and returns before any progress dialog
      // or request.
      if (!TextUtils.isEmpty(
            message)) {
        alertBuilder.setMessage(message)
        alertBuilder.create().show()
        return@setOnClickListener
      }
      progressDialog = ProgressDialog(hostContext)
      progressDialog!!.setTitle(R.string.TXT_PAYPAL_SUBMITTING)
      progressDialog!!.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG))
      progressDialog!!.show()
      val client = ApiClient.getsInstance()
      val callback: ApiClient.ApiCallback = object : ApiClient.ApiCallback() {
        // Both callbacks dismiss the progress dialog. A dialog is shown only when the response has
        // a non-empty message, titled with the response's title when there is one.
        override fun onError(jsonObject: JSONObject) {
          dismissProgressDialog(this@ChangePasswordFragment)
          val errorMsg = jsonObject.optString("message")
          if (TextUtils.isEmpty(errorMsg)) {
          } else {
            showAlertDialog(this@ChangePasswordFragment, jsonObject.optString("title"),
                jsonObject.optString("message"))
          }
        }

        override fun onSuccess(jsonObject: JSONObject) {
          dismissProgressDialog(this@ChangePasswordFragment)
          val msg = jsonObject.optString("message")
          if (TextUtils.isEmpty(msg)) {
          } else {
            showAlertDialog(this@ChangePasswordFragment, jsonObject.optString("title"),
                jsonObject.optString("message"))
          }
        }
      }
      val url: String = ApiUrls.urlResendEmailVerification()
      val uri = ApiClient.getMethodNameQueryMap(url)
      val params = HashMap<String, String>()
      // Adds the session key when one exists, then the email, and posts these parameters to the
      // resend endpoint.
      ApiClient.addSessionKeyIfHave(params)
      params["email"] = email
      ApiClient.postRequest2(uri, params, callback)
    }
    // The phone field's maximum length comes from the formatter for the current country. Setting
    // filters here replaces any filters set in the layout.
    val maxPhoneNumberLength = phoneFormatter.getMaxLength(LocaleHelper.getCountryCode())
    val filterArray = arrayOfNulls<InputFilter>(1)
    filterArray[0] = InputFilter.LengthFilter(maxPhoneNumberLength)
    phoneField.setFilters(filterArray)
    phoneField.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

      // Replaces the text with the formatted number when the two differ; empty text is left alone.
      // The watcher removes itself around clear and append so that its own edit does not re-enter
      // it.
      @Synchronized
      override fun afterTextChanged(s: Editable) {
        try {
          if (TextUtils.isEmpty(s.toString())) return
          val formatted = phoneFormatter.formatNumber(s.toString(),
              LocaleHelper.getCountryCode())
          if (formatted != s.toString()) {
            phoneField!!.removeTextChangedListener(this)
            s.clear()
            s.append(formatted)
            phoneField!!.addTextChangedListener(this)
          }
        } catch (e: Exception) {
          // Formatting errors are reported and swallowed so typing can continue.
          AppLog.sendExceptionToGA(e)
        }
      }
    })


    // Adds underlining on top of the existing paint flags.
    deleteAccountView.setPaintFlags(
        deleteAccountView.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
    // Tracks the tap, then shows a non-cancelable warning. Continue hands the callback and page
    // source to ActionClickListener.
    deleteAccountView!!.setOnClickListener {
      val ampli = AmpliHolder.getAmpli()
      ampli.track(AccountPageDeleteAccountTapped())
      val activity = activity
      val from = PageSource.AccountPage
      // On success the user is logged out locally, a StartActivity host's drawer is reloaded, and
      // a non-cancelable notice is shown. Each step that needs the activity runs only while the
      // fragment still has one.
      val callback: ResultCallback2 = object : ResultCallback2 {
        override fun onSuccess() {
          AccountManager.logoutByDeleteUser()
          val currentActivity = this@ChangePasswordFragment.activity
          if (currentActivity != null && currentActivity is StartActivity) {
            currentActivity.reloadDrawer()
          }
          val dialogHost = this@ChangePasswordFragment.activity
          if (dialogHost != null) {
            AlertDialog.Builder(dialogHost).setCancelable(
                false).setTitle(R.string.TXT_ACCOUNT_DELETE)
                .setMessage(R.string.TXT_ACCOUNT_DELETE_TIP)
                .setPositiveButton(R.string.TXT_OK) { dialog, _ -> dialog.dismiss() }
                .create().show()
          }
        }

        override fun onError(error: String?) {
          val currentActivity = this@ChangePasswordFragment.activity
          if (currentActivity != null) {
            // A null or empty error shows nothing.
            if (error == null || error.length == 0) {
              return
            }
            AlertDialog.Builder(currentActivity).setCancelable(false).setMessage(error)
                .setPositiveButton(R.string.TXT_OK, DialogButtonClickListener(5)).create().show()
          }
        }
      }
      if (activity != null) {
        AlertDialog.Builder(activity).setCancelable(
            false).setTitle(R.string.TXT_DELETE_ACCOUNT)
            .setMessage(R.string.TXT_DELETE_ACCOUNT_WARN)
            .setNegativeButton(R.string.TXT_CANCEL) { dialog, _ ->
              dialog.dismiss()
              // AccountPage sends a SessionEvent; any other source sends a FrameEvent.
              val event: Event = if (from === PageSource.AccountPage) SessionEvent() else FrameEvent()
              // No event is sent when no listener is registered.
              AnalyticsHolder.listener?.onEvent(event)
            }
            .setPositiveButton(R.string.navigate_continue,
                ActionClickListener(0, activity, callback, from)).create().show()
      }
    }
    return rootView
  }

  /**
   * Logs out locally, then requests merged data for four modules, passes 1 to handleCartAction and
   * reloads a StartActivity drawer. Returning true marks the item as handled.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.string.TXT_LOG_OUT || item.itemId == R.string.TXT_SIGNOUT) {
      Logger.d("ChangePasswordFragment", "onOptionsItemSelected: ")
      // Hides the keyboard first; activity!! requires an attached activity.
      AppUtils.hideSoftKeyboard(activity, activity!!.getCurrentFocus())
      AccountManager.logoutByUser()
      val modules = ArrayList<String>()
      modules.add("ab")
      modules.add("activity")
      modules.add("register")
      modules.add("preferences")
      val requester: MergeApiRequester = MergeApiRequester.getInstance()
      requester.requestMergeData(true, false, modules, null)
      val app: PurpleRainApp = PurpleRainApp.getLastInstance()
      app.handleCartAction(1)

      val activity = activity
      if (activity != null && activity is StartActivity) {
        activity.reloadDrawer()
      }
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * There is nothing for this screen to release.
   */
  override fun release() {}
  override fun onPause() {
    super.onPause()
    // Hides the keyboard when leaving; activity!! assumes the fragment is still attached.
    AppUtils.hideSoftKeyboard(activity, activity!!.getCurrentFocus())
  }

  override fun onResume() {
    super.onResume()
    // Every field is cleared first, so a logged-out user sees empty inputs. Logged-in users are
    // then refilled from AccountManager, which drops unsaved edits each time the screen resumes.
    firstNameField.setText("")
    lastNameField.setText("")
    emailField.setText("")
    phoneField.setText("")
    inviteCodeField.setText("")
    oldPasswordField.setText("")
    newPasswordField.setText("")
    confirmPasswordField.setText("")
    if (AccountManager.hasLogin()) {
      firstNameField.setText(AccountManager.accountFirstName)
      lastNameField.setText(AccountManager.accountLastName)
      emailField.setText(AccountManager.getEmail())
      phoneField.setText(AccountManager.accountPhoneNumber)
    }
    // Refreshes the verification notice, the resend button and the change button after the fields
    // are refilled.
    updateEmailVerificationViews()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Hides the keyboard when the user touches outside an input in this view.
    AppUtils.autoHideSoftKeyboardTouchOutSide(activity, view)
  }

  fun submitPasswordChange(email: String?, oldPassword: String?, newPassword: String?,
      firstName: String?, lastName: String?, phoneNumber: String?, inviteCode: String?) {
    progressDialog = ProgressDialog(hostContext)
    progressDialog!!.setTitle(R.string.DLG_TITLE_CHANGING)
    progressDialog!!.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG))
    progressDialog!!.show()
    val client = ApiClient.getsInstance()
    // An empty new password sends the current password as newPassword. Example: old 'a1' and new
    // '' send oldPassword='a1' and newPassword='a1'.
    val passwordString = if (TextUtils.isEmpty(
            newPassword)) oldPassword else newPassword
    val callback: ApiClient.ApiCallback = object : ApiClient.ApiCallback() {
      override fun onError(jsonObject: JSONObject?) {
        dismissProgressDialog(this@ChangePasswordFragment)
        // A null or message-less error shows no dialog.
        if (jsonObject == null || TextUtils.isEmpty(jsonObject.optString("message"))) {
        } else {
          showAlertDialog(this@ChangePasswordFragment, jsonObject.optString("title"),
              jsonObject.optString("message"))
        }
      }

      override fun onSuccess(jsonObject: JSONObject) {
        dismissProgressDialog(this@ChangePasswordFragment)
        // Without a server message a localized success text is used, so a dialog is still shown.
        val hasMessage =
            jsonObject.has("message") && !TextUtils.isEmpty(jsonObject.optString("message"))
        var msg = jsonObject.optString("message")
        if (!hasMessage) {
          msg = LocaleHelper.getString(R.string.TXT_UPDAATED_USER_PASSWORD)
        }
        // The response is applied to AccountManager before updateInviteCodeVisibility reads the
        // stored invite code.
        AccountManager.updateAccountInfo(jsonObject)
        AccountManager.saveAccountInfo(jsonObject)
        updateInviteCodeVisibility()
        if (TextUtils.isEmpty(msg)) {
        } else {
          showAlertDialog(this@ChangePasswordFragment, jsonObject.optString("title"), msg)
        }
        // Password fields are cleared after success so the old values are not sent again; any
        // exception here is ignored.
        try {
          oldPasswordField!!.setText("")
          newPasswordField!!.setText("")
          confirmPasswordField!!.setText("")
        } catch (e: Exception) {
        }
        // A screen closed while the request ran has nothing left to update.
        if (!isAdded) {
          return
        }
        // Uses resources and getString, which need the fragment to be attached; hence the isAdded
        // check above.
        updateEmailVerificationViews()
      }
    }
    val url: String = ApiUrls.urlChangeInfo()
    val uri = ApiClient.getMethodNameQueryMap(url)
    // Values may be null. The invite code is added only when non-empty; every other key is always
    // present.
    val params = HashMap<String, String?>()
    ApiClient.addSessionKeyIfHave(params)
    params["email"] = email
    params["oldPassword"] = oldPassword
    params["newPassword"] = passwordString
    params["first_name"] = firstName
    params["last_name"] = lastName
    params["phone"] = phoneNumber
    if (!TextUtils.isEmpty(inviteCode)) {
      params["invite_code"] = inviteCode
    }
    ApiClient.postRequest2(uri, params, callback)
  }

  /**
   * Returns without effect while the row has not been found.
   */
  fun updateInviteCodeVisibility() {
    if (inviteCodeRow == null) {
      return
    }
    val refCode = AccountManager.getRefInviteCode()
    if (TextUtils.isEmpty(refCode)) {
      inviteCodeRow!!.visibility = View.VISIBLE
    } else {
      inviteCodeRow!!.visibility = View.GONE
    }
  }

  /**
   * Does nothing for a logged-out user. Otherwise the change button is enabled first. Status 1
   * shows the verify title and recolors the email. Status 2 shows the email-sent title with the
   * resend button and disables the change button. Any other status hides both the title and the
   * resend button.
   */
  fun updateEmailVerificationViews() {
    if (!AccountManager.hasLogin()) {
      return
    }
    changeButton!!.isEnabled = true
    if (AccountManager.emailStatus == 1) {
      verifyTitleView.visibility = View.VISIBLE
      resendEmailButton!!.visibility = View.GONE
      verifyTitleView.setText(R.string.TXT_ACCOUNT_VERIFY_TITLE)
      emailField.setTextColor(resources.getColor(R.color.update_address_missing_color))
    } else if (AccountManager.emailStatus == 2) {
      verifyTitleView.visibility = View.VISIBLE
      resendEmailButton!!.visibility = View.VISIBLE
      changeButton!!.isEnabled = false
      verifyTitleView.setText(
          getString(R.string.TXT_ACCOUNT_VERIFY_TITLE_EMAIL_SENT, AccountManager.getEmail()))
    } else {
      resendEmailButton!!.visibility = View.GONE
      verifyTitleView.visibility = View.GONE
    }
  }

  /**
   * Strips emoji from a field as the user types, and resets the email text color after edits.
   */
  inner class EmojiStripWatcher(
    var targetField: EditText
  ) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      val originalS = s.toString()
      val filtered = AppUtils.removeEmoji(originalS)
      if (filtered != s.toString()) {
        // Characters removed, used to move the cursor back. Example: with 'ab', a 2-char emoji
        // inserted at 2 gives start=2, count=2, emojiCount=2, so the cursor lands at 2, capped at
        // the filtered length.
        val emojiCount = originalS.length - filtered.length
        // The watcher detaches itself during setText so that the replacement text does not trigger
        // it again.
        targetField.removeTextChangedListener(this)
        targetField.setText(filtered)
        targetField.addTextChangedListener(this)
        var newIndex = start + count - emojiCount
        newIndex = if (newIndex >= filtered.length) filtered.length else newIndex
        targetField.setSelection(newIndex)
      }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {
      // Only the email field is affected. While it is enabled, any edit resets its color to the
      // first name's colors, undoing an earlier recolor.
      if (targetField === emailField) {
        // Restore the email field color, since we will set it to gray when emailField is not editable.
        if (emailField!!.isEnabled) {
          emailField.setTextColor(firstNameField.textColors)
        }
      }
    }
  }

  companion object {
    const val DEFAULT_INDEX = 0

    @JvmStatic
    fun newInstacne(context: Context): ChangePasswordFragment {
      val fragment = ChangePasswordFragment()
      fragment.hostContext = context
      return fragment
    }

    /**
     * The title is set only when non-empty. Failures while building or showing the dialog are
     * reported instead of thrown.
     */
    @JvmStatic
    fun showAlertDialog(context: ChangePasswordFragment, title: String?,
        message: String?) {
      try {
        val dialogBuilder = AlertDialog.Builder(context.hostContext)
        if (!TextUtils.isEmpty(title)) {
          dialogBuilder.setTitle(title)
        }
        dialogBuilder.setMessage(message).setPositiveButton(R.string.TXT_OK) { dialog, _ -> dialog.dismiss() }
        dialogBuilder.create().show()
      } catch (exception: Exception) {
        AppLog.sendExceptionToGA(exception)
      }
    }

    /**
     * The shared field is cleared only after a showing dialog is dismissed; a dialog that is not
     * showing stays referenced.
     */
    fun dismissProgressDialog(context: ChangePasswordFragment) {
      val progressDialog = context.progressDialog
      if (progressDialog != null && progressDialog.isShowing) {
        progressDialog.dismiss()
        context.progressDialog = null
      }
    }
  }
}
