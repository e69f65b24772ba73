package app.dispatch2

import android.app.Activity
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.facebook.bolts.CancellationToken
import com.facebook.bolts.Continuation
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.alnoro.jallator.workflow.pages.selectphoto.FPGallerysFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment
import com.zalrolix.fpuk.R
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * Runs one of several actions chosen by type, with up to four arguments. Each argument must match
 * its branch's cast.
 */
class ActionRunnable(val type: Int, val first: Any?, val second: Any?, val third: Any?, val fourth: Any?) : Runnable {
    override fun run() {
        when(type) {
            0 -> {
                val slot = first as RectSlot
                val camera = second as String
                val outputConfig = third as androidx.camera.core.impl.q_2
                val surfaceConfig = fourth as androidx.camera.core.impl.s_2
                slot.debugLog("Use case $camera RESET", null)
                // Order matters: the attach state is updated first, the session config is rebuilt
                // from it, and then the session is reset.
                slot.useCaseAttachState.updateUseCase(camera, outputConfig, surfaceConfig)
                slot.updateCaptureSessionConfig()
                slot.resetCaptureSession()

                // Only state 4 reopens. Other states keep the reset session as is.
                if (slot.state == 4) {
                    slot.reopen()
                }
            }

            1 -> {
                Task.Companion.b(
                    first as CancellationToken?,
                    second as TaskCompletionSource<*>,
                    third as Continuation<*, *>,
                    fourth as Task<*>)
            }

            2 -> {
                val activity = first as Activity
                val photoExceedCallback = second as SelectPhotoPicker.PhotoWillSelectReturnType
                val listener = third as DialogInterface.OnClickListener
                val listener2 = fourth as DialogInterface.OnClickListener
                val ctx: BaseGallerysFragment.Factory = FPGallerysFragment.factory
                val builder = AlertDialog.Builder(activity)

                // The title is optional. The message is always set, even when it is null.
                if (photoExceedCallback.dialogTitle != null) {
                    builder.setTitle(photoExceedCallback.dialogTitle)
                }
                builder.setMessage(photoExceedCallback.dialogMessage)
                builder.setPositiveButton(activity.getString(R.string.TXT_YES), listener)
                builder.setNegativeButton(activity.getString(R.string.TXT_NO), listener2)
                val dialog = builder.create()
                dialog.show()
                // AlertDialog creates its buttons during show(), so getButton must come after it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            }

            else -> {
                val lock = first as Any
                val createMethod = second as Function0<*>
                val currentOutput = third as ObjectRef<Any?>
                val outputLiveData = fourth as androidx.lifecycle.MediatorLiveData<Any?>
                // The lock serialises the createMethod call with the compare-and-publish, so two
                // runs cannot both see the old value.
                synchronized(lock) {
                    val value = createMethod.invoke()
                    val newValue = value

                    // Publishes only on change. For example: null then null posts nothing; null
                    // then A posts A; A then A posts nothing; A then null posts null. An initial
                    // null is never posted.
                    if (currentOutput.element == null && newValue != null) {
                        currentOutput.element = newValue
                        outputLiveData.postValue(newValue)

                    } else if (currentOutput.element != null && currentOutput.element != newValue) {
                        currentOutput.element = newValue
                        outputLiveData.postValue(newValue)
                    }
                }
            }
        }
    }
}
