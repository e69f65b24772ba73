/*
 * Runs the t-shirt upsell screen. The product list, the color map keyed "color++index" and the
 * size labels come from UpsellManager's current upsell. The product shown is resolved from the
 * current cart item's first slot key; failing that, from the pending sku, the default product, or
 * the color whose index is 0. Color, size and quantity pickers build a "title|size" string that is
 * matched against each product's button text. layoutPreviewInGroup scales an overlay template into
 * a box backed by a cached banner bitmap. onSaveClicked writes sku, quantity and mask edit info
 * into the cart item and sets locked; applyCartChanges reverses that, directly or through
 * pendingApply at the next onResume.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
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
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.zalrolix.views.SizeAndCountPickerDialog;


import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;

import app.upsell4.ProductItem;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell5.UpsellCallbacks;
import app.ui3.DebouncedClickListener;
import app.ui3.LayoutParamsUtils;
import app.log.Logger;
import app.util6.ViewUtils;
import app.dispatch2.TaggedCallback;
import app.display.ScreenUtils;
import app.colors.ColorUtils;
import app.context.StringResources;
import android.util.LruCache;
import app.imageloading2.ImageSize;
import app.garlevel.clicks.PhotoPickClickListener;
import app.garlevel.clicks.TShirtBannerCallback;
import app.garlevel.clicks.TShirtItemCallback;
import app.garlevel.clicks.UpsellDataListener;
import app.garlevel.clicks.ViewClickDispatcher;
import apiclient.ApiClient;
import overlay.template.OverlayTemplate;
import solnovik.McActivityRepository;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class TShirtFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {
    public static final int DEFAULT_INDEX = 0;

    public TextView chooseSize;
    public TextView chooseQuantity;
    public TextView txtNoThanks;
    public TextView sizeChart;
    public Button purchaseButton;
    public Space bottomMarginSpace;
    /**
     * Products of the current upsell, searched both by sku and by their "title|size" button text.
     */
    public List<MDProductFactory.Product> items;
    public ArrayList<String> sizeOptions;
    public ItemLayout colorLayout;
    /**
     * Keys are split on '+' characters into a color title and an index string. Each value is a
     * list whose first element is that color's product.
     */
    public LinkedHashMap cartItemsByKey;
    /**
     * Set after a save with quantity above zero and cleared by applyCartChanges.
     * updateButtonsEnabled and onResume read it to decide whether inputs may be enabled.
     */
    public boolean locked = false;
    public Space sizeQtySpace;
    /**
     * Raised by onUpsellDismissed and consumed exactly once in onResume, which then runs
     * applyCartChanges.
     */
    public boolean pendingApply = false;

    /**
     * Empty until preselected from the product's button text or picked in the size dialog.
     * Combined with the checked color title to find the product to save.
     */
    public String selectedSize = "";

    public TShirtFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the singleton's mode on every call, so the answer tracks any later change of
     * upsellMode.
     */
    public static boolean isFromDeeplink() {
        UpsellManager upsell = UpsellManager.getInstance();
        return upsell.upsellMode == UpsellWorkflow.PCU_FROM_DEEPLINK;
    }

    /**
     * Replaces the inherited cartItems with a fresh cart snapshot; setupPager later reads that
     * same field.
     */
    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        cartItems = MDCart.getInstance().getItemsSnapshot();
        return cartItems;
    }

    /**
     * Sizes the select-size box from the template, shows the banner bitmap from cache or loads it,
     * and positions the photo slot over the template's rect. On page 0 it then shows either the
     * add-photo placeholder or the cart item's photo.
     */
    @Override
    public final void layoutPreviewInGroup(ViewGroup container, OverlayTemplate template, int topMargin, int contentSpacing, final int position) {
        // A null container is ignored. Otherwise select_size_box, loading and temp_bg_frame must
        // exist, because they are dereferenced without checks.
        if (container == null)
            return;

        ViewGroup selectSizeBox = null;
        ProgressBar progressBar = null;

        //get view
        selectSizeBox = container.findViewById(R.id.select_size_box);
        progressBar = container.findViewById(R.id.loading);

        FrameLayout bgFrame = selectSizeBox.findViewById(R.id.temp_bg_frame);

		//calculate the size of the tshirt box
		int wholeWidth = container.getMeasuredWidth();
		int wholeHeight = container.getMeasuredHeight();
        // Margin plus spacing is counted once above and once below. With topMargin 16 and spacing
        // 8 that is 48, so a 1000 px container leaves 952.
        int topPadding = (topMargin+contentSpacing)*2;
        int totalHeight = wholeHeight-topPadding;
        // The width likewise loses margin and spacing on both sides. The returned ratio scales
        // every template coordinate below.
        float proRatio = ViewUtils.getScaleForFitCenter(wholeWidth-2*topMargin-2*contentSpacing, totalHeight, (int)template.width, (int)template.height);

        float tWidth = proRatio*template.width;
		float tempHeight = proRatio*template.height;

        // Removes only the first child whose class is exactly CustomPhotoView, so a photo view
        // from an earlier layout is not stacked again. Subclasses are left in place.
        for(int i=0; i<bgFrame.getChildCount(); i++) {
            View view = bgFrame.getChildAt(i);
            if(view.getClass().equals(CustomPhotoView.class)) {
                bgFrame.removeView(view);
                break;
            }
        }

        FrameLayout.LayoutParams tshirtParams = (FrameLayout.LayoutParams) selectSizeBox.getLayoutParams();

		// The box is the scaled template plus spacing on each side. With ratio 0.5, a 600 px
		// template and spacing 8, the width is 300 + 16 = 316.
		tshirtParams.width = (int)(tWidth+2*contentSpacing);
		tshirtParams.height = (int)(tempHeight+2*contentSpacing);
		selectSizeBox.setLayoutParams(tshirtParams);

        // The box stays hidden behind the spinner until a bitmap exists. On a cache miss both
        // views are handed to UpsellDataListener.
        ImageView selectSizeBG = container.findViewById(R.id.select_size_tshirt_bg);

        //hide the box and show the progress bar while the background loads
        selectSizeBox.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        //set the background of the photo view
        if(slotLayouts == null) {
            // Created with a single slot here, so only position 0 fits when this array is used.
            slotLayouts = new LinearLayout[1];
        }
        selectSizeBG.setTag(productInfo.landscape);
        // Clearing the bitmap keeps the previous banner from showing while the new one is looked
        // up.
        selectSizeBG.setImageBitmap(null);
        if(bitmapCache == null) {
            // LruCache rejects a maximum size of zero or less, so an empty color map gets capacity
            // 3 instead of 0.
            bitmapCache = new LruCache<>(0 >= cartItemsByKey.size() ? 3 : cartItemsByKey.size());
        }
        // The cache is keyed by the landscape url. On a miss, a throwaway ImageView receives the
        // 1500x500 load.
        if (bitmapCache.get(productInfo.landscape) == null) {
            ImageView tempImage = new ImageView(getActivity());
            MDResourceHelper.getInstance().loadBanner(productInfo.landscape, new ImageSize(1500, 500), tempImage, -1,
                    new UpsellDataListener(0, this, selectSizeBG, selectSizeBox, progressBar));
        } else {
            selectSizeBox.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            selectSizeBG.setImageBitmap(bitmapCache.get(productInfo.landscape));
        }

        selectSizeBG.setScaleType(ImageView.ScaleType.CENTER_CROP);

		//set the layout
		FrameLayout.LayoutParams tempParams = new FrameLayout.LayoutParams(0, 0);
        // The photo hole takes the template rect scaled by proRatio. A rect left of 100 at ratio
        // 0.5 becomes a left margin of 50, anchored top-left.
        tempParams.width = (int)(template.rect.width()*proRatio+0);
		tempParams.height = (int)(template.rect.height()*proRatio+0);

        tempParams.leftMargin = (int) (proRatio*template.rect.left-0);
		tempParams.topMargin = (int) (proRatio*template.rect.top-0);

        tempParams.gravity = Gravity.TOP | Gravity.LEFT;

		bgFrame.setVisibility(View.GONE);

		//initialize the imageview
		ImageTouchView tempIv = container.findViewById(R.id.select_size_tshirt_add_image);
		tempIv.setVisibility(View.VISIBLE);
        // The slot is the parent of the touch view and must be a LinearLayout for this cast to
        // succeed.
        slotLayouts[position] = (LinearLayout) tempIv.getParent();
		slotLayouts[position].setVisibility(View.VISIBLE);

		slotLayouts[position].setLayoutParams(tempParams);

		// A slot is disabled while a cart item exists and enabled otherwise. Page 0 with no item
		// is enabled again further down.
		if(currentItem != null) {
			slotLayouts[position].setEnabled(false);
            slotLayouts[position].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
		}
		else {
			slotLayouts[position].setEnabled(true);
            slotLayouts[position].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
        }

		// Only the main page receives the placeholder or the loaded photo.
		if(position == 0)//main page
		{
			if (currentItem == null) {
				LinearLayout emptyLayer = (LinearLayout) tempIv.getParent();
				emptyLayer.setBackgroundColor(Color.TRANSPARENT);

				// With no cart item the slot shows the add-photo drawable at match_parent size,
				// and tapping it opens the photo picker.
				tempIv.setImageResource(R.drawable.pcu_add_photo_tshirt);
				emptyLayer.findViewById(R.id.txt_add_image).setVisibility(View.INVISIBLE);
				((TextView)emptyLayer.findViewById(R.id.txt_add_image)).setText("");

				//modify the photo image size
				LinearLayout.LayoutParams tparams = (LinearLayout.LayoutParams) tempIv.getLayoutParams();
				tparams.width = -1;
				tparams.height = -1;
				tempIv.setLayoutParams(tparams);
                slotLayouts[0].setEnabled(true);
                slotLayouts[0].setOnClickListener(new PhotoPickClickListener(this, container, tempIv, tempParams, 2));
                container.findViewById(R.id.txt_add_image).setVisibility(View.VISIBLE);
			} else {
				ProgressBar tshirtLoading = container.findViewById(R.id.loading2);
				// With a cart item the photo is loaded into the slot with the second spinner, as a
				// first setup rather than an update.
				loadPhotoIntoSlot(container, tempIv, tshirtLoading, tempParams, false);
			}
		}
	}

    /**
     * Only records that changes must be applied. The work waits for the next onResume, and an
     * existing currentItem is kept when the manager has none.
     */
    @Override
    public final void onUpsellDismissed() {
        pendingApply = true;

        if (UpsellManager.getInstance().getCurrentCartItem() != null)
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
    }

    /**
     * Returns one ProductItem per color map entry, placed at the index encoded in its key.
     * Deeplink mode adds a price to each entry.
     */
    public final ArrayList buildColorItems() {
        ArrayList colors = new ArrayList();
        for (int i = 0; i < cartItemsByKey.size(); i++)
            colors.add(new ProductItem());

        // Each key needs at least two '+'-separated tokens, or nextToken throws.
        Iterator iterator = cartItemsByKey.keySet().iterator();
        for (int i = 0; i < cartItemsByKey.keySet().size(); i++) {
            String key = iterator.next().toString();
            StringTokenizer st = new StringTokenizer(key, "++");
            String color = st.nextToken(); //got an color here.
            String index = st.nextToken();
            int position;
            // "-1" means the key has no explicit index, so its iteration position is used. For
            // example, "Red++-1" as the third key lands at position 2.
            if (index != null && !index.equals("-1")) {
                position = Integer.parseInt(index);
            } else {
                position = i;// use the key's position when it has no explicit index
            }

            ProductItem productItem = new ProductItem();
            productItem.title = color;
            ArrayList productsByColor = (ArrayList) cartItemsByKey.get(key);
            // The color's product is the first element of its list, so the list must not be empty.
            productItem.productType = (MDProductFactory.Product) productsByColor.get(0);
            // Indices past the end are clamped onto the last slot and overwrite it. With two
            // colors, index 9 replaces position 1.
            if (position >= colors.size()) {
                position = colors.size() - 1;
            }
            colors.set(position, productItem);
        }

        // Deeplink prices come from the activity model's JSON. A title " Black " reads the key
        // "black_tshirt_price", and optInt yields 0 when the key is absent.
        if (isFromDeeplink()) {
            McActivityModel mcPrice = McActivityRepository.getInstance().getActivityModel(null);

            // If the JSON string does not parse, the exception is printed and no color receives a
            // price.
            try {
                JSONObject mcPriceJson = new JSONObject(mcPrice.getJsonString());
                for (ProductItem color : (ArrayList<ProductItem>)colors) {
                    String colorName = color.title.trim().toLowerCase();
                    color.minPrice  = mcPriceJson.optInt(colorName + "_tshirt_price");
                    color.decimals = LayoutParamsUtils.toVisibility(color.getPrice() != Double.MIN_VALUE, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return colors;
    }

    public final void setupPager() {
        // An index beyond the cart snapshot falls back to the first page.
        if(currentIndex >= cartItems.size())
            resetCurrentIndex(0);

        ArrayList urls = new ArrayList<>();
        List<MDCart.MDCartItem> products = cartItems;

        // One preview url per cart item, in cart order, feeds the pager adapter.
        for (int i=0; i<products.size(); ++i) {
            urls.add(products.get(i).preview);
        }

        MDBaseUpsellFragment.SelectSizePagerAdapter adapter = new MDBaseUpsellFragment.SelectSizePagerAdapter(urls);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setBackgroundColor(0xFF0000);
        viewPager.setBackgroundResource(R.drawable.empty);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and binds the screen, resolves the product and preselects size, color and quantity,
     * then wires every control. A product type mismatch finishes the host instead.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("Garlevel:", "TShirtFragment");

        // The host must be an MDBaseUpsellActivity or null, otherwise this cast throws.
        MDBaseUpsellActivity upsellActivity = (MDBaseUpsellActivity)getActivity();
        // In deeplink mode the toolbar is shown on white with a tinted back arrow. Its save button
        // is hidden and its home button is routed to ViewClickDispatcher.
        if (isFromDeeplink() && upsellActivity != null) {
            if (upsellActivity.getmToolbar() != null) {
                upsellActivity.getmToolbar().setVisibility(View.VISIBLE);
                upsellActivity.getmToolbar().setElevation(0);
                ScreenUtils.setWindowStatusBarColor(upsellActivity, R.color.text_light_gray);
                upsellActivity.getmToolbar().setBackgroundResource(R.color.clrWhite);

                if (upsellActivity.getSupportActionBar() != null) {
                    if (!TextUtils.isEmpty("#dddddd")) {
                        Drawable upArrow = ContextCompat.getDrawable(upsellActivity, com.facebook.R.drawable.abc_ic_ab_back_material);
                        if (upArrow != null) {
                            upArrow.setColorFilter(ColorUtils.colorWithHexString("#dddddd"), PorterDuff.Mode.SRC_ATOP);
                            upsellActivity.getSupportActionBar().setHomeAsUpIndicator(upArrow);
                        }
                    }
                }

                Button editorSaveButton = upsellActivity.getmToolbar().findViewById(R.id.editor_save_button);
                if(editorSaveButton != null) {
                    editorSaveButton.setVisibility(View.GONE);
                }

                Button editorHomeButton = upsellActivity.getmToolbar().findViewById(android.R.id.home);
                if(editorHomeButton != null) {
                    editorHomeButton.setOnClickListener(new ViewClickDispatcher(this, 0));
                }
            }
        }

        navigationView = inflater.inflate(R.layout.md_fragment_upsell_tshirt, container, false);
        navigationView.setBackgroundColor(0xffffffff);

        // On a product type mismatch the host is finished and the bare view is returned. None of
        // the fields below are bound in that case.
        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return navigationView;
        }

        previewImage = navigationView.findViewById(R.id.image_banner);
        viewPager = navigationView.findViewById(R.id.pager);
        chooseSize = navigationView.findViewById(R.id.choose_size);
        chooseQuantity = navigationView.findViewById(R.id.choose_quantity);
        txtNoThanks = navigationView.findViewById(R.id.txt_nothanks);
        sizeChart = navigationView.findViewById(R.id.tv_size_chart);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        colorLayout = navigationView.findViewById(R.id.square_colors);
        sizeQtySpace = navigationView.findViewById(R.id.space_size_qty);
        bottomMarginSpace = navigationView.findViewById(R.id.sp_add_order_botoom_margin);

        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, previewImage);
        final String banner = UpsellManager.getInstance().currentUpsell.banner;
        // The extension check is case-sensitive: "jpg", "jpeg" and "png" load as an image, and any
        // other non-empty banner is fetched as JSON. With no banner, the pager is built from the
        // cart right away.
        if(!TextUtils.isEmpty(banner)) {
            if(banner.endsWith("jpg") || banner.endsWith("jpeg") || banner.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(UpsellManager.getInstance().currentUpsell.banner, previewImage, new TaggedCallback(this, 19));
            }
            else {
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(banner), new TShirtBannerCallback(this));
            }
        }
        else {
            setupPager();
        }

        // These must be read before product resolution, because selectDefaultItem walks items and
        // cartItemsByKey.
        items = UpsellManager.getInstance().currentUpsell.products;
        cartItemsByKey = UpsellManager.getInstance().currentUpsell.genderProducts;
        sizeOptions = UpsellManager.getInstance().currentUpsell.sizes;

        // Uses the cart item's first slot key for the last product type. If no product has that
        // sku, productInfo keeps its previous value.
        if(currentItem != null) {
            ArrayList skuList = currentItem.getSlotKeysByType(UpsellManager.getInstance().loadLastProductType());

            if(!skuList.isEmpty()) {
                String sku = (String)skuList.get(0);

                for(MDProductFactory.Product product : items) {
                    if(TextUtils.equals(sku, product.sku)) {
                        productInfo = product;
                        break;
                    }
                }
            }
            else {
                String sku = UpsellManager.getInstance().pendingUrl;
                selectDefaultItem(sku);
            }
        }
        else {
            String sku = UpsellManager.getInstance().pendingUrl;
            selectDefaultItem(sku);
        }

        // preselect the size of current tshirt
        try {
            // Takes the trimmed part after '|', so "Black|M" preselects "M". Button text without
            // '|' throws; the exception is printed and selectedSize stays empty.
            String size = productInfo.button.split("\\|")[1].trim();
            selectedSize = size;
        }catch (Exception e) {
            e.printStackTrace();
        }

        // select size
        chooseSize.setOnClickListener(v -> {
            // The dialog receives the size list and the current size. Its listener ignores the
            // count and sets both selectedSize and the label, for example "Size: M".
            SizeAndCountPickerDialog dialog = new SizeAndCountPickerDialog();
            Bundle args = new Bundle();
            args.putString("type", "size");
            args.putStringArrayList("size_list", sizeOptions);
            args.putString("size", selectedSize);
            dialog.setArguments(args);
            dialog.title = StringResources.getString(R.string.strSize);
            dialog.listener = (count, size) -> {
                selectedSize = size;
                chooseSize.setText(StringResources.getString(R.string.strSize) + ": " + size);
            };
            dialog.show(getParentFragmentManager(), "SizeAndCountPickerDialog");
        });

        // select quantity
        chooseQuantity.setOnClickListener(v -> showQuantityPicker(Integer.parseInt(chooseQuantity.getText().toString()), (count, size) -> chooseQuantity.setText(String.valueOf(count))));
        // The quantity picker above starts from the label's number, so the label must hold an
        // integer. In deeplink mode the quantity control and its spacer are hidden.
        if (isFromDeeplink()) {
            chooseQuantity.setVisibility(View.GONE);
            sizeQtySpace.setVisibility(View.GONE);
        }

        // select color
        colorLayout.setData(buildColorItems());
        // Outside deeplink mode the color row is fixed at 40dp with subtitles hidden.
        colorLayout.setSelectChangedListener(new TShirtItemCallback(this));
        if (!isFromDeeplink()) {
            ViewGroup.LayoutParams layoutParams = colorLayout.getLayoutParams();
            layoutParams.height = ScreenUtils.dp2px(40f);
            colorLayout.setLayoutParams(layoutParams);
            colorLayout.setSubtitleVisible(View.GONE);
        }

        // The first color in list order whose title is a prefix of the button text is checked;
        // "Black|M" checks "Black". With no product, the first color is checked.
        if (productInfo != null) {
            for (int i = 0; i < buildColorItems().size(); i++) {
                ProductItem color = (ProductItem)buildColorItems().get(i);
                if (productInfo.button.startsWith(color.title)) {
                    colorLayout.setChecked(i);
                    break;
                }
            }
        } else {
            colorLayout.setChecked(0);
        }

        // set initial size and qty info for current product
        if(currentItem != null) {
            // Repeats the product lookup made before the size and color were preselected.
            ArrayList skuList = currentItem.getSlotKeysByType(UpsellManager.getInstance().loadLastProductType());

            if(!skuList.isEmpty()) {
                String sku = currentItem.getSlotKeysByType(UpsellManager.getInstance().loadLastProductType()).get(0);

                for(MDProductFactory.Product product : items) {
                    if(TextUtils.equals(sku, product.sku)) {
                        productInfo = product;
                        break;
                    }
                }
            }
            else {
                String sku = UpsellManager.getInstance().pendingUrl;
                selectDefaultItem(sku);
            }
        }
        else {
            String sku = UpsellManager.getInstance().pendingUrl;
            selectDefaultItem(sku);
        }

        // This comparison does not trim, so "Black| M" preselects "M" above but leaves the size
        // label unset here.
        for (String size : sizeOptions) {
            try {
                String mSize = productInfo.button.split("\\|")[1];
                if (mSize.equals(size)) {
                    selectedSize = size;
                    chooseSize.setText(StringResources.getString(R.string.strSize) + ": " + selectedSize);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The item's count for this sku moves into the quantity label and is removed from the
        // item. From here until onSaveClicked writes it back, the label is the only place the
        // count is kept.
        if(currentItem != null) {
            chooseQuantity.setText(String.valueOf(currentItem.getCount(productInfo.sku)));
            currentItem.removeCount(productInfo.sku);
        }

        navigationView.findViewById(R.id.tshirt_choose_layout).setVisibility(View.VISIBLE);
        // setFlags replaces every paint flag, so anti-aliasing has to be switched on again
        // afterwards.
        sizeChart.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        sizeChart.getPaint().setAntiAlias(true);
        sizeChart.setOnClickListener(v -> new app.garlevel.clicks.TShirtSizeChartView(this, getActivity()).show());

        // no thanks link

        txtNoThanks.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtNoThanks.getPaint().setAntiAlias(true);

        // The link is shown only in normal post-PCU mode, and deeplink mode hides it again further
        // down.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            txtNoThanks.setVisibility(View.VISIBLE);
        }
        txtNoThanks.setOnClickListener(v -> onNoThanksClicked());
        // add to order

        purchaseButton.setOnClickListener(new DebouncedClickListener() {
            // Taps are ignored while the host's isVisible is true. A handled tap saves, asks the
            // host to hide, then sets isVisible so later taps are ignored.
            @Override
            public final void onDebouncedClick(@NonNull View v) {
                if (getActivity() instanceof MDBaseUpsellActivity) {
                    if (((MDBaseUpsellActivity) getActivity()).isVisible) {
                        return;
                    }
                }

                // Runs even when the quantity is 0; in that case onSaveClicked only refreshes the
                // add-order state.
                onSaveClicked();
                if (getActivity() instanceof UpsellCallbacks) {
                    ((UpsellCallbacks) getActivity()).onHide();
                }
                if (getActivity() instanceof MDBaseUpsellActivity) {
                    ((MDBaseUpsellActivity) getActivity()).isVisible = true;
                }
            }
        });

        // A non-empty inherited designButtonName replaces the default purchase label.
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }

        if (isFromDeeplink()) {
            txtNoThanks.setVisibility(View.GONE);
            bottomMarginSpace.setVisibility(View.VISIBLE);
        }

        return navigationView;
    }

    /**
     * Branches on the link's current text.
     */
    public final void onNoThanksClicked() {
        String noThanks = getString(R.string.TXT_NO_THANKS);
        // While it reads the no-thanks string, the host refreshes when a cart item exists and
        // dismisses otherwise.
        if (TextUtils.equals(txtNoThanks.getText(), noThanks)) {
            if(currentItem != null) {
                if (getActivity() instanceof UpsellCallbacks) {
                    ((UpsellCallbacks) getActivity()).onRefresh();
                }
            }
            else {
                if (getActivity() instanceof UpsellCallbacks) {
                    ((UpsellCallbacks) getActivity()).onDismiss();
                }
            }
        } else {
            // Any other link text reverts the saved selection instead.
            applyCartChanges();
        }
    }

    /**
     * Sets productInfo and never clears it first, so a value that is already set survives when
     * nothing matches.
     */
    public final void selectDefaultItem(String sku) {
        // Deeplink mode matches the pending sku case-insensitively, and that sku must not be null.
        // Other modes take the first product flagged as default.
        if (isFromDeeplink()) {
            for (MDProductFactory.Product product : items) {
                if (sku.equalsIgnoreCase(product.sku)) {
                    productInfo = product;
                    break;
                }
            }
        } else {
            for (MDProductFactory.Product product : items) {
                if (product.isDefault) {
                    productInfo = product;
                    break;
                }
            }
        }

        if (productInfo == null) {
            // fall back to the product of the color whose index is 0
            Iterator iterator = cartItemsByKey.keySet().iterator();
            // The loop does not stop at a match, so the last key whose index is "0" wins.
            for (int i = 0; i < cartItemsByKey.keySet().size(); i++) {
                String key = iterator.next().toString();
                StringTokenizer st = new StringTokenizer(key, "++");
                st.nextToken();
                String index = st.nextToken();
                if (index != null && index.equals("0")) {
                    productInfo  = (MDProductFactory.Product) ((ArrayList)cartItemsByKey.get(key)).get(0);
                }
            }
        }
    }

    /**
     * Mirrors locked onto the purchase button, both pickers, the photo slot and the color row.
     */
    public final void updateButtonsEnabled() {
        if(!locked) {
            purchaseButton.setEnabled(true);
            chooseSize.setEnabled(true);
            chooseQuantity.setEnabled(true);
            // The slot array may still be null or empty before layout. The exception is printed
            // and the other controls are still updated.
            try {
                slotLayouts[0].setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            colorLayout.setEnable(true);
        }
        else {
            purchaseButton.setEnabled(false);
            chooseSize.setEnabled(false);
            chooseQuantity.setEnabled(false);
            try {
                slotLayouts[0].setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            colorLayout.setEnable(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While unlocked, quantity and purchase need a cart item. When locked,
        // updateButtonsEnabled has already disabled them.
        if (!locked) {
            chooseQuantity.setEnabled(currentItem != null);
            purchaseButton.setEnabled(currentItem != null);
        }

        // A dismissal recorded by onUpsellDismissed is applied here once, then cleared.
        if (pendingApply) {
            applyCartChanges();
            pendingApply = false;
        }
    }

    /**
     * Sets up the photo editor for the slot the first time, or re-lays out the current page when
     * update is true. The touch area is widened in both cases.
     */
    @Override
    public final void applyBitmapToTemplate(MDProductFactory.Product product, Bitmap preview, ViewGroup topHole, ViewGroup.LayoutParams slotParams, ImageTouchView image, boolean update) {
        if(!update) {
            // An image already tagged with this cart item's id is only re-enabled. Its editor was
            // set up by an earlier call.
            if (image.getTag() != null && image.getTag().equals(currentItem.itemId)) {
                image.setEnabled(true);
                return;
            }
            // Width and height are parsed from strings, so non-numeric text throws. With "12.5"
            // and "16", the pixel count is 200, the rounded width 13 and the height 16.
            float ppi = Float.parseFloat(product.width)*Float.parseFloat(product.height);

            int pixelInt = (int)ppi;
            int widthInt = Math.round(Float.parseFloat(product.width));
            int heightInt = Math.round(Float.parseFloat(product.height));
            float w = Float.parseFloat(product.width);
            float h = Float.parseFloat(product.height);

            UpsellSizeCatalog.UpsellSizeDescription sizeDescription = UpsellSizeCatalog.createSizeDescription("TshirtSize", pixelInt, widthInt, heightInt, w, h, 105);

            // The picture size comes from the catalog description, and the hole size from the
            // slot's layout params. The photo size is the bitmap's own pixel size.
            SizeF pictureSize = new SizeF(sizeDescription.width, sizeDescription.height);
            SizeF holeSize = new SizeF(slotParams.width, slotParams.height);
            RectF clipRect = new RectF(0, 0, 0, 0);
            MDPhotoEditHelper.ImageSize photoSize = new MDPhotoEditHelper.ImageSize(preview.getWidth(), preview.getHeight());

            final TShirtPhotoEditHelper helper = new TShirtPhotoEditHelper(pictureSize, holeSize, clipRect, photoSize);
            helper.productType = ProductType.TSHIRT;
            currentItem.initEditInfo(helper, new MDPhotoEditHelper.ImageSize(preview.getWidth(), preview.getHeight()));

            if (currentItem != null) {
                // Saved edit metadata for the shown sku restores the earlier crop, clamped to the
                // new bounds.
                MDPhotoEditHelper.MDImageMeta meta = currentItem.getEditInfo(productInfo.sku);
                if (meta != null) {
                    helper.applyMeta(meta);
                    helper.clampToBounds();
                }
            }

            // Tagging with the item id makes the next non-update call take the early return above.
            setupPhotoSlot(image, helper, topHole, slotParams);
            image.setTag(currentItem.itemId);
        }
        else {
            refreshPreviewImage();
        }

        MDBaseUpsellFragment.expandTouchArea(topHole.findViewById(R.id.select_size_box), image);
    }

    public final void refreshPreviewImage() {
        // Pages are tagged by index, so index 0 looks up "select_size_image_container0".
        ViewGroup parent = viewPager.findViewWithTag("select_size_image_container" + currentIndex);

        if (parent == null)
            return;

        ImageView photoPreview = parent.findViewById(R.id.select_size_tshirt_add_image);

        // Returns quietly when the page has no drawable or no bitmap. A drawable that is not a
        // BitmapDrawable would fail the cast below.
        if (photoPreview.getDrawable() == null)
            return;

        Bitmap preview = ((BitmapDrawable) photoPreview.getDrawable()).getBitmap();

        if (preview == null)
            return;

        // Rebuilds the template from the shown bitmap, then lays out the page again at the pager's
        // current position.
        OverlayTemplate template = OverlayTemplate.createUpsellTemplate(preview, null, UpsellManager.getInstance().currentUpsell.productType);

        layoutPreviewInGroup(parent, template, topMargin, spacing, viewPager.getCurrentItem());
    }

    /**
     * Builds "title|size" from the checked color and selectedSize, such as "Black|L". When no
     * product's button matches, productInfo is used.
     */
    @Override
    public final boolean onSaveClicked() {
        MDCart.MDCartItem photo = currentItem;

        String title = colorLayout.getCheckedItem().title;
        String size = selectedSize;
        String productCombination = title + "|" + size;

        MDProductFactory.Product selectedProduct = productInfo;

        for (MDProductFactory.Product item : items) {
            if (productCombination.equals(item.button)) {
                selectedProduct = item;
                break;
            }
        }

        // A positive quantity needs a cart item. It writes the product's sku, count and the slot's
        // mask helper into that item, then locks the inputs.
        int quantity = Integer.parseInt(chooseQuantity.getText().toString());
        if (quantity > 0) {
            ImageTouchView tempIv = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
            photo.setEditInfoFromHelper(selectedProduct.sku, quantity, tempIv.getMaskHelper());

            locked = true;
            updateButtonsEnabled();
        }

        // Always refreshes the add-order state and registers this fragment as the manager's
        // listener, then reports success.
        updateAddOrderVisibility();
        UpsellManager upsell = UpsellManager.getInstance();
        upsell.listener = this;


        return true;
    }

    /**
     * Reverses onSaveClicked: drops edit info for the same "title|size" product, unlocks inputs
     * and detaches the listener. The cart item is taken from the manager when none is set.
     */
    public final void applyCartChanges() {

        // The product is chosen exactly as in onSaveClicked, so the same "title|size" entry is
        // removed.
        if (currentItem == null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }

        MDCart.MDCartItem photo = currentItem;
        String title = colorLayout.getCheckedItem().title;
        String size = selectedSize;

        String productCombination = title + "|" + size;
        MDProductFactory.Product selectedProduct = productInfo;
        for (MDProductFactory.Product item : items) {
            if (productCombination.equals(item.button)) {
                selectedProduct = item;
                break;
            }
        }

        // When nothing matched and productInfo is null, no edit info is removed, but the inputs
        // are still unlocked.
        if(selectedProduct != null)
            photo.removeEditInfo(selectedProduct.sku);

        locked = false;
        updateButtonsEnabled();
        updateAddOrderVisibility();
        UpsellManager.getInstance().listener = null;
    }

    /**
     * Sums the cart item's count for every upsell product and reports whether any exist. For
     * example, 2 of one sku plus 1 of another gives 3, which reports true.
     */
    public final void updateAddOrderVisibility() {
        int count = 0;
        MDCart.MDCartItem photo = currentItem;

        for (MDProductFactory.Product item : items) {
            count += photo.getCount(item.sku);
        }

        if (count > 0) {
            bottomMarginSpace.setVisibility(View.GONE);
            hostCallbacks.onUpsellResult(true);
        } else {
            // With nothing in the cart for these products, the link goes back to the no-thanks
            // text that onNoThanksClicked checks for.
            txtNoThanks.setText(R.string.TXT_NO_THANKS);
            bottomMarginSpace.setVisibility(View.GONE);
            hostCallbacks.onUpsellResult(false);
        }

        // Deeplink mode always hides the link and shows the bottom spacer, whatever the count.
        if (isFromDeeplink()) {
            txtNoThanks.setVisibility(View.GONE);
            bottomMarginSpace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Results are pushed to hostCallbacks by updateAddOrderVisibility; this callback does nothing
     * with them.
     */
    @Override
    public final void onUpsellResult(boolean hasItems) {

    }

    /**
     * Uses the product's own ppi when it is positive, otherwise 120.
     */
    @Override
    public final int getTargetDpi() {
        if (productInfo != null && productInfo.ppi > 0) {
            return productInfo.ppi;
        } else {
            return 120;
        }
    }
}
