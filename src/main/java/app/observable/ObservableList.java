package app.observable;

import java.util.List;

/**
 * A list that reports its changes to {@link OnListChangedCallback}s through {@link ListChangeRecords}.
 */
public interface ObservableList<T> extends List<T> {

    /**
     * Receives the kind of each change; ListChangeRecords picks the method.
     */
    abstract class OnListChangedCallback {
        public abstract void onChanged();

        public abstract void onItemRangeChanged();

        public abstract void onItemRangeInserted();

        public abstract void onItemRangeMoved();

        public abstract void onItemRangeRemoved();
    }
}
