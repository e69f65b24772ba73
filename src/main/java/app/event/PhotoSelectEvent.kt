/*
 * Event carrying a non-null photoId string as a mutable property.
 */
package app.event

class PhotoSelectEvent(var photoId: String) : Event()
