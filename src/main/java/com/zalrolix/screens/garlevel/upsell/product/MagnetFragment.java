/*
 * Shows a magnet upsell page with three rotated photo slots, placed from per-device design tables
 * and tied to cart items keyed "<sku>##<index>". onCreate picks the table set. onCreateView
 * resolves productInfo and currentItem from the current upsell and the cart, takes back the saved
 * quantity, starts the banner load and wires the buttons. layoutPreviewInGroup rebuilds the slots
 * list for one page container. applyBitmapToTemplate and setupPhotoSlot then attach edit state to
 * a slot's touch view. onSaveClicked commits the quantity only when exactly three slot items are
 * found, and registers this fragment as the upsell listener. A later onUpsellDismissed sets
 * reloadPending, and the next onResume calls resetAddToCart, which undoes that commit.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.calendar.workflow.pages.changelayout.PositionClickListener;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoParams;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockTaskRunnable;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.views.ImageTouchView;

import app.core.MagnetUpsellCallbacks;
import app.upsell5.UpsellCallbacks;

import app.upsell4.ProductType;
import app.upsell4.MDProductFactory.Product;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import app.util6.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.toggle.EventTracker;

import app.dispatch2.MultiTargetListener;

import overlay.template.OverlayTemplate;

import app.layout3.TemplateElement;

import app.colors.BitmapUtils;

import app.display.ScreenUtils;

import app.util.MappingUtils;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import app.log.Logger;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageLoadListener;

import app.ui3.AnalyticsHelper;

import config.FeatureFlags;

import listeners.IncrementOrMagnetListener;

import app.garlevel.clicks.MagnetBannerCallback;
import app.garlevel.clicks.MagnetDialogClickListener;
import app.garlevel.clicks.MagnetImageClickListener;

/**
 * Receives upsell results through UpsellManager.UpsellCallback, but only while onSaveClicked has
 * set UpsellManager.listener to this fragment; resetAddToCart clears it again.
 */
public class MagnetFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback
{
    // Rotation of each photo slot
    public static final float ROTATION_ANGLES[] = new float[] {9.0f, -7.15f, 8.88f};

    // small page
    public static final Point SCREEN_SIZE_SMALL = new Point(750, 1334);
    /**
     * Slot centres in design pixels of SCREEN_SIZE_SMALL. This array is parallel to
     * ROTATION_ANGLES and PHOTO_SIZES_SMALL by slot index, and the loop in layoutPreviewInGroup reads
     * all three by the same index.
     */
    public static final Point[] PHOTO_POINTS_SMALL = new Point[] {new Point(523, 158), new Point(215, 425), new Point(499, 670)};
    /**
     * Width and height of each slot in design pixels. Slot 0 is landscape (428 > 287) and the
     * others are portrait, and that orientation chooses the size description for an empty slot in
     * layoutPreviewInGroup.
     */
    public static final Point[] PHOTO_SIZES_SMALL = new Point[] {new Point(428, 287), new Point(287, 428), new Point(287, 428)};

    // medium page
    public static final Point SCREEN_SIZE_MEDIUM = new Point(1536, 2048);
    /**
     * Same slot order as the small table, scaled to the medium design page; the three medium,
     * xlarge and small arrays must all keep three entries because ROTATION_ANGLES has three.
     */
    public static final Point[] PHOTO_POINTS_MEDIUM = new Point[] {new Point(932, 232), new Point(538, 596), new Point(919, 958)};
    /**
     * Medium slot sizes keep the small table's pattern: landscape first, then two portrait slots.
     */
    public static final Point[] PHOTO_SIZES_MEDIUM = new Point[] {new Point(518, 347), new Point(347, 518), new Point(347, 518)};

    // XLarge page
    public static final Point SCREEN_SIZE_XLARGE = new Point(1440, 2960);
    /**
     * XLarge slot centres, read by the same index as ROTATION_ANGLES and PHOTO_SIZES_XLARGE.
     */
    public static final Point[] PHOTO_POINTS_XLARGE = new Point[] {new Point(1009,     374), new Point(424, 908), new Point(997, 1454)};
    /**
     * XLarge slot sizes, landscape first, then two portrait.
     */
    public static final Point[] PHOTO_SIZES_XLARGE = new Point[] {new Point(765, 513), new Point(513, 765), new Point(513, 765)};

    /**
     * One of the SCREEN_SIZE_* points, chosen in onCreate; only its x is used, as the design width
     * that the screen width is divided by.
     */
    public Point designSize;
    /**
     * Design height used to fit the page vertically in layoutPreviewInGroup; it is set per device
     * in onCreate and is smaller than designSize.y.
     */
    public int designHeight;
    /**
     * Extra shrink multiplied into every slot's overlay size after scaleAmount; a local variable
     * of the same name in layoutPreviewInGroup shadows it there.
     */
    public float scaleFactor;
    /**
     * Points at one of the PHOTO_POINTS_* tables; its length drives the slot loops in
     * layoutPreviewInGroup, onSaveClicked and resetAddToCart.
     */
    public Point[] photoPoints;
    public Point[] photoSizes;
    /**
     * Pixel offset added to every slot's top margin, converted from dp in onCreate.
     */
    public int topOffset;

    public TextView noThanksText;
    public Button purchaseButton;
    public ImageView bannerImage;
    public ViewGroup bannerLayout;
    /**
     * Products of the current upsell; element 0 is the fallback product, so onCreateView needs
     * this list to be non-empty or get(0) throws out of the catch block as well.
     */
    public List<Product> upsellTemplates;

    /**
     * Used for overlay images whose URL does not start with "http".
     */
    public final DisplayOptions imageOptions;
    /**
     * Used for "http" overlay URLs; it differs from imageOptions only by fading in.
     */
    public final DisplayOptions urlImageOptions;


    // Current item
    public boolean addedToCart = false;
    /**
     * Set by onUpsellDismissed and consumed by the next onResume, which then calls resetAddToCart.
     */
    public boolean reloadPending = false;
    /**
     * Lets onResume skip the delayed task on the first resume and post it on every later one.
     */
    public boolean firstResume = true;
    /**
     * Number of magnets per slot; it starts at 1, may be replaced by the saved count in
     * onCreateView, and is written to each slot item by onSaveClicked.
     */
    public int quantity = 1;


    // Photo slots
    /**
     * Represents a single photo slot view within the upsell page
     */
    public static final class PhotoSlot {
        /**
         * The inflated slot view for one slot (the md_item_upsell_template layout), which is
         * rotated and scaled as a whole.
         */
        public ViewGroup container;
        /**
         * Touch view that shows and edits the slot's photo.
         */
        public ImageTouchView touchView;
        public ProgressBar loadingBar;
        /**
         * Low-resolution warning view for this slot; captureViewBitmap records its visibility
         * before capturing.
         */
        public LinearLayout warningView;
        /**
         * Holds the touch view's layout params, not the container's, as passed in from
         * layoutPreviewInGroup.
         */
        public ViewGroup.LayoutParams slotLayoutParams;
        /**
         * "<sku>##<index>" key that showWarning uses to test whether the slot has a cart item.
         */
        public String cartKey;

        /**
         * Takes RelativeLayout params but stores them as the base ViewGroup type.
         */
        public PhotoSlot(ViewGroup c, ImageTouchView touchView, ProgressBar progressBar, LinearLayout warningView, RelativeLayout.LayoutParams slotLayoutParams, String cartKey) {
            this.container = c;
            this.touchView = touchView;
            this.loadingBar = progressBar;
            this.warningView = warningView;
            this.slotLayoutParams = slotLayoutParams;
            this.cartKey = cartKey;
        }
    }

    // List of photo slots in current view pager page
    public CopyOnWriteArrayList<PhotoSlot> slots = new CopyOnWriteArrayList<>();


    /**
     * Builds both display options once per instance. Both skip the cache, decode at full size in
     * ARGB_8888 and decode progressively; only the URL set fades in.
     */
    public MagnetFragment() {
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.downsampling = false;
        builder.skipCache = true;
        builder.fadeIn = false;
        builder.priority = 4;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        builder.progressiveDecode = true;
        imageOptions = new DisplayOptions(builder);
        DisplayOptions.Builder urlBuilder = new DisplayOptions.Builder();
        urlBuilder.downsampling = false;
        urlBuilder.fadeIn = true;
        urlBuilder.skipCache = true;
        urlBuilder.priority = 4;
        urlBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        urlBuilder.progressiveDecode = true;
        urlImageOptions = new DisplayOptions(urlBuilder);
    }


    // Setup
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must run before the device tables are chosen so base fragment setup is done first.
        super.onCreate(savedInstanceState);

        // Setup display parameters
        switch (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            // Any device ordinal other than 0 or 2 gets the small tables; for example, ordinal 1
            // falls here.
            default:
                photoPoints = PHOTO_POINTS_SMALL;
                photoSizes = PHOTO_SIZES_SMALL;
                designSize = SCREEN_SIZE_SMALL;
                designHeight = 880;
                // The small page shrinks slots to 80%, while both larger pages use 92%.
                scaleFactor = 0.80f;
                topOffset = ScreenUtils.dp2px(20);
                break;

            case 0:
                photoPoints = PHOTO_POINTS_MEDIUM;
                photoSizes = PHOTO_SIZES_MEDIUM;
                designSize = SCREEN_SIZE_MEDIUM;
                designHeight = 1257;
                scaleFactor = 0.92f;
                topOffset = ScreenUtils.dp2px(4);
                break;

            case 2:
                photoPoints = PHOTO_POINTS_XLARGE;
                photoSizes = PHOTO_SIZES_XLARGE;
                designSize = SCREEN_SIZE_XLARGE;
                designHeight = 1860;
                scaleFactor = 0.92f;
                topOffset = ScreenUtils.dp2px(4);
                break;
        }
    }

    /**
     * Inflates with no parent. If the product type does not match, it finishes the activity and
     * returns before any field but navigationView is set, which is why onResume checks
     * purchaseButton for null.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load the correct layout XML
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_magnet, null);


        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return navigationView;
        }


        ViewGroup chooseQuantityLayout = (LinearLayout)navigationView.findViewById(R.id.choose_quantity_layout);

        // Viewpager with photo slots
        viewPager = (ViewPager)navigationView.findViewById(R.id.pager);

        TextView chooseQuantity = navigationView.findViewById(R.id.choose_quantity);
        TextView chooseQuantityText = navigationView.findViewById(R.id.choose_quantity_text);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);

        // Banner setup (if available)
        bannerImage = navigationView.findViewById(R.id.image_banner);
        bannerLayout = navigationView.findViewById(R.id.banner_layout);

        // The banner margin is set before loading so the image does not shift once it arrives.
        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerImage);

        String bannerUrl = UpsellManager.getInstance().currentUpsell.banner;

        // Three cases: an image URL loads straight into bannerImage, any other non-empty URL is
        // fetched as JSON and handed to MagnetBannerCallback, and an empty URL sets up the pager
        // here. setupPager is called from this method only in the empty case.
        if (!TextUtils.isEmpty(bannerUrl))
        {
            // The extension test is case-sensitive, so a URL ending in "PNG" takes the JSON
            // branch.
            if (bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png"))
            {
                MDResourceHelper.getInstance().loadImage(bannerUrl, bannerImage, new MultiTargetListener(this, 25));
            }
            else
            {
                ApiStores api = ApiClient.getService(ApiStores.class);
                ApiClient.request(api.getJSONFromUrl(bannerUrl), new MagnetBannerCallback(this));
            }
        }
        else
        {
            setupPager();
        }

        // Must be set before the product lookup below, which falls back to element 0.
        upsellTemplates = UpsellManager.getInstance().currentUpsell.products;

        try
        {
            if (UpsellManager.getInstance().getCartItems() != null
                    && !UpsellManager.getInstance().getCartItems().isEmpty())
            {
                // The first cart item's first slot key of the last product type is the sku prefix.
                // currentItem then becomes the slot-0 item for "<prefix>##0". If no template sku
                // matches the prefix, product keeps its earlier value.
                currentItem = (MDCart.MDCartItem) UpsellManager.getInstance().getCartItems().get(0);
                // Slot keys are looked up by the last saved product type, so items from another
                // product type yield an empty list and the first template is used.
                ArrayList<String> keys = currentItem.getSlotKeysByType(UpsellManager.loadLastProductType());

                // An empty key list leaves currentItem as the first cart item and picks the first
                // template.
                if (!keys.isEmpty())
                {
                    String prefix = keys.get(0);
                    currentItem = UpsellManager.getInstance().getCartItem(prefix + "##0");

                    productInfo = upsellTemplates.get(0);
                    for (Product template : upsellTemplates)
                    {
                        if (TextUtils.equals(prefix, template.sku))
                        {
                            productInfo = template;
                            break;
                        }
                    }

                }
                else
                {
                    productInfo = upsellTemplates.get(0);
                }
            }
            else
            {
                productInfo = upsellTemplates.get(0);
            }
        }
        catch (Exception e)
        {
            // Any failure in the lookup, such as a cast error on the cart list, falls back to the
            // first template while currentItem keeps whatever was assigned before the failure.
            e.printStackTrace();
            productInfo = upsellTemplates.get(0);
        }

        // The saved count is taken back into quantity and removed from the cart item.
        // onSaveClicked re-applies it through setSlotCount. When several items match, the
        // last one wins. product must be set by this point.
        if (UpsellManager.getInstance().getCartItems() != null && !UpsellManager.getInstance().getCartItems().isEmpty())
        {
            // Unchecked cast of the cart list; every element must be an MDCartItem or this loop
            // throws.
            for (MDCart.MDCartItem item : (ArrayList<MDCart.MDCartItem>) UpsellManager.getInstance().getCartItems())
            {
                ArrayList<String> keys = item.getSlotKeysByType(UpsellManager.loadLastProductType());

                if (!keys.isEmpty())
                {
                    quantity = item.getCount(productInfo.sku);
                    item.removeCount(productInfo.sku);
                }
            }
        }

        // Setup views
        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);

        // Only NORMAL_POST_PCU mode forces the label visible; in other modes it keeps the layout's
        // visibility.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            noThanksText.setVisibility(View.VISIBLE);
        }
        // The label doubles as an undo. When its text is not TXT_NO_THANKS, a tap calls
        // resetAddToCart. Otherwise the activity gets onRefresh if a slot-0 item exists or
        // onDismiss if not, and nothing happens when the activity does not implement
        // UpsellCallbacks.
        noThanksText.setOnClickListener(v -> {
            if (!account.EnumLabelUtils.textEquals(noThanksText, getString(R.string.TXT_NO_THANKS))) { resetAddToCart(); return; }
            if (getActivity() instanceof UpsellCallbacks) {
                if (currentItem != null) ((UpsellCallbacks) getActivity()).onRefresh(); else ((UpsellCallbacks) getActivity()).onDismiss();
            }
        });


        // The purchase listener is constructed with this fragment.
        purchaseButton.setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 21));


        // A non-empty designButtonName replaces the layout's button label.
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }

        return navigationView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Enables purchase when any item is selected. Traced: selectedItems null and no cart item
        // id gives 0; null with an id gives 1; a map with two values gives 2; an empty map with an
        // id gives 1.
        if (!addedToCart && purchaseButton != null) {
            UpsellManager instance = UpsellManager.getInstance();
            HashMap<String, String> selectedItems = instance.getCartItemsByKey();
            int itemCount;
            if (selectedItems != null || TextUtils.isEmpty(instance.getCartItemId())) {
                if (selectedItems != null && selectedItems.values().size() > 0) {
                    itemCount = selectedItems.values().size();
                } else if (TextUtils.isEmpty(instance.getCartItemId())) {
                    itemCount = 0;
                } else {
                    itemCount = 1;
                }
            } else {
                itemCount = 1;
            }
            purchaseButton.setEnabled(itemCount > 0);
        }

        // undo the add-to-cart state after the upsell was dismissed
        if (reloadPending) {
            resetAddToCart();
            reloadPending = false;
        }


        // From the second resume on, a task is posted on navigationView to run after 1000 ms.
        if (!firstResume) {
            navigationView.postDelayed(new ShutterStockTaskRunnable(this, 2), 1000);
        } else {
            firstResume = false;
        }
    }

    /**
     * Only records the dismissal; the cart work waits for onResume, where the fragment is visible
     * again.
     */
    @Override
    public final void onUpsellDismissed() {
        reloadPending = true;
    }

    /**
     * Results are ignored; only dismissal changes state here.
     */
    @Override
    public final void onUpsellResult(boolean success) {}

    @Override
    public final Bitmap captureViewBitmap(View primaryView, HashMap<View, Integer> extras) {
        // Capture uses pagerAdapter.primaryView and a fresh map holding each slot's warning-view
        // visibility.
        extras = new HashMap<>();

        // Pass the warning views and their visibility to the screen capture
        for (PhotoSlot slot : slots) {
            // slots holds only the page that layoutPreviewInGroup last built, so only that page's
            // warning views are recorded.
            View v = slot.warningView;
            extras.put(v, v.getVisibility());
        }

        // Do screen capture
        return super.captureViewBitmap(pagerAdapter.primaryView, extras);
    }

    // Adjust magnet viewpager and photo slots to match the target page layout dimensions
    @Override
    public final void layoutPreviewInGroup(ViewGroup container, OverlayTemplate overlay, int overlayTop, int overlayBottom, int currentPosition) {
        // Returns without touching slots when there is no container or the activity is gone or
        // finishing.
        if (container == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Layout page container to scale with screen width
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        final float designWidth = designSize.x;
        final float containerWidth = container.getWidth();
        final float containerHeight = container.getHeight();

        // Worked example for the small page: a 1080 px screen gives 1080 / 750 = 1.44. A 1200 px
        // container height then gives a heightScale of (1200 / 1.44) / 880 ≈ 0.947. A 1080 px
        // container projects to 1023 px, which is not wider than the screen, so scaleAmount
        // becomes about 1.364.
        float scaleAmount = (float)screenWidth/designWidth;

        // Auto-shrink to fit screen height as well if necessary
        float heightScale = (containerHeight/scaleAmount)/designHeight;


        // Use the height factor as well unless it would make the container wider than the screen
        float containerProjectedWidth = containerWidth * heightScale;
        // If the projected width exceeds the screen, only the width scale is kept and the page may
        // be cut off vertically.
        boolean widthWillBeTooLarge = containerProjectedWidth > screenWidth;
        if (!widthWillBeTooLarge) {
            scaleAmount *= heightScale;
        }

        // Find container for the slot views
        ViewGroup photoLayout = container.findViewById(R.id.photo_view_layout);
        // Views and slots are cleared together so that slots.get(i) matches slot i when the loop
        // ends with loadMagnetPhoto.
        photoLayout.removeAllViews();
        slots.clear();

        // Add photo slot views to get correct measurements
        for (int i = 0; i < photoPoints.length; i++) {
            float rotation = ROTATION_ANGLES[i];
            Point center = photoPoints[i];
            Point sizeGuideline = photoSizes[i];

            // Slot keys are "<sku>##<index>". The same format is built in onCreateView,
            // onSaveClicked and resetAddToCart.
            final String cartItemKey = productInfo.sku + "##" + i;
            // Cart item already placed in this slot
            MDCart.MDCartItem currentCartItem = UpsellManager.getInstance().getCartItem(cartItemKey);
            UpsellSizeCatalog.UpsellSizeDescription slotSize;

            // An empty slot takes its shape from the guideline's orientation with 300 as the last
            // argument; a filled slot takes it from the cart item's shape with 105.
            if (currentCartItem == null) {
                if (sizeGuideline.x > sizeGuideline.y) {
                    // 2r1
                    slotSize = UpsellSizeCatalog.createSizeDescription("2*1", 2, 2, 1, 2f, 1f, 300);
                } else {
                    // 1r2
                    slotSize = UpsellSizeCatalog.createSizeDescription("1*2", 2, 1, 2, 1f, 2f, 300);
                }
            } else if (currentCartItem.isSquare()) {
                // 1r1
                slotSize = UpsellSizeCatalog.createSizeDescription("1*1", 1, 1, 1, 1f, 1f, 105);
                // Square items get a portrait (short, long) guideline; for example (428, 287)
                // becomes (287, 428), so the guideline itself is not made square.
                sizeGuideline = new Point(sizeGuideline.x > sizeGuideline.y ? sizeGuideline.y : sizeGuideline.x, sizeGuideline.x > sizeGuideline.y ? sizeGuideline.x : sizeGuideline.y);
            } else if (currentCartItem.isLandscape()) {
                // 2r1
                slotSize = UpsellSizeCatalog.createSizeDescription("2*1", 2, 2, 1, 2f, 1f, 105);
                // Landscape items get a (long, short) guideline; for example (287, 428) becomes
                // (428, 287).
                sizeGuideline = new Point(sizeGuideline.x > sizeGuideline.y ? sizeGuideline.x : sizeGuideline.y, sizeGuideline.x < sizeGuideline.y ? sizeGuideline.x : sizeGuideline.y);
            } else {
                // 1r2
                slotSize = UpsellSizeCatalog.createSizeDescription("1*2", 2, 1, 2, 1f, 2f, 105);
                // Portrait items get a (short, long) guideline, as for square items.
                sizeGuideline = new Point(sizeGuideline.x > sizeGuideline.y ? sizeGuideline.y : sizeGuideline.x, sizeGuideline.x > sizeGuideline.y ? sizeGuideline.x : sizeGuideline.y);
            }

            // Heartshape template
            if (cartItemKey.startsWith("magnetheart")) {
                slotSize = UpsellSizeCatalog.createSizeDescription("2*1", 2, 2, 1, 2f, 1f, 105);
                sizeGuideline = new Point(sizeGuideline.x < sizeGuideline.y ? sizeGuideline.y : sizeGuideline.x, sizeGuideline.x < sizeGuideline.y ? sizeGuideline.x : sizeGuideline.y);
            }

            final Product product = this.productInfo;
            final ProductType productType = UpsellManager.getInstance().currentUpsell.productType;

            // Magnet overlay template
            OverlayTemplate template;

            // Check if target product contains data for box overlays
            if (product != null && product.json.optJSONObject("overlays") != null) {
                template = new OverlayTemplate();
                JSONObject overlayData = product.json.optJSONObject("overlays");
                TemplateElement horizontalOverlay = null;
                TemplateElement verticalOverlay = null;
                if (overlayData.optJSONObject("horizontal") != null) {
                    horizontalOverlay = TemplateElement.fromJson(overlayData.optJSONObject("horizontal"));
                }
                if (overlayData.optJSONObject("vertical") != null) {
                    verticalOverlay = TemplateElement.fromJson(overlayData.optJSONObject("vertical"));
                }

                // This test uses contains("heart"), unlike the startsWith("magnetheart") test
                // above, and it repaints the whole page background on each slot pass.
                if (productInfo.sku.contains("heart")) {
                    navigationView.setBackgroundColor(Color.WHITE);
                }

                TemplateElement chosenOverlay;
                // An image shape ordinal other than 0 picks the vertical overlay and 0 picks the
                // horizontal one.
                if (BitmapUtils.getImageShape(slotSize.width, slotSize.height).ordinal() != 0) {
                    chosenOverlay = verticalOverlay;
                } else {
                    chosenOverlay = horizontalOverlay;
                }

                // If the preferred overlay is missing, the other one is used, vertical first.
                if (chosenOverlay == null) {
                    if (verticalOverlay != null) {
                        chosenOverlay = verticalOverlay;
                    } else if (horizontalOverlay != null) {
                        chosenOverlay = horizontalOverlay;
                    }
                }
                // With neither "horizontal" nor "vertical" under "overlays", the default upsell
                // template is used.
                if (chosenOverlay == null) {
                    template = OverlayTemplate.createUpsellTemplate(null, slotSize, productType);
                } else {
                    // The overlay's size, rect and margins replace the template's; bitmap is
                    // cleared so the image is loaded from imageUrl below.
                    template.imageUrl = chosenOverlay.url;
                    template.bitmap = null;
                    template.width = (int) chosenOverlay.width;
                    template.height = (int) chosenOverlay.height;
                    template.rect = new RectF(chosenOverlay.left, chosenOverlay.top, chosenOverlay.right, chosenOverlay.bottom);
                    template.margins = chosenOverlay.margins;
                }

            } else {
                // Fall back to the default upsell template
                template = OverlayTemplate.createUpsellTemplate(null, slotSize, productType);
            }




            // Start calculations to figure out photo shown in slot
            int shortGuideline = Math.min(sizeGuideline.x, sizeGuideline.y);
            int longGuideline = Math.max(sizeGuideline.x, sizeGuideline.y);
            final float guidelineRatio = (float) sizeGuideline.x / sizeGuideline.y;
            final float templateRatio = 1f * template.width / template.height;

            // Check if ratio of guidelines more extreme than template
            if (Math.abs(guidelineRatio - 1) > Math.abs(templateRatio - 1)) {
                final float order = Math.max(guidelineRatio, templateRatio);
                longGuideline = (int) (Math.min(guidelineRatio, templateRatio) * (longGuideline / order));
            } else {
                final float order = Math.max(guidelineRatio, templateRatio);
                shortGuideline = (int) (Math.min(guidelineRatio, templateRatio) * (shortGuideline / order));
            }

            // Figure out final sizes
            final Point targetSize;
            // A template at least as tall as it is wide puts the short side on x.
            if (template.height >= template.width) {
                targetSize = new Point(shortGuideline, longGuideline);
            } else {
                targetSize = new Point(longGuideline, shortGuideline);
            }


            final String overlayImageUrl = template.imageUrl;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View photoSlotView = inflater.inflate(R.layout.md_item_upsell_template, photoLayout, false);

            final FrameLayout templateContainer = photoSlotView.findViewById(R.id.template_container);
            final ImageView templateImageView = photoSlotView.findViewById(R.id.photo_overlay);
            final RelativeLayout photoWarningLayout = photoSlotView.findViewById(R.id.photo_view_layout);
            final ViewGroup overlayLayout = new RelativeLayout(getContext());

            final ProgressBar loadingBar = photoSlotView.findViewById(R.id.loading);

            // Final slot size in screen pixels: the fitted design size times the page scale and
            // the per-device shrink.
            final float scaledOverlayW = targetSize.x * scaleAmount * scaleFactor;
            final float scaledOverlayH = targetSize.y * scaleAmount * scaleFactor;

            final float overlayMarginLeft = MappingUtils.solveForX(designSize.x, scaleAmount, containerWidth, 2f);
            final float overlayMarginTop = MappingUtils.solveForX(designHeight, scaleAmount, containerHeight, 2f);

            // Configure spacing parameters
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoSlotView.getLayoutParams();
            // The slot box is a square with the longer side, so either orientation fits inside it
            // before rotation.
            params.width = (int) Math.max(scaledOverlayW, scaledOverlayH);
            params.height = (int) Math.max(scaledOverlayW, scaledOverlayH);
            // Converts the design centre to a left margin; for example a centre x of 523 at scale
            // 1.364 lands at about 713 px, minus half the box width plus the overlay margin.
            params.leftMargin = (int) (center.x * scaleAmount - params.width / 2 + overlayMarginLeft);
            params.topMargin = (int) (center.y * scaleAmount - params.height / 2 + overlayMarginTop) + topOffset;

            photoLayout.addView(photoSlotView, params);

            // Load box overlay image
            final DisplayOptions options = !TextUtils.isEmpty(overlayImageUrl) && overlayImageUrl.startsWith("http") ? urlImageOptions : imageOptions;
            ImageLoader.getInstance().displayImageFull(templateImageView, options, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The overlay image view is made visible only once its image has loaded.
                    templateImageView.setVisibility(View.VISIBLE);
                }
            }, null, overlayImageUrl);

            // Rotate overlay to target angle
            photoSlotView.setRotation(rotation);
            // "scale_android" in the product JSON scales the whole slot, defaulting to 1 when the
            // key or product is missing.
            photoSlotView.setScaleX(product != null && product.json != null ? (float) product.json.optDouble("scale_android", 1.0) : 1);
            photoSlotView.setScaleY(product != null && product.json != null ? (float) product.json.optDouble("scale_android", 1.0) : 1);


            FrameLayout.LayoutParams templateImageLayoutParams = (FrameLayout.LayoutParams) templateImageView.getLayoutParams();
            // Centres the overlay and fits it inside its frame without cropping.
            templateImageLayoutParams.gravity = Gravity.CENTER;
            templateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


            // Setup empty warning view
            final LinearLayout warningView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.md_view_upsell_warning, photoWarningLayout, false);

            final RelativeLayout.LayoutParams warningParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            warningParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Only the warning icon shows; its text is hidden.
            warningView.findViewById(R.id.warning_view_text).setVisibility(View.GONE);

            final int slotIndex = i;
            // Tapping the warning explains the low resolution, and "Replace" reopens the picker
            // for this slot's index.
            warningView.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.DLG_TITLE_WARNING_SMALL_PHOTO)
                    .setMessage(R.string.low_resolution_message)
                    .setNegativeButton(R.string.TXT_REPLACE, (dialog, which) -> openPhotoPicker(getActivity(), slotIndex))
                    .setPositiveButton(R.string.TXT_OK, null)
                    .show());

            // Starts hidden; warningView is also handed to this slot's image change listener
            // below.
            warningView.setVisibility(View.GONE);

            overlayLayout.addView(warningView, warningParams);


            // Setup layout parameters for view itself
            FrameLayout.LayoutParams photoWarningLayoutParams = (FrameLayout.LayoutParams) photoWarningLayout.getLayoutParams();
            // The inflated layout may have no params yet, so a zero-sized FrameLayout param object
            // is created.
            if (photoWarningLayoutParams == null)
                photoWarningLayoutParams = new FrameLayout.LayoutParams(0, 0);
            // The photo area is 2 px smaller than the scaled overlay and is centred in the square
            // slot box by the margins below.
            photoWarningLayoutParams.width = (int) scaledOverlayW - 2;
            photoWarningLayoutParams.height = (int) scaledOverlayH - 2;
            photoWarningLayoutParams.topMargin = (int) Math.floor((params.height - photoWarningLayoutParams.height) / 2f);
            photoWarningLayoutParams.leftMargin = (int) Math.floor((params.width - photoWarningLayoutParams.width) / 2f);
            photoWarningLayout.setLayoutParams(photoWarningLayoutParams);

            // The overlay layer gets a copy of the photo area's params, so it has the same size
            // and position.
            templateContainer.addView(overlayLayout, new FrameLayout.LayoutParams(photoWarningLayoutParams));

            // Add and configure photo touch view
            final ImageTouchView touchView = new ImageTouchView(getActivity(), null);
            final RelativeLayout.LayoutParams touchViewLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

        /*
		Set the touchView layout width, height, and margin by using the width and height of the
		product safe area and the touchView rectangle.
		 */


            float px_product_w = (float) product.safeAreaWidth;
            float px_product_h = (float) product.safeAreaHeight;
            float px_product_x = (float) (product.safeAreaX * 2.0);
            float px_product_y = (float) (product.safeAreaY * 2.0);
            // This local scaleFactor shadows the field and holds the fit-centre scale of the
            // template size into the scaled overlay box.
            float scaleFactor = ViewUtils.getScaleForFitCenter((int) scaledOverlayW, (int) scaledOverlayH, template.width, template.height);


            // For example, a 200x100 template rect with an 80x120 safe area has mismatched
            // orientations, so the safe area becomes 120x80; with matching orientations the x and
            // y offsets are swapped instead.
            if ((template.rect.width() > template.rect.height() && px_product_w < px_product_h)
                    || (template.rect.width() < template.rect.height() && px_product_w > px_product_h)) {

                // Swap width & height if the orientation differs, otherwise swap x & y
                float tmp = px_product_h;
                px_product_h = px_product_w;
                px_product_w = tmp;
            } else {
                float tmp = px_product_x;
                px_product_x = px_product_y;
                px_product_y = tmp;
            }


            // Make sure product safe area is not empty to get the correct magnet work area.
            float pPsw = px_product_w == 0 ? 0 : template.rect.width() / px_product_w * px_product_y;
            float pPsh = px_product_h == 0 ? 0 : template.rect.height() / px_product_h * px_product_x;


            // The touch view covers the template rect plus the safe-area padding, mapped to screen
            // pixels by the fit-centre scale.
            touchViewLayout.width = (int) ((template.rect.width()
                    + pPsw
            ) * scaleFactor
            );
            touchViewLayout.height = (int) ((template.rect.height()
                    + pPsh
            ) * scaleFactor
            );
            // Centres the touch view in the photo area; the margin goes negative when the touch
            // view is larger.
            touchViewLayout.leftMargin = (photoWarningLayoutParams.width - touchViewLayout.width) / 2;
            touchViewLayout.topMargin = (photoWarningLayoutParams.height - touchViewLayout.height) / 2;

            // Pins the warning to the touch view's left edge and to its bottom, measured from the
            // bottom of the slot box.
            warningParams.leftMargin = touchViewLayout.leftMargin;
            warningParams.bottomMargin = params.height - touchViewLayout.topMargin - touchViewLayout.height;

            touchView.setBackgroundResource(R.color.clrWhite);
            // Every listener gets the slot's cart key and index, so taps and image changes are
            // tied to this slot.
            touchView.setOnClickListener(new IncrementOrMagnetListener(this, cartItemKey, i));
            touchView.setImageOnClickListener(new MagnetImageClickListener(this, cartItemKey, i));
            touchView.setImageChangeListener(new MagnetUpsellCallbacks(this, cartItemKey, touchView, warningView));

            // Render the touch view in a hardware layer
            touchView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // Add the touch view to the photo layout
            photoWarningLayout.addView(touchView, touchViewLayout);

            Rect r = new Rect();
            // The touch view's bounds are sent to EventTracker with the slot index in the event
            // name; the callbacks only log success or failure.
            r = new Rect(touchViewLayout.leftMargin, touchViewLayout.topMargin, touchViewLayout.leftMargin + touchViewLayout.width, touchViewLayout.topMargin + touchViewLayout.height);
            final int finalI = i;
            EventTracker.trackEvent("PCU Magnet - image touch view " + i + " - LayoutParams", r.toString(), new ApiObserver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    Logger.i("PCU Magnet - image touch view " + finalI + " - LayoutParams", "Success");
                }
                @Override
                public void onFailure(String msg) {
                    Logger.i("PCU Magnet - image touch view " + finalI + " - LayoutParams", "Fail");
                }
                @Override
                public void onFinish() {}
            });

            // Add plus icon overlay view
            ImageView plusOverlayImage = new ImageView(getActivity());
            // The plus icon is half the slot box in each dimension and centred; it is added, with
            // a picker click for index i, only to slots with no cart item.
            final RelativeLayout.LayoutParams plusOverlayLayoutParams = new RelativeLayout.LayoutParams(
                    params.width/2,
                    params.height/2
            );
            plusOverlayLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            plusOverlayImage.setImageResource(R.drawable.pcu_add_photo_d);

            if (currentCartItem == null) {
                photoWarningLayout.addView(plusOverlayImage, plusOverlayLayoutParams);
                plusOverlayImage.setOnClickListener(new PositionClickListener(i, 1, this));
            }

            // Add touchview data to list so it can be accessed later
            slots.add(new PhotoSlot((ViewGroup) photoSlotView, touchView, loadingBar, warningView, touchViewLayout, cartItemKey));

            if (currentCartItem != null) {
                // A slot that already has a cart item loads its photo as soon as its slot entry
                // exists.
                loadMagnetPhoto(slots.get(i), false);
            }
        }
    }

    /**
     * The bitmap path builds an edit helper for the slot-0 currentItem. product.width and
     * product.height are parsed as floats, so non-numeric values throw. For example, width "3" and
     * height "2" give a description with area 6, size 3x2 and ratio 3:2.
     */
    @Override
    public final void applyBitmapToTemplate(final Product product, final Bitmap sourceBitmap, final ViewGroup overlayLayout, final ViewGroup.LayoutParams overlayLayoutParams, final ImageTouchView touchView, boolean templateClicked) {

        // A template click re-lays the current page. Otherwise a bitmap and the slot-0 currentItem
        // are both required.
        if (!templateClicked) {
            if (sourceBitmap == null) {
                return;
            }

            if (currentItem == null) {
                return;
            }

            final float imgWidth = Float.parseFloat(product.width);
            final float imgHeight = Float.parseFloat(product.height);

            final UpsellSizeCatalog.UpsellSizeDescription sizeDescription = UpsellSizeCatalog.createSizeDescription("MagnetSize", (int) (imgHeight * imgWidth), Math.round(Float.parseFloat(product.width)), Math.round(Float.parseFloat(product.height)), Float.parseFloat(product.width), Float.parseFloat(product.height), 300);

            MDPhotoEditHelper helperInfo;
            if (currentItem.isSquare()) {
                // Square items use the default helper, built from the description size, the
                // overlay layout size and the bitmap's pixel size.
                helperInfo = currentItem.createEditHelperDefault(new SizeF(sizeDescription.width, sizeDescription.height), new SizeF(overlayLayoutParams.width, overlayLayoutParams.height), new MDPhotoEditHelper.ImageSize(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
            } else {
                helperInfo = currentItem.createEditHelper(sizeDescription.width, sizeDescription.height, new SizeF(overlayLayoutParams.width, overlayLayoutParams.height), new MDPhotoEditHelper.ImageSize(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
            }
            // Restore the edit state stored in the cart item, or store the new one
            MDPhotoEditHelper.MDImageMeta cartHelperInfo = currentItem.getEditInfo(this.productInfo.sku);
            // Stored meta is applied and then clamped, so a photo of another size cannot leave the
            // mask bounds.
            if (cartHelperInfo != null) {
                helperInfo.applyMeta(cartHelperInfo);
                helperInfo.clampToBounds();
            } else {
                currentItem.storeHelperInfo(this.productInfo.sku, helperInfo);
            }

            setupPhotoSlot(touchView, helperInfo, overlayLayout, overlayLayoutParams);

            // Runs after setupPhotoSlot so the touch area is widened around a view that already
            // has its helper.
            MDBaseUpsellFragment.expandTouchArea(overlayLayout, touchView);

        } else {
            // A template click rebuilds the current page and ignores the bitmap.
            refreshPhotoSlot();
        }
    }

    /**
     * Refreshes the contents of the currently displayed photo slot
     */
    public final void refreshPhotoSlot() {
        // Pages are found by the tag "select_size_image_container" plus currentIndex; when no such
        // page is attached, nothing is rebuilt.
        String tag = "select_size_image_container" + currentIndex;
        final ViewGroup currentItemContainer = viewPager.findViewWithTag(tag);
        if (currentItemContainer == null) {
            return;
        }
        // Rebuilds the page with no overlay template; that argument is not read by
        // layoutPreviewInGroup.
        layoutPreviewInGroup(currentItemContainer, null, topMargin, spacing, viewPager.getCurrentItem());
    }

    /**
     * Matrix scaling lets the helper's mask state drive the image transform; touch and multi-touch
     * are enabled after the helper is set.
     */
    @Override
    public final void setupPhotoSlot(final ImageTouchView touchView, MDPhotoEditHelper helperInfo, final ViewGroup container, final ViewGroup.LayoutParams containerLayoutParams) {

        // Setup touch view features
        touchView.setScaleType(ImageView.ScaleType.MATRIX);
        touchView.setEnabled(true);
        touchView.setInitialMaskHelper(helperInfo);
        touchView.addTouchSupport();
        touchView.multiTouchEnabled = true;

    }


    // Button configuration
    @Override
    public final boolean onSaveClicked()
    {
        final Product product = this.productInfo;
        UpsellManager instance = UpsellManager.getInstance();
        HashMap<String, String> selectedItems = instance.getCartItemsByKey();
        int count;
        if (selectedItems != null || instance.getCurrentCartItem() == null) {
            if (selectedItems != null && selectedItems.values().size() > 0) {
                count = 0;
                for (Map.Entry<String, String> entry : selectedItems.entrySet()) {
                    if (instance.getCartItem(entry.getKey()) != null) {
                        count++;
                    }
                }
            } else if (instance.getCurrentCartItem() == null) {
                count = 0;
            } else {
                count = 1;
            }
        } else {
            count = 1;
        }
        switch (count) {

            case 0:
                return false;
            case 1:
                showWarning(R.string.TXT_MAGNET_SELECT_WARNING);
                return false;
            case 2:
                showWarning(R.string.TXT_MAGNET_SELECT_WARNING_2);
                return false;

            case 3:
                // Commit the item to cart
                for (int i = 0; i < photoPoints.length; i++) {

                    MDCart.MDCartItem item = UpsellManager.getInstance().getCartItem(productInfo.sku + "##" + i);

                    if (item == null) {
                        break;
                    }

                    item.setSlotCount(this.quantity, productInfo.sku);
                    item.indexLabel = "##" + i;
                }
                addedToCart = true;
                // Registers for dismissal so onUpsellDismissed can later set reloadPending.
                UpsellManager.getInstance().listener = this;
                AnalyticsHelper.getInstance().logEvent("GarleVel.Designer.AddToMyOrder.Tapped", AnalyticsHelper.buildCommonProperties());
                return true;
            default:
                return false;
        }
    }

    /**
     * Removes the sku count from slot items in order, up to the first missing one, then re-enables
     * purchase and unregisters the listener. It needs purchaseButton, so it must run only after
     * onCreateView has fully set up the views.
     */
    public final void resetAddToCart() {
        final Product product = this.productInfo;

        if (product != null) {
            for (int i = 0; i < photoPoints.length; i++) {

                MDCart.MDCartItem item = UpsellManager.getInstance().getCartItem(productInfo.sku + "##" + i);
                if (item == null) {
                    break;
                } else {
                    item.removeCount(productInfo.sku);
                }
            }
        }

        addedToCart = false;
        purchaseButton.setEnabled(true);
        UpsellManager.getInstance().listener = null;
    }


    // Warning dialog pointing to the first empty slot
    public final void showWarning(int resId) {
        try
        {
            // Defaults to slot 0 when every slot has an item.
            int firstEmptyIndex = 0;

            // With no slots, get(0) throws, the exception is printed and no dialog appears.
            PhotoSlot firstSlot = slots.get(0);

            for (int i = 0; i < slots.size(); i++) {
                firstSlot = slots.get(i);
                MDCart.MDCartItem item = UpsellManager.getInstance().getCartItem(firstSlot.cartKey);
                if (item == null) {
                    firstEmptyIndex = i;
                    break;
                }
            }

            // The OK button's listener receives the index of the first empty slot.
            new AlertDialog.Builder(getActivity())
                    .setMessage(resId)
                    .setPositiveButton(R.string.TXT_OK, new MagnetDialogClickListener(this, firstEmptyIndex))
                    .show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public final void setupPager() {

        // The adapter is built with this fragment, then the pager is moved to currentIndex.
        pagerAdapter = new MDBaseUpsellFragment.UpsellPagerAdapter(this, "");
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);

        viewPager.setBackgroundColor(0xFF0000);
        viewPager.setBackgroundResource(R.drawable.empty);
    }

    // Photo picker
    public final void openPhotoPicker(FragmentActivity activity, int position) {


        // position must be a valid index into slots from the last layout pass.
        final PhotoSlot currentSlot = slots.get(position);
        final boolean isOwnTemplate = MDBaseUpsellFragment.isCurrentTemplateFlagged();
        // T-shirt upsells always pass true; other product types pass the current template flag.
        final boolean is2dOr3dTemplate = UpsellManager.getInstance().currentUpsell.productType == ProductType.TSHIRT ? true : isOwnTemplate;
        // Passes true only while the activity's fragment state has not been saved.
        final boolean isNotForceShowAllPhotosTemplate = !activity.getSupportFragmentManager().isStateSaved();

        // Clears any updater left from an earlier selection before the picker opens.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        AnalyticsHelper.logPhotoTapped();

        SelectPhotoParams params = new SelectPhotoParams();
        params.fromGarleVel = true;
        // Opens single-choice selection without duplicates; the chosen photo goes to a listener
        // bound to this slot.
        SelectPhotoPicker.showForGarleVel(
                activity,
                SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE,
                params,
                isNotForceShowAllPhotosTemplate,
                is2dOr3dTemplate,
                true,
                new MagnetPhotoPickerListener(this, currentSlot)
        );
    }

}
