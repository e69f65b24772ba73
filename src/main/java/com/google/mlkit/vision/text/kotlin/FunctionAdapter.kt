/*
 * Wraps a single (Any?) -> Any? lambda so it can act as a Play services task completion listener,
 * an RxJava Consumer and an RxJava Function. kind picks a branch, but every branch calls the same
 * lambda with the incoming value.
 */
package com.google.mlkit.vision.text.kotlin

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

class FunctionAdapter(val kind: Int, val function: (Any?) -> Any?) :
    OnCompleteListener<Any?>, Consumer<Any>, Function<Any, Any> {
    override fun onComplete(task: Task<Any?>) = handleTaskComplete(function, task)
    override fun accept(t1: Any) {
        when(kind) {
            1 -> {
                function(t1)
            }

            3 -> {
                function(t1)
            }

            else -> {
                function(t1)
            }
        }
    }

    override fun apply(t1: Any): Any {
        when (kind) {
            2 -> {
                // The lambda's result is asserted non-null, so a lambda returning null makes apply
                // throw NullPointerException.
                return function(t1)!!
            }

            else -> {
                return function(t1)!!
            }
        }
    }

}
