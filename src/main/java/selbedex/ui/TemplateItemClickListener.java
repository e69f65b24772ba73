package selbedex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkChooseTemplateFragment;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity;

public final class TemplateItemClickListener implements AdapterView.OnItemClickListener {

    public final MDSelfInkChooseTemplateFragment fragment;

    public TemplateItemClickListener(MDSelfInkChooseTemplateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Ignores the tapped position and opens personalization for the template at the fragment's
     * currentIndex. The host activity must be MDSelfSelbeDexActivity.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MDSelfSelbeDexActivity) fragment.getActivity()).showPersonalizeForTemplate((String) fragment.templateIds.get(fragment.currentIndex));
    }
}
