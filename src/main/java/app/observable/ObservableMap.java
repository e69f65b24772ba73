package app.observable;

import java.util.Map;

/**
 * Implementations decide which mutations notify. ObservableHashMap notifies on put, remove and a
 * non-empty clear.
 */
public interface ObservableMap<K, V> extends Map<K,V> {
    /**
     * Handle {@link ObservableMap} change notifications.
     * <p/>
     *
     * @param <T> The type of the Map.
     * @param <K> The type of the Key.
     * @param <V> The type of the Value.
     */
    public abstract static class OnMapChangedCallback<T extends ObservableMap<K, V>, K, V> {
        /**
         * Callback to receive changes.
         *
         * @param sender The changing dictionary.
         */
        public abstract void onMapChanged(ObservableMap sender);
    }

    /**
     * Add a callback so that whenever the map changes, the
     * callback will be called. Make sure {@link #removeOnMapChangedCallback} is called when
     * the callback is no longer needed to prevent a memory leak.
     *
     * @param callback The callback to notify.
     */
    void addOnMapChangedCallback(OnMapChangedCallback callback);

    /**
     * Removes a callback from those that will be called when the map changes.
     *
     * @param callback The callback to remove.
     */
    void removeOnMapChangedCallback(OnMapChangedCallback callback);
}
