/*
 * Callback that receives a Disposable through its single accept method.
 */
package app.rx.disposable;

import io.reactivex.disposables.Disposable;

public interface DisposableListener {
  void accept(Disposable disposable);
}
