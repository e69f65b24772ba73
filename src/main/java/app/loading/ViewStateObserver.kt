/*
 * Applies a ViewState2 to a fragment's loading bar and overlay. Loading shows both on top, and
 * Content hides both. Error either relaunches the main launcher activity for missing crucial data,
 * or hides the bar, leaves the overlay visible and shows an alert.
 */
package app.loading

import android.view.View
import app.util6.AppUtils
import com.zalrolix.screens.MDBaseStateFragment
import com.zalrolix.utils.BackendException
import com.zalrolix.utils.MissingCrucialDataException
import net.welroto.HttpJsonClient

class ViewStateObserver(private val fragment: MDBaseStateFragment) :
    (ViewState2) -> Unit {

    override fun invoke(state: ViewState2) {
        // Loading and Content are objects, so equality selects them; Error needs an is check.
        if (state == ViewState2.Loading) {
            with(fragment) {
                // Bringing the overlay to front before the loading bar puts the bar above the
                // overlay.
                pBinding.overlay.bringToFront()
                pBinding.loadingBar.bringToFront()
                pBinding.loadingBar.visibility = View.VISIBLE
                pBinding.overlay.visibility = View.VISIBLE
            }
        } else if (state == ViewState2.Content) {
            with(fragment.pBinding) {
                loadingBar.visibility = View.GONE
                overlay.visibility = View.GONE
            }
        } else if (state is ViewState2.Error) {
            // Missing crucial data skips both overlay and dialog and goes straight to the
            // launcher.
            if (state.error is MissingCrucialDataException) {
                AppUtils.launchMainLauncherActivity(fragment.activity)
            } else {
                with(fragment) {
                    // The overlay stays visible over the content behind the dialog, while the
                    // spinner is hidden.
                    pBinding.overlay.bringToFront()
                    pBinding.loadingBar.visibility = View.GONE
                    pBinding.overlay.visibility = View.VISIBLE
                }
                // Any exception while building or showing the alert is only printed, leaving the
                // overlay up with no dialog.
                try {
                    // Backend errors show their own message; any other error shows the message
                    // field returned by HttpJsonClient.handleJsonException().
                    if (state.error is BackendException) {
                        fragment.showAlertDialog(state.error.message)
                    } else {
                        fragment.showAlertDialog(
                            HttpJsonClient.handleJsonException().optString("message")
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
