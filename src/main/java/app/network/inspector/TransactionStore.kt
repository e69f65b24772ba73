package app.network.inspector

import c3.u_2
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction

interface TransactionStore {

    fun observeTransactions(): u_2<List<HttpTransaction>>

    /**
     * The element type is nullable, so consumers must handle a missing transaction.
     */
    fun observeTransaction(transactionId: Long): u_2<HttpTransaction?>

    suspend fun clearTransactions()
}
