package com.zalrolix.calendar;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the calendar and book designer screens.
 */
public abstract class CALBaseFragment extends Fragment {

    /**
     * Lets go of the page views and bitmaps the fragment holds. The designer calls it when it
     * drops the fragment; subclasses release what they cache.
     */
    public void release() {
    }
}
