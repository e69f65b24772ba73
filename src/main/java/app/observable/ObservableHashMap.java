/*
 * Concurrent hash map that notifies registered map callbacks after put, remove and clear, keeping
 * them in a lazily created MapObserverList. A callback removed during a notification is only
 * marked, and the registry drops it once the outermost notify call returns.
 */
package app.observable;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

public final class ObservableHashMap<K, V> extends ConcurrentHashMap<K, V> implements ObservableMap<K, V> {
    public transient MapObserverList observers;

    /**
     * 清空所有元素并通知观察者
     */
    @Override
    public void clear() {
        // An empty map is left alone and sends no event; the event uses code 0 with a null
        // argument.
        if (!this.isEmpty()) {
            super.clear();
            if (observers != null) {
                observers.notifyChanged(0, this, null);
            }
        }
    }

    @Override
    public void removeOnMapChangedCallback(ObservableMap.OnMapChangedCallback callback) {
        final MapObserverList registry = observers;
        if (registry != null) {
            synchronized (registry) {
                // With no notification running the callback is deleted at once; otherwise its last
                // occurrence is marked so the running dispatch loop keeps valid indices.
                if (registry.iterationDepth == 0) {
                    registry.items.remove(callback);
                } else {
                    final int index = registry.items.lastIndexOf(callback);
                    if (index >= 0) {
                        registry.markRemoved(index);
                    }
                }
            }
        }
    }

    @Override
    public void addOnMapChangedCallback(ObservableMap.OnMapChangedCallback callback) {
        synchronized (this) {
            if (observers == null) {
                // The registry is created under the map's own lock so two first registrations end
                // up sharing one instance.
                observers = new MapObserverList();
            }
        }
        final MapObserverList registry = observers;
        synchronized (registry) {
            if (callback == null) {
                throw new IllegalArgumentException("callback cannot be null");
            }
            int index = registry.items.lastIndexOf(callback);
            // A callback is added only if it is absent or its last copy is marked for removal, so
            // a duplicate registration is ignored.
            if (index < 0 || registry.isMarked(index)) {
                registry.items.add(callback);
            }
        }
    }

    @Override
    public V put(@NonNull K key, @NonNull V value) {
        final V oldValue = super.put(key, value);
        if (observers != null) {
            // The event fires even when put stored an equal value; ConcurrentHashMap rejects null
            // keys and values before this point.
            observers.notifyChanged(0, this, key);
        }
        return oldValue;
    }

    @Override
    public V remove(@NonNull Object key) {
        final V oldValue = super.remove(key);
        if (observers != null) {
            // The event fires even if the key was absent and nothing was removed.
            observers.notifyChanged(0, this, key);
        }
        return oldValue;
    }

}
