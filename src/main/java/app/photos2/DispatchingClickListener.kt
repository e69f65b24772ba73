/*
 * Routes a view click to one action, chosen by the kind code given at construction, and casts
 * target and extra to the types that kind expects. The actions select a size on an activity, check
 * one unit in an item row, open a quantity picker for a mask item, forward a mask URL, warn about
 * a low-resolution photo, or report a selected photo slot. Any kind not listed takes the last
 * branch. A mismatched target or extra throws ClassCastException when the click happens, not at
 * construction.
 */
package app.photos2

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.callback.CallbackDispatcher
import app.orderconfirm.DialogClickListener
import app.ui3.AnalyticsHelper
import aimessage.MessageAdapter
import aimessage.MessageAdapter.MessageViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BaseItemUnit
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView
import com.zalrolix.views.SizeAndCountPickerDialog
import com.zalrolix.views.quadavik.PCUPhotoBindListener
import com.zalrolix.views.quadavik.PCUPhotoClickBinder
import com.zalrolix.views.quadavik.PCUPhotoView
import com.zalrolix.views.quadavik.QuadaVik
import java.util.HashMap

/**
 * One instance serves one kind. Target and extra are held as Any and cast only inside onClick, so
 * whoever creates the listener must pair each kind with its matching types.
 */
class DispatchingClickListener(private val kind: Int, private val target: Any, private val extra: Any) : View.OnClickListener {

    override fun onClick(view: View) {

        when (kind) {
            // Kind 0 passes the extra string unchanged to selectSize on the activity held by the
            // tooltip runnable.
            0 -> (target as TooltipRunnable).activity.selectSize(extra as String)
            1 -> {
                val holder = target as MessageViewHolder
                val adapter = extra as MessageAdapter

                if (holder.deleteButton != null) {

                }
            }

            2 -> {
                val itemLayout = target as ItemLayout
                val itemUnit = extra as BaseItemUnit

                // Walks every child of llSize so that only the clicked unit ends up checked and
                // all the others are unchecked. Each child is cast to BaseItemUnit, so any other
                // view in that row throws.
                val childCount = itemLayout.llSize.childCount
                for (i in 0 until childCount) {
                    val child = itemLayout.llSize.getChildAt(i)
                    // The match is by identity: the clicked unit is compared with the child
                    // instance itself, not with its info.
                    if (itemUnit === child) {
                        // Analytics fire only when the tap moves the selection or on the first tap
                        // after setup. For example, with checkedPosition 2 and firstInit false, a
                        // tap at index 2 logs nothing.
                        if (itemLayout.checkedPosition != i || itemLayout.firstInit) {
                            itemLayout.firstInit = false
                            val item = itemUnit.info
                            val type = itemLayout.addition?.optString("item_unit_type")
                            // An item_unit_type of image logs a Shape event from sizeLabel, which
                            // is skipped when the label is blank. A null addition or an empty type
                            // logs a Size event, and any other type logs nothing.
                            if (TextUtils.equals(type, "image")) {
                                val shape = item.sizeLabel
                                if (!shape.isNullOrEmpty()) {
                                    AnalyticsHelper.getInstance()
                                    val params = HashMap<String, String?>()
                                    params["Shape"] = shape
                                    AnalyticsHelper.logEventWithProperties("GarleVel.Designer.Shape.Tapped", params)
                                }

                            } else if (type.isNullOrEmpty()) {
                                val size = item.size
                                AnalyticsHelper.getInstance()
                                val params = HashMap<String, String?>()
                                params["Size"] = size
                                AnalyticsHelper.logEventWithProperties("GarleVel.Designer.Size.Tapped", params)
                            }
                        }

                        // checkedPosition is updated before the listeners run, so they already see
                        // the new index.
                        itemLayout.checkedPosition = i
                        // The unit's state is read before applyChecked(true). An unchecked unit
                        // therefore reports a selection change, and an already-checked one reports
                        // a repeat click.
                        if (!itemUnit.checked) {
                            itemLayout.selectChangedListener?.onSelectChanged(itemUnit.info)
                        } else {
                            itemLayout.selectedClickListener?.onSelectedClick(itemUnit.info)
                        }
                        itemUnit.applyChecked(true)
                    } else {
                        val v = itemLayout.llSize.getChildAt(i)
                        (v as BaseItemUnit).applyChecked(false)
                    }
                }
            }

            3 -> {
                val fragment = target as MaskFragment
                val item = extra as MaskItem

                val dialog = SizeAndCountPickerDialog()
                // The picker's listener is a CallbackDispatcher of kind 10 holding this fragment
                // and item. The bundle seeds the picker with the fragment's current quantity in
                // count mode.
                dialog.listener = CallbackDispatcher(10, fragment, item)
                val b = Bundle()
                b.putInt("count", fragment.quantity)
                b.putString("type", "count")
                dialog.arguments = b
                dialog.title = fragment.resources.getString(R.string.TXT_UPSELL_QUANTITY)
                // Shown through the parent fragment manager under a fixed tag.
                dialog.show(fragment.parentFragmentManager, "SizeAndCountPickerDialog")
            }

            4 -> {
                val view = target as McMaskView
                val url = extra as String

                val callback = view.callback
                callback?.onMaskClick(url)
            }

            5 -> {
                val photoView = target as PCUPhotoView
                val flags = extra as QuadaVik.PcuFlags

                val builder = AlertDialog.Builder(photoView.context)
                builder.setTitle(R.string.DLG_TITLE_WARNING_SMALL_PHOTO)
                val clickListener = DialogClickListener(8)
                builder
                    .setMessage(R.string.low_resolution_message)
                    .setPositiveButton(R.string.TXT_OK, clickListener)

                // The Replace button is added only when touch is allowed. It reports the photo
                // view's slot name to the view's click listener, if one is set.
                if (flags.allowTouch) {
                    builder.setNegativeButton(R.string.TXT_REPLACE) { _, _ -> photoView.clickListener?.onPhotoClick(photoView.slotName) }
                }

                val dialog = builder.create()
                dialog.show()

                // Button colours are set after show(), because an AlertDialog's buttons are not
                // available from getButton before the dialog is shown.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(photoView.resources.getColor(R.color.colorPrimary))
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(photoView.resources.getColor(R.color.colorPrimary))
            }

            6 -> {
                val listener = target as PCUPhotoClickBinder
                val photoId = extra as String

                // Kind 6 and the fallback branch do the same work for two binder types: if the
                // photo view has a listener, they tell it which slot was selected, using the given
                // photo id.
                val view = listener.view
                val l = view.listener
                if (l != null) {
                    l.onSlotSelected(view, photoId)
                }
            }

            else -> {
                // Every kind not matched above lands here, so an unknown kind fails the cast
                // unless target is a PCUPhotoBindListener.
                val listener = target as PCUPhotoBindListener
                val photoId = extra as String

                val view = listener.view
                val l = view.listener
                if (l != null) {
                    l.onSlotSelected(view, photoId)
                }
            }
        }
    }
}
