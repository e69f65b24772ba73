/*
 * Shows the depth step of the deluxe upsell as a row of options, one for each product that shares
 * the selected width and height. newInstance fills the shared static depthItems list and relabels
 * it. onCreate builds an OptionsAdapter and a StaggeredRecyclerViewContainer from that list, with
 * one column per item present at that moment. When a product is picked, onItemSelected rebuilds
 * depthItems from PhotoEditState.skuMap, relabels the items, refills the adapter and moves its
 * selected position to the matching sku. Checkout saves and asks the activity to hide the upsell.
 */
package com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe;

import app.upsell4.MDProductFactory;
import app.upsell4.StrokeWidth;
import app.context.StringResources;
import app.dispatch2.DispatchAdapter;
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

import com.zalrolix.fpuk.R;
import com.zalrolix.views.OptionsAdapter;
import com.zalrolix.views.StaggeredRecyclerViewContainer;

import java.util.ArrayList;
import java.util.List;

import solnovik.McMenuTracker;

public class DeluxeDepthFragment extends BaseDesignDeluxeFragment {

    public StaggeredRecyclerViewContainer recyclerContainer;
    public OptionsAdapter adapter;
    /**
     * Static, so newInstance and every instance share one list. It is raw-typed, holds DeluxeItem
     * objects and is cast on each read.
     */
    public static ArrayList depthItems = new ArrayList();

    /**
     * Replaces the shared list's contents before the fragment is built, so onCreate later sizes
     * its columns from these items.
     */
    public static DeluxeDepthFragment newInstance(List<DeluxeItem> items) {
        depthItems.clear();
        depthItems.addAll(items);
        refreshLabels(depthItems);

        return new DeluxeDepthFragment();
    }


    /**
     * Rewrites each item's size text and label in place. Every row after the first uses one price:
     * that of the THIN product with the currently selected width and height, formatted against the
     * row's own sku. The first row is always labelled as included.
     */
    public static void refreshLabels(ArrayList depthItems) {
        MDProductFactory.Product currentItem = PhotoEditState.getInstance().selectedSku;
        // Needs PhotoEditState.selectedSku to be set, because its width and height pick the thin
        // counterpart.
        MDProductFactory.Product thinSku = PhotoEditState.getInstance().findSku(currentItem.width, currentItem.height, StrokeWidth.THIN);

        float price = PhotoEditState.getInstance().getPriceFor(thinSku.sku);
        for (int i = 0; i < depthItems.size(); i++) {
            DeluxeItem item = (DeluxeItem) depthItems.get(i);
            // Appends the depth word to the existing size text after a space, then lowercases the
            // whole string.
            item.size = TextUtils.concat(item.size, " ", StringResources.getString(R.string.strDepth)).toString().toLowerCase();

            MDProductFactory.Product sku = PhotoEditState.getInstance().findSku(item.product.width, item.product.height, item.product.variant);
            // Example: with three rows, row 0 reads as included, while rows 1 and 2 read as the
            // free-only text, the formatted price, then the more text.
            if (i == 0) {
                item.label = StringResources.getString(R.string.TXT_INCLUDED);
            } else {
                String priceText = PhotoEditState.getInstance().formatPrice(price, sku);
                item.label = TextUtils.concat(StringResources.getString(R.string.TXT_FREE_ONLY), " ", priceText, " ", StringResources.getString(R.string.TXT_MORE)).toString();
            }
        }
    }

    @Override
    public final void layoutPreviewInGroup(ViewGroup parent, OverlayTemplate overlayTemplate, int width, int height, int innerDepth) {
        super.layoutPreviewInGroup(parent, overlayTemplate, width, height, innerDepth);
    }

    @Override
    public final void trackView() {
        // Reports the view under the depth step's tracking name.
        McMenuTracker.trackMcMenuDesignDepthView("design_deluxe_canvas_depth");
    }

    @Override
    public final void updateQuantityState() {
        super.updateQuantityState();
    }

    @Override
    public final StaggeredRecyclerViewContainer createHeaderView() {
        // Full width, with height wrapping the content. recyclerContainer is created in onCreate,
        // so this must run after it.
        recyclerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return recyclerContainer;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.md_fragment_upsell_mcribdeluxe_depth;
    }

    @Override
    public final void updateButtonsEnabled() {
        super.updateButtonsEnabled();
    }

    @Override
    public final void proceedToCheckout() {
        // onSaveClicked runs first. The hide callback goes out only if the hosting activity
        // implements UpsellCallbacks.
        onSaveClicked();
        if(getActivity() instanceof UpsellCallbacks){
            ((UpsellCallbacks) getActivity()).onHide();
        }
    }


    @Override
    public final void refreshTemplate() {
        super.refreshTemplate();
    }


    @Override
    public final void onUpsellResult(boolean status) {

    }

    @Override
    public final void release(){

    }

    @Override
    public final void onItemSelected(MDProductFactory.Product sku) {
        PhotoEditState state = PhotoEditState.getInstance();
        ArrayList<MDProductFactory.Product> skuList;
        // With an empty skuMap the list stays null, and the method returns without touching
        // depthItems or the adapter.
        if (state.skuMap.isEmpty()) {
            skuList = null;
        } else {
            // every variant with the selected width and height, sorted
            skuList = new ArrayList<>();
            for (ArrayList<MDProductFactory.Product> variants : state.skuMap.values()) {
                for (MDProductFactory.Product candidate : variants) {
                    // Width and height match ignoring case and the variant is not checked, so each
                    // product of that size in any map entry is collected.
                    if (sku.width.equalsIgnoreCase(candidate.width) && sku.height.equalsIgnoreCase(candidate.height)) {
                        skuList.add(candidate);
                    }
                }
            }
            // Orders the collected products with PhotoEditState.SkuTypeComparator before the rows
            // are built.
            skuList.sort(new PhotoEditState.SkuTypeComparator());
        }
        if(skuList == null) return;
        // update deplth item_depth_list
        depthItems.clear();
        for (int i = 0; i < skuList.size(); i++) {
            MDProductFactory.Product item = skuList.get(i);

            String priceText = PhotoEditState.getInstance().getBasePriceText(item);
            String depthText = TextUtils.concat(item.depth, StringResources.getString(R.string.size_unit)).toString();
            // THICK products get the thick image and any other variant gets the thin one.
            int resId = item.variant == StrokeWidth.THICK ? R.drawable.img_mcrib_depth_item_thick : R.drawable.img_mcrib_depth_item_thin;

            PhotoEditState.getInstance().addSkuItem(depthItems, item, priceText, depthText, resId);
        }
        // Labels are rebuilt only after the list is refilled, so each new row gets its size text
        // and price label.
        refreshLabels(depthItems);
        // The adapter's own items list is cleared and refilled from depthItems rather than
        // replaced.
        adapter.items.clear();
        adapter.items.addAll(depthItems);
        adapter.notifyDataSetChanged();
        // update depth selection
        int selectedIndex =  adapter.selectedPosition;
        // Finds the row whose product sku equals the picked sku, ignoring case. Rows without a
        // product are skipped.
        for (int i = 0; i < depthItems.size(); i++) {
            DeluxeItem item = ((DeluxeItem) depthItems.get(i));
            if(item.product != null && sku.sku.equalsIgnoreCase(item.product.sku)){
                if(selectedIndex != i){
                    adapter.selectedPosition = i;
                    break;
                }
            }
        }
        // Redraws again so the moved selected position shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new OptionsAdapter(depthItems);
        // Taps go through a DispatchAdapter that holds this fragment and the code 29.
        adapter.listener = new DispatchAdapter(this, 29);

        recyclerContainer = new StaggeredRecyclerViewContainer(getContext());
        // The column count is taken from the list size at creation, and onItemSelected does not
        // set it again.
        recyclerContainer.setColumns(depthItems.size());
        recyclerContainer.setAdapter(adapter);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is kept in navigationView, the field the base class works with.
        navigationView = super.onCreateView(inflater, container, savedInstanceState);
        return navigationView;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Marks the fragment as shown before checking for a pending selection.
        onHiddenChanged(false);

        // hasLoadedTemplate is set in onUpsellDismissed. The first resume after a dismissal
        // finishes the selection once and then clears the flag.
        if(hasLoadedTemplate){
            finishSelection();

            hasLoadedTemplate = false;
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
        // Flags the next onResume to call finishSelection.
        hasLoadedTemplate = true;
    }
}
