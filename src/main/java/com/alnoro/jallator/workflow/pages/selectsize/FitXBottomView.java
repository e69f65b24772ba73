/*
 * An image view that scales and offsets its bitmap with an explicit matrix. The bitmap is sized so
 * a tutorial content region fits between the toolbar, status bar and bottom tab, and a title
 * margin lines up under the toolbar. Dimension resources are picked per device type: 3:4 tablet,
 * 1:2 phone, or default. The matrix is rebuilt whenever a bitmap is set or the view's size
 * changes.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.common.AppUtils;
import app.display.ScreenUtils;
import app.log.Logger;
import app.util.MappingUtils;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

public class FitXBottomView extends AppCompatImageView {
    public FitXBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitXBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs a BitmapDrawable, because the drawable is cast directly.
     */
    public final void resetMatrix() {

        Matrix matrix = new Matrix();


        int viewWidth = getWidth();
        int viewHeight = getHeight();

        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        Bitmap bitmap = drawable.getBitmap();


        // Each group of dimensions is chosen the same way: tablet values, then tall-phone values,
        // then the default resource.
        boolean isPad = ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PAD_3x4;
        boolean isPhone = ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PHONE_1x2;

        int tutorialBgWidth = R.dimen.tutorial_bg_width;
        if (isPad) {
            tutorialBgWidth = R.dimen.tutorial_bg_width_pad;
        } else if (isPhone) {
            tutorialBgWidth = R.dimen.tutorial_bg_width_s8;
        }
        float bg_width = getResources().getDimension(tutorialBgWidth);
        if (bitmap != null) {
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            int tabHeight = AppUtils.dipToPixels(50);
            int heightDpi = AppUtils.getStatusHeight(getContext());

            int bitmapWidth = bitmap.getWidth();

            // The ratio of the designed background width to bitmap pixels. Dividing a design
            // dimension by it converts that dimension into bitmap pixels.
            float xScale = bg_width / bitmapWidth;
            int imgContentHeight = R.dimen.tutorial_content_height;
            if (isPad) {
                imgContentHeight = R.dimen.tutorial_content_height_pad;
            } else if (isPhone) {
                imgContentHeight = R.dimen.tutorial_content_height_s8;
            }
            float imgTopHeight = getResources().getDimension(imgContentHeight)/xScale;

            float scaleX = viewWidth / (float) bitmap.getWidth();
            // The space left for content is the view height minus toolbar height, a 50dp tab and
            // the status bar height.
            float scaleY = (viewHeight - toolbarHeight - tabHeight - heightDpi) / (float)imgTopHeight;


            // The smaller scale is used, so the content region fits across the width and within
            // the free height.
            float scale = Math.min(scaleX, scaleY);

            int bitmapHeight = bitmap.getHeight();

            float scrollX = MappingUtils.solveForX(bitmap.getWidth(), scale, viewWidth, 2);
            int titleTopMargin = R.dimen.tutorial_title_top_margin;
            if (isPad) {
                titleTopMargin = R.dimen.tutorial_title_top_margin_pad;
            } else if (isPhone) {
                titleTopMargin = R.dimen.tutorial_title_top_margin_s8;
            }

            // The title margin is converted to view pixels at the chosen scale, then shifted down
            // by the toolbar and status bar heights. With xScale 0.5, scale 2 and a 100px margin,
            // that is 400 - 200, giving -200.
            float scrollY = -((float)getResources().getDimensionPixelSize(titleTopMargin) * scale/xScale - (toolbarHeight + heightDpi));

            // Scaling comes before translation, so the offsets are in view pixels rather than
            // bitmap pixels.
            matrix.postScale(scale, scale);
            Logger.d("FitXBottomView", "resetMatrix: scroll Y = " + scrollY);
            matrix.postTranslate(scrollX, scrollY);

            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An unchanged size keeps the current matrix. A missing or non-bitmap drawable is skipped,
        // because resetMatrix casts it.
        if (oldw == w && oldh == h) {
            return;
        }
        if (getDrawable() == null || !(getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        resetMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The matrix is built immediately from the current width and height. onSizeChanged
        // rebuilds it when the real size arrives.
        resetMatrix();

    }
}
