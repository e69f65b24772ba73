package app.observable;

import androidx.lifecycle.LiveData;

/**
 * A LiveData that republishes an ObservableMap whenever it changes.
 */
public final class ObservableMapLiveData extends LiveData<ObservableMap> {
    public final ObservableMap map;
    /**
     * One instance is kept so that onInactive() removes the same callback that onActive() added.
     */
    public final ObservableMap.OnMapChangedCallback callback = new ObservableMap.OnMapChangedCallback() {
        @Override
        public void onMapChanged(ObservableMap sender) {
            // Passes the changed map on to postValue.
            ObservableMapLiveData.this.postValue(sender);
        }
    };

    /**
     * Creates a LiveData that listens to an ObservableHashMap.
     *
     * @param map the map on which to listen.
     */
    public ObservableMapLiveData(final ObservableHashMap map) {
        this.map = map;
    }


    @Override
    public final void onActive() {
        // Registers the callback; each call should be matched by onInactive(), or the map keeps a reference
        // to this object.
        map.addOnMapChangedCallback(callback);
    }

    @Override
    public final void onInactive() {
        // Removes the callback; during a notification it is only marked and drops out once that
        // notification ends.
        map.removeOnMapChangedCallback(callback);
    }
}
