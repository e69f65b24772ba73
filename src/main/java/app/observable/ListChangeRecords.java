/*
 * Callback registry for observable lists, built on ObserverList with a dispatcher that maps an
 * event code to one list callback, plus a pool of reusable change records so a notification need
 * not allocate. Callers obtain a record, notify through the registry, then release the record back
 * to the pool.
 */
package app.observable;

import androidx.core.util.Pools;

public final class ListChangeRecords extends ObserverList<ObservableList.OnListChangedCallback, ObservableList, ListChangeRecords.ChangeRecord> {

    /**
     * Synchronized pool holding at most 10 released records; acquire returns null when it is
     * empty, which obtain handles by allocating a new record.
     */
    public static final Pools.SimplePool<ChangeRecord> pool = new Pools.SynchronizedPool<>(10);

    public static final class ChangeRecord {
        public int position;

    }

    // what: 1 修改, 2 插入, 3 移动, 4 删除, 其他 整体变化
    public static final Dispatcher<ObservableList.OnListChangedCallback, ObservableList, ChangeRecord> sNotifiers =
            new Dispatcher<ObservableList.OnListChangedCallback, ObservableList, ChangeRecord>() {
                @Override
                public void dispatch(int what, ObservableList.OnListChangedCallback callback, ObservableList sender, ChangeRecord arg) {
                    // The callbacks take no arguments, so neither the sender nor the change record
                    // reaches any listener.
                    switch (what) {
                        case 1:
                            callback.onItemRangeChanged();
                            break;
                        case 2:
                            callback.onItemRangeInserted();
                            break;
                        case 3:
                            callback.onItemRangeMoved();
                            break;
                        case 4:
                            callback.onItemRangeRemoved();
                            break;
                        default:
                            callback.onChanged();
                            break;
                    }
                }
            };

    public ListChangeRecords() {
        super(sNotifiers);
    }

    public static ChangeRecord obtain(int position, int count) {
        ChangeRecord rec = pool.acquire();
        // A pooled record still holds the position from its last use, so position is overwritten
        // on every path before the record is returned.
        final ChangeRecord changeRecord = rec == null ? new ChangeRecord() : rec;
        changeRecord.position = position;
        return changeRecord;
    }
}
