/*
 * Shows the exit page of a photo upsell and gets the cart ready for the partner app, whose package
 * name replaces this app's package name in the saved photo paths. onCreateView fills the page from
 * the "exit_page" screen settings and resets uploadDone. The button saves the edited photo and
 * calls jumpToPTAndUploadCart, which runs prepareAndUploadCart on a background thread and then
 * calls itself again on the main thread. prepareAndUploadCart builds the cart JSON, posts it
 * through uploadCart, saves each item's photo into the ptpcu folder under filesDir, and writes the
 * JSON with local photo paths to ptpcuCart.json in that folder. PhotoSaver writes the bitmap shown
 * in a photo slot into that same folder, and both the UI thread and the upload thread call it.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding2.FragmentBlanketPoBinding
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.display.ScreenUtils
import app.display.FileUtils2
import app.imageloading.JsonResponseHandler
import app.log.CryptoUtils
import app.log.Logger
import app.colors.BitmapUtils
import app.colors.ColorUtils
import app.core3.AppState
import app.launch.PartnerAppPackages
import app.garlevel.GarleVelHelper
import app.toggle.EventTracker
import app.ui.FragmentTransactions
import dialog.DialogCallback
import app.upsell4.UpsellManager
import app.ui3.ColorStateListFactory
import androidx.core.view.ViewCompat
import apiclient.ApiClient
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.common.MDCart
import com.zalrolix.fpuk.R
import com.zalrolix.repository.AccountRepository
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicGiftBlanketPOFragment
import com.zalrolix.views.quadavik.QuadaVik
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import okio.BufferedSink
import okio.Sink
import okio.buffer
import okio.sink
import org.json.simple.JSONArray
import org.json.simple.JSONObject

class TilesPCUExitFragment : DynamicGiftBlanketPOFragment() {

    /**
     * Set in onCreateView, so reading it before the view is created throws.
     */
    lateinit var viewBinding: FragmentBlanketPoBinding

    @Synchronized
    override fun prepareAndUploadCart() {
        try {
            if (uploadDone) {
                return
            }
            val mProduct = UpsellManager.loadLastProductType()

            val pcu = AppSettings.getInstance().getCurrentPcu()

            // The versioned cart JSON is used only when a current pcu exists and its withVersion
            // is true; a null pcu takes the plain buildCartJson branch.
            val info: JSONObject = if (pcu != null && pcu.withVersion) {
                MDCart.getInstance().buildCartJsonWithVersion(mProduct)
            } else {
                MDCart.getInstance().buildCartJson(mProduct)
            }

            // make builder for pt, append photo path using pt style
            val orgPhotoPaths =
                info["org_photo_urls"] as JSONObject?

            val upsellInfo = AccountRepository.getInstance().account
        
            // The email field holds the SHA-256 of the account title, and only when that title is
            // non-empty; a null account or an empty title stores an empty string on the next line.
            val upsellEmail = CryptoUtils
                .getSHA256(upsellInfo?.title)?.takeIf { !upsellInfo?.title.isNullOrEmpty() }
            info["email"] = upsellEmail ?: ""

            // The upload is skipped if there is no current pcu. The server upload runs before any
            // of the local file steps below, so an early return after this point still leaves the
            // cart uploaded.
            if (pcu != null) uploadCart(info, pcu)

            val fileDir = AppState.getApplication().applicationContext.filesDir
            fileDir ?: return
            val photoDir = File(fileDir.absolutePath + "/ptpcu")
            if (!photoDir.exists() || !photoDir.isDirectory()) {
                photoDir.mkdirs()
            }
            // An empty folder path ends the method, and the finally block still marks the upload
            // done.
            val photoDirPath: String? = photoDir.absolutePath?.takeIf { !TextUtils.isEmpty(it) }
            photoDirPath ?: return

            var photoUrls = JSONObject()
            // A cart without an "items" array stops here, so neither photo_urls nor ptpcuCart.json
            // is written.
            val pkgItems = info["items"] as JSONArray?
            pkgItems ?: return
            for (pkgItem in pkgItems) {
                pkgItem as JSONObject
                val guid = pkgItem["guid"]
                // The original photo URL is found by the item's guid. It is null when the map or
                // the key is missing, and it only decides the file extension.
                val url = orgPhotoPaths?.get(guid) as String?
                val isPng = BitmapUtils.isPNG(url)
                // The file name is the item's itemID plus an extension, for example itemID 42 with
                // a PNG URL gives ptpcu/42.png.
                val dest = photoDirPath + "/" + pkgItem.get("itemID") +
                        if (isPng) ".png" else ".jpg"
                val destFile = File(dest)
                // Only a missing file triggers a save; a file from an earlier save is reused.
                if (!destFile.exists()) {
                    // The PCU view is read on the UI thread, and this thread waits for the save.
                    val saved = CountDownLatch(1)
                    AppState.getApplication().postMain {
                        try {
                            val tileItem = DynamicItemManager.getInstance().getItem(
                                dynamicItemId
                            )
                            // This saves the first photo slot of the item for dynamicItemId, using
                            // the QuadaVik of the activity's design fragment.
                            tileItem?.getFirstPhoto()?.slot?.let {
                                PhotoSaver.savePhotoToCache(
                                    tileItem, (upsellActivity.designFragment as DynamicFragment).quadaVik, it
                                )
                            }
                        } finally {
                            // Counting down in finally lets await return even when the save
                            // throws.
                            saved.countDown()
                        }
                    }
                    saved.await()
                }
                // Only items whose file exists after the save get a photo_urls entry, keyed by
                // guid.
                if (destFile.exists()) {
                    // The local path gets a file header, and this app's package name in it is
                    // swapped for the partner package name.
                    photoUrls[guid] = FileUtils2.addFileHeadForPath(destFile.absolutePath)
                        .replace(
                            PartnerAppPackages.getFPPackageName(),
                            PartnerAppPackages.getPTPackageName()
                        )
                }
            }
            info["photo_urls"] = photoUrls
            val pkgFilePath = "$photoDirPath/ptpcuCart.json"
            val file = File(pkgFilePath)
            // Any old file is removed so the new JSON is written fresh.
            if (file.exists()) {
                file.delete()
            }
            val sink: Sink = FileOutputStream(file).sink()
            val bufferedSink: BufferedSink = sink.buffer()
            // use closes the sink when the block ends, even on an exception.
            bufferedSink.use { sink ->
                val cartJson = JSONObject.toJSONString(info)
                sink.writeUtf8(cartJson)
                sink.flush()
                sink.close()
            }
        } finally {
            uploadDone = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the cart check fails, no view is created.
        if (!checkCartOrExit()) {
            return null
        }

        val item = DynamicItemManager.getInstance().getItem(dynamicItemId)
        designerConfig = AppSettings.getInstance().getScreenConfig("exit_page")
        // The !! throws if there is no current upsell; only the first product is used.
        productItem = UpsellManager.getInstance()
            .currentUpsell!!.products[0]
        AppSettings.getInstance().currentDynamicItemId = dynamicItemId
        AppSettings.getInstance().setSelectedSku(productItem.sku)
        viewBinding = FragmentBlanketPoBinding.inflate(inflater, container, false)
        noThanksView = viewBinding.noThanksText
        contentLayout = viewBinding.contentLayout
        purchaseButton = viewBinding.purchaseButton
        bannerLayout = viewBinding.bannerLayout
        bannerImage = viewBinding.bannerImage
        // Sets 20dp margins on both sides, only when layout params exist; the cast expects
        // MarginLayoutParams.
        val lp = viewBinding.contentLayout.layoutParams
        if (lp != null) {
            val mlp = lp as ViewGroup.MarginLayoutParams
            mlp.leftMargin = ScreenUtils.dp2px(20.0f)
            mlp.rightMargin = ScreenUtils.dp2px(20.0f)
        }
        if (designerConfig.bannerStyle.show) {
            loadBanner()
        } else {
            viewBinding.bannerImage.visibility = View.GONE
            hideLoading()
        }
        val btn = viewBinding.purchaseButton
        if (designerConfig.ctaButtonStyle.show) {
            btn.visibility = View.VISIBLE
            btn.text = designerConfig.ctaButtonStyle.text
            // The button is tinted only when a color string is set, with a separate color for the
            // disabled state.
            if (!TextUtils.isEmpty(designerConfig.ctaButtonStyle.color)) {
                ViewCompat.setBackgroundTintList(
                    btn, ColorStateListFactory.createColorStateList(
                        ColorUtils.colorWithHexString(designerConfig.ctaButtonStyle.color),
                        btn.resources.getColor(R.color.pcu_button_disable)
                    )
                )
            }
            // The photo is saved on the main thread before the jump starts, so its file already
            // exists when prepareAndUploadCart checks for it.
            btn.setOnClickListener {
                item?.getFirstPhoto()?.slot?.let {
                    PhotoSaver.savePhotoToCache(item, (upsellActivity.designFragment as DynamicFragment).quadaVik, it)
                }
                jumpToPTAndUploadCart()
            }
        } else {
            btn.visibility = View.GONE
        }
        val divider = viewBinding.noThanksText
        divider.visibility = View.VISIBLE
        divider.setTextColor(ColorUtils.colorWithHexString(designerConfig.noThanksStyle.color))
        // Assigning flags replaces all paint flags, including anti-aliasing, so anti-aliasing is
        // turned back on after it.
        divider.paint.flags = 8
        divider.paint.isAntiAlias = true
        // "No thanks" finishes the host activity.
        divider.setOnClickListener { activity?.finish() }
        MDBasePCUActivity.postChoice(
            UpsellManager.getInstance().currentUpsell!!.productType,
            "SEEN", true
        )
        // Clearing the flag lets the new view run prepareAndUploadCart again.
        uploadDone = false
        waitForPhotoUploads()
        return viewBinding.root
    }

    /**
     * Only onPhotoSlotEdit does anything. It looks up the item when the callback fires and posts
     * the save to the main thread.
     */
    override fun createPcuListener(): QuadaVik.QuadaVikListener {
        return object : QuadaVik.QuadaVikListener {
            override fun onLayoutReady(view: QuadaVik) {
            }
            override fun onSlotSelected(view: QuadaVik, slotName: String) {
            }
            override fun onTextSlotTapped(view: QuadaVik, slotName: String) {
            }
            override fun onOverlayLoaded(view: QuadaVik) {
            }
            override fun onPhotoSlotEdit(
                view: QuadaVik,
                slotName: String,
                photoEditHelper: MDPhotoEditHelper
            ) {
                val item = DynamicItemManager.getInstance()
                    .getItem(dynamicItemId)
                AppState.getApplication().postMain {
                    if (item != null) {
                        PhotoSaver.savePhotoToCache(item, view, slotName)
                    }
                }
            }

            override fun onPcuReady(view: QuadaVik) {
            }
        }
    }

    /**
     * The request runs synchronously with execute(), so it blocks the calling thread. package_data
     * holds the whole cart JSON, including the hashed email. Exceptions are printed and swallowed,
     * so prepareAndUploadCart goes on to the local file steps.
     */
    override fun uploadCart(info: JSONObject, dynamicPCU: AppSettings.CatalogEntry) {

        val map = HashMap<String, String>()
        map["from"] = "fp"
        map["app"] = "fpg_android"
        map["fp_app"] = AppState.getClientId()
        map["fp_device_id"] = AppState.getInstallId()
        map["key"] = AppState.getSessionKey()
        map["package_data"] = JSONObject.toJSONString(info)
        map["to_site_id"] = "pt"

        try {
            // The endpoint is the upload base URL from getUploadUrl(false) followed by
            // "app.upload_cartpca".
            val serverUrl: String = AppState.getUploadUrl(false) + "app.upload_cartpca"
            val uploadCart =
                ApiClient.getService(FPApiStores::class.java).remoteUpload(serverUrl, map)
            val result = uploadCart.execute().body()
            Logger.e(
                "TilesPCUExitFragment", "upload cart - serverUrl: " +
                        (serverUrl + "\n result: " + result)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Trace: on the first tap uploadDone is false, so a progress view shows and a background task
     * calls prepareAndUploadCart. That task waits for any running call and finishes with
     * uploadDone true, then posts this method again. The second call takes the early branch, which
     * sets ptJumpPending and opens the store view.
     */
    private fun jumpToPTAndUploadCart() {
        if (uploadDone) {
            ptJumpPending = true
            viewInStore()
            return
        }
        showProgress()
        EventTracker.trackEvent("waiting_upload_cart", JsonResponseHandler())
        // waits for the running cart upload, then jumps to PT
        AppState.getApplication().postBackground {
            prepareAndUploadCart()
            AppState.getApplication().postMain { jumpToPTAndUploadCart() }
        }
    }

    /**
     * Confirming in the dialog takes the same jump as the button, without saving a photo first.
     * Cancelling refreshes only while FragmentTransactions reports active.
     */
    class ExitCallback(val fragment: TilesPCUExitFragment) :
        DialogCallback {
        override fun onConfirm() {
            fragment.jumpToPTAndUploadCart()
        }

        override fun onCancel() {
            if (!FragmentTransactions.isActive()) {
                return
            }
            GarleVelHelper.refreshAfterUpload()
        }
    }

    object PhotoSaver {
        /**
         * Returns silently when any piece is missing: the slot's photo, its cart item, the photo
         * view, a bitmap drawable, the bitmap or filesDir.
         */
        fun savePhotoToCache(item: DynamicItem, quadaVik: QuadaVik, slotName: String) {
            val photo = item.findPhotoBySlot(slotName) ?: return
            val cartItem = MDCart.getInstance().findItemById(photo.photoId)
            cartItem ?: return
            val photoView = quadaVik.getPhotoView(slotName)
            val imageTouchView = photoView?.imageTouchView
            val drawable = imageTouchView?.drawable
            if (drawable is BitmapDrawable) {
                val bitmap: Bitmap? = drawable.bitmap
                bitmap ?: return
                val fileDir = AppState.getApplication().applicationContext.filesDir
                fileDir ?: return
                val photoDir = File(fileDir.absolutePath + "/ptpcu")
                if (!photoDir.exists() || !photoDir.isDirectory()) {
                    photoDir.mkdirs()
                }
                // The extension follows the cart item's original path, and the name is its itemId,
                // so the name matches what prepareAndUploadCart looks for only when that itemId
                // equals the cart item's itemID.
                val isPng = BitmapUtils.isPNG(cartItem.originalPath)
                val dest = photoDir.absolutePath + "/" + cartItem.itemId +
                        if (isPng) ".png" else ".jpg"
                val destFile = File(dest)
                // A file already present is left as it is, so a later edit of the same item does
                // not rewrite it.
                if (!destFile.exists()) {
                    FileUtils2.clearFileDir(photoDir)
                    try {
                        FileOutputStream(destFile).use { fout ->
                            if (isPng) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)
                            } else {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)
                            }
                            fout.flush()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A partial file is deleted, so the exists check in prepareAndUploadCart
                        // does not list it.
                        destFile.delete()
                    }
                }
            }
        }
    }

    companion object {
        @JvmField var ptJumpPending: Boolean = false
    }
}
