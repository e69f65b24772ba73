package com.alnoro.jallator.workflow.pages.home;

import com.alnoro.jallator.FBYBaseFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class CTestHomeFragment extends FBYBaseFragment {
    /**
     * Holds no resources, so release has nothing to free.
     */
    @Override
    public void release() {

    }
}
