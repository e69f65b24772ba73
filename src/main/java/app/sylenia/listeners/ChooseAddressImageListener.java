/*
 * Image load callback that sizes the fragment's banner view to the screen width and a matching
 * height, then sets up the pager.
 */
package app.sylenia.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.display.ScreenUtils;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDChooseAddressDesignFragment;

public final class ChooseAddressImageListener implements MDResourceHelper.ImageLoadCallback {

    public final MDChooseAddressDesignFragment fragment;

    public ChooseAddressImageListener(MDChooseAddressDesignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageResult(String imageUrl, View bannerViewIn, Bitmap bannerBitmap) {
        fragment.bannerContainer.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                bannerViewIn.getLayoutParams(); // screen width, view height
        // A null bitmap reapplies the existing params unchanged. Otherwise the height keeps the
        // bitmap's aspect ratio at screen width. For a 1080-wide screen and a 600 by 300 bitmap,
        // this gives 300 * 1080 / 600 = 540; multiplying before dividing keeps integer division
        // from dropping precision early.
        if (bannerBitmap != null) {
            params.width = ScreenUtils.getScreenWidth(fragment.getActivity());
            params.height = bannerBitmap.getHeight() * ScreenUtils.getScreenWidth(fragment.getActivity()) / bannerBitmap.getWidth();

        }

        bannerViewIn.setLayoutParams(params);
        ((ImageView) bannerViewIn).setScaleType(ImageView.ScaleType.FIT_XY);
        fragment.setupPager();
    }
}
