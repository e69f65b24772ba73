/*
 * Builds the process-wide main-thread dispatcher from an asynchronous Handler on the main Looper.
 * asHandler picks a way to create that Handler by API level, using reflection to reach async
 * creation.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object MainHandlers {

    val mainDispatcher: HandlerDispatcherBase?

    init {
        // Any exception while creating the handler, including reflective lookup failures from
        // asHandler, leaves mainDispatcher null instead of failing object initialization.
        mainDispatcher = try {
            HandlerDispatcher(asHandler(Looper.getMainLooper(), true))
        } catch (t: Throwable) {
            null
        }
    }

    fun asHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            if (Build.VERSION.SDK_INT >= 28) {
                // Handler.createAsync is looked up reflectively on API 28+.
                val createAsync = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                // createAsync is static, so it is invoked with a null receiver.
                return createAsync.invoke(null, looper) as Handler
            }
            val constructor: Constructor<Handler>
            try {
                // Below API 28 try the hidden async constructor.
                constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
            } catch (ignored: NoSuchMethodException) {
                // Fall back to a normal Handler if the hidden constructor is missing.
                return Handler(looper)
            }
            // A null callback plus true for the async flag gives a Handler whose messages are
            // asynchronous.
            return constructor.newInstance(looper, null, true)
        }
        // With async false, a plain Handler on the given looper is returned at every API level.
        return Handler(looper)
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
