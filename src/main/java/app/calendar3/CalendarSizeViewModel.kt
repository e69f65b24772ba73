/*
 * Holds the calendar size screen's selected SKU and start date, restoring both from
 * SavedStateHandle when one exists. proceed picks a month count, then waits on
 * LayoutTemplateManager's sync flags before calling loadCalendarAndNavigate. That method requests
 * instructions from ApiClient and opens either the design screen or photo selection.
 * refreshCalendarState clears the sync flags and restarts the sync, so a later proceed waits for
 * the new result. loadingState and errorState report progress to observers as one-off events.
 */
package app.calendar3

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.address2.SingleLiveEvent
import app.calendar.CalendarConfig
import app.calendar.CalendarSku
import com.zalrolix.calendar.CALActivity
import com.zalrolix.calendar.mode.CALStartDate
import com.zalrolix.calendar.mode.LayoutTemplateManager
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment
import app.network.ApiClient
import org.json.JSONObject

class CalendarSizeViewModel(application: Application, @JvmField val savedState: SavedStateHandle?) : AndroidViewModel(application) {

    @JvmField val defaultSku = CalendarConfig.getDefaultSkus()
    /**
     * May be replaced in init by the SavedStateHandle LiveData, so the selection survives process
     * recreation.
     */
    @JvmField var selectedSizeData = MutableLiveData<CalendarSku>()
    @JvmField var startDateData = MutableLiveData<CALStartDate>()
    @JvmField var loadingState = SingleLiveEvent<Boolean>()
    @JvmField var errorState = SingleLiveEvent<Boolean>()
    /**
     * When set, the activity is finished before photo selection opens.
     */
    @JvmField var finishOnSave = false

    init {
        // Without a saved selection, the default SKU is written to both the handle and the
        // LiveData. The start date is only restored, never defaulted.
        if (savedState != null) {
            if (savedState!!.contains(KEY_SELECTED_SIZE)) {
                selectedSizeData = savedState!!.getLiveData(KEY_SELECTED_SIZE)
            } else {
                saveSelectedSize(defaultSku)
            }
            if (savedState!!.contains(KEY_START_DATE)) {
                startDateData = savedState!!.getLiveData(KEY_START_DATE)
            }
        } else {
            saveSelectedSize(defaultSku)
        }
    }

    fun loadCalendarAndNavigate(activity: FragmentActivity, monthCount: Int, skipSelectPhoto: Boolean) {
        loadingState.setValue(true)
        val book = BookManager.instance.currentBook
        // With no current book, the default theme is used and no multi-photo page is assumed.
        var themeId = CalendarConfig.getDefaultCalendarThemeId()
        var hasMultiPhotoPage = false
        if (book != null) {
            themeId = book.themeId
            hasMultiPhotoPage = book.hasMultiPhotoPage()
        }
        ApiClient.requestSpiInstruction(themeId,
            startDateData.value.toString(),
            monthCount,
            if (book == null) null else book.holidays,
            object : ApiClient.JsonResponseCallback() {
                override fun onSuccess(response: JSONObject) {
                    // Design is opened directly when asked to skip photo selection or when the
                    // book has a multi-photo page. The book then takes the start date and the
                    // "data" object, and its loaded flag is passed on. Without a book, false is
                    // passed.
                    if (skipSelectPhoto || hasMultiPhotoPage) {
                        loadingState.setValue(false)
                        val isLoaded = if (book != null) {
                            val spiInstruction = response.optJSONObject("data")
                            book.startDate = startDateData.value
                            book.spiData = spiInstruction
                            book.loaded
                        } else {
                            false
                        }
                        CALDesignIxriTraActivity.start(activity, true, isLoaded, skipSelectPhoto)
                    } else {
                        // Otherwise the instructions and holiday slots go to photo selection,
                        // using the selected SKU or the default SKU.
                        val spiInstruction = response.optJSONObject("data")
                        val holiSlots = response.optJSONObject("holiday_slot")
                        loadingState.setValue(false)
                        if (finishOnSave) {
                            activity.finish()
                        }
                        CALHomeFragment.doStartSelectPhoto(activity, null,
                            if (selectedSizeData.value != null) selectedSizeData.value else defaultSku,
                            startDateData.value,
                            spiInstruction,
                            holiSlots)
                    }
                }

                // Failures only clear the loading state and log, and errorState is left unset.
                override fun onError(response: JSONObject) {
                    loadingState.setValue(false)
                    Log.d("CalendarSizeViewModel", "onFailed: $response")
                }
            })
    }

    /**
     * Chooses a month count, then navigates at once if a template sync has finished, or registers
     * a one-shot listener that waits for it.
     */
    fun proceed(activity: FragmentActivity) {
        loadingState.setValue(true)
        var monthCount: Int
        // Uses the selected SKU first, then the default SKU, and returns early if neither exists.
        monthCount = if (selectedSizeData.value != null) {
            selectedSizeData.value!!.monthCount
        } else if (defaultSku != null) {
            defaultSku.monthCount
        } else {
            return
        }
        val skus = CalendarConfig.getSkus()
        // With no selection, the second configured SKU overrides the default. For example, a SKU
        // list [a, b] yields b.monthCount.
        if (selectedSizeData.value == null && skus != null && skus.size > 1) {
            monthCount = skus[1].monthCount
        }
        val cachedFlag = LayoutTemplateManager.getInstance().cachedFlag
        val pending = LayoutTemplateManager.getInstance().pending
        // Both flags non-null means a sync has reported. Only when both are true does it navigate,
        // and any false value is an error.
        if (cachedFlag != null && pending != null) {
            if (cachedFlag && pending) {
                loadCalendarAndNavigate(activity, monthCount, false)
            } else {
                errorState.setValue(true)
            }
        } else {
            val instance = LayoutTemplateManager.getInstance()
            // Fixes the month count at this point for the listener.
            val mCount = monthCount
            val listener = object : LayoutTemplateManager.Listener {
                override fun onSuccess() {
                    loadingState.setValue(false)
                    // Each callback removes the listener first, so it reacts to at most one
                    // outcome.
                    LayoutTemplateManager.getInstance().removeListener(this)
                    loadCalendarAndNavigate(activity, mCount, false)
                }
                override fun onFailed() {
                    LayoutTemplateManager.getInstance().removeListener(this)
                    loadingState.setValue(false)
                    errorState.setValue(true)
                }
                override fun onCancelled() {
                    LayoutTemplateManager.getInstance().removeListener(this)
                    loadingState.setValue(false)
                    errorState.setValue(true)
                }
                override fun onStart() {}
            }
            if (!instance.listeners.contains(listener)) {
                instance.listeners.add(listener)
            }
        }
    }

    fun refreshCalendarState(activity: CALActivity, showLoadingView: Boolean) {
        if (showLoadingView) {
            loadingState.setValue(true)
        }
        // Setting both flags to null makes proceed wait on a listener instead of trusting stale
        // results.
        LayoutTemplateManager.getInstance().cachedFlag = null
        LayoutTemplateManager.getInstance().pending = null

        LayoutTemplateManager.getInstance().startSync(TemplateUpdateCallback(this, showLoadingView, activity))
    }

    /**
     * Writes the handle, when present, as well as the LiveData so the choice is restored later.
     */
    fun saveSelectedSize(sku: CalendarSku?) {
        savedState?.set(KEY_SELECTED_SIZE, sku)
        selectedSizeData.value = sku
    }

    companion object {
        const val KEY_START_DATE = "key_start_date"
        const val KEY_SELECTED_SIZE = "key_selected_size"
    }
}
