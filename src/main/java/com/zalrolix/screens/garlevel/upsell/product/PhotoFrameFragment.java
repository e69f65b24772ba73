/*
 * Runs a frame upsell screen: a pager shows each pending non-square cart item, and up to three
 * radio buttons offer the frame products of the current upsell. Checking a button records that SKU
 * in selectedFramesByPage under the current page index, and the purchase button writes it into the
 * cart item as edit info with a quantity. updatePurchaseButton and updateThankYouButton then read
 * frame counts back from the cart item to lock the controls and report the upsell result to
 * hostCallbacks. onCreateView wires everything, and its final refresh calls come after the
 * listeners and first checked button are in place.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import account.EnumLabelUtils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import app.upsell5.UpsellCallbacks;

import app.display.ScreenUtils;
import app.ui.FragmentTransactions;

import app.log.Logger;

import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.LiveBannerView;

import overlay.template.OverlayTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class PhotoFrameFragment extends MDBaseDesignFragment {

    public static final int DEFAULT_INDEX = 0;

    public Button purchaseButton;

    /**
     * Holds one button per offered frame, at most three. Each button's tag is the
     * MDProductFactory.Product it stands for, and every handler reads the SKU back from that tag.
     */
    public RadioButton[] frameButtons;

    public RadioGroup frameButtonGroup;

    public TextView thankYouText;

    public List<MDProductFactory.Product> frameOptions;

    /**
     * Maps a pager index to the SKUs checked on that page, each stored with quantity 1. Entries
     * for SKUs checked earlier on the same page stay until the no-thanks link removes them.
     */
    public HashMap<Integer, HashMap<String, Integer>> selectedFramesByPage = new HashMap<>();


    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        // Appends each non-square pending item to the inherited cartItems list rather than
        // replacing its contents. Square items are skipped, so pager indices refer only to the
        // items kept here.
        List<MDCart.MDCartItem> all = MDCart.getInstance().pendingItems;
        for (int i = 0; i < all.size(); i++) {
            MDCart.MDCartItem item = all.get(i);
            if (item.isSquare()) continue;
            cartItems.add(item);
        }
        return cartItems;
    }

    public final void populatePager() {
        // An index beyond the list, for example after the cart shrank, is moved back to the first
        // page so setCurrentItem below gets a valid position.
        if (currentIndex >= cartItems.size()) resetCurrentIndex(0);

        ArrayList<String> previews = new ArrayList<>();
        List<MDCart.MDCartItem> items = cartItems;

        for (int i = 0; i < items.size(); i++) {
            previews.add(items.get(i).preview);
        }
        MDBaseUpsellFragment.SelectSizePagerAdapter pagerAdapter = this.new SelectSizePagerAdapter(previews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setBackgroundColor(0xFF0000);
        // The resource background replaces the color drawable set on the line before, because a
        // view keeps only one background.
        viewPager.setBackgroundResource(R.drawable.empty);

        updateNavigationButtons();
    }

    public final void updatePurchaseButton() {
        if (cartItems.size() < 1 || currentIndex >= cartItems.size()) {
            Logger.e("PhotoFrameFragment", "updateAddToOrderButton--->error! out of range!");
            return;
        }
        // Sums the current item's counts over every frame SKU on offer. For example, counts 0, 2
        // and 0 give 2, which locks the purchase and frame buttons so a framed item cannot be
        // framed again.
        int totalNumber = 0;
        MDCart.MDCartItem item = cartItems.get(currentIndex);
        for (MDProductFactory.Product option : frameOptions) {
            totalNumber += item.getCount(option.sku);
        }

        if (totalNumber <= 0) {
            purchaseButton.setEnabled(true);
            for (RadioButton frameButton : frameButtons) {
                frameButton.setEnabled(true);
            }
        } else {
            purchaseButton.setEnabled(false);
            for (RadioButton frameButton : frameButtons) {
                frameButton.setEnabled(false);
            }
        }
    }

    public final boolean updateFrameButtons() {
        if (cartItems.size() < 1 || currentIndex >= cartItems.size()) {
            Logger.e("PhotoFrameFragment", "updateFrameButtons--->error! out of range!");
            return false;
        }
        MDCart.MDCartItem item = cartItems.get(currentIndex);
        for (RadioButton frameButton : frameButtons) {
            MDProductFactory.Product option = (MDProductFactory.Product) frameButton.getTag();
            // Checks the first button whose SKU already has a positive count on the current item.
            // Returns true when one is found and false when the item has no frame yet.
            if (item.getCount(option.sku) > 0) {
                // setChecked(true) on a button that is already checked does not fire its change
                // listener. Clearing the group first makes the listener run, so the selection is
                // recorded for the current page and the purchase button is refreshed.
                if (frameButton.isChecked()) {
                    frameButtonGroup.clearCheck();
                }
                frameButton.setChecked(true);
                return true;
            }
        }
        return false;
    }

    public final void updateThankYouButton() {
        if (cartItems.size() < 1 || currentIndex >= cartItems.size()) {
            Logger.e("PhotoFrameFragment", "updateFrameButtons--->error! out of range!");
            return;
        }

        // Looks across all cart items, not just the current one, for slots of the current upsell
        // product type. A frame added to another photo still counts as a successful upsell.
        boolean frameCreated = false;
        ProductType frameProductType = UpsellManager.getInstance().currentUpsell.productType;
        List<MDCart.MDCartItem> items = cartItems;
        for (MDCart.MDCartItem item : items) {
            if (item.getSlotKeysByType(frameProductType).size() > 0) {
                frameCreated = true;
                break;
            }
        }

        int totalFrameNumber = 0;
        MDCart.MDCartItem item = cartItems.get(currentIndex);
        for (MDProductFactory.Product option : frameOptions) {
            totalFrameNumber += item.getCount(option.sku);
        }

        // A frame on this item reports success and keeps the link visible with its current text.
        // With no frame here, the link reads no-thanks and is hidden and reported as success only
        // when another item has a frame. Otherwise it stays visible and the result is false.
        if (totalFrameNumber > 0) {
            thankYouText.setVisibility(View.VISIBLE);
            hostCallbacks.onUpsellResult(true);
        } else {
            thankYouText.setText(R.string.TXT_NO_THANKS);
            if (frameCreated) {
                thankYouText.setVisibility(View.INVISIBLE);
                hostCallbacks.onUpsellResult(true);
            } else {
                thankYouText.setVisibility(View.VISIBLE);
                hostCallbacks.onUpsellResult(false);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_photoframe, container, false);
        ((MDActivity) getActivity()).setTitle(R.id.editor_bar_title, R.string.TITLE_UPSELL_PHOTOFRAME);
        // When the current upsell is not for this screen's product type, the activity is closed.
        // The bare view is returned before any field below is initialised.
        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return navigationView;
        }

        // The code below reads element 0 and sizes the buttons from this list, so it must hold at
        // least one product.
        frameOptions = UpsellManager.getInstance().currentUpsell.products;

        if (frameOptions.get(0).type == ProductType.CANVAS_SHIP) {
            navigationView.setBackgroundColor(Color.WHITE);
        }

        previewImage = navigationView.findViewById(R.id.image_navigation);
        initBannerTopMargin(UpsellManager.getInstance().currentUpsell, previewImage);
        String bannerImageUrl = UpsellManager.getInstance().currentUpsell.banner;
        if (!TextUtils.isEmpty(bannerImageUrl)) {
            // Only a banner URL ending in a known image extension is loaded as a picture. Any
            // other URL is fetched as JSON describing a live banner.
            if (bannerImageUrl.endsWith("jpg") || bannerImageUrl.endsWith("jpeg") || bannerImageUrl.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(bannerImageUrl, previewImage, (s, view, bitmap) -> {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    if (bitmap != null) {
                        params.width = ScreenUtils.getScreenWidth(getActivity());
                        // 这里我们让图片原型显示
                        params.height = ScreenUtils.getScreenWidth(getActivity()) * bitmap.getHeight() / bitmap.getWidth();
                    }
                    view.setLayoutParams(params);
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                });
            } else {
                // The pager field is assigned further down while this request is in flight. Both
                // the success and failure callbacks therefore rebuild the pager once the banner
                // has been handled.
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(bannerImageUrl), new ApiObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonObject = (JSONObject) result;
                        if (PhotoFrameFragment.this.getContext() != null) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            LiveBannerView layout = new LiveBannerView(PhotoFrameFragment.this.getContext());
                            if (jsonObject != null) {
                                // The live banner is added only when the response has a "value"
                                // object. The preview image is passed with View.GONE, and the new
                                // LiveBannerView is attached to banner_layout.
                                JSONObject imageObject = jsonObject.optJSONObject("value");
                                if (imageObject != null) {
                                    FragmentTransactions.setupLiveBanner(previewImage, View.GONE, layout, imageObject, params);
                                    RelativeLayout bannerLayout = navigationView.findViewById(R.id.banner_layout);
                                    bannerLayout.addView(layout);
                                }
                            }
                        }
                        populatePager();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        populatePager();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        } else {
            viewPager = navigationView.findViewById(R.id.pager);
            populatePager();
        }

        frameButtonGroup = navigationView.findViewById(R.id.layout_frame_buttons);
        // Four or more options are capped at three buttons, matching the three button ids in the
        // layout. Two options give two buttons, and the third button is hidden in the loop below.
        frameButtons = new RadioButton[frameOptions.size() >= 4 ? 3 : frameOptions.size()];

        viewPager = navigationView.findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (currentIndex == position) return;
                // Clamps the index to the last cart item, so a page past the end of the list, such
                // as an extra adapter page, still maps to an item.
                currentIndex = position >= cartItems.size() ? cartItems.size() - 1 : position;
                updateNavigationButtons();

                // When the new page's item has no frame yet, the button already checked is
                // re-checked through clearCheck. This fires its listener, so the same frame choice
                // is recorded for the newly selected page.
                if (!updateFrameButtons()) {
                    for (RadioButton frameButton : frameButtons) {
                        if (frameButton.isChecked()) {
                            frameButtonGroup.clearCheck();
                            frameButton.setChecked(true);
                            MDProductFactory.Product option = (MDProductFactory.Product) frameButton.getTag();
                            updatePurchaseButton();
                        }
                    }
                }

                updateThankYouButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ImageButton leftButton = navigationView.findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 22));

        ImageButton rightButton = navigationView.findViewById(R.id.rightButton);
        rightButton.setOnClickListener(v -> nextSize());

        int buttonIds[] = new int[]{R.id.button_style_1, R.id.button_style_2, R.id.button_style_3};
        for (int i = 0; i < buttonIds.length; i++) {
            final RadioButton frameButton = navigationView.findViewById(buttonIds[i]);
            // Buttons beyond the number of offered frames are hidden instead of being bound to a
            // product.
            if (i < frameButtons.length) {
                frameButtons[i] = frameButton;
                frameButton.setTag(frameOptions.get(i));
                frameButtons[i].setText(frameOptions.get(i).button);
                frameButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // productInfo is the inherited field for the chosen product. It is
                            // updated before the range check, so it changes even when there is no
                            // cart item to record the choice against.
                            productInfo = (MDProductFactory.Product) buttonView.getTag();
                            String productId = productInfo.sku;
                            if (cartItems.size() < 1 || currentIndex >= cartItems.size()) {
                                Logger.e("PhotoFrameFragment", "updateFrameButtons--->error! out of range!");
                            } else {
                                // Creates the page's map on first use and marks the checked SKU
                                // with quantity 1. onSaveClicked later reads this quantity.
                                HashMap<String, Integer> map = selectedFramesByPage.computeIfAbsent(currentIndex, k -> new HashMap<>());
                                map.put(productId, 1);
                            }
                            updatePurchaseButton();
                        }
                    }
                });
            } else {
                frameButton.setVisibility(View.GONE);
            }
        }

        thankYouText = navigationView.findViewById(R.id.txt_nothanks);
        thankYouText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        thankYouText.getPaint().setAntiAlias(true);
        thankYouText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String noThanksEn = getString(R.string.TXT_NO_THANKS);
                // The link's label decides what a tap does. While it reads the no-thanks text, a
                // tap only dismisses the upsell through the activity's UpsellCallbacks, if the
                // activity implements them. With any other label, the tap removes the checked
                // frame from the current item.
                if (EnumLabelUtils.textEquals(thankYouText, noThanksEn)) {
                    if (getActivity() instanceof UpsellCallbacks) {
                        ((UpsellCallbacks) getActivity()).onDismiss();
                    }
                    return;
                }

                if (cartItems.size() < 1 || currentIndex >= cartItems.size()) {
                    Logger.e("PhotoFrameFragment", "showConfirmDlg--->error! out of range!");
                    return;
                }

                MDCart.MDCartItem item = cartItems.get(currentIndex);
                HashMap<String, Integer> map = selectedFramesByPage.get(currentIndex);
                for (RadioButton frameButton : frameButtons) {
                    if (frameButton.isChecked()) {

                        MDProductFactory.Product option = (MDProductFactory.Product) frameButton.getTag();

                        if (map != null) {
                            // Drops the SKU from this page's selections and from the cart item, so
                            // the frame count falls back and updatePurchaseButton can unlock the
                            // controls.
                            map.remove(option.sku);
                        }

                        item.removeEditInfo(option.sku);
                        updatePurchaseButton();
                    }
                }

                updateThankYouButton();
            }
        });

        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });

        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }

        if (frameButtons.length == 1) {
            frameButtonGroup.setVisibility(View.GONE);
            // With a single frame option, the group is hidden and that option is checked
            // automatically. Checking the first button in either branch fires its listener and
            // records the choice for the current page.
            frameButtons[0].setChecked(true);
        } else {
            frameButtons[0].setChecked(true);
        }

        // Rebuilds the pager and refreshes the button states now that every view and listener
        // exists. updateFrameButtons runs last so an item that already has a frame shows that
        // frame as checked.
        populatePager();
        updatePurchaseButton();
        updateThankYouButton();
        updateFrameButtons();
        return navigationView;
    }

    /**
     * Steps forward one page unless on the last cart item; the navigation buttons are updated
     * either way.
     */
    public final void nextSize() {
        if (currentIndex < cartItems.size() - 1) {
            viewPager.setCurrentItem(currentIndex + 1);
        }
        updateNavigationButtons();
    }

    public final boolean onSaveClicked() {

        if (cartItems.size() < 1 || currentIndex >= cartItems.size()) {
            Logger.e("PhotoFrameFragment", "showConfirmDlg--->error! out of range!");
            return false;
        }

        MDCart.MDCartItem item = cartItems.get(currentIndex);
        // May be null when no button was checked on this page. The quantity then defaults to 1.
        HashMap<String, Integer> map = selectedFramesByPage.get(currentIndex);

        for (RadioButton frameButton : frameButtons) {
            if (!frameButton.isChecked()) {
                continue;
            }

            MDProductFactory.Product option = (MDProductFactory.Product) frameButton.getTag();
            int qty = 1;
            if (map != null && option != null) {
                Integer value = map.get(option.sku);
                qty = value != null ? value : 1;
            }

            // save metadata
            if (qty > 0) {
                // Reuses the edit info saved under the last upsell product type as the metadata
                // for the new frame entry. For example, with qty 1 and SKU s, the item gains edit
                // info for s with quantity 1 and that metadata.
                MDPhotoEditHelper.MDImageMeta metadata = item.getEditInfo(UpsellManager.loadLastProductType().toString());
                item.setEditInfo(option.sku, qty, metadata);
                // Once the item has a frame count, this locks the purchase and frame buttons for
                // the page.
                updatePurchaseButton();
            }
        }

        // Returns false only when there is no valid cart item at currentIndex. Otherwise it
        // returns true after refreshing the thank-you link and reporting the upsell result.
        updateThankYouButton();
        return true;
    }

    @Override
    public final void layoutPreviewInGroup(ViewGroup root, OverlayTemplate changedTemplate, int itemQuantity, int width, int height) {

    }

    @Override
    public final void applyBitmapToTemplate(MDProductFactory.Product product, Bitmap bitmap, ViewGroup olcFrame, ViewGroup.LayoutParams layoutParams, ImageTouchView imageView, boolean frameVisible) {

    }
}
