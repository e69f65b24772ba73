package com.zalrolix.fplib.workflow.selectphoto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of a photo grid page. It tells its observer when its size changes, so the grid can fit
 * its columns to the new width.
 */
public class SelectPhotoRootView extends RelativeLayout {

    public interface RootSizeChangedObserver {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private RootSizeChangedObserver sizeChangedObserver;

    public SelectPhotoRootView(Context context) {
        super(context);
    }

    public SelectPhotoRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSizeChangedObserver(RootSizeChangedObserver observer) {
        sizeChangedObserver = observer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
