/*
 * Resolves color and string resource IDs; colors come from the application context unless another
 * context is passed.
 */
package app.ui3

import android.content.Context
import app.context.StringResources
import app.core3.AppState

object ResourceUtils {
    fun resourceToColor(colorResourceId: Int,context: Context = AppState.getApplication()): Int {
        return context.resources.getColor(colorResourceId)
    }
    /**
     * Strings are looked up through StringResources rather than through a Context.
     */
    fun resourceToString(stringResourceId: Int): String{
        return StringResources.getString(stringResourceId)
    }
}
