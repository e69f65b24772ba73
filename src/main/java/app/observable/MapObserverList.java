/*
 * Callback registry for observable maps: its dispatcher ignores the event code and argument and
 * calls onMapChanged with the sender, so listeners see every map change the same way.
 */
package app.observable;

public final class MapObserverList extends ObserverList<ObservableMap.OnMapChangedCallback, ObservableMap, Object> {

    public static Dispatcher<ObservableMap.OnMapChangedCallback, ObservableMap, Object> sNotifiers =
            new Dispatcher<ObservableMap.OnMapChangedCallback, ObservableMap, Object>() {
                @Override
                public void dispatch(int what, ObservableMap.OnMapChangedCallback callback, ObservableMap sender, Object arg) {
                    callback.onMapChanged(sender);
                }
            };

    public MapObserverList() {
        super(sNotifiers);
    }

}
