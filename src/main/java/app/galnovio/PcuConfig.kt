package app.galnovio

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The series product chosen in the list: its id and sku, shared through the activity by the list
 * page, which sets them, and the detail page, which loads them.
 */
class PcuConfig : ViewModel() {
    val id = MutableLiveData<String?>()
    val sku = MutableLiveData<String?>()

    // Sends the current selection again so observers load it anew.
    fun reload() {
        id.value = id.value
        sku.value = sku.value
    }
}
