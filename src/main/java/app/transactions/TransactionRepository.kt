/*
 * Queries the Chucker database for transaction lists by code prefix and path substring, and for
 * single transactions by id.
 */
package app.transactions

import androidx.lifecycle.LiveData
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction
import com.chuckerteam.chucker.internal.data.room.ChuckerDatabase
import model.HttpTransactionTuple
import share.distinctUntilChanged

class TransactionRepository(val database: ChuckerDatabase) {

    /**
     * Search for [HttpTransactionTuple] concatenating the given [code] wildcard ([code]%).
     */
    fun search(code: String, path: String): LiveData<List<HttpTransactionTuple>> {
        // An empty path becomes "%", which matches any path. For example, code "40" and path
        // "login" become "40%" and "%login%".
        val s = if (path.isNotEmpty()) "%$path%" else "%"
        return database.b().d("$code%", s)
    }

    fun getTransaction(transactionId: Long): LiveData<HttpTransaction> {
        // The lambda returns true when old is null or has the same content as new.
        return database.b().a(transactionId)
            .distinctUntilChanged { old, new ->
                old == null || old.hasTheSameContent(new)
            }
    }
}
