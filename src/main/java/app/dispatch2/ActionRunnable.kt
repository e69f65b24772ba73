/*
 * Runs one of two actions picked by type, casting its four arguments to that branch's types. A
 * mismatch makes run() throw ClassCastException. Type 2 builds and shows a yes/no AlertDialog
 * whose text comes from the photo-exceed callback. Any other type runs a creator function under a
 * lock. It then posts the result to a MediatorLiveData only when it differs from the last value
 * kept in a shared ObjectRef.
 */
package app.dispatch2

import android.app.Activity
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.alnoro.jallator.workflow.pages.selectphoto.FPGallerysFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment
import com.zalrolix.fpuk.R
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref.ObjectRef

class ActionRunnable(val type: Int, val first: Any?, val second: Any?, val third: Any?, val fourth: Any?) : Runnable {
    override fun run() {
        when(type) {
            2 -> {
                val activity = first as Activity
                val photoExceedCallback = second as SelectPhotoPicker.PhotoWillSelectReturnType
                val listener = third as DialogInterface.OnClickListener
                val negativeListener = fourth as DialogInterface.OnClickListener
                val ctx: BaseGallerysFragment.Factory = FPGallerysFragment.galleryFactory
                val builder = AlertDialog.Builder(activity)

                // The title is optional, but the message is always set, even when it is null.
                if (photoExceedCallback.dialogTitle != null) {
                    builder.setTitle(photoExceedCallback.dialogTitle)
                }
                builder.setMessage(photoExceedCallback.dialogMessage)
                builder.setPositiveButton(activity.getString(R.string.TXT_YES), listener)
                builder.setNegativeButton(activity.getString(R.string.TXT_NO), negativeListener)
                val dialog = builder.create()
                dialog.show()
                // Both buttons are recoloured only after show(), once the dialog has built its
                // buttons.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            }

            else -> {
                val lock = first as Any
                val createMethod = second as Function0<*>
                val currentOutput = third as ObjectRef<Any?>
                val outputLiveData = fourth as androidx.lifecycle.MediatorLiveData<Any?>
                // The creation, comparison and post happen together under the lock. Runs that
                // share this lock and ObjectRef therefore cannot both see the old value and post
                // for the same change.
                synchronized(lock) {
                    val value = createMethod.invoke()
                    val newValue = value

                    // A first non-null value is always posted, and a null result while nothing is
                    // held is ignored. After that, any result not equal to the held one is posted,
                    // including null. For example: held null, result 5 posts 5; held 5, result 5
                    // posts nothing; held 5, result null posts null and clears the held value.
                    if (currentOutput.element == null && newValue != null) {
                        currentOutput.element = newValue
                        // postValue hands the value to the main thread, so observers see it later,
                        // not during this call.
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
