package app.sylenia.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaFragment;

public final class SyleNiaSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

    public final MDSyleNiaFragment fragment;

    public SyleNiaSpinnerSelectedListener(MDSyleNiaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item id is used as the page index. Reselecting the current page does not call
        // selectPage again.
        if (fragment.currentPage != id) {
            fragment.selectPage((int) id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
