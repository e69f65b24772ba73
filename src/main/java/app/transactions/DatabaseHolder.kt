/*
 * Wraps one ChuckerDatabase in a read-only property.
 */
package app.transactions

import com.chuckerteam.chucker.internal.data.room.ChuckerDatabase

class DatabaseHolder(val database: ChuckerDatabase)
