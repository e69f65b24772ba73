/*
 * Reacts to the end of a future for previewView. Either outcome resets its e field to null. A
 * failure also unregisters each pending capture callback from the camera element and empties the
 * list.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import app.callback.DescriptionDialog;
import app.ui.CaptureCallback;
import app.ui.LayoutElement;
import futures.FutureCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListenerCleanupCallback implements FutureCallback {
    public final DescriptionDialog camera;
    public final List pending;
    public final androidx.camera.view.a_2 previewView;

    public ListenerCleanupCallback(androidx.camera.view.a_2 previewSession, ArrayList arrayList, LayoutElement layoutElement) {
        this.previewView = previewSession;
        this.pending = arrayList;
        this.camera = layoutElement;
    }

    @Override // futures.FutureCallback
    public final void onFailure(@NonNull Throwable th) {
        this.previewView.e = null;
        List list = this.pending;
        // With no pending callbacks there is nothing to remove, so the method returns early.
        if (list.isEmpty()) {
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((LayoutElement) this.camera).removeCaptureCallback((CaptureCallback) it.next());
        }
        // The list is the caller's own object, so clearing it here also empties it for the caller.
        list.clear();
    }

    @Override // futures.FutureCallback
    public final void onSuccess(Object obj) {
        // The Void result carries nothing; success only resets e.
        Void voidR = (Void) obj;
        this.previewView.e = null;
    }
}
