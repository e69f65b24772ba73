/*
 * Base class for form field views, each hosted in a FrameLayout. setViewParams stores a
 * ScreenConfig.FormField and copies its form key and required flag, and setEnable shows or hides
 * the widget. getDependents uses the stored field to find sibling widgets in the same
 * FormContainerView by form key. Subclasses supply the form value and the validity check.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import app.layout3.ScreenConfig

abstract class BaseFormWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by setViewParams; getDependents reads it, so calling it first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var params: ScreenConfig.FormField

    var show: Boolean = false
    var required: Boolean = false

    var formKey: String = ""

    var contentChangeListener: ((Any, BaseFormWidget) -> Unit)? = null
    var contentDebounceChangeListener: ((Any, BaseFormWidget) -> Unit)? = null

    open fun setEnable(show: Boolean) {
        this.show = show
        // GONE rather than INVISIBLE, so a hidden field takes no space in the layout.
        visibility = if (show) View.VISIBLE else View.GONE
    }

    open fun setViewParams(params: ScreenConfig.FormField) {
        this.params = params
        formKey = params.formKey
        required = params.required
    }

    abstract fun getFormValue(): Any
    abstract fun isValid(): Boolean

    fun getDependents(): List<BaseFormWidget> {
        val dependents = mutableListOf<BaseFormWidget>()
        // An empty list comes back when the field lists no dependents or when the widget's direct
        // parent is not a FormContainerView.
        if (params.dependents.isEmpty() || parent !is FormContainerView) return dependents
        val parent = parent as FormContainerView
        // Look up each dependent form key among the sibling widgets of the container
        params.dependents.forEach { dependent ->
            val childWidget = parent.children.firstOrNull {
                it is BaseFormWidget && it.formKey == dependent.formKey
            }
            // A dependent key that matches no sibling is skipped, so the result may be shorter
            // than params.dependents, but it keeps that list's order.
            if (childWidget != null) {
                dependents.add(childWidget as BaseFormWidget)
            }
        }
        return dependents
    }
}
