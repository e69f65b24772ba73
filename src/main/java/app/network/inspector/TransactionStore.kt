/*
 * Smaller contract for observing and clearing HTTP transactions; a single lookup may yield null.
 */
package app.network.inspector

import androidx.lifecycle.LiveData
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction

interface TransactionStore {

    fun observeTransactions(): LiveData<List<HttpTransaction>>

    fun observeTransaction(transactionId: Long): LiveData<HttpTransaction?>

    suspend fun clearTransactions()
}
