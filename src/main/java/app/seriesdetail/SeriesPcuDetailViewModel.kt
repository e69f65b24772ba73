/*
 * Holds the series product detail screen's state. initData fills PageData's LiveData in a
 * coroutine, and a failure there turns uiState into Error. Selection and validity go through impl
 * and selectedItem. submit checks validity, resolves the product's templates off the main thread
 * and reports the outcome as UiState events.
 */
package app.seriesdetail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.designer.AppSettings
import app.galnovio.PcuConfig
import app.galnovio.TemplateNode
import app.layout3.TemplateConfigManager
import app.loading.ViewState2
import app.text.notNullOrEmpty
import app.upsell4.UpsellManager
import com.zalrolix.views.BannerHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SeriesPcuDetailViewModel : ViewModel() {
    var loaded = false
    lateinit var impl: BaseItemHandler
    var dataBinding = Any()
    val uiState = MutableLiveData<ViewState2>(ViewState2.Loading)
    var pageData = PageData()


    // region ============= 辅助字段
    val selectedItem = MutableLiveData<TemplateNode?>()
    val entitiesById = MutableLiveData<MutableMap<String, TemplateNode>>(LinkedHashMap())
    val slotCount = 2
    var config: PcuConfig? = null
    var sku = ""
    var currentItem: TemplateNode? = null
    /**
     * SELECTABLE lets the detail screen's option strips take taps.
     */
    var optionMode = OptionMode.SELECTABLE
    val uiEvents = MutableLiveData<UiState>()
    // endregion
    fun initData(init: Boolean = true) {
        // Errors thrown in this coroutine reach exceptionHandler; with init false the data reloads
        // without first showing Loading.
        viewModelScope.launch(exceptionHandler) {
            if (init) {
                uiState.value = ViewState2.Loading
            }
            initDataSuspend(this@SeriesPcuDetailViewModel, init)
        }
    }

    suspend fun initData(scope: CoroutineScope) {
        // This runs in the given scope's context (initDataSuspend's, on the IO dispatcher): the
        // chosen product's detail is loaded and parsed into the page data.
        withContext(scope.coroutineContext) {
            initDataLoader(this@SeriesPcuDetailViewModel)
        }
    }

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        uiState.value = ViewState2.Error(throwable)
    }

    fun parsePageData(json: JSONObject) {
        impl.loadFromJson(json)
    }

    fun setLiveBanner(json: JSONObject) {
        // The banner is optional; a missing or broken one is ignored
        try {
            val banner = BannerHelper.getBannerByUrl(json.optString("banner_detail"))
            // postValue lets this run off the main thread. A null banner makes !! throw, the catch
            // swallows it, and nothing is posted.
            pageData.banner.postValue(banner!!)
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing when listId is null, currentItem is unset or no child has that id; otherwise it
     * selects the matching child at its index.
     */
    fun autoSelectInGroupByListId(listId: String?) {
        if (listId != null) {
            val current = currentItem ?: return
            val match = current.children.firstOrNull { it.id == listId }
            if (match != null) {
                selectItem(currentItem!!.children.indexOf(match), match)
            }
        }
    }

    private fun getTemplate(): JSONObject {
        val value = selectedItem.value!!
        // A missing upsell or catalog entry throws here; submit catches it and emits Failure.
        val product = UpsellManager.getInstance().currentUpsell!!.getFirstProduct()
        val json = TemplateConfigManager.getAndParseTemplate(AppSettings.getInstance().getCatalogEntries()[product.configuration]!!, product)
        // blockingFirst waits on the calling thread for the first parsed template, so callers must
        // be off the main thread, as submit is.
        return json.blockingFirst()
    }

    fun selectItem(position: Int, item: TemplateNode) {
        // Reselecting the item with the same id is ignored, so impl is not pushed twice.
        if (item.id == selectedItem.value?.id) return
        selectedItem.value = item
        impl.pushItem(item)
        refreshDataValid()
    }

    fun refreshDataValid(): Boolean {
        // Valid means the selected item exists and its text is non-null and non-empty; a null item
        // gives false.
        val data = impl.viewModel.selectedItem.value?.text.notNullOrEmpty()
        pageData.dataValid.value = data
        return data
    }

    fun submit() {
        viewModelScope.launch {
            // When invalid, no event is emitted; dataValid has just been set to false.
            if (!refreshDataValid()) return@launch
            try {
                uiEvents.value = UiState.Idle
                withContext(Dispatchers.IO) { getTemplate() }
                // The template ids that the loaded templates were stored under for this product.
                val list = TemplateConfigManager.getInstance().carouselIds[UpsellManager.getInstance().currentUpsell!!.getFirstProduct().configuration] ?: ArrayList<String>()
                // An empty or missing id list leaves uiEvents at Idle, with no Success.
                if (list.size > 0) {
                    uiEvents.value = UiState.Success(list[0])
                }
            } catch (e: Exception) {
                uiEvents.value = UiState.Failure(e)
            }
        }
    }
}
