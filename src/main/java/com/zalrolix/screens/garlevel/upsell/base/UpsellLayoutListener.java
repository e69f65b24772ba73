/*
 * One-shot global-layout callback that builds an overlay template for a size-selection slot once
 * its container is laid out, then styles the slot's background views by product type. It takes a
 * size from the current cart item's shape or saved edit size and picks a fixed or an upsell
 * template. It then hands the template to the fragment's layoutPreviewInGroup with the slot index.
 * Product types outside the listed ordinals leave the slot untouched.
 */
package com.zalrolix.screens.garlevel.upsell.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

import app.upsell4.UpsellManager;
import app.upsell4.ProductType;
import app.photoedit.PhotoEditState;
import overlay.template.OverlayTemplate;
import app.colors.BitmapUtils;
import app.core3.AppState;

public final class UpsellLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final MDBaseUpsellFragment.SelectSizeHolder holder;
	public final int index;

	public UpsellLayoutListener(MDBaseUpsellFragment.SelectSizeHolder holder, int index) {
		this.holder = holder;
		this.index = index;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onGlobalLayout() {

		if (holder.container == null) {
			return;
		}
		// Global layout fires on every layout pass, so removing the listener first makes the work
		// run once; with a null container nothing is removed.
		holder.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		// Any exception is printed and swallowed, so a failure part-way leaves the slot partly
		// styled.
		try {
			String productWxH = MDBaseUpsellFragment.templateId;
			// Only these product types (by enum ordinal) get a template slot.
			switch (holder.fragment.productType.ordinal()) {
			case 2:
			case 5:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 15:
			case 16:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 31:
				break;
			default:
				return;
			}

			// Without a current item, size stays null and the upsell template is built with a null
			// size.
			UpsellSizeCatalog.UpsellSizeDescription size = null;
			MDCart.MDCartItem item = holder.fragment.currentItem;
			if (item != null) {
				// The int overload turns the numbers into label strings: for "2*1" that is height
				// "2", width "1", with float sides 2 and 1.
				if (item.isSquare()) {
					size = UpsellSizeCatalog.createSizeDescription("1*1", 1, 1, 1, 1, 1, 105);
				} else if (holder.fragment.currentItem.isLandscape()) {
					size = UpsellSizeCatalog.createSizeDescription("2*1", 2, 2, 1, 2, 1, 105);
				} else {
					size = UpsellSizeCatalog.createSizeDescription("1*2", 2, 1, 2, 1, 2, 105);
				}
				MDPhotoEditHelper.MDImageMeta imageMeta = holder.fragment.currentItem.getEditInfo(holder.fragment.productInfo.sku);
				// A saved edit size overrides the shape guess; its raw values form the name and
				// their int-truncated values the labels.
				if (imageMeta != null  && imageMeta.size != null) {
					SizeF photoSize = imageMeta.size;
					size = UpsellSizeCatalog.createSizeDescription((photoSize.width + "*" + photoSize.height), 1, (int)photoSize.width, (int)photoSize.height, photoSize.width, photoSize.height, 105);
				}
			}

			OverlayTemplate template;
			// Ship canvas outside a deep-link deluxe flow uses the fragment's own template size;
			// every other case uses the current upsell's product type.
			if (holder.fragment.productType == ProductType.CANVAS_SHIP && !(PhotoEditState.getInstance().isDeeplinkDeluxe())) {
				template = OverlayTemplate.createTemplate(holder.fragment.getTemplateSize(), holder.fragment.productInfo, null);
			} else {
				template = OverlayTemplate.createUpsellTemplate(null, size, UpsellManager.getInstance().currentUpsell.productType);
			}
			holder.fragment.layoutPreviewInGroup(holder.container, template, holder.fragment.topMargin, holder.fragment.spacing, index);
			holder.container.findViewById(R.id.select_size_easel_bg).setVisibility(View.GONE);
			if (holder.fragment.productInfo != null) {
				if (holder.fragment.productType == ProductType.WOODENHEART) {
					// Make the image fill the background.
					holder.boxView.setPadding(0, 0, 0, 0);
					// Use light gray.
					holder.boxView.setBackgroundColor(Color.parseColor("#EEEEEE"));
				} else {
					holder.boxView.setBackgroundColor(Color.TRANSPARENT);
				}
				if (holder.fragment.productType != ProductType.TSHIRT) {
					holder.boxView.bringChildToFront(holder.container.findViewById(R.id.select_size_tshirt_bg));

					// Bringing add-photo forward after the tshirt overlay leaves it topmost.
					holder.boxView.bringChildToFront(holder.container.findViewById(R.id.select_size_add_photo_bg));
				}
				holder.container.findViewById(R.id.select_size_tshirt_bg).setVisibility(View.VISIBLE);

				// A plate with no cart item hides the overlay but keeps its layout space.
				if (holder.fragment.productType == ProductType.PLATE && UpsellManager.getInstance().getCurrentCartItem() == null) {
					holder.container.findViewById(R.id.select_size_tshirt_bg).setVisibility(View.INVISIBLE);
				}

				ImageView iv = holder.container.findViewById(R.id.select_size_add_photo_bg);
				// Every product type with product info gets the plate add-photo drawable here.
				BitmapUtils.setImageResource(AppState.getApplication(), iv, R.drawable.pcu_add_photo_plate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
