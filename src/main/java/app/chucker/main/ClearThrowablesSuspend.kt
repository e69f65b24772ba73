/*
 * Clears stored throwables with deleteAll on the DAO reached through o_2.f, throwing
 * IllegalStateException when o_2.f is null.
 */
package app.chucker.main

import androidx.activity.o_2

suspend fun clearThrowables() {
    (o_2.f ?: throw IllegalStateException(
        "You can't access the throwable repository if you don't initialize it!"
    )).database.throwableDao().deleteAll()
}
