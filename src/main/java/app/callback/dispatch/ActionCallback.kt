package app.callback.dispatch

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.room.rxjava3.EmptyResultSetException
import app.core3.AppState
import app.log.Logger
import app.product.ProductType
import app.upload.ImageUploader
import app.upsell4.UpsellManager
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.`AppEventsManager$start$1`
import com.facebook.internal.FeatureManager
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport
import com.zalrolix.repository.PreferencesRepository
import app.activityresult.ActivityResultListener
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import okhttp3.OkHttpClient
import org.json.JSONObject
import downloads.Downloader
import callbacks.ResultCallback

// Several callbacks share this class; kind picks the behaviour where they share a method.
class ActionCallback
(val kind: Int) :  ResultCallback<Downloader.DownloadCallback>,
    FeatureManager.Callback,
    FacebookSdk.GraphRequestCreator,
    LibraryVersionComponent.VersionExtractor<Any>,
    SuccessContinuation<Any, Any>,
    ActivityResultCallback<Boolean>,
    MDResourceHelper.ImageLoadCallback,
    PreferencesRepository.CacheLoadSuccessCallback,
    Function,
    ItemClickSupport.OnItemClickListener,
    ActivityResultListener,
    Consumer
{
    override fun onTaskReady(p0: Downloader.DownloadCallback?) {
        // A null callback throws NullPointerException here.
        return p0!!.complete()
    }

    override fun apply(obj: Any?) : Any? {
        // Kind 12 treats the value as a cart item id. Every other kind treats it as a Throwable
        // and turns an empty result set into 0.
        return when (kind) {
            12 -> {
                UpsellManager.getInstance()
                // The item is looked up even when the app type below skips the upload.
                val cartItem = MDCart.getInstance().findItemById(obj as String?)
                when (AppState.getAppName()) {
                    // These four product types get an empty JSONObject and never start an upload.
                    ProductType.InkCards, ProductType.FPCards, ProductType.Postagram, ProductType.Gifts -> JSONObject()
                    else -> ImageUploader.startUpload(cartItem.buildUploadTask())
                }
            }
            else -> {
                val e = obj as Throwable
                when (e) {
                    // An empty result set counts as 0 instead of an error
                    is EmptyResultSetException -> 0
                    else -> throw e
                }
            }
        }
    }

    override fun onActivityResult(bool: Boolean) {
        when (bool) {
            true -> Logger.d("FBYActivity", " permission granted")
            else -> Logger.d("FBYActivity", " permission denied")
        }
    }

    override fun then(p0: Any?): com.google.android.gms.tasks.Task<Any> {
        // The container is only type-checked. The returned task is already complete with a null
        // result.
        p0 as ConfigContainer?
        return Tasks.forResult(null)
    }

    override fun accept(obj: Any?) {
        // Only checks the type: null passes, and any other non-Throwable throws
        // ClassCastException.
        obj as Throwable?
    }

    override fun createPostRequest(p0: AccessToken?, p1: String?, p2: JSONObject?, p3: GraphRequest.Callback?): GraphRequest {
        return FacebookSdk.i(p0, p1, p2, p3)
    }

    override fun extract(obj: Any?): String {
        return FirebaseCommonRegistrar.c(obj as Context?)
    }

    // Each call builds a new client, so callers never share one through this method.
    override fun get(): Any {
        return OkHttpClient()
    }

    override fun onImageResult(p0: String?, p1: View?, p2: Bitmap?) {
    }

    override fun onCompleted(z: Boolean) {
        // Only kind 4 takes the first call; every other kind uses the second.
        when (kind) {
            4 -> FacebookSdk.a(z)
            else -> `AppEventsManager$start$1`.c(z)
        }
    }

    override fun onItemClicked(p0: RecyclerView?, p1: Int, p2: View?) {
    }

    override fun onSuccess(jsonObj: JSONObject?) {
        return PreferencesRepository.updateProductsIfNotReadyForPT(jsonObj)
    }
}
