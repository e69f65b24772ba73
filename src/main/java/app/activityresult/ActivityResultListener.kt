/*
 * Receives each activity result that dispatchActivityResult forwards to registered listeners.
 */
package app.activityresult

import android.content.Intent

interface ActivityResultListener {
	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
