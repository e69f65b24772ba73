package com.alnoro.jallator;

import androidx.fragment.app.Fragment;

import analytics.firebase.FirebaseEvents;
import app.core3.AppState;

/**
 * Base of the app's screen fragments. release() frees what a fragment holds; it runs from
 * onDetach, after the superclass detach.
 */
public abstract class FBYBaseFragment extends Fragment {

    protected abstract void release();

    @Override
    public void onDetach() {
        super.onDetach();
        release();
    }

    /**
     * Sends a plain analytics event without parameters.
     */
    public static void logEvent(String eventName) {
        FirebaseEvents.sendFirebaseEvent(AppState.getApplication(), eventName, null);
    }
}
