/*
 * Upsell screen for a single-photo wooden heart product. It draws the product template with one
 * photo slot, lets the user pick a photo, quantity and product option, and saves the placement and
 * count on the current cart item. onCreateView chooses productInfo and loads the banner.
 * layoutPreviewInGroup sizes the template and the slot from productInfo's safe area.
 * applyBitmapToTemplate places a loaded photo with any stored edit info. onSaveClicked writes the
 * edit info and registers the fragment with the upsell manager, whose onUpsellDismissed sets
 * pendingCartRefresh so that onResume calls resetSelection.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import app.garlevel.clicks.PhotoPickClickListener;
import app.garlevel.clicks.UpsellListener;
import app.garlevel.clicks.WoodenHeartBannerCallback;
import app.garlevel.clicks.ImageFitCallback;
import app.text.TextHelper;
import app.ui.SpecialEffectsUtils;
import app.upsell4.MDProductFactory.Product;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell5.UpsellCallbacks;
import app.ui3.DebouncedClickListener;
import app.util6.ViewUtils;
import apiclient.ApiClient;
import solnovik.McActivityRepository;
import pricing.CountryCheck;
import overlay.template.OverlayTemplate;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDCart.MDCartItem;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper.ImageSize;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper.MDImageMeta;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog.UpsellSizeDescription;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;

import java.util.ArrayList;
import java.util.List;

public class WoodenHeartFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {

	/**
	 * Pager position used when currentIndex is past the end of cartItems.
	 */
	public static final int INITIAL_INDEX = 0;

	public RelativeLayout bannerLayout;
	public ImageView bannerImage;

	public LinearLayout chooseQuantityLayout;
	public TextView quantityValueText;
	public TextView quantityLabel;
	public TextView noThanksText;
	public Button purchaseButton;
	public List<Product> productOptions;
	/**
	 * True once onSaveClicked has stored a positive quantity; while set, updateButtonsEnabled
	 * keeps the purchase, quantity and slot controls disabled.
	 */
	public boolean itemAdded = false;
	/**
	 * Set by onUpsellDismissed and cleared by onResume after a single resetSelection.
	 */
	public boolean pendingCartRefresh = false;

	@Override
	public final List<MDCartItem> getCartItemList() {
		// cartItems is replaced with a fresh snapshot on every call; setupPager reads this field.
		cartItems = MDCart.getInstance().getItemsSnapshot();
		return cartItems;
	}

	@Override
	public final void layoutPreviewInGroup(ViewGroup rootView, OverlayTemplate template, int marginHorizontal, int marginVertical, int index){
		// Validate the root view
		if (rootView == null){
			return;
		}

		// Views
		final ViewGroup selectSizeBox = rootView.findViewById(R.id.select_size_box);
		final ProgressBar loadingImage = rootView.findViewById(R.id.loading);
		final FrameLayout bgFrame = selectSizeBox.findViewById(R.id.temp_bg_frame);
		// Fit-center scale
		int containerWidth = rootView.getMeasuredWidth() - 2 * marginHorizontal;
		// Horizontal margins are taken from the height as well, and the vertical margins are taken
		// from the width argument below.
		int containerHeight = rootView.getMeasuredHeight() - 2 * marginHorizontal - 2 * marginVertical;
		float scale = ViewUtils.getScaleForFitCenter(containerWidth - 2 * marginVertical, containerHeight, (int) template.width, (int) template.height);
		float scaledWidth = template.width * scale;
		float scaledHeight = template.height * scale;
		// Remove Custom image view
		for (int i = 0; i < bgFrame.getChildCount(); i++) {
			View v = bgFrame.getChildAt(i);
			if (v.getClass().equals(CustomPhotoView.class)) {
				bgFrame.removeView(v);
				break;
			}
		}
		// Background view
		FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) selectSizeBox.getLayoutParams();
		// The background box is the scaled template plus the vertical margin on each side, e.g. a
		// scaled width of 400 with marginVertical 10 gives 420.
		bgParams.width =  (int) (scaledWidth + 2 * marginVertical);
		bgParams.height = (int) (scaledHeight + 2 * marginVertical);
		selectSizeBox.setLayoutParams(bgParams);

		ImageView tempIV = rootView.findViewById(R.id.select_size_tshirt_bg);
		// The box stays hidden and the spinner shows until the ImageFitCallback handles the
		// template image load.
		selectSizeBox.setVisibility(View.GONE);
		loadingImage.setVisibility(View.VISIBLE);
		if (slotLayouts == null) {
			// The array is created with one entry, so when it is created here only index 0 fits.
			slotLayouts = new LinearLayout[1];
		}

		String imageUrl = template.imageUrl;
		MDResourceHelper.getInstance().loadImage(imageUrl, tempIV, new ImageFitCallback(bgParams, selectSizeBox, loadingImage, tempIV, 1));
		tempIV.setScaleType(ImageView.ScaleType.FIT_CENTER);

		//Add image view
		bgFrame.setVisibility(View.GONE);
		final ImageTouchView addImage = rootView.findViewById(R.id.select_size_tshirt_add_image);
		addImage.setVisibility(View.VISIBLE);
		Product product = productInfo;
		float isoRatioW = template.rect.width();
		float isoRatioH = template.rect.height();
		float isoRatioValueW = (float) (product.safeAreaWidth);
		float isoRatioValueH = (float) (product.safeAreaHeight);
		// The safe area offsets are doubled to cover the inset on both sides.
		float isoRatioValueX = (float) (product.safeAreaX * 2.0);
		float isoRatioValueY = (float) (product.safeAreaY * 2.0);
		// Swap the safe area axes when template and product orientation differ
		if ( (isoRatioW > isoRatioH &&  isoRatioValueW < isoRatioValueH) || (isoRatioW < isoRatioH &&  isoRatioValueW > isoRatioValueH) ) {
			float temp = isoRatioValueX;
			isoRatioValueX = isoRatioValueY;
			isoRatioValueY = temp;
			temp = isoRatioValueW;
			isoRatioValueW = isoRatioValueH;
			isoRatioValueH = temp;
		}
		// The doubled inset is scaled from product units to template rect units, minus 5. For
		// example, rect width 200, safe width 100 and safeAreaX 10 give 200 / 100 * 20 - 5 = 35. A
		// zero safe dimension gives no shift instead of a division by zero.
		float shiftW = isoRatioValueW == 0.0f ? 0.0f : isoRatioW / isoRatioValueW * isoRatioValueX - 5.0f;
		float shiftH = isoRatioValueH == 0.0f ? 0.0f : isoRatioH / isoRatioValueH * isoRatioValueY - 5.0f;
		// The slot is the template rect enlarged by the shift, then scaled to screen size like the
		// template image.
		FrameLayout.LayoutParams addImageParams = new FrameLayout.LayoutParams((int) ((template.rect.width() + shiftW) * scale), (int) ((template.rect.height()  + shiftH) * scale));
		addImageParams.leftMargin = (int) SpecialEffectsUtils.scaleWithRatio(shiftW, 2.0f, template.rect.left, scale);
		addImageParams.topMargin = (int) SpecialEffectsUtils.scaleWithRatio(shiftH, 2.0f, template.rect.top, scale);

		addImage.setVisibility(View.VISIBLE);

		// The source rect and the margins below are scaled by the same factor as the template so
		// the photo lines up with the drawn product.
		addImage.setSrcRect(new RectF(0, 0, template.rect.width() * scale, template.rect.height() * scale));
		float[] dstMargins = new float[template.margins.length];
		for (int i = 0; i < template.margins.length; i++) {
			dstMargins[i] = template.margins[i] * scale;
		}
		addImage.setDstMargins(dstMargins);

		// The add image's parent must be a LinearLayout; that layout, not the image itself,
		// receives the size, margins and click handling.
		slotLayouts[index] = (LinearLayout) addImage.getParent();
		slotLayouts[index].setVisibility(View.VISIBLE);
		slotLayouts[index].setLayoutParams(addImageParams);
		if (CountryCheck.isUS()) {
			// In the US the slot is tilted by -4.58 degrees around its top-left corner.
			slotLayouts[index].setPivotX(0);
			slotLayouts[index].setPivotY(0);
			slotLayouts[index].setRotation(-4.58f);
		}

		// Disable resource image view if already have picture
		if (currentItem != null) {
			slotLayouts[index].setEnabled(false);
			slotLayouts[index].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
		} else {
			slotLayouts[index].setEnabled(true);
			slotLayouts[index].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
		}

		if (index == 0) {
			// 	if no photo assigned
			if (currentItem == null) {
				LinearLayout fl = (LinearLayout) addImage.getParent();
				fl.setBackgroundColor(Color.TRANSPARENT);
				addImage.setImageResource(R.drawable.pcu_add_photo_ornament);

				fl.findViewById(R.id.txt_add_image).setVisibility(View.INVISIBLE);
				TextView tv = fl.findViewById(R.id.txt_add_image);
				tv.setText("");

				slotLayouts[0].setEnabled(true);
				// Tapping the empty slot opens the photo picker through PhotoPickClickListener.
				slotLayouts[0].setOnClickListener(new PhotoPickClickListener(this, rootView, addImage, addImageParams, 3));
				rootView.findViewById(R.id.txt_add_image).setVisibility(View.VISIBLE);
			} else {
				ProgressBar loading = rootView.findViewById(R.id.loading2);
				// With a photo already assigned, the slot shows that photo instead of the
				// add-photo ornament.
				loadPhotoIntoSlot(rootView, addImage, loading, addImageParams, false);
			}
		}

	}

	/**
	 * Called when the upsell is dismissed; marks the cart for refresh on resume.
	 */
	@Override
	public final void onUpsellDismissed() {
		// Set pending cart refresh flag
		pendingCartRefresh = true;
		// Set cart item
		if (UpsellManager.getInstance().getCurrentCartItem() != null) {
			currentItem = UpsellManager.getInstance().getCurrentCartItem();
		}
	}

	@Override
	public final void onUpsellResult(boolean added) {
	}

	/**
	 * Uses the cart item held or one from the manager; with neither there is no edit info to
	 * remove. Clearing the listener at the end stops the manager calling back into this
	 * fragment.
	 */
	public final void resetSelection(){
		// Falls back to the manager's current item when the fragment does not hold one.
		if (currentItem == null) {
			currentItem = UpsellManager.getInstance().getCurrentCartItem();
		}
		if (productInfo != null && currentItem != null) {
			currentItem.removeEditInfo(productInfo.sku);
		}
		// Reset vars
		itemAdded = false;
		updateButtonsEnabled();
		updateSkipVisibility();
		// Unregister listener
		UpsellManager.getInstance().listener = null;
	}

	public final void setupPager() {
		// If the saved index is past the end of cartItems, the pager restarts at INITIAL_INDEX.
		int initPosition;
		initPosition = currentIndex;

		if (initPosition >= cartItems.size()) {
			resetCurrentIndex(INITIAL_INDEX);
		}

		ArrayList<String> thumbnails = new ArrayList<>();
		for (int i = 0; i < cartItems.size(); i++) {
			thumbnails.add(cartItems.get(i).preview);
		}

		// Each page shows the preview of the cart item at the same position in cartItems.
		viewPager.setAdapter(this.new SelectSizePagerAdapter(thumbnails));

		viewPager.setCurrentItem(currentIndex);
		// The transparent color is replaced straight away by the empty drawable background.
		viewPager.setBackgroundColor(0x00FF0000);
		viewPager.setBackgroundResource(R.drawable.empty);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		navigationView = inflater.inflate(R.layout.md_fragment_upsell_woodenheart, null);
		navigationView.setBackgroundColor(Color.WHITE);

		// Check product type matching
		if (!isProductTypeMatching()) {
			// On a product type mismatch the activity is closed and the view is returned without
			// wiring any controls.
			if (getActivity() != null) {
				getActivity().finish();
			}
			return navigationView;
		}

		chooseQuantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
		bannerLayout = navigationView.findViewById(R.id.banner_layout);

		viewPager = navigationView.findViewById(R.id.pager);

		quantityValueText = navigationView.findViewById(R.id.choose_quantity);
		quantityLabel = navigationView.findViewById(R.id.choose_quantity_text);
		purchaseButton = navigationView.findViewById(R.id.button_purchase);
		noThanksText = navigationView.findViewById(R.id.txt_nothanks);
		bannerImage = navigationView.findViewById(R.id.image_banner);

		MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerImage);

		// Image urls are loaded directly, anything else is fetched as JSON first
		String bannerUrl = UpsellManager.getInstance().currentUpsell.banner;
		if (TextUtils.isEmpty(bannerUrl)) {
			// Only the empty-banner branch calls setupPager here; the image and JSON branches hand
			// off to their callbacks.
			setupPager();
		}
		else if (bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png")) {
			MDResourceHelper.getInstance().loadImage(bannerUrl, bannerImage, new UpsellListener(this, 4));
		} else {
			ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(bannerUrl), new WoodenHeartBannerCallback(this));
		}

		// productOptions must not be empty, since every branch below may read its first entry.
		productOptions = UpsellManager.getInstance().currentUpsell.products;

		if (currentItem != null) {
			ArrayList<String> types = currentItem.getSlotKeysByType(UpsellManager.getInstance().loadLastProductType());

			if (!types.isEmpty()) {
				String currentKey = types.get(0);
				// If no option matches the slot key, productInfo keeps its previous value, or takes
				// the first option when it had none.
				if (productInfo == null) {
					productInfo = productOptions.get(0);
				}
				for (int i = 0; i < productOptions.size(); i++) {
					Product info = productOptions.get(i);
					if (TextUtils.equals(currentKey, info.sku)) {
						productInfo = info;
						break;
					}
				}
			} else {
				productInfo = productOptions.get(0);
			}
		} else {
			productInfo = productOptions.get(0);
		}

		// Count
		if (currentItem != null) {
			quantityValueText.setText(String.valueOf(currentItem.getCount(productInfo.sku)));
			// The count is taken off the item while the screen is open; onSaveClicked passes the
			// chosen number back through setEditInfoFromHelper.
			currentItem.removeCount(productInfo.sku);
		}

		// The quantity text must hold an integer, or parsing it when the picker opens throws.
		chooseQuantityLayout.setOnClickListener(v -> showQuantityPicker(Integer.parseInt(quantityValueText.getText().toString()), new app.garlevel.clicks.MultiEventHandler(this, 1)));


		if (McActivityRepository.getInstance().shouldHideQuantity(UpsellManager.getInstance().upsellMode)) {
			chooseQuantityLayout.setVisibility(View.GONE);
		}
		else {
			chooseQuantityLayout.setVisibility(View.VISIBLE);
		}

		noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		noThanksText.getPaint().setAntiAlias(true);

		if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
			noThanksText.setVisibility(View.VISIBLE);
		}

		noThanksText.setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 27));

		purchaseButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public final void onDebouncedClick(@NonNull View v) {
				// While an MDBaseUpsellActivity has isVisible set, clicks do nothing, so the save
				// runs once until that flag is cleared. Any other activity type lets every
				// debounced click through.
				if (!(getActivity() instanceof MDBaseUpsellActivity && ((MDBaseUpsellActivity) getActivity()).isVisible)) {
					onSaveClicked();
					if (getActivity() instanceof UpsellCallbacks) {
						((UpsellCallbacks) getActivity()).onHide();
					}
					if (getActivity() instanceof MDBaseUpsellActivity) {
						((MDBaseUpsellActivity) getActivity()).isVisible = true;
					}
				}
			}
		});
		if (!TextUtils.isEmpty(designButtonName)) {
			// A non-empty designButtonName replaces the purchase button label.
			purchaseButton.setText(designButtonName);
		}
		return navigationView;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Until an item has been added, the quantity and purchase controls are enabled only when a
		// cart item exists.
		if (!itemAdded && quantityValueText != null) {
			quantityValueText.setEnabled(currentItem == null ? false : true);
			quantityLabel.setEnabled(currentItem == null ? false : true);
			chooseQuantityLayout.setEnabled(currentItem == null ? false : true);
			purchaseButton.setEnabled(currentItem == null ? false : true);

		}
		// if cart changes, refresh
		if (pendingCartRefresh) {
			resetSelection();
			pendingCartRefresh = false;
		}
	}

	public final void updateButtonsEnabled() {
		if (itemAdded == false) {
			purchaseButton.setEnabled(true);
			quantityValueText.setEnabled(true);
			quantityLabel.setEnabled(true);
			chooseQuantityLayout.setEnabled(true);

			// slotLayouts or its first entry can still be null before the preview is laid out; the
			// exception is caught so the buttons above are still updated.
			try {
				slotLayouts[0].setEnabled(true);
				slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			purchaseButton.setEnabled(false);
			quantityValueText.setEnabled(false);
			quantityLabel.setEnabled(false);
			chooseQuantityLayout.setEnabled(false);

			try {
				slotLayouts[0].setEnabled(false);
				slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void updateSkipVisibility() {
		int total = 0;
		if (currentItem != null) {
			// Counts are summed over every product option, so a quantity stored under any option's
			// sku counts as a purchase.
			for (Product info : productOptions) {
				total += currentItem.getCount(info.sku);
			}
		}
		if (total > 0) {
			// A positive total reports an accepted upsell to the host; otherwise the no-thanks
			// label is reset and a decline is reported.
			hostCallbacks.onUpsellResult(true);
		} else {
			noThanksText.setText(R.string.TXT_NO_THANKS);
			hostCallbacks.onUpsellResult(false);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void applyBitmapToTemplate(Product info, Bitmap bitmap, ViewGroup popupView, ViewGroup.LayoutParams params, ImageTouchView addImage, boolean animated) {
		float w = TextHelper.stringToFloat(info.width);
		float h = TextHelper.stringToFloat(info.height);
		// The print size comes from the product's width and height strings, with their product as
		// the area.
		UpsellSizeDescription item = UpsellSizeCatalog.createSizeDescription("OrnamentSize", (int) (h * w), Math.round(TextHelper.stringToFloat(info.width)), Math.round(TextHelper.stringToFloat(info.height)), TextHelper.stringToFloat(info.width), TextHelper.stringToFloat(info.height), 300);
		ImageSize targetImageSize = new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight());
		// The edit helper maps the print size, the on-screen slot size and the bitmap size onto
		// each other.
		MDPhotoEditHelper photoEditHelper = currentItem.createEditHelperDefault(new SizeF(item.width, item.height), new SizeF(params.width, params.height), targetImageSize);
		if (currentItem != null) {
			MDImageMeta meta = currentItem.getEditInfo(productInfo.sku);
			if (meta != null) {
				// Edit info already stored for the selected sku is reapplied, then clamped so the
				// photo stays within the slot.
				photoEditHelper.applyMeta(meta);
				photoEditHelper.clampToBounds();
			}
		}
		addImage.useDstMargins = true;
		setupPhotoSlot(addImage, photoEditHelper, popupView, params);
		// The touch area of the photo is widened to the select-size box.
		MDBaseUpsellFragment.expandTouchArea(popupView.findViewById(R.id.select_size_box), addImage);
	}

	@Override
	public final boolean onSaveClicked() {
		MDCartItem draft = currentItem;
		Product info = productInfo;
		// When the quantity picker is hidden, one item is saved; otherwise the displayed number is
		// used, and zero saves nothing.
		int numItem = (chooseQuantityLayout.getVisibility() != View.VISIBLE) ? 1 : Integer.parseInt(quantityValueText.getText().toString());
		if (numItem > 0) {
			ImageTouchView addImage = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
			// The sku, the count and the photo's current placement from the mask helper are stored
			// together on the item.
			draft.setEditInfoFromHelper(info.sku, numItem, addImage.getMaskHelper());
			itemAdded = true;
			updateButtonsEnabled();
		}
		updateSkipVisibility();
		// Registering here lets the manager call onUpsellDismissed and onUpsellResult on this
		// fragment; resetSelection clears it again.
		UpsellManager.getInstance().listener = this;
		return true;
	}

}
