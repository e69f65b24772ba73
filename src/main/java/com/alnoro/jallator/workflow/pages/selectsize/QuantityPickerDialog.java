/*
 * Builds a quantity-picker dialog for one print size. It reads the maximum, size code, starting
 * quantity and optional discount ratio from the fragment arguments, and builds one price label for
 * each picker position. It then connects a number picker, increment and decrement buttons, and
 * confirm and cancel listeners. The current choice is stored in the arguments under "quantity".
 * The quantity field keeps the value read at creation, so setQuantity can compare the new choice
 * with it when it relabels the positive button. The arguments must be set before onCreateDialog
 * runs, because getArguments() is used without a null check.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SizeTypesHelper;
import app.math.DecimalUtils;
import app.photos2.CancelDialogListener;
import app.photos2.CancelOnClickListener;
import app.photos2.DecrementClickListener;
import app.photos2.IncrementClickListener;
import app.photos2.QuantityAddListener;
import app.photos2.QuantityAddedListener;
import app.photos2.QuantityConfirmListener;
import app.photos2.UpdateCallback;
import account.AccountManager;
import account.RemoteConfig;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class QuantityPickerDialog extends DialogFragment {
	/**
	 * Used both as the starting quantity and as the label text for picker position zero.
	 */
	public static final int ZERO_VALUE = 0;
	public AlertDialog dialog;
	public QuantityConfirmListener positiveListener;
	public CancelDialogListener negativeListener;
	public ImageButton incrementButton;
	public ImageButton decrementButton;
	public int maxCount;
	/**
	 * Holds the quantity read from the arguments in onCreateDialog; setQuantity compares new
	 * choices against it.
	 */
	public int quantity;
	/**
	 * Assigned only when the key is present; otherwise it stays 0.
	 */
	public int useQuantityRecord;
	public String sizeCode;
	/**
	 * Multiplier for the discounted price; any value below 1.0 switches the labels to a
	 * struck-through original price followed by the discounted price.
	 */
	public float discountRatio = 1.0f;

	/**
	 * One label per picker index; for wallet sizes, index j shows quantity j*4.
	 */
	public SpannableString[] displayedValues;

	public QuantityPickerDialog() {
		positiveListener = null;
		negativeListener = null;
		quantity = ZERO_VALUE;
	}

	/**
	 * The quantity is formatted into the message, and the Yes button hands both the picker dialog
	 * and the callback to QuantityAddListener; the picker dialog must be attached to an activity,
	 * because getActivity() and getString() are called on it.
	 */
	public static void showMultipleCopiesDialog(final QuantityPickerDialog dialog, final int quantity, final QuantityAddedListener callBack) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialog.getActivity());

		alertDialogBuilder.setTitle(dialog.getString(R.string.DLG_TITLE_MULTIPLE_COPIES));
		alertDialogBuilder.setMessage(String.format(dialog.getString(R.string.DLG_TEXT_MULTIPLE_COPIES), quantity));

		alertDialogBuilder.setPositiveButton(R.string.TXT_YES, new QuantityAddListener(dialog, callBack));
		alertDialogBuilder.setNegativeButton(R.string.TXT_NO, new CancelOnClickListener());

		AlertDialog addToCartDialog = alertDialogBuilder.create();
		addToCartDialog.show();
	}

	// changeValueByOne is not public, so it is invoked through reflection
	public static void changePickerValueByOne(QuantityPickerDialog dialog, FPNumberPicker picker, boolean increment) {
		// getDeclaredMethod searches only the runtime class of picker, not its superclasses; the
		// increment flag is passed straight to the invoked method.
		try {
			Method method = picker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
			method.setAccessible(true);
			method.invoke(picker, increment);
		} catch (Throwable t) {
			// reflection failures are ignored
		}
	}

	/**
	 * Returns 0 when the key was never stored.
	 */
	public final int getQuantity() {
		return getArguments().getInt("quantity");
	}

	/**
	 * Stores the value first, then relabels the positive button only if the button exists. Example
	 * with an original quantity of 3: a new value of 0 gives the remove label, 2 gives change, and
	 * 3 or 5 keep the add label.
	 */
	public final void setQuantity(int quantity) {
		getArguments().putInt("quantity", quantity);
		if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
			TextView buttonOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			String okName = LocaleHelper.getString(R.string.TXT_PAYMENT_METHOD_ADD);
			if (getQuantity() == 0) {
				okName = LocaleHelper.getString(R.string.str_remove);
			}
			else if ((getQuantity()) < this.quantity) {
				okName = LocaleHelper.getString(R.string.change);
			}

			buttonOk.setText(okName);
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Upper bound of the picker; for wallet sizes it counts copies, not picker steps.
		maxCount = args.getInt("max");
		sizeCode = args.getString("size");

		if (args.containsKey("useQuantityRecord")) {
			useQuantityRecord = args.getInt("useQuantityRecord");
		}
		if (args.containsKey("discountRatio")) {
			discountRatio = args.getFloat("discountRatio", 1.0f); 
		}

		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		final Activity activity = this.getActivity();
		dialog = alertDialogBuilder.create();
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.selectsize_quantity, null);

		// Captured before the setQuantity(1) call below, so it keeps the caller's original value,
		// possibly 0.
		quantity = getArguments().getInt("quantity");

		// add in the first 0 item (for zero prices)
		int count = 1;
		// Example: maxCount 10 gives 11 entries (0..10); a wallet size with maxCount 20 gives
		// 20/4+1 = 6 entries showing 0, 4, ... 20, and integer division drops any remainder.
		count += maxCount;
		if (UpsellSizeCatalog.isWalletType(sizeCode)) {
			count = maxCount / 4 + 1;
		}
		displayedValues = new SpannableString[count];
		
		final String FREE_TEXT = getResources().getString(R.string.TXT_FREE);
    	final float singlePrice = RemoteConfig.getSinglePrice(sizeCode);
		final int freeNumbers = RemoteConfig.getFreeNumbers(sizeCode, 10);
		final int freeCount = AccountManager.getFreeCount();
		final UpsellSizeCatalog.UpsellSizeDescription selectedSize = SizeTypesHelper.sharedController().getSelectedSize();
		// Free pricing needs this size to match the selected size and custom_argument+1 to be
		// within freeCount; e.g. 2+1 <= 3 qualifies. sizeCode must be non-null.
		final boolean useFreeCount = sizeCode.equals(selectedSize != null ? selectedSize.sizeName : "")
				&& (getArguments().getInt("custom_argument") + 1) <= freeCount;
		final boolean useDiscount = discountRatio < 1.0f;
		
		// The padding is narrower when a second, discounted price has to fit on the same label.
		String TOKEN = useDiscount ? "    " : "        ";
		
		// A value of 1 skips the free-pricing branch, so every item is priced in full.
		int force4x6paid = getArguments().getInt("force4x6Paid");
		

		// free items cannot exceed the remaining free count
		int maxFree = freeNumbers;
		// This leaves maxFree equal to min(freeNumbers, freeCount); e.g. 10 and 3 give 3.
		if(maxFree > freeCount){
			int minus = maxFree - freeCount;
			maxFree = maxFree - minus;
		}
			

		for (int j = 0; j < count; j++) {
			// Wallet sizes are picked in steps of four
			int item = j;
			if (UpsellSizeCatalog.isWalletType(sizeCode)) {
				item = j * 4;
			}
			// Single-digit quantities get two leading spaces so labels line up with two-digit
			// ones.
			SpannableStringBuilder sb = new SpannableStringBuilder((item < 10 ? "  " : "") + item);
			if(useFreeCount && force4x6paid != 1){
				float price = 0;
				// Only copies beyond maxFree are charged: maxFree 3, item 5 and singlePrice 0.5
				// give 2*0.5 = 1.0, while items up to 3 show the free text.
				if(item > maxFree){
					int paidCount = item - maxFree;
					price = paidCount * singlePrice;
				}
	        	
				if (price <= 0) {
					// The zero entry drops its padded number and shows just "0".
					if (item == 0) {
						sb.clear();
						sb.append(ZERO_VALUE + "");
					}
					else {
						sb.append("        ");
						sb.append(FREE_TEXT);
					}
				}
				else {
					String text = LocaleHelper.getRegionPrice(price);
					sb.append(TOKEN);
					sb.append(text);
					sb.append(TOKEN);
					if (useDiscount) {
						// Rounded to two decimals before formatting; e.g. a price of 1.0 at ratio
						// 0.8 shows 0.8.
						float discount = DecimalUtils.mathRound2Scale(price * discountRatio, 2);
						String discountText = LocaleHelper.getRegionPrice(discount);
						sb.append(discountText);
						sb.append(TOKEN);
						// Looks up where the original price text sits in the label so only that
						// part is struck through.
						int index = sb.toString().indexOf(text);
						sb.setSpan(new StrikethroughSpan(), index, index + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
				
			} else if (item == 0) {
				sb.clear();
				sb.append(ZERO_VALUE + "");
			}
			else {
				// Outside the free branch, every copy is charged: item 4 at 0.5 gives 2.0.
				float price = 0;
				price = item * singlePrice;
				String text = LocaleHelper.getRegionPrice(price);
				sb.append(TOKEN);
				sb.append(text);
				sb.append(TOKEN);
				if (useDiscount) {
					float discount = DecimalUtils.mathRound2Scale(price * discountRatio, 2);
					String discountText = LocaleHelper.getRegionPrice(discount);
					sb.append(discountText);
					sb.append(TOKEN);
					int index = sb.toString().indexOf(text);
					sb.setSpan(new StrikethroughSpan(), index, index + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			
			displayedValues[j] = SpannableString.valueOf(sb);
		}

		// now the views
		incrementButton = view.findViewById(R.id.increment);
		decrementButton = view.findViewById(R.id.decrement);
		final FPNumberPicker picker = view.findViewById(R.id.picker_price);
		picker.setDescendantFocusability(FPNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Picker values are indexes into displayedValues, so the range 0..max must match count-1.
		picker.setMinValue(0);
		if (UpsellSizeCatalog.isWalletType(sizeCode)) {
			// For wallet sizes, maxCount/4 equals count-1 from the label loop.
			picker.setMaxValue(maxCount / 4);
		}
		else {
			picker.setMaxValue(maxCount);
		}
		picker.setLongClickable(false);
		picker.setDisplayedValues(displayedValues);
		picker.setOnValueChangedListener(new QuantityPickerListener(this));
		picker.setLongClickable(false);
		// A starting quantity of 0 is raised to 1 in the arguments before the picker is
		// positioned.
		if (getQuantity() == 0) {
			// Always give one initial quantity
			setQuantity(1);
		}
		picker.setValue(getQuantity());

		incrementButton.setOnClickListener(new IncrementClickListener(this,	picker));

		decrementButton.setOnClickListener(new DecrementClickListener(this, picker));

		positiveListener = new QuantityConfirmListener(this);
		negativeListener = new CancelDialogListener();

		// The positive button starts with the add label; setQuantity relabels it later as the
		// choice changes.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, LocaleHelper.getString(R.string.TXT_PAYMENT_METHOD_ADD), positiveListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleHelper.getString(R.string.TXT_CANCEL), negativeListener);
		// The colors are applied on show because the button views are looked up only then, and
		// each is null-checked.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				TextView textView = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				if (textView != null)
					textView.setTextColor(ContextCompat.getColor(activity, R.color.clr_text_discount));
				textView = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				if (textView != null)
					textView.setTextColor(ContextCompat.getColor(activity, R.color.clr_text_discount));

			}
		});

		// Used below without a null check, so findSizeByName must find sizeCode.
		final UpsellSizeCatalog.UpsellSizeDescription description = SizeTypesHelper.sharedController().findSizeByName(sizeCode);
		// set custom message title view.
		LayoutInflater titleInflater = activity.getLayoutInflater();
		View titleView = titleInflater.inflate(R.layout.selectsize_quantity_cutomtitle, null);

		TextView textTitle = titleView.findViewById(R.id.view_text_title);
		if (textTitle != null) {
			String shortLabel = description.shortLabel;
			// Retro sizes append their mini label in parentheses to the title.
			if (UpsellSizeCatalog.isRetroType(sizeCode)) {
				shortLabel += " (" + description.miniLabel + ")";
			}
			
			textTitle.setText(String.format(LocaleHelper.getString(R.string.TXT_QUANTITY_PICKER_TITLE), shortLabel));
			// Tapping the title calls clearSelection for easel sizes and refreshItems for wallet
			// sizes; the host activity must implement UpdateCallback or the cast throws.
			textTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UpsellSizeCatalog.isEaselType(description.sizeName)) {
						UpdateCallback activity = (UpdateCallback) getActivity();
						if (activity != null) {
							activity.clearSelection();
						}
					}
					else if (UpsellSizeCatalog.isWalletType(description.sizeName)) {
						UpdateCallback activity = (UpdateCallback) getActivity();
						if (activity != null) {
							activity.refreshItems();
						}
					}
				}
			});
		}

		ImageButton imageInfo = titleView.findViewById(R.id.button_info);
		if (imageInfo != null) {
	
			// The info button is visible only for easel and wallet sizes, and its click handling
			// matches the title's.
			if(UpsellSizeCatalog.isEaselType(description.sizeName)|| UpsellSizeCatalog.isWalletType(description.sizeName)){
				imageInfo.setVisibility(View.VISIBLE);
			}else{
				imageInfo.setVisibility(View.GONE);
			}

			imageInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UpsellSizeCatalog.isEaselType(description.sizeName)) {
						UpdateCallback activity = (UpdateCallback) getActivity();
						if (activity != null) {
							activity.clearSelection();
						}
					}
					else if (UpsellSizeCatalog.isWalletType(description.sizeName)) {
						UpdateCallback activity = (UpdateCallback) getActivity();
						if (activity != null) {
							activity.refreshItems();
						}
					}
				}
			});
		}

		// The custom title and content view are attached to the same dialog instance that
		// setQuantity later relabels.
		dialog.setCustomTitle(titleView);
		dialog.setView(view);

		return dialog;

	}
}
