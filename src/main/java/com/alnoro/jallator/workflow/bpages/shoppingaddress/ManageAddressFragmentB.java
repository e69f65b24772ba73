/*
 * Lists the account's shipping addresses from the shared address book held by AccountManager. It
 * lets the user pick, add, edit or delete one and hands the chosen id back to the hosting
 * ManageAddressActivity. The adapter lays out a new-address button row, then one row per address,
 * then a hidden button row, so a list position maps to an address index by subtracting one. The
 * selection is stored on the address book, and updateCheckedState copies it onto the address cell
 * views before refreshing the list. The host must be a ManageAddressActivity, because its action
 * mode, new-button flag, original address id and submit methods are reached through casts.
 */
package com.alnoro.jallator.workflow.bpages.shoppingaddress;

import app.common.AppLog;
import account.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.helper.HelperMessages;
import app.core.ApiClient;
import com.alnoro.jallator.tools.SwipeMenuLayout;
import com.alnoro.jallator.workflow.pages.addressbook.EditAddressActivity;
import com.alnoro.jallator.workflow.pages.addressbook.ManageAddressActivity;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

public class ManageAddressFragmentB extends FBYBaseFragment {
    private ListView listView;
    private AddressAdapter adapter;
    /**
     * Read by selectAddress. While it is false, picking a row in duplicate or edit-address mode
     * only changes the selection.
     */
    private boolean editing = false;
    private Handler handler = new Handler();
    /**
     * Copied from the activity in initViews and passed on to EditAddressActivity as
     * EXTRA_SHOW_NEW_BUTTON by both the edit and the new-address paths.
     */
    private boolean showNewButton = false;
    private AppCompatButton shipButton;

    private Activity activity;
    /**
     * Action mode read from the activity once in initViews. It decides which address starts
     * checked and which editor actions are used, while some other checks read getActionMode() from
     * the activity again.
     */
    private ManageAddressActivity.ActionMode action;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so that cell views, casts and submissions later use this same activity instance.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Any failure while inflating or wiring the views is reported, and the fragment then
            // gets no view.
            View rootView = inflater.inflate(R.layout.address_manage_fragment_b, container, false);
            initViews(rootView);
            return rootView;
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            return null;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The re-check is posted 200 ms after resume instead of running inline, so it runs after
        // the current resume pass has finished.
        new Handler().postDelayed(() -> refresh(), 200L);
    }

    private void refresh() {
        updateCheckedState();
    }
    private void initViews(View rootView) {
        // Both casts sit outside the try below, so a host of another type throws here and
        // onCreateView logs the exception and returns null.
        this.action = ((ManageAddressActivity)getActivity()).getActionMode();
        this.showNewButton = ((ManageAddressActivity)getActivity()).showNewButton;

        try {
            shipButton = rootView.findViewById(R.id.btn_ship_to_address);
            // The ship button's listener calls the activity's submit() through
            // ButtonClickListener.
            shipButton.setOnClickListener(new ButtonClickListener());

            this.listView = ((ListView)rootView.findViewById(R.id.addressList));
            // The adapter constructor prepares a cell view for each address before the list is
            // attached.
            this.adapter = new AddressAdapter(getActivity());
            this.listView.setHeaderDividersEnabled(false);
            this.listView.setAdapter(this.adapter);
            this.listView.setFocusable(true);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Tapping the first or last visible row scrolls it fully into view, and the
                    // scroll is posted so it runs after the click has been handled.
                    if ((adapterView.getFirstVisiblePosition() == position) || (adapterView.getLastVisiblePosition() == position))
                    {
                        final int pos = position;
                        adapterView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listView.smoothScrollToPosition(pos);
                            }
                        });
                    }
                    // Row 0 is the new-address button, so row n shows address n-1. For example,
                    // tapping row 3 selects address index 2, and row 0 becomes -1 and is rejected
                    // just below.
                    position -= 1;
                    if ((position < 0) || (position > adapterView.getCount() - 1))
                    {
                        app.log.Logger.e("ManageAddressFragment", "onItemClick: position = " + position + " item count = " + adapterView.getCount());
                        return;
                    }
                    if (!AccountManager.hasAddress())
                    {
                        app.log.Logger.e("ManageAddressFragment", "onItemClick: address book is empty");
                        return;
                    }
                    // Drops the footer row, whose mapped index equals the address count and so has
                    // no address.
                    if (position >= AccountManager.getAddressBook().getAddresses().size())
                    {
                        return;
                    }
                    // A list tap passes needReturn true, so in self-service change mode the
                    // address is submitted at once.
                    selectAddress(((ShippingAddress)AccountManager.getAddressBook().getAddresses().get(position)).id, true);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Only these three modes get an initial check here; duplicate and edit-address modes skip
        // it.
        if ((action == ManageAddressActivity.ActionMode.ACTION_NORMAL) ||
                (action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS) ||
                (action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_REPRINT))
        {
            selectCurrentAddress();
        }
    }
    /**
     * Clears every address cell and then checks one. In the two self-service modes that is the
     * address matching the activity's original address id, otherwise the book's selected address.
     * If no original id is set or none matches, nothing stays checked. The book's selected id is
     * never changed here.
     */
    private void selectCurrentAddress() {
        int i = 0;
        try {
            while (i < AccountManager.getAddressBook().getAddresses().size())
            {
                ((ShippingAddress)AccountManager.getAddressBook().getAddresses().get(i)).getCellView(this.activity).setChecked(false);
                i += 1;
            }
            if ((this.action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS) ||
                (this.action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_REPRINT)) {
                String originalAddressId = ((ManageAddressActivity)this.activity).getOriginalAddressId();
                ShippingAddress originalAddress = null;
                if (!TextUtils.isEmpty(originalAddressId)){
                    int j = 0;
                    while (j < AccountManager.getAddressBook().getAddresses().size()) {
                        ShippingAddress item = (ShippingAddress)AccountManager.getAddressBook().getAddresses().get(j);
                        // Entries with an empty id are skipped and ids are compared ignoring case;
                        // the first match wins.
                        if ((!TextUtils.isEmpty(item.id)) && (originalAddressId.equalsIgnoreCase(item.id))) {
                            originalAddress = item;
                            break;
                        }
                        j += 1;
                    }
                    if (originalAddress != null) {
                        originalAddress.getCellView(this.activity).setChecked(true);
                    }
                }
            } else {
                AccountManager.getAddressBook().getSelectedAddress().getCellView(this.activity).setChecked(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The list is redrawn even if the checking above failed, so it shows whatever checks were
        // set.
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Starts the server delete, then removes the address locally without waiting for the reply,
     * and moves the selection to the first remaining address without submitting it. If the book is
     * empty afterwards, get(0) throws, the exception is printed, and the selection and checks are
     * left as they were.
     */
    public void deleteAddress(ShippingAddress addressItem) {
         // A failure to start the remote delete is swallowed so the local removal still runs.
         try {
            deleteAddressById(addressItem.id);
        }
        catch (Exception e) {
        }
        try {
            AccountManager.getAddressBook().removeAddress(addressItem);
            selectAddress(((ShippingAddress)AccountManager.getAddressBook().getAddresses().get(0)).id, false);
            updateCheckedState();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success only the checks are redrawn. On error the failure is logged, and the local book
     * that deleteAddress already changed is left as it is.
     */
    public void deleteAddressById(String addressId) {
        try {
            AccountManager.getAddressBook().deleteAddress(addressId, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                   updateCheckedState();
                }

                @Override
                public void onError(JSONObject jsonObject) {
                    app.log.Logger.d(ManageAddressFragmentB.this.getClass().getSimpleName(), HelperMessages.ADDRESS_DELETE_FAILED);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ManageAddressActivity act;
        // 101 is the request code used for the new-address editor and 102 the one used for the
        // edit-address editor; any other code is ignored.
        switch (requestCode) {
            case 101:
                updateCheckedState();
                if (data != null) {
                    // A non-empty id under addressid_tosubmit is handed to the activity's
                    // submitAddress; a missing one just leaves the refreshed checks.
                    String addressId = data.getStringExtra("addressid_tosubmit");
                    if (!TextUtils.isEmpty(addressId) && this.activity != null) {
                        act = (ManageAddressActivity) this.activity;
                        act.submitAddress(addressId);
                    }
                }
                break;
            case 102:
                updateCheckedState();
                if (data != null) {
                    String addressId = data.getStringExtra("addressid_tosubmit");
                    if (!TextUtils.isEmpty(addressId))
                    {
                        if (this.activity != null)
                        {
                            act = (ManageAddressActivity)this.activity;
                            act.submitAddress(addressId);
                            // Returning here skips the duplicate-mode handling below once an id
                            // has been submitted.
                            return;
                        }
                    }
                }

                // In duplicate mode, coming back from the editor without an id to submit leaves
                // the selected address unchecked.
                if (((ManageAddressActivity)getActivity()).getActionMode() == ManageAddressActivity.ActionMode.ACTION_DUPLICATE) {
                    try
                    {
                        AccountManager.getAddressBook().getSelectedAddress().getCellView(this.activity).setChecked(false);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                return;
        }
    }


    /**
     * Stores the id as the book's selection and redraws the checks before anything else. While
     * editing is false, nothing more happens in duplicate or edit-address mode. In self-service
     * change mode the id is submitted only when needReturn is true, as for row taps, but not for
     * the edit or delete follow-ups. Every other mode, reprint included, only changes the
     * selection.
     */
    public void selectAddress(String addressId, boolean needReturn) {

        try {
            // A failure here is printed, and the checks are still redrawn from whatever selection
            // the book holds.
            AccountManager.getAddressBook().setSelectedAddressId(addressId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        updateCheckedState();
        try {
            if (((this.editing) || (((ManageAddressActivity)getActivity()).getActionMode() != ManageAddressActivity.ActionMode.ACTION_DUPLICATE)) &&
                    ((this.editing) || (((ManageAddressActivity)getActivity()).getActionMode() != ManageAddressActivity.ActionMode.ACTION_EDITADDRESS))) {
                if ((!this.editing) && (this.action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS)) {
                    if ((this.activity != null) && (needReturn))
                    {
                        ((ManageAddressActivity)this.activity).submitAddress(addressId);
                    }
                } else if ((!this.editing) && (((ManageAddressActivity)getActivity()).getActionMode() == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_REPRINT)) {
                    // Reprint needs no further action here
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the editor for the given address with request code 102, the code onActivityResult
     * handles for edits. The address is passed by its id under AddressIndex, and self-service
     * change mode uses the self-service edit action.
     */
    public void editAddress(ShippingAddress addressItem) {
        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), EditAddressActivity.class);

            if (this.action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS) {
                intent.setAction(EditAddressActivity.INTENT_ACTION_SELFSERVICE_EDIT_ADDRESS);
            }
            else {
                intent.setAction(EditAddressActivity.INTENT_ACTION_EDIT_ADDRESS);
            }
            intent.putExtra("AddressIndex", addressItem.id);
            intent.putExtra(ManageAddressActivity.EXTRA_SHOW_NEW_BUTTON, showNewButton);
            getActivity().startActivityForResult(intent, 102);
            // Slides the editor in from the right while the current screen has no exit animation.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void release() {

    }

    /**
     * Unchecks every address cell, then checks the cell of the book's selected address and redraws
     * the list. If getting or checking the selected address throws, the exception is printed and
     * the cells cleared so far stay unchecked.
     */
    private void updateCheckedState() {
        int i = 0;
        try {
            while (i < AccountManager.getAddressBook().getAddresses().size())
            {
                ((ShippingAddress)AccountManager.getAddressBook().getAddresses().get(i)).getCellView(this.activity).setChecked(false);
                i += 1;
            }
            AccountManager.getAddressBook().getSelectedAddress().getCellView(this.activity).setChecked(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
        catch (Exception e) {
        }
    }
    /**
     * Handles taps on the delete, edit and ship-to buttons. Delete and edit act on the book's
     * selected address, ship-to calls the activity's submit(), and delete asks for confirmation
     * first.
     */
    private class ButtonClickListener implements View.OnClickListener {
        public ButtonClickListener() {

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_delete:
                    new AlertDialog.Builder(ManageAddressFragmentB.this.getActivity())
                            .setMessage(R.string.TXT_DELETE_ADDRESS_CONFIRM_ADDRESS)
                            .setPositiveButton(R.string.TXT_YES, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only after the user confirms, and deletes whichever
                                    // address is selected at that moment.
                                    deleteAddress(AccountManager.getAddressBook().getSelectedAddress());
                                    app.log.Logger.d("ManageAddressFragment", "onClick: delete");
                                }
                            })
                            .setNegativeButton(R.string.TXT_NO, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                    break;
                case R.id.btn_edit:
                    editAddress(AccountManager.getAddressBook().getSelectedAddress());
                    app.log.Logger.d("ManageAddressFragment", "onClick: edit");
                    break;
                case R.id.btn_ship_to_address:
                    // The instanceof check guards the cast, so a detached fragment or another host
                    // only logs the tap.
                    if (getActivity() != null && (getActivity() instanceof ManageAddressActivity))
                    {
                        ((ManageAddressActivity)getActivity()).submit();
                    }
                    app.log.Logger.d("ManageAddressFragment", "onClick: continue");
                    break;
                    default:
                        break;
            }
        }
    }
    /**
     * An adapter for the list view. Contains all the list items.
     */
    private class AddressAdapter extends BaseAdapter
    {
        private Context context = null;

        /**
         * Prepares a cell view for each address in the book at creation time, using the given
         * context. A failure part way leaves the later addresses unprepared.
         */
        public AddressAdapter(Context context)
        {
            this.context = context;

            int i = 0;
            try
            {
                while (i < AccountManager.getAddressBook().getAddresses().size())
                {
                    ((ShippingAddress)AccountManager.getAddressBook().getAddresses().get(i)).initCellView(context);
                    i += 1;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount()
        {
            try
            {
                int addressCount = AccountManager.getAddressBook().getAddresses().size();
                // Adds two rows, the new-address button at position 0 and a hidden footer at the
                // end. For example, three addresses give five rows, with positions 1 to 3 holding
                // addresses 0 to 2.
                return addressCount + 2;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // If the book cannot be read, only one row is reported.
            return 1;
        }

        @Override
        public Object getItem(int position)
        {
            try
            {
                // Position p maps to address p-1, so for the two button rows the lookup throws,
                // the exception is printed and null is returned.
                AddressCellView cellView = ((ShippingAddress)AccountManager.getAddressBook().getAddresses().get(position - 1)).getCellView(activity);
                cellView.setCellMode(AddressCellView.CellMode.CELL_NORMAL);
                return cellView;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public int getViewTypeCount() {
            // Three types let the list recycle button rows and address rows separately. A
            // convertView passed for an address row was therefore built as an address row and
            // carries a ViewHolder tag.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            else if (position == getCount() - 1) {
                // With an empty book getCount is 2, so position 0 is the button, position 1 is the
                // footer, and no address row exists.
                return 2;
            }
            return 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {try {
            int type = getItemViewType(position);
            if (type == 0) {
                // A recycled view is reused only if it still contains the new-address button,
                // otherwise the button layout is inflated again.
                if (convertView == null ||convertView.findViewById(R.id.new_address_button) == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.button_new_address_b,
                            parent, false);
                }
                Button newAddressButton = convertView.findViewById(R.id.new_address_button);
                newAddressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), EditAddressActivity.class);

                        // Self-service change mode opens the editor with the self-service
                        // new-address action. Request code 101 matches the new-address branch of
                        // onActivityResult.
                        boolean flag = action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS;
                        String s = EditAddressActivity.INTENT_ACTION_NEW_ADDRESS;
                        if (flag) {
                            s = EditAddressActivity.INTENT_ACTION_SELFSERVICE_NEW_ADDRESS;
                        }
                        intent.setAction(s);
                        intent.putExtra(ManageAddressActivity.EXTRA_SHOW_NEW_BUTTON, showNewButton);
                        getActivity().startActivityForResult(
                                intent, 101);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);

                    }
                });
            } else {
                if (getItemViewType(position) == 2) {
                    if (convertView == null
                            || convertView.findViewById(R.id.new_address_button) == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(
                                R.layout.button_new_address_b, parent, false);

                    }
                    Button newAddressButton = convertView.findViewById(R.id.new_address_button);
                    // The footer reuses the button layout with the button hidden, leaving an empty
                    // row after the last address.
                    newAddressButton.setVisibility(View.GONE);
                } else {
                    AddressAdapter.ViewHolder viewHolder;
                    if (convertView != null) {
                        viewHolder = (ViewHolder) convertView.getTag();
                    } else {
                        viewHolder = new ViewHolder();
                        // Address rows are built as AddressCellViewB cells, with the edit and
                        // delete views looked up once and kept in the tag.
                        convertView = new AddressCellViewB(parent.getContext());
                        viewHolder.editView = (TextView) convertView
                                .findViewById(R.id.btn_edit);
                        viewHolder.deleteView = (TextView) convertView
                                .findViewById(R.id.tv_delete);
                        convertView.setTag(viewHolder);
                    }

                    // Delete is hidden while only one address is left, so that address cannot be
                    // removed from its row.
                    viewHolder.deleteView.setVisibility(AccountManager.getAddressBook().getAddresses().size() == 1 ? View.GONE
                            : View.VISIBLE);
                    // The divider is hidden under the last address row. For example, with three
                    // addresses position 3 maps to index 2 and gets no divider.
                    convertView.findViewById(R.id.slidming_menu_div).setVisibility(position-1 == AccountManager.getAddressBook().getAddresses().size()-1 ? View.INVISIBLE
                            : View.VISIBLE);
                    ((AddressCellView) convertView).bindAddress(AccountManager.getAddressBook().getAddresses().get(position-1));
                    // Without a selected id the recycled cell keeps whatever checked state it had
                    // before.
                    if (!TextUtils.isEmpty(AccountManager.getAddressBook().getSelectedAddressId()))
                    {
                        ((AddressCellView) convertView).setChecked(AccountManager.getAddressBook().getSelectedAddressId().equals(((ShippingAddress) AccountManager.getAddressBook().getAddresses().get(position - 1)).id));
                    }
                    ((SwipeMenuLayout) convertView
                            .findViewById(R.id.swipe_menu_layout)).closeMenu();

                    // Listeners are set on every bind because a recycled view may now show a
                    // different position; each lambda captures the position it was bound with.
                    convertView.findViewById(R.id.root_layout).setOnClickListener(view -> onSelectClick(position, view));
                    viewHolder.editView.setOnClickListener(view -> onEditClick(position, view));
                    viewHolder.deleteView.setOnClickListener(view -> onDeleteClick(position, view));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
            // On failure the view is returned as far as it was bound, or null if none existed yet.
            return convertView;
        }

        /**
         * Selecting through the row itself passes needReturn true, so in self-service change mode
         * the address is submitted, like a plain list tap.
         */
        private void onSelectClick(int position, View view)
        {
            selectAddress(((ShippingAddress)AccountManager.getAddressBook().getAddresses().get(position - 1)).id, true);
        }

        /**
         * The row is selected first because editAddress works on the book's selected address. The
         * selection does not submit the address; submission follows the editor's result.
         */
        private void onEditClick(int position, View view)
        {
            selectAddress(((ShippingAddress)AccountManager.getAddressBook().getAddresses().get(position - 1)).id, false);
            editAddress(AccountManager.getAddressBook().getSelectedAddress());
            app.log.Logger.d("ManageAddressFragment", "onClick: edit");
        }

        /**
         * Unlike the delete button in ButtonClickListener, this delete removes the row's address
         * at once, with no confirmation dialog.
         */
        private void onDeleteClick(int position, View view)
        {
            deleteAddress((ShippingAddress)AccountManager.getAddressBook().getAddresses().get(position - 1));
            app.log.Logger.d("ManageAddressFragment", "onClick: delete");
        }

        /**
         * Holds the views of an address row.
         *
         */
        private class ViewHolder {
            /**
             * Found once when the row is created, so rebinding a recycled row avoids another
             * findViewById.
             */
            TextView deleteView = null;
            TextView editView = null;

            private SwipeMenuLayout swipeMenu = null;

            private ViewHolder() {
            }
        }
    }
}
