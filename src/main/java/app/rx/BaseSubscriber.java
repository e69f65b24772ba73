package app.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's Rx observers (see DownloadSubscriber): subclasses handle onNext, onError and
 * onComplete; the subscription itself needs no handling.
 */
public abstract class BaseSubscriber<M> implements Observer<M> {
    @Override
    public void onSubscribe(Disposable d) {
    }
}
