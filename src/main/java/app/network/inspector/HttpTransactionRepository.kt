/*
 * Contract for observing, searching, listing and clearing recorded HTTP transactions, using
 * LiveData for observation and suspend calls for bulk work.
 */
package app.network.inspector

import androidx.lifecycle.LiveData
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction

interface HttpTransactionRepository {
    fun observeTransactions(): LiveData<List<HttpTransaction>>

    fun observeTransaction(transactionId: Long): LiveData<HttpTransaction>

    suspend fun clearTransactions()

    fun searchTransactions(key: String, value: String): LiveData<HttpTransaction>

    suspend fun getTransactions(): List<HttpTransaction>
}
