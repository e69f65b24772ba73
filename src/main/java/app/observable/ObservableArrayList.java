/*
 * Copy-on-write list that reports structural changes to callbacks held in its ListChangeRecords
 * registry. The overridden mutators are synchronized on the list, make the change through the
 * superclass, then take a pooled change record, notify under the registry's lock with a code (1
 * set, 2 insert, 4 remove) and release the record. Notification runs on the mutating thread after
 * the change is already visible to readers.
 */
package app.observable;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ObservableArrayList<T> extends CopyOnWriteArrayList<T> implements ObservableList<T> {
    /**
     * Transient and not restored by deserialization, which leaves it null; every notifying method
     * checks for null before use.
     */
    public transient ListChangeRecords observers;

    {
        observers = new ListChangeRecords();
    }

    /**
     * 添加元素并发出插入通知
     *
     * @param element the element to be appended
     */
    @Override
    public synchronized boolean add(T element) {
        super.add(element);
        // The new element sits at the last index, so adding to a list of 3 items reports an
        // insertion at position 3 with count 1.
        dispatchChange(size() - 1, 1);
        return true;
    }

    /**
     * 发出插入通知
     */
    public void dispatchChange(int start, int count) {
        // The record goes back to the pool inside the same lock right after notifying, so a later
        // change may reuse it.
        final ListChangeRecords registry = this.observers;
        if (registry != null) {
            final ListChangeRecords.ChangeRecord change = ListChangeRecords.obtain(start, count);
            synchronized (registry) {
                registry.notifyChanged(2, this, change);
                ListChangeRecords.pool.release(change);
            }
        }
    }

    /**
     * 批量添加元素并发出插入通知
     *
     * @param c collection containing elements to be added to this list
     */
    @Override
    public synchronized boolean addAll(Collection<? extends T> c) {
        final int oldSize = size();
        // oldSize is read first so the range starts at the first appended element: appending 2
        // items to a list of 5 reports position 5, count 2. An empty collection adds nothing and
        // sends no event.
        final boolean added = super.addAll(c);
        if (added) {
            dispatchChange(oldSize, size() - oldSize);
        }
        return added;
    }

    /**
     * 移除元素
     */
    @Override
    public synchronized boolean remove(Object o) {
        int index = indexOf(o);
        if (index >= 0) {
            // Delegates to remove(int), which sends the removal event; reentering this list's
            // monitor from the same thread is allowed.
            remove(index);
            return true;
        }
        return false;
    }

    /**
     * 清除所有元素 list发通知
     */
    @Override
    public synchronized void clear() {
        final int oldSize = size();
        super.clear();
        // Clearing an already empty list sends nothing; otherwise one removal record covers
        // positions 0 through oldSize - 1.
        if (oldSize != 0) {
            final ListChangeRecords registry = this.observers;
            if (registry != null) {
                final ListChangeRecords.ChangeRecord change = ListChangeRecords.obtain(0, oldSize);
                synchronized (registry) {
                    registry.notifyChanged(4, this, change);
                    ListChangeRecords.pool.release(change);
                }
            }
        }
    }

    /**
     * 删除index位置的元素
     *
     * @param index 位置索引
     */
    @Override
    public synchronized T remove(int index) {
        T result = super.remove(index);
        final ListChangeRecords registry = this.observers;
        if (registry != null) {
            final ListChangeRecords.ChangeRecord change = ListChangeRecords.obtain(index, 1);
            synchronized (registry) {
                registry.notifyChanged(4, this, change);
                ListChangeRecords.pool.release(change);
            }
        }
        return result;
    }

    /**
     * 修改索引上的元素
     *
     * @param index   位置索引
     * @param element 元素
     */
    @Override
    public synchronized T set(int index, T element) {
        // The superclass throws for an out-of-range index before any notification is sent.
        T result = super.set(index, element);
        final ListChangeRecords registry = this.observers;
        if (registry != null) {
            final ListChangeRecords.ChangeRecord change = ListChangeRecords.obtain(index, 1);
            synchronized (registry) {
                registry.notifyChanged(1, this, change);
                ListChangeRecords.pool.release(change);
            }
        }
        return result;
    }

    /**
     * 插入索引位置
     *
     * @param index   位置索引
     * @param element 元素
     */
    @Override
    public synchronized void add(int index, T element) {
        super.add(index, element);
        this.dispatchChange(index, 1);
    }

    /**
     * 插入某个位置
     *
     * @param index      位置索引
     * @param collection 集合
     */
    @Override
    public synchronized boolean addAll(int index, Collection<? extends T> collection) {
        boolean result = super.addAll(index, collection);
        if (result) {
            // The count is the argument collection's size, read after the add succeeded.
            this.dispatchChange(index, collection.size());
        }
        return result;
    }
}
