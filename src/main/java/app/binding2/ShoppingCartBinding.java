/*
 * Binds the md_sylenia_fragment_shoppingcart layout, a LinearLayout root, by verifying that a long
 * fixed list of children exist: shipping rows, address and wallet buttons, price labels with their
 * progress wheels, promo and discount rows, and upsell content. bind walks the list in order and
 * throws on the first absent ID, but the returned binding keeps only the root and logoLayout, so
 * every other check only decides whether binding succeeds. Two of the children are also passed
 * through SingleButtonBinding.bind before the walk continues.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.TextCapWordsButton;

/**
 * A view binding class for the layout: layout/md_sylenia_fragment_shoppingcart.
 */
public final class ShoppingCartBinding implements ViewBinding {
	/**
	 * rootView is the same object bind received, cast to LinearLayout.
	 */
	@NonNull
	public final LinearLayout rootView;

	/**
	 * logoLayout is the only child reference kept; any other view has to be fetched from rootView
	 * again by ID.
	 */
	@NonNull
	public final ConstraintLayout logoLayout;

	public ShoppingCartBinding(@NonNull LinearLayout rootView,
			@NonNull ConstraintLayout logoLayout) {
		this.rootView = rootView;
		this.logoLayout = logoLayout;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static ShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Attaching happens by hand after inflation, so a null parent with attachToParent true
		// fails at addView, while a null parent with false simply gives a detached root.
		View root = inflater.inflate(R.layout.md_sylenia_fragment_shoppingcart, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
		return bind(root);
	}

	@NonNull
	public static ShoppingCartBinding bind(@NonNull View rootView) {
		int id;
		// Checks run in the order written; if both btnContinue and cart_item_title are missing,
		// the message names btnContinue because id is overwritten only right before each lookup.
		missingId: {
			id = R.id.LinearLayout_shipping_container;
			LinearLayout LinearLayoutShippingContainer = ViewBindings.findChildViewById(rootView, id);
			if (LinearLayoutShippingContainer == null) {
				break missingId;
			}

			id = R.id.View_line;
			View ViewLine = ViewBindings.findChildViewById(rootView, id);
			if (ViewLine == null) {
				break missingId;
			}

			id = R.id.arrive_linearlayout;
			LinearLayout arriveLinearlayout = ViewBindings.findChildViewById(rootView, id);
			if (arriveLinearlayout == null) {
				break missingId;
			}

			id = R.id.btnContinue;
			// btnContinue is typed with the app's TextCapWordsButton class, so a view of any other
			// class under that ID fails the cast at assignment.
			TextCapWordsButton btnContinue = ViewBindings.findChildViewById(rootView, id);
			if (btnContinue == null) {
				break missingId;
			}

      // The wallet-change button is found as a plain View and then handed to
      // SingleButtonBinding.bind; any exception that call throws leaves this method without the
      // missingId message.
      id = R.id.button_change_google_wallet;
      View buttonChangeGoogleWallet = ViewBindings.findChildViewById(rootView, id);
      if (buttonChangeGoogleWallet == null) {
        break missingId;
      }
      SingleButtonBinding buttonChangeGoogleWalletBind = SingleButtonBinding.bind(buttonChangeGoogleWallet);

      // The shipping-address button goes through the same find-then-nested-bind sequence as the
      // wallet button, so both subtrees are checked before any price labels.
      id = R.id.button_change_shipping_address;
      View button_change_shipping_address = ViewBindings.findChildViewById(rootView, id);
      if (button_change_shipping_address == null) {
        break missingId;
      }
      SingleButtonBinding button_change_shipping_address_view = SingleButtonBinding.bind(button_change_shipping_address);

			id = R.id.cart_item_title;
			TextView cartItemTitle = ViewBindings.findChildViewById(rootView, id);
			if (cartItemTitle == null) {
				break missingId;
			}

			id = R.id.cart_items_datail;
			LinearLayout cartItemsDatail = ViewBindings.findChildViewById(rootView, id);
			if (cartItemsDatail == null) {
				break missingId;
			}

			// Both shipping switches are looked up as SwitchCompat; the generic findChildViewById
			// returns whatever type the variable asks for, so a view of another class here fails
			// with ClassCastException rather than a null.
			id = R.id.chkUpgradeShipping;
			SwitchCompat chkUpgradeShipping = ViewBindings.findChildViewById(rootView, id);
			if (chkUpgradeShipping == null) {
				break missingId;
			}

			id = R.id.chkselectShipOvernightChk;
			SwitchCompat chkselectShipOvernightChk = ViewBindings.findChildViewById(rootView, id);
			if (chkselectShipOvernightChk == null) {
				break missingId;
			}

			id = R.id.container_promo_code;
			LinearLayout containerPromoCode = ViewBindings.findChildViewById(rootView, id);
			if (containerPromoCode == null) {
				break missingId;
			}

			// The three divider views are required but typed only as View, so any view class
			// satisfies them.
			id = R.id.divier_select_matte_relative;
			View divierSelectMatteRelative = ViewBindings.findChildViewById(rootView, id);
			if (divierSelectMatteRelative == null) {
				break missingId;
			}

			id = R.id.divier_upgreadingshipping;
			View divierUpgreadingshipping = ViewBindings.findChildViewById(rootView, id);
			if (divierUpgreadingshipping == null) {
				break missingId;
			}

			id = R.id.divier_upgreadingshipping_top;
			View divierUpgreadingshippingTop = ViewBindings.findChildViewById(rootView, id);
			if (divierUpgreadingshippingTop == null) {
				break missingId;
			}

			id = R.id.google_wallet_layout;
			LinearLayout googleWalletLayout = ViewBindings.findChildViewById(rootView, id);
			if (googleWalletLayout == null) {
				break missingId;
			}

			id = R.id.image_edit;
			ImageView imageEdit = ViewBindings.findChildViewById(rootView, id);
			if (imageEdit == null) {
				break missingId;
			}

			id = R.id.image_remove;
			ImageView imageRemove = ViewBindings.findChildViewById(rootView, id);
			if (imageRemove == null) {
				break missingId;
			}

			id = R.id.layout_discount;
			LinearLayout layoutDiscount = ViewBindings.findChildViewById(rootView, id);
			if (layoutDiscount == null) {
				break missingId;
			}

			// Five labels here share name stems with the five ProgressBar IDs checked last; all
			// ten must be present.
			id = R.id.lblDiscounttotal;
			TextView lblDiscounttotal = ViewBindings.findChildViewById(rootView, id);
			if (lblDiscounttotal == null) {
				break missingId;
			}

			id = R.id.lblGC;
			TextView lblGC = ViewBindings.findChildViewById(rootView, id);
			if (lblGC == null) {
				break missingId;
			}

			id = R.id.lblGCLinearLayout;
			LinearLayout lblGCLinearLayout = ViewBindings.findChildViewById(rootView, id);
			if (lblGCLinearLayout == null) {
				break missingId;
			}

			// lblGrandtotal and lblSubtotal are typed as AppCompatTextView while the other labels
			// use TextView; a view whose class does not match its declared type throws
			// ClassCastException at assignment.
			id = R.id.lblGrandtotal;
			AppCompatTextView lblGrandtotal = ViewBindings.findChildViewById(rootView, id);
			if (lblGrandtotal == null) {
				break missingId;
			}

			id = R.id.lblShipping;
			TextView lblShipping = ViewBindings.findChildViewById(rootView, id);
			if (lblShipping == null) {
				break missingId;
			}

			id = R.id.lblSubtotal;
			AppCompatTextView lblSubtotal = ViewBindings.findChildViewById(rootView, id);
			if (lblSubtotal == null) {
				break missingId;
			}

			id = R.id.lblTax;
			TextView lblTax = ViewBindings.findChildViewById(rootView, id);
			if (lblTax == null) {
				break missingId;
			}

			id = R.id.lblTaxLinearLayout;
			LinearLayout lblTaxLinearLayout = ViewBindings.findChildViewById(rootView, id);
			if (lblTaxLinearLayout == null) {
				break missingId;
			}

			id = R.id.lblexceed;
			TextView lblexceed = ViewBindings.findChildViewById(rootView, id);
			if (lblexceed == null) {
				break missingId;
			}

			id = R.id.lblshippinghandle;
			TextView lblshippinghandle = ViewBindings.findChildViewById(rootView, id);
			if (lblshippinghandle == null) {
				break missingId;
			}

			// logo_layout is the one result of this walk passed on to the constructor; it is still
			// checked in its place in the order, so earlier missing IDs are reported first.
			id = R.id.logo_layout;
			ConstraintLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
			if (logoLayout == null) {
				break missingId;
			}

			id = R.id.no_products_subtotal;
			TextView noProductsSubtotal = ViewBindings.findChildViewById(rootView, id);
			if (noProductsSubtotal == null) {
				break missingId;
			}

			id = R.id.payment_txtUpgrade;
			TextView paymentTxtUpgrade = ViewBindings.findChildViewById(rootView, id);
			if (paymentTxtUpgrade == null) {
				break missingId;
			}

			// select_shipovernight_linear is typed RelativeLayout, as is upgrade_shipping_relative
			// further down, so each must be a RelativeLayout or a subclass.
			id = R.id.select_shipovernight_linear;
			RelativeLayout selectShipovernightLinear = ViewBindings.findChildViewById(rootView, id);
			if (selectShipovernightLinear == null) {
				break missingId;
			}

			id = R.id.shoppingCartTitleImage;
			ImageView shoppingCartTitleImage = ViewBindings.findChildViewById(rootView, id);
			if (shoppingCartTitleImage == null) {
				break missingId;
			}

			id = R.id.shopping_cart_top_layout;
			LinearLayout shoppingCartTopLayout = ViewBindings.findChildViewById(rootView, id);
			if (shoppingCartTopLayout == null) {
				break missingId;
			}

			// The address, gift card, name and promo code texts are all required; a layout lacking
			// any of them stops bind before the shipping text lookups.
			id = R.id.text_address;
			TextView textAddress = ViewBindings.findChildViewById(rootView, id);
			if (textAddress == null) {
				break missingId;
			}

			id = R.id.text_gift_card;
			TextView textGiftCard = ViewBindings.findChildViewById(rootView, id);
			if (textGiftCard == null) {
				break missingId;
			}

			id = R.id.text_name;
			TextView textName = ViewBindings.findChildViewById(rootView, id);
			if (textName == null) {
				break missingId;
			}

			id = R.id.text_promo_code;
			TextView textPromoCode = ViewBindings.findChildViewById(rootView, id);
			if (textPromoCode == null) {
				break missingId;
			}

			id = R.id.text_promo_code_info;
			TextView textPromoCodeInfo = ViewBindings.findChildViewById(rootView, id);
			if (textPromoCodeInfo == null) {
				break missingId;
			}

			id = R.id.text_shipping_address;
			TextView textShippingAddress = ViewBindings.findChildViewById(rootView, id);
			if (textShippingAddress == null) {
				break missingId;
			}

			id = R.id.text_shipping_to;
			TextView textShippingTo = ViewBindings.findChildViewById(rootView, id);
			if (textShippingTo == null) {
				break missingId;
			}

			id = R.id.txtArrives;
			TextView txtArrives = ViewBindings.findChildViewById(rootView, id);
			if (txtArrives == null) {
				break missingId;
			}

			id = R.id.txtUpgrade;
			TextView txtUpgrade = ViewBindings.findChildViewById(rootView, id);
			if (txtUpgrade == null) {
				break missingId;
			}

			// The four shipping difference and overnight texts are checked in a row, so the first
			// missing one among them is the one reported.
			id = R.id.txtshipdiff;
			TextView txtshipdiff = ViewBindings.findChildViewById(rootView, id);
			if (txtshipdiff == null) {
				break missingId;
			}

			id = R.id.txtshipovernight;
			TextView txtshipovernight = ViewBindings.findChildViewById(rootView, id);
			if (txtshipovernight == null) {
				break missingId;
			}

			id = R.id.txtshipovernight_info;
			TextView txtshipovernightInfo = ViewBindings.findChildViewById(rootView, id);
			if (txtshipovernightInfo == null) {
				break missingId;
			}

			id = R.id.txtshipovernightdiff;
			TextView txtshipovernightdiff = ViewBindings.findChildViewById(rootView, id);
			if (txtshipovernightdiff == null) {
				break missingId;
			}

			id = R.id.upgrade_shipping_relative;
			RelativeLayout upgradeShippingRelative = ViewBindings.findChildViewById(rootView, id);
			if (upgradeShippingRelative == null) {
				break missingId;
			}

			id = R.id.upsellLayout;
			LinearLayout upsellLayout = ViewBindings.findChildViewById(rootView, id);
			if (upsellLayout == null) {
				break missingId;
			}

			// view_delegate_remove is declared TextView, so the view under that ID must be a
			// TextView or subclass.
			id = R.id.view_delegate_remove;
			TextView viewDelegateRemove = ViewBindings.findChildViewById(rootView, id);
			if (viewDelegateRemove == null) {
				break missingId;
			}

			id = R.id.vwTotal;
			LinearLayout vwTotal = ViewBindings.findChildViewById(rootView, id);
			if (vwTotal == null) {
				break missingId;
			}

			// wallet_info must be a TableLayout for the assignment to succeed.
			id = R.id.wallet_info;
			TableLayout walletInfo = ViewBindings.findChildViewById(rootView, id);
			if (walletInfo == null) {
				break missingId;
			}

			// The progress wheels are checked last, so a layout missing only a wheel fails after
			// every label and container above has been found.
			id = R.id.wheelDiscounttotal;
			ProgressBar wheelDiscounttotal = ViewBindings.findChildViewById(rootView, id);
			if (wheelDiscounttotal == null) {
				break missingId;
			}

			id = R.id.wheelGC;
			ProgressBar wheelGC = ViewBindings.findChildViewById(rootView, id);
			if (wheelGC == null) {
				break missingId;
			}

			id = R.id.wheelGrandtotal;
			ProgressBar wheelGrandtotal = ViewBindings.findChildViewById(rootView, id);
			if (wheelGrandtotal == null) {
				break missingId;
			}

			id = R.id.wheelShipping;
			ProgressBar wheelShipping = ViewBindings.findChildViewById(rootView, id);
			if (wheelShipping == null) {
				break missingId;
			}

			id = R.id.wheelTax;
			ProgressBar wheelTax = ViewBindings.findChildViewById(rootView, id);
			if (wheelTax == null) {
				break missingId;
			}

			// Reaching here means all listed IDs resolved; the cast to LinearLayout throws
			// ClassCastException for any other root type.
			return new ShoppingCartBinding((LinearLayout) rootView, logoLayout);
		}
		// The message carries the resource name for the last ID tried, for example the wheelTax
		// name if only that wheel is absent.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
