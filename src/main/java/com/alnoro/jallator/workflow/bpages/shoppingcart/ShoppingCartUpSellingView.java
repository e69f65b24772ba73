/*
 * Shows a cart's upsell items as checkbox rows grouped under headers, and keeps the Cart
 * singleton's selected upsell ids and shipping method in line with those checkboxes. refresh walks
 * cart.upsellingsArray and calls bindItem for each visible item. bindItem makes a header for any
 * group not seen yet in this pass, then creates or reattaches the item's row, and bindItemView
 * fills in the row's texts, price, dividers and checkbox listener. Ticking a box writes the change
 * to Cart, unticks the other items in its group, runs syncCartSelections and then tells the
 * listener. The public cart field must be set before refresh runs or any box is toggled, and the
 * methods share itemViews and groupViews.
 */
package com.alnoro.jallator.workflow.bpages.shoppingcart;

import app.display.ScreenUtils;
import app.colors.ColorUtils;
import app.common.AppLog;
import app.analytics.tracking.LocaleHelper;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import app.analytics4.PageSetup;
import com.alnoro.jallator.tools.InfoDialogBase;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary.UpSellingCell;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShoppingCartUpSellingView extends LinearLayout {

	/**
	 * Child of the inflated layout that receives every header and row; it stays null if inflation
	 * throws.
	 */
	private LinearLayout container;
	Context context;
	/**
	 * Optional callback; every call site checks it for null first.
	 */
	public UpSellListener listener = null;
	/**
	 * Read by refresh, by the bind code and by each checkbox handler, so it has to be assigned
	 * before any of them run.
	 */
	public CartSummary cart;
    /**
     * Fallback text colour for every label whose hex colour string on the item is empty.
     */
    public int defaultTextColor;

    /**
     * Rows keyed by upsell key; they outlive refreshes, and their keys are the set that
     * syncCartSelections reports to Cart.
     */
    private HashMap<String, LinearLayout> itemViews = new HashMap<String, LinearLayout>();
	/**
	 * Headers keyed by group. Each refresh empties this map, so a group gets one header per pass,
	 * placed before its first visible item.
	 */
	private HashMap<String, LinearLayout> groupViews = new HashMap<String, LinearLayout>();
	private boolean isLastGroupItem = false;
	
	
	public ShoppingCartUpSellingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public ShoppingCartUpSellingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	/**
	 * Swallows any exception so that building the view never fails; a failed inflation only leaves
	 * container unset.
	 */
	protected void initialize(Context context){
		try {
			this.context = context;
			inflateLayout(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void inflateLayout(Context context) {
		try {
			LayoutInflater linflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with this as the parent attaches the layout as a child of this view.
			linflater.inflate(R.layout.common_upselling_linearlayout, this);
			container = findViewById(R.id.upsellings_container);
		} catch (Exception ex) {
			AppLog.error(ex.toString());
		}
	}
	

	
	/**
	 * Only the checkboxes become unclickable. Each row keeps its own click listener, which calls
	 * setChecked directly, so tapping a row still toggles its item.
	 */
	public void disableUpsellClicks(){
		if(itemViews != null && itemViews.size() > 0){
			for (LinearLayout root : itemViews.values()) {
				CompoundButton chkBox = root.findViewById(R.id.chkUpsell);
				chkBox.setClickable(false);
			}
		}
	}
	
	/**
	 * Locks rows and checkboxes together. A later refresh rebinds each row and sets both back from
	 * the item's enabled flag, which undoes the lock.
	 */
	public void setUpsellsLocked(boolean locked){
		if(itemViews != null && itemViews.size() > 0){
			for(LinearLayout root: itemViews.values()){
				CompoundButton chkBox = root.findViewById(R.id.chkUpsell);
				chkBox.setClickable(!locked);
				root.setClickable(!locked);
			}
		}		
	}
	
	/**
	 * Rebuilds the list from cart.upsellingsArray. Group headers are always thrown away and recreated,
	 * while item views are kept by code and only reattached, so a refresh keeps existing checkbox
	 * views but re-adds everything at the end of the container in list order. If cart.upsellingsArray is
	 * null, the views stay as they are and only the cart is synced.
	 */
	public void refresh() {
		try {
			
			// With no array nothing is rebuilt, but the selections are still synced below.
			if (cart.upsellingsArray == null) {
				
			} else {
				
				// Iterates over a copy of the keys because entries are removed from the map inside
				// the loop.
				ArrayList<String> keys = new ArrayList<String>(groupViews.keySet());
				
				for (String key : keys) {
					try {
						if (groupViews.containsKey(key)) {
							
							View groupView = groupViews.get(key);
							
							if( groupView != null && groupView.getParent() != null ){
								ViewGroup parentViewGroup = (ViewGroup) groupView.getParent();
								parentViewGroup.removeView(groupView);
							}							
							groupViews.remove(key);
						}
					} catch (Exception ex) {
						AppLog.error(ex.toString());
					}
				}
				
				// Starts by treating every existing row as stale, and each visible item that gets
				// bound is struck off. Example: rows a, b and c with only a and c visible leaves b
				// to be removed.
				ArrayList<String> itemsToRemove = new ArrayList<String>(itemViews.keySet());
				
				
				// Headers were cleared first, so bindItem recreates each group's header just
				// before that group's first visible item. If a group's items are not next to each
				// other, only the first run gets a header.
				for ( int i=0; i< cart.upsellingsArray.size(); i++) {
					UpSellingCell upsell = cart.upsellingsArray.get(i);
					
					if(upsell.isVisible){
						PageSetup.setUserToggleShown(true);
						// True only when this upsell is the last entry of cart.upsellingsArray.
						// bindItemView reads it to hide the bottom divider of the final item.
						if( i == cart.upsellingsArray.size() - 1 ){
							isLastGroupItem = true;
						} else {
							isLastGroupItem = false;							
						}
							
						bindItem(upsell);
						// Invisible items are never struck off, so their old rows are removed
						// below along with rows for keys that have left the array.
						itemsToRemove.remove(upsell.key);
						
					}
				}
				
				for (String itemKey : itemsToRemove) {
					try {
						if (itemViews.containsKey(itemKey)) {
							
							View itemView = itemViews.get(itemKey);
							
							if( itemView != null && itemView.getParent() != null ){
								ViewGroup parentViewGroup = (ViewGroup) itemView.getParent();
								parentViewGroup.removeView(itemView);
							}
							
							itemViews.remove(itemKey);
						}
					} catch (Exception ex) {
						
					}
				}	
			}
			// Runs on both paths, so Cart always matches the checkboxes that are currently kept.
			syncCartSelections();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * The header is created before the row so that it sits above the row in the container.
	 */
	private void bindItem( UpSellingCell upsell ){
		if( itemViews == null ){
			return;
		}
		boolean isNewGroup = false;
		if( groupViews.get(upsell.group) == null ){
			createGroupHeader(upsell);
			isNewGroup = true;
		}
		
		// A reused row is detached and appended again so that the container order follows the
		// array. The isNewGroup margin tweak applies only to new rows.
		if( itemViews.containsKey(upsell.key) ) {
			
			LinearLayout itemView =  itemViews.get(upsell.key);
			if (itemView != null) {
				if( itemView.getParent() != null) {
					ViewGroup parent = (ViewGroup) itemView.getParent();
					parent.removeView(itemView);					
				}
				container.addView(itemView);
				bindItemView( itemView, upsell );
			}	
			
		} else {			
			createItemView(upsell, isNewGroup);			
		}
	}
	
	private void createItemView(UpSellingCell item, boolean isFirstOfGroup) {
		LayoutInflater linflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent and added by hand below.
		LinearLayout root = (LinearLayout)linflater.inflate(R.layout.upsell_item_switch_view_b, null);
		// The first row of a new group gets a full-width top divider because its left margin is
		// set to zero.
		if(isFirstOfGroup){
			View topLine = root.findViewById(R.id.super_line);
			if( topLine != null ){
				LayoutParams params = (LayoutParams)topLine.getLayoutParams();
				if (params != null){
					params.leftMargin = ScreenUtils.dipToPixels(0);
				}
				topLine.setLayoutParams(params);	
			}
		}
		container.addView(root);
		// Registered before binding, because the checkbox handler and syncCartSelections look rows
		// up by key.
		itemViews.put( item.key, root);
		bindItemView( root , item );
	}
	
	private void createGroupHeader(UpSellingCell item) {
		LayoutInflater linflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout root = (LinearLayout)linflater.inflate(R.layout.upsell_group_header_b, null);
		TextView headerText = root.findViewById(R.id.text_shipping_options);
		View header = root.findViewById(R.id.divier_rush_service_top);
		// An empty group name hides the header text but keeps the header view.
		if (android.text.TextUtils.isEmpty(item.groupName)){
			headerText.setVisibility(View.GONE);
		} else {
			headerText.setVisibility(View.VISIBLE);
			headerText.setText(item.groupName);
		}
		// shipping own styled section
		if (android.text.TextUtils.equals(item.group, "shipping" )){
			((MarginLayoutParams)header.getLayoutParams()).topMargin = ((MarginLayoutParams)header.getLayoutParams()).topMargin;
		}
		container.addView(root);
		// Stored under the item's group, so the group's later items in the same pass find it and
		// skip creating another.
		groupViews.put(item.group, root);
	}
	
	private void bindItemView( LinearLayout root, UpSellingCell groupItem) {
		if (root == null) {
			return;
		}
		// The row's click handler only acts when a tag is present; flipping the checkbox there
		// fires the checkbox listener set below.
		root.setTag(groupItem);
		root.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CompoundButton upsellChk = v.findViewById(R.id.chkUpsell);
				if (v.getTag() != null) {
					boolean bChecked = upsellChk.isChecked();
					if (bChecked) {
						upsellChk.setChecked(false);
					} else {
						upsellChk.setChecked(true);
					}
				}
			}
		});

		LinearLayout rlUpsell = root.findViewById(R.id.upsell_relative);
		// A layout without this container gets only its clickability set. The price, the checkbox
		// listener and the dividers are skipped.
		if (rlUpsell == null){
			root.setClickable(groupItem.enabled);
			return;
		}

		TextView tvFreeFlag = root.findViewById(R.id.text_free_flag);
		tvFreeFlag.setVisibility((groupItem.isNew)?View.VISIBLE:View.GONE);

		((TextView) root.findViewById(R.id.txtUpsellTitle )).setText(groupItem.title);
		final TextView desc = root.findViewById(R.id.txtUpsellDesc);
		desc.setText(groupItem.discount);
		TextView price = root.findViewById(R.id.txtUpsellPrice);
		// A reused row may still carry the strike-through from an earlier bind, so the flag is
		// cleared before the branches below decide.
		if((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
			price.setPaintFlags(price.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
		}
		// an original price is shown struck through
		if (!TextUtils.isEmpty(groupItem.amountOriTxt)){
			price.setText(groupItem.amountOriTxt);
			price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			price.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(groupItem.amountOriTxtColor)) {
				price.setTextColor(ColorUtils.colorWithHexString(groupItem.amountOriTxtColor));
			} else {
				price.setTextColor(this.defaultTextColor);
			}
			// In the struck-price case the free flag shows amountTxt, or a fixed string when
			// amountTxt is empty, next to the old price.
			if (!TextUtils.isEmpty(groupItem.amountTxt)){
				tvFreeFlag.setText(groupItem.amountTxt);
				tvFreeFlag.setVisibility(View.VISIBLE);
			} else {
				tvFreeFlag.setText(R.string.TXT_RUSH_SERVICE_NEW);
			}
			if (!TextUtils.isEmpty(groupItem.priceColor)) {
				tvFreeFlag.setTextColor(ColorUtils.colorWithHexString(groupItem.priceColor));
			} else {
				tvFreeFlag.setTextColor(this.defaultTextColor);
			}
		} else {
			// Price text priority: amountTxt, then hidden for NaN or infinite, then the localized
			// free text for values below 0.001 (negatives included), then the formatted price. The
			// formatted price loses its first ".00", so "5.00" becomes "5".
			price.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(groupItem.amountTxt)){
				price.setText(groupItem.amountTxt);
				price.setVisibility(View.VISIBLE);				
				// Bold only when amountTxt equals the localized free text, ignoring case.
				if(groupItem.amountTxt.equalsIgnoreCase(LocaleHelper.getString(R.string.free))){															
					price.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					price.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			} else if ( Float.isNaN((float) groupItem.price)||(Float.isInfinite((float) groupItem.price))) {
				price.setVisibility(View.INVISIBLE);
			} else if ((float)groupItem.price < 0.001f) {											
				price.setText(LocaleHelper.getString(R.string.free));														
				price.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else {
				if (!android.text.TextUtils.isEmpty(groupItem.priceDescription)) {
					price.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					if (isShippingItem(groupItem)){
						price.setText(groupItem.priceDescription + LocaleHelper.getRegionPrice((float)groupItem.price).replaceFirst("\\.00", ""));
					} else {
						price.setText(groupItem.priceDescription + LocaleHelper.getRegionPrice((float)groupItem.price).replaceFirst("\\.00", ""));	
					}
				} else {
					price.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					if (isShippingItem(groupItem)){
						price.setText(String.format(LocaleHelper.getString(R.string.price_only), LocaleHelper.getRegionPrice((float)groupItem.price).replaceFirst("\\.00", "")));
					} else {
						price.setText(String.format(LocaleHelper.getString(R.string.price_add), LocaleHelper.getRegionPrice((float)groupItem.price)).replaceFirst("\\.00", ""));
					}
				}
			}
			if (!TextUtils.isEmpty(groupItem.priceColor)) {
				price.setTextColor(ColorUtils.colorWithHexString(groupItem.priceColor));
			} else {
				price.setTextColor(this.defaultTextColor);
			}
		}		
		CompoundButton upsellCheckBox = root.findViewById(R.id.chkUpsell);
		// The listener is detached before setChecked so that rebinding does not run the toggle
		// logic or write to Cart.
		upsellCheckBox.setOnCheckedChangeListener(null);
		upsellCheckBox.setChecked(groupItem.selected);
		// The key stored here is what the handler reads back to find the item.
		upsellCheckBox.setTag(groupItem.key);
		upsellCheckBox.setClickable(groupItem.enabled);
		upsellCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Cart is updated for the toggled key before the group and sync logic run.
				String code = buttonView.getTag().toString();
				Cart.getInstance().setUpsellBoxChecked(code, isChecked);

				
				UpSellingCell upsell = cart.getUpsellItem(code);
				
				// Shipping items also switch the cart's shipping option directly. Only checking
				// one reports onUpSellAdded with the cart type.
				if (isShippingItem(upsell)) {
					
					if (isChecked) {
						
						setCartSelected();
						
						if (ShoppingCartUpSellingView.this.listener != null) {
							
							ShoppingCartUpSellingView.this.listener.onUpSellAdded(cart.cartType);
						}							
					} else {
						setCartDeselected();
					}						
				} 
				
				// only one item of a group may be selected at a time
				if (upsell != null && !TextUtils.isEmpty(upsell.group) && isChecked)	{
					ArrayList<UpSellingCell> groupList = cart.getGroupedUpsellItems(upsell.group);
					for (UpSellingCell sibling : groupList){						
						if(!sibling.key.equals(code)&&itemViews.containsKey(sibling.key)){														
							View root = itemViews.get(sibling.key);
							if (root != null){
								CompoundButton chk = root.findViewById(R.id.chkUpsell);
								chk.setOnCheckedChangeListener(null);
								chk.setChecked(false);
								chk.setOnCheckedChangeListener(this);
								Cart.getInstance().setUpsellBoxChecked(sibling.key, false);
							}							
						}
					}
				}
				// Rebuilds the selected ids and the shipping method from all checkboxes, so the
				// result reflects every row, not just the one toggled here.
				syncCartSelections();
				
				// noNeedRecalculate picks the secondary callback instead of the primary one, and
				// both are passed false.
				if (upsell.noNeedRecalculate){
					if (ShoppingCartUpSellingView.this.listener != null){
						ShoppingCartUpSellingView.this.listener.onSecondaryToggled(false);
						
					}
				} else {
					if (ShoppingCartUpSellingView.this.listener != null){
						ShoppingCartUpSellingView.this.listener.onPrimaryToggled(false);
						
					}
				}
				
			}
		});
		if (!TextUtils.isEmpty(groupItem.descriptionColor)) {
			desc.setTextColor(ColorUtils.colorWithHexString(groupItem.descriptionColor));
		} else {
			desc.setTextColor(this.defaultTextColor);
		}
		
		
		// A non-empty alert message makes the description open a cancelable info dialog, which
		// requires the view's context to be an Activity.
		if (!TextUtils.isEmpty(groupItem.alertessage)){
			final String hint = groupItem.alertessage;
			desc.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					InfoDialogBase dialog = new InfoDialogBase((Activity) context) {
						
						@Override
						protected String getMessage() {
							return hint;
						}
					};
					dialog.setCancelable(true);
					dialog.show();
				}
			});
		} else {
			// Clears any handler left from an earlier bind of this reused row.
			desc.setOnClickListener(null);
			desc.setClickable(false);
		}
		
		View bottomLine = root.findViewById(R.id.bottom_line);
		// Only the last item of a group gets a full-width bottom divider, and it stays hidden when
		// that item is also the array's last entry. Example: groups [x1, x2] and [y1] show the
		// divider under x2 only.
		ArrayList<UpSellingCell> groupList = cart.getGroupedUpsellItems(groupItem.group);
		if (groupList != null && groupList.indexOf(groupItem) == (groupList.size() -1)){
			LayoutParams  params = (LayoutParams)bottomLine.getLayoutParams();
			if (params != null){
				params.leftMargin = ScreenUtils.dipToPixels(0);
			}
			bottomLine.setLayoutParams(params);
			if (!isLastGroupItem){
				bottomLine.setVisibility(View.VISIBLE);
			} else {
				bottomLine.setVisibility(View.GONE);				
			}
		} else {
			bottomLine.setVisibility(View.GONE);
		}
		// The first item of a group always gets a full-width top divider, whether its row is new
		// or reused.
		if (groupList != null && groupList.indexOf(groupItem) == 0){
			View topLine = root.findViewById(R.id.super_line);
			LayoutParams  params = (LayoutParams)topLine.getLayoutParams();
			if (params != null){
				params.leftMargin = ScreenUtils.dipToPixels(0);
			}
			topLine.setLayoutParams(params);
		}
		// Done last so the row's clickability follows enabled even though setOnClickListener above
		// made the row clickable.
		root.setClickable(groupItem.enabled);
	}
	
	/**
	 * Clears Cart's ids and re-adds the key of each ticked row. The shipping method becomes
	 * express if any ticked row is in the shipping group and standard otherwise, and the current
	 * row keys are passed to retainUpsellingResults.
	 */
	private void syncCartSelections()	{
		Cart.getInstance().clearUpsellingIds();
		try {
			if (itemViews != null) {
				Boolean selected = false;
				for (String key : itemViews.keySet()){
					if (itemViews.get(key) != null){
						CompoundButton upsellCheckBox = (CompoundButton)itemViews.get(key).findViewById(R.id.chkUpsell);
						boolean bChecked = upsellCheckBox.isChecked();
						if (bChecked){
							Cart.getInstance().addUpsellingId(key);
						} 
						UpSellingCell item = cart.getUpsellItem(key);
						
						if  (isShippingItem(item) && bChecked)	
						{
							selected = true;
						}
					}
				}
				if (selected){
					setCartSelected();
				} else {
					setCartDeselected();
				}													
				Cart.getInstance().retainUpsellingResults(new HashSet<String>(itemViews.keySet()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setCartDeselected(){
		// Fixed method codes: standard here and express in setCartSelected.
		Cart.getInstance().setShippingMethod("stdship");
	}
	
	private void setCartSelected(){
		Cart.getInstance().setShippingMethod("expship");
	}
	
	/**
	 * Callbacks the toggle handler uses; see the handler for when each one fires.
	 */
	public interface UpSellListener {
		public void onPrimaryToggled( boolean shownningselcted);
		public void onSecondaryToggled( boolean shipingSelected);
		public void onUpSellAdded( int quantity );
	}
	
	/**
	 * Null-safe, so lookups of keys missing from cart count as not shipping.
	 */
	private boolean isShippingItem (UpSellingCell item) {
		if (item == null){
			return false;
		}
		return "shipping".equals(item.group);
	}
}
