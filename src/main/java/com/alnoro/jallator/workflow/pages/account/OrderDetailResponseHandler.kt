/*
 * Handles the order-list response for the order detail screen and then carries out the action
 * chosen at construction. The loop finds the record whose id matches the activity's order number
 * and writes its readiness flags, album id, parsed order and reprint JSON onto the activity. The
 * `when` block then reads those same activity fields to pick a path. Reorder actions start a
 * reorder, reprint leads to a feedback question, a self-service review, the item picker or a
 * cannot-reprint dialog, and preview opens the photo review or a not-ready alert. Any exception is
 * printed and the progress indicator is dismissed.
 */
package com.alnoro.jallator.workflow.pages.account

import account.AccountManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import app.analytics.tracking.LocaleHelper
import app.common.OrderDialogs
import app.core.ApiClient
import app.core3.AppPreferences
import app.log.Logger
import com.zalrolix.fpuk.R
import org.json.JSONObject

class OrderDetailResponseHandler(private val activity: MyOrderDetailActivity, private val actionType: Int) : ApiClient.ApiCallback() {
    override fun onSuccess(result: JSONObject) {
        try {
            // Progress is dismissed before parsing, so it is hidden even when a later step throws.
            activity.dismissProgress()
            // If the response has no "orders" array, the length call below throws and the catch
            // block takes over, so no action runs.
            val orders = result.optJSONArray("orders")
            var i = 0
            val count = orders.length()
            while (i < count) {
                // Each element must be a JSON object; anything else throws a ClassCastException
                // and ends in the catch block.
                val record = orders[i] as JSONObject
                val id = record.optString("id")
                // The id match ignores case, and `break` makes the first match win. If nothing
                // matches, the activity keeps the values it already had and the action below uses
                // them.
                if (activity.orderNumber != null && activity.orderNumber.equals(id, ignoreCase = true)) {
                    activity.hasBookDetails = record.optBoolean("is_printable_ready")
                    activity.isPreviewable = record.optBoolean("is_album_ready")
                    activity.editLocked = record.optBoolean("is_reprinted")
                    // isNull is true for both a missing key and an explicit JSON null, so either
                    // case stores an empty album id.
                    if (!record.isNull("album_id")) {
                        activity.albumId = record.optString("album_id", "")
                    } else {
                        activity.albumId = ""
                    }
                    // The shared OrderDialogs record is updated only when parsing gives an order,
                    // so a null result leaves the previous record in place.
                    activity.order = OrderInfo.convertObject(record, "order") as OrderInfo?
                    if (activity.order != null) {
                        OrderDialogs.getInstance().orderRecord = activity.order
                    }
                    activity.extraInfo = activity.order?.reprintsJson
                    break
                }
                i++
            }
            when (actionType) {
                // Both reorder kinds share this branch. The final argument is true only for the
                // generate-reorder action.
                ACTION_REORDER, ACTION_GENERATE_REORDER -> if (activity.isPreviewable) {
                    activity.previewPending = true
                    // A selected item with a real cart item id is reordered on its own, and its
                    // thumbnail is saved to preferences first. The `return` skips the whole-order
                    // reorder below.
                    if (activity.selectedItem != null && !TextUtils.isEmpty(activity.selectedItem!!.realCartItemId)) {
                        if (activity.selectedItem != null && !TextUtils.isEmpty(activity.selectedItem!!.thumbnail)) {
                            AppPreferences.instance().putString("garlevelPreviewPath", activity.selectedItem!!.thumbnail)
                        }
                        OrderDialogs.getInstance().reorder(activity, activity.orderId, activity.selectedItem!!.realCartItemId, activity.selectedItem!!.productTypeId.toString(), activity.albumId, actionType == ACTION_GENERATE_REORDER)
                        return
                    }
                    OrderDialogs.getInstance().reorderOrder(activity, activity.orderId, activity.albumId, actionType == ACTION_GENERATE_REORDER)
                } else {
                    AlertDialog.Builder(activity).setTitle(R.string.DLG_TITLE_GENERATE_REORDER).setMessage(R.string.DLG_MSG_GENERATE_REORDER).setPositiveButton(R.string.TXT_OK, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }).create().show()
                }
                // A null shipment or a false canReprint falls to the ship-state dialogs in the
                // else branch.
                ACTION_REPRINT -> if (activity.shipment?.canReprint == true) {
                    // A locked order or a remaining reprint count of zero or less goes straight to
                    // the feedback question.
                    if (!activity.editLocked && AccountManager.getRemainReprintCount() > 0) {
                        // A null value or the literal "[]" means there are no reprint options, so
                        // the feedback question is shown instead.
                        if (activity.extraInfo != null && activity.extraInfo != "[]") {
                            if (!activity.order!!.isDesignatedProduct) {
                                OrderDialogs.startFeedbackQuestion(activity, activity.orderNumber, null, false)
                            } else if (activity.order!!.reprints.size == 1) {
                                // Example: with exactly one reprint, only that reprint's option id
                                // is passed to the review.
                                OrderDialogs.openSelfServiceReview(activity, activity.order!!.id, activity.order!!.addressId, arrayOf(activity.order!!.reprints.get(0).optionId))
                            } else {
                                val primaryReprint = activity.order!!.findPrimaryReprint()
                                // With two reprints, the secondary one is the first that is not
                                // the same instance as the primary. Example: with reprints [P, S]
                                // and primary P, index 0 is skipped and S is taken, so the ids are
                                // passed as [S, P].
                                if (activity.order!!.reprints.size == 2 && primaryReprint !== null) {
                                    var secondaryReprint = activity.order!!.reprints.get(0)
                                    for (k in activity.order!!.reprints.indices) {
                                        if (activity.order!!.reprints.get(k) !== primaryReprint) {
                                            secondaryReprint = activity.order!!.reprints.get(k)
                                            break
                                        }
                                    }
                                    OrderDialogs.openSelfServiceReview(activity, activity.order!!.id, activity.order!!.addressId, arrayOf(secondaryReprint.optionId, primaryReprint.optionId))
                                } else {
                                    // All other reprint counts, or two reprints without a primary,
                                    // open the item picker with the order JSON under
                                    // "selected_order".
                                    val extras = Bundle()
                                    extras.putString("selected_order", activity.order!!.json)
                                    val intent = Intent(activity, ItemPickerActivity::class.java)
                                    intent.addCategory("android.intent.category.DEFAULT")
                                    intent.putExtras(extras)
                                    activity.startActivity(intent)
                                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
                                }
                            }
                        } else {
                            OrderDialogs.startFeedbackQuestion(activity, activity.orderNumber, null, false)
                        }
                    } else {
                        OrderDialogs.startFeedbackQuestion(activity, activity.orderNumber, null, false)
                    }
                } else {
                    val shipment = activity.shipment
                    when (shipment?.displayInfo?.shipState) {
                        OrderInfo.ShipState.error -> {
                            // Titles and messages from the server take priority over local ones.
                            // For the error state the fallback message is canNotReprintReason,
                            // which may itself be empty.
                            var rtitle = activity.shipment?.reprintWarningTitle
                            var rmsg = activity.shipment?.reprintWarningMessage
                            if (TextUtils.isEmpty(rtitle)) {
                                rtitle = LocaleHelper.getString(R.string.DLG_TITLE_REPRINT_2)
                            }
                            if (TextUtils.isEmpty(rmsg)) {
                                rmsg = activity.shipment?.canNotReprintReason
                            }
                            OrderDialogs.showCannotReprintDialog(activity, rtitle, rmsg)
                        }
                        OrderInfo.ShipState.shipped_not_late -> {
                            var rtitle = activity.shipment?.reprintWarningTitle
                            var rmsg = activity.shipment?.reprintWarningMessage
                            if (TextUtils.isEmpty(rtitle)) {
                                rtitle = LocaleHelper.getString(R.string.DLG_TITLE_REPRINT)
                            }
                            if (TextUtils.isEmpty(rmsg)) {
                                // The not-late fallback message puts shipmentTag into the
                                // localized template.
                                rmsg = String.format(LocaleHelper.getString(R.string.DLG_MSG_REPRINT_NOT_LATE), activity.shipmentTag)
                            }
                            OrderDialogs.showCannotReprintDialog(activity, rtitle, rmsg)
                        }
                        else -> OrderDialogs.startFeedbackQuestion(activity, activity.orderNumber, "WISMO", false)
                    }
                }
                // Preview depends on hasBookDetails, which comes from "is_printable_ready", not on
                // isPreviewable.
                ACTION_VIEW_PREVIEW -> if (activity.hasBookDetails) {
                    activity.openReviewPhoto()
                } else {
                    AlertDialog.Builder(activity).setMessage(R.string.DLG_MSG_PREVIEW_NOT_READY).setTitle(R.string.DLG_TITLE_PREVIEW_NOT_READY).setPositiveButton(R.string.TXT_OK, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }).create().show()
                }
            }
        } catch (e: Exception) {
            // The exception is only printed, so the user sees no error. The progress indicator is
            // dismissed again, which covers failures after the first dismiss.
            e.printStackTrace()
            activity.dismissProgress()
        }
    }

    /**
     * The error payload is ignored. Only a fixed log line is written and the progress indicator is
     * hidden.
     */
    override fun onError(result: JSONObject) {
        Logger.d("MyOrderDetailActivity", "message")
        activity.dismissProgress()
    }

    companion object {
        /**
         * These private codes decide which branch of the action switch runs. Values outside 0 to 3
         * run no action.
         */
        private val ACTION_VIEW_PREVIEW = 0
        private val ACTION_REORDER = 1
        private val ACTION_REPRINT = 2
        private val ACTION_GENERATE_REORDER = 3
    }
}
