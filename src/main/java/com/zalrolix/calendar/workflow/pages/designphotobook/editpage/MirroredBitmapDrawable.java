/*
 * A BitmapDrawable that reports zero minimum width and height, so a view using it as background,
 * such as a rescaled caption editor, isn't held to the bitmap's size.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class MirroredBitmapDrawable extends BitmapDrawable {

    public MirroredBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public final int getMinimumWidth() {
        return 0;
    }

    @Override
    public final int getMinimumHeight() {
        return 0;
    }
}
