/*
 * Drives the puzzle upsell screen. onCreateView loads a banner, picks the size option that matches
 * the cart item's last slot key, moves that size's count into an editable quantity field and wires
 * the purchase and decline controls. layoutPreviewInGroup fits the template background into a
 * pager page and places the photo slot over it, and applyBitmapToTemplate either fits a photo into
 * that slot or lays the current page out again. Saving writes the quantity and the slot's edit
 * state into currentItem, locks the controls and registers with UpsellManager. After
 * onUpsellDismissed flags a pending commit, the next onResume runs commitCartItem, which removes
 * that edit info, unlocks the controls and reports through updateQuantityUi whether any size still
 * has a count.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell5.UpsellCallbacks;
import app.ui3.DebouncedClickListener;
import app.ui.SpecialEffectsUtils;
import app.util6.ViewUtils;
import app.garlevel.clicks.ImageFitCallback;
import app.garlevel.clicks.PhotoPickClickListener;
import app.garlevel.clicks.PuzzleBannerCallback;
import app.garlevel.clicks.UpsellListener;
import apiclient.ApiClient;
import overlay.template.OverlayTemplate;

import java.util.ArrayList;
import java.util.List;

public class PuzzleFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {

    /**
     * Slot index that onSaveClicked reads the photo edit state from; layoutPreviewInGroup
     * allocates slotLayouts with one entry, so only 0 fits.
     */
    public static final int DEFAULT_INDEX = 0;
    public ImageView bannerImage;
    public TextView quantityText, quantityLabel, noThanksText;
    public LinearLayout quantityLayout;
    public Button purchaseButton;
    /**
     * The current upsell's products, set in onCreateView. updateQuantityUi sums counts over every
     * sku in it, and it must be non-empty because index 0 is the default choice.
     */
    public List<MDProductFactory.Product> sizeOptions;

    /**
     * editLocked is set by onSaveClicked when the quantity is positive and cleared by
     * commitCartItem.
     */
    public boolean editLocked = false;
    /**
     * Set by onUpsellDismissed and consumed by onResume, which runs commitCartItem once and then
     * clears it.
     */
    public boolean pendingCommit = false;

    @Override
    public final void layoutPreviewInGroup(ViewGroup container, OverlayTemplate template, int groupPadding, int padding, int itemIndex) {
        if (container == null) {
            return;
        }
        String bgImage;

        ViewGroup imgContainer;
        ProgressBar progressBar;
        FrameLayout tempBgFrame;

        int containerWidth;
        int containerHeight;
        int availableWidth;
        int availableHeight;
        float designWidth;
        float designHeight;
        float ratio;
        float bgWidth;
        float bgHeight;

        imgContainer = container.findViewById(R.id.select_size_box);
        progressBar = container.findViewById(R.id.loading);
        tempBgFrame = imgContainer.findViewById(R.id.temp_bg_frame);

        containerWidth = container.getMeasuredWidth();
        containerHeight = container.getMeasuredHeight();
        // Padding is subtracted once per side: a 1000 px wide page with groupPadding 20 and
        // padding 10 leaves 1000 - 40 - 20 = 940 px.
        availableWidth = containerWidth - 2 * groupPadding - 2 * padding;
        availableHeight = containerHeight - 2 * groupPadding - 2 * padding;
        designWidth = template.width;
        designHeight = template.height;

        ratio = ViewUtils.getScaleForFitCenter(availableWidth, availableHeight, (int) designWidth, (int) designHeight);
        // With a 500-unit design and a ratio of 1.5, bgWidth is 750 and the box below becomes 750
        // + 2 * 10 = 770 px wide.
        bgWidth = designWidth * ratio;
        bgHeight = designHeight * ratio;

        // Removes at most one CustomPhotoView, the first found, so a repeated layout does not keep
        // an earlier photo view; the exact class match skips subclasses.
        for (int i = 0; i < tempBgFrame.getChildCount(); i++) {
            View child = tempBgFrame.getChildAt(i);
            if (child.getClass().equals(CustomPhotoView.class)) {
                tempBgFrame.removeView(child);
                break;
            }
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgContainer.getLayoutParams();
        lp.width = (int) (bgWidth + 2 * padding);
        lp.height = (int) (bgHeight + 2 * padding);
        imgContainer.setLayoutParams(lp);
        // The box is hidden and the spinner shown here; both views and lp are handed to
        // ImageFitCallback along with the background load.
        imgContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Allocated with a single entry, so itemIndex must be 0 whenever this method creates the
        // array.
        if (slotLayouts == null) {
            slotLayouts = new LinearLayout[1];
        }

        bgImage = template.imageUrl;

        ImageView imageView = container.findViewById(R.id.select_size_tshirt_bg);
        MDResourceHelper.getInstance().loadImage(bgImage, imageView, new ImageFitCallback(lp, imgContainer, progressBar, imageView, 0));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tempBgFrame.setVisibility(View.GONE);

        ImageTouchView azureTouchImageView = container.findViewById(R.id.select_size_tshirt_add_image);
        azureTouchImageView.setVisibility(View.VISIBLE);
        float bSafeAreaWidth = (float) productInfo.safeAreaWidth;
        float bSafeAreaHeight = (float) productInfo.safeAreaHeight;
        // The safe-area offsets are doubled to cover both sides, e.g. safeAreaX 10 gives 20.
        float tempSafeAreaWidth = (float) (productInfo.safeAreaX * 2.0);
        float tempSafeAreaHeight = (float) (productInfo.safeAreaY * 2.0);

        // canvas方向 与 设计安全区方向不一致，需要倒置
        if ((template.rect.width() > template.rect.height() && bSafeAreaWidth < bSafeAreaHeight)
                || (template.rect.width() < template.rect.height() && bSafeAreaWidth > bSafeAreaHeight)) {
            // Example: a 300x200 template rect with a 100x150 safe area is swapped to 150x100, and
            // the doubled offsets swap too, so each stays paired with its axis.
            float safeAreaTemp = tempSafeAreaWidth;
            tempSafeAreaWidth = tempSafeAreaHeight;
            tempSafeAreaHeight = safeAreaTemp;

            safeAreaTemp = bSafeAreaWidth;
            bSafeAreaWidth = bSafeAreaHeight;
            bSafeAreaHeight = safeAreaTemp;
        }

        float borderLeftWidth = 0.0f;
        float borderTopHeight = 0.0f;
        // The border scales the doubled offset from safe-area units to rect units, less 5: rect
        // width 300, safe width 150 and safeAreaX 10 give 300 / 150 * 20 - 5 = 35. A zero safe
        // size leaves the border at 0 rather than an infinite float.
        if (bSafeAreaWidth != 0)
            borderLeftWidth = (template.rect.width() / bSafeAreaWidth * tempSafeAreaWidth) - 5;

        if (bSafeAreaHeight != 0)
            borderTopHeight = (template.rect.height() / bSafeAreaHeight * tempSafeAreaHeight) - 5;

        // The slot spans the rect plus its border, scaled by the background's ratio: width 300,
        // border 35 and ratio 1.5 give (int) 502.5 = 502 px.
        FrameLayout.LayoutParams touch_small_pos = new FrameLayout.LayoutParams(
                (int) ((template.rect.width() + borderLeftWidth) * ratio),
                (int) ((template.rect.height() + borderTopHeight) * ratio));

        // Margins come from scaleWithRatio with the border, a factor of 2, the rect's origin and
        // the same ratio; gravity LEFT|TOP makes them offsets from the frame's top-left corner.
        touch_small_pos.leftMargin = (int) SpecialEffectsUtils.scaleWithRatio(borderLeftWidth, 2f, template.rect.left, ratio);
        touch_small_pos.topMargin = (int) SpecialEffectsUtils.scaleWithRatio(borderTopHeight, 2f, template.rect.top, ratio);
        touch_small_pos.gravity = Gravity.LEFT | Gravity.TOP;
        // The touch view's parent LinearLayout is the slot that updateControlsEnabled and
        // onSaveClicked later reach through slotLayouts.
        slotLayouts[itemIndex] = (LinearLayout) azureTouchImageView.getParent();
        slotLayouts[itemIndex].setVisibility(View.VISIBLE);
        slotLayouts[itemIndex].setLayoutParams(touch_small_pos);

        // An existing cart item disables the slot and its touch view; without one both are
        // enabled.
        if (currentItem != null) {
            slotLayouts[itemIndex].setEnabled(false);
            slotLayouts[itemIndex].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
        } else {
            slotLayouts[itemIndex].setEnabled(true);
            slotLayouts[itemIndex].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
        }

        if (currentItem == null) {
            //如果没有添加过画像
            LinearLayout touchLayout = (LinearLayout) azureTouchImageView.getParent();
            touchLayout.setBackgroundColor(Color.TRANSPARENT);
            azureTouchImageView.setImageResource(R.drawable.pcu_add_photo_l);
            touchLayout.findViewById(R.id.txt_add_image).setVisibility(View.INVISIBLE);
            ((TextView) touchLayout.findViewById(R.id.txt_add_image)).setText("");
            slotLayouts[itemIndex].setEnabled(true);
            // The empty slot opens the picker through PhotoPickClickListener, given this page, the
            // touch view and the computed slot layout.
            slotLayouts[itemIndex].setOnClickListener(new PhotoPickClickListener(this, container, azureTouchImageView, touch_small_pos, 1));
            container.findViewById(R.id.txt_add_image).setVisibility(View.VISIBLE);

        } else {
            ProgressBar slotProgress = container.findViewById(R.id.loading2);
            loadPhotoIntoSlot(container, azureTouchImageView, slotProgress, touch_small_pos, false);
        }
    }

    @Override
    public final void onUpsellDismissed() {
        pendingCommit = true;
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
    }

    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        return cartItems = MDCart.getInstance().getItemsSnapshot();
    }

    /**
     * Removes the saved edit state for the chosen product, unlocks the controls, refreshes the
     * quantity result and detaches from UpsellManager.
     */
    public final void commitCartItem() {
        // If the manager also has no item, cartItem is null and there is no edit info to remove.
        if (currentItem == null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }

        MDCart.MDCartItem cartItem = currentItem;
        MDProductFactory.Product product = productInfo;
        if (product != null && cartItem != null) {
            cartItem.removeEditInfo(product.sku);
        }

        // This unlocks the controls that onSaveClicked locked.
        editLocked = false;
        updateControlsEnabled();
        updateQuantityUi();
        // Clears the listener that onSaveClicked registered.
        UpsellManager.getInstance().listener = null;
    }

    /**
     * Builds one pager page per cart item from its preview URL, in cart order.
     */
    public final void setupPreviewPager() {

        // An index past the end, e.g. 3 with two items, is reset to 0 before the pager moves to
        // it.
        if (currentIndex >= cartItems.size()) {
            resetCurrentIndex(0);
        }
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < cartItems.size(); i++) {
            MDCart.MDCartItem item = cartItems.get(i);
            urls.add(item.preview);
        }

        MDBaseUpsellFragment.SelectSizePagerAdapter adapter = new MDBaseUpsellFragment.SelectSizePagerAdapter(urls);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        // setBackgroundResource on the next line replaces this background with the empty drawable.
        viewPager.setBackgroundColor(0xFF0000);
        viewPager.setBackgroundResource(R.drawable.empty);
    }

    /**
     * Applies editLocked to the purchase button, the quantity views and slot 0; unlocked enables
     * every one of them, without the cart-item check that onResume makes.
     */
    public final void updateControlsEnabled() {
        if (editLocked) {
            purchaseButton.setEnabled(false);
            quantityText.setEnabled(false);
            quantityLabel.setEnabled(false);
            quantityLayout.setEnabled(false);
            // The catch covers a slotLayouts that is not yet allocated or filled by layoutPreviewInGroup.
            try {
                slotLayouts[0].setEnabled(false);
                slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            purchaseButton.setEnabled(true);
            quantityText.setEnabled(true);
            quantityLabel.setEnabled(true);
            quantityLayout.setEnabled(true);
            try {
                slotLayouts[0].setEnabled(true);
                slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums the item's counts over every size option, e.g. 2 for one sku and 0 for another gives 2,
     * and reports true to hostCallbacks for any positive total; a zero total or no item resets the
     * decline text and reports false.
     */
    public final void updateQuantityUi() {
        int total = 0;
        MDCart.MDCartItem cartItem = currentItem;
        if (cartItem != null) {
            for (MDProductFactory.Product product : sizeOptions) {
                total += cartItem.getCount(product.sku);
            }
        }
        if (total > 0) {
            hostCallbacks.onUpsellResult(true);
        } else {
            noThanksText.setText(R.string.TXT_NO_THANKS);
            hostCallbacks.onUpsellResult(false);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_puzzle, null);
        navigationView.setBackgroundColor(Color.WHITE);

        // On a product type mismatch the host activity is finished and the bare view returned,
        // leaving every control field unset.
        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return navigationView;
        }

        quantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
        viewPager = navigationView.findViewById(R.id.pager);
        quantityText = navigationView.findViewById(R.id.choose_quantity);
        quantityLabel = navigationView.findViewById(R.id.choose_quantity_text);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);
        bannerImage = navigationView.findViewById(R.id.image_banner);

        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerImage);

        String url = UpsellManager.getInstance().currentUpsell.banner;
        // An image URL loads straight into bannerImage, any other URL is fetched as JSON and
        // handed to PuzzleBannerCallback, and with no URL the pager is built at once.
        if (!TextUtils.isEmpty(url)) {
            // a non-image URL points to JSON describing the banner
            if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(url, bannerImage, new UpsellListener(this, 2));
            } else {
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(url), new PuzzleBannerCallback(this));
            }

        } else {
            setupPreviewPager();
        }

        sizeOptions = UpsellManager.getInstance().currentUpsell.products;
        //判断有沒有添加， 有的话，显示添加的数量, 并删除购物车
        if (currentItem != null) {
            // The size comes from the first slot key stored for the last product type, matched
            // against each option's sku: keys ["B"] with options A and B pick B, and no match or
            // no key falls back to the first option.
            ProductType lastProductType = UpsellManager.loadLastProductType();

            List<String> prevKeys = currentItem.getSlotKeysByType(lastProductType);
            if (!prevKeys.isEmpty()) {
                String itemType = prevKeys.get(0);
                productInfo = sizeOptions.get(0);
                for (int j = 0; j < sizeOptions.size(); j++) {
                    MDProductFactory.Product item = sizeOptions.get(j);
                    if (TextUtils.equals(itemType, item.sku)) {
                        productInfo = item;
                        break;
                    }
                }
            } else {
                productInfo = sizeOptions.get(0);
            }

        } else {
            productInfo = sizeOptions.get(0);
        }

        // The count is shown in the quantity field and then removed from the item, so until
        // onSaveClicked writes it back, the quantity lives only in quantityText.
        if (currentItem != null) {
            quantityText.setText(String.valueOf(currentItem.getCount(productInfo.sku)));
            currentItem.removeCount(productInfo.sku);
        }

        // The picker opens at the number shown, so quantityText must hold an integer or parseInt
        // throws; the picked count replaces the text and the size argument is unused.
        quantityLayout.setOnClickListener(v -> showQuantityPicker(Integer.parseInt(quantityText.getText().toString()),
                (count, size) -> quantityText.setText(String.valueOf(count))));


        // setFlags replaces all paint flags with the underline flag alone, which is why
        // anti-aliasing is switched back on next.
        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);

        // The decline link is made visible only in NORMAL_POST_PCU mode; otherwise its visibility
        // stays as inflated.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            noThanksText.setVisibility(View.VISIBLE);
        }

        noThanksText.setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 24));

        // The activity's isVisible flag guards against repeats: after one save it is set, and
        // later taps return before saving until something clears it.
        purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick(@NonNull View view) {
                if (getActivity() instanceof MDBaseUpsellActivity) {
                    if (((MDBaseUpsellActivity) getActivity()).isVisible) {
                        return;
                    }
                }
                onSaveClicked();
                if (getActivity() instanceof UpsellCallbacks) {
                    //消失的回调
                    ((UpsellCallbacks) getActivity()).onHide();
                }

                if (getActivity() instanceof MDBaseUpsellActivity) {
                    ((MDBaseUpsellActivity) getActivity()).isVisible = true;
                }
            }
        });

        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }
        return navigationView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!editLocked) {
            quantityText.setEnabled(currentItem != null);
            quantityLabel.setEnabled(currentItem != null);
            quantityLayout.setEnabled(currentItem != null);
            purchaseButton.setEnabled(currentItem != null);
        }
        if (pendingCommit) {
            commitCartItem();
            pendingCommit = false;
        }
    }

    @Override
    public final void applyBitmapToTemplate(MDProductFactory.Product product, Bitmap photo, ViewGroup imgContainer, ViewGroup.LayoutParams layoutParams,
                                ImageTouchView imageView, boolean needReload) {

        if (!needReload) {
            // Width and height are numeric strings, and parseFloat throws on anything else.
            // Example: "20.5" and "30" give area (int) 615.0 = 615, bgWidth Math.round(20.5) = 21
            // and bgHeight 30.
            float width = Float.parseFloat(product.width);
            float height = Float.parseFloat(product.height);

            int area = (int) (width * height);
            int bgWidth = Math.round(width);
            int bgHeight = Math.round(height);

            UpsellSizeCatalog.UpsellSizeDescription sizeDesc = UpsellSizeCatalog.createSizeDescription("PuzzleSize",
                    area, bgWidth, bgHeight, width, height, 150);

            MDPhotoEditHelper photoEditHelper;
            // currentItem is dereferenced here, so this branch needs a non-null item. Square items
            // go through createEditHelperDefault with the description's size, the slot's layout
            // size and the photo size; others use createEditHelper with the same values.
            if (currentItem.isSquare()) {
                String sizeName = sizeDesc.sizeName;

                SizeF oldRDVSize = new SizeF(sizeDesc.width, sizeDesc.height);
                SizeF newRDVSize = new SizeF(layoutParams.width, layoutParams.height);
                MDPhotoEditHelper.ImageSize imageSize = new MDPhotoEditHelper.ImageSize(photo.getWidth(), photo.getHeight());
                photoEditHelper = currentItem.createEditHelperDefault(oldRDVSize, newRDVSize, imageSize);

            } else {
                String sizeName = sizeDesc.sizeName;
                photoEditHelper = currentItem.createEditHelper(sizeDesc.width, sizeDesc.height,
                        new SizeF(layoutParams.width, layoutParams.height), new MDPhotoEditHelper.ImageSize(photo.getWidth(), photo.getHeight()));
            }

            if (currentItem != null) {
                // Edit state saved under the chosen sku is applied to the helper, then clamped to
                // its bounds.
                MDPhotoEditHelper.MDImageMeta imgMeta = currentItem.getEditInfo(productInfo.sku);

                if (imgMeta != null) {
                    photoEditHelper.applyMeta(imgMeta);
                    photoEditHelper.clampToBounds();
                }
            }

            setupPhotoSlot(imageView, photoEditHelper, imgContainer, layoutParams);

            View box = imgContainer.findViewById(R.id.select_size_box);
            MDBaseUpsellFragment.expandTouchArea(box, imageView);
        } else {
            ViewPager pager = viewPager;
            // The page is found by a tag built from currentIndex; when none matches, nothing is
            // laid out again.
            ViewGroup pageView = pager.findViewWithTag("select_size_image_container" + currentIndex);

            if (pageView != null) {
                UpsellSizeCatalog.UpsellSizeDescription previewSizeDesc = null;
                if (currentItem != null) {
                    // The preview template shape follows the item: square 1*1, landscape 2*1,
                    // otherwise 1*2.
                    if (currentItem.isSquare()) {
                        previewSizeDesc = UpsellSizeCatalog.createSizeDescription("1*1", 1, 1, 1, 1, 1, 105);
                    } else if (currentItem.isLandscape()) {
                        previewSizeDesc = UpsellSizeCatalog.createSizeDescription("2*1", 2 * 1, 2, 1, 2, 1, 105);
                    } else {
                        previewSizeDesc = UpsellSizeCatalog.createSizeDescription("1*2", 1 * 2, 1, 2, 1, 2, 105);
                    }
                }
                // itemIndex here is the pager position, which must fit within slotLayouts. With no
                // currentItem, previewSizeDesc stays null.
                layoutPreviewInGroup(pageView, OverlayTemplate.createUpsellTemplate(null, previewSizeDesc, UpsellManager.getInstance().currentUpsell.productType), topMargin, spacing, viewPager.getCurrentItem());
            }
        }
    }

    @Override
    public final boolean onSaveClicked() {
        MDCart.MDCartItem item = currentItem;
        MDProductFactory.Product product = productInfo;
        int quantity = Integer.parseInt(quantityText.getText().toString());  //number select by user
        if (quantity > 0) {
            // Needs a non-null currentItem and slotLayouts[0] filled by layoutPreviewInGroup.
            ImageTouchView imageView = slotLayouts[DEFAULT_INDEX].findViewById(R.id.select_size_tshirt_add_image);
            MDPhotoEditHelper photoEditHelper = imageView.getMaskHelper();
            item.setEditInfoFromHelper(product.sku, quantity, photoEditHelper);
            editLocked = true;
            updateControlsEnabled();
        }
        updateQuantityUi();
        UpsellManager.getInstance().listener = this;
        return true;
    }

    @Override
    public final void onUpsellResult(boolean complete) {

    }
}
