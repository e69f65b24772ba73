package app.callback.dispatch

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.room.rxjava3.EmptyResultSetException
import app.upload.ImageUploader
import app.upload.SelectedPhoto
import app.upsell.callback.ImageLoadingListener
import com.facebook.appevents.`AppEventsManager$start$1`
import com.facebook.appevents.internal.ActivityLifecycleTracker
import com.facebook.internal.FeatureManager
import com.google.android.datatransport.Transformer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.ProtoEncoderDoNotUse
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.zalrolix.common.MDResourceHelper
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import org.json.JSONObject

// Several callbacks share this class; kind picks the behaviour where they share a method.
class DispatchCallback
(val kind: Int) : FeatureManager.Callback,
    LibraryVersionComponent.VersionExtractor<Any>,
    Continuation<Any, Any>, Transformer<Any?, Any?>,
    ImageLoadingListener,
    MDResourceHelper.ImageLoadCallback,
    Function,
    Consumer
{
    // Kinds 11 and 7 map the value. Every other kind expects a Throwable: an
    // EmptyResultSetException becomes false, and anything else is rethrown.
    override fun apply(obj: Any?): Any? {
        return when (kind) {
            11 -> ImageUploader.startUpload(obj as SelectedPhoto?)
            7 -> ProtoEncoderDoNotUse.encode(obj as MessagingClientEventExtension)
            else -> {
                // A non-Throwable value reaching this branch throws ClassCastException.
                val e = obj as Throwable
                when (e) {
                    // An empty result set counts as false instead of an error
                    is EmptyResultSetException -> false
                    else -> throw e
                }
            }
        }
    }

    override fun accept(obj: Any?) {
        // Only checks the type: null passes, and any non-JSONObject throws ClassCastException.
        obj as JSONObject?
    }

    override fun extract(obj: Any?): String {
        return FirebaseCommonRegistrar.b(obj as Context?)
    }

    override fun onImageResult(p0: String?, p1: View?, p2: Bitmap?) {
    }

    override fun onCompleted(z: Boolean) {
        // Only kind 3 takes the first call; every other kind goes to the tracker.
        when (kind) {
            3 -> `AppEventsManager$start$1`.b(z)
            else -> ActivityLifecycleTracker.d(z)
        }
    }

    override fun then(p0: Task<Any>): Any? {
        return FcmBroadcastProcessor.b(p0)
    }
}
