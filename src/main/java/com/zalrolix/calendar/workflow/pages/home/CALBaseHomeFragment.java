package com.zalrolix.calendar.workflow.pages.home;

import com.zalrolix.calendar.CALBaseFragment;
import com.zalrolix.calendar.mode.IxriTra;

/**
 * Base of the calendar home screens: a designer fragment told when the pages of the current book
 * change or finish loading. The drawer menu reaches the home screen through it.
 */
public abstract class CALBaseHomeFragment extends CALBaseFragment implements IxriTra.IxriTraListener {

    /** The pages of the current book finished loading. */
    public abstract void onPagesLoaded();
}
