package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.edit.EditorActivity;
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.google.mlkit.vision.text.kotlin.ClickActionListener;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.FPABTestRepository;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton;

import app.analytics.tracking.SizeTypesHelper;
import app.colors.ColorUtils;
import app.common.PreferenceStore;
import app.display.FileUtils2;
import app.editor.support.FloatPair;
import app.font2.FontConfig;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.photos2.CropImageMapper;
import app.photos2.DisableItemListener;
import app.photos2.LocalImageMapper;
import app.photos2.QuantityAddedListener;
import app.photos2.ShowWalletHelpRunnable;
import app.photos2.TooltipRunnable;
import app.photos2.UpdateCallback;
import app.upsell4.MDProductFactory;
import listeners.SizeSelectionTarget;

/**
 * Choose print sizes and quantities for the picked photos. There is one page per cart photo; the
 * size bar below the pages shows every size with the count the current photo holds, and tapping
 * a size opens the quantity picker. A double tap on the photo opens the editor for the size shown,
 * a single tap shows the retro caption fields. Checkout goes to the shopping cart, after a warning
 * when some photos hold no prints.
 */
public class SelectSizeActivity extends FBYActivity implements QuantityAddedListener, SizeSelectionTarget, UpdateCallback {
    public static final boolean DEFAULT_FLAG = false;
    public static final int REQUEST_EDIT = 1;
    public static final int MAX_QUANTITY = 99;

    /** True while a select size screen is in front. */
    public static boolean isActive = false;
    /** True while the help popup is on screen. */
    public static boolean isPopupShowing = false;
    public static boolean debugMode = false;

    public ViewPager viewPager;
    /** Holds the pages; each page is tagged "select_size_image_container" plus its position. */
    public ViewGroup contentLayout;
    public SelectSizeAdapter itemsAdapter;
    public SizeBarsController sizeBars;
    /** Container of the size bars; the tooltips are placed above it. */
    public View tooltipAnchor;
    public PopupWindow tooltipWindow;
    public boolean saleTipShowing = false;
    public PopupWindow helpPopup;
    public boolean helpShowing = false;
    /** The retro tab shows its sale badge and tip when the screen was opened with INTENT_PARAM_RETRO_TIP. */
    public boolean showRetroSale = false;
    public TextView pageCountText;
    public View nextButton;

    /** itemId of the cart photo shown now, and the photo itself. */
    public String currentSelection;
    public Cart.CartItem photoInfo;
    public int currentPosition = 0;

    public WDAlroLioManager alroLioManager;
    public View captionTarget;
    public boolean overlayVisible = false;
    public boolean isDoubleClick = false;
    public long lastClickTime = 0L;
    public int counter = 0;

    /** Set while bindViewHolder writes the caption fields, so the watchers skip those changes. */
    public boolean binding = false;
    public final CaptionTextWatcher textWatcher = new CaptionTextWatcher(this, true);
    public final CaptionTextWatcher captionWatcher = new CaptionTextWatcher(this, false);
    /** Taps on a retro photo's border colour buttons: the colour becomes the photo's border. */
    public final ColorSelectListener colorSelectListener = new ColorSelectListener(this);

    public ImageSize imageTargetSize = new ImageSize(1024, 1024);
    public DisplayOptions localImageOptions;
    public DisplayOptions remoteImageOptions;
    public int boxWidth;
    public int boxHeight;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_size);
        showRetroSale = getIntent().getBooleanExtra("INTENT_PARAM_RETRO_TIP", false);

        localImageOptions = new DisplayOptions.Builder().build();
        DisplayOptions.Builder remote = new DisplayOptions.Builder();
        remote.fadeIn = true;
        remoteImageOptions = remote.build();

        // Every photo shows one size; photos without one start on the first size offered.
        String firstSize = SizeTypesHelper.sharedController().getSizeNameList().isEmpty() ? "4x6" : (String) SizeTypesHelper.sharedController().getSizeNameList().get(0);
        for (Cart.CartItem item : Cart.getInstance().getItems()) {
            if (TextUtils.isEmpty(item.lastSelectSize)) {
                item.lastSelectSize = firstSize;
            }
        }

        contentLayout = findViewById(R.id.select_size_content);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The pages have a padding of 24dp on each side.
                int padding = 2 * (int) (24 * getResources().getDisplayMetrics().density);
                boxWidth = contentLayout.getWidth() - padding;
                boxHeight = contentLayout.getHeight() - padding;
            }
        });
        viewPager = findViewById(R.id.select_size_pager);
        itemsAdapter = new SelectSizeAdapter(this);
        viewPager.setAdapter(itemsAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });

        FrameLayout bars = findViewById(R.id.select_size_bars);
        tooltipAnchor = bars;
        sizeBars = new SizeBarsController();
        SizeBarListener barListener = new SizeBarListener(this);
        sizeBars.primaryBar = new SizesViewBar(this, barListener, true);
        sizeBars.secondaryBar = new SizesViewBar(this, barListener, false);
        bars.addView(sizeBars.primaryBar);
        bars.addView(sizeBars.secondaryBar);

        ((DeskRootView) findViewById(R.id.select_size_root)).setSizeChangedObserver(new CartItemResetListener(this));
        pageCountText = findViewById(R.id.select_size_page_count);
        nextButton = findViewById(R.id.select_size_next);
        nextButton.setOnClickListener(new ClickActionListener(this, 5));
        findViewById(R.id.select_size_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckoutClicked();
            }
        });

        showPage(0);
        // The retro tip wins over the 8x10 sale tip: both share the one tooltip window.
        if (showRetroSale) {
            String retroSize = findSizeKey(true);
            if (retroSize != null) {
                tooltipAnchor.post(new TooltipRunnable(this, retroSize, getString(R.string.select_size_retro_tip)));
            }
        } else if (isShow8x10Sale()) {
            String saleSize = findSizeKey(false);
            if (saleSize != null) {
                updateSaleTipState(true);
                tooltipAnchor.post(new TooltipRunnable(this, saleSize, getString(R.string.select_size_sale_tip)));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        closeAlroLio();
    }

    @Override
    public void onDestroy() {
        if (tooltipWindow != null && tooltipWindow.isShowing()) {
            tooltipWindow.dismiss();
        }
        if (helpPopup != null && helpPopup.isShowing()) {
            helpPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null) {
            Cart.CartItem item = findCartItem(currentSelection);
            String size = data.getStringExtra("size");
            if (item != null && !TextUtils.isEmpty(size)) {
                item.lastSelectSize = size;
                Cart.getInstance().saveItemCache(item);
            }
            refreshContent();
        }
    }

    /**
     * The key of the first retro size (retro true) or 8x10 size (retro false) in the size bar.
     */
    public final String findSizeKey(boolean retro) {
        SizesViewBar bar = getSizesBar();
        if (bar == null) {
            return null;
        }
        for (String key : bar.sizeKeys) {
            if (retro ? UpsellSizeCatalog.isRetroType(key) : SizeTypesHelper.isSize8x10(key)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Builds the page of the photo at position; SelectSizeLayoutListener loads its image once the
     * page is laid out.
     */
    public final View createPage(ViewGroup container, int position) {
        View page = LayoutInflater.from(this).inflate(R.layout.select_size_page_item, container, false);
        ItemViewHolder holder = new ItemViewHolder(this, page, position);
        page.setTag("select_size_image_container" + position);
        page.setTag(R.id.size_view_item, holder);
        Cart.CartItem item = getCartItem(position);
        if (item != null) {
            holder.imagePath = !TextUtils.isEmpty(item.preview) ? item.preview : item.uri;
        }
        holder.backgroundView.setOnClickListener(new DoubleClickListener(holder));
        holder.topTouchTarget.setOnTouchListener(new TopTouchListener(holder));
        holder.titleText.setOnTouchListener(new BottomTouchListener(holder));
        holder.titleText.addTextChangedListener(textWatcher);
        holder.captionEdit.addTextChangedListener(captionWatcher);
        bindViewHolder(holder, item, true);
        container.addView(page);
        return page;
    }

    /**
     * Makes position the current photo: the size bars, the navigation and the caption target
     * follow it.
     */
    public final void showPage(int position) {
        currentPosition = position;
        Cart.CartItem item = getCartItem(position);
        photoInfo = item;
        currentSelection = item != null ? item.itemId : null;
        captionTarget = null;
        closeAlroLio();
        // pages built before show a border colour given to all photos meanwhile
        itemsAdapter.refresh();
        sizeBars.updateBars(this, position);
        SizesViewBar bar = getSizesBar();
        if (bar != null && item != null) {
            int index = bar.sizeKeys.indexOf(item.lastSelectSize);
            if (index >= 0) {
                bar.setSizeViewFocus(index);
            }
            bar.refreshCartQuantities(item, true);
        }
        updateNavigation();
    }

    public final ItemViewHolder getCurrentPage() {
        View view = itemsAdapter.currentView;
        return view != null ? (ItemViewHolder) view.getTag(R.id.size_view_item) : null;
    }

    public final SizesViewBar getSizesBar() {
        return sizeBars != null ? sizeBars.getActiveBar() : null;
    }

    public final void updateNavigation() {
        int count = Cart.getInstance().getItems().size();
        pageCountText.setText(getString(R.string.select_size_page_count, Math.min(currentPosition + 1, count), count));
        nextButton.setVisibility(currentPosition < count - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A size tab was tapped: the current photo shows that size and the quantity picker opens.
     */
    public final void selectSize(String sizeKey) {
        Cart.CartItem item = findCartItem(currentSelection);
        if (item == null || TextUtils.isEmpty(sizeKey)) {
            return;
        }
        boolean sizeChanged = !sizeKey.equals(item.lastSelectSize);
        item.lastSelectSize = sizeKey;
        Cart.getInstance().saveItemCache(item);
        if (sizeChanged) {
            bindViewHolder(getCurrentPage(), item, true);
        }
        if (UpsellSizeCatalog.isWalletType(sizeKey) && !PreferenceStore.instance().getBoolean("hasShowWalletHelpOverlay", false)) {
            PurpleRainApp.getLastInstance().postMain(new ShowWalletHelpRunnable(this));
        }
        UpsellSizeCatalog.UpsellSizeDescription description = SizeTypesHelper.sharedController().findSizeByName(sizeKey);
        showSizeDialog(sizeKey, item.getSizeCount(sizeKey), description != null ? description.stdLabel : sizeKey);
    }

    public final void selectSize(int index) {
        SizesViewBar bar = getSizesBar();
        if (bar != null && index >= 0 && index < bar.sizeKeys.size()) {
            bar.setSizeViewFocus(index);
            selectSize(bar.sizeKeys.get(index));
        }
    }

    /**
     * Opens the quantity picker for sizeKey on the current photo. Wallet sizes are picked in
     * sheets of four, so the picker starts at count / 4.
     */
    public final void showSizeDialog(String sizeKey, int count, String sizeName) {
        Cart.CartItem item = findCartItem(currentSelection);
        if (item == null || isFinishing()) {
            return;
        }
        boolean wallet = UpsellSizeCatalog.isWalletType(sizeKey);
        Bundle args = new Bundle();
        args.putString("size", sizeKey);
        args.putString("sizeName", sizeName);
        args.putInt("max", wallet ? MAX_QUANTITY * 4 : MAX_QUANTITY);
        args.putInt("quantity", wallet ? count / 4 : count);
        // The prints of this size on the other photos use up the free prints first.
        args.putInt("custom_argument", Cart.getInstance().getCountForSize(sizeKey) - count);
        args.putInt("force4x6Paid", item.force4x6Paid);
        QuantityPickerDialog dialog = new QuantityPickerDialog();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "quantity_picker");
    }

    @Override
    public void onQuantityAdded(String size, int quantity, String finish) {
        applySizeSelection(size, null, true, quantity);
        Cart.CartItem item = findCartItem(currentSelection);
        if (item != null && !TextUtils.isEmpty(finish)) {
            item.setFinish(size, finish);
        }
    }

    /**
     * The editor offered another size: the current photo gets it, keeping a count it already has.
     */
    @Override
    public void onNewSizeSelected(String sizeKey, int type, String finish) {
        Cart.CartItem item = findCartItem(currentSelection);
        if (item == null) {
            return;
        }
        int count = item.getSizeCount(sizeKey);
        onQuantityAdded(sizeKey, count > 0 ? count : type, finish);
    }

    /**
     * Sets the current photo's count of sizeKey and shows that size. Easel orders get their
     * preview rendered in the background.
     */
    public final void applySizeSelection(String sizeKey, String sizeName, boolean save, int quantity) {
        final Cart.CartItem item = findCartItem(currentSelection);
        if (item == null) {
            return;
        }
        boolean sizeChanged = !sizeKey.equals(item.lastSelectSize);
        item.lastSelectSize = sizeKey;
        item.setSizeCount(quantity, sizeKey, save);
        SizesViewBar bar = getSizesBar();
        if (bar != null) {
            bar.refreshCartQuantities(item, false);
        }
        bindViewHolder(getCurrentPage(), item, sizeChanged);
        if (UpsellSizeCatalog.isEaselType(sizeKey) && quantity > 0) {
            PurpleRainApp.getLastInstance().postBackground(new Runnable() {
                @Override
                public void run() {
                    generateSizePreview(item);
                }
            });
        }
    }

    /**
     * Renders the easel preview of each easel size the photo holds and stores it in the photo's
     * previews. Runs off the main thread.
     */
    public final void generateSizePreview(Cart.CartItem item) {
        String path = !TextUtils.isEmpty(item.preview) ? item.preview : item.uri;
        Bitmap bitmap = ImageLoader.getInstance().loadBitmapSync(path, imageTargetSize, FileUtils2.isLocalPath(path) ? localImageOptions : remoteImageOptions);
        if (bitmap == null) {
            return;
        }
        SelectSizeTaskHolder holder = new SelectSizeTaskHolder(this);
        for (String size : item.getSizes()) {
            UpsellSizeCatalog.UpsellSizeDescription spec = SizeTypesHelper.sharedController().findSizeByName(size);
            if (spec == null || !UpsellSizeCatalog.isEaselType(size) || item.getSizeCount(size) <= 0) {
                continue;
            }
            // a photo not edited at this size yet is drawn with the centred meta a fresh photo gets
            item.editInfos.putIfAbsent(size, new PhotoEditHelper.ImageMeta());
            try {
                Object file = new CropImageMapper(holder, bitmap, item, spec).apply(Boolean.TRUE);
                new LocalImageMapper(holder, item, spec).apply(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Cart.getInstance().saveItemCache(item);
    }

    public final void applyBorderColor(ItemViewHolder holder, int color) {
        holder.backgroundView.setBackgroundColor(color);
    }

    /**
     * A double tap opens the editor for the size the current photo shows.
     */
    public final void handleDoubleClick() {
        Cart.CartItem item = findCartItem(currentSelection);
        if (item == null) {
            return;
        }
        EditorActivity.setQuantityListener(this);
        EditorActivity.setItemNewSizeListener(this);
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("item", currentPosition);
        intent.putExtra("itemID", item.itemId);
        intent.putExtra("size", item.lastSelectSize);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    public final void closeAlroLio() {
        if (alroLioManager != null && alroLioManager.isShowing()) {
            alroLioManager.dismiss(true);
        }
    }

    public final void updateSaleTipState(boolean showing) {
        saleTipShowing = showing;
    }

    /**
     * Shows the wallet cutting guide over the current photo until the help popup is dismissed.
     */
    public final void showWalletHelpOverlay() {
        final ItemViewHolder page = getCurrentPage();
        if (page == null || isFinishing()) {
            return;
        }
        page.overlayView.setVisibility(View.VISIBLE);
        TextView text = new TextView(this);
        text.setText(R.string.select_size_wallet_help);
        text.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        helpPopup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        helpPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        helpPopup.setOutsideTouchable(true);
        helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopupShowing = false;
                helpShowing = false;
                page.overlayView.setVisibility(View.GONE);
            }
        });
        helpPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
        helpShowing = true;
        isPopupShowing = true;
    }

    public final FontConfig loadFont(String path) {
        return FontConfig.createWDFontObject(path, "", path, path, path);
    }

    public final void refresh() {
        itemsAdapter.refresh();
        updateViews();
    }

    /** Rebuilds every page from the cart. */
    public final void refreshContent() {
        itemsAdapter.notifyDataSetChanged();
        showPage(viewPager.getCurrentItem());
    }

    public final void updateViews() {
        SizesViewBar bar = getSizesBar();
        if (bar != null) {
            bar.refreshCartQuantities(getCartItem(currentPosition), false);
        }
        updateNavigation();
    }

    public final void refreshLayout() {
        contentLayout.requestLayout();
    }

    public final void onCheckoutClicked() {
        if (getReviewPageIndex() >= 0) {
            NoQuantityAlertDialog dialog = new NoQuantityAlertDialog();
            dialog.selectSizeActivity = this;
            dialog.show(getSupportFragmentManager(), "no_quantity");
        } else {
            proceedToCheckout();
        }
    }

    public final void proceedToCheckout() {
        closeAlroLio();
        startActivity(new Intent(this, ShoppingCartActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    /** The quantity picker's title: takes the caption target off the photo. */
    @Override
    public void clearSelection() {
        captionTarget = null;
        closeAlroLio();
    }

    @Override
    public void refreshItems() {
        refresh();
    }

    /**
     * Lays the photo out as a print of sizeType inside the box: oriented like the photo, as large
     * as the box allows, with the photo's edits applied. Retro prints keep a white border.
     */
    public final void setupPhotoView(ViewGroup itemView, CustomPhotoView view, PhotoEditHelper.ImageMeta editInfo, Bitmap bitmap, String sizeType, int boxWidth, int boxHeight, boolean noCount, Cart.CartItem item) {
        ItemViewHolder holder = (ItemViewHolder) itemView.getTag(R.id.size_view_item);
        UpsellSizeCatalog.UpsellSizeDescription description = SizeTypesHelper.sharedController().findSizeByName(sizeType);
        float printWidth = description != null ? description.width : bitmap.getWidth();
        float printHeight = description != null ? description.height : bitmap.getHeight();
        if (printWidth != printHeight && (bitmap.getWidth() > bitmap.getHeight()) != (printWidth > printHeight)) {
            float swap = printWidth;
            printWidth = printHeight;
            printHeight = swap;
        }
        float scale = Math.min(boxWidth / printWidth, boxHeight / printHeight);
        int width = (int) (printWidth * scale);
        int height = (int) (printHeight * scale);
        int border = UpsellSizeCatalog.isRetroType(sizeType) ? width / 12 : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width - 2 * border, height - 4 * border);
        params.setMargins(border, border, border, 3 * border);
        placePhotoView(holder, view, params, width, height);
        fitPhoto(view, bitmap, editInfo, sizeType, params.width, params.height, printWidth, printHeight);
        holder.backgroundView.setAlpha(noCount ? 0.5f : 1.0f);
    }

    /**
     * Lays the photo out on the easel stand of the template, scaled to fit the box. The stand
     * itself is drawn by showImage once the photo view has its size.
     */
    public final void setupEaselPhotoView(ViewGroup itemView, CustomPhotoView view, EaselTemplate template, PhotoEditHelper.ImageMeta editInfo, Bitmap bitmap, String sizeType, int boxWidth, int boxHeight, boolean noCount, Cart.CartItem item) {
        ItemViewHolder holder = (ItemViewHolder) itemView.getTag(R.id.size_view_item);
        float scale = Math.min(boxWidth / (float) template.x, boxHeight / (float) template.y);
        RectF bounds = template.bounds;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (bounds.width() * scale), (int) (bounds.height() * scale));
        params.setMargins((int) (bounds.left * scale), (int) (bounds.top * scale), 0, 0);
        placePhotoView(holder, view, params, (int) (template.x * scale), (int) (template.y * scale));
        fitPhoto(view, bitmap, editInfo, sizeType, params.width, params.height, bounds.width(), bounds.height());
        // The photo is warped onto the easel by the template's offsets, scaled to the page.
        float[] margins = new float[template.offsets.length];
        for (int i = 0; i < margins.length; i++) {
            margins[i] = template.offsets[i] * scale;
        }
        view.setSrcRect(new RectF(0, 0, params.width, params.height));
        view.setDstMargins(margins);
        holder.backgroundView.setAlpha(noCount ? 0.5f : 1.0f);
    }

    /** Puts view into the page's box, below the easel stand, replacing an earlier photo view. */
    public static void placePhotoView(ItemViewHolder holder, CustomPhotoView view, FrameLayout.LayoutParams params, int boxWidth, int boxHeight) {
        if (holder.imageView != null) {
            holder.backgroundView.removeView(holder.imageView);
        }
        holder.imageView = view;
        ViewGroup.LayoutParams box = holder.backgroundView.getLayoutParams();
        box.width = boxWidth;
        box.height = boxHeight;
        holder.backgroundView.setLayoutParams(box);
        holder.backgroundView.addView(view, 0, params);
    }

    public static void fitPhoto(CustomPhotoView view, Bitmap bitmap, PhotoEditHelper.ImageMeta editInfo, String sizeType, int width, int height, float contentWidth, float contentHeight) {
        PhotoEditHelper helper = new PhotoEditHelper();
        helper.viewSize = new FloatPair(width, height);
        helper.marginRect = new RectF(0, 0, 0, 0);
        helper.contentSize = new FloatPair(contentWidth, contentHeight);
        helper.sizeName = sizeType;
        helper.imageSize = new PhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight());
        if (editInfo != null) {
            helper.applyMeta(editInfo);
        }
        helper.adjustImagePosition();
        view.setEditedBitmap(helper, bitmap);
    }

    public static Cart.CartItem getCartItem(int position) {
        java.util.List<Cart.CartItem> items = Cart.getInstance().getItems();
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public static Cart.CartItem findCartItem(String itemId) {
        return TextUtils.isEmpty(itemId) ? null : Cart.getInstance().findItemById(itemId);
    }

    /**
     * The first page whose photo holds no prints, or -1 when every photo holds some.
     */
    public static int getReviewPageIndex() {
        java.util.List<Cart.CartItem> items = Cart.getInstance().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTotalCount() <= 0) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isShow8x10Sale() {
        FPABTestRepository.ABTestModel model = FPABTestRepository.getABTestModel(FPABTestRepository.kABSale8x10);
        return model != null && model.is8x10SaleValid();
    }

    /**
     * The date a retro print shows: the photo's own date while the date is on, else the typed one.
     */
    public static String getDateText(Cart.CartItem item) {
        return item.showDate && !TextUtils.isEmpty(item.retroDate) ? item.retroDate : item.inputDate;
    }

    public static boolean shouldHideCaption(Cart.CartItem item) {
        return !UpsellSizeCatalog.isRetroType(item.lastSelectSize) || TextUtils.isEmpty(item.getCaption());
    }

    /**
     * True when the photo has fewer pixels than the size needs at its print quality (dots per
     * inch), after the photo's zoom. Dropbox and Instagram photos report no reliable size.
     */
    public static boolean shouldShowResolutionWarning(Cart.CartItem item, String sizeType) {
        UpsellSizeCatalog.UpsellSizeDescription description = SizeTypesHelper.sharedController().findSizeByName(sizeType);
        if (description == null || item.imageWidth <= 0 || item.imageHeight <= 0 || item.getSizeCount(sizeType) <= 0
                || item.source == Source.Dropbox || item.source == Source.DropboxListAll || item.source == Source.Instagram) {
            return false;
        }
        PhotoEditHelper.ImageMeta meta = item.getEditInfo(sizeType);
        float zoom = meta != null && meta.zoom > 0 ? meta.zoom : 1.0f;
        float minSide = Math.min(item.imageWidth, item.imageHeight) / zoom;
        float maxSide = Math.max(item.imageWidth, item.imageHeight) / zoom;
        return minSide < Math.min(description.width, description.height) * description.quality
                || maxSide < Math.max(description.width, description.height) * description.quality;
    }

    /**
     * A size whose stored finish is no longer the finish that size is sold in.
     */
    public static boolean hasPendingSizeChange(Cart.CartItem item, String size) {
        return item.getSizeCount(size) > 0 && !TextUtils.equals(item.sizeFinishes.get(size), SizeTypesHelper.sharedController().getFinishForSize(size));
    }

    /**
     * Shows item on the page: its retro date and caption, its count (a photo without prints is
     * faded) and the low resolution mark. reload loads the photo again, for a changed size.
     */
    public static void bindViewHolder(ItemViewHolder holder, Cart.CartItem item, boolean reload) {
        if (holder == null || item == null) {
            return;
        }
        SelectSizeActivity activity = holder.activity;
        boolean retro = UpsellSizeCatalog.isRetroType(item.lastSelectSize);
        activity.binding = true;
        holder.titleText.setText(getDateText(item));
        holder.captionEdit.setText(item.getCaption());
        activity.binding = false;
        holder.captionEdit.setVisibility(shouldHideCaption(item) ? View.GONE : View.VISIBLE);
        holder.captionOverlay.setVisibility(retro && activity.overlayVisible ? View.VISIBLE : View.INVISIBLE);
        holder.backgroundView.setAlpha(item.getTotalCount() > 0 ? 1.0f : 0.5f);
        holder.highlightView.setVisibility(shouldShowResolutionWarning(item, item.lastSelectSize) ? View.VISIBLE : View.INVISIBLE);
        bindColorButtons(holder, item);
        if (retro) {
            holder.backgroundView.setBackgroundColor(getBorderColor(item));
        }
        if (reload) {
            holder.frameView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new SelectSizeLayoutListener(holder, holder.position));
            holder.itemView.requestLayout();
        }
    }

    /** Draws the easel stand over the photo laid out by setupEaselPhotoView. */
    public static void showImage(ItemViewHolder holder, Bitmap bitmap, UpsellSizeCatalog.UpsellSizeDescription sizeType) {
        holder.frameView.setImageBitmap(EaselTemplate.createEaselTemplate(bitmap, sizeType).backgroundImage);
        holder.frameView.setVisibility(View.VISIBLE);
    }

    /** Framed prints show on white, retro prints on their border colour, the others without a background. */
    public static void showBorder(ItemViewHolder holder, boolean showFrame, UpsellSizeCatalog.UpsellSizeDescription sizeType) {
        boolean retro = sizeType != null && UpsellSizeCatalog.isRetroType(sizeType.sizeName);
        holder.backgroundView.setBackgroundColor(retro ? getBorderColor(getCartItem(holder.position)) : showFrame ? Color.WHITE : Color.TRANSPARENT);
    }

    /** The border colour chosen for a retro print, white until one is. */
    public static int getBorderColor(Cart.CartItem item) {
        return item != null && !TextUtils.isEmpty(item.borderColor) ? ColorUtils.colorWithHexString(item.borderColor) : Color.WHITE;
    }

    /**
     * A retro photo's page gets a round button of each border colour of the shop's retro product
     * (its border_color), the photo's colour selected; ColorSelectListener takes the taps.
     */
    public static void bindColorButtons(ItemViewHolder holder, Cart.CartItem item) {
        holder.colorButtons.removeAllViews();
        MDProductFactory.Product product = UpsellSizeCatalog.isRetroType(item.lastSelectSize) ? MDProductFactory.getInstance().skus.get(item.lastSelectSize) : null;
        if (product == null || product.borderColors == null) {
            return;
        }
        int size = (int) (40 * holder.activity.getResources().getDisplayMetrics().density);
        for (MDProductFactory.Product.BorderColor color : product.borderColors) {
            WDCircleColorButton button = new WDCircleColorButton(holder.activity, ColorUtils.colorWithHexString(color.color));
            button.setTag(color);
            button.setSelected(TextUtils.equals(color.title, item.borderName));
            button.setOnClickListener(holder.activity.colorSelectListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 10, size / 10, size / 10, size / 10);
            holder.colorButtons.addView(button, params);
        }
    }

    public static void refreshCartItem(SelectSizeActivity activity, Cart.CartItem item) {
        Cart.getInstance().saveItemCache(item);
        ItemViewHolder page = activity.getCurrentPage();
        if (page != null && item == getCartItem(page.position)) {
            bindViewHolder(page, item, false);
        }
    }

    public static void refreshSelection(SelectSizeActivity activity) {
        bindViewHolder(activity.getCurrentPage(), findCartItem(activity.currentSelection), false);
    }

    public static void refreshRetroOptions(SelectSizeActivity activity) {
        if (activity.alroLioManager != null) {
            activity.alroLioManager.applyRetroToggle();
        }
    }

    /** The item's stored previews show its old caption; they are dropped and drawn again. */
    public static void updateItemPreview(Cart.CartItem item) {
        item.previews.clear();
        Cart.getInstance().saveItemCache(item);
    }

    /** Turns the caption of item's page on and puts the keyboard on its location field. */
    public static void showLocationInput(SelectSizeActivity activity, Cart.CartItem item) {
        ItemViewHolder page = activity.getCurrentPage();
        if (page == null || item != getCartItem(page.position)) {
            return;
        }
        bindViewHolder(page, item, false);
        page.captionOverlay.setVisibility(View.VISIBLE);
        activity.overlayVisible = true;
        page.captionEdit.setVisibility(View.VISIBLE);
        page.captionEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(page.captionEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Places the size tooltip above the size tab of sizeCode, with its tail under the tab's
     * middle. The tooltip closes when that size is not in the bar.
     */
    public static void updateTooltipPosition(SelectSizeActivity activity, TextView titleView, ImageView tailView, String sizeCode, boolean isRetro) {
        SizesViewBar bar = activity.getSizesBar();
        PopupWindow popup = activity.tooltipWindow;
        if (popup == null || activity.isFinishing()) {
            return;
        }
        int index = bar != null ? bar.sizeKeys.indexOf(sizeCode) : -1;
        if (index < 0) {
            popup.dismiss();
            return;
        }
        View tab = bar.sizeViews[index];
        int[] tabLocation = new int[2];
        int[] anchorLocation = new int[2];
        tab.getLocationInWindow(tabLocation);
        activity.tooltipAnchor.getLocationInWindow(anchorLocation);
        int tabCenter = tabLocation[0] - anchorLocation[0] + tab.getWidth() / 2;
        int width = popup.getWidth();
        int x = Math.max(0, Math.min(tabCenter - width / 2, activity.tooltipAnchor.getWidth() - width));
        tailView.setTranslationX(tabCenter - x - tailView.getWidth() / 2f - tailView.getLeft());
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int y = -(activity.tooltipAnchor.getHeight() + content.getMeasuredHeight());
        if (popup.isShowing()) {
            popup.update(activity.tooltipAnchor, x, y, -1, -1);
        } else {
            popup.showAsDropDown(activity.tooltipAnchor, x, y);
        }
    }

    /**
     * The views of one page. The page's root carries it under R.id.size_view_item.
     */
    public static final class ItemViewHolder {
        public final SelectSizeActivity activity;
        public final int position;
        public final View itemView;
        public String imagePath;
        public String imageUrl;
        /** The print: the photo view and, for easels, the stand over it. */
        public final FrameLayout backgroundView;
        public final ImageView frameView;
        public CustomPhotoView imageView;
        public final View progressView;
        /** The low resolution mark. */
        public final View highlightView;
        public final ImageView overlayView;
        /** Retro caption fields: the date (titleText) and the location (captionEdit). */
        public final View captionOverlay;
        public final View topTouchTarget;
        public final EditText titleText;
        public final EditText captionEdit;
        public final ViewGroup colorButtons;

        public ItemViewHolder(SelectSizeActivity activity, View itemView, int position) {
            this.activity = activity;
            this.itemView = itemView;
            this.position = position;
            backgroundView = itemView.findViewById(R.id.select_size_box);
            frameView = itemView.findViewById(R.id.select_size_photo_frame);
            progressView = itemView.findViewById(R.id.select_size_progress);
            highlightView = itemView.findViewById(R.id.select_size_low_resolution);
            overlayView = itemView.findViewById(R.id.select_size_help_overlay);
            captionOverlay = itemView.findViewById(R.id.select_size_caption_overlay);
            topTouchTarget = itemView.findViewById(R.id.select_size_top_touch);
            titleText = itemView.findViewById(R.id.select_size_date_text);
            captionEdit = itemView.findViewById(R.id.select_size_location_text);
            colorButtons = itemView.findViewById(R.id.select_size_color_buttons);
        }
    }

    /**
     * Writes a typed retro date (date true) or location into the current photo. A typed text
     * takes the place of the photo's own one.
     */
    public static final class CaptionTextWatcher implements TextWatcher {
        public final SelectSizeActivity activity;
        public final boolean date;

        public CaptionTextWatcher(SelectSizeActivity activity, boolean date) {
            this.activity = activity;
            this.date = date;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Cart.CartItem item = findCartItem(activity.currentSelection);
            if (activity.binding || item == null) {
                return;
            }
            if (date) {
                item.inputDate = s.toString();
                item.setShowDate(false, true);
            } else {
                item.inputLocation = s.toString();
                item.setShowLocation(false, true);
            }
        }
    }

    /**
     * Receives the retro switches of the caption menu for the photo shown.
     */
    public static final class RetroMenuListener implements app.upsell.support.RetroMenuListener {
        public final SelectSizeActivity selectSizeActivity;

        public RetroMenuListener(SelectSizeActivity selectSizeActivity) {
            this.selectSizeActivity = selectSizeActivity;
        }

        /**
         * The date switch. Turning it on drops a typed date, after asking, so the photo's own
         * date shows again.
         */
        public void onOptionChecked(boolean isChecked) {
            SelectSizeActivity activity = selectSizeActivity;
            Cart.CartItem item = findCartItem(activity.currentSelection);
            if (item == null) {
                return;
            }
            if (isChecked && !TextUtils.isEmpty(item.inputDate)) {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.select_size_show_date)
                        .setMessage(R.string.select_size_show_date_msg)
                        .setPositiveButton(R.string.TXT_OK, new com.alnoro.jallator.workflow.pages.selectsize.CartItemResetListener(activity, item))
                        .setNegativeButton(R.string.TXT_CANCEL, new DisableItemListener(activity, item))
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                item.setShowDate(isChecked, true);
                refreshCartItem(activity, item);
            }
            refreshRetroOptions(activity);
        }
    }

    /**
     * Holds the screen for the easel preview renders (CropImageMapper, LocalImageMapper).
     */
    public static final class SelectSizeTaskHolder {
        public final SelectSizeActivity activity;

        public SelectSizeTaskHolder(SelectSizeActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Observer of the screen's root size (the keyboard opening or closing): the sale tooltip is
     * closed then, see DeskRootView.
     */
    public static final class CartItemResetListener implements DeskRootView.SizeChangedObserver {
        public final SelectSizeActivity activity;

        public CartItemResetListener(SelectSizeActivity activity) {
            this.activity = activity;
        }
    }
}
