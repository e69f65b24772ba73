/*
 * Edits a mask product design in the upsell flow. It chooses the product option and quantity,
 * builds color buttons from the mask template's backgrounds, lays out a square preview and submits
 * the design to the cart. onCreateView and onHiddenChanged run prepareMaskItem first, because it
 * loads maskTemplate and sourceType, which the caption, color and purchase-state updates then
 * read. Shared state lives in singletons: MaskManager holds the current mask item, UpsellManager
 * the current upsell and cart item, and MDCart the cart. onSaveClicked checks the caption and the
 * activity's isVisible flag before submitMaskDesign, which either continues the activity or opens
 * a PhotoMaskDialog that reports to onResult2.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.page;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import solnovik.McMenuTracker;
import apiclient.ApiClient;
import apiclient.ApiObserver;
import app.click2.ActionClickListener;
import app.colors.BitmapUtils;
import app.colors.ColorUtils;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.layout3.ScreenConfig;
import listeners.DialogClickListener;
import listeners.UpsellActionListener;
import app.log.Logger;
import app.mask.MaskManager;
import app.garlevel.GarleVelHelper;
import app.orderconfirm.DialogButtonClickListener;
import overlay.template.OverlayTemplate;
import app.photos2.DispatchingClickListener;
import app.photos2.MaskDialogColorListener;
import app.preview2.DialogStyleListener;
import app.upsell3.ProductJsonManager;
import app.skus.SkuCache;
import app.template.BackgroundOption;
import app.template.MaskTemplate;
import app.template.PhotoSlot;
import app.template.TemplateRegistry;
import app.ui3.DebouncedClickListener;
import app.upload.SampleUploadResponses;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.display.FileUtils2;
import app.display.ScreenUtils;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskCaption;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskPhoto;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.MaskLiveBannerView;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.PhotoMaskDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as UpsellManager's listener once a submission is ready, so onUpsellDismissed can refresh
 * isMaskOn, and as the result listener of the PhotoMaskDialog it opens.
 */
public class MaskFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback, PhotoMaskDialog.OnResultListener {

    public static final int initialPosition = 0;

    /**
     * Holds the first measured size of the mask area's parent, as used by layoutPreviewInGroup.
     */
    public int cachedHeight = 0;
    /**
     * Width paired with cachedHeight: layoutPreviewInGroup reuses cachedHeight only while the
     * parent's width still equals this value.
     */
    public int cachedWidth = 0;
    public TextView quantityLabel;
    /**
     * Color buttons in creation order. The first six go into patternLayout and any later ones into
     * colorLayout; index 0 is clicked when the item has no color yet.
     */
    public ArrayList colorButtons = new ArrayList<>();
    /**
     * Set by onUpsellDismissed. The next submitMaskDesign removes this item's cart entries from
     * the cart and then sets the field back to null.
     */
    public MaskItem maskItem;
    /**
     * Overwritten with maskTemplate.maskType by prepareMaskItem. Types 1, 4 and 5 keep purchase
     * enabled and get a rendered sample photo on submit, types 2 and 6 show no color buttons, and
     * type 5 silently takes the first background.
     */
    public int sourceType = 1;
    /**
     * Count for productInfo's sku; a stored count of 0 is read as 1.
     */
    public int quantity = 1;
    public LinearLayout backLayout;
    public LinearLayout colorLayout;
    /**
     * Products of the current upsell; index 0 is the fallback product when no stored sku matches.
     */
    public List<MDProductFactory.Product> templateOptions;
    public TextView quantityValue;
    public LinearLayout patternLayout;
    public LinearLayout quantityLayout;
    public ImageView bannerImage;
    public LinearLayout controlsLayout;
    public Button purchaseButton;
    /**
     * Created only in submitMaskDesign when featureEnabled3 is off, and dismissed in onResult2.
     */
    public PhotoMaskDialog pDialog;
    /**
     * Whether the last submitMaskDesign reached the ready state; onSaveClicked reads it right
     * after the call to decide whether to set the activity's isVisible flag.
     */
    private boolean lastSubmitReady = false;

    /**
     * Created in onCreateView with no parent; layoutPreviewInGroup attaches it under
     * photo_view_layout.
     */
    public McMaskView maskView;
    /**
     * Key into both MaskManager.maskItemsByUid and TemplateRegistry; it is set to null after a
     * successful dialog result.
     */
    public String templateId;
    public RelativeLayout bannerLayout;
    public MaskTemplate maskTemplate;

    /**
     * Handed to the photo picker each time a mask slot is tapped.
     */
    public SelectionCallback selectionCallback = new SelectionCallback();

    public final void trackMenuView() {
        McMenuTracker.trackMcMenuDesignView("design_mcmask_size");
    }


    /**
     * Returns null without inflating anything when ensureUpsellConfig fails. Otherwise it binds
     * the views, picks productInfo and quantity, prepares the mask item and wires the quantity and
     * purchase listeners.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // before inflating the layout, check the app state
        if (ensureUpsellConfig()) {
            this.navigationView = inflater.inflate(R.layout.md_fragment_upsell_mask, container, false);
            this.navigationView.setBackgroundColor(Color.WHITE);
        }
        else {
            return null;
        }
        // A templateId already set on the field wins over the one in the arguments.
        if (templateId == null && getArguments() != null) {
            templateId = getArguments().getString("templateId");
        }
        Logger.i("Mc_Mask", "onCreateView mTemplateId " + templateId);
        // bind the data
        quantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
        backLayout = navigationView.findViewById(R.id.choose_back_layout);
        colorLayout = navigationView.findViewById(R.id.select_color_layout);
        patternLayout = navigationView.findViewById(R.id.select_pattern_layout);
        controlsLayout = navigationView.findViewById(R.id.layout_ctrls);
        viewPager = navigationView.findViewById(R.id.pager);
        quantityValue = navigationView.findViewById(R.id.choose_quantity);
        quantityLabel = navigationView.findViewById(R.id.choose_quantity_text);

        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        bannerLayout = navigationView.findViewById(R.id.banner_layout);
        bannerImage = navigationView.findViewById(R.id.image_banner);
        // Built here but sized and attached only in layoutPreviewInGroup.
        maskView = new McMaskView(getActivity(), null);

        // Needs quantityLayout and controlsLayout, so it must come after the findViewById calls
        // above.
        updateLayoutMargins();

        // get the template from the bundled products data
        this.templateOptions = UpsellManager.getInstance().currentUpsell.products;

        // When the stored item has cart items, the product is the option whose sku matches the
        // first slot key of the last product type. If no option matches, productInfo keeps its
        // previous value, or takes the first option when it had none.
        MaskItem m = (MaskItem) MaskManager.getInstance().maskItemsByUid.get(templateId);
        if (m != null && m.cartItems != null && !m.cartItems.isEmpty()) {
            MDCart.MDCartItem item = m.getFirstCartItem();
            ArrayList<String> keys = item.getSlotKeysByType(UpsellManager.getInstance().loadLastProductType());
            if (!keys.isEmpty()) {
                String skuKey = keys.get(0);
                if (productInfo == null) {
                    productInfo = this.templateOptions.get(0);
                }
                for (MDProductFactory.Product option : this.templateOptions) {
                    if (TextUtils.equals(skuKey, option.sku)) {
                        productInfo = option;
                        break;
                    }
                }
            } else {
                productInfo = this.templateOptions.get(0);
            }
        } else {
            productInfo = this.templateOptions.get(0);
        }

        // get quantity
        m = MaskManager.getInstance().getCurrentMaskItem();
        // The quantity is read before the counts are cleared: a stored 3 stays 3 and a stored 0
        // becomes 1. updateQuantity writes it back, then each cart item drops its count for this
        // sku and the item's quantities are cleared.
        if (m != null) {
            quantity = m.getQuantity(productInfo.sku) == 0 ? 1 : m.getQuantity(productInfo.sku);
            updateQuantity(m, quantity);
            if (m.cartItems != null && !m.cartItems.isEmpty()) {
                for (MDCart.MDCartItem citem : m.cartItems) {
                    citem.removeCount(productInfo.sku);
                }
            }

            m.quantities.clear();
        } else {
            updateQuantity(null, quantity);
        }

        // setup masks
        m = prepareMaskItem();

        // These three read maskTemplate, sourceType and the current mask item, so they must follow
        // prepareMaskItem.
        updateCaptionButton();

        populateColorButtons();

        updatePurchaseState();

        // bind the listeners
        quantityLayout.setOnClickListener(new UpsellActionListener(2, this, m));
        purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(@NonNull View v) {
                onSaveClicked();
            }
        });

        // set purchase button name if available
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }

        return this.navigationView;
    }

    /**
     * When the fragment is shown again, repeats the onCreateView setup against the current
     * MaskManager state and reloads the banner. The quantity tap is rebound to
     * DispatchingClickListener rather than UpsellActionListener.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MaskItem m = prepareMaskItem();

            updateCaptionButton();

            populateColorButtons();

            updatePurchaseState();

            // Unlike onCreateView, the stored quantities are kept here: a stored 2 stays 2, and 0
            // is shown as 1.
            quantity = m.getQuantity(productInfo.sku) == 0 ? 1 : m.getQuantity(productInfo.sku);
            updateQuantity(m, quantity);

            quantityLayout.setOnClickListener(new DispatchingClickListener(3, this, m));

            updateLayoutMargins();

            loadBanner();
        }
    }

    /**
     * Each resume refreshes the purchase state, banner and color buttons, so a new pager adapter
     * is built every time.
     */
    @Override
    public final void onResume() {

        super.onResume();

        updatePurchaseState();
        loadBanner();
        populateColorButtons();
    }

    // ---------------------------------------------------------------------------------------------
    // Event handlers and listeners
    // ---------------------------------------------------------------------------------------------

    /**
     * Opens the page for editing the caption
     */
    public final void openCaptionEditor() {

        // Before the editor opens, the caption's json is marked as no longer holding the
        // template's initial text. A failed put is only logged.
        MDBaseCaption cap = maskView.getMaskCaption();
        if (cap != null) {
            try {
                cap.json.put("is_text_slot_initial", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The cast needs the host activity to be MDUpsellTemplateActivity; the editor opens on the
        // pager's current page for this template.
        MDUpsellTemplateActivity parent = (MDUpsellTemplateActivity) getActivity();
        final String templateId = this.templateId;
        parent.showTextEditPage(viewPager.getCurrentItem(), templateId);
    }

    /**
     * Initialize and populate the color buttons
     */
    public final void populateColorButtons() {

        // Rebuilds everything on each call: both rows are emptied and colorButtons is cleared, so
        // the repeated calls from onResume and onHiddenChanged never stack buttons.
        colorButtons.clear();
        backLayout.setVisibility(View.VISIBLE);
        colorLayout.removeAllViews();
        patternLayout.removeAllViews();
        patternLayout.setVisibility(View.VISIBLE);
        colorLayout.setVisibility(View.GONE);

        // The current mask item receives the chosen color, so it must not be null whenever
        // backgrounds are shown.
        final MaskItem maskItem = MaskManager.getInstance().getCurrentMaskItem();
        // Reads maskTemplate, which prepareMaskItem must already have loaded.
        ArrayList<BackgroundOption> backgroundOptions = new ArrayList<BackgroundOption>(maskTemplate.backgrounds);
        // For types 2 and 6, or when there are no backgrounds, the pattern row stays visible but
        // empty and the second row stays hidden.
        if (sourceType != 2 && sourceType != 6 && !backgroundOptions.isEmpty()) {
            // type 5 takes the first background without showing buttons
            if (sourceType == 5) {
                BackgroundOption option = backgroundOptions.get(0);
                maskItem.color = option.color;
                maskItem.backgroundOption = option;
                return;
            }

            // load the color buttons
            for (BackgroundOption option : backgroundOptions) {
                String color = option.color;
                // Each button carries its BackgroundOption as its tag and shares the same
                // ActionClickListener with the current mask item.
                WDCircleColorButton wdcolorButton = new WDCircleColorButton(getContext(), ColorUtils.colorWithHexString(color));
                wdcolorButton.setTag(option);
                wdcolorButton.setOnClickListener(new ActionClickListener(4, this, maskItem));
                RelativeLayout.LayoutParams imgParams;
                LinearLayout.LayoutParams memberParams;
                RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                // Cells are one sixth of the screen width minus 100dp. For example, a 1080px
                // screen at 3x density gives (1080 - 300) / 6 = 130px cells with 117px buttons
                // (90%).
                float w = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dipToPixels(getActivity(), 100.0F);
                int leftPadding = (int) (w / 6);
                int buttonSize = (int) ((float) leftPadding * 0.9f);
                // Tablets use a fixed 60dp button, centered in a cell one sixth wide and 60dp
                // high. PHONE_1x2 fills the cell with the button, and other phones use the 90%
                // button.
                if (ScreenUtils.isPossibleTabletDevice(AppState.getApplication())) {
                    int postDimension = ScreenUtils.dipToPixels(getActivity(), 60.0F);
                    memberParams = new LinearLayout.LayoutParams(leftPadding, postDimension);
                    imgParams = new RelativeLayout.LayoutParams(postDimension, postDimension);
                    imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
                    memberParams = new LinearLayout.LayoutParams(leftPadding, leftPadding);
                    imgParams = new RelativeLayout.LayoutParams(leftPadding, leftPadding);
                } else {
                    memberParams = new LinearLayout.LayoutParams(leftPadding, buttonSize);
                    imgParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                }

                // A button whose color equals the stored color is marked selected and clicked, so
                // its listener runs again for that stored color.
                String iSelected = maskItem.color;
                if (iSelected != null && TextUtils.equals(iSelected, option.color)) {
                    wdcolorButton.setSelected(true);
                    wdcolorButton.performClick();
                }
                imgParams.addRule(RelativeLayout.CENTER_VERTICAL);

                this.colorButtons.add(wdcolorButton);
                relativeLayout.addView(wdcolorButton, imgParams);

                // colorButtons already includes this button, so sizes 1 to 6 go to the first row
                // and the seventh button onward goes to the second.
                if (colorButtons.size() < 7) {
                    patternLayout.addView(relativeLayout, memberParams);
                } else {
                    colorLayout.setVisibility(View.VISIBLE);
                    colorLayout.addView(relativeLayout, memberParams);
                }
            }

            // With no stored color, the first button is clicked. The non-empty check above
            // guarantees that at least one button exists.
            if (TextUtils.isEmpty(maskItem.color)) {
                // select the first color if none is set yet
                ((WDCircleColorButton) this.colorButtons.get(0)).performClick();
            }
            // With only one color there is no choice, so the row is hidden.
            if (this.colorButtons.size() <= 1) {
                patternLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing here; the mask preview is bound in layoutPreviewInGroup instead.
     */
    @Override
    public final void applyBitmapToTemplate(MDProductFactory.Product p, Bitmap wdObj, ViewGroup scrollContainer, ViewGroup.LayoutParams lp, ImageTouchView hideView, boolean deleted) {

    }

    /**
     * Types 1, 4 and 5 are always enabled. Any other type needs a current mask item that has a
     * first cart item: type 2 with no cart item yet disables all four views.
     */
    public final void updatePurchaseState() {
        boolean enabled = true;

        if (sourceType != 1 && sourceType != 5
                && (MaskManager.getInstance().getCurrentMaskItem() == null || MaskManager.getInstance().getCurrentMaskItem().getFirstCartItem() == null)
                && sourceType != 4) {
            enabled = false;
        }

        quantityValue.setEnabled(enabled);
        quantityLabel.setEnabled(enabled);
        quantityLayout.setEnabled(enabled);
        purchaseButton.setEnabled(enabled);
    }

    /**
     * Sets the template container to the parent's height, or to the cached height while the width
     * is unchanged. It then centers a square mask area whose side is min(height, width - 100dp): a
     * 1080×900 parent at 3x density gives min(900, 780) = 780px.
     */
    @Override
    public final void layoutPreviewInGroup(ViewGroup parent, OverlayTemplate overlayTemplate, final int productType, int viewWidth, final int viewHeight) {
        int maxHeight = parent.getHeight();
        int maxWidth = parent.getWidth();

        // Once cached, a change in the parent's height alone does not resize the preview.
        if (cachedHeight > 0 && cachedWidth == maxWidth) {
            maxHeight = cachedHeight;
        }

        // Refilled whenever either cached side is still 0, so a zero-size first measurement is
        // replaced by the next one.
        if (cachedHeight == 0 || cachedWidth == 0) {
            cachedHeight = maxHeight;
            cachedWidth = maxWidth;
        }

        FrameLayout templateContainer = parent.findViewById(R.id.template_container);
        RelativeLayout maskLayout = parent.findViewById(R.id.photo_view_layout);

        templateContainer.setVisibility(FrameLayout.VISIBLE);
        templateContainer.getLayoutParams().height = maxHeight;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) maskLayout.getLayoutParams();

        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        int size = Math.min(maxHeight, maxWidth - ScreenUtils.dipToPixels(getContext(), 100.0F));
        params.width = size;
        params.height = size;
        params.gravity = Gravity.CENTER;

        // The mask view gets the same side length as its layout so it draws at that size.
        maskView.width = size;
        maskView.height = size;

        // A view can have only one parent, so maskView is detached from any earlier container
        // before being added here.
        maskLayout.removeAllViews();
        if (maskView.getParent() != null) {
            ViewGroup oldPparent = (ViewGroup) maskView.getParent();
            oldPparent.removeView(maskView);
        }
        maskLayout.addView(maskView);

        if (maskView != null) {
            // re-bind the image for the module
            maskView.bindTemplate(sourceType, MaskManager.getInstance().getCurrentMaskItem(), maskTemplate);
        }

        // A fresh callback is set on every layout pass; slot taps lead to the photo picker.
        maskView.setCallBack(new MaskFragmentCallback());
    }

    /**
     * The mask view's callback: it gives the view its fragment, and a slot tap opens a
     * single-choice photo picker for that slot.
     */
    public final class MaskFragmentCallback implements McMaskView.Callback2 {
        public final MaskFragment getFragment() {
            return MaskFragment.this;
        }

        @Override
        public void onMaskClick(String slot) {
            showPhotoPickerForLayout(getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, maskView, templateId, slot, selectionCallback);
        }
    }

    /**
     * Returns the mask item stored for templateId, or a new one bound to the template and
     * productInfo's sku, and makes it MaskManager's current item. It reloads maskTemplate and
     * sourceType, so productInfo must be set beforehand.
     */
    @NotNull
    public final MaskItem prepareMaskItem() {
        MaskItem m = (MaskItem) MaskManager.getInstance().maskItemsByUid.get(templateId);

        maskTemplate = TemplateRegistry.getMaskTemplate(templateId);

        // reset the mask type
        sourceType = maskTemplate.maskType;

        if (m == null) {
            m = new MaskItem();
            m.setTemplate(templateId);
            m.skuKey = productInfo.sku;
        } else {
            // For an existing item, its first cart item becomes the edited cart item both here and
            // in UpsellManager.
            currentItem = m.getFirstCartItem();
            UpsellManager.getInstance().setCurrentCartItem(m.getFirstCartItem());
        }

        TextUtils.isEmpty(m.color);

        MaskManager.getInstance().setCurrentMaskItem(m);

        return m;
    }

    /**
     * Builds a new adapter on every call, so each finished banner load rebuilds the pages.
     */
    public final void setupPagerAdapter() {
        pagerAdapter = new MDBaseUpsellFragment.UpsellPagerAdapter(this, templateId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setBackgroundColor(0xFF0000);
        viewPager.setBackgroundResource(R.drawable.empty);
    }

    /**
     * Does nothing without a current upsell. Otherwise it adjusts the URL and shows either a
     * static image or a live banner, and every path calls setupPagerAdapter; the image and network
     * paths call it from their callbacks.
     */
    public final void loadBanner() {
        final MDProductFactory.ProductGroup currentUpsell = UpsellManager.getInstance().currentUpsell;
        if (currentUpsell != null) {
            MDBaseUpsellFragment.initBannerTopMargin(currentUpsell, bannerImage);
            String url = UpsellManager.getInstance().currentUpsell.banner;
            // With mask SKUs active, '_designer' becomes '_pcu_deeplink' only when no mask is on
            // and some exist; otherwise it becomes '_free_pcu_deeplink'. For example,
            // 'x_designer.png' with two saved masks and none on becomes 'x_pcu_deeplink.png'.
            // Coming from GarleVel, it becomes '_free_designer' when a mask is on or none exist.
            if (SkuCache.getInstance().isMaskSkuActive()) {
                if (MaskManager.getInstance().isMaskOn) {
                    url = url.replace("_designer", "_free_pcu_deeplink");
                } else if (MaskManager.getInstance().getMaskCount() > 0) {
                    url = url.replace("_designer", "_pcu_deeplink");
                } else {
                    url = url.replace("_designer", "_free_pcu_deeplink");
                }
            } else if (UpsellManager.getInstance().fromGarleVel) {
                if (MaskManager.getInstance().isMaskOn) {
                    url = url.replace("_designer", "_free_designer");
                } else if (MaskManager.getInstance().getMaskCount() == 0) {
                    url = url.replace("_designer", "_free_designer");
                }
            }

            if (!TextUtils.isEmpty(url)) {
                // Only the URL's ending picks the path: jpg, jpeg or png load as an image, and
                // anything else is treated as live-banner JSON.
                if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
                    MDResourceHelper.getInstance().loadImage(url, bannerImage, new MDResourceHelper.ImageLoadCallback() {
                        @Override
                        public void onImageResult(String random, View wrapper, Bitmap image) {
                            ImageView view = (ImageView) wrapper;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            if (image != null) {
                                int width = ScreenUtils.getScreenWidth(getActivity());
                                params.width = width;
                                int height = image.getHeight();
                                // The height follows the image's aspect ratio at full screen
                                // width: a 750×300 image on a 1080px screen gets 300 * 1080 / 750
                                // = 432px.
                                params.height = height * width / image.getWidth();
                            }
                            view.setLayoutParams(params);
                            view.setScaleType(ImageView.ScaleType.FIT_XY);
                            setupPagerAdapter();
                        }
                    });
                }
                else {
                    final String cacheUrl = url;
                    // Live-banner JSON is cached in preferences under the URL's hashCode as a
                    // string, so a URL seen before skips the network request.
                    String liveBanner = AppPreferences.instance().getString(url.hashCode() + "", "");
                    if (!TextUtils.isEmpty(liveBanner)) {
                        try {
                            JSONObject config = new JSONObject(liveBanner);
                            showLiveBanner(config);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The pager is built even when the cached JSON fails to parse.
                        setupPagerAdapter();
                    }
                    else {
                        ApiObserver observer = new ApiObserver() {

                            @Override
                            public void onSuccess(Object o) {
                                JSONObject result = (JSONObject) o;
                                // A fragment with no context skips caching and display but still
                                // calls setupPagerAdapter below.
                                if (getContext() != null && result != null) {
                                    JSONObject json = result.optJSONObject("value");
                                    if (json != null) {
                                        // Only the 'value' object is cached, so a later cached
                                        // load passes the same shape to showLiveBanner.
                                        AppPreferences.instance().putString(cacheUrl.hashCode() + "", json.toString());
                                        showLiveBanner(json);
                                    }
                                }
                                setupPagerAdapter();
                            }

                            @Override
                            public void onFailure(String e) {
                                // On failure the pages are still built, just without a live
                                // banner.
                                setupPagerAdapter();
                            }

                            @Override
                            public void onFinish() {

                            }
                        };

                        ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(url), observer);
                    }
                }
            }
            else {
                // An empty URL builds the pages with no banner.
                setupPagerAdapter();
            }
        }
    }

    /**
     * Returns false when it stops at the missing-caption warning or when the activity's isVisible
     * flag is set. The current mask item must not be null.
     */
    @Override
    public final boolean onSaveClicked() {
        if (MaskManager.getInstance().getCurrentMaskItem().isCaptionMissing()) {
            // Show a warning dialog to prompt the user to type in text.
            try {
                // Any exception while building or showing the dialog is logged, and the save still
                // returns false.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.TXT_MASK_WARNING_TXT_EDIT)
                    .setPositiveButton(R.string.TXT_PROCEED, new DialogClickListener(this, 5))
                    .setNegativeButton(R.string.TXT_BACK, (dialog, which) -> {
                        // Back returns to the caption editor so the text can be typed in.
                        openCaptionEditor();
                        dialog.dismiss();
                    })
                    .create();
                alertDialog.setOnShowListener(new DialogStyleListener(this, alertDialog, 3));
                alertDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        // The activity's isVisible flag blocks a second submission. The flag is set only after
        // submitMaskDesign completes a submission, and true is returned whenever it runs.
        if ((getActivity() instanceof MDBaseUpsellActivity) && ((MDBaseUpsellActivity) getActivity()).isVisible) {
            return false;
        }
        else {
            submitMaskDesign();
            if (lastSubmitReady && getActivity() instanceof MDBaseUpsellActivity) {
                ((MDBaseUpsellActivity) getActivity()).isVisible = true;
            }
            return true;
        }
    }

    @Override
    public final void onUpsellResult(boolean show) {

    }

    /**
     * Stores the current mask item in maskItem for the next submitMaskDesign to clean up, and sets
     * isMaskOn to whether one exists.
     */
    @Override
    public final void onUpsellDismissed() {
        // reload the options
        this.maskItem = MaskManager.getInstance().getCurrentMaskItem();
        if (this.maskItem != null) {
            MaskManager.getInstance().isMaskOn = true;
        }
        else {
            MaskManager.getInstance().isMaskOn = false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // UI update
    // ---------------------------------------------------------------------------------------------

    public final void updateCaptionButton() {

        // Rebinds the caption row on each call. It is shown only when the template has a text
        // slot, reading 'add text' when both the slot default and the current caption are empty,
        // and 'edit text' otherwise.
        final View addCaptionLayout = navigationView.findViewById(R.id.add_caption_layout);
        final TextView addCaptionButton = navigationView.findViewById(R.id.btn_add_text);
        addCaptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCaptionEditor();
            }
        });
        BaseTemplateSlot firstTextSlot = maskTemplate.getFirstTextSlot();
        if (firstTextSlot != null) {
            addCaptionLayout.setVisibility(View.VISIBLE);
            // Requires a current mask item; a null caption counts as empty.
            MDBaseCaption cap = MaskManager.getInstance().getCurrentMaskItem().getFirstCaption();

            if (TextUtils.isEmpty(firstTextSlot.defaultText) && (cap == null || TextUtils.isEmpty(cap.getText()))) {
                addCaptionButton.setText(R.string.TXT_HC_ADD_TEXT);
            }
            else {
                addCaptionButton.setText(R.string.TXT_MASK_EDIT_TEXT);
            }
        }
        else {
            addCaptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the count for productInfo's sku in the given item, and skips that when the item is
     * null.
     */
    public final void updateQuantity(MaskItem maskItem, int quantity) {
        if (maskItem != null) {
            maskItem.setQuantity(quantity, productInfo.sku);
        }

        // the label shows the stored quantity field
        if (this.quantity > 1) {
            // More than one uses the plural string (3 gives the 'masks' text); 1 or 0 uses the
            // singular string.
            quantityValue.setText(getString(R.string.TXT_FACE_MASKS_SIZE, this.quantity));
        } else {
            quantityValue.setText(getString(R.string.TXT_FACE_MASK_SIZE, this.quantity));
        }
    }

    /**
     * Tablets and PHONE_1x2 screens get 20dp above the quantity row and 34dp of bottom padding on
     * the controls; other phones get 5dp and 10dp.
     */
    public final void updateLayoutMargins() {
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) quantityLayout.getLayoutParams();
        if (ScreenUtils.isPossibleTabletDevice(AppState.getApplication()) || ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            lParam.topMargin = ScreenUtils.dp2px(20);
            controlsLayout.setPadding(0, 0, 0, ScreenUtils.dp2px(34));
        } else {
            lParam.topMargin = ScreenUtils.dp2px(5);
            controlsLayout.setPadding(0, 0, 0, ScreenUtils.dp2px(10));
        }
    }

    /**
     * First clears any item remembered by onUpsellDismissed, then adds a rendered sample photo for
     * types 1, 4 and 5, then checks every photo slot. When all are filled, it completes the cart
     * items, saves the preview, records lastSubmitReady and either continues or opens
     * PhotoMaskDialog. Otherwise it warns how many photos are missing.
     */
    public final void submitMaskDesign() {
        // before submitting, check if we have empty caption, if so, add the first template text as the caption
        boolean ready = false;

        //clean the previous editing item since we just finished with editing
        try {
            // Any exception in this cleanup is logged, and the submission carries on.
            if (maskItem != null) {
                if (maskItem.cartItems != null && maskItem.cartItems.size() > 0) {
                    // clean the previous cart items
                    for (MDCart.MDCartItem cartItem : maskItem.cartItems) {
                        MDCart.getInstance().removeItem(cartItem);
                        cartItem.removeEditInfo(productInfo.sku);
                    }
                    // clean up masks if the changes are not committed
                    if (maskItem != MaskManager.getInstance().getCurrentMaskItem()) {
                        if (maskItem.cartItems != null) {
                            maskItem.cartItems.clear();
                        }
                        if (maskItem.photos != null) {
                            maskItem.photos.clear();
                        }
                        MaskTemplate template = maskItem.getTemplate();
                        if (template != null) {
                            if (template.textSlots != null && template.textSlots.size() > 0) {
                                maskItem.setCaption(new MaskCaption(maskItem));
                            }
                        }
                        maskItem.color = "";
                        maskItem.backgroundOption = null;
                    }
                    MaskManager.getInstance().maskItems.remove(maskItem);
                }
                // Setting maskItem to null here means this cleanup runs once per
                // onUpsellDismissed.
                UpsellManager.getInstance().listener = null;
                maskItem = null;
                MaskManager.getInstance().isMaskOn = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // For types 1, 4 and 5, the mask view's rendered bitmap is saved as a JPEG named by the
        // current time in the cache directory, then added to the cart as a sample photo.
        if (sourceType == 1 || sourceType == 4 || sourceType == 5) {
            // Add a sample photo
            final String temppath = FileUtils2.getCachePath(requireContext()) + File.separator + System.currentTimeMillis() + ".jpg";
            Photo customPhoto = new Photo();
            Bitmap bitmap = maskView.getCachedBmpOfView();
            customPhoto.width = bitmap.getWidth();
            customPhoto.from = Source.Local;
            customPhoto.timestamp = System.currentTimeMillis();
            customPhoto.height = bitmap.getHeight();
            String fullImagePath = BitmapUtils.convertBitmapToJpgFile(bitmap, temppath);
            customPhoto.path = FileUtils2.addFileHeadForPath(fullImagePath);
            File imgFile = new File(fullImagePath);
            customPhoto.name = imgFile.getName();
            customPhoto.size = String.valueOf(imgFile.length());
            // The photo's id is its file-scheme path, the same value passed to the cart as both
            // source and path.
            customPhoto.id = customPhoto.path;

            MDCart.MDCartItem sample = MDCart.getInstance().addPhotoItemFromSource(customPhoto.path, null, customPhoto.path, customPhoto);
            sample.refreshUpsellInfo();
            UpsellManager.getInstance().setCurrentCartItem(sample);
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
            currentItem.samplePhoto = true;

            // The sample replaces all earlier photos and cart items of the current mask. Its cart
            // item id becomes both the photo id and the mask's uid.
            MaskItem maskItem = MaskManager.getInstance().getCurrentMaskItem();
            if (maskItem.cartItems != null) {
                maskItem.cartItems.clear();
            }

            if (maskItem.photos != null) {
                maskItem.photos.clear();
            }

            MaskPhoto maskPhoto = new MaskPhoto();
            maskPhoto.photoId = UpsellManager.getInstance().getCurrentCartItem().itemId;
            maskItem.addPhoto(maskPhoto);
            maskItem.cartItems.add(currentItem);
            maskItem.uid = currentItem.itemId;
            MaskManager.getInstance().setCurrentMaskItem(maskItem);

            // Reports the sample's upload task to GarleVelHelper as succeeded, with
            // SampleUploadResponses' sample JSON as the response.
            GarleVelHelper.getInstance().onUploadSuccess(currentItem.buildUploadTask(), SampleUploadResponses.getSampleUploadJson());
        }

        ready = false;

        // Ready only when the item has a templateId and each photo slot of that template holds a
        // photo with a non-empty photoId. A template with no photo slots counts as filled.
        MaskItem currentMaskItem = MaskManager.getInstance().getCurrentMaskItem();
        if (currentMaskItem != null) {
            // check if photos selected
            boolean photoSet = true;
            if (!TextUtils.isEmpty(currentMaskItem.templateId)) {
                MaskTemplate t = TemplateRegistry.getMaskTemplate(currentMaskItem.templateId);
                for (PhotoSlot slot : t.photoSlots) {
                    MaskPhoto photo = currentMaskItem.findPhotoBySlot(slot.name);
                    if (photo == null || TextUtils.isEmpty(photo.photoId)) {
                        photoSet = false;
                        break;
                    }
                }
            } else {
                photoSet = false;
            }
            if (photoSet) {
                // photos done, continue to the next step
                ready = true;

                // With no productInfo the design still counts as ready, but no cart item is
                // updated and neither the preview nor the pending URLs are saved.
                if (productInfo != null) {
                    for (MDCart.MDCartItem cartItem : currentMaskItem.cartItems) {
                        MDBaseCaption caption = currentMaskItem.getFirstCaption();
                        if (caption != null) {
                            try {
                                BaseTemplateSlot slot = maskTemplate.getFirstTextSlot();
                                // An untouched empty caption takes the slot's default text. A
                                // missing caption color takes the background's default text color,
                                // or else the slot's text color as a hex string. Errors such as a
                                // template without a text slot are logged, and the loop goes on.
                                if (!caption.isTextEdited() && TextUtils.isEmpty(caption.getText())) caption.setText(slot.defaultText);
                                if (TextUtils.isEmpty(caption.getColor())) {
                                    BackgroundOption config = currentMaskItem.backgroundOption;
                                    if (config != null && !TextUtils.isEmpty(config.defaultTextColor)) {
                                        caption.setColor(config.defaultTextColor);
                                    }
                                    else {
                                        caption.setColor(ColorUtils.hexStringForColor(slot.textColor));
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // add the photo info
                        MaskPhoto photo = currentMaskItem.photos != null && currentMaskItem.photos.size() > 0 ? currentMaskItem.photos.get(0) : null;
                        if (photo != null) {
                            cartItem.setEditInfo(productInfo.sku, quantity, photo.editMeta);
                        }
                        currentMaskItem.setQuantity(quantity, productInfo.sku);
                        // add the newly selected options to cart
                        MDCart.getInstance().addItemIfAbsent(cartItem);
                        MaskManager.getInstance().addMaskItem(currentMaskItem);
                    }

                    // save template image
                    savePreviewBitmap();

                    // The label set here is what the pending-URL rebuild below collects.
                    currentMaskItem.label = UpsellManager.getInstance().productPath;

                    // The pending URLs are rebuilt from the labels of all mask items, not
                    // appended to.
                    UpsellManager.getInstance().getPendingUrls().clear();
                    for (MaskItem m : MaskManager.getInstance().maskItems) {
                        UpsellManager.getInstance().getPendingUrls().add(m.label);
                    }
                }

                // register the listener for the commit action
                UpsellManager.getInstance().listener = this;

            } else {
                // Counts filled slots to word the warning: 3 slots with 1 filled leave 2, which
                // uses the formatted message. Exactly 1 remaining uses the single-photo text.
                MaskTemplate itemTemplate = TemplateRegistry.getMaskTemplate(currentMaskItem.templateId);
                if (itemTemplate != null) {
                    ArrayList<PhotoSlot> photoSlots = itemTemplate.photoSlots;
                    if (photoSlots != null && !photoSlots.isEmpty()) {
                        int photoCount = photoSlots.size();
                        int uploadedCount = 0;
                        if (!TextUtils.isEmpty(currentMaskItem.templateId)) {
                            MaskTemplate t = TemplateRegistry.getMaskTemplate(currentMaskItem.templateId);
                            for (PhotoSlot slot : t.photoSlots) {
                                MaskPhoto photo = currentMaskItem.findPhotoBySlot(slot.name);
                                if ((photo != null) && !TextUtils.isEmpty(photo.photoId)) {
                                    uploadedCount++;
                                }
                            }
                        } else {
                            uploadedCount = -1;
                        }
                        int remaining = photoCount - uploadedCount;
                        if (remaining == 1) {
                            showWarning(getResources().getString(R.string.TXT_MASK_SELECT_WARNING_2));
                        } else {
                            showWarning(String.format(getResources().getString(R.string.TXT_MASK_SELECT_WARNING), remaining));
                        }
                    }
                }
            }
        }
        // Stored before the early return so that onSaveClicked sees the result either way.
        lastSubmitReady = ready;
        if (!ready) {
            return;
        }

        // With featureEnabled3 the activity continues straight away; otherwise a PhotoMaskDialog
        // opens and reports back through onResult2.
        if (featureEnabled3) {
            MDUpsellTemplateActivity parent = (MDUpsellTemplateActivity) getActivity();
            parent.onContinue();
        }
        else {
            pDialog = new PhotoMaskDialog(getActivity(), this);
            JSONObject config = new JSONObject();
            try {
                config.put("add_more_btn_top", 0.76);
                config.put("no_thanks_btn_top", 0.9);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ScreenConfig.BannerConfig bannerConfig = new ScreenConfig.BannerConfig(config);
            pDialog.personalizeConfig = bannerConfig;
            pDialog.show();
        }
    }

    /**
     * On success, commits the pending product JSON, clears the current mask, template and per-uid
     * items, saves a bitmap of the pager as the cart preview and returns to the template list.
     * Otherwise it continues the activity and links and resets ProductJsonManager.
     */
    @Override
    public final void onResult2(boolean isSuccess) {
        pDialog.dismiss();
        // The dialog is dismissed before the activity check, so it closes even when the fragment
        // is detached.
        if (getActivity() == null) return;
        if (isSuccess) {
            ProductJsonManager.INSTANCE.commitPendingItems();
            MaskManager.getInstance().setCurrentMaskItem(null);
            maskTemplate = null;
            templateId = null;
            // With the per-uid map empty, the next prepareMaskItem always creates a fresh item.
            MaskManager.getInstance().maskItemsByUid.clear();

            MDUpsellTemplateActivity parent = (MDUpsellTemplateActivity) getActivity();
            // The pager fragment is told to reset its position only when it is a
            // MaskViewPagerFragment.
            if (parent.viewPagerFragment != null && parent.viewPagerFragment instanceof MaskViewPagerFragment) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("resetPosition", true);
                parent.viewPagerFragment.setArguments(bundle);
            }
            Bitmap bitmap = captureViewBitmap(viewPager, null);
            MDCart.getInstance().savePreviewBitmap(bitmap);
            ((MDUpsellTemplateActivity) getActivity()).showTemplateList();
        }
        else {
            MDUpsellTemplateActivity parent = (MDUpsellTemplateActivity) getActivity();
            parent.onContinue();
            ProductJsonManager.INSTANCE.linkChildIds();
            ProductJsonManager.INSTANCE.resetRoot();
        }
    }

    /**
     * Hides the static banner image and shows a live banner. When both 'add_another' and 'free'
     * are non-null, it uses 'add_another' while SkuCache has a selection pending and 'free'
     * otherwise; in any other case it passes the whole config.
     */
    public final void showLiveBanner(JSONObject config) {
        // Create the view
        MaskLiveBannerView banner = new MaskLiveBannerView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerImage.setVisibility(View.GONE);
        if (config.isNull("add_another") || config.isNull("free")) {
            banner.setBanner(config);
        }
        else {
            if (SkuCache.getInstance().selectionPending) {
                JSONObject paid = config.optJSONObject("add_another");
                banner.setBanner(paid);
            }
            else {
                JSONObject free = config.optJSONObject("free");
                banner.setBanner(free);
            }
        }
        banner.setLayoutParams(params);
        // bannerLayout is emptied first, so repeated loads leave a single banner view.
        bannerLayout.removeAllViews();
        bannerLayout.addView(banner);
    }

    /**
     * Shows the message with one OK button; an exception while building or showing the dialog is
     * logged, not thrown.
     */
    public final void showWarning(String message) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.TXT_OK, new DialogButtonClickListener(10))
                .create();
            alertDialog.setOnShowListener(new MaskDialogColorListener(this, alertDialog, 2));
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
