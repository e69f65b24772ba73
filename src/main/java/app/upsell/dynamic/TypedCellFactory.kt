/*
 * Builds one cell whose kind is chosen by type: a bold centered text button, a photo slot editor
 * or a Space. createView must run before refresh for types 0 and 1, because both read the lateinit
 * contentView. refresh then re-reads item data: it hides the button when no dynamic item exists
 * for the fragment's template, or it reloads the photo preview for the slot.
 */
package app.upsell.dynamic

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import app.cart.dynamic.DynamicItemManager
import app.click2.ActionClickListener
import app.click2.MultiClickListener
import app.colors.ColorUtils
import app.display.ScreenUtils
import bralaro.ImagePreviewDialog
import app.ui.widgets.SwitchClickListener
import app.ui3.ColorStateListFactory
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SelectPhotoEditorView

// type 0: text button, 1: photo slot editor, anything else: spacer
class TypedCellFactory(properties: DynamicCellFactory.Properties, val type: Int) : DynamicCellFactory(properties) {
    private lateinit var contentView: View

    /**
     * Only valid for type 0; for other types the cast fails.
     */
    fun getTextView(): TextView = contentView as TextView

    override fun createView(parent: LinearLayout?): View {
        when (type) {
            0 -> {
                val activity = fragment.requireActivity()
                contentView = TextView(activity).apply {
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    gravity = Gravity.CENTER
                    textSize = 18f
                    setOnClickListener(SwitchClickListener(this@TypedCellFactory, 2))
                }
                // A non-empty uiparam color hex is used for the enabled state, otherwise
                // colorPrimary; the disabled state is always colorDisableGray.
                getTextView().setTextColor(
                    ColorStateListFactory.createColorStateList(
                        properties.uiparam?.color?.let { if (it.isNullOrEmpty()) null else ColorUtils.colorWithHexString(it) }
                            ?: fragment.requireActivity()
                                .getColor(R.color.colorPrimary),
                        fragment.requireActivity().getColor(R.color.colorDisableGray)
                    )
                )
                refresh()
                return getTextView()
            }

            1 -> {
                contentView = SelectPhotoEditorView(fragment.requireActivity()).apply {
                    val param = properties.uiparam
                    // The photo-count string loses its "%d " placeholder so it reads as a plain
                    // label.
                    binding.tvName.text = resources.getString(R.string.cal_TXT_COUNT_PHOTO)
                        .replace("%d ", "")
                        .capitalize()
                    binding.tfTitle.text = param?.addition?.optString("title")
                    // A missing title makes optString return an empty string, and a null param
                    // leaves the text empty, so in both cases the title is hidden; otherwise the
                    // view keeps its current visibility.
                    binding.tfTitle.visibility =
                        if (binding.tfTitle.text.isEmpty()) View.GONE else visibility
                    // The editor is bound to the first photo slot of the item's layout; without
                    // one, lookups use an empty slot name.
                    slotName =
                        fragment.getDynamicItem()?.getLayout()?.photoSlots?.firstOrNull()?.name
                    // The initial preview uses the cart item's uri, while refresh later uses its
                    // preview field.
                    updatePreview(fragment.getDynamicItem()?.findCartItemForSlot(slotName ?: "")?.uri)
                    binding.rootView.setOnClickListener(
                        MultiClickListener(
                            fragment,
                            param,
                            this, 1
                        )
                    )
                    binding.tvInfo.setOnClickListener(
                        ActionClickListener(
                            3,
                            param, this
                        )
                    )
                    // The info image opens only while SelectPhotoEditorView.hasShown is false;
                    // setting it stops every later editor from opening it again.
                    param?.addition?.optString("info_po_url")?.takeIf { it.isNotEmpty() }?.apply {
                        if (!SelectPhotoEditorView.hasShown) {
                            ImagePreviewDialog(context, this).show()
                            SelectPhotoEditorView.hasShown = true
                        }
                    }
                }
                // The preview was just loaded, so the fragment's pending refresh flag is cleared.
                fragment.pendingItemRefresh = false
                return contentView
            }

            else -> {
                // Type 2 and any other unlisted value become a Space, for which refresh does
                // nothing.
                contentView = Space(fragment.requireActivity())
                refresh()
                return contentView as Space
            }
        }
    }

    override fun refresh() {
        when (type) {
            2 -> {
            }

            1 -> {
                (contentView as SelectPhotoEditorView).updatePreview(
                    fragment.getDynamicItem()?.findCartItemForSlot(
                        (contentView as SelectPhotoEditorView).slotName ?: ""
                    )?.preview
                )
            }

            0 -> {
                if (DynamicItemManager.getInstance()
                        .getItem(fragment.templateId) == null
                ) {
                    getTextView().visibility = View.GONE
                } else {
                    getTextView().visibility = View.VISIBLE
                    getTextView().isClickable = true
                    getTextView().text = properties.uiparam?.text
                }
            }
        }
    }

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        return when (type) {
            // Type 2 gets a fixed 28 dp height at full width, with none of the base class's
            // scaling, margin or centering; other types use the base params.
            2 -> LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(
                    28f
                )
            )

            else -> super.createLayoutParams()
        }
    }
}
