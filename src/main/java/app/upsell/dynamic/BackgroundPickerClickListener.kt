/*
 * Handles clicks on the background picker cell by building one option per background of the item's
 * layout template, marking the stored one as selected, and showing the shared dialog. The first
 * callback only changes the preview foreground, and the second also stores the chosen background
 * id on the dynamic item. The third re-applies the stored background and rebuilds the options. The
 * dialog's listener wraps all three in forwarding and dismissing lambdas.
 */
package app.upsell.dynamic

import android.text.TextUtils
import android.view.View
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.ui3.DebouncedClickListener
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetTextPickerContent
import bralaro.DismissingCancelLambda
import bralaro.DismissingSelectLambda
import bralaro.SelectForwardingLambda

class BackgroundPickerClickListener
internal constructor(private val button: BackgroundPickerButton) : DebouncedClickListener() {
    override fun onDebouncedClick(v: View) {
        val dialog = button.dialog
        // A click while the dialog is open does nothing, so options and listeners are never
        // rebuilt under an open picker.
        if (!dialog.isShowing) {
            // Create the data
            val options: MutableList<bralaro.SizeOption> = ArrayList()
            val dynamicItem = DynamicItemManager.instance
                .getItem(button.fragment.templateId)
            val template = AppSettings.instance
                .getLayoutTemplate(dynamicItem.templateId, dynamicItem.layoutId)
            // TextUtils.equals treats two nulls as equal; with backgrounds "a" and "b" and a
            // stored id of "b", only the second option is marked selected.
            for (background in template.backgrounds) {
                options.add(
                    bralaro.SizeOption(
                        background.title,
                        background.backgroundId,
                        background.foreground,
                        TextUtils.equals(background.backgroundId, dynamicItem.backgroundId)
                    )
                )
            }

            // Initialize the picker
            val content = dialog.content
            content.setData(options)

            // Create the listener
            val selectListener = BottomSheetTextPickerContent.SelectCallbacks(
                { index: Int, option: bralaro.SizeOption ->
                    val quadaVik = button.fragment.quadaVik
                    // Preview only: the item's backgroundId is left unchanged, and the cast
                    // expects the option tag to be the foreground String.
                    quadaVik?.setForegroundImage(option.tag as String)
                },
                { index: Int, option: bralaro.SizeOption ->
                    val dynamicItem = DynamicItemManager.instance
                        .getItem(button.fragment.templateId)
                    dynamicItem.backgroundId = option.id
                    val quadaVik = button.fragment.quadaVik
                    quadaVik?.setForegroundImage(option.tag as String)
                },
                {
                    // Uses the item and template captured when the dialog opened, so any preview
                    // from the first callback is replaced by the stored background's foreground.
                    val background = template.findBackground(dynamicItem.backgroundId)
                    if (background != null) {
                        val quadaVik = button.fragment.quadaVik
                        quadaVik?.setForegroundImage(background.foreground)
                    }

                    // Also refresh the picker
                    // Create the data
                    options.clear()
                    // Refills the same list object given to setData above, so the selected flag
                    // again follows the stored id.
                    for (bg in template.backgrounds) {
                        options.add(bralaro.SizeOption(
                            bg.title,
                            bg.backgroundId,
                            bg.foreground,
                            TextUtils.equals(bg.backgroundId, dynamicItem.backgroundId)
                        ))
                    }

                    // Initialize the picker
                    button.dialog.content.setData(options)
                })

            // Wrap the select listener
            content.selectListener = (BottomSheetTextPickerContent.SelectCallbacks(
                SelectForwardingLambda(selectListener),
                DismissingSelectLambda(dialog, selectListener),
                DismissingCancelLambda(dialog, selectListener)
            ))

            // Show
            button.dialog.show()
        }
    }
}
