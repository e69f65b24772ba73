/*
 * Event subclass whose constructor takes a single photoId string argument.
 */
package app.event

class PhotoEvent(photoId: String) : Event()
