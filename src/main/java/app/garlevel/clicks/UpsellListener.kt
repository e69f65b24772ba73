/*
 * Implements many unrelated callbacks in one class: image load, picker selection, text fit, the
 * RxJava BiFunction, Function and ObservableOnSubscribe, mask dialog, JSON entry and image change.
 * Each callback casts the single target to the type it expects. onImageResult uses kind to pick a
 * fragment, sizes the preview view to the screen width while keeping the bitmap's aspect ratio,
 * then starts that fragment's pager or image setup. apply(o) processes an upsell config response:
 * it fills products from skuInfo, sets the banner and stores a catalog entry. It also downloads,
 * checks and extracts a template zip under the app files directory and parses its JSON templates
 * into the template managers. That path does a synchronous download and file I/O, so it blocks the
 * calling thread.
 */
package app.garlevel.clicks

import android.graphics.Bitmap
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import aimessage.WandAnimListener
import aimessage.WandAnimResultListener
import app.core3.AppState
import app.designer.AppSettings
import app.drawer.DialogShowListener
import app.display.FileUtils2
import app.display.ScreenUtils
import app.drawer.DialogClickListener
import app.drarino.callbacks.DrariNoRunnable
import app.layout3.JsonFileFilter
import app.layout3.OrderComparator
import app.layout3.PhotoSlot
import app.layout3.TemplateConfigManager
import app.layout3.TemplateJsonParser
import app.log.Logger
import app.upsell4.MDProductFactory
import app.upsell4.UpsellManager
import app.util4.FitChecker
import apiclient.ApiClient
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.PlateFragment
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment
import com.zalrolix.screens.garlevel.upsell.product.WallFrameFragment
import com.zalrolix.screens.garlevel.upsell.product.WoodenHeartFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.ChatGPTAnimWrapperView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment
import com.zalrolix.views.ImageTouchView
import com.zalrolix.views.PhotoMaskDialog
import com.zalrolix.views.SizeAndCountPickerDialog
import com.zalrolix.views.quadavik.PCUPhotoView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile
import kotlin.jvm.functions.Function2
import okio.buffer
import okio.sink
import org.apache.commons.io.IOUtils
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function

/**
 * Shared callbacks for the upsell screens: image loading, count and text selection,
 * dialog results, photo edits, the AI wand animation and loading upsell products and templates.
 * [kind] selects the screen handled by [onImageResult].
 */
class UpsellListener(target: Any?, kind: Int) :
    MDResourceHelper.ImageLoadCallback, SizeAndCountPickerDialog.SelectionListener, FitChecker.FitListener,
    BiFunction<Any, Any, Any>, PhotoMaskDialog.OnResultListener,
    ObservableOnSubscribe<Any>, JsonUtil.JsonEntryListener, Function<Any, Any>,
    ImageTouchView.ImageChangeListener {

    /**
     * Only onImageResult reads this. The values 0, 9, 2, 12, 3 and 4 each pick a fragment, and any
     * other value falls to NordeVioFragment.
     */
    val kind: Int
    /**
     * This is the one object every callback casts to its own type, so the caller must pass the
     * type that matches the callback that will fire.
     */
    val target: Any?

    init {
        this.kind = kind
        this.target = target
    }

    @Suppress("UNCHECKED_CAST")
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        // The same emitter is given to both the failure listener and the animator listener, so
        // those listeners, not this method, emit to subscribers.
        val wrapper = target as ChatGPTAnimWrapperView
        val emitter = emitter as ObservableEmitter<Unit>
        wrapper.wandLottie.setFailureListener(WandAnimResultListener(wrapper, emitter))
        wrapper.wandLottie.addAnimatorListener(WandAnimListener(wrapper, emitter))
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(o: Any, o1: Any): Any {
        // This adapts a Kotlin two-argument function to RxJava's BiFunction. The result is cast to
        // Boolean, so the function must return one.
        val function = target as Function2<Any?, Any?, Any?>
        return function.invoke(o, o1) as Boolean
    }

    override fun onResult2(confirmed: Boolean) {
        // Any result, confirmed or not, only dismisses the dialog.
        val dialog = target as PhotoMaskDialog
        dialog.dismiss()
    }

    override fun onResult(text: String?, fit: Boolean) {
        val fragment = target as EditMessageFragment
        val tooLong = !fit
        // The editor is closed first, whatever the outcome.
        fragment.closeEditor()
        // Empty text, or text equal to the current caption, changes nothing.
        if (!TextUtils.isEmpty(text) && text != fragment.captionWatcher?.caption?.getText()) {
            val helper = fragment.captionWatcher
            // Without a caption watcher the text is always handled; with one, it is handled only
            // if the caption is editable.
            if (helper == null || helper.caption.isEditable()) {
                // Text that does not fit gets a non-cancellable alert whose OK button is wired
                // with that text, while text that fits is applied at once.
                if (tooLong) {
                    val dialog = AlertDialog.Builder(fragment.activity!!).create()
                    dialog.setTitle(fragment.getString(R.string.whoops))
                    dialog.setMessage(fragment.getString(R.string.txt_enter_text_too_long))
                    // -1 is DialogInterface.BUTTON_POSITIVE.
                    dialog.setButton(-1, fragment.getString(R.string.TXT_OK), DialogClickListener(4, fragment, text))
                    dialog.setOnShowListener(DialogShowListener(fragment, dialog, 2))
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                } else {
                    fragment.applyMessage(text)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onEntry(key: String, json: JSONObject?) {
        // A repeated key overwrites the earlier slot in the map.
        val map = target as MutableMap<String, PhotoSlot>
        map.put(key, PhotoSlot(key, json))
    }

    override fun onCountAndSizeSelected(count: Int, size: String?) {
        val fragment = target as PosterFragment
        // Only the count is shown, and the selected size is ignored.
        fragment.quantityText!!.setText(count.toString())
    }

    override fun onImageResult(path: String?, imageView: View?, bitmap: Bitmap?) {
        when (kind) {
            0 -> {
                // PlateFragment
                val fragment = target as PlateFragment
                // Example: with a screen width of 1080 and an 800x600 bitmap, the view becomes
                // 1080 wide and 600*1080/800 = 810 high. Integer division truncates, and a null
                // bitmap reapplies the params unchanged.
                val lp: ViewGroup.LayoutParams = imageView!!.getLayoutParams()
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    lp.height = bitmap.getHeight() * screenWidth / bitmap.getWidth()
                }
                imageView.setLayoutParams(lp)
                (imageView as ImageView).setScaleType(ImageView.ScaleType.FIT_XY)
                fragment.setupPager()
            }
            9 -> {
                // DynamicViewPagerFragment
                val fragment = target as DynamicViewPagerFragment
                // The cast assumes the view's parent is a RelativeLayout.
                val lp = imageView?.getLayoutParams() as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    lp.height = bitmap.getHeight() * screenWidth / bitmap.getWidth()
                }
                imageView!!.setLayoutParams(lp)
                (imageView as ImageView?)!!.setScaleType(ImageView.ScaleType.FIT_XY)
                // A new Handler on the current thread's looper defers setupPager to a later loop
                // pass, after the layout change has been queued.
                Handler().post { fragment.setupPager() }
            }
            2 -> {
                // PuzzleFragment
                val fragment = target as PuzzleFragment
                val lp = imageView?.getLayoutParams() as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    lp.height = bitmap.getHeight() * screenWidth / bitmap.getWidth()
                }
                imageView!!.setLayoutParams(lp)
                (imageView as ImageView?)!!.setScaleType(ImageView.ScaleType.FIT_XY)
                fragment.setupPreviewPager()
            }
            12 -> {
                // DrariNoFragment
                val fragment = target as DrariNoFragment
                val lp = imageView?.getLayoutParams() as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    lp.height = bitmap.getHeight() * screenWidth / bitmap.getWidth()
                }
                imageView!!.setLayoutParams(lp)
                (imageView as ImageView?)!!.setScaleType(ImageView.ScaleType.FIT_XY)
                // Here the follow-up goes through the fragment's own handler as a DrariNoRunnable
                // rather than a direct call.
                fragment.handler.post(DrariNoRunnable(fragment, 0))
            }
            3 -> {
                // WallFrameFragment
                val fragment = target as WallFrameFragment
                val lp = imageView?.getLayoutParams() as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    lp.height = bitmap.getHeight() * screenWidth / bitmap.getWidth()
                }
                imageView!!.setLayoutParams(lp)
                (imageView as ImageView?)!!.setScaleType(ImageView.ScaleType.FIT_XY)
                fragment.setupPager()
            }
            4 -> {
                // WoodenHeartFragment
                val fragment = target as WoodenHeartFragment
                val lp = imageView?.getLayoutParams() as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    lp.height = bitmap.getHeight() * screenWidth / bitmap.getWidth()
                }
                imageView!!.setLayoutParams(lp)
                (imageView as ImageView?)!!.setScaleType(ImageView.ScaleType.FIT_XY)
                fragment.setupPager()
            }
            else -> {
                // NordeVioFragment
                val fragment = target as NordeVioFragment
                val lp = imageView?.getLayoutParams() as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    lp.height = bitmap.getHeight() * screenWidth / bitmap.getWidth()
                }
                imageView!!.setLayoutParams(lp)
                (imageView as ImageView?)!!.setScaleType(ImageView.ScaleType.FIT_XY)
                // updatePopImages is deferred through the current thread's looper, the same way as
                // in branch 9.
                Handler().post { fragment.updatePopImages() }
            }
        }
    }

    override fun imageChanged(imageView: View?) {
        val pcuPhotoView = target as PCUPhotoView
        // Nothing happens unless the touch view has a mask helper.
        val maskHelper = pcuPhotoView.touchView.getMaskHelper()
        if (maskHelper != null) {
            val fallBackUrl = pcuPhotoView.viewParams.imageUrl
            val cartItem = MDCart.getInstance().findItemById(pcuPhotoView.viewParams.imageName)
            // loadFromCartItem is called even when no cart item is found, but the change listener
            // is notified only when one exists.
            maskHelper.loadFromCartItem(cartItem)
            if (cartItem != null) {
                val listener = pcuPhotoView.photoChangedListener
                if (listener != null) {
                    listener.onPhotoChanged(maskHelper)
                }
            }
            try {
                // The key is built from the position as "XxY", for example "120x45". A
                // NumberFormatException during the check ends in showWarning(false).
                val result = pcuPhotoView.checkResolution(pcuPhotoView.viewParams.position.x.toString() + "x" + pcuPhotoView.viewParams.position.y, cartItem, maskHelper.computeRelativeMeta())
                pcuPhotoView.showWarning(result)
            } catch (e: NumberFormatException) {
                pcuPhotoView.showWarning(false)
                e.printStackTrace()
            }
        }
    }

    @Throws(IOException::class, JSONException::class)
    override fun apply(o: Any): Any {
        // The product's configuration string is the key for the catalog entry, templates and
        // carousel ids stored below.
        val product = target as MDProductFactory.Product
        val json = o as JSONObject
        // If "result" is not true, nothing is changed and the JSON is still returned wrapped.
        if (JsonUtil.optBoolean(json, "result", false)) {
            val upSell = UpsellManager.getInstance().currentUpsell
            val sku = json.optJSONObject("skuInfo")
            // Parse products from skuInfo
            if (sku != null && sku.length() > 0) {
                // Products are cleared only when skuInfo is a non-empty object, so an absent or
                // empty one keeps the current products.
                upSell!!.products.clear()
                val skuKeys = sku.keys()
                while (skuKeys.hasNext()) {
                    val key = skuKeys.next()
                    MDProductFactory.getInstance()
                    upSell!!.products.add(MDProductFactory.parseProduct(key!!, sku.optJSONObject(key)))
                }
            }
            // Check banner
            val banner = json.optString("banner")
            if (!TextUtils.isEmpty(banner)) {
                // An empty or missing banner leaves the previous banner in place.
                upSell!!.setBanner(banner)
            }
            // Configure dynamic upsell
            val dynamicOption = json.optJSONObject("dynamicOption")
            if (dynamicOption != null) {
                try {
                    val catalogEntry = AppSettings.CatalogEntry(dynamicOption)
                    val productId = product.configuration
                    // The entry is stored under the product's pcu name, replacing any earlier
                    // entry for that pcu.
                    AppSettings.getInstance().getCatalogEntries().put(productId, catalogEntry)
                    TemplateConfigManager.getInstance().loadUiCells(productId, JSONObject(catalogEntry.uiCells))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Check PCU template package
            val packageUrl = json.optString("package")
            if (!TextUtils.isEmpty(packageUrl)) {
                // Example: ".../t/abc.zip" gives zipName "abc.zip" and directoryName "abc".
                // replace removes every ".zip" in the name.
                val zipName = packageUrl.substring(packageUrl.lastIndexOf("/") + 1, packageUrl.lastIndexOf(".zip") + 4)
                val directoryName = zipName.replace(".zip", "")
                val directory = File(AppState.getApplication().getFilesDir().getAbsolutePath() + "/PCUTemplates/")
                // Zip extraction directory
                val zipDir = File(directory, directoryName)
                // This rejects names whose canonical path leaves PCUTemplates or equals it, such
                // as "..".
                if (!isInside(directory, zipDir) || zipDir.canonicalFile == directory.canonicalFile) {
                    throw IOException("Template directory outside target directory: " + directoryName)
                }
                if (!zipDir.exists()) {
                    zipDir.mkdirs()
                }
                val filter = JsonFileFilter()
                val childFiles = zipDir.list(filter)
                // The zip is downloaded only when the folder holds no files accepted by
                // JsonFileFilter. Otherwise the templates already extracted are reused.
                if (childFiles == null || childFiles.size <= 0) {
                    // Download zip package
                    val zip = File(directory, zipName)
                    // A leftover zip is removed so the download writes a fresh file.
                    if (zip.exists()) {
                        zip.delete()
                    }
                    // execute() is synchronous and blocks the current thread until the response
                    // arrives.
                    val templateCall = ApiClient.getService<ApiStores>(ApiStores::class.java).downloadFileSync(json.optString("package"))
                    if (templateCall != null) {
                        val inputStream = templateCall.execute().body()
                        if (inputStream != null) {
                            val source = inputStream.source()
                            val sink = FileOutputStream(zip).sink().buffer()
                            // The finally block closes the sink and the response body even if
                            // writing fails.
                            try {
                                sink.writeAll(source)
                                sink.flush()
                            } finally {
                                sink.close()
                                inputStream.close()
                            }
                        }
                    }
                    // Extract zip
                    val zipFile = ZipFile(zip)
                    val entries = zipFile.entries()
                    while (entries.hasMoreElements()) {
                        val entry = entries.nextElement()
                        // Every entry is checked before anything is extracted, so a single
                        // escaping entry such as "../x" aborts the whole zip, which is then
                        // deleted.
                        if (!isInside(zipDir, File(zipDir, entry.name))) {
                            zipFile.close()
                            zip.delete()
                            throw IOException("Zip entry outside target directory: " + entry.name)
                        }
                    }
                    FileUtils2.unZipFileToDir(zipFile, zipDir.getAbsolutePath())
                    // The zip is deleted after extraction; the extracted JSON files alone satisfy
                    // the check on later calls.
                    if (zip.exists()) {
                        zip.delete()
                    }
                }
                // Parse JSON templates from directory
                val jsonFiles = zipDir.list(filter)
                val templateIds = JSONObject()
                if (jsonFiles != null && jsonFiles.size > 0) {
                    for (jsonFile in jsonFiles) {
                        var jsonObject: JSONObject? = null
                        try {
                            // Any read or parse failure is logged with the file name, and that
                            // file is skipped.
                            val jsonContent = FileInputStream(File(zipDir, jsonFile)).use { IOUtils.toString(it) }
                            jsonObject = JSONObject(jsonContent)
                        } catch (e: Exception) {
                            Logger.e("template format error", jsonFile)
                        }
                        // Templates that fail to parse are skipped
                        if (jsonObject != null) {
                            // Templates are keyed by their "id", so two files with the same id
                            // keep the one read last.
                            templateIds.put(jsonObject.optString("id"), jsonObject)
                        }
                    }
                }
                // Load templates based on type
                val templateConst = AppSettings.getInstance().getTemplateType()
                // Type 3 passes the raw templates, cdn, weight, print sku map and category sort to
                // the UTD parser. Types 1 and 2 load them into TemplateConfigManager, and any
                // other type loads nothing.
                if (templateConst == 3) {
                    TemplateJsonParser.parseFromUTDTemplate(templateIds, product.configuration, json.optString("cdn"), json.optJSONObject("weight"), json.optJSONObject("printSkuMap"), json.optJSONObject("category_sort"))
                } else if (templateConst == 1 || templateConst == 2) {
                    TemplateConfigManager.getInstance().loadTemplates(templateIds, product.configuration, templateConst)
                    val idList = java.util.ArrayList<String>()
                    val weight = json.optJSONObject("weight")
                    if (weight != null) {
                        val weightKeys = weight.keys()
                        while (weightKeys.hasNext()) {
                            idList.add(weightKeys.next() as String)
                        }
                        // The carousel order is the weight keys sorted by OrderComparator over the
                        // weight object. Without weight, an empty list is still stored, replacing
                        // any earlier ids.
                        idList.sortWith(OrderComparator(weight))
                    }
                    TemplateConfigManager.getInstance().carouselIds.put(product.configuration, idList)
                }
            }
        }
        // The input JSON is wrapped in a one-item Observable, whether or not "result" was true.
        return Observable.just(json)
    }

    /**
     * Both paths are made canonical first, so ".." and symlinks are resolved before the check.
     * Appending the separator stops "/a/bc" from matching the base "/a/b".
     */
    private fun isInside(base: File, file: File): Boolean {
        val basePath = base.canonicalFile
        val filePath = file.canonicalFile
        return filePath == basePath || filePath.path.startsWith(basePath.path + File.separator)
    }
}
