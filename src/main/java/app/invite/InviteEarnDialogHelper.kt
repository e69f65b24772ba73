/*
 * Shows a one-time, non-cancelable dialog that reports an earned count, after hiding the soft
 * keyboard. The dialogShown flag is shared across calls, and showEarnedDialog sets it before
 * building the dialog.
 */
package app.invite

import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.account.callbacks.DialogButtonListener
import app.analytics.tracking.LocaleHelper
import com.zalrolix.fpuk.R

object InviteEarnDialogHelper {
    // Guards against showing the earned dialog more than once
    @JvmField
    var dialogShown = false

    fun hideKeyboard(fragment: Fragment) {
        val activity = fragment.activity ?: return
        // Both the service and the focused window's token may be null; in either case hiding is
        // skipped without throwing.
        val inputMethodManager = activity.getSystemService("input_method") as InputMethodManager?
        activity.currentFocus?.windowToken?.let { token ->
            inputMethodManager?.hideSoftInputFromWindow(token, 0)
        }
        activity.window.setSoftInputMode(3)
    }

    fun showEarnedDialog(fragment: Fragment, earnedCount: Int) {
        if (fragment.activity == null || dialogShown) return
        dialogShown = true

        val format = LocaleHelper.getString(R.string.DLG_TEXT_INVITE_SUCCESS)
        // The string resource is used as a format pattern with earnedCount as its only argument.
        val message = String.format(format, earnedCount)
        val dialog = AlertDialog.Builder(fragment.requireActivity())
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, DialogButtonListener(3))
            .setOnDismissListener(DismissResetListener())
            .create()
        dialog.show()
    }
}
