/*
 * Creates a photo editor form field from the cell's ui parameters. It seeds the view model's photo
 * edit map with any edit stored in the item's properties. It then observes that map for the
 * fragment's lifecycle, so the view updates when edits change.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.LinearLayout
import app.cart.dynamic.DynamicItemManager
import app.gallery.local.ObserverDispatcher
import app.layout3.ScreenConfig
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.ISMPhotoEditInfo
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.PhotoEditorView
import org.json.JSONObject

class PhotoEditorSection(properties: DynamicCellFactory.Properties) : DynamicCellFactory(properties) {
    lateinit var photoEditorView: PhotoEditorView

    override fun createView(layout: LinearLayout?): View {
        // Assigned first so the observer registered below can reach it, and layout must be
        // non-null.
        photoEditorView = PhotoEditorView(layout!!.context)
        val formField = ScreenConfig.FormField.fromJson(properties.uiparam?.addition)
        val item = DynamicItemManager.getInstance().getItem(fragment.templateId)

        val properties = item?.properties
        if(properties!=null) {
            formField.extra = properties
            val photoEdits = viewModel.photoEditInfos.value
            if(photoEdits != null) {
                // The stored map is changed in place, so this write does not notify observers.
                val editsMap = photoEdits as MutableMap<String, ISMPhotoEditInfo?>
                try{
                    // properties is a JSON object whose formKey value is itself a JSON string
                    // holding photo-url, photo-id and edit-info. Any parse error is swallowed and
                    // leaves the map unchanged.
                    val jsonStr = JSONObject(properties).optString(formField.formKey)
                    val jsonObj = JSONObject(jsonStr)
                    editsMap[formField.formKey] = ISMPhotoEditInfo(formField.formKey, jsonObj.optString("photo-url"), jsonObj.optString("photo-id"), jsonObj.optString("edit-info"))
                }catch (e: Exception) {
                }
            }
        }
        photoEditorView.setViewParams(formField)
        photoEditorView.onAddPhotoClick = MultiActionClickListener(this, 0)
        viewModel.photoEditInfos.observe(fragment, ObserverDispatcher(4, PhotoEditorUpdater(this)))
        return photoEditorView
    }
}
