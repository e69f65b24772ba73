/*
 * BitmapDrawable whose minimum width and height are always 0, so a view using it as background is
 * not forced to the bitmap's pixel size.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class NoMinSizeBitmapDrawable extends BitmapDrawable {

    public NoMinSizeBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    @Override
    public int getMinimumWidth() {
        return 0;
    }

    @Override
    public int getMinimumHeight() {
        return 0;
    }

}
