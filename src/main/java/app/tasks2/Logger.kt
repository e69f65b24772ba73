/*
 * Sends tagged log messages to Android Logcat, filtered by a minimum priority. Callers get the
 * shared logger through Logger.get(), which calls the holder's synchronized getInstance. On first
 * use that method creates a LogcatLogger at Log.DEBUG unless instance is already set, then returns
 * whatever instance holds. Each LogcatLogger method puts the current thread's name in brackets
 * before the message and skips the call when level is above that method's Log priority. It passes
 * only the first throwable to Logcat.
 */
package app.tasks2

import android.util.Log

abstract class Logger(val level: Int) {
    abstract fun error(tag: String, message: String, vararg throwables: Throwable)
    abstract fun warning(tag: String, message: String, vararg throwables: Throwable = arrayOf())
    abstract fun info(tag: String, message: String, vararg throwables: Throwable = arrayOf())
    abstract fun debug(tag: String, message: String, vararg throwables: Throwable = arrayOf())

    class LoggerHolder {
        // Synchronized on the holder, so concurrent first calls create only one default logger.
        @Synchronized
        fun getInstance() : Logger {
            if (instance == null)
                instance = LogcatLogger(Log.DEBUG)

            return instance!!
        }
    }

    companion object {
        val holder = LoggerHolder()
        /**
         * Public and writable, so a logger assigned before the first get() is used in place of the
         * Logcat default.
         */
        var instance : Logger? = null

        @JvmStatic
        fun get(): Logger = holder.getInstance()
    }

    class LogcatLogger(level : Int) : Logger(level) {
        override fun error(tag: String, message: String, vararg throwables: Throwable) {
            val formatted = "[${Thread.currentThread().name}] $message"
            // Levels use the android.util.Log constants, so a logger at Log.INFO skips debug calls
            // (INFO 4 > DEBUG 3) but still logs info, warning and error.
            if (level > Log.ERROR) return

            if (throwables.isNotEmpty())
                Log.e(tag, formatted, throwables[0])
            else
                Log.e(tag, formatted)
        }

        override fun warning(tag: String, message: String, vararg throwables: Throwable) {
            val formatted = "[${Thread.currentThread().name}] $message"

            if (level > Log.WARN) return

            if (throwables.isNotEmpty())
                Log.w(tag, formatted, throwables[0])
            else
                Log.w(tag, formatted)
        }

        override fun info(tag: String, message: String, vararg throwables: Throwable) {
            val formatted = "[${Thread.currentThread().name}] $message"

            if (level > Log.INFO) return

            if (throwables.isNotEmpty())
                Log.i(tag, formatted, throwables[0])
            else
                Log.i(tag, formatted)
        }

        override fun debug(tag: String, message: String, vararg throwables: Throwable) {
            val formatted = "[${Thread.currentThread().name}] $message"

            if (level > Log.DEBUG) return

            if (throwables.isNotEmpty())
                Log.d(tag, formatted, throwables[0])
            else
                Log.d(tag, formatted)
        }
    }
}
