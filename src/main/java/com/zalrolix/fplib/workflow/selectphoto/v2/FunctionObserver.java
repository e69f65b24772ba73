/*
 * Adapts a Kotlin one-argument function to a LiveData Observer, passing each changed value
 * straight to the callback and dropping its return value.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class FunctionObserver implements Observer{
    public final Function1 callback;

    public FunctionObserver(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object obj) {
        this.callback.invoke(obj);
    }
}
