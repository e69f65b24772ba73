/*
 * Renders one captured HTTP transaction as plain text in fixed sections: a summary, timing, sizes,
 * then request and response blocks with their headers and bodies. Each label is a localized string
 * followed by the transaction value, and fullUrl is passed to getFormattedUrl. Every piece is
 * passed in order to A0 of the returned c_2.
 */
package share

import android.content.Context
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction
import com.zalrolix.fpuk.R
import app.bytes.c_2

internal class HttpTransactionText(
    private val transaction: HttpTransaction,
    private val fullUrl: Boolean,
) : Sharable {

    override fun toSharableText(context: Context): c_2 {
        return c_2().apply {
            // Summary: URL, method, protocol, status, response and SSL
            A0("${context.getString(R.string.chucker_url)}: ${transaction.getFormattedUrl(fullUrl)}\n")
            A0("${context.getString(R.string.chucker_method)}: ${transaction.method}\n")
            A0("${context.getString(R.string.chucker_protocol)}: ${transaction.protocol}\n")
            A0("${context.getString(R.string.chucker_status)}: ${transaction.status}\n")
            A0("${context.getString(R.string.chucker_response)}: ${transaction.responseSummaryText}\n")
            // isSsl picks the localized yes or no string.
            val sslStringId = if (transaction.isSsl) R.string.chucker_yes else R.string.chucker_no
            A0("${context.getString(R.string.chucker_ssl)}: ${context.getString(sslStringId)}\n")

            // Extra newline
            A0("\n")

            A0("${context.getString(R.string.chucker_request_time)}: ${transaction.requestDateString}\n")
            A0("${context.getString(R.string.chucker_response_time)}: ${transaction.responseDateString}\n")
            A0("${context.getString(R.string.chucker_duration)}: ${transaction.durationString}\n")

            // Extra newline
            A0("\n")

            A0("${context.getString(R.string.chucker_request_size)}: ${transaction.requestSizeString}\n")
            A0("${context.getString(R.string.chucker_response_size)}: ${transaction.responseSizeString}\n")
            A0("${context.getString(R.string.chucker_total_size)}: ${transaction.totalSizeString}\n")

            // Extra newline
            A0("\n")

            A0("---------- ${context.getString(R.string.chucker_request)} ----------\n\n")

            // Headers are written only when parsed headers exist and format to non-blank text.
            transaction.parsedRequestHeaders?.joinToString(separator = "", transform = HeaderFormatter(false))
                ?.takeIf { it.isNotBlank() }
                ?.run { A0("$this\n") }

            // Three outcomes: a body that is not plain text prints the omitted note, a plain-text
            // body that is null or blank prints the empty note, and otherwise the formatted body
            // is written, assumed non-null by the !!.
            transaction.takeIf { it.isRequestBodyPlainText }?.run {
                requestBody.takeIf { it.isNullOrBlank().not() }?.run {
                    A0(formattedRequestBody!!)
                    A0("\n\n")
                } ?: A0("${context.getString(R.string.chucker_body_empty)}\n\n")
            } ?: A0("${context.getString(R.string.chucker_body_omitted)}\n\n")

            A0("---------- ${context.getString(R.string.chucker_response)} ----------\n\n")

            transaction.parsedResponseHeaders?.joinToString(separator = "", transform = HeaderFormatter(false))
                ?.takeIf { it.isNotBlank() }
                ?.run { A0("$this\n") }

            // Same choice as for the request, but the response block ends without trailing
            // newlines.
            transaction.takeIf { it.isResponseBodyPlainText }?.run {
                responseBody.takeIf { it.isNullOrBlank().not() }?.run {
                    A0(formattedResponseBody!!)
                } ?: A0(context.getString(R.string.chucker_body_empty))
            } ?: A0(context.getString(R.string.chucker_body_omitted))
        }
    }
}
