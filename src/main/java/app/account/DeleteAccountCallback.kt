/*
 * Handles the server's reply to an account-deletion request. It first closes the progress dialog,
 * then reports success, reports an error, or, for error code 48, shows the server's message and
 * asks the user to confirm. Confirming sends a follow-up request with queryStatus 0, and a new
 * instance of this class handles its reply, so the prompt can appear again if the server answers
 * 48 again. Network failures and non-successful HTTP responses both reach onError(null), so the
 * callback cannot tell them apart.
 */
package app.account

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Typeface
import androidx.appcompat.app.AlertDialog
import apiclient.ApiClient
import app.analytics.tracking.DialogDismissListener
import app.core3.AppState
import app.product.ProductType
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.fpuk.R
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DeleteAccountCallback(private val m_dlgProgress: ProgressDialog, private val callback: ResultCallback2?, private val m_acitivty: Activity?) : Callback<JSONObject> {

    override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
        try {
            // Any exception from dismiss is swallowed, so the outcome is still reported.
            m_dlgProgress.dismiss()
        } catch (ignore: Exception) {
        }

        if (!response.isSuccessful) {
            callback?.onError(null)
            return
        }
        // A successful response with no body reports nothing to the callback.
        val jso = response.body() ?: return
        val callback = callback
        val activity = m_acitivty
        val message = jso.optString("message", "")
        // Example: {"result":true} calls onSuccess; {"result":false,"error":48,"message":m} opens
        // the confirm dialog showing m; {"result":false,"error":12,"message":m} calls onError(m).
        if (JsonUtil.optBoolean(jso, "result", false)) {
            run { callback?.onSuccess() }
        } else {
            if (jso.optInt("error", 0) == 48) {
                // With no activity, the code-48 case neither shows a dialog nor notifies the
                // callback.
                if (activity != null) {
                    val dialog = AlertDialog.Builder(activity).setCancelable(false)
                            .setMessage(message)
                            .setNegativeButton(R.string.TXT_CANCEL, DialogDismissListener(6))
                            .setPositiveButton(R.string.TXT_DELETE_ACCOUNT) { _, _ -> confirmDeletion(activity, callback) }.create()
                    dialog.show()
                    // The button is styled after show() because getButton has no view before the
                    // dialog is shown.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.resources.getColor(R.color.colorRed))

                    if (AppState.appName === ProductType.PhotoTitles) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD)
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 20f
                    }
                }
            } else {
                callback?.onError(message)
            }
        }
    }

    /**
     * The user accepted the server's message: the same request goes again without the query flag
     * (queryStatus 0), and its answer comes back here.
     */
    private fun confirmDeletion(activity: Activity, callback: ResultCallback2?) {
        val progressDialog = ProgressDialog(activity)
        progressDialog.setMessage(activity.getString(R.string.TXT_PAYPAL_SUBMITTING))
        // The progress dialog is non-cancelable; only the new callback's onResponse or onFailure
        // dismisses it.
        progressDialog.setCancelable(false)
        progressDialog.show()
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["queryStatus"] = 0
        ApiClient.getService(FPApiStores::class.java).deletingAccountExtraData(params)
                .enqueue(DeleteAccountCallback(progressDialog, callback, activity))
    }

    /**
     * A transport failure is handled like an unsuccessful HTTP response: the progress dialog is
     * dismissed and onError(null) is called.
     */
    override fun onFailure(call: Call<JSONObject>, t: Throwable) {
        t.printStackTrace()
        try {
            m_dlgProgress.dismiss()
        } catch (ignore: Exception) {
        }
        callback?.onError(null)
    }
}
