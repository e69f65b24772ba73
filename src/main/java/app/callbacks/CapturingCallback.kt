/*
 * Holds three untyped values and reads them differently for each interface it implements. As an Rx
 * subscribe source, it downloads an overlay image, merges it onto a calendar cover and saves the
 * snapshot, then emits true once. As a mapper, it turns a photo path into an upload request and
 * returns the server's JSON reply. As an image-load callback, it sizes a navigation image. Each
 * method casts captured1 to captured3 to its own types, so an instance only works through the
 * interface that matches the values it was built with.
 */
package app.callbacks

import android.graphics.Bitmap
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Function
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import apiclient.ApiClient
import app.colors.BitmapUtils
import app.config.MailerCoverOverlayInfo
import app.config.OverlayMerger
import app.context.AppController
import app.core3.AppState
import app.display.FileUtils2
import app.upload.ImageUploader
import app.upload.SelectedPhoto
import app.upsell4.MDProductFactory
import com.bumptech.glide.Glide
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.common.MDResourceHelper
import app.calendar2.CartPhotoItem
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.screens.garlevel.upsell.product.pca.MDInkPCAActivity
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutionException
import org.json.JSONException
import org.json.JSONObject
import norriro.NorriroWorkflow

/**
 * Callback holding three captured values; each implemented interface reads them as its own types.
 */
class CapturingCallback(@JvmField val captured1: Any?, @JvmField val captured2: Any?, @JvmField val captured3: Any?): ObservableOnSubscribe<Boolean>, Function<Any, Any>, MDResourceHelper.ImageLoadCallback {
    /**
     * Exceptions from the overlay download happen outside the try, so they leave through the
     * declared throws instead of reaching the emitter.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun subscribe(callback: ObservableEmitter<Boolean>) {
        val info = captured1 as MailerCoverOverlayInfo
        val calendarId = captured2 as String
        val cover = captured3 as Bitmap
        // Blocks the calling thread until Glide has loaded the overlay image from info.url.
        val overlayBitmap = Glide.with(AppController.getInstance().appContext).asBitmap().load(info.url).submit().get()
        try {
            val savePath: String = IxriTra.getCoverSnapshotPathWithGiftMailer(calendarId)
            val saveFile = File(savePath)
            BitmapUtils.saveBitmapToStorageOverride(OverlayMerger.mergeCover(overlayBitmap, cover, info), saveFile)
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the emitter receives the error and the method returns, so onNext and
            // onComplete are never called.
            callback.onError(e)
            return
        }
        // This is reached only when merging and saving succeeded.
        callback.onNext(true)
        callback.onComplete()
    }

    /**
     * The input o is the photo path, and the output is the upload reply as JSON.
     */
    override fun apply(o: Any): Any {
        val request = captured1 as NorriroWorkflow.WorkflowRequest
        val photo = captured2 as Photo
        val callback = captured3 as NorriroWorkflow.WorkflowCallback?
        val path = o as String?
        try {
            // If recording the start time fails, the error is only logged and the upload still
            // goes ahead.
            request.stats.put("uploadStartTime", System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (callback != null) {
            callback.onStart()
        }
        val uriPath = FileUtils2.convertLocalPathToUri(path)
        val albumId = CartPhotoItem.getItemIDByPhoto(photo)
        // Each call gets a new random UUID in upper case as the image id.
        val imageId: String = UUID.randomUUID().toString().uppercase(Locale.getDefault())
        var localExist: Boolean = FileUtils2.isLocalPath(path)
        var source = photo.from
        // Photos listed through DropboxListAll are uploaded under the plain Dropbox source.
        if (source === Source.DropboxListAll) {
            source = Source.Dropbox
        }
        var fallback: String? = null
        // A fallback path is passed only when the path is not local.
        if (!localExist) {
            fallback = photo.pathFallBack
        }
        val photoInfo: SelectedPhoto = SelectedPhoto("garlevel", imageId, albumId, photo.id, uriPath,
            photo.size, photo.checkSum, fallback, source, photo.timestamp, ApiClient.ServerType.OldAPI_Norriro)
        photoInfo.mimeType = photo.mimeType
        photoInfo.clientOrientation = photo.tag_orientation
        // Outlined requests ask the uploader to crop the photo.
        if (request.outlined) {
            photoInfo.cropPhoto = true
        }
        // The reply may be null, and the fromLocal flag is only added to a non-null reply.
        val res: JSONObject? = ImageUploader.startUpload(photoInfo)
        try {
            // A Google Drive photo whose cached copy source-gd-<itemId> exists in the cache
            // directory counts as local.
            if (photoInfo.source === Source.GoogleDrive) {
                val sdcardPath: String = FileUtils2.getCachePath(AppState.getApplication()) + "/source-gd-" + photoInfo.itemId
                val tmp = File(sdcardPath)
                if (tmp.exists()) {
                    localExist = true
                }
            }
            // This checks the mapped source variable, so a Local photo is marked fromLocal even
            // when the path check failed.
            if ((localExist || source === Source.Local) && res != null) {
                res.put("fromLocal", true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // RxJava mappers may not return null, so a missing reply is turned into a
        // NullPointerException.
        return res ?: throw NullPointerException("The mapper function returned a null value.")
    }

    override fun onImageResult(url: String?, imageView: View?, loadedBitmap: Bitmap?) {
        val activity = captured1 as MDInkPCAActivity
        val productGroup = captured2 as MDProductFactory.ProductGroup
        val screenInfo = captured3 as SizeF
        val params: RelativeLayout.LayoutParams = activity.navigationImage.getLayoutParams() as RelativeLayout.LayoutParams
        // Smart banners take their top margin from the product group.
        if (productGroup.smartBanner) {
            params.topMargin = productGroup.bannerTopMargin
        } else {
            params.topMargin = (screenInfo.height * 0.0f / MDInkPCAActivity.referenceHeight).toInt()
        }
        // Without a bitmap, the width and height keep their earlier values.
        if (loadedBitmap != null) {
            params.width = screenInfo.width.toInt()
            // Height keeps the bitmap's aspect ratio using integer math: a width of 1080 with a
            // 600x200 bitmap gives 1080*200/600 = 360.
            params.height = params.width * loadedBitmap.getHeight() / loadedBitmap.getWidth()
        }
        activity.navigationImage.setLayoutParams(params)
        // FIT_XY stretches the image to the computed box, which already matches the bitmap's ratio
        // when one loaded.
        activity.navigationImage.setScaleType(ImageView.ScaleType.FIT_XY)
    }
}
