/*
 * Wraps each subclass's content in the FragmentBaseLoadingBinding layout. The final onCreateView
 * inflates the binding, asks the subclass for its content through createContentView, and adds that
 * content to the binding's root. The fragment also holds at most one alert dialog, dismissing the
 * previous one when a new one is shown and again in onDestroy.
 */
package com.zalrolix.screens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.zalrolix.fpuk.R
import app.binding2.FragmentBaseLoadingBinding
import app.ui3.resourceToColor

abstract class MDBaseStateFragment : MDBaseFragment() {

    // state
    lateinit var pBinding: FragmentBaseLoadingBinding
    /**
     * Only the latest dialog is tracked.
     */
    var alertDialog : AlertDialog? = null

    /**
     * pBinding is lateinit, so this must run after onCreateView or it throws; the default color is
     * resolved at each call.
     */
    fun setOverlayColor(color: Int = R.color.gray_colors_page_background_light.resourceToColor()){
        pBinding.overlay.setBackgroundColor(color)
    }

    /**
     * Either label may be null and is then omitted; failures such as requireContext on a detached
     * fragment are swallowed, and no dialog appears.
     */
    fun showAlertDialog(lblMain: String?, lblTitle: String? = null)  {
        try {
            alertDialog?.dismiss()

            val context: Context = requireContext()
            val builder = AlertDialog.Builder(context)

            lblMain?.let {
                builder.setMessage(it)
            }
            lblTitle?.let {
                builder.setTitle(it)
            }
            alertDialog = builder.create()
            alertDialog!!.show()
        }
        catch (e: Exception) {
        }
    }


    // MDBaseFragment
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // binding
        pBinding = FragmentBaseLoadingBinding.inflate(inflater, container, false)

        // content
        val contentView: View =
                createContentView(inflater, container)
        // The subclass view fills the root at full width and height.
        pBinding.root.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return pBinding.root
    }

    /**
     * Being final, subclasses cannot skip the dialog dismissal; errors from it are ignored.
     */
    final override fun onDestroy() {
        super.onDestroy()
        try {
            alertDialog?.dismiss()
        } catch (e: Exception) {
        }
    }

    // MDBaseStateFragment
    companion object {
        const val defaultValue: Int = 0
    }

    /**
     * Called once per onCreateView; the returned view must have no parent, or addView throws.
     */
    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View
}
