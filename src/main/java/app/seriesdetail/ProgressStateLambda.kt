/*
 * Drives a progress dialog from the loading state: Idle shows it, while Failure and Success
 * dismiss it. A failure is forwarded to the view model as an error view state. A success passes
 * its data, cast to String, to the host activity to show the template. The dialog is read through
 * an ObjectRef on each call, so whichever dialog the ref holds at that moment is used.
 */
package app.seriesdetail

import android.app.ProgressDialog
import app.loading.ViewState2
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment
import kotlin.jvm.internal.Ref

class ProgressStateLambda(val progressDialog:Ref.ObjectRef<ProgressDialog>, private val fragment:SerialPcuDetailFragment):(UiState) -> Unit
{
    override fun invoke(state: UiState) {
        when (state) {
            is UiState.Idle -> {
                // show the loader
                progressDialog.element.show()
            }
            is UiState.Failure -> {
                // loading has failed, hide the loader
                val activity = fragment.requireActivity() as MDUpsellTemplateActivity
                try {
                    // Dismiss errors are swallowed so the error state below is still published.
                    progressDialog.element.dismiss()
                } catch (ignore: Exception) {
                }
                fragment.viewModel.uiState.value = ViewState2.Error(state.throwable)
            }
            is UiState.Success -> {
                // loading has finished, hide the loader and show the template
                val activity = fragment.requireActivity() as MDUpsellTemplateActivity
                try {
                    // Dismiss errors are swallowed so the template is still shown.
                    progressDialog.element.dismiss()
                } catch (ignore: Exception) {
                }
                // The cast throws if the success data is not a String.
                activity.showTemplate(state.data as String)
            }
        }
    }
}
