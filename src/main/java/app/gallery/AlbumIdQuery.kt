/*
 * Holds one album id string, with no equality or other methods.
 */
package app.gallery

class AlbumIdQuery(val albumId: String)
