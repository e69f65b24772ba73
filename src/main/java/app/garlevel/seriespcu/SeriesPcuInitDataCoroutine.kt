/*
 * Loads the series list into the view model's LiveData. It first shows Loading, then picks a
 * strategy and publishes the UI type name. On the IO dispatcher it fetches JSON, parses the "list"
 * entries into TemplateNodes, and passes them with the optional banner to the strategy. The list
 * the strategy returns becomes the items. A success ends in Content, and any exception inside the
 * try ends in Error.
 */
package app.garlevel.seriespcu

import app.galnovio.TemplateNode
import app.galnovio.TemplateNodeParser
import app.loading.ViewState2
import com.zalrolix.repository.GarleVelRepository
import com.zalrolix.utils.BackendException
import com.zalrolix.views.BannerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Picks the UI implementation for the current type and loads the series list into the view model.
 */
class SeriesPcuInitDataCoroutine(val viewModel: SeriesPcuListViewModel) {
    suspend operator fun invoke() {
        viewModel.uiState.value = ViewState2.Loading
        // type() only returns these three values, so the else branch is never reached; if it were,
        // its exception would be thrown outside the try below and would reach the caller instead
        // of becoming Error here.
        when (viewModel.type()) {
            "2up" -> {
                // impl must be assigned here, before the IO block reads viewModel.impl as the
                // strategy.
                viewModel.impl = PlainItemBuilder(viewModel)
                viewModel.uiType.postValue("2up")
            }

            "carousel" -> {
                viewModel.impl = CarouselVMImpl(viewModel)
                viewModel.uiType.postValue("carousel")
            }

            "netflix" -> {
                viewModel.impl = CategoryItemBuilder(viewModel)
                viewModel.uiType.postValue("netflix")
            }

            else -> throw Exception("Unknown UIType")
        }
        try {
            // The block's value is the return of buildContent, so items receives the built list
            // once withContext returns.
            viewModel.items.value = withContext(Dispatchers.IO) {
                // "2up" and "carousel" make the same product-list request, while "netflix"
                // requests the group list; blockingFirst holds the IO thread until the first
                // emission.
                val json = when (viewModel.type()) {
                    "2up" -> GarleVelRepository.getInstance()
                        .getSeriesProductListO("").blockingFirst() as JSONObject

                    "carousel" -> GarleVelRepository.getInstance()
                        .getSeriesProductListO("").blockingFirst() as JSONObject

                    "netflix" -> GarleVelRepository.getInstance()
                        .getSeriesProductGroupListO("").blockingFirst() as JSONObject

                    else -> throw Exception("Unknown UIType")
                }
                // A missing or false "result" is treated as failure.
                if (json.optBoolean("result")) {
                    val strategy = viewModel.impl
                    var extra: Any? = null
                    try {
                        // A banner failure is only logged, so extra stays null and content is
                        // still built.
                        extra = BannerHelper.getBannerByUrl(json.optString("banner"))
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // parse nodes
                    val array = json.optJSONArray("list")
                    val list: ArrayList<TemplateNode> = ArrayList()
                    // A missing "list" gives an empty node list, and buildContent is still called
                    // with it.
                    if (array != null) {
                        for (i in 0 until array.length()) {
                            val jsonObject = array.optJSONObject(i)
                            list.add(TemplateNodeParser.parse(jsonObject))
                        }
                    }
                    // build items
                    strategy.buildContent(list, extra)
                } else {
                    val msg = json.optString("message")
                    // For example, {"result":false,"message":"x"} ends in Error holding
                    // BackendException("x") through the catch below.
                    throw BackendException(msg)
                }
            }
            viewModel.uiState.value = ViewState2.Content
        } catch (e: Exception) {
            viewModel.uiState.value = ViewState2.Error(e)
        }
    }
}
