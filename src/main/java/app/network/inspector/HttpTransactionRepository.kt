package app.network.inspector

import c3.u_2
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction

/**
 * Unlike TransactionStore, single-transaction streams here are non-null, and search is offered.
 */
interface HttpTransactionRepository {
    fun observeTransactions(): u_2<List<HttpTransaction>>

    fun observeTransaction(transactionId: Long): u_2<HttpTransaction>

    suspend fun clearTransactions()

    fun searchTransactions(key: String, value: String): u_2<HttpTransaction>

    suspend fun getTransactions(): List<HttpTransaction>
}
