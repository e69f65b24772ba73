package app.collector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The DataCollector class is a singleton that holds the collector state and
 * notifies listeners about collector events.
 */
@SuppressWarnings("unused")
public final class DataCollector
{
    //--------------------
    // STATIC DATA
    //--------------------

    /**
     * The DataCollector class instance.
     */
    public static DataCollector instance;

    /**
     * A lock object to use for synchronization.
     */
    public static final Object lock = new Object();

    //--------------------
    // MEMBER DATA
    //--------------------

    /**
     * The input context (i.e. activity) used by the collector.
     */
    public Context context = null;

    /**
     * The executor.
     */
    public ExecutorService executor = null;

    /**
     * The scheduled executor.
     */
    public ScheduledExecutorService scheduledExecutor = null;

    public String label;

    public int state;

    public int sessionMode = 0;

    public int logLevel = 1;

    //--------------------
    // CTOR
    //--------------------

    /**
     * Instantiates a new DataCollector object for the singleton instance.
     */
    public DataCollector()
    {
        // Tasks submitted here run one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    //--------------------
    // ENUMERATIONS
    //--------------------

    /**
     * Error codes reported by the collector.
     */
    @SuppressWarnings("unused")
    public enum ErrorCode
    {
        NO_NETWORK(0, "No network"),
        INVALID_ENVIRONMENT(1, "Invalid Environment"),
        INVALID_MERCHANT(2, "Invalid Merchant ID"),
        INVALID_SESSION(3, "Invalid Session ID"),
        RUNTIME_FAILURE(4, "Runtime Failure"),
        VALIDATION_FAILURE(5, "Validation Failure"),
        TIMEOUT(6, "Timeout"),
        CONTEXT_NOT_SET(7, "Context Not Set");

        /**
         * Codes are set explicitly rather than taken from ordinal(), so reordering the constants
         * does not change them.
         */
        public final int code;
        public final String message;

        /** Constructor */
        ErrorCode(int code, String message)
        {
            this.code = code;
            this.message = message;
        }

        @Override
        public final String toString()
        {
            // For example, TIMEOUT prints as "6: Timeout".
            return (code + ": " + message);
        }
    }

    //--------------------
    // INTERFACES
    //--------------------

    /**
     * The Callback2 interface marks a listener for collector results.
     */
    @SuppressWarnings({ "EmptyMethod", "unused" })
    public interface Callback2
    {
    }

    //--------------------------------------------------------------------------------
    //
    // CALLBACKS
    //
    //--------------------------------------------------------------------------------

    /**
     * Notify a listener on the main thread.
     *
     * @param callback   the caller
     * @param errCode    the error code
     * @param collector  the collector
     * @param arg1       first param.
     * @param arg2       second param.
     * @param arg3       third param.
     */
    public static void notifyListener(final Callback2 callback,
                                      final ErrorCode errCode, final DataCollector collector,
                                      final Boolean arg1, final Object arg2, final String arg3)
    {
        // A null callback is skipped silently, and nothing is posted.
        if (callback != null)
        {
            // The runnable is queued on the main looper, so the listener runs on the UI thread
            // later, after this method has already returned to the caller, whatever thread that
            // is.
            new Handler(Looper.getMainLooper()).post(new NotifyListenerRunnable(callback, errCode, collector, arg1, arg2, arg3));

        }
    }

    /**
     * Send a debug message to the listener via reflection.
     *
     * @param callback  the caller
     * @param  msg      the message to be sent to the caller
     */
    public static void sendDebugMessage(final Object callback, final String msg)
    {
        if (callback == null)
        {
            // Error - parameter not set
            return;
        }

        //
        // Invoke the listener's collectorDebugMessage method.
        //
        try
        {
            // getDeclaredMethod searches only the callback's own class, so a collectorDebugMessage
            // inherited from a superclass is not found.
            final Method method = callback.getClass().getDeclaredMethod("collectorDebugMessage", String.class);
            // Needed so a private or package-private collectorDebugMessage can still be invoked.
            method.setAccessible(true);
            method.invoke(callback, msg);
        }
        catch (Exception ex) {
            // Any failure is only logged: a missing method, or an exception thrown by the listener
            // itself, which arrives wrapped and may have a null message.
            Log.d("DataCollector", String.format("Exception: %s", ex.getMessage()));
        }
    }

    //--------------------------------------------------------------------------------
    //
    // FINAL METHODS
    //
    //--------------------------------------------------------------------------------

    /**
     * Get the (single) data collector object instance, creating it if needed.
     *
     * @return  the data collector object
     */
    public static DataCollector getInstance()
    {
        // Created on the first call; later calls return the same object.
        if (instance == null)
        {
            instance = new DataCollector();
        }

        return instance;
    }
}
