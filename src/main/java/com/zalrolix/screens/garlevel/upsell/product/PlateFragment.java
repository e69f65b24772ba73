/*
 * Runs the plate upsell screen. onCreateView picks the upsell product (matching the cart item's
 * saved sku when there is one), loads the banner and wires the quantity picker and purchase
 * button. layoutPreviewInGroup scales the template into the item view and places the photo slot.
 * onSaveClicked stores the photo edit and count on the current cart item, disables the controls
 * and registers this fragment with UpsellManager. The manager's later onUpsellDismissed sets
 * refreshPending, so the next onResume runs commitSelection to undo the saved state. The methods
 * share currentItem, productInfo, purchased and slotLayouts.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;

import app.upsell5.UpsellCallbacks;
import app.dispatch2.MultiCallback;
import app.imageloading2.ImageSize;
import apiclient.ApiClient;
import overlay.template.OverlayTemplate;
import app.garlevel.clicks.PhotoPickClickListener;
import app.garlevel.clicks.PlateBannerCallback;
import app.garlevel.clicks.UpsellListener;
import app.ui3.DebouncedClickListener;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import java.util.ArrayList;
import java.util.List;

public class PlateFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {

    /**
     * Index of the default product in productItems, and of the only photo slot that onSaveClicked
     * reads.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Set true by onSaveClicked when the count is above zero and false by commitSelection.
     * updateControlsEnabled disables the inputs while it is true, and onResume then leaves them
     * alone.
     */
    public boolean purchased = false;
    /**
     * Set by onUpsellDismissed and cleared by onResume right after it runs commitSelection, so
     * each dismissal triggers one undo.
     */
    public boolean refreshPending = false;

    public LinearLayout quantityLayout;
    public TextView quantityText;
    public TextView quantityLabel;
    public Button purchaseButton;
    public TextView noThanksText;
    public RelativeLayout bannerLayout;
    public ImageView bannerImage;
    /**
     * Products of the current upsell, assigned in onCreateView. updateNoThanksVisibility sums the
     * cart counts over all of them, so it needs this list once an item is present.
     */
    public List<MDProductFactory.Product> productItems;

    /**
     * Retrieve the current list of cart items.
     *
     * This method refreshes the cartItems list with a fresh snapshot of the current cart items.
     *
     * @return {@link List} the latest list of MDCartItems in the cart
     */
    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        // Replaces the cartItems field with a new snapshot each call; setupPager reads that field
        // rather than calling this method.
        this.cartItems = MDCart.getInstance().getItemsSnapshot();
        return this.cartItems;
    }

    @Override
    public final void layoutPreviewInGroup(ViewGroup itemView, final OverlayTemplate temp, final int OUTSET_X, final int OUTSET_Y,
                                   final int slotIndex) {

        // A null item view lays out nothing and leaves slotLayouts untouched.
        if (itemView == null) {
            return;
        }
        ViewGroup selectSizeBox = itemView.findViewById(R.id.select_size_box);
        final ProgressBar loading = itemView.findViewById(R.id.loading);
        final FrameLayout tempbgFrame = selectSizeBox.findViewById(R.id.temp_bg_frame);

        // The frame is the measured size less twice both outsets. For example, 700x900 with
        // OUTSET_X 20 and OUTSET_Y 30 gives 600x800. The view must already be measured, or the
        // sizes start from zero.
        final int FRAME_WIDTH = itemView.getMeasuredWidth() - OUTSET_X * 2 - OUTSET_Y * 2;
        final int FRAME_HIGHT = itemView.getMeasuredHeight() - OUTSET_X * 2 - OUTSET_Y * 2;

        final float bg_w;
        final float bg_h;
        // A template wider than tall takes its width from the smaller of FRAME_WIDTH and FRAME_HIGHT
        // and its height from the aspect ratio. For example, a 400x200 template in a 600x800 frame
        // gives 600x300.
        if (temp.width > temp.height) {
            bg_w = Math.min(FRAME_WIDTH, FRAME_HIGHT);
            bg_h = temp.height * bg_w / temp.width;
        } else {
            // A tall or square template compares cross-products instead of ratios. If temp.width*h
            // exceeds temp.height*w, the template is relatively wider than the frame and fills its
            // width. Otherwise it fills the height: a 200x400 template in 600x800 gives 160000
            // against 240000, so it is 400x800.
            float h = FRAME_HIGHT;
            float nw = temp.width * h;
            float w = FRAME_WIDTH;
            float nh = temp.height * w;
            if (nw > nh) {
                bg_w = w;
                bg_h = nh / temp.width;
            } else {
                bg_w = nw / temp.height;
                bg_h = h;
            }
        }

        // Remove any existing CustomPhotoView from previous temp
        for (int i = 0; i < tempbgFrame.getChildCount(); ++i) {
            View v = tempbgFrame.getChildAt(i);
            if (v.getClass().equals(CustomPhotoView.class)) {
                tempbgFrame.removeView(v);
                break;
            }
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selectSizeBox.getLayoutParams();

        // Only OUTSET_Y pads the box, on each side. A 600x300 background with OUTSET_Y 30 becomes
        // 660x360.
        lp.width = (int) (bg_w + OUTSET_Y * 2);
        lp.height = (int) (bg_h + OUTSET_Y * 2);
        selectSizeBox.setLayoutParams(lp);

        // Maps template coordinates to pixels. A 400-wide template drawn 600 wide gives 1.5.
        final float SCALE = bg_w / (float) temp.width;

        final ImageView cutoutImage = itemView.findViewById(R.id.select_size_tshirt_bg);
        // The box stays hidden and the spinner shows here; both views go to the load callback
        // below.
        selectSizeBox.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // When the array is created here it has one entry, so only slotIndex 0 can be stored.
        if (this.slotLayouts == null) {
            this.slotLayouts = new LinearLayout[1];
        }

        String url = temp.imageUrl;
        MDResourceHelper.getInstance().loadImage(url, cutoutImage, new MultiCallback(10, selectSizeBox, loading));
        cutoutImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RectF temp_slot = temp.rect;
        // The template's slot rectangle is scaled and placed by margins. At SCALE 1.5, a rect from
        // (50,20) to (250,220) becomes 300x300 at left 75 and top 30.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams((int) ((temp_slot.right - temp_slot.left) * SCALE), (int) (temp_slot.height() * SCALE));
        layoutParams.leftMargin = (int) (temp_slot.left * SCALE);
        layoutParams.topMargin = (int) (temp_slot.top * SCALE);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        tempbgFrame.setVisibility(View.GONE);

        final ImageTouchView imageView = itemView.findViewById(R.id.select_size_tshirt_add_image);
        imageView.setVisibility(View.VISIBLE);

        // The photo view's parent is cached as the slot layout, which updateControlsEnabled and
        // onSaveClicked read later through index 0.
        this.slotLayouts[slotIndex] = (LinearLayout) imageView.getParent();
        this.slotLayouts[slotIndex].setVisibility(View.VISIBLE);

        this.slotLayouts[slotIndex].setLayoutParams(layoutParams);

        // With a cart item present the slot starts disabled; without one it stays tappable.
        if (currentItem != null) {
            this.slotLayouts[slotIndex].setEnabled(false);
            this.slotLayouts[slotIndex].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);

        } else {
            this.slotLayouts[slotIndex].setEnabled(true);
            this.slotLayouts[slotIndex].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
        }

        if (slotIndex == 0) {

            // With no item, slot 0 shows the add-photo background and opens the photo picker on
            // tap. With an item, the stored photo loads into the slot with the loading2 spinner.
            if (currentItem == null) {
                LinearLayout slotLayout = (LinearLayout) imageView.getParent();

                slotLayout.setBackgroundColor(Color.TRANSPARENT);
                slotLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                slotLayout.findViewById(R.id.txt_add_image).setVisibility(View.GONE);

                imageView.setVisibility(View.GONE);
                View photoBg = itemView.findViewById(R.id.select_size_add_photo_bg);
                photoBg.setVisibility(View.VISIBLE);

                this.slotLayouts[0].setEnabled(true);

                this.slotLayouts[0].setOnClickListener(
                        new PhotoPickClickListener(this, itemView, imageView, layoutParams, 0));
                itemView.findViewById(R.id.txt_add_image).setVisibility(View.GONE);

            } else {

                ProgressBar galleryImageProgressBar = itemView.findViewById(R.id.loading2);
                loadPhotoIntoSlot(itemView, imageView, galleryImageProgressBar, layoutParams, false);

            }
        }

    }

    @Override
    public final void onUpsellDismissed() {
        refreshPending = true;
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
    }

    /**
     * This undoes a purchase. It clears the stored edit info for the selected product, re-enables
     * the controls and detaches the listener.
     */
    public final void commitSelection() {
        // Falls back to the manager's current item when the fragment has none.
        if (this.currentItem == null) {
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
        // Plate item only has one item index
        MDCart.MDCartItem item = this.currentItem;
        MDProductFactory.Product prod = productInfo;
        // Clear the stored edit info of the product
        if (prod != null && item != null) {
            // Edit info is keyed by the selected product's sku and is removed only when both the
            // product and the item exist.
            item.removeEditInfo(prod.sku);
        }
        purchased = false;
        updateControlsEnabled();
        // This reports the now-current cart total to the host after the undo.
        updateNoThanksVisibility();

        // Undoes the registration made in onSaveClicked.
        UpsellManager.getInstance().listener = null;
    }

    /**
     * Set up (or reset) the ViewPager with the latest cart items.
     *
     *
     * This method resets the current index when it is out of range, extracts preview images
     * from the cart items, and configures the ViewPager with a new adapter. It also sets the
     * ViewPager's initial page and background.
     *
     */
    public final void setupPager() {
        int idx = this.currentIndex;
        // An index past the end is reset to 0. An empty cart also resets it, since 0 >= 0, and
        // gets an adapter with no previews.
        if (idx >= this.cartItems.size()) {
            resetCurrentIndex(0);
        }
        List<String> previews = new ArrayList<>();
        List<MDCart.MDCartItem> snapshot = this.cartItems;
        for (int i = 0; i < snapshot.size(); i++) {
            previews.add(snapshot.get(i).preview);
        }
        MDBaseUpsellFragment.SelectSizePagerAdapter adapter = new MDBaseUpsellFragment.SelectSizePagerAdapter(previews);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(this.currentIndex);
        viewPager.setBackgroundColor(0xFF0000);
        viewPager.setBackgroundResource(R.drawable.empty);
    }

    /**
     * Enables the inputs exactly when nothing is purchased. The button and quantity views are
     * dereferenced outside the try, so onCreateView must have bound them.
     */
    public final void updateControlsEnabled() {
        if (!purchased) {
            purchaseButton.setEnabled(true);
            quantityText.setEnabled(true);
            quantityLabel.setEnabled(true);
            quantityLayout.setEnabled(true);
            // slotLayouts may still be null or empty before layoutPreviewInGroup has run. The failure
            // is printed, and the other controls are already updated.
            try {
                this.slotLayouts[0].setEnabled(true);
                this.slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // After a purchase the quantity and photo stay locked until commitSelection clears
            // purchased.
            purchaseButton.setEnabled(false);
            quantityText.setEnabled(false);
            quantityLabel.setEnabled(false);
            quantityLayout.setEnabled(false);
            try {
                this.slotLayouts[0].setEnabled(false);
                this.slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Despite the name, this sums the item's counts over every product and reports whether any
     * were bought. For example, counts 0 and 2 give 2 and onUpsellResult(true).
     */
    public final void updateNoThanksVisibility() {
        // calculate total count to see if we have anything in the cart
        int totalCount = 0;
        MDCart.MDCartItem item = this.currentItem;
        if (item != null) {
            for (MDProductFactory.Product product : productItems) {
                totalCount += item.getCount(product.sku);
            }
        }
        if (totalCount > 0) {
            hostCallbacks.onUpsellResult(true);
        } else {
            // The no-thanks text is reset only when the total is zero; a missing item also counts
            // as zero.
            noThanksText.setText(R.string.TXT_NO_THANKS);
            hostCallbacks.onUpsellResult(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        navigationView =
                inflater.inflate(R.layout.md_fragment_upsell_plate, container, false);
        navigationView.setBackgroundColor(Color.WHITE);
        // On a product type mismatch the activity finishes and the bare view returns with no
        // controls bound. The quantityText null check in onResume covers that case.
        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return navigationView;
        }

        productItems = UpsellManager.getInstance().currentUpsell.products;

        // The first product is the default; an empty product list makes get throw here.
        productInfo = productItems.get(DEFAULT_INDEX);

        quantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);

        viewPager = navigationView.findViewById(R.id.pager);
        quantityText = navigationView.findViewById(R.id.choose_quantity);
        quantityLabel = navigationView.findViewById(R.id.choose_quantity_text);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);
        bannerImage = navigationView.findViewById(R.id.image_banner);
        bannerLayout = navigationView.findViewById(R.id.banner_layout);

        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerImage);

        String url = UpsellManager.getInstance().currentUpsell.banner;
        if (!TextUtils.isEmpty(url)) {
            // Suffixes are matched case-sensitively. A URL ending in jpg, jpeg or png loads as a
            // 1500x311 image; any other URL is fetched as JSON and passed to PlateBannerCallback.
            if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
                MDResourceHelper.getInstance()
                        .loadImageWithPlaceholder(url, new ImageSize(1500, 311), bannerImage, -1,
                                new UpsellListener(this, 0));
            } else {
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(url),
                        new PlateBannerCallback(this));
            }
        }

        productItems = UpsellManager.getInstance().currentUpsell.products;

        MDCart.MDCartItem item = this.currentItem;
        // The product is the one whose sku equals the first slot key stored for the last product
        // type. If no sku matches, productInfo keeps the default set above.
        if (item != null) {
            ProductType loadedProductType = UpsellManager.loadLastProductType();
            ArrayList<String> skuList = item.getSlotKeysByType(loadedProductType);
            if (!skuList.isEmpty()) {
                String sku = skuList.get(0);
                for (MDProductFactory.Product p : productItems) {
                    if (TextUtils.equals(sku, p.sku)) {
                        productInfo = p;
                        break;
                    }
                }
            } else {
                productInfo = productItems.get(DEFAULT_INDEX);
            }
        } else {
            productInfo = productItems.get(DEFAULT_INDEX);
        }
        MDCart.MDCartItem pt = item;
        if (pt != null) {
            // The cart count is moved into the quantity text and removed from the item. onSaveClicked
            // later reads the count back from this text.
            quantityText.setText(String.valueOf(pt.getCount(productInfo.sku)));
            pt.removeCount(productInfo.sku);
        }

        // The picker opens at the current count and writes the chosen count back as text, which
        // onSaveClicked parses.
        quantityLayout.setOnClickListener(v -> showQuantityPicker(Integer.parseInt(quantityText.getText().toString()), (count, size) -> quantityText.setText(String.valueOf(count))));


        // setFlags replaces every paint flag, so antialiasing is turned back on afterwards.
        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // Underline
        noThanksText.getPaint().setAntiAlias(true);
        // The link is made visible only in the NORMAL_POST_PCU workflow; otherwise the layout's
        // own visibility stands.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            noThanksText.setVisibility(View.VISIBLE);
        }

        noThanksText.setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 23));

        // The activity's isVisible flag guards the tap. After the first save it is set true, so
        // later taps return early. The save runs before the host's onHide.
        purchaseButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void onDebouncedClick(@NonNull View v) {
                    if (getActivity() instanceof MDBaseUpsellActivity) {
                        if (((MDBaseUpsellActivity) getActivity()).isVisible) {
                            return;
                        }
                    }
                    onSaveClicked();
                    if (getActivity() instanceof UpsellCallbacks) {
                        ((UpsellCallbacks) getActivity()).onHide();
                    }
                    if (getActivity() instanceof MDBaseUpsellActivity) {
                        ((MDBaseUpsellActivity) getActivity()).isVisible = true;
                    }
                }
            }
        );


        // A non-empty designButtonName replaces the button's layout label.
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }

        return navigationView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Before a purchase the inputs work only when a cart item exists.
        if (!purchased && quantityText != null) {
            quantityText.setEnabled(currentItem != null);
            quantityLabel.setEnabled(currentItem != null);
            quantityLayout.setEnabled(currentItem != null);
            purchaseButton.setEnabled(currentItem != null);
        }
        // Runs the deferred undo from onUpsellDismissed once, then clears the flag.
        if (refreshPending) {
            commitSelection();
            refreshPending = false;
        }
    }

    @Override
    public final void applyBitmapToTemplate(
            MDProductFactory.Product productInfo, Bitmap preview, ViewGroup itemView, ViewGroup.LayoutParams layoutParams,
            ImageTouchView imageView, boolean inset) {
        // Product dimensions are parsed from strings. With width and height "20.5", the area is
        // (int) 420.25 = 420 and both rounded sides are 21.
        float width = Float.parseFloat(productInfo.width);
        UpsellSizeCatalog.UpsellSizeDescription sizeDescription = UpsellSizeCatalog.createSizeDescription("PlateSize",
                (int) (Float.parseFloat(productInfo.height) * width), Math.round(Float.parseFloat(productInfo.width)),
                Math.round(Float.parseFloat(productInfo.height)), Float.parseFloat(productInfo.width),
                Float.parseFloat(productInfo.height), 105);

        MDCart.MDCartItem item = this.currentItem;
        String sizeName = sizeDescription.sizeName;
        // currentItem must be non-null here. The helper gets the product size, the slot view size
        // and the bitmap size.
        MDPhotoEditHelper helper = item.createEditHelperDefault(new SizeF(sizeDescription.width, sizeDescription.height),
                new SizeF(layoutParams.width, layoutParams.height),
                new MDPhotoEditHelper.ImageSize(preview.getWidth(), preview.getHeight()));

        // Saved edits are looked up by the sku of the productInfo field, while the size above
        // comes from the parameter of the same name.
        MDPhotoEditHelper.MDImageMeta restoreMeta = this.currentItem.getEditInfo(this.productInfo.sku);
        if (restoreMeta != null) {
            // A saved placement is restored and then clamped to the slot bounds.
            helper.applyMeta(restoreMeta);
            helper.clampToBounds();
        }

        setupPhotoSlot(imageView, helper, itemView, layoutParams);
        imageView.multiTouchEnabled = false;
    }

    @Override
    public final boolean onSaveClicked() {
        MDCart.MDCartItem item = this.currentItem;
        MDProductFactory.Product product = productInfo;
        // The count comes from the quantity text that onCreateView and the picker fill.
        int count = Integer.parseInt(quantityText.getText().toString());

        // Only a positive count stores the photo's mask edit under the product's sku and locks the
        // controls. A count of zero stores nothing and leaves purchased false.
        if (count > 0) {
            ImageTouchView photoView = slotLayouts[DEFAULT_INDEX].findViewById(R.id.select_size_tshirt_add_image);
            item.setEditInfoFromHelper(product.sku, count, photoView.getMaskHelper());
            this.purchased = true;
            updateControlsEnabled();
        }

        updateNoThanksVisibility();
        // Registers for onUpsellDismissed whatever the count, and the method returns true in every
        // case.
        UpsellManager.getInstance().listener = this;
        return true;
    }

    @Override
    public final void onUpsellResult(boolean accepted) {
        //noop
    }

}
