/*
 * Shows an upsell screen for wall frame products: a pager of cart item previews, an option picker
 * labelled as color, a quantity picker, a purchase button and a no-thanks link. onCreateView
 * chooses the current product option from the upsell's product list and the current cart item,
 * then binds the views and wires their listeners. It builds the pager at once only when the upsell
 * has no banner URL. layoutPreviewInGroup sizes each pager cell to an overlay template and places
 * the photo slot, and applyBitmapToTemplate fills that slot with an edit helper built from the
 * product's dimensions. onSaveClicked writes the quantity and photo edits into the cart item,
 * marks the fragment busy and registers it with UpsellManager; a later dismissal sets a flag that
 * onResume turns into applySelection.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.views.SizeAndCountPickerDialog;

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
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell5.UpsellCallbacks;
import app.core3.LocaleHelper;
import app.ui3.DebouncedClickListener;
import app.util6.ViewUtils;
import overlay.template.OverlayTemplate;
import app.garlevel.clicks.DynamicPreviewCallback;
import app.garlevel.clicks.WallFrameBannerCallback;
import app.garlevel.clicks.UpsellListener;
import app.garlevel.clicks.ViewClickDispatcher;
import apiclient.ApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements UpsellManager.UpsellCallback so the fragment can be set as the manager's listener in
 * onSaveClicked and receive the result and dismissal calls.
 */
public class WallFrameFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {
    public static final int DEFAULT_POSITION = 0;
    public LinearLayout colorLayout;
    public TextView colorLabel;
    public TextView colorText;
    /**
     * Product options of the current upsell, assigned in onCreateView. Positions match colorNames,
     * and the picker dialog depends on that to map a chosen label back to a product.
     */
    public List<MDProductFactory.Product> colorOptions;
    public Button purchaseButton;
    public LinearLayout quantityLayout2;
    public TextView quantityText2;
    public TextView quantityText3;
    public TextView noThanksText;
    public ImageView bannerImage;
    /**
     * Button labels of colorOptions in the same order, rebuilt on each onCreateView. indexOf
     * returns the first match, so two options sharing a label both resolve to the first of them.
     */
    public ArrayList<String> colorNames = new ArrayList<>();
    /**
     * Set by onSaveClicked after a positive quantity is saved and cleared by applySelection. While
     * it is true, updateControlsEnabled disables the controls and onResume leaves their state
     * alone.
     */
    public boolean isBusy = false;
    /**
     * Set on dismissal. onResume runs applySelection once and then clears it, so the reset happens
     * when the fragment is resumed rather than inside the callback.
     */
    public boolean pendingRefresh = false;

    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        // Replaces the cached cartItems with the list from getItemsSnapshot on each call, and
        // setupPager later reads that cache.
        cartItems = MDCart.getInstance().getItemsSnapshot();
        return cartItems;
    }

    @Override
    public final void layoutPreviewInGroup(ViewGroup cell, OverlayTemplate template, int previewMarginTopPx, int previewMarginSidePx, int pos) {
        // A null cell does nothing. Otherwise the cell must contain select_size_box with
        // temp_bg_frame inside it, plus the loading views used below.
        if (cell != null) {
            ViewGroup selectSizeBox = cell.findViewById(R.id.select_size_box);
            ProgressBar loading = cell.findViewById(R.id.loading);
            FrameLayout frame = selectSizeBox.findViewById(R.id.temp_bg_frame);
            int boxWidth = cell.getMeasuredWidth();
            // Usable height is the measured height minus twice each margin. For example, a 1000 px
            // cell with margins 20 and 10 gives 1000 - 40 - 20 = 940. The width passed next is
            // reduced in the same way.
            int boxHeight = (cell.getMeasuredHeight() - (previewMarginTopPx * 2)) - (previewMarginSidePx * 2);
            float scaleRatio = ViewUtils.getScaleForFitCenter((boxWidth - (previewMarginTopPx * 2)) - (previewMarginSidePx * 2), boxHeight, (int) template.width, (int) template.height);
            float w = template.width * scaleRatio;
            float h = template.height * scaleRatio;
            // Drop a photo view left over from a previous layout pass
            for (int i = 0; i < frame.getChildCount(); i++) {
                View child = frame.getChildAt(i);
                if (child.getClass().equals(CustomPhotoView.class)) {
                    frame.removeView(child);
                    break;
                }
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selectSizeBox.getLayoutParams();
            // The box is the scaled template plus the side margin on each side. For example, scale
            // 2 and a 400x300 template with a 10 px margin give a box of 820x620.
            lp.width = (int) ((previewMarginSidePx * 2) + w);
            lp.height = (int) ((previewMarginSidePx * 2) + h);
            selectSizeBox.setLayoutParams(lp);
            ImageView sizeShape = cell.findViewById(R.id.select_size_tshirt_bg);
            // Half the scaled print-area width is divided by the product's width value. Example: a
            // rect 200 wide at scale 2 with product width 10 gives 200 * 2 * 0.5 / 10 = 20 px.
            // Both product fields must parse as floats, because parseFloat throws on anything
            // else.
            float widthExtra = ((template.rect.width() * scaleRatio) * 0.5f) / Float.parseFloat(this.productInfo.width);
            float heightExtra = ((template.rect.height() * scaleRatio) * 0.5f) / Float.parseFloat(this.productInfo.height);
            // The box stays hidden while the spinner shows until the background loads. Both views
            // are handed to DynamicPreviewCallback along with the layout params.
            selectSizeBox.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            // An array created here holds a single slot, index 0.
            if (this.slotLayouts == null) {
                this.slotLayouts = new LinearLayout[1];
            }
            String previewUrl = this.productInfo.background;
            // Landscape cart items use the product's landscape background instead of the default
            // one.
            if (this.currentItem != null && this.currentItem.isLandscape()) {
                previewUrl = this.productInfo.landscape;
            }
            MDResourceHelper.getInstance().loadImage(previewUrl, sizeShape, new DynamicPreviewCallback(lp, selectSizeBox, loading, sizeShape));
            sizeShape.setScaleType(ImageView.ScaleType.MATRIX);
            // The photo area is the scaled print rect grown by widthExtra and heightExtra on each
            // side and shifted left and up by the same amounts, so it stays centred on the rect.
            // With the numbers above, a rect 200 wide at left 50 becomes 440 px wide with a left
            // margin of 80.
            FrameLayout.LayoutParams photoLP = new FrameLayout.LayoutParams((int) ((template.rect.width() * scaleRatio) + (widthExtra * 2.0f)), (int) ((template.rect.height() * scaleRatio) + (heightExtra * 2.0f)));
            photoLP.leftMargin = (int) ((template.rect.left * scaleRatio) - widthExtra);
            photoLP.topMargin = (int) ((template.rect.top * scaleRatio) - heightExtra);
            photoLP.gravity = 51;
            frame.setVisibility(View.GONE);
            ImageTouchView image = cell.findViewById(R.id.select_size_tshirt_add_image);
            image.setVisibility(View.VISIBLE);
            // The slot is the image's parent, and the cast needs it to be a LinearLayout. It is
            // kept so that updateControlsEnabled and onSaveClicked can reach it later.
            this.slotLayouts[pos] = (LinearLayout) image.getParent();
            this.slotLayouts[pos].setVisibility(View.VISIBLE);
            this.slotLayouts[pos].setLayoutParams(photoLP);
            // With a cart item the slot starts disabled. applyBitmapToTemplate re-enables the image
            // only when its tag already equals the item's sku.
            if (this.currentItem != null) {
                this.slotLayouts[pos].setEnabled(false);
                this.slotLayouts[pos].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
            } else {
                this.slotLayouts[pos].setEnabled(true);
                this.slotLayouts[pos].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
            }
            // Only the first slot gets content: an empty add-photo placeholder when there is no
            // cart item, otherwise the item's photo is loaded with the second spinner.
            if (pos == 0) {
                if (this.currentItem == null) {
                    LinearLayout slot = (LinearLayout) image.getParent();
                    slot.setBackgroundColor(0);
                    image.setImageResource(R.drawable.pcu_add_photo);
                    slot.findViewById(R.id.txt_add_image).setVisibility(View.INVISIBLE);
                    ((TextView) slot.findViewById(R.id.txt_add_image)).setText("");
                    this.slotLayouts[0].setEnabled(true);
                    // A tap opens a single-choice photo picker for this cell, passing along the
                    // image and the layout params computed above.
                    this.slotLayouts[0].setOnClickListener(v -> showPhotoPicker(getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, cell, image, photoLP));
                    cell.findViewById(R.id.txt_add_image).setVisibility(View.VISIBLE);
                } else {
                    ProgressBar loading2 = cell.findViewById(R.id.loading2);
                    loadPhotoIntoSlot(cell, image, loading2, photoLP, false);
                }
            }
        }
    }

    /**
     * Left empty, so a reported result changes nothing in this fragment.
     */
    @Override
    public final void onUpsellResult(boolean success) {
    }

    @Override
    public final void onUpsellDismissed() {
        // Only flags the refresh, and onResume does the work. The manager's current cart item
        // replaces the local one only when it is not null.
        this.pendingRefresh = true;
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
    }

    /**
     * This undoes what onSaveClicked set up: it clears the busy flag, re-enables the controls
     * and drops the callback registration.
     */
    public final void applySelection() {
        // Falls back to the manager's current item when none is held. Removing the edit info for
        // the selected sku drops what onSaveClicked stored under that key.
        if (this.currentItem == null) {
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
        if (this.productInfo != null && this.currentItem != null) {
            this.currentItem.removeEditInfo(this.productInfo.sku);
        }
        this.isBusy = false;
        updateControlsEnabled();
        updateNoThanksState();
        UpsellManager.getInstance().listener = null;
    }

    public final void setupPager() {
        // An index past the end of the cart is reset to 0 before the adapter is set. With an empty
        // cart the index becomes 0 and the adapter gets no previews.
        if (this.currentIndex >= this.cartItems.size()) {
            resetCurrentIndex(0);
        }
        List<String> previews = new ArrayList<>();
        for (int i = 0; i < this.cartItems.size(); i++) {
            previews.add(this.cartItems.get(i).preview);
        }
        // One page per cart item, in cart order, built from each item's preview.
        this.viewPager.setAdapter(this.new SelectSizePagerAdapter(previews));
        this.viewPager.setCurrentItem(this.currentIndex);
        this.viewPager.setBackgroundColor(16711680);
        this.viewPager.setBackgroundResource(R.drawable.empty);
    }

    public final void updateControlsEnabled() {
        // The controls follow isBusy: enabled when idle and disabled while a save is pending. In
        // each branch the first photo slot is handled last, so a failure there skips only that
        // step.
        if (!this.isBusy) {
            this.purchaseButton.setEnabled(true);
            this.quantityText2.setEnabled(true);
            this.quantityText3.setEnabled(true);
            this.quantityLayout2.setEnabled(true);
            this.colorText.setEnabled(true);
            this.colorLabel.setEnabled(true);
            this.colorLayout.setEnabled(true);
            // slotLayouts is only created in layoutPreviewInGroup, so before the first layout this
            // throws and is logged.
            try {
                this.slotLayouts[0].setEnabled(true);
                this.slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        this.purchaseButton.setEnabled(false);
        this.quantityText2.setEnabled(false);
        this.quantityText3.setEnabled(false);
        this.quantityLayout2.setEnabled(false);
        this.colorText.setEnabled(false);
        this.colorLabel.setEnabled(false);
        this.colorLayout.setEnabled(false);
        try {
            this.slotLayouts[0].setEnabled(false);
            this.slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void updateDesignPreview() {
        // Pager cells are found by a tag made of this prefix and the current index. For example,
        // index 2 looks for select_size_image_container2.
        String slotTag = new StringBuilder("select_size_image_container").append(this.currentIndex).toString();
        ViewGroup cell = this.viewPager.findViewWithTag(slotTag);
        if (cell == null) {
            return;
        }
        ImageView image = cell.findViewById(R.id.select_size_tshirt_add_image);
        Drawable d = image.getDrawable();
        // Each early return leaves the preview as it is: no cell for the index, no drawable yet,
        // or a drawable without a bitmap.
        if (d == null) {
            return;
        }
        // The cast needs the slot drawable to be a BitmapDrawable. Any other drawable type throws
        // ClassCastException here.
        BitmapDrawable bd = (BitmapDrawable) d;
        Bitmap bmp = bd.getBitmap();
        if (bmp == null) {
            return;
        }
        int topMargin = this.topMargin;
        int margin = this.spacing;
        // A new template is built from the slot's bitmap and the upsell's product type. It is then
        // laid out again with the stored margins at the pager's current position.
        OverlayTemplate overlayTemplate = OverlayTemplate.createUpsellTemplate(bmp, null, UpsellManager.getInstance().currentUpsell.productType);
        layoutPreviewInGroup(cell, overlayTemplate, topMargin, margin, this.viewPager.getCurrentItem());
    }

    public final void updateNoThanksState() {
        // Sums the counts stored on the current item for every option's sku. Example: counts 2 and
        // 0 across two options give 2, so the host is told true. A total of 0, or no item, resets
        // the label and reports false.
        int designCount = 0;
        if (this.currentItem != null) {
            for (MDProductFactory.Product p : this.colorOptions) {
                designCount += this.currentItem.getCount(p.sku);
            }
        }
        if (designCount > 0) {
            this.hostCallbacks.onUpsellResult(true);
        } else {
            this.noThanksText.setText(R.string.TXT_NO_THANKS);
            this.hostCallbacks.onUpsellResult(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.navigationView = inflater.inflate(R.layout.md_fragment_upsell_wallframe, container, false);
        this.navigationView.setBackgroundColor(-1);
        // On a product type mismatch the activity is finished and the bare view is returned before
        // any field is bound. That is why onResume checks quantityText2 for null.
        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return this.navigationView;
        }
        this.quantityLayout2 = this.navigationView.findViewById(R.id.choose_quantity_layout);
        this.colorLayout = this.navigationView.findViewById(R.id.choose_color_layout);
        this.viewPager = this.navigationView.findViewById(R.id.pager);
        this.quantityText2 = this.navigationView.findViewById(R.id.choose_quantity);
        this.quantityText3 = this.navigationView.findViewById(R.id.choose_quantity_text);
        this.colorText = this.navigationView.findViewById(R.id.choose_color);
        this.colorLabel = this.navigationView.findViewById(R.id.choose_color_text);
        this.purchaseButton = this.navigationView.findViewById(R.id.button_purchase);
        this.noThanksText = this.navigationView.findViewById(R.id.txt_nothanks);
        this.bannerImage = this.navigationView.findViewById(R.id.image_banner);
        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, this.bannerImage);
        String bannerUrl = UpsellManager.getInstance().currentUpsell.banner;
        // With no banner URL the pager is built here; the other two paths pass the fragment to
        // their callbacks instead. The extension checks use endsWith, which is case-sensitive, so
        // a URL ending in "PNG" takes the JSON path.
        if (TextUtils.isEmpty(bannerUrl)) {
            setupPager();
        } else if (bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png")) {
            MDResourceHelper.getInstance().loadImage(bannerUrl, this.bannerImage, new UpsellListener(this, 3));
        } else {
            // Banner URLs that are not images are fetched as JSON
            ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(bannerUrl), new WallFrameBannerCallback(this));
        }
        this.colorOptions = UpsellManager.getInstance().currentUpsell.products;
        if (this.currentItem != null) {
            // If slot keys exist but none matches an option's sku, productInfo keeps the value it
            // already held, or takes the first option when it held none. The fallbacks need at
            // least one product option.
            List<String> slotKeys = this.currentItem.getSlotKeysByType(UpsellManager.loadLastProductType());
            if (!slotKeys.isEmpty()) {
                String lastSlotKey = slotKeys.get(0);
                if (this.productInfo == null) {
                    this.productInfo = this.colorOptions.get(0);
                }
                Iterator<MDProductFactory.Product> iterator = this.colorOptions.iterator();
                while (iterator.hasNext()) {
                    MDProductFactory.Product p = iterator.next();
                    if (TextUtils.equals(lastSlotKey, p.sku)) {
                        this.productInfo = p;
                        break;
                    }
                }
            } else {
                this.productInfo = this.colorOptions.get(0);
            }
        } else {
            this.productInfo = this.colorOptions.get(0);
        }
        this.colorLabel.setText(LocaleHelper.getString(R.string.TXT_UPSELL_COLOR));
        if (this.currentItem != null) {
            // The stored count moves into the quantity field and is then removed from the item.
            // onSaveClicked reads it back from that field.
            this.quantityText2.setText(String.valueOf(this.currentItem.getCount(this.productInfo.sku)));
            this.currentItem.removeCount(this.productInfo.sku);
        }
        this.colorNames.clear();
        for (MDProductFactory.Product option : this.colorOptions) {
            this.colorNames.add(option.button);
        }
        // The field starts on the chosen option's label, and the picker dialog receives that text
        // as its current value.
        this.colorText.setText(this.productInfo.button);
        this.colorLayout.setOnClickListener(v -> {
            SizeAndCountPickerDialog dialog = new SizeAndCountPickerDialog();
            Bundle args = new Bundle();
            args.putString("type", "size");
            args.putStringArrayList("size_list", this.colorNames);
            args.putString("size", this.colorText.getText().toString());
            dialog.setArguments(args);
            dialog.title = getString(R.string.TXT_UPSELL_COLOR);
            // The dialog returns the picked label, and its position in colorNames selects the
            // product; a label that is not found is ignored. updateDesignPreview then lays the
            // preview out again, so the new product's dimensions and background apply.
            dialog.listener = (count, name) -> {
                int index = this.colorNames.indexOf(name);
                if (index < 0) return;
                this.productInfo = this.colorOptions.get(index);
                this.colorText.setText(name);
                updateDesignPreview();
            };
            dialog.show(getParentFragmentManager(), "SizeAndCountPickerDialog");
        });
        // The quantity field must hold an integer, because parseInt throws otherwise. Its value
        // seeds the picker, which is given a MultiEventHandler bound to this fragment.
        this.quantityLayout2.setOnClickListener(v -> showQuantityPicker(Integer.parseInt(this.quantityText2.getText().toString()), new app.garlevel.clicks.MultiEventHandler(this, 0)));
        this.noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.noThanksText.getPaint().setAntiAlias(true);
        // The no-thanks link is made visible only in NORMAL_POST_PCU mode. In any other mode it
        // keeps the visibility set by the layout.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            this.noThanksText.setVisibility(View.VISIBLE);
        }
        this.noThanksText.setOnClickListener(new ViewClickDispatcher(this, 1));
        // Taps are debounced, and the activity's isVisible flag adds a second guard. While that
        // flag is true taps return at once, and a completed tap sets it to true.
        this.purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(@NonNull View v) {
                if ((WallFrameFragment.this.getActivity() instanceof MDBaseUpsellActivity) && ((MDBaseUpsellActivity) WallFrameFragment.this.getActivity()).isVisible) {
                    return;
                }
                // Saving runs first, so the cart item already holds the edits when onHide is
                // called.
                WallFrameFragment.this.onSaveClicked();
                if (WallFrameFragment.this.getActivity() instanceof UpsellCallbacks) {
                    UpsellCallbacks callbacks = (UpsellCallbacks) WallFrameFragment.this.getActivity();
                    callbacks.onHide();
                }
                if (WallFrameFragment.this.getActivity() instanceof MDBaseUpsellActivity) {
                    ((MDBaseUpsellActivity) WallFrameFragment.this.getActivity()).isVisible = true;
                }
            }
        });
        // A non-empty design button name replaces the button's text from the layout.
        if (!TextUtils.isEmpty(this.designButtonName)) {
            this.purchaseButton.setText(this.designButtonName);
        }
        return this.navigationView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When idle, the controls are enabled only if a cart item exists. The null check covers
        // the early return in onCreateView, where no views were bound.
        if (!this.isBusy && this.quantityText2 != null) {
            this.quantityText2.setEnabled(this.currentItem != null);
            this.quantityText3.setEnabled(this.currentItem != null);
            this.colorText.setEnabled(this.currentItem != null);
            this.colorLabel.setEnabled(this.currentItem != null);
            this.quantityLayout2.setEnabled(this.currentItem != null);
            this.colorLayout.setEnabled(this.currentItem != null);
            this.purchaseButton.setEnabled(this.currentItem != null);
        }
        if (this.pendingRefresh) {
            applySelection();
            this.pendingRefresh = false;
        }
    }

    @Override
    public final void applyBitmapToTemplate(MDProductFactory.Product product, Bitmap bitmap, ViewGroup slotLayout, ViewGroup.LayoutParams photoLP, ImageTouchView slotImageView, boolean isSharedImage) {
        // For a non-shared image, a slot already tagged with the selected sku is only re-enabled.
        // This lifts the disabling that layoutPreviewInGroup applies when there is a cart item.
        if (!isSharedImage) {
            if (slotImageView.getTag() != null && slotImageView.getTag().equals(this.productInfo.sku)) {
                slotImageView.setEnabled(true);
                return;
            }
            // The area is height times width truncated to an int, and the whole sizes are rounded.
            // For example, width 10.5 and height 8 give an area of 84 and sizes of 11 and 8.
            UpsellSizeCatalog.UpsellSizeDescription size = UpsellSizeCatalog.createSizeDescription("WallFrameSize", (int) (Float.parseFloat(product.height) * Float.parseFloat(product.width)), Math.round(Float.parseFloat(product.width)), Math.round(Float.parseFloat(product.height)), Float.parseFloat(product.width), Float.parseFloat(product.height), 105);
            MDCart.MDCartItem item = this.currentItem;
            String sizeName = size.sizeName;
            // currentItem is dereferenced here, so this path needs a cart item. The helper
            // receives the rounded product size, the slot's pixel size and the bitmap's
            // dimensions.
            MDPhotoEditHelper photoEditHelper = item.createEditHelper(size.height, size.width, new SizeF(photoLP.width, photoLP.height), new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));
            if (this.currentItem != null) {
                // Any meta stored on the item for the selected sku is applied to the helper before
                // the slot is set up.
                MDPhotoEditHelper.MDImageMeta meta = this.currentItem.getPhotoMeta(this.productInfo.sku);
                if (meta != null) {
                    photoEditHelper.applyMeta(meta);
                }
            }
            setupPhotoSlot(slotImageView, photoEditHelper, slotLayout, photoLP);
            // Tagging the slot with the sku makes a later call for the same product take the early
            // return above.
            slotImageView.setTag(this.productInfo.sku);
            return;
        }
        // A shared image only refreshes the design preview.
        updateDesignPreview();
    }

    @Override
    public final boolean onSaveClicked() {
        MDCart.MDCartItem item = this.currentItem;
        MDProductFactory.Product prod = this.productInfo;
        int quantity = Integer.parseInt(this.quantityText2.getText().toString());
        // A zero quantity stores nothing and leaves the controls as they are. The no-thanks state
        // is still recomputed and the listener is still registered.
        if (quantity > 0) {
            ImageTouchView image = this.slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
            // Both the item and slotLayouts[0] must exist here. The edit info stored under the sku
            // pairs the quantity with the slot image's mask helper.
            item.setEditInfoFromHelper(prod.sku, quantity, image.getMaskHelper());
            this.isBusy = true;
            updateControlsEnabled();
        }
        updateNoThanksState();
        UpsellManager.getInstance().listener = this;
        // Returns true for every quantity, including zero.
        return true;
    }
}
