/*
 * Chains a future step: the incoming Void result is ignored, and the future from previewView.d.g()
 * is returned in its place.
 */
package app.callbacks;

import com.google.common.util.concurrent.ListenableFuture;

import futures.AsyncFunction;

public final class CloseFutureMapper implements AsyncFunction {
    public final androidx.camera.view.a_2 previewView;

    public CloseFutureMapper(androidx.camera.view.a_2 previewView) {
        this.previewView = previewView;
    }

    @Override
    public final ListenableFuture apply(Object obj) {
        androidx.camera.view.a_2 previewView = this.previewView;
        Void voidR = (Void) obj;
        return previewView.d.g();
    }
}
