package com.zalrolix.screens.garlevel.upsell.product.pca;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.views.CustomPhotoView;

import java.util.ArrayList;
import java.util.List;

import app.display.ScreenUtils;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import app.photo.ComboTileImageLoadingListener;
import app.photo.IxritraAppStoreClickListener;
import app.photo.PhototilesAppStoreClickListener;
import app.upsell.dynamic.MultiActionClickListener;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

/**
 * Offers the photo book app and the photo tiles app together: the customer's ordered photos are shown
 * on a photo book cover and on three tiles, with a store button for each app and a no-thanks link.
 */
public class MDComboPbPtPCAActivity extends MDBasePCUActivity {

    /** Width of the mock-up in template pixels; the slots below are in the same units. */
    public static final int TEMPLATE_WIDTH = 750;
    /** The book cover, then the three tiles. */
    public static final Rect[] photoRects = {
            new Rect(60, 40, 390, 370),
            new Rect(430, 60, 670, 300),
            new Rect(410, 340, 650, 580),
            new Rect(110, 420, 350, 660)
    };
    /**
     * Where the photo's corners lie from the slot's corners, as CustomPhotoView's dstMargins takes them: x, y of the
     * top-left, top-right, bottom-right and bottom-left corner. The tiles show a 12-unit frame round the photo.
     */
    public static final float[][] photoMargins = {
            {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f},
            {12f, 12f, -12f, 12f, -12f, -12f, 12f, -12f},
            {12f, 12f, -12f, 12f, -12f, -12f, 12f, -12f},
            {12f, 12f, -12f, 12f, -12f, -12f, 12f, -12f}
    };
    /** Tilt of each slot in degrees. */
    public static final float[] photoRotations = {0f, 4f, -3f, 2f};

    public CustomPhotoView[] photoViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_upsell_combo_pca);

        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        if (group == null || group.products == null || group.products.isEmpty()) {
            handleBack(true);
            return;
        }
        MDProductFactory.Product product = group.products.get(0);

        ImageView navigationImage = findViewById(R.id.image_navigation);
        MDResourceHelper.getInstance().loadImage(group.banner, navigationImage, null);

        // The mock-up fills the screen width; slots are scaled from template pixels.
        float scale = ScreenUtils.getScreenWidth(this) / (float) TEMPLATE_WIDTH;
        FrameLayout photoLayout = findViewById(R.id.frame_layout);
        photoLayout.getLayoutParams().height = (int) (TEMPLATE_WIDTH * scale);

        // The order's photos, as the other offer pages read them once the order is placed.
        List<MDCart.MDCartItem> photos = new ArrayList<>();
        for (MDCart.MDCartItem item : MDCart.getInstance().pendingItems) {
            if (!item.justForUpsell && !item.justForPreview) {
                photos.add(item);
            }
        }

        photoViews = new CustomPhotoView[photoRects.length];
        for (int i = 0; i < photoRects.length; i++) {
            CustomPhotoView photoView = new CustomPhotoView(this);
            photoLayout.addView(photoView);
            photoViews[i] = photoView;
            if (photos.isEmpty()) {
                continue;
            }
            // Fewer photos than slots repeat from the first photo.
            MDCart.MDCartItem item = photos.get(i % photos.size());
            LoadRequest request = new LoadRequest(new ImageSize((int) (photoRects[i].width() * scale), (int) (photoRects[i].height() * scale)), 2);
            ImageLoader.getInstance().loadBitmap(item.preview, request, null, new ComboTileImageLoadingListener(this, scale, i, item));
        }

        findViewById(R.id.button_ixritra).setOnClickListener(new IxritraAppStoreClickListener(this, product.externalUrl));
        findViewById(R.id.button_phototiles).setOnClickListener(new PhototilesAppStoreClickListener(this, group.ctaButtonUrl));
        findViewById(R.id.txt_nothanks).setOnClickListener(new MultiActionClickListener(this, 2));

        postChoice(group.productType, "SEEN");
    }
}
