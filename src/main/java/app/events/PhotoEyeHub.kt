/*
 * Tells every registered photo-eye listener to run its show or hide animation, in insertion order
 * while holding the set's lock.
 */
package app.events

object PhotoEyeHub {

    interface PhotoEyeListener {
        fun animatedShowPhotoEye()
        fun animatedHidePhotoEye()
    }

    val photoEyeListeners = LinkedHashSet<PhotoEyeListener>()

  
    fun notifyPhotoEyeShown() {
        synchronized(photoEyeListeners) { photoEyeListeners.forEach { it.animatedShowPhotoEye() } }
    }

  
    fun notifyPhotoEyeHidden() {
        synchronized(photoEyeListeners) { photoEyeListeners.forEach { it.animatedHidePhotoEye() } }
    }

}
