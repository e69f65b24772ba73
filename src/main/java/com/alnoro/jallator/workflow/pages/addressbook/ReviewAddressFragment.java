/*
 * Shows the address book's selected shipping address in an AddressCellView and drives the continue
 * step. The continue step first checks the network. It then copies the selected address into Cart,
 * and either sends the user to change it (Spanish locale with an invalid address) or passes it to
 * AddressNavigator.validate. Tapping the cell or the change button opens the host activity's
 * change-address screen. On resume, a user with no login is sent to SigninActivity and the host
 * activity is finished. The host calls refreshAddress after results and onContinueRequested from
 * its menu.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.elrebex.CompatToast;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import app.common.AppLog;
import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.helper.Analytics;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;
import com.zalrolix.fpuk.R;
import com.zalrolix.views.TextCapWordsButton;

public class ReviewAddressFragment extends FBYBaseFragment {

    private AddressCellView addressCell;
    private Button continueButton;
    private Button changeAddressButton;

    /**
     * Captured in onCreate. It serves as the Context for the sign-in intent and is passed to
     * AddressNavigator.validate.
     */
    private Activity activity;


    @Override
    protected void release() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle state) {
        try {
            // If inflating or binding throws, the error is reported and null is returned, so the
            // fragment shows no view.
            final View view = inflater.inflate(R.layout.address_review_fragment, parent, false);

            bindViews(view);

            return view;
        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Logged-in users only get the screen-view dimension. Everyone else is redirected to
            // sign-in.
            if (AccountManager.hasLogin()) {
                Analytics.doGADimensionByScreenView(Analytics.ScreenType.Returning, "Shipping Address - ReviewAddress");
            } else {
                Bundle arg = new Bundle();
                arg.putInt("SelectPage", 1);
                Intent intent = new Intent(activity, SigninActivity.class);
                // ForwardPage is the runtime class name with the com.alnoro.jallator. prefix
                // removed. For this class that gives
                // workflow.pages.addressbook.ReviewAddressFragment, and a subclass gives its own
                // name.
                intent.putExtra("ForwardPage", this.getClass().getName().replace("com.alnoro.jallator.", ""));
                intent.addCategory("android.intent.category.DEFAULT");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                // Finishing the host removes the review screen from the back stack, so leaving
                // sign-in does not return to it.
                getActivity().finish();

            }
        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }

    }

    /**
     * A null address, or one that bindAddress rejects, hides the cell. Before bindViews has set
     * addressCell, this changes no view.
     */
    public void refreshAddress() {
        try {
            ShippingAddress lastAddress = AccountManager.getAddressBook().getSelectedAddress();
            if (addressCell != null) {
                // The cell is set to CELL_NOTOUCH before the address is bound.
                addressCell.setCellMode(AddressCellView.CellMode.CELL_NOTOUCH);
                if (!addressCell.bindAddress(lastAddress)) {
                    addressCell.setVisibility( View.GONE);
                } else {
                    addressCell.setVisibility( View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Errors here are printed to the stack trace rather than reported to AppLog.
            e.printStackTrace();
        }
    }

    protected void validateAndContinue() {

        try {
            // With no network, a toast is shown and the method returns before the button is
            // disabled.
            if (!WebUtils.isNetworkAvailable(getActivity())) {
                CompatToast.makeText(getActivity(), R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG).show();
                return;
            }
            // Disable continue button while the address is validated
            if (continueButton != null)
                continueButton.setEnabled(false);

            // loadCurrentAddress also stores the address as the cart's shipping address. It
            // returns null if the address book lookup throws.
            ShippingAddress address = loadCurrentAddress();

            // Only the Spanish locale checks isValid here, and a null address skips this check and
            // goes to validate. The cast assumes the host is a ReviewAddressActivity.
            if (LocaleHelper.isES() && address !=null && !address.isValid()) {
                ((ReviewAddressActivity)getActivity()).openChangeAddress();
            } else if (activity != null) {
                AddressNavigator.validate(address, (BaseActivity) activity, null);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }

        // Re-enables the button once validate or openChangeAddress returns, and also after a
        // caught exception. The button is disabled only for the length of this call.
        if (continueButton != null)
            continueButton.setEnabled(true);
    }


    private void bindViews(final View view) {

        // addressCell must be assigned before refreshAddress runs, or the cell would not be filled
        // when the view is built.
        addressCell = view.findViewById(R.id.address_cell);
        refreshAddress();
        // Tapping the cell opens the change-address screen, like the change button.
        addressCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ReviewAddressActivity) getActivity()).openChangeAddress();
            }
        });
        continueButton = view.findViewById(R.id.shipping_address_newaddress_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                validateAndContinue();
            }
        });
        changeAddressButton = view.findViewById(R.id.btn_change_address);

        // Under the French locale, cap-words is turned off. The cast requires the layout's change
        // button to be a TextCapWordsButton.
        if (LocaleHelper.isFR())
            ((TextCapWordsButton)changeAddressButton).setTextCapWords(false);

        changeAddressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // A detached fragment or a host of another type ignores the tap.
                if (getActivity() == null)
                    return;
                if (!(getActivity() instanceof ReviewAddressActivity))
                    return;

                ((ReviewAddressActivity) getActivity()).openChangeAddress();
            }
        });
    }

    /**
     * Reads the address book's current selection and stores it in Cart before returning it. If
     * getting it throws, the error is reported, Cart is left unchanged and null is returned.
     */
    public ShippingAddress loadCurrentAddress() {
        try {
            ShippingAddress shippingAddress = AccountManager.getAddressBook().getSelectedAddress();
            Cart.getInstance().setShippingAddress(shippingAddress);
            return shippingAddress;
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        return null;
    }

    /**
     * Entry point for the host activity, used by its next menu item and by a 200 result from the
     * change-address screen.
     */
    public void onContinueRequested() {
        validateAndContinue();
    }
}
