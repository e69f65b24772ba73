/*
 * Shows the size step of the deluxe upsell, with one option per product of the chosen variant
 * taken from PhotoEditState.skuMap. newInstance copies the given items into the shared static
 * sizeItems list, and onCreate builds the adapter and container from it. A tap calls
 * updateSelection, which swaps the selected sku in PhotoEditState, carries the slot count over to
 * the new sku and refreshes the template. onItemSelected rebuilds the list for a picked product
 * and moves its selection. Checkout reports the custom size and then either saves and hides the
 * upsell or shows the next step, depending on isDeluxeSelected.
 */
package com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe;

import app.upsell4.MDProductFactory;
import app.upsell4.StrokeWidth;
import app.upsell4.UpsellManager;
import app.optin.DeluxeItem;
import overlay.template.OverlayTemplate;
import app.photoedit.PhotoEditState;
import app.upsell5.UpsellCallbacks;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;


import com.google.android.gms.common.util.CollectionUtils;
import com.zalrolix.fpuk.R;
import com.zalrolix.views.OptionsAdapter;
import com.zalrolix.views.StaggeredRecyclerViewContainer;

import java.util.ArrayList;
import java.util.List;

import solnovik.McMenuTracker;

public class DeluxeSizeFragment extends BaseDesignDeluxeFragment {

    public StaggeredRecyclerViewContainer recyclerContainer;
    public OptionsAdapter adapter;
    /**
     * Static and shared by newInstance and every instance. It is raw-typed and holds DeluxeItem
     * objects.
     */
    public static ArrayList sizeItems = new ArrayList();

    public static DeluxeSizeFragment newInstance(List<DeluxeItem> items) {

        sizeItems.clear();
        // A null or empty items argument leaves the list empty instead of failing.
        if(!CollectionUtils.isEmpty(items)) {
            sizeItems.addAll(items);
        }

        return new DeluxeSizeFragment();
    }

    @Override
    public final void layoutPreviewInGroup(ViewGroup parent, OverlayTemplate overlayTemplate, int width, int height, int innerDepth) {
        super.layoutPreviewInGroup(parent, overlayTemplate, width, height, innerDepth);
    }

    @Override
    public final void trackView() {

        // Sends two view events, one without a name and one under the size step's tracking name.
        McMenuTracker.ampTrackMcMenuSizeView();
        McMenuTracker.trackMcMenuDesignSizeView("design_deluxe_canvas_size");
    }

    @Override
    public final void updateQuantityState() {
        super.updateQuantityState();
    }

    @Override
    public final StaggeredRecyclerViewContainer createHeaderView() {
        // Full width, with wrapped height. recyclerContainer must already exist, which onCreate
        // ensures.
        recyclerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return recyclerContainer;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.md_fragment_upsell_mcribdeluxe_size;
    }

    @Override
    public final void updateButtonsEnabled() {
        super.updateButtonsEnabled();
    }

    @Override
    public final void proceedToCheckout() {

        // The custom size is reported before either branch runs, so the activity has it whether
        // the upsell hides or shows.
        if(getActivity() instanceof UpsellCallbacks) {
            ((UpsellCallbacks) getActivity()).onSizeChanged(customSize);
        }

        // When the link offers one depth (isDeluxeSelected) the choice is committed and the
        // upsell hidden; otherwise the depth step is shown.
        if(PhotoEditState.getInstance().isDeluxeSelected()) {
            onSaveClicked();
            if(getActivity() instanceof UpsellCallbacks) {
                ((UpsellCallbacks) getActivity()).onHide();
            }
        }else {
            if(getActivity() instanceof UpsellCallbacks) {
                ((UpsellCallbacks) getActivity()).onShow();
            }
        }
    }


    @Override
    public final void refreshTemplate() {
        super.refreshTemplate();
    }


    @Override
    public final void onUpsellResult(boolean status) {

    }

    /**
     * Rebuilds the size options from the skuMap entry for the picked product's variant.
     */
    @Override
    public final void onItemSelected(MDProductFactory.Product sku) {
        // update size item_depth_list
        PhotoEditState state = PhotoEditState.getInstance();
        StrokeWidth variant = sku.variant;
        ArrayList<MDProductFactory.Product> skuList;
        if (state.skuMap.isEmpty()) {
            skuList = null;
        } else {
            // A variant with no entry yields null, and the method then returns with nothing
            // changed.
            skuList = state.skuMap.get(variant);
        }
        if(skuList == null) return;
        sizeItems.clear();

        for (int i = 0; i < skuList.size(); i++) {
            MDProductFactory.Product item = skuList.get(i);
            int sizeResId;
            String priceText;
            // Only the image depends on position: index 0 is small, 1 is medium, and 2 or more is
            // large. Example: four products get small, medium, large, large. Every branch gets its
            // price text from the same call.
            if(i == 0){
                sizeResId = R.drawable.img_mcrib_size_item_small;
                priceText = PhotoEditState.getInstance().getBasePriceText(item);
            }else if (i == 1){
                sizeResId = R.drawable.img_mcrib_size_item_medium;
                priceText = PhotoEditState.getInstance().getBasePriceText(item);
            }else {
                sizeResId = R.drawable.img_mcrib_size_item_large;
                priceText = PhotoEditState.getInstance().getBasePriceText(item);
            }

            // The row's text comes from getSizeText, not from the item's depth.
            String sizeText = PhotoEditState.getInstance().getSizeText(item);
            PhotoEditState.getInstance().addSkuItem(sizeItems, item, priceText, sizeText, sizeResId);
        }

        // update size selection
        int selectedIndex =  adapter.selectedPosition;
        // Finds the row whose product sku equals the picked sku, ignoring case, and skips rows
        // without a product.
        for (int i = 0; i < sizeItems.size(); i++) {
            DeluxeItem item = ((DeluxeItem) sizeItems.get(i));
            if(item.product != null && sku.sku.equalsIgnoreCase(item.product.sku)){
                if(selectedIndex != i){
                    adapter.selectedPosition = i;
                    break;
                }
            }
        }
        // Redraws once after the selection scan.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new OptionsAdapter(sizeItems);
        // A tap on an option goes straight to updateSelection with this fragment.
        adapter.listener = item -> updateSelection(this, item);

        recyclerContainer = new StaggeredRecyclerViewContainer(getContext());
        // One column for each item present when the fragment is created.
        recyclerContainer.setColumns(sizeItems.size());
        recyclerContainer.setAdapter(adapter);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigationView = super.onCreateView(inflater, container, savedInstanceState);

        // The rotate_layout view becomes itemOverlay, and tapping it calls refreshSizeTemplate.
        itemOverlay = navigationView.findViewById(R.id.rotate_layout);
        itemOverlay.setOnClickListener(v -> refreshSizeTemplate());
        return navigationView;
    }

    @Override
    public final void onResume() {

        // With deluxe active, currentItem and the hidden state are set before super.onResume runs.
        if (PhotoEditState.getInstance().isDeluxeActive()) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
            onHiddenChanged(false);
            super.onResume();
            // hasLoadedTemplate is set in onUpsellDismissed only under deluxe. It is consumed once
            // here and then cleared.
            if (hasLoadedTemplate) {
                finishSelection();

                hasLoadedTemplate = false;
            }
        } else {
            // Without deluxe, only the base resume runs and hasLoadedTemplate is left as it is.
            super.onResume();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onUpsellDismissed(){
        super.onUpsellDismissed();
        // The pending flag is raised only when deluxe is active, matching the check in onResume.
        if(PhotoEditState.getInstance().isDeluxeActive()) {
            hasLoadedTemplate = true;
        }
    }


    /**
     * Applies a tapped size option by switching the selected sku, moving the edit state and deluxe
     * count from the previous sku to the new one, and redrawing.
     */
    public static void updateSelection(DeluxeSizeFragment fragment, DeluxeItem selected) {
        // Read before selectedSku is replaced, so it names the previous sku.
        String lastSKU = PhotoEditState.getInstance().selectedSku.sku;
        PhotoEditState state = PhotoEditState.getInstance();
        PhotoEditState.DeluxeState deluxeState;
        int cachedDeluxeCount;
        // keep the deluxe count only if it belongs to the previous sku
        if (!TextUtils.isEmpty(lastSKU) && (deluxeState = state.deluxeState) != null && lastSKU.equalsIgnoreCase(deluxeState.selectedName)) {
            // Example: if the previous sku is A and deluxeState has selectedName A and
            // selectedIndex 2, the count is 2. If selectedName were B, the count would be 0.
            cachedDeluxeCount = state.deluxeState.selectedIndex;
        } else {
            cachedDeluxeCount = 0;
        }

        MDProductFactory.Product newItem = selected.product;
        PhotoEditState.getInstance().selectedSku = newItem;

        fragment.productInfo = newItem;

        // The previous sku's edit info is dropped, and the carried count is set on the new sku,
        // zero included.
        fragment.currentItem.removeEditInfo(lastSKU);
        fragment.currentItem.setSlotCount(cachedDeluxeCount, fragment.productInfo.sku);

        String newSku = fragment.productInfo.sku;
        // A count above zero can only come from the branch that saw a non-null deluxeState, so it
        // is safe to use here. A zero count leaves deluxeState naming the old sku.
        if (!TextUtils.isEmpty(newSku) && cachedDeluxeCount > 0) {
            PhotoEditState.DeluxeState newState = state.deluxeState;
            newState.selectedName = newSku;
            newState.selectedIndex = cachedDeluxeCount;
        }

        // Redraws with the new productInfo.
        fragment.refreshTemplate();
    }
}
