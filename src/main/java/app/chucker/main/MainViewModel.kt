/*
 * Gives a screen LiveData lists of transactions and throwables. Writing searchQuery makes
 * switchMap replace the transactions source with a new query result. o_2.f must be set before
 * construction, and o_2.d before transactions is first observed.
 */
package app.chucker.main

import android.text.TextUtils

import androidx.activity.o_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import entity.ThrowableTuple
import entity.TransactionTuple

internal class MainViewModel : ViewModel() {
    val searchQuery = MutableLiveData("")
    /**
     * The lambda first runs once observed, because searchQuery starts as "", so a blank query
     * shows the full list.
     */
    val transactions: LiveData<List<TransactionTuple>> = Transformations.switchMap(searchQuery) { query ->
        val repository = o_2.d
            ?: throw IllegalStateException("You can't access the transaction repository if you don't initialize it!")
        if (query.isNullOrBlank()) {
            repository.database.transactionDao().getAll()
        } else {
            // An all-digit query is matched against the response code, anything else against the path
            if (TextUtils.isDigitsOnly(query)) {
                // For example "404" calls search("404", "").
                repository.search(query, "")
            } else {
                // For example "users" calls search("", "users").
                repository.search("", query)
            }
        }
    }
    val throwables: LiveData<List<ThrowableTuple>> = (o_2.f
        ?: throw IllegalStateException("You can't access the throwable repository if you don't initialize it!"))
        .database.throwableDao().getAll()
}
