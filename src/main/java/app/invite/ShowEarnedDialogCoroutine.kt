/*
 * Hides the keyboard, suspends 100 ms, then shows the earned dialog; counts of zero or below do
 * nothing.
 */
package app.invite

import androidx.fragment.app.Fragment
import kotlinx.coroutines.delay

suspend fun showEarnedDialogCoroutine(fragment: Fragment, earnedCount: Int) {
    if (earnedCount > 0) {
        InviteEarnDialogHelper.hideKeyboard(fragment)
        delay(100L)
        InviteEarnDialogHelper.showEarnedDialog(fragment, earnedCount)
    }
}
