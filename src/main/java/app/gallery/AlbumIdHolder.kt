/*
 * Carries a single album id string and has no other behavior.
 */
package app.gallery

class AlbumIdHolder(val albumId: String)
