package app.sylenia.listeners;

import android.view.View;
import android.widget.ImageView;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment;

/**
 * Click on a die-cut cell: the die-cut whose id the cell's image carries as its tag becomes the
 * selected one.
 */
public final class PersonalizeOptionClickListener implements View.OnClickListener {
    public final MDPersonalizeFragment fragment;
    public final ImageView imageView;

    public PersonalizeOptionClickListener(MDPersonalizeFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        String diecutId = (String) imageView.getTag();
        fragment.selectedDiecutId = diecutId;
        fragment.selectDiecut(diecutId);
    }
}
