/*
 * Declares a Room database of chat messages with one DAO, and builds one shared instance when the
 * companion loads.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database

import androidx.room.Room
import androidx.room.RoomDatabase
import app.chatgpt.ChatGPTMessageDao
import app.core3.AppState

abstract class ChatGPTMessageDatabase : RoomDatabase() {
    abstract fun getMessageDao(): ChatGPTMessageDao

    companion object {
        @JvmField
        val instance: ChatGPTMessageDatabase = run {
            val sb = StringBuilder()
            sb.append(AppState.getAppName().code)
            sb.append("-ChatGPTMessage-db")

            Room.databaseBuilder(
                AppState.getApplication(),
                ChatGPTMessageDatabase::class.java,
                sb.toString()
            ).build()
        }
    }
}
