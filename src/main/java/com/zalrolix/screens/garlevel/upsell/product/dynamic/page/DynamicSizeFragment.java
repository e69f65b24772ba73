/*
 * Shows a read-only preview of a dynamic design above a horizontal list of the sizes of its
 * product, and lets the user switch the design to another size. The design is looked up by
 * templateId in DynamicItemManager on each bind, preview and size change. The sizes list and
 * selectedSizeIndex are shared with SizeAdapter, which reads them directly. Because the preview
 * needs the measured size of the content area, it is built through scheduleLayoutRefresh.
 * Continuing asks the activity's design fragment to save before the activity moves on.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import apiclient.ApiClient;
import app.cart.dynamic.DynamicItemManager;
import app.designer.AppSettings;
import app.dispatch2.TaggedCallback;
import app.galnovio.SizeBannerCallback;
import app.garlevel.clicks.ViewClickDispatcher;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductItem;
import app.upsell4.UpsellManager;
import overlay.template.OverlayTemplate;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.QuadaVik;

/**
 * Size page of a dynamic design: the design and the list of sizes of its product. Choosing a size
 * gives the design that size's product; continuing saves the design and goes on to checkout.
 */
public class DynamicSizeFragment extends MDBaseDesignFragment {
    /**
     * Key of the DynamicItem in DynamicItemManager; onCreateView already reads it, so it should be
     * set before the view is created.
     */
    public String templateId;
    /**
     * Set only when the attached context is an MDUpsellTemplateActivity; otherwise it stays null
     * and onContinue does nothing.
     */
    public MDUpsellTemplateActivity upsellActivity;

    public RelativeLayout bannerLayout;
    public ImageView bannerImage;
    public FrameLayout contentLayout;
    public QuadaVik quadaVik;
    public RecyclerView sizeList;
    public Button purchaseButton;
    public SizeAdapter sizeAdapter;
    /**
     * SizeAdapter reads this list for its count and rows, so each change must be followed by
     * notifyDataSetChanged.
     */
    public final List<ProductItem> sizes = new ArrayList<>();
    /**
     * -1 means no size is selected; isSizeValid and onSaveClicked depend on this.
     */
    public int selectedSizeIndex = -1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MDUpsellTemplateActivity) {
            upsellActivity = (MDUpsellTemplateActivity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_dynamic_size, container, false);
        bannerLayout = navigationView.findViewById(R.id.banner_layout);
        bannerImage = navigationView.findViewById(R.id.image_banner);
        contentLayout = navigationView.findViewById(R.id.layout_content);
        sizeList = navigationView.findViewById(R.id.recycler_view);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        // Created once and reused; setupPreview detaches it and adds it again on each refresh.
        quadaVik = new QuadaVik(requireContext());
        sizeAdapter = new SizeAdapter(this);
        sizeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        sizeList.setAdapter(sizeAdapter);
        purchaseButton.setOnClickListener(new ViewClickDispatcher(this, 4));
        bindSizes();
        loadBanner();
        return navigationView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // navigationView is null until onCreateView runs, and the views this uses are not bound
        // before then; rebinding on show picks up changes made to the item while hidden.
        if (!hidden && navigationView != null) {
            bindSizes();
            scheduleLayoutRefresh();
        }
    }

    /** The sizes of the design's product, with the design's own size selected. */
    public final void bindSizes() {
        DynamicItem item = DynamicItemManager.getInstance().getItem(templateId);
        MDProductFactory.Product product = item != null ? item.getSkuInfo() : null;
        // If the item is missing, the previous productInfo is kept, not cleared.
        if (product != null) {
            productInfo = product;
        }
        sizes.clear();
        selectedSizeIndex = -1;
        if (productInfo != null) {
            // The filtered sizes are preferred; only when that list is empty are all sizeItems
            // shown.
            sizes.addAll(productInfo.filteredSizeItems.isEmpty() ? productInfo.sizeItems : productInfo.filteredSizeItems);
            for (int i = 0; i < sizes.size(); i++) {
                // The loop does not break, so if several sizes share the design's productId the
                // last one is selected.
                if (TextUtils.equals(sizes.get(i).productId, productInfo.productId)) {
                    selectedSizeIndex = i;
                }
            }
        }
        // The adapter keeps its own copy of the selection for highlighting rows.
        sizeAdapter.selectedPosition = selectedSizeIndex;
        sizeAdapter.notifyDataSetChanged();
    }

    public final void loadBanner() {
        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        // With no banner the row is hidden, and the preview is laid out again because the content
        // area can grow.
        if (group == null || TextUtils.isEmpty(group.banner)) {
            bannerLayout.setVisibility(View.GONE);
            scheduleLayoutRefresh();
            return;
        }
        MDBaseUpsellFragment.initBannerTopMargin(group, bannerImage);
        String url = group.banner;
        // Urls ending in jpg, jpeg or png load straight into bannerImage; any other url is fetched
        // as JSON and handled by SizeBannerCallback.
        if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
            MDResourceHelper.getInstance().loadImage(url, bannerImage, new TaggedCallback(this, 0));
        } else {
            ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(url), new SizeBannerCallback(this));
        }
    }

    /** Lays the preview out again once the page has its size, e.g. after the banner. */
    public final void scheduleLayoutRefresh() {
        // Posting defers the read until after layout; before that the width can be 0, and
        // setupPreview then returns without building anything.
        contentLayout.post(() -> setupPreview(contentLayout.getWidth(), contentLayout.getHeight()));
    }

    /** The design, read-only, as large as fits the content area. */
    public final void setupPreview(int width, int height) {
        DynamicItem item = DynamicItemManager.getInstance().getItem(templateId);
        if (item == null || item.getLayout() == null || getContext() == null || width <= 0) {
            return;
        }
        // The preview is square: 1080 by 900 gives 900, and a height of 0 falls back to the width.
        int size = height > 0 ? Math.min(width, height) : width;
        // quadaVik must be removed from its parent before addView, which throws if the child
        // already has a parent; clearing it also drops slots from the last build.
        contentLayout.removeAllViews();
        quadaVik.removeAllViews();
        contentLayout.addView(quadaVik, new FrameLayout.LayoutParams(size, size));
        DynamicFragment.initItemSlots(quadaVik, getContext(), item,
                DynamicFragment.buildViewParams(item, DynamicFragment.getOverlayElement(item), size, size),
                new QuadaVik.PcuFlags(false, true, false, false), null);
    }

    /** A size row was tapped: the design takes that size's product. */
    public final void selectSize(int index) {
        // Also catches RecyclerView.NO_POSITION (-1) from a row clicked while its position is
        // unknown.
        if (index < 0 || index >= sizes.size()) {
            return;
        }
        selectedSizeIndex = index;
        sizeAdapter.selectedPosition = index;
        sizeAdapter.notifyDataSetChanged();
        ProductItem size = sizes.get(index);
        // If no product is found, or the item is missing, only the highlight changes and the
        // design keeps its old SKU.
        MDProductFactory.Product product = MDProductFactory.getInstance().findProductInSelection(size.productId);
        DynamicItem item = DynamicItemManager.getInstance().getItem(templateId);
        if (product != null && item != null) {
            // The quantity is at least 1, so a stored 0 becomes 1.
            int quantity = Math.max(item.getSelectedQuantity(), 1);
            productInfo = product;
            item.setSkuKey(product.sku);
            item.setQuantity(quantity);
            AppSettings.getInstance().setCurrentSku(product.sku);
        }
        // The preview is refreshed even when the product did not change.
        scheduleLayoutRefresh();
    }

    public final boolean isSizeValid() {
        // Also false after bindSizes cleared the list and found no match.
        return selectedSizeIndex >= 0 && selectedSizeIndex < sizes.size();
    }

    /** Continue: the designer saves the design, then the flow goes on to checkout. */
    public final void onContinue() {
        if (upsellActivity == null) {
            return;
        }
        MDBaseDesignFragment designFragment = upsellActivity.designFragment;
        // A null design fragment means there is nothing to save. Otherwise the flow moves on only
        // if onSaveClicked returns true; when that fragment is this page, a size must be selected.
        if (designFragment == null || designFragment.onSaveClicked()) {
            upsellActivity.onContinue();
        }
    }

    @Override
    public boolean onSaveClicked() {
        // Saving on this page only checks that a size is selected.
        return isSizeValid();
    }

    @Override
    public void layoutPreviewInGroup(ViewGroup parent, OverlayTemplate overlayTemplate, int id, int previewWidth, int previewHeight) {
        // Only the preview dimensions are used; the parent, template and id are ignored.
        setupPreview(previewWidth, previewHeight);
    }

    /**
     * Left empty; this page builds its preview in setupPreview instead of applying bitmaps to
     * slots.
     */
    @Override
    public void applyBitmapToTemplate(MDProductFactory.Product designInfo, Bitmap bitmap, ViewGroup slotLayout,
                                      ViewGroup.LayoutParams layoutParams, ImageTouchView imageView, boolean hideProgress) {
    }

    /**
     * selectedPosition is set by the fragment in bindSizes and selectSize; the adapter never
     * changes it.
     */
    public static final class SizeAdapter extends RecyclerView.Adapter<SizeViewHolder> {
        public final DynamicSizeFragment fragment;
        public int selectedPosition = -1;

        public SizeAdapter(DynamicSizeFragment fragment) {
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public SizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView title = new TextView(parent.getContext());
            // The padding is in raw pixels, not dp.
            title.setPadding(24, 16, 24, 16);
            return new SizeViewHolder(title, fragment);
        }

        @Override
        public void onBindViewHolder(@NonNull SizeViewHolder holder, int position) {
            ProductItem size = fragment.sizes.get(position);
            // The size title is shown when present, otherwise the product title.
            holder.title.setText(!TextUtils.isEmpty(size.sizeTitle) ? size.sizeTitle : size.title);
            holder.itemView.setSelected(position == selectedPosition);
            // The position is read when the row is clicked, not when it is bound, so it stays
            // right after the list changes.
            holder.itemView.setOnClickListener(v -> fragment.selectSize(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return fragment.sizes.size();
        }
    }

    public static final class SizeViewHolder extends RecyclerView.ViewHolder {
        public final DynamicSizeFragment fragment;
        public final TextView title;

        /**
         * The row view is the TextView itself, so title and itemView are the same object.
         */
        public SizeViewHolder(TextView itemView, DynamicSizeFragment fragment) {
            super(itemView);
            this.fragment = fragment;
            this.title = itemView;
        }
    }
}
