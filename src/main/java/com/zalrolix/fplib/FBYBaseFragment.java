package com.zalrolix.fplib;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the photo library's fragments. release() frees what a fragment holds; it runs from
 * onDetach, after the superclass detach.
 */
public abstract class FBYBaseFragment extends Fragment {

    public abstract void release();

    private final ScreenTrace screenTrace = new ScreenTrace(this);

    public void startOnCreateTrace() {
        screenTrace.start("onCreate");
    }

    public void stopOnCreateTrace() {
        screenTrace.stop("onCreate");
    }

    public void startOnCreateViewTrace(Bundle savedInstanceState) {
        screenTrace.start("onCreateView");
    }

    public void stopOnCreateViewTrace() {
        screenTrace.stop("onCreateView");
    }

    public void startOnViewCreatedTrace(Bundle savedInstanceState) {
        screenTrace.start("onViewCreated");
    }

    public void stopOnViewCreatedTrace() {
        screenTrace.stop("onViewCreated");
    }

    public void startOnStartTrace() {
        screenTrace.start("onStart");
    }

    public void stopOnStartTrace() {
        screenTrace.stop("onStart");
    }

    public void startOnResumeTrace() {
        screenTrace.start("onResume");
    }

    public void stopOnResumeTrace() {
        screenTrace.stop("onResume");
    }

    /**
     * Lets the fragment take a back press before its activity does; true means it was handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        release();
    }
}
