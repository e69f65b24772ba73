/*
 * Generic callback list that lets callbacks be removed while a notification is running. Removal
 * during dispatch marks an index instead of deleting it; notifyChanged counts nesting in
 * iterationDepth, skips marked entries, and when the outermost call finishes it deletes marked
 * items from the highest index down. Marks for indices 0 to 63 live in flags and later blocks of
 * 64 in bits; each call goes through the handler, which turns the event code into a callback call.
 */
package app.observable;

import java.util.ArrayList;

/**
 * 回调列表，通知期间的移除会延迟到通知结束后执行
 *
 * @param <C> 回调类型
 * @param <T> 被观察对象类型
 * @param <A> 附加参数类型
 */
public class ObserverList<C, T, A> implements Cloneable {
    // 每个long保存的标记位数
    private static final int DATA_LENGTH = 64;
    public ArrayList<C> items = new ArrayList<>();
    /**
     * Nesting count of running notifications; while it is above zero, removals must be marked
     * rather than performed.
     */
    public int iterationDepth;
    public long flags = 0L;
    /**
     * bits[k] holds marks for indices 64*(k+1) through 64*(k+1)+63 and stays null until an index
     * of 64 or more is marked.
     */
    public long[] bits;

    public final Dispatcher<C, T, A> handler;

    public ObserverList(Dispatcher<C, T, A> dispatcher) {
        this.handler = dispatcher;
    }

    /**
     * 复制未被标记移除的回调
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        synchronized (this) {
            ObserverList<C, T, A> clone;
            try {
                clone = (ObserverList<C, T, A>) super.clone();
                // The copy starts with no marks and depth 0 and keeps only unmarked callbacks, so
                // a clone taken mid-notification already reflects pending removals.
                clone.flags = 0L;
                clone.bits = null;
                clone.iterationDepth = 0;
                clone.items = new ArrayList<>();
                for (int i = 0, limit = this.items.size(); i < limit; i++) {
                    if (!this.isMarked(i)) {
                        clone.items.add(this.items.get(i));
                    }
                }
                return clone;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 判断是否marked
     */
    public final boolean isMarked(int index) {
        if (index < DATA_LENGTH) {
            return (flags & (1L << index)) != 0;
        } else {
            long[] b = this.bits;
            if (b == null)
                return false;
            // Index 130 maps to bits[130 / 64 - 1] = bits[1], bit 130 % 64 = 2; a null or too
            // short array means the index was never marked.
            final int arrayIndex = index / DATA_LENGTH - 1;
            if (arrayIndex >= b.length)
                return false;
            return (b[arrayIndex] & (1L << (index % DATA_LENGTH))) != 0;
        }
    }

    /**
     * 通知所有未被标记移除的回调，结束后移除被标记的回调
     *
     * @param what   变化类型
     * @param detail 附加参数
     */
    public final synchronized void notifyChanged(int what, T t, A detail) {
        // The size captured here bounds only the tail range that lies beyond the blocks covered by
        // flags and bits.
        int currentIteration = this.items.size();
        ++this.iterationDepth;
        final int remainderIndex = this.bits == null ? -1 : this.bits.length - 1;
        // With bits of length 1, the recursion covers 0 to 63 through flags and 64 to 127 through
        // bits[0], then dispatchRange continues from (0 + 2) * 64 = 128 with a zero mask, since no
        // marks exist there.
        dispatchRecursive(t, what, remainderIndex, detail);
        dispatchRange(t, what, detail, (remainderIndex + 2) * DATA_LENGTH, currentIteration, 0L);
        --this.iterationDepth;
        // Only the outermost call compacts, because deleting during a nested call would shift
        // indices that the outer loop is still walking.
        if (this.iterationDepth == 0) {
            if (this.bits != null) {
                for (int i = this.bits.length - 1; i >= 0; --i) {
                    final long removedBits = this.bits[i];
                    if (removedBits != 0) {
                        final int startIndex = (i + 1) * DATA_LENGTH;
                        long removeBit = 0x8000000000000000L;
                        // Each block is walked from its top index down with a mask starting at the
                        // sign bit, so deleting item j never shifts a lower index that is still
                        // marked.
                        for (int j = startIndex + DATA_LENGTH - 1; j >= startIndex; --j) {
                            if ((removedBits & removeBit) != 0) {
                                this.items.remove(j);
                            }
                            removeBit = removeBit >>> 1;
                        }
                        this.bits[i] = 0L;
                    }
                }
            }
            if (this.flags != 0) {
                long bit = 0x8000000000000000L;
                // Same top-down deletion for the first block, indices 63 to 0.
                for (int i = DATA_LENGTH - 1; i >= 0; --i) {
                    if ((this.flags & bit) != 0) {
                        this.items.remove(i);
                    }
                    bit = bit >>> 1;
                }
                this.flags = 0L;
            }
        }
    }

    /**
     * Bit 0 of mask corresponds to index begin; a set bit skips that callback.
     */
    public final void dispatchRange(T t, int what, A detail, int begin, int end, long mask) {
        long bit = 1;
        for (int i = begin; i < end; i++) {
            if ((mask & bit) == 0) {
                this.handler.dispatch(what, this.items.get(i), t, detail);
            }
            bit <<= 1;
        }
    }

    /**
     * Recursing down to -1 before dispatching sends blocks in ascending order: the flags block
     * first, then bits[0], bits[1] and so on.
     */
    public final void dispatchRecursive(T t, int what, int index, A detail) {
        if (index < 0) {
            dispatchRange(t, what, detail, 0, Math.min(DATA_LENGTH, this.items.size()), this.flags);
        } else {
            final long bit = this.bits[index];
            final int startIndex = (index + 1) * DATA_LENGTH;
            final int endIndex = Math.min(this.items.size(), DATA_LENGTH + startIndex);
            dispatchRecursive(t, what, index - 1, detail);
            dispatchRange(t, what, detail, startIndex, endIndex, bit);
        }
    }

    public final void markRemoved(int index) {
        if (index < DATA_LENGTH) {
            this.flags |= 1L << index;
        } else {
            final int arrayIndex = index / DATA_LENGTH - 1;
            if (this.bits == null) {
                // The array is sized from items.size() / 64, so 130 items give 2 slots covering
                // indices 64 to 191.
                this.bits = new long[this.items.size() / DATA_LENGTH];
            } else if (this.bits.length <= arrayIndex) {
                final long[] newBits = new long[this.items.size() / DATA_LENGTH];
                //noinspection SuspiciousSystemArraycopy
                System.arraycopy(this.bits, 0, newBits, 0, this.bits.length);
                this.bits = newBits;
            }
            this.bits[arrayIndex] |= 1L << (index % DATA_LENGTH);
        }
    }

    /**
     * 回调分发器，dispatch方法会传入 type
     *
     * @param <C> 回调类型
     * @param <T> 被观察对象类型
     * @param <A> 附加参数类型
     */
    public static abstract class Dispatcher<C, T, A> {
        /**
         * what is the event code passed to notifyChanged, and arg is its detail value, which may
         * be null.
         */
        public abstract void dispatch(int what, C callback, T observable, A arg);
    }
}
