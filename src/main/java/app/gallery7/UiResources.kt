/*
 * Resolves theme colors, dp sizes, strings and resource URIs for UI code. String and URI lookups
 * prefer the current-language Resources from AppState and fall back to the GalleryManager
 * context's resources, while dp conversion uses the context's display metrics.
 */
package app.gallery7

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import app.core3.AppState
import app.activity.tracker.GalleryManager
import com.facebook.R

object UiResources {

    val resources: Resources?
        get() = AppState.getCurrentLanguageResources()

    fun getColorPrimary(context: Context) = context.getThemeColor(R.attr.colorPrimary)

    fun getColorPrimaryDark(context: Context) = context.getThemeColor(R.attr.colorPrimaryDark)

    fun Context.getThemeColor(@AttrRes attrColorRes: Int): Int {
        val typedValue = TypedValue()
        val typedArray = obtainStyledAttributes(typedValue.data, intArrayOf(attrColorRes))
        // When the theme leaves the attribute unset, the accent color resource is returned
        // instead.
        val color = typedArray.getColor(
            0, ContextCompat.getColor(this, com.zalrolix.fpuk.R.color.g_color_Accent)
        )
        typedArray.recycle()
        return color
    }

    fun getDp(size: Float): Float {
        val r = GalleryManager.context.resources
        val px = TypedValue.COMPLEX_UNIT_DIP
        val metrics = r.displayMetrics
        return TypedValue.applyDimension(px, size, metrics)
    }

    /**
     * Truncates toward zero rather than rounding: 1.5 dp at density 2.625 gives 3.94 px and
     * returns 3.
     */
    fun dp2px(dp: Float): Int {
        val r = GalleryManager.context.resources
        val px = TypedValue.COMPLEX_UNIT_DIP
        val metrics = r.displayMetrics
        return TypedValue.applyDimension(px, dp, metrics).toInt()
    }

    /**
     * Any lookup failure, such as an unknown id, yields an empty string instead of throwing.
     */
    fun resToString(resId: Int): String {
        return try {
            val r = resources ?: GalleryManager.context.resources
            r.getString(resId)
        }
        catch (e: Exception) {
            ""
        }
    }

    /**
     * Builds an android.resource URI of the form package/type/entry; an id that cannot be resolved
     * returns null.
     */
    fun drawableToUri(resId: Int): Uri? {
        val r = resources ?: GalleryManager.context.resources
        return try {
            Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + r.getResourcePackageName(resId) + '/' + r.getResourceTypeName(resId) + '/' + r.getResourceEntryName(resId)
            )
        }
        catch (e: Exception) {
            null
        }
    }
}
