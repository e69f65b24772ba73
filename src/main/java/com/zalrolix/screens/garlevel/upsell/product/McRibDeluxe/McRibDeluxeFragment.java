/*
 * Runs the first screen of the deluxe upsell: it picks the product to design, restores that
 * product's custom size and routes checkout. onCreate sets productInfo by matching the cart item's
 * first slot key against the current upsell's products, falling back to the first product. It then
 * reloads the saved size for that sku and clears the cart item's counts. proceedToCheckout reports
 * the size, then saves and hides under canvas deluxe, otherwise calls onShow or onReset2. onResume
 * and onUpsellDismissed share hasLoadedTemplate so a pending selection is finished on the next
 * resume under canvas deluxe.
 */
package com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import overlay.template.OverlayTemplate;
import app.photoedit.PhotoEditState;
import app.upsell5.UpsellCallbacks;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.views.StaggeredRecyclerViewContainer;

import java.util.List;

import solnovik.McMenuTracker;

public class McRibDeluxeFragment extends BaseDesignDeluxeFragment {

	/**
	 * Position in productList used when no slot key picks a product.
	 */
	public static final int DEFAULT_INDEX = 0;

	/**
	 * The current upsell's products, read when the view is created.
	 */
	public List<MDProductFactory.Product> productList;

	@Override
	public final void layoutPreviewInGroup(ViewGroup parent, OverlayTemplate overlayTemplate, int width, int height, int innerDepth) {
		super.layoutPreviewInGroup(parent, overlayTemplate, width, height, innerDepth);
	}


	@Override
	public final void trackView() {
		// Sends two view events, one without a name and one under this screen's tracking name.
		McMenuTracker.ampTrackMcMenuDesignView();
		McMenuTracker.trackMcMenuDesignView("design_deluxe_canvas");
	}

	/**
	 * Does nothing on this screen.
	 */
	@Override
	public final void skipStep() {

	}

	@Override
	public final void updateQuantityState() {
		super.updateQuantityState();
	}

	@Override
	public final StaggeredRecyclerViewContainer createHeaderView() {
		// No header view, unlike the depth and size steps.
		return null;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.md_fragment_upsell_mcribdeluxe;
	}

	@Override
	public final void updateButtonsEnabled() {
		super.updateButtonsEnabled();
	}

	@Override
	public final void proceedToCheckout() {
		if(getActivity() instanceof UpsellCallbacks) {
			((UpsellCallbacks) getActivity()).onSizeChanged(customSize);
		}

		// Under canvas deluxe, an activity whose isVisible is already true stops the flow here, so
		// save and hide run at most once while the flag stays true.
		if(PhotoEditState.getInstance().isCanvasDeluxe()){
			if(getActivity() instanceof MDBaseUpsellActivity){
				if(((MDBaseUpsellActivity) getActivity()).isVisible){
					return;
				}
			}
			onSaveClicked();

			if(getActivity() instanceof UpsellCallbacks) {
				((UpsellCallbacks) getActivity()).onHide();
			}
			// The flag is raised only after saving and hiding.
			if(getActivity() instanceof MDBaseUpsellActivity){
				((MDBaseUpsellActivity) getActivity()).isVisible = true;
			}
		}else {
			PhotoEditState state = PhotoEditState.getInstance();
			// Without canvas deluxe, a link whose depths hold one size each (ready: the size is
			// fixed) goes on to the depth step; otherwise the size step comes next.
			boolean isActive = state.isDeluxeActive() && state.ready;
			if(isActive){
				if(getActivity() instanceof UpsellCallbacks) {
					((UpsellCallbacks) getActivity()).onShow();
				}
			}else {
				if(getActivity() instanceof UpsellCallbacks) {
					((UpsellCallbacks) getActivity()).onReset2();
				}
			}
		}
	}


	@Override
	public final void refreshTemplate() {
		super.refreshTemplate();
	}



	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PhotoEditState state = PhotoEditState.getInstance();
		// The button is renamed to select size only when neither canvas deluxe nor deluxe
		// selection holds.
		boolean isActive = (state.isCanvasDeluxe() || (state.isDeluxeSelected()));
		if(!isActive){
			designButtonName = getString(R.string.TXT_BUTTON_NAME_SELECT_SIZE);
		}
		// Both the current upsell and its product list must exist, or productInfo is left
		// unchanged.
		if (UpsellManager.getInstance().currentUpsell != null && UpsellManager.getInstance().currentUpsell.products != null) {
			productList = UpsellManager.getInstance().currentUpsell.products;
			if (currentItem != null) {
				// The first slot key is matched against each product's sku and its vertical and
				// horizontal upgrade targets. Direct and vertical matches stop the scan. A
				// horizontal match does not, so a later product can still override it. With no
				// match, productInfo keeps its earlier value.
				List<String> types = currentItem.getSlotKeysByType(UpsellManager.getInstance().loadLastProductType());
				if(!types.isEmpty()){
					String value = types.get(0);
					for (MDProductFactory.Product product : productList) {
						if (TextUtils.equals(value, product.sku)) {
							productInfo = product;
							break;
						}
						if (product.verticalUpgrade != null){
							if (TextUtils.equals(value, product.verticalUpgrade.targetSku)) {
								// Upgrade matches resolve through findProductInSelection rather
								// than taking the iterated product.
								productInfo = MDProductFactory.getInstance().findProductInSelection(product.verticalUpgrade.targetSku);
								break;
							}
						}

						if (product.horizontalUpgrade != null){
							if (TextUtils.equals(value, product.horizontalUpgrade.targetSku)) {
								productInfo = MDProductFactory.getInstance().findProductInSelection(product.horizontalUpgrade.targetSku);
							}
						}
					}
				}else {
					// A cart item with no slot keys of the last product type falls back to the
					// first product.
					productInfo = productList.get(DEFAULT_INDEX);
				}
			}else {
				// With no cart item the first product is used, which needs a non-empty list.
				productInfo = productList.get(DEFAULT_INDEX);
			}
		}

		// Needs both a cart item and a product. A stored size for this sku replaces customSize;
		// otherwise customSize stays as it was.
		if (currentItem != null && productInfo != null) {
			MDPhotoEditHelper.MDImageMeta imageMeta = currentItem.getEditInfo(productInfo.sku);
			// restore customized size
			if(imageMeta != null && imageMeta.size != null){
				customSize = new SizeF(imageMeta.size.width, imageMeta.size.height);
			}
		}

		if (currentItem != null && productInfo != null) {
			// Runs after the size is restored: the count for this sku is removed, then all counts
			// are cleared.
			currentItem.removeCount(productInfo.sku);
			currentItem.clearCounts();
		}
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		navigationView = super.onCreateView(inflater, container, savedInstanceState);

		itemOverlay = navigationView.findViewById(R.id.rotate_layout);
		// Tapping the rotate_layout overlay calls refreshSizeTemplate.
		itemOverlay.setOnClickListener(v -> refreshSizeTemplate());


		return navigationView;
	}

	@Override
	public final void onResume() {

		// On canvas deluxe, currentItem and the hidden state are set before super.onResume runs.
		if(PhotoEditState.getInstance().isCanvasDeluxe()) {
			currentItem = UpsellManager.getInstance().getCurrentCartItem();
			onHiddenChanged(false);
			super.onResume();

			// The flag is consumed once, then cleared so later resumes skip finishSelection.
			if (hasLoadedTemplate) {
				finishSelection();

				hasLoadedTemplate = false;
			}
		} else {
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
	public final void onUpsellResult(boolean status) {

	}

	@Override
	public final void onUpsellDismissed(){
		super.onUpsellDismissed();
		// Flags a pending selection only under canvas deluxe, the case onResume checks.
		if(PhotoEditState.getInstance().isCanvasDeluxe()) {
			hasLoadedTemplate = true;
		}

		// currentItem is replaced only when the manager has a current one, so a null never overwrites
		// the held item.
		if(UpsellManager.getInstance().getCurrentCartItem() != null) {
			currentItem = UpsellManager.getInstance().getCurrentCartItem();
		}
	}

}
