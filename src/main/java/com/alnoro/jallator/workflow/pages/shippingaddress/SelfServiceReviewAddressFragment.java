/*
 * Shows the order's original shipping address in an AddressCellView and offers two choices: keep
 * it or enter a new one. The original address id arrives as a fragment argument. The address is
 * looked up in the account address book in onCreate and again in setupViews. Action 0 of
 * AddressActionClickListener opens a confirmation dialog that can reprint the order or open
 * address management. Action 1 opens the new-address screen. The host must be
 * SelfServiceReviewAddressActivity, because the listener casts to it to reach the order id, option
 * ids and fragment.
 */
package com.alnoro.jallator.workflow.pages.shippingaddress;

import account.AccountManager;
import account.ShippingAddressFlow;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;
import com.zalrolix.fpuk.R;

import address.AddressManager;

import app.common.AppLog;
import app.common.AppUtils;
import app.common.OrderDialogs;
import app.analytics.tracking.LocaleHelper;
import app.solralio.ReviewAddressCallbackAlt;
import app.solralio.ReviewAddressCallback;

public class SelfServiceReviewAddressFragment extends FBYBaseFragment {

    /**
     * The activity stores this value under the page-number preference on pause.
     */
    public final static int defaultIndex = 0;
    public AddressCellView addressCell;
    public FragmentActivity activity;

    /**
     * An entry's position is the action number given to its row's listener: 0 for keep, 1 for
     * entering a new address.
     */
    public int[] optionLabels = {R.string.TXT_SHIPPINGADDRESS_CORRECT, R.string.TXT_ENTER_NEW_ADDRESS};
    public String addressId = null;
    /**
     * Set only in onCreate when the argument is present. Otherwise it stays null, and the action 0
     * dialog then shows an empty name and address.
     */
    public ShippingAddress address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this.getActivity();

        // The lookup runs only for a non-empty id; a missing key falls back to the null default.
        if (this.getArguments() != null
                && !TextUtils.isEmpty(this.getArguments().getString("selfservice_addressid_original", null))) {
            addressId = this.getArguments().getString("selfservice_addressid_original");
            ShippingAddressFlow book = AccountManager.getAddressBook();
            address = book.getAddressById(addressId);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View v = inflater.inflate(R.layout.selfservice_address_review_fragment, container, false);
            setupViews(v, inflater);
            return v;
        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }
        return null;
    }

    @Override
    public void release() {
    }

    public void showAddress(ShippingAddress address) {
        try {
            // Does nothing until setupViews has found the cell. When bindAddress returns false the
            // cell is hidden; on success it is made visible again, so a later bind can restore it.
            if (addressCell != null) {
                addressCell.setCellMode(AddressCellView.CellMode.CELL_REPRINT);
                if (!addressCell.bindAddress(address)) {
                    addressCell.setVisibility(View.GONE);
                } else {
                    addressCell.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setupViews(View v, LayoutInflater inflater) {
        addressCell = v.findViewById(R.id.address_cell);
        ShippingAddressFlow book = AccountManager.getAddressBook();
        // A lookup separate from the address field set in onCreate; the cell shows this result.
        ShippingAddress address = book.getAddressById(addressId);
        showAddress(address);
        final LinearLayout container = v.findViewById(R.id.container_btns);
        for (int i = 0; i < optionLabels.length; i++) {

            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ixritra_contact_us_item, container, false);

            if (layout.findViewById(R.id.contactUsQuestionIcon) != null) {
                layout.findViewById(R.id.contactUsQuestionIcon).setVisibility(View.GONE);
            }
            TextView questionText = layout.findViewById(R.id.contactUsQuestionText);
            questionText.setTextColor(PurpleRainApp.getLastInstance().getResources()
                    .getColor(R.color.mybook_nocount_color));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) questionText.getLayoutParams();
            params.leftMargin = AppUtils.dipToPixels(15);
            layout.setOnClickListener(new AddressActionClickListener(i));
            questionText.setText(optionLabels[i]);
            container.addView(layout);

        }

        // A lone row gets a fully rounded background. Otherwise the first row gets the top shape,
        // the last gets the bottom shape, and any middle rows keep their inflated background. With
        // the two labels here, row 0 is top and row 1 is bottom.
        if (container.getChildCount() == 1) {
            container.getChildAt(0).setBackgroundResource(R.drawable.bg_round_rectangle);
        } else {
            int totalPo = container.getChildCount();

            for (int i = 0; i < container.getChildCount(); i++) {
                if (i == 0) {
                    container.getChildAt(0).setBackgroundResource(R.drawable.btn_default_holo_light_gray_top);
                } else if (i == container.getChildCount() - 1) {
                    container.getChildAt(totalPo - 1).setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom);
                }
            }

        }

        // The rows are built but hidden. The visible controls are the keep and change buttons,
        // wired to the same actions 0 and 1.
        container.setVisibility(View.GONE);
        Button btn_keep = v.findViewById(R.id.btn_keep_address);
        Button btn_change = v.findViewById(R.id.btn_change_address);
        btn_keep.setOnClickListener(new AddressActionClickListener(0));
        btn_change.setOnClickListener(new AddressActionClickListener(1));
    }

    public final class AddressActionClickListener implements View.OnClickListener {
        public int action;

        public AddressActionClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {

            switch (action) {
                case 0:

                    AlertDialog.Builder dialog = new AlertDialog.Builder(SelfServiceReviewAddressFragment.this.activity);
                    dialog.setTitle(R.string.TXT_CHECK_YOUR_ADDRESS);
                    String text = "";
                    text += "\n" + LocaleHelper.getString(R.string.TXT_CHECK_ADDRESS_INFO) + "\n\n";
                    String name = "";
                    if (SelfServiceReviewAddressFragment.this.address != null) {
                        if (SelfServiceReviewAddressFragment.this.address.firstName != null) {
                            name += SelfServiceReviewAddressFragment.this.address.firstName;
                        }
                        if (SelfServiceReviewAddressFragment.this.address.lastName != null) {
                            name = name + " " + SelfServiceReviewAddressFragment.this.address.lastName;
                        }
                        // Example: firstName "Ann" with lastName null gives "Ann"; firstName null
                        // with lastName "Lee" gives " Lee", trimmed to "Lee".
                        name = name.trim();

                    }

                    text = text + name + "\n"
                            + (SelfServiceReviewAddressFragment.this.address != null
                                    ? SelfServiceReviewAddressFragment.this.address.toAddressString() : "")
                            + "\n";
                    dialog.setMessage(text);

                    dialog.setNegativeButton(R.string.TXT_CHANGE_ADDRESS, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelfServiceReviewAddressActivity activity = (SelfServiceReviewAddressActivity) SelfServiceReviewAddressFragment.this.activity;
                            // Opens address management for the original id, and
                            // ReviewAddressCallback receives the outcome together with this
                            // activity.
                            AddressManager.getInstance().openManageAddress(activity,
                                    activity.originalAddressId, false, true, new ReviewAddressCallback(activity));
                        }
                    });
                    dialog.setPositiveButton(R.string.TXT_KEEP_ADDRESS, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelfServiceReviewAddressActivity activity = (SelfServiceReviewAddressActivity) SelfServiceReviewAddressFragment.this.activity;
                            // Nothing happens unless the activity still holds a fragment. The
                            // address comes from the original id when there is one, else from the
                            // book's current address. A null address skips the reprint.
                            if (activity.fragment != null) {


                                ShippingAddress address;
                                if (!TextUtils.isEmpty(activity.originalAddressId)) {
                                    ShippingAddressFlow addressBook = AccountManager.getAddressBook();
                                    address = addressBook.getAddressById(activity.originalAddressId);
                                } else {
                                    ShippingAddressFlow addressBook = AccountManager.getAddressBook();
                                    address = addressBook.getCurrentAddress();
                                }
                                if (address != null) {
                                    OrderDialogs.getInstance().reprintOrder(activity, activity.orderId, activity.optionIds, address.id);
                                    if (activity.fragment != null) {
                                        activity.fragment.showAddress(address);
                                    }
                                }
                            }
                        }
                    });
                    dialog.show();
                    break;
                case 1:

                    SelfServiceReviewAddressActivity activity = (SelfServiceReviewAddressActivity) SelfServiceReviewAddressFragment.this.activity;
                    ReviewAddressCallbackAlt callback = new ReviewAddressCallbackAlt(activity);
                    // Opens the new-address screen; ReviewAddressCallbackAlt, built with this
                    // activity, receives the outcome.
                    AddressManager.getInstance().openNewAddress(activity, false, callback);
                    break;
            }

        }

    }

}
