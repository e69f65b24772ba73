/*
 * Fixed two-slot array of disposables updated by compare-and-set. Disposing puts the DISPOSED
 * marker in every slot and disposes what was there, while isDisposed reads only slot 0.
 */
package app.rx.disposable;

import java.util.concurrent.atomic.AtomicReferenceArray;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class DisposableArray extends AtomicReferenceArray<Disposable> implements Disposable {

  private static final long serialVersionUID = 2746389416410565408L;

  public DisposableArray() {
    super(2);
  }

  /**
   * Retries until its compare-and-set wins, then disposes the old value if any. If the slot
   * already holds DISPOSED, newValue is disposed and false is returned. The index must be 0 or 1.
   */
  public boolean replace(int index, Disposable newValue) {
    for (;;) {
      Disposable current = get(index);
      if (current == DisposableHelper.DISPOSED) {
        newValue.dispose();
        return false;
      }
      if (compareAndSet(index, current, newValue)) {
        if (current != null) {
          current.dispose();
        }
        return true;
      }
    }
  }

  @Override
  public boolean isDisposed() {
    return get(0) == DisposableHelper.DISPOSED;
  }

  @Override
  public void dispose() {
    if (get(0) != DisposableHelper.DISPOSED) {
      int n = length();
      for (int i = 0; i < n; i++) {
        Disposable d = get(i);
        if (d != DisposableHelper.DISPOSED) {
          // getAndSet hands each previous value to exactly one caller, so it is disposed once even
          // when dispose calls race.
          d = getAndSet(i, DisposableHelper.DISPOSED);
          if (d != DisposableHelper.DISPOSED && d != null) {
            d.dispose();
          }
        }
      }
    }
  }
}
