package app.galnovio

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.ISMPhotoEditInfo

/**
 * State of the dynamic designer that MDUpsellTemplateActivity and its fragments share. It is
 * scoped to the activity, so the designer, its cells and the later steps see the same values.
 */
class DynamicViewModel : ViewModel() {
    /** Count of the design to order; the quantity cells and the picker show and set it. */
    @JvmField val quantity = MutableLiveData(1)

    /** Whether the quantity and photo controls can be used: true once the design holds a photo. */
    @JvmField val enabledState = MutableLiveData(false)

    /** Whether new photos go through background removal. */
    @JvmField val removeBackgroundToggleON = MutableLiveData(false)

    /** Whether every field of a form designer holds a valid value. */
    @JvmField val formValid = MutableLiveData(false)

    /** Whether the customer confirmed the current form values; any edit clears it. */
    @JvmField val confirmed = MutableLiveData(false)

    /** Url of the back side image, for designs with a front and a back. */
    @JvmField val backImageUrl = MutableLiveData<String>()

    /** Set each time the selected product (size) of the design changes. */
    @JvmField val productChanged = MutableLiveData<Boolean>()

    /** Colour state of the series designer; the series detail page resets both when shown. */
    @JvmField val colorList = MutableLiveData(1)
    @JvmField val httpOldColorId = MutableLiveData(false)

    /** True once the customer placed a photo in the design; leaving then asks first. */
    @JvmField var isPhotoMode = false

    /** Key of the form field whose photo editor was opened last. */
    @JvmField var selectedFormKey: String? = null

    // Set once the customer has picked a template from the template list.
    @JvmField var templateSelected = false

    /** Photo and edit of each photo field of a form designer, by form key. */
    @JvmField val photoEditInfos = MutableLiveData<MutableMap<String, ISMPhotoEditInfo?>>(HashMap())

    fun onCurrentItemChanged() {
        productChanged.value = true
    }
}
