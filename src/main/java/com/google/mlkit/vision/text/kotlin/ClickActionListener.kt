/*
 * Routes clicks from many screens through one View.OnClickListener, which picks a behaviour by the
 * integer actionType and casts target to the type that behaviour expects. Each branch works on
 * that target and on shared singletons such as Cart, ProductJsonManager, MDSyleNiaCart,
 * AppPreferences and the server settings. The caller must pair each actionType with the matching
 * target type, because a mismatch throws ClassCastException at the cast. Any actionType outside 0
 * to 28 falls through to the cover-selector reset. Most branches finish in one call, but the
 * secret-menu, holiday-edit, price-picker and canvas-rotate branches do several ordered steps on
 * the same state.
 */
package com.google.mlkit.vision.text.kotlin

import com.viewpagerindicator.AnalyticsHolder
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import account.AccountManager
import account.ShippingAddressFlow
import account.EnumLabelUtils
import address.AddressManager
import app.account.callbacks.DialogButtonListener
import listeners.SkuTypeResolver
import app.product.ProductType
import app.product.ServerKind
import app.core3.AppPreferences
import app.core3.AppState
import app.core3.LocaleHelper
import app.core3.InstalledIdManager
import app.common.SecretMenuHelper
import dispatch.CallbackHolder
import app.display.ScreenUtils
import events.QuantityEvent
import app.event.ZoomEvent
import app.calendar2.HolidayCalendar
import googlephoto.search.MultiCallback
import app.log.AnalyticsEvents
import app.log.Logger
import app.util2.SecurePrefs
import app.upsell2.GarleVelUpsellController
import app.orderconfirm.DialogButtonClickListener
import overlay.template.OverlayTemplate
import payment.PaymentMethod
import app.sylenia.listeners.PersonalizePopupItemClickListener
import app.sylenia.listeners.PersonalizeSpinnerAdapter
import app.holiday.network.HolidayPriceConfig
import push.PushRegistration
import app.elrebex.ElreBexPopup
import app.core.FacebookUserId
import app.upsell3.ProductJsonManager
import app.upsell3.UpsellCartSync
import app.upsell5.UpsellCallbacks

import com.alnoro.jallator.Cart
import com.alnoro.jallator.workflow.pages.account.MyOrderDetailActivity
import com.alnoro.jallator.workflow.pages.fpyw.FreePrintYourWorldActivity
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity
import com.alnoro.jallator.workflow.pages.payment.PaymentDialogActivity
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem
import com.alnoro.jallator.workflow.pages.tellafriend.FBYInviteAndEarnFragmentB
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.calendar.view.CALUndoRedoView
import com.zalrolix.calendar.workflow.pages.calendarsize.HolidayEditDialog
import com.zalrolix.fplib.workflow.filter.FilterDialogFragment
import com.zalrolix.fplib.workflow.selectphoto.FreePrintSelectPhotoHelper
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity
import com.zalrolix.fpuk.R
import com.zalrolix.screens.changelayout.BaseChangeLayoutFragment
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkChooseTemplateFragment
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment
import com.zalrolix.screens.garlevel.upsell.product.GroceryFragment
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment
import com.zalrolix.screens.garlevel.upsell.product.PhotoFrameFragment
import com.zalrolix.screens.garlevel.upsell.product.PlateFragment
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment
import com.zalrolix.screens.garlevel.upsell.product.WoodenHeartFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.CustomizerMenuView
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragmentHolder
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.CoverSelectorView
import com.zalrolix.views.ImageTouchView
import com.zalrolix.views.SizeAndCountPickerDialog

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Click listener shared by several screens; [actionType] selects what a click does with [target].
 */
class ClickActionListener(
    @JvmField val target: Any,
    @JvmField val actionType: Int,
) : View.OnClickListener {

    /**
     * Reads actionType on every click and does not cache it. Each branch casts target on its own,
     * so the same listener class can be built once per view with a different target and type.
     */
    override fun onClick(v: View) {
        when (actionType) {
            // Passes both the activity and the clicked view to the activity's static handler, so
            // that handler can tell which view was tapped.
            0 -> CameraXLivePreviewActivity.handleViewClick(target as CameraXLivePreviewActivity, v)
            1 -> {
                // Reorder prompt: the reorder flow runs only when the dialog has a listener. The
                // dialog is dismissed in both cases, so a click never leaves it open.
                val dialog = target as MyOrderDetailActivity.ReorderPromptDialog
                val listener = dialog.listener
                if (listener != null) {
                    // The cast requires the clicked view to be a Button, or it throws before any
                    // cart state changes.
                    val button = v as Button
                    val callback = listener as MyOrderDetailActivity.ReorderCallback
                    // When the cart is set to send to a friend, the order's saved address is not
                    // copied. The existing cart shipping address is kept.
                    if (!Cart.getInstance().isSendToFriend()) {
                        AddressManager.getInstance()
                        // Looks up the address by the reordered order's addressId. The !! throws
                        // if the activity has no order loaded.
                        val address = AddressManager.getAddressById(callback.activity.order!!.addressId)
                        AccountManager.getAddressBook()
                        // The address book's selected id is taken from the activity's addressId,
                        // while the cart address comes from the order's addressId above.
                        ShippingAddressFlow.setSelectedAddressId(callback.activity.addressId)
                        Cart.getInstance().setShippingAddress(address)
                    }
                    // The photo map is handed to UpsellCartSync before the upsell controller
                    // starts from the order detail screen, so it is already in place when that
                    // flow begins.
                    UpsellCartSync.photosById = callback.photosById
                    GarleVelUpsellController.getInstance()
                    GarleVelUpsellController.startFromOrderDetail(callback.activity, false)
                }
                dialog.dismiss()
            }
            2 -> {
                val activity = target as FreePrintYourWorldActivity
                activity.onBackPressed()
            }
            3 -> {
                val payment: PaymentActivity = target as PaymentActivity
                // Disables the view only while selectPaymentMethod(IDEAL) runs, and enables it
                // again as soon as that call returns.
                v.setEnabled(false)
                payment.selectPaymentMethod(PaymentMethod.IDEAL)
                v.setEnabled(true)
            }
            4 -> {
                val dialog = target as PaymentDialogActivity
                dialog.onActionButtonClick()
            }
            5 -> {
                val select = target as SelectSizeActivity
                // itemCount starts as the cart size and is then reused to hold the current
                // position before it advances.
                var itemCount: Int = Cart.getInstance().getItems().size
                // Moves forward one page unless the pager is already on the last cart item. With 3
                // items, position 1 moves to 2, while position 2 stays put. updateNavigation runs
                // either way.
                if (select.currentPosition < itemCount - 1) {
                    itemCount = select.currentPosition
                    select.viewPager.setCurrentItem(itemCount + 1)
                }
                select.updateNavigation()
            }
            6 -> {
                // Cart row removal: drops the row's product JSON, strips return-address data when
                // the row is a return-address add-on, and then refreshes the cart screen.
                val cartItem = target as CartSummaryItem
                // Clears this cart id's stored data first. Everything that follows reads
                // ProductJsonManager.productJsonMap for the same id, and those edits apply only if
                // an entry is still found there.
                ProductJsonManager.removeData(cartItem.realCartId)
                // Only rows whose subItem subType is exactly "return_address" get the JSON cleanup
                // and the MDSyleNiaCart reset. Other rows skip straight to the refresh.
                if (TextUtils.equals(cartItem.subItem.subType, "return_address")) {
                    val item_realCartId = cartItem.realCartId
                    val productJsonMap: Map<String, JSONObject?> = ProductJsonManager.productJsonMap
                    var productJson: JSONObject? = productJsonMap[item_realCartId]
                    if (productJson != null) {
                        val jsonObject = productJson.optJSONObject("params")
                        if (jsonObject != null) {
                            // Strip the return address from the stored product JSON.
                            val optJSONArray = jsonObject.optJSONArray("item_class_json")
                            // Removes returnAddressItem from the first element of
                            // params.item_class_json. An empty array or a non-object first element
                            // is skipped, because the opt calls return null.
                            if (optJSONArray != null) {
                                val optJSONObject = optJSONArray.optJSONObject(0)
                                optJSONObject?.remove("returnAddressItem")
                            }
                            // Looks up the same map entry again, then walks
                            // items[0].sizes[sku_key].properties, where sku_key comes from the
                            // params object read above.
                            productJson = productJsonMap[item_realCartId]
                            if (productJson != null) {
                                val jsonArray = productJson.optJSONArray("items")
                                if (jsonArray != null) {
                                    // Unlike the opt calls around it, getJSONObject throws
                                    // JSONException when the items array is empty or its first
                                    // element is not an object.
                                    val firstItem: JSONObject? = jsonArray.getJSONObject(0)
                                    val sizes = firstItem?.optJSONObject("sizes")
                                    if (sizes != null) {
                                        val sizeEntry = sizes.optJSONObject(jsonObject.optString("sku_key"))
                                        if (sizeEntry != null) {
                                            val properties = sizeEntry.optJSONObject("properties")
                                            properties?.remove("return_address")
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Clears the Sylenia cart's returning-address JSON for every return_address
                    // removal, whether or not the product JSON was found.
                    MDSyleNiaCart.getInstance().putReturningAddressJSON(null)
                }
                // Both refreshes and the analytics event run for every removal, not only for
                // return-address rows.
                SkuTypeResolver.getCartScreen().refreshList()
                SkuTypeResolver.getCartScreen().refreshSummary()
                AnalyticsEvents.ShoppingCartRemoveButtonTapped()
            }
            7 -> {
                // Invite screen: copies the fragment's invite code to the system clipboard and
                // shows a short confirmation toast.
                val fbyFragment = target as FBYInviteAndEarnFragmentB
    
                try {
                    val clipboard: ClipboardManager =
                        fbyFragment.getActivity()!!.getSystemService("clipboard") as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("Label", fbyFragment.inviteCode))
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(fbyFragment.getActivity(), fbyFragment.getResources().getString(R.string.TXT_SHARE_HAVE_COPY), 0).show()
                } catch (ex: Exception) {
                    // Any failure in copying or toasting is only printed, so the click never
                    // crashes the screen.
                    ex.printStackTrace()
                }
            }
            8 -> {
                // Secret menu apply: the option groups are read by fixed index. modes[0] is the
                // server choice, modes[2] the overlay flags, modes[1] the reset actions and
                // modes[3] the debug flags. The popup is dismissed at the end.
                val popup = target as ElreBexPopup
                val productType = ProductType.PhotoBooks
                // Writes the popup's whole mode state to file before anything else, so the state
                // is saved even when there is no listener and the popup is just dismissed.
                ServerDevelopMode.saveServerDevelopModelInfoToFile(popup.modes)
                if (popup.listener == null) {
                    popup.dismiss()
                } else {
                    // Defaults to LIVE. It changes only when a checked built-in entry is STAGE or
                    // PRE.
                    var serverKind: ServerKind = ServerKind.LIVE
                    val group = popup.modes[0]
                    if (group != null) {
                        // If modes[0] is null, the server step is skipped entirely and
                        // selectLiveServer is not called.
                        val items = group.items
                        var handled = false
                        // Only the first checked server entry is applied.
                        for (index in 0 until items.size) {
                            val item = items[index]
                            if (!item.isChecked) {
                                continue
                            }
                            // Any name other than STAGE, PRE or LIVE is treated as a custom server
                            // entry whose address is held in its tag.
                            if ("STAGE" != item.name && "PRE" != item.name && "LIVE" != item.name) {
                                // A custom entry is only applied when its tag matches the server pattern.
                                var tag = ""
                                if (items[index].tag != null) {
                                    // Trimming with it <= ' ' removes spaces and control
                                    // characters from both ends, so a tag of "  host  " is matched
                                    // as "host".
                                    tag = items[index].tag.trim { it <= ' ' }
                                }
                                // A custom tag is accepted only when it is non-empty and fully
                                // matches ElreBexPopup.urlPattern. In that case the user is logged
                                // out and the push and Facebook user ids are cleared.
                                if (!TextUtils.isEmpty(tag) && ElreBexPopup.urlPattern.matcher(tag).matches()) {
                                    AccountManager.logoutByUser()
                                    PushRegistration.setRegisterID(null)
                                    FacebookUserId.shareInstance()
                                    FacebookUserId.clearAppUserId()
                                } else {
                                    // A rejected custom entry is unchecked and the popup falls
                                    // back to the live server. getUrl is then called with
                                    // serverKind still LIVE, followed by the same logout and id
                                    // clearing as an accepted entry.
                                    item.isChecked = false
                                    popup.selectLiveServer()
                                    ServerDevelopMode.getUrl(serverKind)
                                    AccountManager.logoutByUser()
                                    PushRegistration.setRegisterID(null)
                                    FacebookUserId.shareInstance()
                                    FacebookUserId.clearAppUserId()
                                }
                            } else {
                                // Maps a built-in name to its kind. STAGE gives STAGE. Any other
                                // name that is not LIVE can only be PRE here. LIVE keeps the
                                // default.
                                if (item.name == "STAGE") {
                                    serverKind = ServerKind.STAGE
                                } else if (item.name != "LIVE") {
                                    serverKind = ServerKind.PRE
                                }
                                ServerDevelopMode.getUrl(serverKind)
                                AccountManager.logoutByUser()
                                PushRegistration.setRegisterID(null)
                                FacebookUserId.shareInstance()
                                FacebookUserId.clearAppUserId()
                            }
                            // Marks the choice as handled for built-in and custom entries alike,
                            // and stops at the first checked item. With STAGE and PRE both
                            // checked, whichever comes first in the list wins.
                            handled = true
                            break
                        }
                        if (!handled) {
                            // If no server entry is checked, the popup is switched to the live
                            // server.
                            popup.selectLiveServer()
                        }
                    }
                    val overlayGroup = popup.modes[2]
                    if (overlayGroup != null) {
                        val items = overlayGroup.items
                        // For PhotoBooks, the overlay flags come from items 0, 1, 6 and 7, so that
                        // group needs at least eight items. Other apps use items 0 to 3 and need
                        // at least four, or the indexing throws.
                        if (popup.appName == productType) {
                            val flag0 = items[0].isChecked
                            val flag1 = items[1].isChecked
                            val flag2 = items[2].isChecked
                            val flag3 = items[3].isChecked
                            val flag4 = items[4].isChecked
                            val flag5 = items[5].isChecked
                            val flag6 = items[6].isChecked
                            val flag7 = items[7].isChecked
                            (popup.listener as SecretMenuHelper).setOverlayDebugFlags(flag0, flag1, flag6, flag7)
                        } else {
                            val flag0 = items[0].isChecked
                            val flag1 = items[1].isChecked
                            val flag2 = items[2].isChecked
                            val flag3 = items[3].isChecked
                            (popup.listener as SecretMenuHelper).setOverlayDebugFlags(flag0, flag1, flag2, flag3)
                        }
                    }
                    val resetGroup = popup.modes[1]
                    if (resetGroup != null) {
                        val items = resetGroup.items
                        var reset = false
                        for (inx in 0 until items.size) {
                            // Item 1 resets app data. Item 2 resets app data and also stores
                            // notAutoLogin = true. Item 0 only gets unchecked.
                            if (inx == 1 && items[inx].isChecked) {
                                (popup.listener as SecretMenuHelper).resetAppData()
                                reset = true
                            } else if (inx == 2 && items[inx].isChecked) {
                                (popup.listener as SecretMenuHelper).resetAppData()
                                AppPreferences.instance().putBoolean("notAutoLogin", true)
                                reset = true
                            }
                            // Every reset item is unchecked after it is read, so reset actions are
                            // one-shot and are not saved as checked the next time the menu opens.
                            items[inx].isChecked = false
                        }
                        if (reset) {
                            // Runs once if either reset ran. For example, items [unchecked,
                            // checked, unchecked] reset once and call notUseAndroidId, but leave
                            // notAutoLogin unset.
                            InstalledIdManager.notUseAndroidId()
                        }
                    }
                    val debugGroup = popup.modes[3]
                    if (debugGroup != null) {
                        val items = debugGroup.items
                        // For PhotoBooks, the debug flags come from items 0, 1, 3, 4 and, if
                        // present, 5. For example, a five-item group passes false as the last
                        // flag. Other apps use items 0 to 3 plus item 4 if present.
                        if (popup.appName == productType) {
                            val flag0 = items[0].isChecked
                            val flag1 = items[1].isChecked
                            val flag3 = items[3].isChecked
                            val flag2 = items[2].isChecked
                            val flag4 = items[4].isChecked
                            val flag5 = items.size > 5 && items[5].isChecked
                            (popup.listener as SecretMenuHelper).setDebugFlags(flag0, flag1, flag3, flag4, flag5)
                        } else {
                            val flag0 = items[0].isChecked
                            val flag1 = items[1].isChecked
                            val flag2 = items[2].isChecked
                            val flag3 = items[3].isChecked
                            val flag4 = items.size > 4 && items[4].isChecked
                            (popup.listener as SecretMenuHelper).setDebugFlags(flag0, flag1, flag2, flag3, flag4)
                        }
                    }
                    // Dismissed only after every group present has been applied, and only on the
                    // path with a listener.
                    popup.dismiss()
                }
            }
            9 -> {
                val calUndoRedoViewTarget = target as CALUndoRedoView
                // Triggers the callback with the value 2 and then restarts the auto-hide timer.
                calUndoRedoViewTarget.redoUnoCallBack.onUndoRedo(2)
                // Removing the pending hide before posting it again means the view hides
                // autoHideDelay milliseconds after the latest click, not the first one.
                calUndoRedoViewTarget.removeCallbacks(calUndoRedoViewTarget.hideRunnable)
                calUndoRedoViewTarget.postDelayed(calUndoRedoViewTarget.hideRunnable, calUndoRedoViewTarget.autoHideDelay)
            }
            10 -> {
                // Holiday editor save: validates the date and name, builds or updates a holiday
                // with ISO and short date strings, passes it to the listener, and then closes the
                // dialog.
                val editholiday = target as HolidayEditDialog
                val zoomEvent = ZoomEvent()
                val eventTracker = AnalyticsHolder.listener
                // The ZoomEvent is sent before validation, so it fires even when the save is
                // rejected below.
                eventTracker?.onEvent(zoomEvent)
                // The checks run in order: empty date, then a name that is blank after trimming
                // (both show the same empty alert), then inputValid false (the too-long alert).
                // Each one returns and leaves the dialog open.
                if (TextUtils.isEmpty(editholiday.binding.edtEventDate.getText().toString())) {
                    AlertDialog.Builder(editholiday.context!!).setTitle(R.string.cal_TITLE_HOLIDAY_EMPTY).setMessage(R.string.cal_TXT_MSG_HOLIDAY_EMPTY).setPositiveButton(R.string.cal_TXT_OK, DialogButtonListener(4)).create().show()
                    return
                }
    
                val holidayName = editholiday.binding.edtEventName.getText().toString()
                if (TextUtils.isEmpty(holidayName.trim())) {
                    AlertDialog.Builder(editholiday.context!!).setTitle(R.string.cal_TITLE_HOLIDAY_EMPTY).setMessage(R.string.cal_TXT_MSG_HOLIDAY_EMPTY).setPositiveButton(R.string.cal_TXT_OK, DialogButtonListener(4)).create().show()
                    return
                }
                else if (!editholiday.inputValid) {
                    AlertDialog.Builder(editholiday.context!!).setTitle(R.string.cal_TITLE_EVENTS_TOO_LONG).setMessage(R.string.cal_TXT_MSG_EVENTS_TOO_LONG).setPositiveButton(R.string.cal_TXT_OK, DialogButtonClickListener(3)).create().show()
                    return
                }
                else {
                    var date: Date?
                    try {
                        // Parses the displayed date for the short-date text. A parse failure
                        // leaves date null, and shortDate becomes null as well.
                        date = HolidayCalendar.displayDateFormat.parse(editholiday.binding.edtEventDate.getText().toString())
                    } catch (unused: Exception) {
                        unused.printStackTrace()
                        date = null
                    }
                    val dateStr = editholiday.binding.edtEventDate.getText().toString()
                    // Parses the same text again and reformats it with isoDateFormat for the
                    // stored date. On failure varss is null while the holiday is still saved.
                    val varss = try {
                        val parsed = HolidayCalendar.displayDateFormat.parse(dateStr)
                        if (parsed != null) HolidayCalendar.isoDateFormat.format(parsed) else null
                    } catch (unused: Exception) {
                        unused.printStackTrace()
                        null
                    }
                    // The short-date pattern depends on the locale helper. With an English default
                    // locale, 5 March gives "Mar 05" when isUS() is true and "05 Mar" otherwise.
                    val simpleDateFormat = if (LocaleHelper.isUS()) SimpleDateFormat("MMM dd") else SimpleDateFormat("dd MMM")
                    val shortDate = if (date != null) simpleDateFormat.format(date) else null
                    val currentHoliday = editholiday.currentHoliday
                    // An existing holiday is updated in place with a trimmed name. Without one, a
                    // new custom-events holiday is created with the untrimmed name text and the
                    // current epoch milliseconds.
                    if (currentHoliday != null) {
                        currentHoliday.name = editholiday.binding.edtEventName.getText().toString().trim()
                        currentHoliday.date = varss
                        currentHoliday.shortDate = shortDate
                        val holidaySelectListener = editholiday.listener
                        holidaySelectListener?.onHolidaySelected(currentHoliday)
                    } else {
                        val customHoliday = HolidayCalendar.HolidayDate(HolidayCalendar.customEventsTitle, 0, true, varss, shortDate, editholiday.binding.edtEventName.getText().toString(), true, false, false, true, System.currentTimeMillis())
                        val holidaySelectListener = editholiday.listener
                        holidaySelectListener?.onHolidaySelected(customHoliday)
                    }
                    // The dialog closes only after the listener, if any, has received the holiday.
                    editholiday.dismiss()
                }
            }
            11 -> {
                val dialog = target as FilterDialogFragment
                dialog.dismiss()
            }
            12 -> {
                FreePrintSelectPhotoHelper.onCloseBannerClick(v, target as FrameLayout)
            }
            13 -> {
                // Closing the banner hides it for good.
                (target as View).visibility = View.GONE
                // Stores -1 as the banner's remaining show count under
                // key_banner_show_remain_count.
                SecurePrefs.instance().store.putInt2(-1, "key_banner_show_remain_count")
            }
            14 -> {
                val text = target as EditText
                text.setText("")
            }
            15 -> {
                val changeLayoutFragment = target as BaseChangeLayoutFragment<*, *>
                // Leaves the change-layout screen with a false result.
                changeLayoutFragment.exitWithResult(false)
            }
            16 -> {
                // Sylenia price picker: sends a quantity event, makes sure the price fields are
                // filled, and then opens a drop-down list of price entries under the clicked view.
                val upsellFragment: MDPersonalizeFragment = target as MDPersonalizeFragment
    
                var hpi = MDSyleNiaCart.getInstance().getItemByTemplateID(upsellFragment.templateId)
                if (hpi == null) {
                    hpi = MDSyleNiaCart.getInstance().getItemByTemplateID(upsellFragment.templateId)
                }
                // The event reports the cart item's quantity for this template, or 0 when the cart
                // has no item for it.
                val quantityEvent = QuantityEvent(if (hpi != null) hpi.quantity else 0)
                val eventTracker = AnalyticsHolder.listener
                eventTracker?.onEvent(quantityEvent)
                val holidayTemplate = (MDSyleNiaTemplateManager.getSyleNiaTemplate(upsellFragment.templateId))
                // Without a template or a non-empty price table, the branch logs an error and
                // shows no popup.
                if (holidayTemplate == null) {
                    Logger.e("MDPersonalizeFragment", "initDefaultDiecut--->template==null")
                    return
                }
    
                val entries = HolidayPriceConfig.getPriceTable(upsellFragment.getSkuKey())
                if (entries == null || entries.size <= 0) {
                    Logger.e("MDPersonalizeFragment", "initPopWindow--->entries==null!")
                    return
                }
    
                // When the price fields are empty, they are filled from the first price entry, and
                // the matching cart item's quantity is set to that entry's qty, before the list is
                // shown.
                if (TextUtils.isEmpty(upsellFragment.txtPrice0.getText()) && TextUtils.isEmpty(upsellFragment.txtPrice1.getText()) && TextUtils.isEmpty(upsellFragment.txtPrice1.getText())) {
                    // formatPrice must return at least three strings. The !! throws if it returns
                    // null.
                    val price = MDPersonalizeFragment.formatPrice(entries[0])!!
                    upsellFragment.txtPrice0.setText(price[0])
                    upsellFragment.txtPrice1.setText(price[1])
                    upsellFragment.txtPrice2.setText(price[2])
                    val cartItem = MDSyleNiaCart.getInstance().getItemByTemplateID(upsellFragment.templateId)
                    if (cartItem != null) {
                        cartItem.quantity = entries[0].qty
                    }
                    upsellFragment.showPriceHint(false)
                }
    
                val contentView = (LayoutInflater.from(upsellFragment.getActivity()).inflate(R.layout.md_popupwindow_sylenia_pricepicker, null as ViewGroup?))
                val listView = contentView.findViewById<View>(R.id.list) as ListView
                listView.adapter = PersonalizeSpinnerAdapter(upsellFragment, upsellFragment.getActivity(), entries)
                // Width is the clicked view's width plus 20 dp. Height is 46 dp per entry plus 20
                // dp, capped at 60% of the screen height.
                val width = v.getWidth() +
                        (ScreenUtils.dipToPixels(AppState.getApplication(),
                            20.0f))
                // For example, if 46 dp is 92 px and 20 dp is 40 px, then 10 entries give 960 px.
                // On a 1500 px screen the cap is 900, so the popup is 900 px tall.
                val height = (ScreenUtils.dipToPixels(AppState.getApplication(),
                    46.0f)) * entries.size +
                        (ScreenUtils.dipToPixels(AppState.getApplication(),
                            20.0f))
                val maxheight = (ScreenUtils.getScreenHeight(upsellFragment.requireActivity()) * 0.6f).toInt()
                val pop =
                    PopupWindow(contentView, width, if (height > maxheight) maxheight else height)
                pop.contentView = contentView
                // The item click listener gets the same entries list and the popup, so a choice
                // can be tied to its entry and to the popup it came from.
                listView.onItemClickListener = PersonalizePopupItemClickListener(upsellFragment, entries, pop)
                pop.setBackgroundDrawable(upsellFragment.getResources().getDrawable(R.drawable.menu_dropdown_panel_jallator))
                // With a background drawable set, the outside-touchable and focusable flags let a
                // tap outside the popup or the back key dismiss it.
                pop.isOutsideTouchable = true
                pop.isFocusable = true
                // Shown below the clicked view and shifted left by 10 dp.
                pop.showAsDropDown(v, -(ScreenUtils.dipToPixels(AppState.getApplication(),
                            10.0f)), 0)
            }
            17 -> {
                val chooseTemplateFrag = target as MDSelfInkChooseTemplateFragment
                val frag = chooseTemplateFrag.getActivity()
                // Goes back only when the host activity is MDSelfSelbeDexActivity. Any other host
                // ignores the click.
                if (frag is MDSelfSelbeDexActivity) {
                    frag.onBackPressed()
                }
            }
            18 -> {
                val personalizeTemplateFragment = target as MDSelfInkPersonalizeFragment
                val sizeAndCountPickerDialog = SizeAndCountPickerDialog()
                sizeAndCountPickerDialog.listener = CallbackHolder(personalizeTemplateFragment, 23)
                val holidayItem = MDSelfSelbeDexCart.getInstance().getCardItem(personalizeTemplateFragment.selectedTemplateId)
                val bundle = Bundle()
                // The picker starts at the cart item's quantity, or at 1 when no item exists for
                // the selected template or its quantity is not positive.
                bundle.putInt("count", if (holidayItem != null && holidayItem.getQuantity() > 0) holidayItem.getQuantity() else 1)
                bundle.putString("type", "count")
                sizeAndCountPickerDialog.setArguments(bundle)
                sizeAndCountPickerDialog.title = personalizeTemplateFragment.getString(R.string.TXT_UPSELL_QUANTITY)
                // fragmentManager!! throws if the fragment is not attached when clicked.
                sizeAndCountPickerDialog.show(personalizeTemplateFragment.fragmentManager!!, "SizeAndCountPickerDialog")
            }
            19 -> {
                // Canvas rotate: saves the current mask meta, swaps the canvas width and height,
                // sets the orientation, and lays out the preview again with a new template.
                val canvasFrag = target as CanvasFragment
    
                // The container is found by the tag "select_size_image_container" plus the current
                // index. If it or the current item is missing, the click does nothing.
                val container = canvasFrag.viewPager.findViewWithTag<View>("select_size_image_container" + canvasFrag.currentIndex) as ViewGroup?
                if (container == null || canvasFrag.currentItem == null) {
                    return
                }
    
                val size = canvasFrag.canvasSize
                if (size == null) {
                    return
                }
                val height = size.height.toInt()
                val width = size.width.toInt()
                // The height and width are truncated to ints and multiplied, so a 10.5 by 8.9
                // canvas passes 10 * 8 = 80 as the size value.
                UpsellSizeCatalog.createSizeDescription("1*1", height * width, height.toString(), width.toString(), height.toFloat(), width.toFloat(), 105)
    
                val imageTouchView = container.findViewById<View>(R.id.select_size_tshirt_add_image) as ImageTouchView?
                if (imageTouchView != null && imageTouchView.getMaskHelper() != null) {
                    val currentSize = canvasFrag.canvasSize!!
                    // The meta is saved before the swap. A canvas that is portrait or square
                    // (width <= height) stores it as frontMeta, and a landscape canvas stores it
                    // as backMeta.
                    if (currentSize.width <= currentSize.height) {
                        canvasFrag.frontMeta = imageTouchView.getMaskHelper().getMeta()
                    } else {
                        canvasFrag.backMeta = imageTouchView.getMaskHelper().getMeta()
                    }
                }
                // Rotate the canvas by swapping its dimensions.
                val canvasSize = canvasFrag.canvasSize!!
                // The swap writes into the object returned by canvasSize. A width 8, height 10
                // canvas becomes width 10, height 8, so orientationMode becomes 1. A square canvas
                // stays at 2.
                val rotatedRect = SizeF(canvasSize.height, canvasSize.width)
                canvasSize.width = rotatedRect.width
                canvasSize.height = rotatedRect.height
                if (canvasSize.width > canvasSize.height) {
                    canvasFrag.orientationMode = 1
                } else {
                    canvasFrag.orientationMode = 2
                }
                val templete = OverlayTemplate.createTemplate(canvasSize, canvasFrag.productInfo, null)
                // Lays the preview out again in the same container at the pager's current page,
                // using the rotated size.
                canvasFrag.layoutPreviewInGroup(container, templete, canvasFrag.topMargin, canvasFrag.spacing, canvasFrag.viewPager.currentItem)
            }
            20 -> {
                val groceryFrag = target as GroceryFragment
                val sizeAndCountPickerDialog = SizeAndCountPickerDialog()
                sizeAndCountPickerDialog.listener = MultiCallback(groceryFrag, 7)
                val bundle = Bundle()
                // The starting count is parsed from the quantity label, and toInt throws
                // NumberFormatException if the label does not hold an integer.
                bundle.putInt("count", groceryFrag.quantityText.text.toString().toInt())
                bundle.putString("type", "count")
                sizeAndCountPickerDialog.setArguments(bundle)
                sizeAndCountPickerDialog.title = groceryFrag.getString(R.string.TXT_UPSELL_QUANTITY)
                sizeAndCountPickerDialog.show(groceryFrag.fragmentManager!!, "SizeAndCountPickerDialog")
            }
            21 -> {
                val magnetFrag = target as MagnetFragment
    
                val parent = magnetFrag.getActivity()
                // Once the host upsell activity is marked submitted, later clicks are ignored, so
                // the save cannot run twice.
                if (parent is MDBaseUpsellActivity && parent.submitted) {
                    return
                }
                // The host is hidden and marked submitted only when onSaveClicked returns true. A
                // failed save leaves the screen open for another try.
                if (magnetFrag.onSaveClicked()) {
                    if (parent is UpsellCallbacks) {
                        parent.onHide()
                    }
                    if (parent is MDBaseUpsellActivity) {
                        parent.submitted = true
                    }
                }
            }
            22 -> {
                val photoFrameFragment = target as PhotoFrameFragment
                // Steps back one page, and does nothing on page 0. The navigation buttons are
                // refreshed either way.
                if (photoFrameFragment.currentIndex > 0) {
                    photoFrameFragment.viewPager.setCurrentItem(photoFrameFragment.currentIndex - 1)
                }
                photoFrameFragment.updateNavigationButtons()
            }
            23 -> {
                val plateFragment = target as PlateFragment
                val noThanks = plateFragment.getString(R.string.TXT_NO_THANKS)
                // When the button shows the localized No Thanks text, the host is refreshed if an
                // item is already chosen and dismissed otherwise. Any other label commits the
                // plate selection.
                if (EnumLabelUtils.textEquals(plateFragment.noThanksText, noThanks)) {
                    if (plateFragment.currentItem != null) {
                        val act = plateFragment.getActivity()
                        if (act is UpsellCallbacks) {
                            act.onRefresh()
                        }
                    } else {
                        val act = plateFragment.getActivity()
                        if (act is UpsellCallbacks) {
                            act.onDismiss()
                        }
                    }
                } else {
                    plateFragment.commitSelection()
                }
            }
            24 -> {
                val puzzleFrag = target as PuzzleFragment
                val noThanks = puzzleFrag.getString(R.string.TXT_NO_THANKS)
                // Same No Thanks rule as the plate branch: refresh with a chosen item, dismiss
                // without one. Otherwise the puzzle cart item is committed.
                if (EnumLabelUtils.textEquals(puzzleFrag.noThanksText, noThanks)) {
                    if (puzzleFrag.currentItem != null) {
                        val act = puzzleFrag.getActivity()
                        if (act is UpsellCallbacks) {
                            act.onRefresh()
                        }
                    } else {
                        val act = puzzleFrag.getActivity()
                        if (act is UpsellCallbacks) {
                            act.onDismiss()
                        }
                    }
                } else {
                    puzzleFrag.commitCartItem()
                }
            }
            25 -> {
                val tshirtFragment = target as TShirtFragment
                tshirtFragment.onNoThanksClicked()
            }
            26 -> {
                val toteFragment = target as ToteFragment
                val noThanks = toteFragment.getString(R.string.TXT_NO_THANKS)
                // Same No Thanks rule as the plate branch. Any other label refreshes the tote's
                // cart state instead.
                if (EnumLabelUtils.textEquals(toteFragment.noThanksText, noThanks)) {
                    if (toteFragment.currentItem != null) {
                        val act = toteFragment.getActivity()
                        if (act is UpsellCallbacks) {
                            act.onRefresh()
                        }
                    } else {
                        val act = toteFragment.getActivity()
                        if (act is UpsellCallbacks) {
                            act.onDismiss()
                        }
                    }
                } else {
                    toteFragment.refreshCartState()
                }
            }
            27 -> {
                val frag = target as WoodenHeartFragment
                val noThanks = frag.getString(R.string.TXT_NO_THANKS)
                // Same No Thanks rule as the plate branch. Any other label resets the wooden heart
                // selection.
                if (EnumLabelUtils.textEquals(frag.noThanksText, noThanks)) {
                    if (frag.currentItem != null) {
                        val act = frag.getActivity()
                        if (act is UpsellCallbacks) {
                            act.onRefresh()
                        }
                    } else {
                        val act = frag.getActivity()
                        if (act is UpsellCallbacks) {
                            act.onDismiss()
                        }
                    }
                } else {
                    frag.resetSelection()
                }
            }
            28 -> {
                // The menu's click listener must be an EditMessageFragmentHolder. The message
                // field of the fragment it holds is cleared.
                val fragment = (target as CustomizerMenuView).customizerClickListener as EditMessageFragmentHolder
                fragment.fragment.editText.setText("")
            }
            else -> {
                // Handles every actionType not listed above: the cover selector goes back to its
                // first position and then redraws its selected state.
                val coverSelector = target as CoverSelectorView
                coverSelector.selectedPosition = 0
                coverSelector.updateSelectedState()
            }
        }
    }
}
