/*
 * Forwards a click on an image to the journal fragment's photo picker. first must be a
 * JournalFragmentListener and third a JournalView; onClick reads only these two fields.
 */
package app.callbacks;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment.JournalFragmentListener;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;
import com.zalrolix.views.ImageTouchView;

public final class RelayCallback implements ImageTouchView.OnImageClickListener {
    public final Object first;
    public final Object second;
    public final Object third;

    public RelayCallback(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        JournalFragmentListener journalFragmentListener = (JournalFragmentListener) this.first;
        JournalView journalView = (JournalView) this.third;
        // Passes the fragment's activity, picker mode, template id and view listener. The journal
        // view is the layout argument, and the fifth argument is an empty string.
        journalFragmentListener.journalFragment.showPhotoPickerForLayout(journalFragmentListener.journalFragment.getActivity(), journalFragmentListener.journalFragment.getPickerMode(), journalView, journalFragmentListener.journalFragment.templateId, "", journalFragmentListener.journalFragment.viewListener);
    }
}
