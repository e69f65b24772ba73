package app.throwable.ui

import android.app.AlertDialog
import android.text.TextUtils
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.calendar3.CalendarSizeLoadingCancelListener
import app.calendar3.CalendarSizeLoadingConfirmListener
import app.resources.CurrencyFormatter
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction
import com.chuckerteam.chucker.internal.ui.throwable.ThrowableListFragment
import com.chuckerteam.chucker.internal.ui.transaction.TransactionOverviewFragment
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeLoadingActivity
import com.zalrolix.fpuk.R
import entity.ThrowableEntity

/**
 * Dispatches on type: 0 expects List<ThrowableEntity> for a ThrowableListFragment, 1 expects
 * Pair<HttpTransaction?, Boolean> for a TransactionOverviewFragment, anything else expects Boolean
 * for a CALCalendarSizeLoadingActivity. A mismatch throws ClassCastException.
 */
class ChangeObserver(private val target: Any,
                     private val type: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (type) {
            0 -> {
               ((target as ThrowableListFragment).also {
                val throwables = t as List<ThrowableEntity>
                it.errorsAdapter.throwables = throwables
                it.errorsAdapter.notifyDataSetChanged()
                // The empty view shows only when the list has no items.
                it.errorsBinding.emptyView.isVisible = throwables.isEmpty()
            })
            }
            1 -> {
                (target as TransactionOverviewFragment).also { fragment ->
                    val transaction = (t as Pair<*, *>).first as HttpTransaction?
                    val showMultiPart = (t as Pair<*, *>).second as Boolean
                    fragment.overviewBinding.run {
                        url.text = transaction?.getFormattedUrl(showMultiPart)
                        method.text = transaction?.method
                        protocol.text = transaction?.protocol
                        // Kotlin's toString on a null receiver yields the text "null".
                        status.text = transaction?.status.toString()
                        responseSummary.text = transaction?.responseSummaryText

                        val isSsl = transaction?.isSsl
                        // A null transaction, or one with no isSsl value, hides the SSL row.
                        if (isSsl == null) {
                            sslContainer.isVisible = false
                        } else {
                            sslContainer.isVisible = true
                            sslValue.setText(if (isSsl) R.string.chucker_yes else R.string.chucker_no)
                        }

                        // These rows are only ever made visible here, never hidden, when the value
                        // is null.
                        if (transaction?.responseTlsVersion != null) {
                            tlsVersion.text = transaction.responseTlsVersion
                            tlsContainer.isVisible = true
                        }

                        if (transaction?.responseCipherSuite != null) {
                            cipherSuite.text = transaction.responseCipherSuite
                            cipherContainer.isVisible = true
                        }

                        requestDate.text = transaction?.requestDateString
                        responseDate.text = transaction?.responseDateString
                        duration.text = transaction?.durationString
                        requestSize.text = transaction?.requestSizeString
                        responseSize.text = transaction?.responseSizeString
                        totalSize.text = transaction?.totalSizeString
                    }
                }
            }
            else-> {
                (target as CALCalendarSizeLoadingActivity).also {
                    val error: String? = null
                    val isAvailable = t as Boolean

                    // Only true shows the error dialog; false leaves the screen unchanged.
                    if (isAvailable) {
                        try {
                            // TextUtils.isEmpty(null) is true, so the text is always chosen by
                            // network state.
                            val theMessage = if (TextUtils.isEmpty(null)){
                                if (!WebUtils.isNetworkAvailable(target)) {
                                    CurrencyFormatter.getString(R.string.cal_DLG_TEXT_PAYPAL_NETWORK_ERROR)
                                } else {
                                    CurrencyFormatter.getString(R.string.cal_DLG_TEXT_JALLATOR_SERVER_ERROR)
                                }
                            } else {
                                error
                            }

                            // Dismiss before the reference is replaced, so the previous dialog is
                            // not left on screen.
                            if (it.alertDialog != null && it.alertDialog!!.isShowing) {
                                it.alertDialog!!.dismiss()
                            }
                            val alertDialogBuilder = AlertDialog.Builder(target)
                            alertDialogBuilder.setTitle(R.string.cal_strGetPriceErrorTitle).setMessage(theMessage)
                                    .setNegativeButton(R.string.cal_strGetPriceErrorLater, CalendarSizeLoadingCancelListener(target))
                                    .setPositiveButton(R.string.cal_strGetPriceErrorAgain, CalendarSizeLoadingConfirmListener(target))
                            val alertDialog = alertDialogBuilder.create()
                            it.alertDialog = alertDialog
                            alertDialog.setMessage(theMessage)

                            // This is the dialog stored just above.
                            target.alertDialog!!.show()

                            // The progress dialog is dismissed only after the error dialog is
                            // shown.
                            if (it.progressDialog != null) {
                                it.progressDialog!!.dismiss()
                            }
                        } catch (t: Throwable) {
                            // Any failure is printed and not rethrown.
                            t.printStackTrace()
                        }
                    }
                }

            }
        }
    }

}
