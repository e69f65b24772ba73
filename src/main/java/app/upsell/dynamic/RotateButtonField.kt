/*
 * Provides a button that switches the current item between the front and back layouts of its
 * template. A click moves the item to the other page's layout, places its photos again, notifies
 * the view model, saves the items and redraws the preview. refresh hides the button unless the
 * template has exactly two layouts, and enables it based on the item's layout and photos.
 * createView assigns rotateView before calling refresh, which needs it.
 */
package app.upsell.dynamic

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.text.notNullOrEmpty
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.RotateButtonView

class RotateButtonField(properties: DynamicCellFactory.Properties) :
    DynamicCellFactory(properties) {

    private lateinit var rotateView: RotateButtonView

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        return super.createLayoutParams().apply {
            // Overrides only the width, so the button is as wide as its content.
            width = WRAP_CONTENT
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun createView(parent: LinearLayout?): View {
        rotateView = RotateButtonView(fragment.requireActivity(), null)
        rotateView.setOnClickListener {
            // With no current item, the click does nothing.
            val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId) ?: return@setOnClickListener

            val page = AppSettings.getInstance().getTemplate(dynamicItem.templateId)
            val nextLayoutId: Int?
            // Position of the item's layout in the template; -1 when it is not found.
            val prevLayoutId = page?.layouts?.indexOfFirst { it.layoutId == dynamicItem.layoutId } ?: -1

            // Any position other than the front page, including -1, leads to the front page.
            nextLayoutId = if (prevLayoutId == Layout.ID_FRONT_PAGE) {
                Layout.ID_BACK_PAGE
            } else {
                Layout.ID_FRONT_PAGE
            }

            // getOrNull passes a null layoutId when the template has no layout at that index.
            dynamicItem.setTemplateAndLayout(dynamicItem.templateId, page?.layouts?.getOrNull(nextLayoutId)?.layoutId)

            // Photo slots are assigned only after the new layout is set, so they follow that
            // layout.
            dynamicItem.assignPhotoSlots()
            fragment.viewModel.onCurrentItemChanged()
            fragment.saveDynamicItemsAndUpdateCartProduct()
            fragment.refreshPreview(fragment.quadaVik)
        }

        refresh()
        return rotateView
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun refresh() {
        val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId)
        val appBanner = AppSettings.getInstance().getTemplate(fragment.templateId)
        // Runs on each refresh, so the button reappears once the template has exactly two layouts.
        if (appBanner.layouts.size != 2) {
            rotateView.visibility = View.GONE
        } else {
            uiParam?.text?.notNullOrEmpty {
                rotateView.setContent(uiParam!!.text)
            }
            // The view params are applied on every visible refresh, whether or not the text is
            // set.
            rotateView.setViewParam(uiParam)
            // needs a layout; if that layout has photo slots, the item must also hold photos
            rotateView.isEnabled = dynamicItem.getLayout()?.run { photoSlots.size <= 0 || dynamicItem.photos?.size ?: 0 > 0 }
                ?: false
            rotateView.visibility = View.VISIBLE
        }
    }
}
