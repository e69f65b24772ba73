package app.chatgpt3

import app.common.MathUtils
import fq.m_2
import fq.s_2
import fq.v_2

/**
 * Work runs on the io scheduler; callbacks arrive on the main thread.
 */
fun <T> v_2<T>.async(): v_2<T> = subscribeOn(dr.a_2.io()).observeOn(eq.b_2.mainThread())

fun <T> m_2<T>.async(): m_2<T> = subscribeOn(dr.a_2.io()).observeOn(eq.b_2.mainThread())

fun <T> async(): s_2<T, T> = MathUtils()
