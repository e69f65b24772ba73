/*
 * Builds one shareable text for a list of transactions by formatting each one without the full URL
 * and joining them. Prefix, separator and postfix each sit on their own line. Two transactions
 * give prefix, first, separator, second, postfix, and an empty list gives only the prefix and
 * postfix.
 */
package share

import android.content.Context
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction
import com.zalrolix.fpuk.R
import app.bytes.c_2

internal class HttpTransactionListText(transactions: List<HttpTransaction>) : Sharable {

    private val transactions = ArrayList<HttpTransactionText>()

    init {
        transactions.mapTo(this.transactions) { HttpTransactionText(it, false) }
    }

    override fun toSharableText(context: Context): c_2 {
        return c_2().apply {
            A0(
                transactions.joinToString(
                    prefix = "${context.getString(R.string.chucker_export_prefix)}\n",
                    separator = buildString {
                        append('\n')
                        append(context.getString(R.string.chucker_export_separator))
                        append('\n')
                    },
                    postfix = buildString {
                        append('\n')
                        append(context.getString(R.string.chucker_export_postfix))
                        append('\n')
                    }) {
                    it.toSharableUtf8Content(context)
                }
            )
        }
    }
}
