package com.zalrolix.fplib;

import androidx.fragment.app.Fragment;

/**
 * Base of the photo library's fragments. release() frees what a fragment holds; it runs from
 * onDetach, after the superclass detach.
 */
public abstract class FBYBaseFragment extends Fragment {

    public abstract void release();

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
