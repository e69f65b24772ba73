/*
 * Runnable that initialises the fragment's page at index 1 and does nothing else.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

public final class SetPhotoModeRunnable implements Runnable {
    public final CALIxriTraFragment fragment;

    public SetPhotoModeRunnable(final CALIxriTraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.initPageToIndex(1);
    }
}
