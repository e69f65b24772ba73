/*
 * Lists the account's address book behind a leading "new address" row and lets the user pick, add,
 * edit or delete an address. setupList reads the action mode and two flags from the hosting
 * ManageAddressActivity, attaches AddressAdapter to the list and marks the first checked cell. Row
 * taps go through onAddressSelected, row buttons through AddressClickListener and the contextual
 * action bar through actionCallback. Each path updates AccountManager's address book, and
 * refreshAdapter then re-checks the selected address's cell view. Editor screens start with
 * request code 101 for a new address and 102 for an edit, and onActivityResult refreshes the list
 * and may submit the returned address id; the code casts its host to ManageAddressActivity
 * throughout.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.log.Logger;
import app.display.ScreenUtils;
import app.common.AppLog;
import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.helper.HelperMessages;
import app.core.ApiClient;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.upsell.ink_stamp.addressbook.SelfSelbeDexEditAddressActivity;
import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

/**
 * Shows the address book and lets the user select, add, edit or delete a shipping address.
 */
public class ManageAddressFragment extends FBYBaseFragment {

	/**
	 * Set in onCreate; used as the context when fetching each address's cell view in
	 * syncCheckedState, refreshAdapter and getItem.
	 */
	private Activity				activity				= null;
	private ListView				addressListView;
	private AddressAdapter			addressAdapter;
	/**
	 * Copied from the host in setupList; it decides the first checked cell, whether a tap submits
	 * at once and which intent action the editor screens receive.
	 */
	private ManageAddressActivity.ActionMode	action;
	private ActionMode				actionMode;
	/**
	 * Reset to false when the action mode is destroyed or one of its items is clicked;
	 * onAddressSelected checks it before submitting.
	 */
	private boolean					actionModeActive		= false;
	private Handler					handler					= new Handler();
	/**
	 * Copied from the host's hcMode and passed to both editor screens as the hcExtra extra.
	 */
	private boolean					forShipping				= false;
	private boolean					selbeDexMode			= false;

	/**
	 * Menu comes from address_edit_menu; edit and delete both act on the address book's selected
	 * address, not a tapped row, and then close the mode.
	 */
	private ActionMode.Callback		actionCallback			= new ActionMode.Callback() {

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			actionModeActive = false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.address_edit_menu, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			actionModeActive = false;
			if (item.getItemId() == R.id.menu_edit) {
				editAddress(AccountManager.getAddressBook().getSelectedAddress());
				mode.finish();
				return true;
			}
			else if (item.getItemId() == R.id.menu_delete) {
				removeAddress(AccountManager.getAddressBook().getSelectedAddress());
				mode.finish();
				return true;
			}
			// Unknown items are not consumed and leave the mode open.
			return false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the framework the menu did not change, so the inflated menu is shown as
			// is.
			return false;
		}

	};

	@Override
	protected void release() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// If inflation or list setup throws, the error goes to analytics and null is returned,
			// so the fragment has no view.
			View view = inflater.inflate(R.layout.address_manage_fragment, container, false);

			setupList(view);

			return view;
		}
		catch (Exception ex) {
			AppLog.sendExceptionToGA(ex);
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

	}

	/**
	 * The parameter is the inflated root view, not an Activity; the list is looked up inside it.
	 */
	private void setupList(View activity) {
		// These casts run outside the try below, so a host other than ManageAddressActivity throws
		// up to onCreateView's catch.
		action = ((ManageAddressActivity) this.getActivity()).getActionMode();
		forShipping = ((ManageAddressActivity) this.getActivity()).hcMode;
		selbeDexMode = ((ManageAddressActivity) this.getActivity()).selbeDexMode;
		try {
			addressListView = activity.findViewById(R.id.addressList);
			addressAdapter = new AddressAdapter(getActivity());

			addressListView.setHeaderDividersEnabled(false);

			addressListView.setAdapter(addressAdapter);

			addressListView.setFocusable(true);

			addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

					// A tap on the first or last visible row scrolls that row into view; posting
					// defers the scroll until the click has been handled.
					if (parent.getFirstVisiblePosition() == position || parent.getLastVisiblePosition() == position) {
						addressListView.post(new Runnable() {

							@Override
							public void run() {
								addressListView.smoothScrollToPosition(position);
							}
						});
					}

					// The first row is the "new address" button
					final int index = position - 1;
					// Position 3 maps to address index 2; the header at position 0 gives -1 and is
					// only logged.
					if (index >= 0 && index <= parent.getCount() - 1) {

						if (!AccountManager.hasAddress()) {
							Logger.e("ManageAddressFragment", "onItemClick: address book is empty");
							return;
						}

						// click=true, so in self-service change-address mode the tapped address is
						// submitted straight away.
						onAddressSelected(AccountManager.getAddressBook().getAddresses().get(index).id, true);
					}
					else {
						Logger.e("ManageAddressFragment", "onItemClick: position = " + index + " item count = " + parent.getCount());
					}

				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Only these three modes run the start-up check-state pass; other modes leave the cell
		// views as they are.
		if (action == ManageAddressActivity.ActionMode.ACTION_NORMAL || action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS || action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_REPRINT) {
			syncCheckedState();
		}
	}

	/**
	 * Unchecks every cell view, then checks either the host's original address (self-service
	 * modes, matched by id ignoring case) or the book's selected address, and redraws the list.
	 */
	private void syncCheckedState() {
		try {

			for (int x = 0; x < AccountManager.getAddressBook().getAddresses().size(); x++) {
				AccountManager.getAddressBook().getAddresses().get(x).getCellView(activity).setChecked(false);
			}

			if (action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS || action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_REPRINT) {
				String addrid = ((ManageAddressActivity) activity).getOriginalAddressId();
				if (!TextUtils.isEmpty(addrid)) {
					ShippingAddress sshipsddr = null;
					for (int x = 0; x < AccountManager.getAddressBook().getAddresses().size(); ++x) {
						ShippingAddress shipaddr = AccountManager.getAddressBook().getAddresses().get(x);
						if (!TextUtils.isEmpty(shipaddr.id) && addrid.equalsIgnoreCase(shipaddr.id)) {
							sshipsddr = shipaddr;
							break;
						}
					}

					// If the original id matches no address, every cell stays unchecked.
					if (sshipsddr != null) {
						sshipsddr.getCellView(activity).setChecked(true);
					}
				}
			}
			else {
				AccountManager.getAddressBook().getSelectedAddress().getCellView(activity).setChecked(true);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// addressAdapter is still null if list setup threw before it was created.
			if (addressAdapter != null)
				addressAdapter.notifyDataSetChanged();
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Sends the server delete, then removes the address locally without waiting for the callback,
	 * so a failed server call does not stop the local removal. The first remaining address becomes
	 * selected with click=false, so nothing is submitted; if the book is now empty, get(0) throws
	 * into the catch and refreshAdapter is skipped.
	 */
	public void removeAddress(ShippingAddress shippingAddress) {
		try {
			deleteAddress(shippingAddress.id);
		}
		catch (Exception ex) {
		}

		try {
			AccountManager.getAddressBook().removeAddress(shippingAddress);
			// Fall back to the first address in the book
			onAddressSelected(AccountManager.getAddressBook().getAddresses().get(0).id, false);
			refreshAdapter();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Success redraws the list a second time; an error is only logged at debug level.
	 */
	public void deleteAddress(String addressId) {
		try {
			AccountManager.getAddressBook().deleteAddress(addressId, new ApiClient.ApiCallback() {
				@Override
				public void onSuccess(JSONObject result) {

					refreshAdapter();
				}

				@Override
				public void onError(JSONObject result) {
					Logger.d(ManageAddressFragment.this.getClass().getSimpleName(), HelperMessages.ADDRESS_DELETE_FAILED);
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes match the startActivityForResult calls: 101 from the new-address row, 102 from
		// editAddress. resultCode is not checked, and each case refreshes first so the editor's
		// changes show up.
		switch (requestCode) {
			case 101: {
				refreshAdapter();
				if (data != null) {

					String addrid = data.getStringExtra("addressid_tosubmit");
					if (!TextUtils.isEmpty(addrid) && activity != null)
						((ManageAddressActivity) activity).submitAddress(addrid);
				}
				break;
			}
			case 102: {
				refreshAdapter();
				if (data != null) {
					String addrid = data.getStringExtra("addressid_tosubmit");
					if (!TextUtils.isEmpty(addrid) && activity != null) {
						((ManageAddressActivity) activity).submitAddress(addrid);
						// Returning skips the duplicate-mode unchecking below once an address has
						// been submitted.
						return;
					}
				}

				// In duplicate mode, an edit that returns no address to submit unchecks the
				// selected cell that refreshAdapter just checked.
				if (((ManageAddressActivity) this.getActivity()).getActionMode() == ManageAddressActivity.ActionMode.ACTION_DUPLICATE) {
					try {
						AccountManager.getAddressBook().getSelectedAddress().getCellView(activity).setChecked(false);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * Stores the selection and redraws, then submits only if no action mode is active, the host is
	 * in neither duplicate nor edit-address mode, the cached action is self-service change-address
	 * and click is true. For example, removeAddress passes click=false, so its fallback selection
	 * never submits.
	 */
	public void onAddressSelected(String addressId, boolean click) {
		try {
			// If this throws, the error is printed and the redraw still runs with the previous
			// selection.
			AccountManager.getAddressBook().setSelectedAddressId(addressId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		refreshAdapter();
		try {
			if ((actionModeActive || ((ManageAddressActivity) this.getActivity()).getActionMode() != ManageAddressActivity.ActionMode.ACTION_DUPLICATE)
					&& (actionModeActive || ((ManageAddressActivity) this.getActivity()).getActionMode() != ManageAddressActivity.ActionMode.ACTION_EDITADDRESS)) {
				// Only a self-service address change submits the picked address right away
				if (!actionModeActive && action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS) {
					if (activity != null && click) {
						((ManageAddressActivity) activity).submitAddress(addressId);
					}
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the editor for one address with request code 102; the AddressIndex extra carries the
	 * address's id, not a list index.
	 */
	public void editAddress(ShippingAddress address) {
		try {
			final Intent intent = new Intent();
			// The ink-stamp editor replaces the regular one when selbeDexMode is set, for both
			// editing and new addresses.
			intent.setClass(getActivity(), selbeDexMode ? SelfSelbeDexEditAddressActivity.class : EditAddressActivity.class);
			// Self-service change-address mode gets the self-service edit action; every other mode
			// gets the plain edit action.
			intent.setAction(action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS
					? EditAddressActivity.INTENT_ACTION_SELFSERVICE_EDIT_ADDRESS
					: EditAddressActivity.INTENT_ACTION_EDIT_ADDRESS);
			intent.putExtra("AddressIndex", address.id);
			intent.putExtra(ManageAddressActivity.hcExtra, forShipping);
			intent.putExtra(ManageAddressActivity.selbeDexExtra, selbeDexMode);
			this.getActivity().startActivityForResult(intent, 102);
			this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refresh the list display
	 */
	private void refreshAdapter() {
		// Unchecks all cell views and checks the selected one; if any step throws, only the redraw
		// below still runs.
		try {

			for (int x = 0; x < AccountManager.getAddressBook().getAddresses().size(); x++) {
				AccountManager.getAddressBook().getAddresses().get(x).getCellView(activity).setChecked(false);
			}
			AccountManager.getAddressBook().getSelectedAddress().getCellView(activity).setChecked(true);

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (addressAdapter != null)
				addressAdapter.notifyDataSetChanged();
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Row 0 is the new-address button and row n shows address n-1. Each call reads the book afresh
	 * from AccountManager, so notifyDataSetChanged is enough after the book changes.
	 */
	private class AddressAdapter extends BaseAdapter {
		private Context	context	= null;

		public AddressAdapter(Context ctx) {

			context = ctx;
			try {
				// Creates a cell view for every address in the book when the adapter is built.
				for (int x = 0; x < AccountManager.getAddressBook().getAddresses().size(); x++) {
					AccountManager.getAddressBook().getAddresses().get(x).initCellView(ctx);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			try {
				// Adds one for the header row, so an empty book gives 1, and so does a failure.
				return AccountManager.getAddressBook().getAddresses().size() + 1;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {

			try {
				// Position 0 would call get(-1), which throws, so the header row's item is null.
				AddressCellView cellView = AccountManager.getAddressBook().getAddresses().get(position - 1).getCellView(activity);
				cellView.setCellMode(AddressCellView.CellMode.CELL_NORMAL);
				return cellView;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Header and address rows use separate view types, so the ListView recycles each kind only
		 * into rows of the same kind.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			}
			else {
				return 1;
			}
		}

		private class AddressViewTag {
			Button	shipToAddressButton	= null;
			Button	deleteButton		= null;
			Button	editButton			= null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			try {

				// The first row is the "new address" button
				if (getItemViewType(position) == 0) {
					// Inflates again unless the recycled view already holds the new-address
					// button.
					if (convertView == null || convertView.findViewById(R.id.new_address_button) == null) {
						convertView = LayoutInflater.from(getContext()).inflate(R.layout.button_new_address, parent, false);
					}
					Button button = convertView.findViewById(R.id.new_address_button);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent intent = new Intent();
							intent.setClass(getActivity(), selbeDexMode ? SelfSelbeDexEditAddressActivity.class : EditAddressActivity.class);
							intent.setAction(action == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS
									? EditAddressActivity.INTENT_ACTION_SELFSERVICE_NEW_ADDRESS
									: EditAddressActivity.INTENT_ACTION_NEW_ADDRESS);
							intent.putExtra(ManageAddressActivity.hcExtra, forShipping);
							intent.putExtra(ManageAddressActivity.selbeDexExtra, selbeDexMode);
							getActivity().startActivityForResult(intent, 101);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
						}
					});
				}
				else {

					AddressViewTag avt;
					// A recycled address row already carries the AddressViewTag it was given when
					// created.
					if (null != convertView) {
						view = convertView;
						avt = (AddressViewTag) view.getTag();
					}
					else {

						avt = new AddressViewTag();
						view = new AddressCellViewWithButtons(parent.getContext());
						avt.shipToAddressButton = view.findViewById(R.id.btn_ship_to_address);
						avt.deleteButton = view.findViewById(R.id.btn_delete);
						avt.editButton = view.findViewById(R.id.btn_edit);

						view.setTag(avt);
					}

					((AddressCellView) view).bindAddress(AccountManager.getAddressBook().getAddresses().get(position - 1));

					// With an empty selected id, setChecked is skipped and the row keeps whatever
					// check state binding left.
					if (!TextUtils.isEmpty(AccountManager.getAddressBook().getSelectedAddressId()))
						((AddressCellView) view).setChecked(AccountManager.getAddressBook().getSelectedAddressId().equals(AccountManager.getAddressBook().getAddresses().get(position - 1).id));

					// Every button uses AddressClickListener. Ship-to acts on the book's selected
					// address, while delete and edit act on this row's address.
					avt.shipToAddressButton.setOnClickListener(new AddressClickListener());

					// With a single address the delete button is hidden and the edit button's
					// right margin widens from 5dp to 10dp. The else branch sets 5dp again on a
					// recycled row that was bound while only one address existed.
					if (AccountManager.getAddressBook() != null && AccountManager.getAddressBook().getAddresses() != null && AccountManager.getAddressBook().getAddresses().size() == 1) {
						avt.deleteButton.setVisibility(View.GONE);
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) avt.editButton.getLayoutParams();
						params.rightMargin = ScreenUtils.dipToPixels(10);
						avt.editButton.setLayoutParams(params);
					}
					else {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) avt.editButton.getLayoutParams();
						params.rightMargin = ScreenUtils.dipToPixels(5);
						avt.editButton.setLayoutParams(params);
					}

					// Listeners are set again on every bind, because a recycled row can now show a
					// different address.
					avt.deleteButton.setOnClickListener(new AddressClickListener());
					avt.editButton.setOnClickListener(new AddressClickListener());
				}

			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// The header branch leaves view null, so its possibly newly inflated convertView is
			// returned.
			return view == null ? convertView : view;
		}
	}

	/**
	 * One listener class serves all three row buttons and picks its action by the clicked view's
	 * id.
	 */
	private class AddressClickListener implements View.OnClickListener {

		/**
		 * getPositionForView finds the list row that holds the button; subtracting 1 skips the
		 * header, so a button in row 2 maps to address 1.
		 */
		private ShippingAddress rowAddress(View v) {
			return AccountManager.getAddressBook().getAddresses().get(addressListView.getPositionForView(v) - 1);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_ship_to_address:
					if (getActivity() != null && getActivity() instanceof ManageAddressActivity) {
						// When LocaleHelper.isES() holds and the selected address is not valid,
						// the editor opens instead of a submit.
						if (LocaleHelper.isES() && !AccountManager.getAddressBook().getSelectedAddress().isValid()) {
							editAddress(AccountManager.getAddressBook().getSelectedAddress());
						}
						else {
							((ManageAddressActivity) getActivity()).submit();
						}
					}
					break;
				case R.id.btn_delete:
					// Taken before the dialog opens, so Yes deletes the row that was tapped.
					final ShippingAddress deleteTarget = rowAddress(v);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.TXT_DELETE_ADDRESS_CONFIRM_ADDRESS)
							.setPositiveButton(R.string.TXT_YES, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									removeAddress(deleteTarget);
								}
							})
							.setNegativeButton(R.string.TXT_NO, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
					break;
				case R.id.btn_edit:
					editAddress(rowAddress(v));
					break;
			}
		}
	}
}
