/*
 * Copies layout params by reflection, converts dp to pixels, and maps an optional flag to a
 * visibility constant.
 */
package app.ui3

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.display.ScreenUtils

object LayoutParamsUtils {
    @JvmStatic
    fun cloneParams(params: ViewGroup.LayoutParams?): ViewGroup.LayoutParams? {
        // Creates an instance of the runtime class through its LayoutParams constructor, which
        // throws if the class lacks one. It then copies each field declared on that class except
        // one named widget; inherited fields carry over only as far as that constructor copies
        // them.
        params?.run {
            val classType = javaClass
            val clonedParams = classType.getName()
                .let { Class.forName(it).getConstructor(ViewGroup.LayoutParams::class.java).newInstance(params) as ViewGroup.LayoutParams}
            classType.getDeclaredFields().forEach { field ->
                if (!TextUtils.equals(field.getName(), "widget")) {
                    field.setAccessible(true)
                    field.set(clonedParams, field.get(params))
                }
            }
            return clonedParams
        }
        return null
    }

    @JvmStatic
    fun dp2Px(dp: Int): Int {
        return ScreenUtils.dp2px(dp.toFloat())
    }

    @JvmOverloads
    @JvmStatic
    fun toVisibility(isVisible:Boolean?, keepSpace:Boolean = true):Int{
        // A null isVisible counts the same as false.
        return if (isVisible==true) View.VISIBLE else if (keepSpace) View.GONE else View.INVISIBLE
    }
}
