/*
 * Routes callbacks from activity results, list clicks, card tokenizing, RxJava mapping, JSON
 * parsing, pickers and image loading to one stored target, casting it to the type each handler
 * expects. Handlers that serve several targets branch on kind, so whoever builds an instance must
 * pair each kind with the matching target type, or the cast throws ClassCastException when the
 * callback fires. The kind 5 branch of apply makes blocking network calls and sleeps, so it
 * belongs on a background thread; it saves its results to app preferences under session-prefixed
 * keys. No state is kept beyond target and kind.
 */
package googlephoto.search

import android.app.Activity
import android.graphics.Bitmap
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import apiclient.ApiClient
import com.braintreepayments.api.CardNonce
import com.braintreepayments.api.CardTokenizeCallback
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoSignInPage
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchResultFragment
import com.zalrolix.gallerylib.local.fragment.LocalMonthPhotosPage
import com.zalrolix.pay.exception.CardTokenizeException
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment
import com.zalrolix.screens.garlevel.upsell.product.GroceryFragment
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.DeluxeSizeFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.ColorPaletteFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragmentHolder
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.ISMPhotoEditInfo
import com.zalrolix.screens.garlevel.upsell.product.pca.MDIxriTraPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment
import com.zalrolix.views.ColorPaletteView
import com.zalrolix.views.OptionsAdapter
import com.zalrolix.views.SizeAndCountPickerDialog
import com.zalrolix.views.dialog.DepthFormBottomDialog
import com.zalrolix.views.dialog.SizeFormBottomDialog
import com.zalrolix.views.quadavik.PCUPhotoView
import app.core3.AppPreferences
import app.core3.AppState
import kotlinx.coroutines.launch
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem
import app.holiday.TemplateCache
import norriro.NorriroBitmapUtils
import io.reactivex.rxjava3.functions.Function
import app.layout3.PhotoSlot
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import okio.buffer
import okio.sink
import okhttp3.ResponseBody
import app.optin.DeluxeItem
import org.json.JSONObject
import payment.card.CardFlow
import selbedex.ui.SessionKeyHelper
import app.gallery7.FragmentViews
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import app.upsell4.getUpsellSource
import app.colors.ColorUtils
import app.garlevel.GarleVelHelper
import java.io.FileOutputStream
import java.io.IOException

/**
 * Shared callback that forwards each event to [target]; [kind] selects which
 * handler applies when one callback type serves several targets.
 */
class MultiCallback(val target: Any, val kind: Int) :
    ActivityResultCallback<Any?>,
    OnItemChildClickListener,
    CardTokenizeCallback,
    Function<Any, Any>,
    SizeAndCountPickerDialog.SelectionListener,
    OptionsAdapter.OnOptionSelectedListener,
    ColorPaletteView.OnColorSelectedListener,
    JsonUtil.JsonEntryListener,
    MDResourceHelper.ImageLoadCallback,
    NorriroBitmapUtils.BitmapCallback {

    /**
     * Kind 0 reads res as a Google sign-in account for a GooglePhotoSignInPage. Any other kind
     * reads it as an ActivityResult carrying an editInfo extra for a DynamicScrollableFragment.
     */
    override fun onActivityResult(res: Any?) {
        when (kind) {
            0 -> {
                val page = target as GooglePhotoSignInPage
                val account = res as GoogleSignInAccount?
                val serverAuthCode = account?.serverAuthCode
                // A null account and a blank auth code both count as a cancellation, so only a
                // non-empty code starts the server sign-in. The loading indicator is shown before
                // the sign-in coroutine is launched.
                if (!serverAuthCode.isNullOrEmpty()) {
                    FragmentViews.showLoading(page, true)
                    page.launch { page.signInWithServerAuthCode(serverAuthCode) }
                } else {
                    page.notifySignInFailure(RuntimeException("Google sign in canceled"))
                }
            }
            else -> {
                val fragment = target as DynamicScrollableFragment
                val result = res as ActivityResult
                // Cancelled or failed edits leave photos and edit info
                // untouched.
                if (result.resultCode == Activity.RESULT_OK) {
                    // The map is changed in place and then assigned back to value. If value is
                    // null, the also block is skipped and nothing is stored. A result without the
                    // extra stores null under the selected key.
                    val editInfos = fragment.viewModel.photoEditInfos
                    // store the returned edit info under the photo currently being edited
                    editInfos.value = editInfos.value?.also { map ->
                        map[fragment.viewModel.selectedFormKey ?: ""] =
                            result.data?.getParcelableExtra<ISMPhotoEditInfo>("editInfo")?.also {
                                it.formKey = fragment.viewModel.selectedFormKey
                            }
                    }
                    // Previews are refreshed only after the map holds the new entry.
                    fragment.refreshPreviews()
                }
            }
        }
    }

    /**
     * The bitmap may be null and is passed on as is. overlayTouchView must already be set, or the
     * !! throws.
     */
    override fun onBitmapReady(bmp: Bitmap?) {
        (target as PCUPhotoView).let {
            it.setupTouchView(it.overlayTouchView!!, bmp, it.viewParams);
        }
    }

    /**
     * showDialogFlag is set before the guard, so it is set even when the activity is not resumed
     * or not checked out. The PAINTED choice is posted only when both hold, and the current upsell
     * must then be non-null.
     */
    override fun onImageResult(result: String?, view: View?, bmp: Bitmap?) {
        val ixriTraActivity = target as MDIxriTraPCAActivity
        ixriTraActivity.showDialogFlag = true
        if (!ixriTraActivity.resumed || !ixriTraActivity.checkedOut) return
        MDBasePCUActivity.postChoice(
            UpsellManager.getInstance().currentUpsell!!.productType,
            "PAINTED"
        )

    }

    /**
     * A nonce takes priority over any exception. Without a nonce, the error text comes from the
     * exception if there is one, and otherwise from the payment-failed string, so onError always
     * receives a CardTokenizeException.
     */
    override fun onResult(cardNonce: CardNonce?, exception: Exception?) {
        val fragment = target as CardFlow
        if (cardNonce != null) fragment.callback.onNonceReceived(cardNonce)
        else {
            fragment.callback.onError(
                when {
                    exception != null -> CardTokenizeException(exception.message)
                    else -> CardTokenizeException(
                        fragment.activity.getString(R.string.DLG_TITLE_PAYMENT_FAILED)
                    )
                }
            )
        }
    }

    @Throws(IOException::class)
    override fun apply(input: Any): Any {
        // Kind 4 delegates to the template manager. Kind 5 fetches stamp templates and returns a
        // list of strings. Any other kind treats target as a file path, writes the response body
        // there and returns an Observable of that path.
        when (kind) {
            4 -> return MDSyleNiaTemplateManager.invokeFireGetTemplateTask(
                target as MDSyleNiaTemplateManager,
                input as Boolean
            )
            5 -> {
                target as TemplateCache
                input as Boolean
                val results = ArrayList<String>()
                try {
                    val params = HashMap<String, String?>()
                    params[TemplateCache.appKey] = AppState.getClientId()
                    params[TemplateCache.deviceKey] = AppState.getInstallId()
                    UpsellManager.getInstance()
                    params["pcu_type"] = ProductType.STAMP.label
                    // upsellMode must be set. If it is null, the !! throws and the outer catch
                    // returns a single failedValue entry.
                    params["upsell_source"] = UpsellManager.getInstance().upsellMode!!.getUpsellSource()["upsell_source"] as String?
                    params["upsell_workflow"] = GarleVelHelper.getUpsellTag()
                    var response: JSONObject? = null
                    // up to two attempts; waits before retrying when nothing usable came back
                    for (attempt in 0 until 2) {
                        // response is not cleared between attempts. If the second call throws, the
                        // first attempt's response is checked and parsed again.
                        try {
                            response = ApiClient.getService(FPApiStores::class.java)
                                .getSyleNiaTemplate(params).execute().body() as JSONObject?
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // A response only counts when it carries the result key. If that
                        // response fails to parse, the next attempt starts at once without the
                        // five-second wait.
                        if (response != null && response.opt(TemplateCache.resultKey) != null) {
                            if (TemplateCache.parseTemplates(response, true)) {
                                // Each display template's ID is saved under displayTemplatePrefix
                                // plus its index, so three templates use the prefix followed by 0,
                                // 1 and 2. The count saved afterwards tells readers how many
                                // indexed keys exist.
                                for (index in 0 until TemplateCache.displayTemplates.size) {
                                    val prefs = AppPreferences.instance()
                                    SessionKeyHelper.getInstance()
                                    val key = SessionKeyHelper.addSisPrefix(TemplateCache.displayTemplatePrefix + index)
                                    prefs.putString(key, TemplateCache.displayTemplates[index].templateID)
                                }
                                val prefs = AppPreferences.instance()
                                SessionKeyHelper.getInstance()
                                val countKey = SessionKeyHelper.addSisPrefix(TemplateCache.displayTemplateCountKey)
                                prefs.putInt(TemplateCache.displayTemplates.size, countKey)
                                // Success adds one succeededValue and stops the retry loop.
                                results.add(TemplateCache.succeededValue)
                                break
                            }
                        } else {
                            try {
                                Thread.sleep(5000L)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // On failure the list gets exactly one entry: the server's error text if the
                    // last response had one, otherwise failedValue.
                    if (results.size == 0) {
                        results.add(
                            if (response != null && response.opt(TemplateCache.messageKey) != null)
                                response.getString(TemplateCache.messageKey)
                            else TemplateCache.failedValue
                        )
                    }
                    // The normal path returns from inside the try. The outer catch runs only when
                    // building the params, parsing or saving throws, and it adds failedValue to
                    // whatever results already holds.
                    return results
                } catch (e: Exception) {
                    e.printStackTrace()
                    results.add(TemplateCache.failedValue)
                }
                return results
            }
            else -> {
                // When the body is null, nothing is written, but the path is still emitted.
                val filePath = target as String
                val responseBody = input as ResponseBody?
                if (responseBody != null) {
                    responseBody.let {
                        // use closes both the file sink and the body even when writing throws. The
                        // IOException then reaches the caller, as the @Throws declares.
                        FileOutputStream(filePath).sink().buffer().use { sink ->
                            it.use { body -> sink.writeAll(body.source()) }
                            sink.flush()
                        }
                    }
                }
                // The result is an Observable emitting the path, not the bare path string.
                return io.reactivex.rxjava3.core.Observable.just(filePath)
            }
        }
    }

    override fun onCountAndSizeSelected(qty: Int, sizeStr: String?) {
        when (kind) {
            // Kind 6 updates the CanvasFragment quantity field, and every other kind updates the
            // GroceryFragment one. The count is shown as plain decimal text.
            6 -> (target as CanvasFragment).quantityText.setText(qty.toString())
            else -> (target as GroceryFragment).quantityText.setText(qty.toString())
        }
    }

    /**
     * Kind 1 targets the search result fragment, and any other kind targets the local month page.
     * Both ignore positions that hold no GalleryItem and clicks on any view other than
     * tv_select_all. Only SimpleGalleryItem entries select their group.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            1 -> {
                val fragment = target as GooglePhotoSearchResultFragment
                val adapterItem = adapter.getItemOrNull(position)
                val item = adapterItem as? GalleryItem ?: return
                when (view.id) {
                    R.id.tv_select_all -> (item as? SimpleGalleryItem)?.let { simpleItem ->
                        fragment.selectGroupItems(simpleItem)
                    }
                    else -> { }
                }
            }
            else -> {
                val fragment = target as LocalMonthPhotosPage
                val adapterItem = adapter.getItemOrNull(position)
                val item = adapterItem as? GalleryItem ?: return
                when (view.id) {
                    R.id.tv_select_all -> (item as? SimpleGalleryItem)?.let { simpleItem ->
                        fragment.selectGroupItems(simpleItem)
                    }
                    else -> { }
                }
            }
        }
    }

    /**
     * Each parsed entry appends a PhotoSlot to the target list in callback order. The generic cast
     * checks only that target is an ArrayList.
     */
    override fun onEntry(value: String?, data: JSONObject?) {
        (target as ArrayList<PhotoSlot>).add(PhotoSlot(value, data))
    }

    override fun onOptionSelected(option: DeluxeItem?) {
        when (kind) {
            // Kind 8 updates the deluxe size selection. The other branches only cast the target,
            // so a mismatched target still throws here.
            8 -> DeluxeSizeFragment.updateSelection(target as DeluxeSizeFragment, option)
            14 -> {
                // the dialog needs no handling for this selection
                target as DepthFormBottomDialog
            }
            else -> {
                // the dialog needs no handling for this selection
                target as SizeFormBottomDialog
            }
        }
    }

    override fun onColorSelected(color: Int) {
        // When the caption already holds this color as a hex string, the inner return leaves the
        // whole method, so the spans are untouched and hasUnsavedChanges is not set.
        val holder = target as ColorPaletteFragment
        (holder.customizerClickListener as EditMessageFragmentHolder?)?.fragment?.let { fragment ->
            fragment.captionWatcher?.let { watcher ->
                val colorStr = ColorUtils.hexStringForColor(color)
                if (TextUtils.equals(watcher.caption.color, colorStr)) return
                val editable = watcher.editText.getText()
                // With a tracked span, existing foreground spans are replaced only when its color
                // differs, and the span is then reapplied. Without a tracked span, the whole
                // EditText text color changes instead.
                watcher.foregroundSpan?.let { span ->
                    if (span.getForegroundColor() != color) {
                        for (existingSpan in editable.getSpans(0, editable.length, ForegroundColorSpan::class.java))
                            editable.removeSpan(existingSpan)
                        watcher.foregroundSpan = ForegroundColorSpan(color)
                    }
                    // The span end is clipped to the shorter of the editable and the caption text.
                    // For example, a 10-character caption in a 7-character editable gets a span
                    // from 0 to 7.
                    editable.setSpan(watcher.foregroundSpan, 0, Math.min(editable.length, watcher.caption.text.length), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                } ?: watcher.editText.setTextColor(color)
                // The caption's stored color and its view are updated after the text styling, so a
                // repeat of the same color is caught by the equality check.
                watcher.caption.color = colorStr
                watcher.captionView?.setCaptionColor(color)
            }
            // This runs whenever the fragment exists, including when there is no caption watcher.
            fragment.hasUnsavedChanges = true
        }
    }
}
