/*
 * LiveData observer whose action is chosen by the type code. With 0 it treats the target as a
 * HostScreen and dismisses the home screen's shared progress dialog once the status is anything
 * but NotReady. Any other code rebuilds a SerialPcuDetailFragment's category container from the
 * emitted list.
 */
package app.ui2

import androidx.lifecycle.Observer
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment
import app.calendar.StatusProvider.PreferenceStatus
import app.galnovio.CategoryNode

class ChangeObserver(val target: Any?, val type: Int) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (type) {
            0 -> {
                target as HostScreen
                val preferenceStatus = o as PreferenceStatus?
                // Once the status is known, the home screen's progress dialog is no longer needed
                if (PreferenceStatus.NotReady != preferenceStatus) {
                    // Errors while dismissing are only logged, so they never leave the observer.
                    try {
                        val progressDialog = CALHomeFragment.progressDialog
                        if (progressDialog != null) {
                            progressDialog.dismiss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            else -> {
                val fragment = target as SerialPcuDetailFragment
                val categories = o as List<CategoryNode>
                // Old views are removed first, so repeated emissions do not stack duplicate
                // category rows.
                fragment.binding.categoryContainer.removeAllViews()
                val leaves = fragment.viewModel.rootCategory?.getAllLeafChildren()
                // A single leaf is selected directly instead of listing the categories
                if ((leaves?.size ?: 0) == 1) fragment.viewModel.selectItem(
                    0,
                    fragment.viewModel.rootCategory!!.getAllLeafChildren()[0]
                )
                else categories.forEach { fragment.addCategoryView(it, null) }
            }
        }
    }
}
