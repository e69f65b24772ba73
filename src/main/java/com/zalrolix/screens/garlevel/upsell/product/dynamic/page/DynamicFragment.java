package com.zalrolix.screens.garlevel.upsell.product.dynamic.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import apiclient.ApiClient;
import app.cart.dynamic.DynamicItemManager;
import app.designer.AppSettings;
import app.designer.DesignerFragments;
import app.display.ScreenUtils;
import app.galnovio.BannerCallback;
import app.galnovio.DynamicViewModel;
import app.galnovio.GalnoVioSelector;
import app.galnovio.PhotoViewListener;
import app.galnovio.QuantityTextObserver;
import app.garlevel.clicks.MultiEventHandler;
import app.layout3.ElementInfo;
import app.layout3.LayoutTemplate;
import app.layout3.PageLayout;
import app.layout3.PhotoSlot;
import app.layout3.ScreenConfig;
import app.layout3.TemplateElement;
import app.preview2.DialogStyleListener;
import app.upsell.dynamic.CellControlBinder;
import app.upsell.dynamic.DynamicCellFactory;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductItem;
import app.upsell4.UpsellManager;
import listeners.UpsellActionListener;
import overlay.template.OverlayTemplate;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.DesignerGuidePage;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.QtySquare;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;

/**
 * Designer of a dynamic (template) product. The host, MDUpsellTemplateActivity, sets templateId
 * before showing it; the fragment then shows the product preview (a QuadaVik built from the
 * template's layout), the control cells the designer screen config lists, the banner, the
 * quantity and the buttons. Saving adds the design to the order.
 *
 * Subclasses may set screenConfig before calling super.onCreateView and override the hooks
 * setupPreview, isItemComplete, canNavigate, updateNextButton and onSaveClicked.
 */
public class DynamicFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {

    public static final int DEFAULT_INDEX = 0;

    /** Gets the photo of a slot; the listener also hears how the photo loads. */
    public interface PhotoPickListener extends PCUPhotoView.PhotoLoadListener {
        void onPhotoSelected(Photo photo, Album album, WDFaceResult faceResult, String slotName);

        void onAddToCart();
    }

    /** Id of the template (page layout) shown; the key of its DynamicItem. */
    public String templateId;
    /** The designer screen config: its configs list the control cells. */
    public ScreenConfig screenConfig;
    public DynamicViewModel viewModel;
    public MDUpsellTemplateActivity upsellActivity;

    public ViewGroup contentLayout;
    public QuadaVik quadaVik;
    public TextView titleView;
    public LinearLayout topControlsLayout;
    public LinearLayout controlsLayout;
    public LinearLayout buttonsView;
    public Button purchaseButton;
    public TextView noThanksText;
    public View chooseQuantityLayout;
    public TextView quantityText;
    public RelativeLayout bannerLayout;
    public ImageView bannerImage;
    public ImageView previewTipsView;
    public ImageView backImage;
    public QtySquare qtySquare;

    public final CellControlBinder cellBinder = new CellControlBinder();
    public GalnoVioSelector photoSelector;
    /** Quantities chosen per product id while the customer switches sizes. */
    public final HashMap<String, Integer> quantities = new HashMap<>();
    public PCUPhotoView selectedPhotoView;
    public MDCart.MDCartItem selectedCartItem;
    public DesignerGuidePage guidePage;

    public boolean bannerLoaded = false;
    public boolean upsellDismissed = false;
    /** Opened from the cart to change an ordered design. */
    public boolean isEditMode = false;
    /** The design has a second page (front and back), switched by a top cell. */
    public boolean hasSecondaryPage = false;
    /** The photo cell still has to show the latest photo of the item. */
    public boolean pendingItemRefresh = false;
    public int minQuantity = 1;
    /** 0: no upper limit. */
    public int maxQuantity = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MDUpsellTemplateActivity) {
            upsellActivity = (MDUpsellTemplateActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(DynamicViewModel.class);
        isEditMode = upsellActivity != null && upsellActivity.fromShoppingCartByEdit;
        photoSelector = new GalnoVioSelector(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!checkCartOrExit()) {
            return null;
        }
        findScreenConfig();
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_dynamic, container, false);
        bannerLayout = navigationView.findViewById(R.id.banner_layout);
        bannerImage = navigationView.findViewById(R.id.image_banner);
        titleView = navigationView.findViewById(R.id.tv_title);
        topControlsLayout = navigationView.findViewById(R.id.layout_top_ctrls);
        contentLayout = navigationView.findViewById(R.id.layout_content);
        quadaVik = navigationView.findViewById(R.id.pcu_view);
        backImage = navigationView.findViewById(R.id.iv_back);
        previewTipsView = navigationView.findViewById(R.id.iv_preview_tips);
        controlsLayout = navigationView.findViewById(R.id.layout_ctrls);
        buttonsView = navigationView.findViewById(R.id.layout_buttons);
        chooseQuantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
        quantityText = navigationView.findViewById(R.id.choose_quantity);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);
        if (getTemplateData() != null) {
            loadBanner(false);
            initViews();
            initData();
        }
        return navigationView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onPageViewCreated(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        onPageStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPageHidden();
        } else if (getView() != null && getTemplateData() != null) {
            // The host may have switched the template while this page was hidden.
            if (controlsLayout != null) {
                cellBinder.bindCell(this, screenConfig, controlsLayout, topControlsLayout);
            }
            initData();
        }
    }

    @Override
    public void release() {
        super.release();
        onPageDetached();
    }

    public void onPageStart() {
    }

    public void onPageViewCreated(View view) {
    }

    public void onPageHidden() {
        ScreenUtils.hideSoftKeyboard(getActivity(), navigationView);
    }

    public void onPageDetached() {
        guidePage = null;
        selectedPhotoView = null;
    }

    /** The template of this designer, or null when the host has not set a known one. */
    public PageLayout getTemplateData() {
        return AppSettings.getInstance().getPageLayout(templateId);
    }

    public DynamicItem getDynamicItem() {
        return DynamicItemManager.getInstance().getItem(templateId);
    }

    /** Leaves the designer when the upsell has no product to design. */
    public boolean checkCartOrExit() {
        MDProductFactory.ProductGroup upsell = UpsellManager.getInstance().currentUpsell;
        if (upsell == null || upsell.products == null || upsell.products.isEmpty()) {
            if (upsellActivity != null) {
                upsellActivity.exitUpsell();
            }
            return false;
        }
        return true;
    }

    /** The designer screen config, unless one is set: the pcu's designer's, or an empty one. */
    private void findScreenConfig() {
        if (screenConfig == null) {
            screenConfig = DesignerFragments.INSTANCE.findDesignerConfig();
        }
        if (screenConfig == null) {
            screenConfig = new ScreenConfig(new org.json.JSONObject());
        }
    }

    /**
     * Sets up the views once: title, cells, quantity and buttons. Pages with their own layout
     * may lack some of these views.
     */
    public void initViews() {
        // pages with their own layout (TilesPCUPreviewFragment) come here without this class's onCreateView
        findScreenConfig();
        if (titleView != null) {
            // A named designer's screen (its id as defaultTitle, TemplateConfigManager.loadUiCells) is headed by its title.
            ScreenConfig.BannerConfig titleStyle = screenConfig.titleStyle;
            String title = !TextUtils.isEmpty(screenConfig.defaultTitle) && titleStyle != null && titleStyle.show ? titleStyle.text : "";
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        hasSecondaryPage = isPagingEnabled() && screenConfig.configs.containsKey("front_back_segment");
        if (purchaseButton != null) {
            purchaseButton.setOnClickListener(v -> {
                if (onSaveClicked() && upsellActivity != null) {
                    upsellActivity.onContinue();
                }
            });
            if (screenConfig.ctaButtonStyle != null && !TextUtils.isEmpty(screenConfig.ctaButtonStyle.text)) {
                purchaseButton.setText(screenConfig.ctaButtonStyle.text);
            } else if (!TextUtils.isEmpty(designButtonName)) {
                purchaseButton.setText(designButtonName);
            }
        }
        if (noThanksText != null) {
            noThanksText.setVisibility(showsSkipButton() ? View.VISIBLE : View.GONE);
            noThanksText.setOnClickListener(v -> {
                if (upsellActivity != null) {
                    upsellActivity.onNoThanks();
                }
            });
        }
        ScreenConfig.BannerConfig quantityConfig = screenConfig.configs.get("quantity");
        if (chooseQuantityLayout != null) {
            if (quantityConfig != null && quantityConfig.show) {
                chooseQuantityLayout.setVisibility(View.VISIBLE);
                chooseQuantityLayout.setOnClickListener(new UpsellActionListener(1, this, getDynamicItem()));
                AppSettings.CatalogEntry entry = AppSettings.getInstance().getCatalogEntry();
                String plural = entry != null ? entry.productNamePlural : "";
                String singular = entry != null ? entry.productName : "";
                viewModel.quantity.observe(getViewLifecycleOwner(), new QuantityTextObserver(this, quantityConfig, entry, plural, singular));
            } else {
                chooseQuantityLayout.setVisibility(View.GONE);
            }
        }
        if (controlsLayout != null) {
            cellBinder.bindCell(this, screenConfig, controlsLayout, topControlsLayout);
        }
    }

    /** Binds the current item: product, quantity, state of the photo controls and the preview. */
    public void initData() {
        DynamicItem item = getDynamicItem();
        if (item == null) {
            return;
        }
        AppSettings.getInstance().currentDynamicItemId = templateId;
        MDProductFactory.Product product = item.getSkuInfo();
        if (product != null) {
            productInfo = product;
        } else if (productInfo == null) {
            productInfo = DynamicItemManager.findTemplate(templateId);
        }
        int quantity = item.getSelectedQuantity();
        viewModel.quantity.setValue(quantity > 0 ? quantity : 1);
        viewModel.enabledState.setValue(!item.photos.isEmpty());
        // Sized once the page is laid out, when the width of the content is known.
        navigationView.post(this::refreshLayout);
    }

    /** Whether the design may have a second page that the customer switches to. */
    public boolean isPagingEnabled() {
        return true;
    }

    public boolean showsSkipButton() {
        return screenConfig.noThanksStyle != null && screenConfig.noThanksStyle.show;
    }

    // ---- banner ----------------------------------------------------------------------------

    public boolean hasBanner() {
        MDProductFactory.ProductGroup upsell = UpsellManager.getInstance().currentUpsell;
        return upsell != null && !TextUtils.isEmpty(upsell.banner);
    }

    public boolean isBannerReady() {
        return bannerLoaded;
    }

    /** An image banner goes into bannerImage; any other url names a live banner's JSON. */
    public void loadBanner(boolean fromRefresh) {
        if (!hasBanner()) {
            bannerLoaded = true;
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        MDProductFactory.ProductGroup upsell = UpsellManager.getInstance().currentUpsell;
        MDBaseUpsellFragment.initBannerTopMargin(upsell, bannerImage);
        String url = upsell.banner;
        if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
            MDResourceHelper.getInstance().loadImage(url, bannerImage, new MultiEventHandler(this, 0));
        } else if (!fromRefresh || !bannerLoaded) {
            ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(url), new BannerCallback(this));
        }
    }

    public void refreshBanner() {
        loadBanner(true);
    }

    // ---- preview ---------------------------------------------------------------------------

    /** Sizes the preview to the width of the page and the aspect of the product's overlay, else of its design. */
    public void refreshLayout() {
        if (contentLayout == null || getActivity() == null) {
            return;
        }
        int width = contentLayout.getWidth() > 0 ? contentLayout.getWidth() : ScreenUtils.getScreenWidth(getActivity());
        int height = width;
        DynamicItem item = getDynamicItem();
        TemplateElement overlay = getOverlayElement(item);
        PageLayout page = item == null ? null : AppSettings.getInstance().getPageLayout(item.templateId);
        if (overlay != null && overlay.width > 0 && overlay.height > 0) {
            height = (int) (width * overlay.height / overlay.width);
        } else if (page != null && page.width > 0 && page.height > 0) {
            height = width * page.height / page.width;
        }
        setupPreview(width, height, false);
        updateNextButton(buttonsView);
    }

    /** Builds the preview's slot views when a photo arrives before the preview was laid out. */
    public void prepareTemplate() {
        if (quadaVik != null && quadaVik.photoViews.isEmpty()) {
            refreshLayout();
        }
    }

    public TemplateElement getOverlayElement() {
        return getOverlayElement(getDynamicItem());
    }

    /** The product image (overlay) that the item's layout is shown on. */
    public static TemplateElement getOverlayElement(DynamicItem item) {
        if (item == null) {
            return null;
        }
        LayoutTemplate layout = AppSettings.getInstance().getLayout(item.templateId, item.layoutId);
        return layout != null ? AppSettings.getInstance().getOverlay(layout.overlay, AppSettings.getInstance().getPageLayout(item.templateId)) : null;
    }

    /** Builds the preview of the item at the given size. */
    public void setupPreview(int width, int height, boolean animated) {
        if (quadaVik == null) {
            return;
        }
        ViewGroup.LayoutParams lp = quadaVik.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            quadaVik.setLayoutParams(lp);
        }
        bindPreview(width, height);
    }

    private void bindPreview(int width, int height) {
        DynamicItem item = getDynamicItem();
        LayoutTemplate layout = item != null ? item.getLayout() : null;
        if (layout == null || getContext() == null) {
            return;
        }
        HashMap<String, QuadaVik.SlotViewParams> params = getViewParamsMap(templateId, width, height, null);
        ViewGroup.LayoutParams place = quadaVik.getLayoutParams();
        quadaVik.removeAllViews();
        initItemSlots(quadaVik, getContext(), item, params, new QuadaVik.PcuFlags(true, false, false, false),
                new GalnoVioViewListener(this, true));
        // initSlots gives the view a FrameLayout's params; it keeps its place in its parent (the form
        // designer's column is a LinearLayout).
        quadaVik.setLayoutParams(place);
    }

    /** Lays the item's design into the view: its photo slots and captions, in the layout's z-order. */
    public static void initItemSlots(QuadaVik quadaVik, Context context, DynamicItem item,
            HashMap<String, QuadaVik.SlotViewParams> params, QuadaVik.PcuFlags flags, QuadaVik.QuadaVikListener listener) {
        LayoutTemplate layout = item.getLayout();
        ArrayList<String> photoKeys = new ArrayList<>();
        for (PhotoSlot slot : layout.photoSlots) {
            photoKeys.add(slot.name);
        }
        ArrayList<String> captionKeys = new ArrayList<>();
        for (DynamicCaption caption : item.captions) {
            captionKeys.add(caption.getSlotId());
        }
        quadaVik.setItem(item);
        quadaVik.initSlots(context, params, buildZOrders(layout, photoKeys, captionKeys), new ArrayList<String>(),
                photoKeys, captionKeys, flags, listener);
    }

    /**
     * Positions of the preview's parts at the given size: the product overlay, the sample area
     * where the design is printed, and each photo slot inside it with its photo.
     */
    public HashMap<String, QuadaVik.SlotViewParams> getViewParamsMap(String id, int width, int height, ElementInfo elementInfo) {
        DynamicItem item = DynamicItemManager.getInstance().getItem(id);
        return buildViewParams(item, getOverlayElement(item), width, height);
    }

    /** Slots are drawn in the layout's z-order; without one, the photos and the captions on top. */
    public static ArrayList<String> buildZOrders(LayoutTemplate layout, List<String> photoKeys, List<String> captionKeys) {
        ArrayList<String> zOrders = new ArrayList<>(layout.zOrder);
        if (zOrders.isEmpty()) {
            zOrders.addAll(photoKeys);
            zOrders.addAll(captionKeys);
        }
        return zOrders;
    }

    public static HashMap<String, QuadaVik.SlotViewParams> buildViewParams(DynamicItem item, TemplateElement overlay, int width, int height) {
        HashMap<String, QuadaVik.SlotViewParams> map = new HashMap<>();
        QuadaVik.SlotViewParams overlayParams = new QuadaVik.SlotViewParams();
        overlayParams.width = width;
        overlayParams.height = height;
        overlayParams.position.set(width, height);
        overlayParams.imageUrl = overlay != null ? overlay.url : null;
        map.put("overlay", overlayParams);

        // The slots' layer covers the view; initSlots puts one undistorted frame over the sample
        // area in it.
        QuadaVik.SlotViewParams overlayLayout = new QuadaVik.SlotViewParams();
        overlayLayout.width = width;
        overlayLayout.height = height;
        map.put("overlay_layout", overlayLayout);

        QuadaVik.SlotViewParams sample = new QuadaVik.SlotViewParams();
        sample.width = width;
        sample.height = height;
        if (overlay != null && overlay.width > 0 && overlay.height > 0 && overlay.right > overlay.left) {
            float sx = width / overlay.width;
            float sy = height / overlay.height;
            sample.left = (int) (overlay.left * sx);
            sample.top = (int) (overlay.top * sy);
            sample.width = (int) ((overlay.right - overlay.left) * sx);
            sample.height = (int) ((overlay.bottom - overlay.top) * sy);
            sample.imageUrl = overlay.sampleUrl;
        }
        sample.position.set(sample.width, sample.height);
        map.put("sample", sample);

        LayoutTemplate layout = item != null ? item.getLayout() : null;
        if (layout == null) {
            return map;
        }
        for (PhotoSlot slot : layout.photoSlots) {
            QuadaVik.SlotViewParams p = new QuadaVik.SlotViewParams();
            p.left = (int) (slot.x * sample.width);
            p.top = (int) (slot.y * sample.height);
            p.width = (int) (slot.w * sample.width);
            p.height = (int) (slot.h * sample.height);
            p.position.set(p.width, p.height);
            p.tag = slot.name;
            p.linkedSlotId = slot.mirrorName;
            GalnoVio photo = item.findPhotoBySlot(slot.name);
            MDCart.MDCartItem cartItem = item.findCartItemForSlot(slot.name);
            if (photo != null && cartItem != null) {
                p.imageUrl = cartItem.uri;
                p.imageName = cartItem.itemId;
                p.imageMeta = photo.editMeta;
            }
            map.put(slot.name, p);
        }
        return map;
    }

    /** Binds the preview again to the item and updates the buttons; a null view only does the latter. */
    public void refreshPreview(QuadaVik view) {
        if (view != null && view == quadaVik && getView() != null) {
            bindPreview(Math.max(quadaVik.getWidth(), 1) > 1 ? quadaVik.getWidth() : ScreenUtils.getScreenWidth(getActivity()),
                    quadaVik.getHeight() > 0 ? quadaVik.getHeight() : ScreenUtils.getScreenWidth(getActivity()));
        }
        updateNextButton(buttonsView);
    }

    /** After the layout, background or product of the item changed: rebuilds the cells and the preview. */
    public void refreshTemplates() {
        if (getView() == null) {
            return;
        }
        if (controlsLayout != null) {
            cellBinder.bindCell(this, screenConfig, controlsLayout, topControlsLayout);
        }
        refreshLayout();
    }

    /** The selected product changed (productInfo). */
    public void refreshProduct() {
        DynamicItem item = getDynamicItem();
        if (item != null && productInfo != null) {
            item.setSkuKey(productInfo.sku);
        }
        viewModel.onCurrentItemChanged();
        refreshTemplates();
    }

    /** Shows the tips image of the preview_tips config over the preview, as wide as the overlay. */
    public void showPreviewTips(View overlayView, ScreenConfig.BannerConfig config) {
        if (TextUtils.isEmpty(config.designBannerUrl)) {
            previewTipsView.setVisibility(View.GONE);
            return;
        }
        previewTipsView.getLayoutParams().width = overlayView.getWidth();
        previewTipsView.setVisibility(View.VISIBLE);
        MDResourceHelper.getInstance().loadImage(config.designBannerUrl, previewTipsView, null);
    }

    /** Writes a text into the caption of a text slot and shows it in the preview. */
    public void updateCaptionText(String slotId, String text) {
        DynamicItem item = getDynamicItem();
        DynamicCaption caption = item != null ? item.findCaption(slotId) : null;
        if (caption == null) {
            return;
        }
        try {
            caption.setText(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refreshPreview(quadaVik);
    }

    /** Sets the overlay of the preview after the template's layout is ready. */
    public void setupOverlay(QuadaVik view) {
        view.setShowDragBorders(true);
        view.setEditable(true);
    }

    public void selectPhotoView(PCUPhotoView view) {
        selectedPhotoView = view;
        if (view != null) {
            view.setSelected(true);
        }
    }

    public void onPhotoViewChanged(PCUPhotoView view) {
        viewModel.enabledState.setValue(view != null || !getDynamicItem().photos.isEmpty());
        updateNextButton(buttonsView);
    }

    // ---- photos ----------------------------------------------------------------------------

    /** A photo slot of the preview was tapped. */
    public void selectSlot(String slotName) {
        photoSelector.addPhotoToSlot(quadaVik, slotName, new SlotPhotoListener());
    }

    /** Opens the text editor for a caption of the preview. */
    public void showTextEditor(String captionId) {
        if (upsellActivity != null) {
            upsellActivity.prepareEditText(0, templateId, captionId);
        }
    }

    /** The photo of a filled slot can be moved and zoomed in place. */
    public void editPhoto(String slotName) {
        if (quadaVik != null) {
            quadaVik.setEditSlotName(slotName);
        }
    }

    /** Shows the designer guide over the page; its button opens the photo picker. */
    public void showProjectGuides() {
        if (guidePage != null || getContext() == null || !(navigationView instanceof ViewGroup)) {
            return;
        }
        guidePage = new DesignerGuidePage(getContext(), null);
        guidePage.fragment = this;
        guidePage.uiCell = screenConfig;
        ((ViewGroup) navigationView).addView(guidePage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onCtaButtonClicked() {
        if (guidePage != null) {
            ((ViewGroup) guidePage.getParent()).removeView(guidePage);
            guidePage = null;
        }
        photoSelector.pickSinglePhoto(null, new SlotPhotoListener());
    }

    /** The photo picker closed; the design may hold new photos. */
    public void onPickerClosed() {
        DynamicItem item = getDynamicItem();
        if (item != null && !item.photos.isEmpty()) {
            viewModel.isPhotoMode = true;
            viewModel.enabledState.setValue(true);
        }
        pendingItemRefresh = true;
        for (DynamicCellFactory factory : new DynamicCellFactory[]{cellBinder.getFactory(), cellBinder.getTopFactory()}) {
            if (factory != null) {
                factory.refresh();
            }
        }
        refreshPreview(quadaVik);
    }

    /** Puts a photo file (a drawable saved as a file, for designs without a customer photo) in the first photo slot. */
    public void addLocalPhotoToCart(File file) {
        DynamicItem item = getDynamicItem();
        LayoutTemplate layout = item != null ? item.getLayout() : null;
        if (file == null || layout == null || layout.photoSlots.isEmpty()) {
            return;
        }
        Photo photo = new Photo();
        photo.from = Source.Local;
        photo.path = file.getAbsolutePath();
        photo.id = photo.path;
        photo.name = file.getName();
        photo.size = String.valueOf(file.length());
        photo.timestamp = System.currentTimeMillis();
        String slotName = layout.photoSlots.get(0).name;
        MDCart.MDCartItem cartItem = MDBaseUpsellFragment.addPhotoToCart(null, photo, slotName);
        GalnoVio galnoVio = new GalnoVio();
        galnoVio.photoId = cartItem.itemId;
        galnoVio.slot = slotName;
        item.putPhoto(galnoVio);
        item.addCartItem(cartItem);
    }

    // ---- size and quantity -----------------------------------------------------------------

    /** The customer chose another size: its product becomes the item's, keeping the quantity. */
    public void onSizeSelected(String title, double maxPrice, String productId) {
        MDProductFactory.Product product = MDProductFactory.getInstance().findProductInSelection(productId);
        if (product == null) {
            return;
        }
        DynamicItem item = getDynamicItem();
        Integer quantity = viewModel.quantity.getValue();
        if (productInfo != null && quantity != null) {
            quantities.put(productInfo.productId, quantity);
        }
        productInfo = product;
        AppSettings.getInstance().setCurrentSku(product.sku);
        if (item != null) {
            item.setSkuKey(product.sku);
            Integer kept = quantities.get(productId);
            item.setQuantity(kept != null ? kept : (quantity != null ? quantity : 1));
        }
        refreshProduct();
    }

    /** Picks a size by its title, as a list of size names offers them. */
    public void selectOption(String optionName) {
        if (productInfo == null) {
            return;
        }
        for (ProductItem size : productInfo.filteredSizeItems) {
            if (TextUtils.equals(size.title, optionName)) {
                onSizeSelected(size.title, size.maxPrice, size.productId);
                return;
            }
        }
    }

    /** The selected size was tapped again: the size page shows all sizes. */
    public void onSizeClicked(DynamicItem item, String productId) {
        if (upsellActivity != null) {
            upsellActivity.showSizePage(templateId);
        }
    }

    /** Keeps the item and its photos for a later visit and updates its product in the cart. */
    public void saveDynamicItemsAndUpdateCartProduct() {
        DynamicItem item = getDynamicItem();
        if (item == null) {
            return;
        }
        Integer quantity = viewModel.quantity.getValue();
        if (!TextUtils.isEmpty(item.skuKey)) {
            item.setQuantity(quantity != null ? quantity : 1);
        } else if (productInfo != null) {
            item.putQuantity(quantity != null ? quantity : 1, productInfo.sku);
        }
        for (MDCart.MDCartItem cartItem : item.cartItems) {
            MDCart.getInstance().addItemIfAbsent(cartItem);
        }
        DynamicItemManager.getInstance().saveItem(templateId);
    }

    // ---- saving ----------------------------------------------------------------------------

    public boolean isItemComplete(DynamicItem item) {
        return item != null && item.isComplete();
    }

    public boolean canNavigate(boolean canNext, boolean canPrevious, boolean canDone) {
        return canNext || canDone;
    }

    /** Enables the purchase button while the design can be saved. */
    public void updateNextButton(View container) {
        if (purchaseButton == null) {
            return;
        }
        boolean complete = isItemComplete(getDynamicItem());
        purchaseButton.setEnabled(canNavigate(complete, false, complete));
    }

    public boolean isReady() {
        return isAdded() && upsellActivity != null && isItemComplete(getDynamicItem());
    }

    /**
     * Adds the design to the order. Returns false, with a prompt, while photo slots are empty, so
     * the host stays on this page.
     */
    @Override
    public boolean onSaveClicked() {
        DynamicItem item = getDynamicItem();
        if (item == null) {
            return false;
        }
        if (!isItemComplete(item)) {
            showPhotoMissingDialog();
            return false;
        }
        saveDynamicItemsAndUpdateCartProduct();
        DynamicItemManager.getInstance().add(item);
        UpsellManager.getInstance().listener = this;
        return true;
    }

    public void showPhotoMissingDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.TXT_MASK_SELECT_WARNING_2)
                .setPositiveButton(R.string.TXT_OK, null)
                .create();
        dialog.setOnShowListener(new DialogStyleListener(this, dialog, 1));
        dialog.show();
    }

    @Override
    public void onUpsellDismissed() {
        upsellDismissed = true;
    }

    @Override
    public void onUpsellResult(boolean success) {
        if (hostCallbacks != null) {
            hostCallbacks.onUpsellResult(success);
        }
    }

    @Override
    public void layoutPreviewInGroup(ViewGroup parent, OverlayTemplate overlayTemplate, int id, int previewWidth, int previewHeight) {
        setupPreview(previewWidth, previewHeight, false);
    }

    @Override
    public void applyBitmapToTemplate(MDProductFactory.Product designInfo, Bitmap bitmap, ViewGroup slotLayout,
                                      ViewGroup.LayoutParams layoutParams, ImageTouchView imageView, boolean hideProgress) {
        refreshPreview(quadaVik);
    }

    /** Slot photo picks: the preview follows the photo as it loads, and the design gets it. */
    public final class SlotPhotoListener implements PhotoPickListener {
        private final PhotoViewListener loadListener = new PhotoViewListener(DynamicFragment.this);

        @Override
        public void onPhotoSet(PCUPhotoView view) {
            loadListener.onPhotoSet(view);
        }

        @Override
        public void onLoadFailed(PCUPhotoView view) {
        }

        @Override
        public void onLoadStarted(PCUPhotoView view) {
        }

        @Override
        public void onPhotoSelected(Photo photo, Album album, WDFaceResult faceResult, String slotName) {
            currentPhoto = photo;
        }

        @Override
        public void onAddToCart() {
            viewModel.isPhotoMode = true;
            viewModel.enabledState.setValue(true);
            refreshPreview(quadaVik);
        }
    }
}
