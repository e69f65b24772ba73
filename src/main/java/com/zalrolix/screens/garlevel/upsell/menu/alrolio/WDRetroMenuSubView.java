/*
 * Shows three retro switches (date, location and apply-all), loaded from the cart item for the
 * current selection. Date and location can be used only when the item has text for them. Otherwise
 * they are unchecked and disabled, and an overlay on each shows a toast when clicked.
 * setRetroMenuListener loads the state with each switch's listener detached, then attaches
 * SelectSizeCheckListener, ShowLocationCheckListener and ApplyAllCheckListener, so loading fires
 * none of them.
 */
package com.zalrolix.screens.garlevel.upsell.menu.alrolio;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;
import android.widget.Toast;


import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;

import app.upsell.support.ApplyAllCheckListener;
import app.upsell.support.RetroMenuListener;
import app.upsell.support.SelectSizeCheckListener;
import app.upsell.support.ShowLocationCheckListener;

public class WDRetroMenuSubView extends WDBaseAlroLioSubView {
	public FrameLayout dateNotAvailableView;
	public SwitchCompat dateSwitch;
	public SwitchCompat applyAllSwitch;
	public SwitchCompat locationSwitch;
	public FrameLayout locationNotAvailableView;
	public RetroMenuListener retroListener;

	public WDRetroMenuSubView(final Context context) {
		super(context);

		// The layout is inflated with attachToRoot true, so the returned root is this view and the
		// lookups below search its children.
		View rootView = inflater.inflate(R.layout.md_menu_retro_toggle, this, true);
		locationNotAvailableView = rootView.findViewById(R.id.location_not_available);
		dateNotAvailableView = rootView.findViewById(R.id.date_not_available);
		locationSwitch = rootView.findViewById(R.id.retro_switcher_location);
		dateSwitch = rootView.findViewById(R.id.retro_switcher_date);
		applyAllSwitch = rootView.findViewById(R.id.retro_switcher_apply_all);
		
		// The overlays are visible only while their switch is disabled, so these toasts explain
		// why the switch cannot be used.
		locationNotAvailableView.setOnClickListener(v -> Toast.makeText(context, R.string.retro_location_not_available, Toast.LENGTH_SHORT).show());
		dateNotAvailableView.setOnClickListener(v -> Toast.makeText(context, R.string.retro_date_not_available, Toast.LENGTH_SHORT).show());
		// setRetroMenuListener sets this listener again after loading the item's state.
		dateSwitch.setOnCheckedChangeListener(new SelectSizeCheckListener(this));
	}

	/**
	 * The apply-all listener stays attached here, so a change fires ApplyAllCheckListener once
	 * setRetroMenuListener has installed it; before that, apply-all has no listener.
	 */
	public void setRetroApplyAllChecked(boolean checked) {
		this.applyAllSwitch.setChecked(checked);
	}

	public void setRetroMenuListener(final RetroMenuListener listener) {
		this.retroListener = listener;
		
		// The listener must be a SelectSizeActivity.RetroMenuListener, or this cast throws. When no
		// cart item is found, every switch is unchecked, date and location are disabled, and both
		// "not available" views are shown.
		final Cart.CartItem item = SelectSizeActivity.findCartItem(((SelectSizeActivity.RetroMenuListener)listener).selectSizeActivity.currentSelection);
		// All flags start false, which is the state kept when no item is found.
		boolean shouldEnableDate = false;
		boolean checkDate = false;
		boolean shouldEnableLocation = false;
		boolean checkLocation = false;
		boolean checkApplyAll = false;
		if (item != null) {
			// Null or empty date text leaves date disabled; otherwise the switch follows
			// item.showDate.
			if (!TextUtils.isEmpty(SelectSizeActivity.getDateText(item))) {
				checkDate = item.showDate;
				shouldEnableDate = true;
			}
			final String locationText = item.getLocationText();
			if (!TextUtils.isEmpty(locationText)) {
				checkLocation = item.showLocation;
				shouldEnableLocation = true;
			}
			// Apply-all is read from the item whether or not any date or location text exists.
			checkApplyAll = item.applyAllRetro;
		}

		dateSwitch.setOnCheckedChangeListener(null);
		if (shouldEnableDate) {
			dateSwitch.setEnabled(true);
			dateSwitch.setChecked(checkDate);
			dateNotAvailableView.setVisibility(View.GONE);
		}
		else {
			// A disabled date switch is forced unchecked even if item.showDate is true.
			dateSwitch.setEnabled(false);
			dateSwitch.setChecked(false);
			dateNotAvailableView.setVisibility(View.VISIBLE);
		}
		dateSwitch.setOnCheckedChangeListener(new SelectSizeCheckListener(this));

		locationSwitch.setOnCheckedChangeListener(null);
		if (shouldEnableLocation) {
			locationSwitch.setEnabled(true);
			locationSwitch.setChecked(checkLocation);
			locationNotAvailableView.setVisibility(View.GONE);
		}
		else {
			locationSwitch.setEnabled(false);
			locationSwitch.setChecked(false);
			locationNotAvailableView.setVisibility(View.VISIBLE);
		}
		locationSwitch.setOnCheckedChangeListener(new ShowLocationCheckListener(this));

		// Apply-all is never disabled; only its checked state is loaded.
		applyAllSwitch.setOnCheckedChangeListener(null);
		applyAllSwitch.setChecked(checkApplyAll);
		applyAllSwitch.setOnCheckedChangeListener(new ApplyAllCheckListener(this));
	}
}
