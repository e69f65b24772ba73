/*
 * Reads grid column counts from integer resources through GalleryManager's context. The album
 * count is read once, when the object is first initialised.
 */
package app.grid

import app.activity.tracker.GalleryManager
import com.zalrolix.fpuk.R

object GridColumns
{
	@JvmField
	val albumColumnCount: Int = GalleryManager.context.resources.getInteger(R.integer.g_album_column_count)

	@JvmStatic
	fun getThumbnailWidth(): Int
	{
		// The result is the photo column count times the album column count, for example 3 times 2
		// gives 6.
		return GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count) * albumColumnCount
	}
}
