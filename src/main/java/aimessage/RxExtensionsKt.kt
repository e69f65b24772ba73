package aimessage

// Runs the upstream on the io scheduler and delivers results on the main thread
fun <T> fq.m_2<T>.async(): fq.m_2<T> {
    // observeOn affects only the operators after it, so everything chained after async() runs on
    // the main thread.
    return subscribeOn(
        dr.a_2.io()
    ).observeOn(
       eq.b_2.mainThread()
    )
}
