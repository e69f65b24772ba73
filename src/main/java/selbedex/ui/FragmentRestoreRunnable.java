/*
 * Runnable that reopens the template chooser: it gives the activity's chooseTemplateFragment the
 * activity's templateId, then has the activity show that fragment.
 */
package selbedex.ui;

import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkBaseFragment;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity;

public final class FragmentRestoreRunnable implements Runnable {

    public final MDSelfSelbeDexActivity activity;

    public FragmentRestoreRunnable(MDSelfSelbeDexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MDSelfInkBaseFragment fragment = activity.chooseTemplateFragment;
        // The id is set before showFragment, so the fragment already has it when shown.
        fragment.selectedTemplateId = activity.templateId;
        activity.showFragment(fragment);
    }
}
