/*
 * Holds the series list screen's state as uiState, items and uiType LiveData, plus the strategy
 * impl that the init coroutine assigns. initData launches SeriesPcuInitDataCoroutine in
 * viewModelScope. type() derives the UI type from the current upsell's selectionUi. onItemSelected
 * copies the chosen node into flowViewViewModel and logs a view event.
 */
package app.garlevel.seriespcu

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galnovio.PcuConfig
import app.galnovio.TemplateNode
import app.log.AnalyticsEvents
import app.loading.ViewState2
import app.recycler.TypedItem
import app.ui3.CrucialDataChecker
import app.upsell4.UpsellManager
import app.util2.ImageViewHolderFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.json.JSONObject

class SeriesPcuListViewModel : ViewModel() {
    val dataSource = ImageViewHolderFactory()
    /**
     * Reading it before the init coroutine has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var impl: SeriesPcuListStrategy
    lateinit var flowViewViewModel: PcuConfig

    val uiState = MutableLiveData<ViewState2>()
    val items = MutableLiveData<List<TypedItem>>()
    val uiType = MutableLiveData<String>()

    private val exceptionHandler: CoroutineExceptionHandler = object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            uiState.value = ViewState2.Error(exception)
        }
    }

    /**
     * Loads the series list; a failure becomes an Error state through exceptionHandler.
     */
    fun initData() {
        viewModelScope.launch(exceptionHandler) {
            SeriesPcuInitDataCoroutine(this@SeriesPcuListViewModel)()
        }
    }

    fun type(json: JSONObject = JSONObject()): String {
        // Anything other than "2up" or "carousel" becomes "netflix", so "grid" maps to "netflix";
        // the json argument is not read.
        return when (CrucialDataChecker.checkCrucialData(UpsellManager.getInstance().currentUpsell).selectionUi) {
            "2up" -> "2up"
            "carousel" -> "carousel"
            else -> "netflix"
        }
    }

    fun onItemSelected(data: TypedItem) {
        // Throws ClassCastException if the item's data is not a TemplateNode.
        // flowViewViewModel must be assigned before this is called.
        val node = data.data as TemplateNode
        // The node's id and label become the config's id and sku.
        flowViewViewModel.id.value = node.id
        flowViewViewModel.sku.value = node.label
        // If the node has no parent, a null parent name is passed.
        AnalyticsEvents.framesPDPViewed(node.parent?.name, node.name)
    }
}
