/*
 * Binds a log context map to the current thread only. Null removes the binding, and otherwise
 * thread_id and thread_name are written into the given map before it is stored.
 */
package app.logging;

import logging.LogContextHolder;
import logging.LogContextMap;

public class RequestLogContext {
    public static void setRequestContext(LogContextMap logContextMap) {
        LogContextHolder logContextHolder = LogContextHolder.INSTANCE;
        if (logContextMap == null) {
            logContextHolder.threadLocal.remove();
            return;
        }
        logContextMap.put("thread_id", String.valueOf(Thread.currentThread().getId()));
        logContextMap.put("thread_name", Thread.currentThread().getName());
        logContextHolder.threadLocal.set(logContextMap);
    }
}
