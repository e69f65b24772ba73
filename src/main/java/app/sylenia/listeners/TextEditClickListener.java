/*
 * Handles taps on the card caption: with a cart photo it opens the text editor for the fragment's
 * template, otherwise it starts photo selection through the fragment.
 */
package app.sylenia.listeners;

import android.content.Intent;
import android.view.View;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDSyleNiaTextEditActivity;

public final class TextEditClickListener implements View.OnClickListener {
    /**
     * Fragment supplying the card view, the template ID and the activity used to start editors.
     */
    public final MDPersonalizeFragment fragment;

    public TextEditClickListener(MDPersonalizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.cardView.hasCartPhoto()) {
            Intent i = new Intent(fragment.getActivity(), MDSyleNiaTextEditActivity.class);
            i.putExtra("templateId", fragment.templateId);
            // Started from the activity, so the result arrives at the activity's onActivityResult
            // with request code 0.
            fragment.getActivity().startActivityForResult(i, 0);
        } else {
            // Buttons stay disabled while the photo loads; after a failure they follow whether the
            // card has a cart photo, and a completed load enables them.
            fragment.selectPhoto(fragment.cardView, new CardView.PhotoRefreshListener() {
                @Override
                public void onLoadStarted() {
                    fragment.setButtonsEnabled(false);
                }

                @Override
                public void onLoadFailed() {
                    fragment.updateButtonStatus();
                }

                @Override
                public void onLoadComplete() {
                    // The host activity is marked saved-for-later only while it is attached and
                    // not finishing; the cast assumes it is an MDSyleNiaActivity.
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        ((MDSyleNiaActivity) fragment.getActivity()).setSavedForLater(true);
                    }
                    fragment.setButtonsEnabled(true);
                }
            });
        }
    }
}
