/*
 * Drives an upsell screen that previews the user's photo on a product overlay, lets the user
 * choose size, orientation and quantity, and writes the choice into the current cart item.
 * onCreateView binds the controls, picks the product from the last saved selection or the upsell's
 * default SKU, and moves the stored count into the quantity text. layoutPreviewInGroup fits the
 * overlay from buildTemplate into a pager page and shows either an add-photo placeholder or the
 * loaded photo. applyBitmapToTemplate places a bitmap using imageSize and the two image metas,
 * which it shares with buildTemplate. onSaveClicked stores the edits and locks the controls;
 * applyCartChanges, run directly or on resume after onUpsellDismissed, unlocks them.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.RotateButtonView;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;

import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.MDProductFactory.Product;
import app.upsell4.ProductItem;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

import overlay.template.OverlayTemplate;

import app.colors.BitmapUtils;

import app.garlevel.clicks.ClickHandler;
import app.garlevel.clicks.EaselBannerCallback;
import app.garlevel.clicks.EaselClickListener;
import app.garlevel.clicks.EaselItemListener;

import apiclient.ApiClient;

import app.layout3.TemplateElement;

import app.display.ScreenUtils;

import app.ui3.DebouncedClickListener;

import app.upsell5.UpsellCallbacks;

import text.MessageBuilder;

public class EaselFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {
    /**
     * Page index that setupPager falls back to when currentIndex is past the end of cartItems.
     */
    public static final int DEFAULT_INDEX = 0;

    // part of UI
    public Button purchaseButton;
    public TextView noThanksText;
    public LinearLayout quantityLayout;
    public TextView quantityText;
    public TextView quantityLabel;
    public ImageView bannerImage;
    public ViewGroup bannerLayout;
    public ItemLayout sizePicker;
    public RotateButtonView rotateButton;

    /**
     * Set by onSaveClicked once edits are written to the cart and cleared by applyCartChanges;
     * while true, updateButtonsEnabled disables the controls and onResume leaves their enabled
     * state alone.
     */
    public boolean locked = false;
    /**
     * Set by onUpsellDismissed so that the next onResume runs applyCartChanges once and clears it
     * again.
     */
    public boolean needsRefresh = false;

    /**
     * Photo size that decides orientation: landscape when width is greater than height, vertical
     * otherwise. When it is null, buildTemplate uses the bitmap shape and applyBitmapToTemplate
     * uses the product dimensions.
     */
    public SizeF imageSize;
    /**
     * Edit metas for the two orientations. applyBitmapToTemplate copies offset, filter, flip,
     * rotation and zoom from one to the other before applying them, and clears both when a new
     * bitmap arrives.
     */
    public MDPhotoEditHelper.MDImageMeta frontImageMeta;
    public MDPhotoEditHelper.MDImageMeta backImageMeta;
    /**
     * Products offered by the current upsell, assigned in onCreateView; updateCheckoutVisibility
     * adds up the counts of every SKU in it.
     */
    public List<Product> productList;

    /**
     * Builds the overlay for a product from its "overlays" JSON, choosing the "horizontal" or
     * "vertical" element. With no product or no overlays object it returns the generic upsell
     * template for the current product type. A non-null imageSize decides the choice: strictly
     * wider than tall gives horizontal, square or taller gives vertical, so 1200x900 picks
     * horizontal and 900x900 picks vertical. Without imageSize the bitmap shape decides, and a
     * null bitmap is measured as 0x0. The result carries the element's URL, its size truncated to
     * int, its rect and its margins array, plus the given bitmap.
     */
    public static OverlayTemplate buildTemplate(final SizeF imageSize, final Product product, final Bitmap placeholderBitmap) {
        if (product == null || product.json.optJSONObject("overlays") == null) {
            return OverlayTemplate.createUpsellTemplate(placeholderBitmap, null, UpsellManager.getInstance().currentUpsell.productType);
        }
        TemplateElement vertical = null;
        TemplateElement horizontal = null;
        final OverlayTemplate template = new OverlayTemplate();
        final JSONObject json = product.json.optJSONObject("overlays");

        if (json.optJSONObject("horizontal") != null) {
            horizontal = TemplateElement.fromJson(json.optJSONObject("horizontal"));
        }
        if (json.optJSONObject("vertical") != null) {
            vertical = TemplateElement.fromJson(json.optJSONObject("vertical"));
        }
        // This default is always replaced by one of the branches below; the null check further
        // down covers the case where the chosen orientation is missing from the JSON.
        TemplateElement selectedElement = horizontal;
        if (imageSize != null) {
            if (imageSize.width > imageSize.height) {
                selectedElement = horizontal;
            } else {
                selectedElement = vertical;
            }
        } else {
            float width = 0f;
            float height = 0f;

            if (placeholderBitmap != null) {
                width = placeholderBitmap.getWidth();
                height = placeholderBitmap.getHeight();
            }
            // the first image shape uses the horizontal overlay
            if (BitmapUtils.getImageShape(width, height).ordinal() == 0) {
                selectedElement = horizontal;
            } else {
                selectedElement = vertical;
            }
        }

        // A missing orientation falls back to vertical first, then horizontal, and only when both
        // are absent to the generic template.
        if (selectedElement == null) {
            if (vertical != null) {
                selectedElement = vertical;
            } else if (horizontal != null) {
                selectedElement = horizontal;
            } else {
                return OverlayTemplate.createUpsellTemplate(placeholderBitmap, null, UpsellManager.getInstance().currentUpsell.productType);
            }
        }

        template.imageUrl = selectedElement.url;
        template.bitmap = placeholderBitmap;
        template.width = (int) selectedElement.width;
        template.height = (int) selectedElement.height;
        template.rect = new RectF(selectedElement.left, selectedElement.top, selectedElement.right, selectedElement.bottom);
        template.margins = selectedElement.margins;

        return template;
    }

    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        // Replaces the cartItems field with a fresh snapshot on each call, so setupPager and later
        // readers see the cart as of the last call.
        cartItems = MDCart.getInstance().getItemsSnapshot();
        return cartItems;
    }

    @Override
    public final void layoutPreviewInGroup(ViewGroup container, final OverlayTemplate overlay, int mTopMargin, int mSpacing, int position) {
        // Fits the product overlay into one pager page, sizes the background box and photo slot to
        // it, and either puts the add-photo placeholder in slot 0 or loads the saved photo. Only
        // the bitmap of the passed overlay is used, because the template is rebuilt here through
        // buildTemplate.
        if (container == null) {
            return;
        }
        ViewGroup select_size_box = container.findViewById(R.id.select_size_box);
        ProgressBar loading = container.findViewById(R.id.loading);
        FrameLayout temp_bg_frame = select_size_box.findViewById(R.id.temp_bg_frame);

        int screenWidth = container.getMeasuredWidth();
        // Both gaps count once at each edge. The doubling changes only these local copies, not the
        // fragment's topMargin and spacing fields.
        mTopMargin *= 2;
        mSpacing *= 2;
        int availableHeight = (int) Math.min(container.getMeasuredHeight() - mTopMargin - mSpacing, ScreenUtils.getScreenHeight(getActivity()) / 2f);

        final OverlayTemplate upsellTemplate = buildTemplate(this.imageSize, this.productInfo, overlay.bitmap);

        // Fits the template into a box that is screenAvailableHeight wide and availableHeight
        // tall. After this block, height holds the horizontal extent and width the vertical one.
        // With a 1000x800 template, a 1000 px wide box and availableHeight 900: 1000*900 = 900000
        // is greater than 1000*800 = 800000, so the template is width-bound, width becomes 800 and
        // height becomes 1000. A taller template is instead bound by availableHeight.
        float height;
        float width = upsellTemplate.width * (float) availableHeight;
        float screenAvailableHeight = (float) (screenWidth - mTopMargin - mSpacing);
        float height1 = screenAvailableHeight * (float) upsellTemplate.height;
        if (width > height1) {
            width = height1 / (float) upsellTemplate.width;
            height = screenAvailableHeight;
        } else {
            height = width / (float) upsellTemplate.height;
            width = (float) availableHeight;
        }

        // Removes at most one child, and only one whose class is exactly CustomPhotoView;
        // subclasses are kept.
        for (int i = 0; i < temp_bg_frame.getChildCount(); ++i) {
            View child = temp_bg_frame.getChildAt(i);
            if (child.getClass().equals(CustomPhotoView.class)) {
                temp_bg_frame.removeView(child);
                break;
            }
        }
        // The box takes the fitted horizontal extent as its width and the vertical extent as its
        // height, each plus one spacing.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) select_size_box.getLayoutParams();
        params.width = (int) (height + mSpacing);
        params.height = (int) (width + mSpacing);
        select_size_box.setLayoutParams(params);


        // Pixels per template unit across the width. In the example above, 1000 / 1000 gives a
        // scale of 1.
        float scale = height / upsellTemplate.width;
        ImageView bg = container.findViewById(R.id.select_size_tshirt_bg);
        // Horizontal safe-area inset converted into template units and then into pixels. Template
        // width 1000, safeAreaWidth 500 and safeAreaX 10 give 20 units, which is 20 px at scale 1.
        float realSafeAreaX = (float) (upsellTemplate.width / (double) productInfo.safeAreaWidth * productInfo.safeAreaX);
        realSafeAreaX *= scale;

        // The box stays hidden behind the progress bar. The box, params, progress bar and
        // background view are passed to the image-load callback below.
        select_size_box.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Creates a one-slot array on first layout; only slot 0 is used by the add-photo branch
        // and by updateButtonsEnabled.
        if (slotLayouts == null) {
            slotLayouts = new LinearLayout[1];
        }

        MDResourceHelper.getInstance().loadImage(upsellTemplate.imageUrl, bg, new app.core.MagnetUpsellCallbacks(params, select_size_box, loading, bg));
        bg.setScaleType(ImageView.ScaleType.MATRIX);

        // The photo slot covers the overlay rect grown by the safe inset on every side. A 600x400
        // rect at (200,100) with a 20 px inset and scale 1 gives a 640x440 slot with margins 180
        // and 80.
        params = new FrameLayout.LayoutParams(
                (int) (upsellTemplate.rect.width() * scale + realSafeAreaX * 2),
                (int) (upsellTemplate.rect.height() * scale + realSafeAreaX * 2)
        );

        params.leftMargin = (int) (upsellTemplate.rect.left * scale - realSafeAreaX);
        params.topMargin = (int) (upsellTemplate.rect.top * scale - realSafeAreaX);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        temp_bg_frame.setVisibility(View.GONE);
        ImageTouchView imageView = container.findViewById(R.id.select_size_tshirt_add_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setSrcRect(new RectF(0, 0, upsellTemplate.rect.width() * scale, upsellTemplate.rect.height() * scale));
        // The overlay margins are scaled into pixels the same way as the rect.
        float[] marginsRetail = new float[upsellTemplate.margins.length];
        for (int i = 0; i < upsellTemplate.margins.length; ++i) {
            marginsRetail[i] = upsellTemplate.margins[i] * scale;
        }
        imageView.setDstMargins(marginsRetail);

        slotLayouts[position] = (LinearLayout) imageView.getParent();
        final LinearLayout l = slotLayouts[position];

        l.setVisibility(View.VISIBLE);
        l.setLayoutParams(params);

        // The slot accepts touches only while no cart item is attached.
        if (currentItem != null) {
            l.setEnabled(false);
            ImageTouchView slotImageView = l.findViewById(R.id.select_size_tshirt_add_image);
            slotImageView.setEnabled(false);
        } else {
            l.setEnabled(true);
            ImageTouchView slotImageView = l.findViewById(R.id.select_size_tshirt_add_image);
            slotImageView.setEnabled(true);
        }

        final int index = position;
        ImageTouchView mImageTouchView;
        mImageTouchView = imageView;

        // Only the first page gets the placeholder or the photo. Without a cart item it shows the
        // add-photo image and tap handler; with one it loads the photo behind the second progress
        // bar, passing changed=false.
        if (index == 0) {
            if (null == currentItem) {
                LinearLayout intl = (LinearLayout) mImageTouchView.getParent();
                if (getContext() != null) {
                    intl.setBackgroundColor(getContext().getResources().getColor(R.color.color_photo_bg, null));
                }

                mImageTouchView.setImageResource(R.drawable.pcu_add_photo);
                intl.findViewById(R.id.txt_add_image).setVisibility(View.INVISIBLE);
                ((TextView) intl.findViewById(R.id.txt_add_image)).setText("");

                slotLayouts[0].setEnabled(true);
                slotLayouts[0].setOnClickListener(new ClickHandler(index, this, container, mImageTouchView, params));
                container.findViewById(R.id.txt_add_image).setVisibility(View.VISIBLE);
            } else {
                ProgressBar progress = container.findViewById(R.id.loading2);
                loadPhotoIntoSlot(container, mImageTouchView, progress, params, false);
            }
        }
    }

    public final void setupPager() {
        // An index left over from a longer cart is reset, so setCurrentItem below always gets a
        // page that exists.
        if (currentIndex >= cartItems.size()) {
            resetCurrentIndex(DEFAULT_INDEX);
        }

        final ArrayList photoList = new ArrayList<>();
        for (int i=0;i<cartItems.size();++i) {
            photoList.add(cartItems.get(i).preview);
        }

        viewPager.setAdapter(new MDBaseUpsellFragment.SelectSizePagerAdapter(photoList));
        viewPager.setCurrentItem(currentIndex);
        viewPager.setBackgroundColor(0x00FF0000);
        viewPager.setBackgroundResource(R.drawable.empty);
    }

    public final void setupRotateButton() {
        // Expects productInfo to be set, as onCreateView does before calling this method.
        List<ProductItem> items = productInfo.getSizeItems();
        JSONObject json = productInfo.json != null ? productInfo.json.optJSONObject("overlays") : null;

        // Show rotate button only if sizes exist and there is more than one overlay
        if (items.isEmpty() || json == null || json.length() <= 1) {
            rotateButton.setVisibility(View.INVISIBLE);
        } else {
            rotateButton.setVisibility(View.VISIBLE);
        }
        rotateButton.setOnClickListener(new EaselClickListener(this, 1));
    }

    /**
     * The try blocks cover slotLayouts not yet being created by layoutPreviewInGroup. A failure there is
     * printed, and the other controls are still updated.
     */
    public final void updateButtonsEnabled() {
        // When not locked, the controls are enabled here whether or not a cart item exists;
        // onResume is what ties them to currentItem.
        if (!locked) {
            purchaseButton.setEnabled(true);
            quantityText.setEnabled(true);
            quantityLabel.setEnabled(true);
            quantityLayout.setEnabled(true);
            try {
                slotLayouts[0].setEnabled(true);
                ImageTouchView v = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
                v.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            purchaseButton.setEnabled(false);
            quantityText.setEnabled(false);
            quantityLabel.setEnabled(false);
            quantityLayout.setEnabled(false);
            try {
                slotLayouts[0].setEnabled(false);
                ImageTouchView v = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
                v.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void refreshPreview() {
        // Rebuilds the preview of the page tagged with currentIndex from the bitmap it shows now.
        // It returns without changes when that page, its drawable or its bitmap is missing. The
        // layout position passed on comes from the pager, not from currentIndex.
        final ViewGroup container = viewPager.findViewWithTag(MessageBuilder.of("select_size_image_container").append(currentIndex).toString());
        if (container == null) {
            return;
        }

        ImageView imageView = container.findViewById(R.id.select_size_tshirt_add_image);
        final Drawable o = imageView.getDrawable();
        if (o == null) {
            return;
        }

        // The drawable is cast to BitmapDrawable, as set by the photo loading path.
        final Bitmap b = ((BitmapDrawable) o).getBitmap();
        if (b == null) {
            return;
        }

        final OverlayTemplate momentsTemplate = buildTemplate(this.imageSize, this.productInfo, b);
        layoutPreviewInGroup(container, momentsTemplate, topMargin, spacing, viewPager.getCurrentItem());
    }

    public final void updateCheckoutVisibility() {
        // Adds up the counts of every offered SKU on the cart item and tells the host whether any
        // quantity is left; counts of 0 and 2 give true. With no cart item the result is false,
        // and productList is not read.
        int count = 0;
        if (currentItem != null) {
            for (Product p : productList) {
                count += currentItem.getCount(p.sku);
            }
        }
        if (count > 0) {
            hostCallbacks.onUpsellResult(true);
        } else {
            hostCallbacks.onUpsellResult(false);
        }
    }

    @Override
    public final void onUpsellResult(boolean success) {
        // Not expecting a result
    }

    @Override
    public final void onUpsellDismissed() {
        // The cart refresh is deferred to onResume. The cart item is replaced only when the
        // manager holds one, so a dismissed upsell never clears it.
        needsRefresh = true;
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
    }

    /**
     * Undoes a save: removes the saved edits for the current SKU, unlocks and re-enables the
     * controls, updates the checkout state, and unregisters from the manager that onSaveClicked
     * registered this fragment with.
     */
    public final void applyCartChanges() {
        if (currentItem == null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
        if (productInfo != null && currentItem != null) {
            currentItem.removeEditInfo(productInfo.sku);
        }

        locked = false;
        updateButtonsEnabled();
        updateCheckoutVisibility();
        UpsellManager.getInstance().listener = null;
    }

    //========================================================
    // Fragment lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a product type mismatch the activity is finished and the bare view returned, so none
        // of the view fields are bound.
        navigationView = inflater.inflate(R.layout.md_layout_easel_panel, container, false);
        navigationView.setBackgroundColor(Color.WHITE);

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
        bannerLayout = navigationView.findViewById(R.id.banner_layout);
        sizePicker = navigationView.findViewById(R.id.size_picker);
        rotateButton = navigationView.findViewById(R.id.rotate_button);

        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerImage);
        String banner = UpsellManager.getInstance().currentUpsell.banner;
        // Banner URLs ending in jpg, jpeg or png (case-sensitive) are loaded as images and set up
        // the pager once loaded. Other non-empty values are fetched as JSON and handled by
        // EaselBannerCallback. With no banner the pager is set up at once.
        if (!TextUtils.isEmpty(banner)) {
            if (banner.endsWith("jpg") || banner.endsWith("jpeg") || banner.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(banner, bannerImage, (url, view, bitmap) -> {
                    // The banner fills the screen width and keeps the bitmap's aspect ratio.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    if (bitmap != null) {
                        layoutParams.width = ScreenUtils.getScreenWidth(getActivity());
                        // Integer arithmetic: a 1200x400 bitmap on a 1080 px wide screen gives 400
                        // * 1080 / 1200 = 360.
                        layoutParams.height = bitmap.getHeight() * ScreenUtils.getScreenWidth(getActivity()) / bitmap.getWidth();
                    }
                    view.setLayoutParams(layoutParams);
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    setupPager();
                });
            } else {
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(banner), new EaselBannerCallback(this));
            }
        } else {
            setupPager();
        }

        // Must be non-empty whenever no product is found below, because the first entry is the
        // fallback.
        productList = UpsellManager.getInstance().currentUpsell.products;

        // Restore last product type selection if items exist in cart
        ArrayList<String> keys = null;
        // The slot keys come from the product type saved last, and the first one is matched
        // against each product's SKU.
        if (currentItem != null) {
            ProductType lastType = UpsellManager.loadLastProductType();
            keys = currentItem.getSlotKeysByType(lastType);
        }

        if (keys != null && !keys.isEmpty()) {
            String key = keys.get(0); // Pick first item's SKU
            // keeps the current product when no SKU matches, or the first one when there is none
            if (productInfo == null) {
                productInfo = productList.get(0);
            }
            for (Product p : productList) {
                if (TextUtils.equals(key, p.sku)) {
                    productInfo = p;
                    break;
                }
            }
        } else {
            // Without saved keys, the product is the upsell's default SKU, or the first product
            // when that SKU is not found.
            productInfo = MDProductFactory.getInstance().findProductInSelection(UpsellManager.getInstance().currentUpsell.defaultSku);
            if (productInfo == null) {
                productInfo = productList.get(0);
            }
        }

        // The count is shown and then removed from the cart item. Until onSaveClicked writes it
        // back, the quantity text holds the only copy.
        if (currentItem != null) {
            quantityText.setText(String.valueOf(currentItem.getCount(productInfo.sku)));
            currentItem.removeCount(productInfo.sku);
        }

        if (currentItem != null) {
            final MDPhotoEditHelper.MDImageMeta meta = currentItem.getEditInfo(productInfo.sku);
            if (meta != null && meta.size != null) {
                // Only a non-square saved size restores imageSize. A square one leaves it null, so
                // applyBitmapToTemplate sizes from the product dimensions.
                if (meta.size.width != meta.size.height) {
                    imageSize = new SizeF(meta.size.width, meta.size.height);
                }
            }
        }

        // Runs after productInfo is settled, because both the rotate button and the size picker
        // read its size items and overlays.
        setupRotateButton();
        // Setup size picker
        List<ProductItem> items = productInfo.getSizeItems();
        if (!items.isEmpty()) {
            sizePicker.setData(items);
            sizePicker.setSelectChangedListener(new EaselItemListener(this));
            // Checks the first item that the selection function accepts, or item 0 when none does.
            // The picker is shown only when there is more than one size.
            int i = CollectionsKt.indexOfFirst(items, new com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMapFunction(this, 1));
            if (i >= 0) {
                sizePicker.setChecked(i);
            } else {
                sizePicker.setChecked(0);
            }
            if (items.size() > 1) {
                sizePicker.setVisibility(View.VISIBLE);
            } else {
                sizePicker.setVisibility(View.GONE);
            }
        } else {
            sizePicker.setVisibility(View.GONE);
        }

        quantityLayout.setOnClickListener(new EaselClickListener(this, 0));

        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);

        // Only the NORMAL_POST_PCU mode makes the link visible here; other modes keep the layout's
        // visibility.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            noThanksText.setVisibility(View.VISIBLE);
        }
        noThanksText.setOnClickListener(v -> {
            // A label other than the no-thanks text means the screen is in its saved state, so a
            // tap undoes the save. Otherwise the host activity refreshes when a cart item exists
            // and dismisses when none does.
            if (!account.EnumLabelUtils.textEquals(noThanksText, getString(R.string.TXT_NO_THANKS))) { applyCartChanges(); return; }
            if (getActivity() instanceof UpsellCallbacks) {
                if (currentItem != null) ((UpsellCallbacks) getActivity()).onRefresh(); else ((UpsellCallbacks) getActivity()).onDismiss();
            }
        });

        purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick(@NonNull View view) {
                // The activity flag set after a save makes every later tap return early, so a save
                // runs once while it stays set.
                if (getActivity() instanceof MDBaseUpsellActivity && ((MDBaseUpsellActivity) getActivity()).isVisible) {
                    return;
                }
                onSaveClicked();
                if (getActivity() instanceof UpsellCallbacks) {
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
        if (!locked) {
            // Outside the locked state, the controls follow whether a cart item exists.
            quantityText.setEnabled(currentItem != null);
            quantityLabel.setEnabled(currentItem != null);
            quantityLayout.setEnabled(currentItem != null);
            purchaseButton.setEnabled(currentItem != null);
            rotateButton.setEnabled(currentItem != null);
        }

        // Runs the cart refresh that onUpsellDismissed deferred, then clears the flag so it
        // happens once.
        if (needsRefresh) {
            applyCartChanges();
            needsRefresh = false;
        }
    }

    //========================================================
    // Easel custom functionality
    //
    @Override
    public final void applyBitmapToTemplate(Product product, Bitmap bitmap, ViewGroup containerLayout, ViewGroup.LayoutParams params, ImageTouchView imageView, boolean changed) {
        // Positions a loaded bitmap in the photo slot. With changed=false it builds an edit helper
        // from the product size and applies the saved metas; with changed=true it clears the
        // orientation state and rebuilds the preview. The product's width and height strings must
        // parse as floats.
        Product currentProduct = productInfo;
        if (!changed) {
            // With no imageSize, the product dimensions are used as given, without orienting them.
            if (imageSize == null) {
                // get the desired size from the product dimensions
                UpsellSizeCatalog.UpsellSizeDescription sizeDescription = null;
                final float width = Float.parseFloat(currentProduct.width);
                final float height = Float.parseFloat(currentProduct.height);
                sizeDescription = UpsellSizeCatalog.createSizeDescription(MDBaseUpsellFragment.templateId, (int) (height * width), Math.round(width), Math.round(height), width, height, 120);

                MDPhotoEditHelper helper = currentItem.createEditHelper(
                        sizeDescription.width,
                        sizeDescription.height,
                        new SizeF(params.width, params.height),
                        new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight())
                );
                imageView.useDstMargins = true;

                // The front meta is used when present, the back meta only when there is no front
                // meta.
                if (frontImageMeta != null) {
                    helper.applyMeta(frontImageMeta);
                } else if (backImageMeta != null) {
                    helper.applyMeta(backImageMeta);
                }
                helper.clampToBounds();
                setupPhotoSlot(imageView, helper, containerLayout, params);
                // The helper's photo size is kept unless it is square, so a square photo leaves
                // imageSize unset and later calls take this path again.
                if (helper.photoSize == null || helper.photoSize.width != helper.photoSize.height) {
                    imageSize = helper.photoSize;
                }
            } else {
                UpsellSizeCatalog.UpsellSizeDescription sizeDescription = null;

                final float width = Float.parseFloat(currentProduct.width);
                final float height = Float.parseFloat(currentProduct.height);

                final float imageWidth = imageSize.width;
                final float imageHeight = imageSize.height;

                float orientedWidth;
                float orientedHeight;
                // Orients the product dimensions to match imageSize: orientedWidth is the longer
                // side when the image is landscape and the shorter side otherwise. For an 8x10
                // product, a 1200x900 image gives orientedWidth = 10 and orientedHeight = 8, and a
                // 900x1200 image gives orientedWidth = 8 and orientedHeight = 10.
                if (imageWidth > imageHeight) {
                    if (width > height) {
                        orientedWidth = width;
                        orientedHeight = height;
                    } else {
                        orientedHeight = width;
                        orientedWidth = height;
                    }
                } else if (width > height) {
                    orientedHeight = width;
                    orientedWidth = height;
                } else {
                    orientedWidth = width;
                    orientedHeight = height;
                }

                sizeDescription = UpsellSizeCatalog.createSizeDescription(MDBaseUpsellFragment.templateId, (int) (orientedWidth * orientedHeight), Math.round(orientedWidth), Math.round(orientedHeight), orientedWidth, orientedHeight, 120);

                MDPhotoEditHelper helper = currentItem.createEditHelperDefault(
                        new SizeF(sizeDescription.width, sizeDescription.height),
                        new SizeF(params.width, params.height),
                        new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));

                // The cart's saved meta is applied first. The orientation meta below is applied
                // after it, so the orientation meta's values come last.
                if (currentItem != null) {
                    MDPhotoEditHelper.MDImageMeta meta = currentItem.getEditInfo(this.productInfo.sku);
                    if (meta != null) {
                        helper.applyMeta(meta);
                        helper.clampToBounds();
                    }
                }

                // Carry the edits over from the other orientation's image meta
                if (imageSize.width <= imageSize.height) {
                    if (frontImageMeta != null) {
                        if (backImageMeta != null) {
                            frontImageMeta.offsetX = backImageMeta.offsetX;
                            frontImageMeta.offsetY = backImageMeta.offsetY;
                            frontImageMeta.filterEffect = backImageMeta.filterEffect;
                            frontImageMeta.flipped = backImageMeta.flipped;
                            frontImageMeta.rotate = backImageMeta.rotate;
                            frontImageMeta.zoom = backImageMeta.zoom;
                        }
                        helper.applyMeta(frontImageMeta);
                    } else if (backImageMeta != null) {
                        helper.applyMeta(backImageMeta);
                    }
                } else {
                    if (backImageMeta != null) {
                        if (frontImageMeta != null) {
                            backImageMeta.offsetX = frontImageMeta.offsetX;
                            backImageMeta.offsetY = frontImageMeta.offsetY;
                            backImageMeta.filterEffect = frontImageMeta.filterEffect;
                            backImageMeta.flipped = frontImageMeta.flipped;
                            backImageMeta.rotate = frontImageMeta.rotate;
                            backImageMeta.zoom = frontImageMeta.zoom;
                        }
                        helper.applyMeta(backImageMeta);
                    } else if (frontImageMeta != null) {
                        helper.applyMeta(frontImageMeta);
                    }
                }

                helper.clampToBounds();
                imageView.useDstMargins = true;
                setupPhotoSlot(imageView, helper, containerLayout, params);
            }
        } else {
            // Clearing imageSize makes buildTemplate and the next applyBitmapToTemplate fall back to the
            // bitmap shape and the product dimensions.
            imageSize = null;

            // reset
            frontImageMeta = null;
            backImageMeta = null;

            // Lays the preview out again for the cleared state, using the bitmap shown now.
            refreshPreview();
        }
    }

    @Override
    public final boolean onSaveClicked() {
        // persist the add image details and handle checkout view
        Product product = productInfo;
        MDCart.MDCartItem mCartItem = currentItem;
        // The quantity text must hold an integer, because onCreateView moved the cart count into
        // it.
        int quantity = Integer.parseInt(quantityText.getText().toString());
        // Edits are written and the controls locked only for a positive quantity and an existing
        // slot 0. The checkout update and the listener registration happen in every case, and the
        // method always returns true.
        if (quantity > 0 && slotLayouts != null) {
            LinearLayout layout = slotLayouts[0];
            if (layout != null) {
                ImageTouchView imageView = layout.findViewById(R.id.select_size_tshirt_add_image);
                if (imageView != null) {
                    mCartItem.setEditInfoFromHelper(product.sku, quantity, imageView.getMaskHelper());
                    locked = true;
                    updateButtonsEnabled();
                }
            }
        }
        updateCheckoutVisibility();
        // Registers this fragment for upsell callbacks; applyCartChanges clears the registration.
        UpsellManager.getInstance().listener = this;
        return true;
    }

    @Override
    public final Product getPrimaryDesignInfo() {
        // Falls back to the base class's choice until a product is selected.
        return productInfo == null ? super.getPrimaryDesignInfo() : productInfo;
    }
}
