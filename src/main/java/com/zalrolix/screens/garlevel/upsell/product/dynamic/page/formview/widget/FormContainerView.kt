/*
 * A LinearLayout that runs form-wide operations over its BaseFormWidget children in child order.
 * These operations are dependency-driven enabling, validation, collecting values keyed by formKey,
 * and installing change listeners. Children that are not BaseFormWidget are skipped by each
 * method. Listeners go only to the widgets present when the setter is called, so widgets added
 * afterwards do not receive them.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children

class FormContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    // A widget is enabled only when every widget it depends on holds an enabling value.
    fun updateWidgetEnableStates() {
        children.filter { it is BaseFormWidget }
            .forEach {
                val item = it as BaseFormWidget
                // getDependents returns the widgets this item depends on. Each one is matched to
                // its rule in params.dependents by formKey.
                val dependants = item.getDependents()
                var allEnable = true
                for (dependant in dependants) {
                    val dependence =
                        item.params.dependents.firstOrNull { d -> d.formKey == dependant.formKey }
                    val depEnable = when (dependence) {
                        // A dependency with no matching rule in params.dependents counts as not
                        // enabling.
                        null -> false
                        else -> {
                            // With enableValues set, the dependency's value must equal one of
                            // them. For example, enableValues ["A","B"] with value "B" enables,
                            // while "C" does not. Without enableValues, any non-empty value
                            // enables.
                            if (dependence.enableValues.isNotEmpty()) {
                                dependence.enableValues.contains(dependant.getFormValue())
                            } else {
                                //@formatter:off
                                val v = dependant.getFormValue()
                                v != null && v.toString().isNotEmpty()
                                //@formatter:on
                            }
                        }
                    }
                    // The scan stops at the first failing dependency. A widget with no
                    // dependencies keeps allEnable true and ends up enabled.
                    if (!depEnable) {
                        allEnable = false
                        break
                    }
                }
                item.setEnable(allEnable)
            }
    }

    /**
     * This returns false at the first invalid widget. A container with no widgets is valid.
     */
    fun areAllWidgetsValid(): Boolean {
        children.filter { it is BaseFormWidget }
            .forEach {
                if (!(it as BaseFormWidget).isValid()) {
                    return false
                }
            }
        return true
    }

    fun getAllAffectPriceWidgetValidKeys(): List<String> {
        // Only widgets flagged affectPrice are kept, and only when their value is a non-empty
        // String. Values of any other type are excluded.
        return children.filter { it is BaseFormWidget && it.params.affectPrice }
            .filter {
                (it as BaseFormWidget).getFormValue().let { v ->
                    if (v is String) {
                        v.isNotEmpty()
                    } else false

                }
            }
            .map { (it as BaseFormWidget).formKey }
            .toList()
    }

    /**
     * If two widgets share a formKey, associate keeps the value of the later child. Null values
     * are dropped.
     */
    fun getFormData(): Map<String, Any> {
        //@formatter:off
        return children.filter { it is BaseFormWidget }
            .associate {
                (it as BaseFormWidget).formKey to it.getFormValue()
            }
            .filterValues { it != null } as Map<String, Any>

    }

    //@formatter:on

    fun setContentChangeListener(fn: ((value: Any?, widget: BaseFormWidget) -> Unit)?) {
        // Passing null removes the listener from every current widget.
        children.filter { it is BaseFormWidget }.forEach {
            (it as BaseFormWidget).contentChangeListener = fn
        }
    }

    fun setContentDebounceChangeListener(fn: ((value: Any?, widget: BaseFormWidget) -> Unit)?) {
        children.filter { it is BaseFormWidget }.forEach {
            (it as BaseFormWidget).contentDebounceChangeListener = fn
        }
    }

}
