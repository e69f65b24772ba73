/*
 * Clears stored transactions with deleteAll on the DAO reached through o_2.d, throwing
 * IllegalStateException when o_2.d is null.
 */
package app.chucker.main

import androidx.activity.o_2

suspend fun clearTransactions() {
    (o_2.d ?: throw IllegalStateException(
        "You can't access the transaction repository if you don't initialize it!"
    )).database.transactionDao().deleteAll()
}
