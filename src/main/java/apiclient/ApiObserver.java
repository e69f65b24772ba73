/*
 * Adapts RxJava callbacks to three hooks: each item goes to onSuccess, an error's message goes to
 * onFailure, and onFinish runs after either completion or an error. release disposes the
 * subscription only while it is still active.
 */
package apiclient;

import retrofit2.HttpException;

import io.reactivex.rxjava3.observers.DisposableObserver;

public abstract class ApiObserver<M> extends DisposableObserver<M> {

    public abstract void onSuccess(M m);

    public abstract void onFailure(String string);

    public abstract void onFinish();

    @Override
    public void onComplete() {
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof HttpException) {
            onFailure(((HttpException) e).getMessage());
        } else {
            // getMessage may return null, so onFailure can receive null.
            onFailure(e.getMessage());
        }
        onFinish();
    }

    @Override
    public void onNext(M m) {
        onSuccess(m);
    }

    public void release() {
        try {
            if(!this.isDisposed()){
                this.dispose();
            }
        } catch (Exception e){
            e.printStackTrace();;
        }
    }
}
