/*
 * Carries out three unrelated jobs on arguments cast per type. It can store a face-detection
 * result and apply it to a cart item, or open a store URL in another app. It can also build a
 * bitmap through NorriroBitmapUtils and pass it to a callback. Each branch does its work on the
 * thread that calls run(). Only the bitmap callback is moved to the main thread.
 */
package app.dispatch2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import com.zalrolix.common.MDCart
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import app.upsell4.UpsellManager
import app.facedata.base.FaceDetectionManager
import app.core3.AppState
import app.log.Logger
import norriro.NorriroBitmapUtils

/**
 * Runs one of several unrelated actions chosen by type. first and second are cast per branch, so
 * they must match that branch's types or run() throws ClassCastException. Types other than 14 and
 * 15 take the else branch.
 */
class SwitchRunnable(val type: Int, val first: Any?, val second: Any?) : Runnable {

    override fun run() {
        when(type) {
            14 -> {
                val imageBitmap = first as Bitmap
                val item = second as MDCart.MDCartItem
                val instance = UpsellManager.getInstance()
                FaceDetectionManager.getInstance()
                // The result is saved on the UpsellManager singleton, and the item then reads it
                // back from the singleton rather than from a local value.
                instance.faceResult = FaceDetectionManager.detectFromBitmap(imageBitmap)
                item.applyFaceResult(UpsellManager.getInstance().faceResult)
            }

            15 -> {
                val activity = first as MDBasePCUActivity
                val storeUrl = second as String
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))
                // The view intent is started with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // When no installed app can handle the URL, the failure is only logged and run()
                // returns normally.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Logger.e("MDActivity", "openStore--->no market app found!")
                }
            }

            else -> {
                val viewParamsMap = first as Bitmap
                val callback = second as NorriroBitmapUtils.BitmapCallback?
                var t = NorriroBitmapUtils.getNorriroBitmap(viewParamsMap)

                // With a null callback, the bitmap is still built but is then dropped. Otherwise
                // onBitmapReady runs later through postMain, not inside this call.
                if (callback != null) {
                    AppState.getApplication().postMain(
                        Runnable { callback.onBitmapReady(t) }
                    )
                }
            }
        }
    }
}
