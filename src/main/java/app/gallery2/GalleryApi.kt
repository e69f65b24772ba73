/*
 * Exposes the library's gallery API service under this package, adding no members.
 */
package app.gallery2

import com.zalrolix.gallerylib.api.GalleryApiService

interface GalleryApi : GalleryApiService
