/*
 * Fetches series detail JSON for the configured id, rejects responses whose result flag is not
 * true, then hands the data to the view model.
 */
package app.seriesdetail

import com.zalrolix.repository.GarleVelRepository
import com.zalrolix.utils.BackendException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun initDataLoader(viewModel: SeriesPcuDetailViewModel): JSONObject {
    val id = viewModel.config!!.id.value!!
    val repository = GarleVelRepository.getInstance()
    val observable = repository.getSeriesProductDetailO(id)
    // blockingFirst holds the calling thread until the first emission arrives.
    val response: JSONObject = observable.blockingFirst()
    val isSuccess = response.optBoolean("result")

    if (isSuccess.not()) {
        throw BackendException(response.optString("message"))
    }

    viewModel.setLiveBanner(response)
    viewModel.impl = SelectionHistoryHandler(viewModel)

    withContext(Dispatchers.Main) {
        viewModel.parsePageData(response)
    }

    return response
}
