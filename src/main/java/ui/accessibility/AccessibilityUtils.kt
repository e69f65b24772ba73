/*
 * Helpers for screen-reader support: they build spoken labels with the localized button suffix,
 * check whether the accessibility manager is enabled for a view's context, post announcements, and
 * override a node's class name and description. The event and delegate helpers return early unless
 * isADAMode is true, so they do nothing when accessibility is off or the view is null.
 */
package ui.accessibility

import android.content.Context
import android.view.View
import android.view.ViewParent
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import com.zalrolix.fpuk.R
import app.core3.AppState

/**
 * 用于配置 ADA 服务相关的 Api
 */
object AccessibilityUtils {

    @JvmStatic
    fun addButtonForContentDescription(resId: Int): String {
        val resources = AppState.getApplication().resources
        val content = resources.getString(resId)
        val button = resources.getString(R.string.TXT_BUTTON)
        // The suffix is appended with no separator, so content "Share" and suffix "Button" yield
        // "ShareButton".
        return "$content$button"
    }

    @JvmStatic
    fun addButtonForContentDescription(content:String):String{
        val resources = AppState.getApplication().resources
        return StringBuilder(content)
            .append(resources.getString(R.string.TXT_BUTTON))
            .toString()
    }


    /**
     * 当前是否正在使用 ADA 模式
     * @param view ADA 模式在 View 语境下判断
     * @return Boolean
     */
    @JvmStatic fun isADAMode(view: View?): Boolean {
        view ?: return false
        val mAccessibilityManager = view.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
        mAccessibilityManager ?: return false
        return mAccessibilityManager.isEnabled
    }

    /**
     * 当处于 ADA 模式，发出一个通知播报
     * @param view 原 View
     * @param body String 通知内容
     */
    @JvmStatic
    fun sendCustomEvent(view: View?, body: String) {
        view ?: return
        if (!isADAMode(view)) return
        // A view with no parent cannot route the event, so the announcement is dropped.
        val viewGroup = view.parent as ViewParent? ?: return
        val accessEvent = AccessibilityEvent.obtain()
        accessEvent.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
        // The view fills in its own details on the event first, and the body text is added after
        // that.
        view.onInitializeAccessibilityEvent(accessEvent)
        accessEvent.text.add(body)
        viewGroup.requestSendAccessibilityEvent(view, accessEvent)
    }

    /**
     * 使用 AccessibilityDelegate 处理 content description 和 className
     * @param view View
     * @param className String 类名
     * @param description String 描述 服务朗读时使用
     */
    @JvmStatic fun setCustomViewDescription(view: View?, className: String?, description: String?) {
        view ?: return
        if (!isADAMode(view)) {
            return
        }
        // The delegate is installed only while accessibility is on; if it is off at call time the
        // view keeps its existing delegate, and an installed delegate replaces any earlier one.
        view.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = className
                info.contentDescription = description
            }
        }
    }

}
