/*
 * Initialises the fragment's page at index 0, then hides the soft keyboard for whichever view of
 * the host activity currently has focus.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.view.View;

import app.display.ScreenUtils;

public final class HideKeyboardRunnable implements Runnable {
    public final CALIxriTraFragment fragment;

    public HideKeyboardRunnable(final CALIxriTraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.initPageToIndex(0);

        View v = fragment.getActivity().getCurrentFocus();
        ScreenUtils.hideSoftKeyboard(fragment.getContext(), v);
    }
}
