/*
 * Handles the add-photo tap on the series detail screen and passes 1500 to its debounced click
 * base class. When the view model reports valid refresh data, it submits, stores the selected
 * item's label in the shared frame selections map and logs an analytics event. Otherwise it shows
 * a dialog naming the option still to be chosen and scrolls to that option's view.
 */
package app.seriesdetail

import android.os.Build
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import app.designer.AppSettings
import app.log.AnalyticsEvents
import app.orderconfirm.DialogClickListener
import app.ui3.DebouncedClickListener
import app.ui3.ResourceUtils
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.Locale

class AddPhotoClickListener(private val fragment: SerialPcuDetailFragment) :
    DebouncedClickListener(1500) {
    override fun onDebouncedClick(v: View) {
        if (fragment.viewModel.refreshDataValid()) {
            fragment.viewModel.submit()
            val selectedItem = fragment.viewModel.selectedItem.value
            if (selectedItem != null) {
                val settings = AppSettings.getInstance()
                // The shared map can still be null on first use, so it is created here before any
                // selection is stored in it.
                if (settings.frameSelections == null) {
                    settings.frameSelections = HashMap()
                }
                // The map is keyed by link, so a later item with the same link replaces the
                // earlier label.
                settings.frameSelections.put(selectedItem.link, selectedItem.label)
            }
            AnalyticsEvents.sendAmplitudeEvent("Frames.PDP.AddPhoto.Click")
        } else {
            // The dialog names the selected item, or the view model's current item when nothing is
            // selected. If both are null, no dialog appears.
            var error = fragment.viewModel.selectedItem.value
            if (error == null) {
                error = fragment.viewModel.currentItem
            }
            if (error != null) {
                // The format argument joins the lower-cased product name and item prefix with a
                // space, so "Frame" and "Size" give "frame size".
                val suffix = String.format(
                    ResourceUtils.resourceToString(R.string.CHOOSE_OPTION_TO_PTOCEED)!!,
                    AppSettings.getInstance().currentProduct?.productName?.lowercase(Locale.ROOT) + " " + error.labelPrefix
                        .lowercase(Locale.ROOT)
                )

                val alert = AlertDialog.Builder(fragment.requireActivity())
                    .setTitle(ResourceUtils.resourceToString(R.string.FINISH_YOUR_SELECTION))
                    .setMessage(suffix)
                    .setNegativeButton(
                        R.string.TXT_OK,
                        DialogClickListener(6)
                    ).create()
                alert.show()

                // scroll to the view of the item that still needs a selection
                val tag = fragment.binding.optionsContainer.findViewWithTag<View>(error)
                // Option views are tagged with their item, so a null result means no view matches
                // and there is nothing to scroll to.
                if (tag != null) {
                    // scrollToDescendant exists only from API 29, so older devices keep their
                    // current scroll position.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        fragment.binding.scrollView.scrollToDescendant(tag)
                    }
                }
            }
        }
    }
}
