/*
 * Decides whether the detail page can reuse what it shows or must reload, moving uiState to
 * Loading, Content or Error. Either shortcut is skipped after an Error, and isForce first clears
 * the selection and cached entities and bypasses the item match.
 */
package app.seriesdetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.plus
import app.loading.ViewState2

suspend fun CoroutineScope.initDataSuspend(
    viewModel: SeriesPcuDetailViewModel,
    isForce: Boolean
) {
    val configSku = viewModel.config?.sku?.value
    val currentSku = viewModel.sku
    // Skip reloading when the configured sku is already shown (the page shows it again), unless
    // the last load ended in an error.
    if (configSku != null && currentSku == configSku && viewModel.uiState.value !is ViewState2.Error) {
        viewModel.uiState.value = ViewState2.Content
        return
    }

    if (isForce) {
        viewModel.selectedItem.value = null
        viewModel.entitiesById.value?.clear()
        viewModel.loaded = false
    }

    val item = viewModel.currentItem
    val configId = viewModel.config?.id?.value
    if (!isForce && item != null && item.iconUrl == configId && viewModel.uiState.value !is ViewState2.Error) {
        viewModel.autoSelectInGroupByListId(configSku)
        viewModel.sku = configSku!!
        viewModel.uiState.value = ViewState2.Content
        return
    }

    viewModel.uiState.value = ViewState2.Loading
    try {
        // initData gets this scope plus Dispatchers.IO; any exception from it, or from configSku!!
        // when no sku is configured, becomes an Error state instead of propagating.
        viewModel.initData(this + Dispatchers.IO)
        viewModel.autoSelectInGroupByListId(configSku)
        viewModel.sku = configSku!!
        viewModel.uiState.value = ViewState2.Content
    } catch (e: Exception) {
        viewModel.uiState.value = ViewState2.Error(e)
        e.printStackTrace()
    }
}
