/*
 * Run upstream work on the Rx io scheduler and deliver results on the Android main thread, for
 * Single and Observable, plus a transformer for compose and a Single variant that Java sees as
 * asyncSingle.
 */
package app.chatgpt3

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Single

fun <T : Any> Single<T>.async(): Single<T> = subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.async(): Observable<T> = subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())

fun <T : Any> async(): ObservableTransformer<T, T> = ObservableTransformer { it.async() }

@JvmName("asyncSingle")
fun <T : Any> async(single: Single<T>): Single<T> = single.async()
