/*
 * Builds the remove-background switch row and binds it two ways to the view model. A switcher
 * layout is inflated, and its title is a highlighted prefix string followed by the configured text
 * or a default. enabledState drives whether the switch is enabled through EnabledSetter.
 * removeBackgroundToggleON drives the checked state through SwitchCheckedObserver. The user's own
 * flips are written back to that same toggle.
 */
package app.upsell.dynamic

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.TextViewCompat
import app.binding2.SwitcherViewBinding
import app.display.ScreenUtils
import app.invite.CallbackObserver
import com.zalrolix.fplib.workflow.selectphoto.v2.FunctionObserver
import com.zalrolix.fpuk.R

class RemoveBackgroundSection(properties: DynamicCellFactory.Properties) : DynamicCellFactory(properties) {

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        // -2 is WRAP_CONTENT width; the height is fixed at 46 dp with a 12 dp gap above.
        return(LinearLayout.LayoutParams(-2, ScreenUtils.dp2px(46f)).apply {
            gravity = Gravity.CENTER
            topMargin = ScreenUtils.dp2px(12f)
        })
    }

    override fun createView(parent: LinearLayout?): View {
        val config = designUiCell.configs["remove_background_button"]
        val binding = SwitcherViewBinding.inflate(LayoutInflater.from(fragment.requireContext()), parent, false)
        val root = binding.root
        val title = binding.title
        // Text auto-sizes from 8 to 15 in steps of 1; unit 2 is TypedValue.COMPLEX_UNIT_SP.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 8, 15, 1, 2)
        val description = fragment.getString(R.string.TXT_BUNDLE_NEW) + " "
        // Falls back to the default wording when the config is absent or its text is empty.
        val splitDescription = StringBuilder(description).append(config?.text.takeIf { !it.isNullOrEmpty() } ?: "Remove Photo Background").toString()
        val spannable = SpannableString(splitDescription)
        val color = title.resources.getColor(R.color.colorPrimary, null)
        // Only the prefix and its trailing space get the primary color.
        spannable.setSpan(ForegroundColorSpan(color), 0, description.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        title.text = spannable
        // Starts disabled; in this code only the enabledState observer can turn it on.
        binding.switcher.isEnabled = false
        viewModel.enabledState.observe(fragment, CallbackObserver(6, EnabledSetter(binding)))
        viewModel.removeBackgroundToggleON.observe(fragment, FunctionObserver(SwitchCheckedObserver(binding)))
        // The toggle is read when a photo is picked, to decide whether its background is removed.
        binding.switcher.setOnCheckedChangeListener { _, isChecked -> viewModel.removeBackgroundToggleON.value = isChecked }
        return(root)
    }
}
