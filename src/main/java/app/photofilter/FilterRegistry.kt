/*
 * Builds a fixed, ordered list of LUT filters and applies a chosen one to a drawable. Each call to
 * createFilters creates new filter instances bound to the given context.
 */
package app.photofilter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import app.colors.BitmapUtils
import app.image2.ArlingtonFilter
import app.image2.BrookevilleFilter
import app.image2.CharlottetownFilter
import app.image2.EuniceFilter
import app.image2.HanoiFilter
import app.image2.LutTransform
import app.image2.NormalFilter

object FilterRegistry {
    interface FilterCallback {
        fun onSelected(transformation: LutTransform)
    }

    /**
     * NormalFilter comes first. Each of the other five classes then appears twice, once with 0 and
     * once with 1, giving 11 entries in this exact order.
     */
    fun createFilters(context: Context): ArrayList<LutTransform> {
        val filters: ArrayList<LutTransform> = ArrayList<LutTransform>()
        filters.add(NormalFilter(context))
        filters.add(CharlottetownFilter(context, 0))
        filters.add(ArlingtonFilter(context, 1))
        filters.add(HanoiFilter(context, 1))
        filters.add(EuniceFilter(context, 1))
        filters.add(BrookevilleFilter(context, 1))

        filters.add(BrookevilleFilter(context, 0))
        filters.add(ArlingtonFilter(context, 0))
        filters.add(EuniceFilter(context, 0))
        filters.add(CharlottetownFilter(context, 1))
        filters.add(HanoiFilter(context, 0))
        return filters
    }

    @JvmField
    val pendingFilters = LinkedHashSet<FilterCallback>()

    fun applyFilter(
        context: Context,
        source: BitmapDrawable,
        transformation: LutTransform
    ): BitmapDrawable {
        // The result is a new drawable built with the context's resources around the bitmap that
        // BitmapUtils returns.
        val newBitmap: Bitmap = BitmapUtils.applyFilter(context, source.bitmap, transformation.lutValues)
        return BitmapDrawable(context.resources, newBitmap)
    }

}
