/*
 * Event carrying an album string, a page count and an optional album name.
 */
package app.event

class AlbumEvent(var album: String, var pageCount: Int, var albumName: String?) : Event()
