/*
 * Defers a refresh of the editor's low-resolution warning, reading the activity's current size key
 * and cart item when run.
 */
package com.alnoro.jallator.workflow.pages.edit;

public final class EditorRunnable implements Runnable {
    public final EditorActivity activity;

    public EditorRunnable(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.updateLowResolutionWarning(this.activity.sizeKey, this.activity.cartItem, null);
    }
}
