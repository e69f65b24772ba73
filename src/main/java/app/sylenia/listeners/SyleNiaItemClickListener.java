package app.sylenia.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaFragment;

public final class SyleNiaItemClickListener implements AdapterView.OnItemClickListener {

    public final MDSyleNiaFragment fragment;

    public SyleNiaItemClickListener(MDSyleNiaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens personalization for the current page's template, not the clicked position. The
        // host activity must be an MDSyleNiaActivity.
        MDSyleNiaActivity activity = (MDSyleNiaActivity) fragment.getActivity();
        activity.showPersonalize(fragment.templateIds.get(fragment.currentPage));
    }
}
