/*
 * Forwards each activity result to every registered listener while holding the shared list's lock.
 */
package app.activityresult

import android.content.Intent

@JvmField
val listeners: ArrayList<ActivityResultListener> = ArrayList()

fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
	synchronized(listeners) {
		for (listener in listeners) {
			listener.onActivityResult(requestCode, resultCode, data)
		}
	}
}
