/*
 * Click handler that makes its DynamicTextEditFragment commit its edits on any click, whatever
 * view was tapped. This is the same commit that the done key triggers.
 */
package app.galnovio;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment;

public final class TextEditClickListener
        implements View.OnClickListener
{
    public final DynamicTextEditFragment fragment;

    public TextEditClickListener(DynamicTextEditFragment dynamicTextEditFragment) {
        fragment = dynamicTextEditFragment;
    }

    @Override
    public final void onClick(View view) {
        DynamicTextEditFragment dynamicTextEditFragment = fragment;
        dynamicTextEditFragment.commitEdits();
    }
}
