/*
 * One view click listener that serves two targets chosen by kind. A kind of 0 sends the click to
 * CustomGallerysFragment.onDoneClick, and any other value goes to
 * SelectPhotoMainFragment.onViewClick.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.view.View;

public final class SelectPhotoClickListener implements View.OnClickListener {
    public final int kind;
    @Override
    public final void onClick(View view) {
        switch(kind){
            case 0:
                CustomGallerysFragment.onDoneClick(view);
                break;
            default:
                SelectPhotoMainFragment.onViewClick(view);
        }
    }

    public SelectPhotoClickListener(int i) {
        kind = i;
    }

}
