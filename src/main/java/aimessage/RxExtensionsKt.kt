package aimessage

// Runs the upstream on the io scheduler and delivers results on the main thread
fun <T : Any> io.reactivex.rxjava3.core.Observable<T>.async(): io.reactivex.rxjava3.core.Observable<T> {
    // observeOn affects only the operators after it, so everything chained after async() runs on
    // the main thread.
    return subscribeOn(
        io.reactivex.rxjava3.schedulers.Schedulers.io()
    ).observeOn(
       io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
    )
}
