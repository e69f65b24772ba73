/*
 * Drops clicks that arrive within debounceMillis of the last accepted click, and forwards the rest
 * to onDebouncedClick.
 */
package app.ui3

import android.view.View
import java.util.Calendar

abstract class DebouncedClickListener(val debounceMillis: Int = 1500) : View.OnClickListener {

    private var lastClickTime: Long = 0

    /**
     * Starting from 0 lets the first click through. With 1500, clicks at t, t+1400 and t+1600 are
     * accepted, ignored and accepted, because ignored clicks leave lastClickTime unchanged.
     */
    final override fun onClick(v: View) {
        // 获取当前时间
        val currentTime = Calendar.getInstance().timeInMillis

        // 如果距离上次点击时间超过 debounceMillis，则允许点击
        if (currentTime - lastClickTime > debounceMillis) {
            lastClickTime = currentTime
            onDebouncedClick(v)
        }
        // 否则忽略此次点击
    }

    abstract fun onDebouncedClick(v: View)
}
