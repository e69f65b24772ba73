/*
 * Lists the user's saved shipping addresses for the current country and lets the user pick one,
 * then ship to it, edit it or delete it. The selection starts from the shared view model. When the
 * "defaultAddress" intent extra is missing or true, it falls back to the user's preferred address
 * and then to the first listed row. A LiveData observer replaces the list and the adapter on every
 * database emission. Row clicks write the chosen address back to viewModel.address before
 * navigating through workflow, so later pages read the selection from there.
 */
package com.jallator.shippingaddress.view.fragment

import address.AddressConfig
import address.AddressManager
import address.AddressCallbackRegistry
import address.binding.ManageAddressBinding
import address.router.FinishCallback
import app.router.PageRouter
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core3.LocaleHelper
import app.event.BrowseEvent
import app.event.ExitEvent
import app.event.ViewEvent
import apiclient.ApiClient
import com.jallator.shippingaddress.AddressApiStore
import com.jallator.shippingaddress.data.database.ShippingAddressDatabase
import com.jallator.shippingaddress.entity.ShippingAddress
import com.jallator.shippingaddress.view.ShippingAddressManager
import com.zalrolix.fpuk.R
import com.viewpagerindicator.AnalyticsHolder
import livechat.LiveChatManager
import java.util.Objects

class ManageAddressFragment : BaseAddressFragment() {
    /**
     * Latest list from the address observer. It is null until the first emission, and the adapter
     * then reports zero rows.
     */
    var addresses: List<ShippingAddress>? = null
    /**
     * The row whose id matches this one shows the ship, edit and delete buttons. Matching is by
     * id, not by reference.
     */
    var selectedAddress: ShippingAddress? = null
    lateinit var binding: ManageAddressBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds only the live chat item to the menu, and does not call super.
        LiveChatManager.addLiveChatToOptionMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ManageAddressBinding.inflate(inflater,container,false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectedAddress = viewModel.address
        // getBooleanExtra defaults to true, so a missing extra behaves like an explicit true and
        // allows the preferred-address lookup.
        if (selectedAddress == null && requireActivity().intent.getBooleanExtra(
                "defaultAddress",
                true
            )
        ) {
            AddressManager.getInstance()
            selectedAddress = AddressManager.findPreferredAddress(AddressConfig.getUserEmail())
        }
        ShippingAddressManager.getInstance()
        val db = ShippingAddressDatabase.getInstance()
        val userEmail = AddressConfig.getUserEmail()
        val variantsCountry = ShippingAddressManager.getCountryVariants(LocaleHelper.getCountry())
        // Observing with the view lifecycle owner detaches the observer when the view is
        // destroyed, so emissions after that never touch the binding.
        db.getAddressDao().observeAddresses(userEmail, variantsCountry)
            .observe(this@ManageAddressFragment.getViewLifecycleOwner(),
                object : Observer<Any?> {
                    override fun onChanged(logicalExtras: Any?) {
                        // The emitted value must be a List of ShippingAddress. Any other type
                        // fails this cast.
                        addresses = logicalExtras as List<ShippingAddress>
                        if (requireActivity().intent.getBooleanExtra("defaultAddress", true)) {
                            // A selection with an empty id counts as no selection and is looked up
                            // again from the preferred address.
                            if (selectedAddress == null || TextUtils.isEmpty(selectedAddress!!.id)) {
                                AddressManager.getInstance()
                                selectedAddress = AddressManager.findPreferredAddress(AddressConfig.getUserEmail())
                            }
                            // Falls back to the first row. With an empty list the selection stays
                            // null and no row shows its buttons.
                            if (selectedAddress == null && addresses!!.size > 0) {
                                selectedAddress = addresses!![0]
                            }
                        }
                        // A new adapter on each emission rebinds every row against the updated
                        // list and selection.
                        binding.recycleView.adapter = AddressAdapter()
                    }
                })
        binding.btnAddNewAddress.setOnClickListener {
            val event = ExitEvent()
            AnalyticsHolder.listener?.onEvent(event)
            // Sends the exit analytics event first, then opens the new-address page.
            workflow.navigate(PageRouter.Destination.ManagerPage_NewAddress)
        }
    }

    inner class AddressAdapter : RecyclerView.Adapter<AddressAdapter.ViewHolder>(),
        View.OnClickListener {
        override fun getItemCount(): Int {
            // A null list is treated as empty, which keeps the bind step from reading a list that
            // has not arrived yet.
            return if (addresses == null) 0 else addresses!!.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_manage_address, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val address = addresses!![position]
            holder.nameView.text = address.firstName + " " + address.lastName
            holder.streetView.text = address.toAddressString()
            // For example, if the selection has id "7", only the row with id "7" shows its buttons
            // and checked image. A null selection matches no row that has a non-null id.
            val selected =
                address.id.equals(if (selectedAddress == null) null else selectedAddress!!.id)
            if (selected) {
                holder.shipButton.visibility = View.VISIBLE
                holder.editButton.visibility = View.VISIBLE
                holder.deleteButton.visibility = View.VISIBLE
            } else {
                holder.shipButton.visibility = View.GONE
                holder.editButton.visibility = View.GONE
                holder.deleteButton.visibility = View.GONE
            }
            // With a single address the delete button is hidden even on the selected row, so the
            // last address cannot be deleted here.
            if (itemCount == 1) {
                holder.deleteButton.visibility = View.GONE
            }
            holder.checkImage.isSelected = selected
            // Tags carry the row's address to onClick. The delete button gets no tag, because only
            // the selected row shows it and deletion works from selectedAddress.
            holder.itemView.tag = address
            holder.editButton.tag = address
            holder.shipButton.tag = address
            // One listener serves all four views. onClick tells them apart by view id, and a tap
            // on the row itself falls through to the final branch.
            holder.itemView.setOnClickListener(this)
            holder.shipButton.setOnClickListener(this)
            holder.editButton.setOnClickListener(this)
            holder.deleteButton.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (v.id == R.id.btn_ship) {
                val event = BrowseEvent()
                AnalyticsHolder.listener?.onEvent(event)
                selectedAddress = v.tag as ShippingAddress
                viewModel.address = selectedAddress
                val addressViewModel = workflow.addressModel
                // Offer the advertisement page before shipping when it applies
                if (addressViewModel.isDeleting && AddressCallbackRegistry.getAdvertisementData() != null
                    && (addressViewModel.isSaving || selectedAddress!!.isPrisonAddress)
                ) {
                    // The return skips the direct ship-to-address navigation below.
                    viewModel.saveEvent.value = 2
                    workflow.navigate(PageRouter.Destination.ManagerPage_GoToAD)
                    return
                }
                workflow.navigate(PageRouter.Destination.ManagerPage_ShipToAddress)
            } else if (v.id == R.id.btn_edit) {
                val event = ViewEvent()
                AnalyticsHolder.listener?.onEvent(event)
                selectedAddress = v.tag as ShippingAddress
                viewModel.address = selectedAddress
                workflow.navigate(PageRouter.Destination.ManagerPage_EditAddress)
            } else if (v.id == R.id.btn_del) {
                val builder = AlertDialog.Builder(v.context)
                builder.setMessage(R.string.TXT_DELETE_ADDRESS_CONFIRM_ADDRESS)
                    .setPositiveButton(R.string.TXT_YES) { dialog, which ->
                        val ad = selectedAddress
                        // Moves the selection to the first address whose id differs. For example,
                        // deleting B from [A, B, C] selects A, and deleting A selects B. If no
                        // other id exists, the selection is left unchanged.
                        for (address in addresses!!) {
                            if (!selectedAddress!!.id.equals(address.id)) {
                                selectedAddress = address
                                viewModel.address = selectedAddress
                                break
                            }
                        }
                        // The loading indicator is shown before either branch. The else branch
                        // still finishes the callback, so an address without an id does not start
                        // any delete.
                        workflow.addressModel.showLoading()
                        val shippingAddressManager = ShippingAddressManager.getInstance()
                        val callback = FinishCallback(workflow)
                        if (ad != null && !TextUtils.isEmpty(ad.id)) {
                            val id = ad.id
                            // Delete the local copy on the io scheduler, observe on the main thread
                            val deleteSingle = ShippingAddressDatabase.getInstance().getAddressDao().deleteAddress(ad)
                            val ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
                            Objects.requireNonNull(ioScheduler, "scheduler is null")
                            val subscribedSingle = deleteSingle.subscribeOn(ioScheduler)
                            val mainScheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
                            Objects.requireNonNull(mainScheduler, "scheduler is null")
                            val observedSingle = subscribedSingle.observeOn(mainScheduler)
                            // Success results are ignored. The local delete runs only for its side
                            // effect.
                            val onSuccess = io.reactivex.rxjava3.internal.functions.Functions.emptyConsumer<Any?>()
                            Objects.requireNonNull(onSuccess, "onSuccess is null")
                            observedSingle.subscribe(onSuccess)
                            // The server delete is sent right away. It does not wait for the local
                            // delete to finish, so the two can complete in either order.
                            ApiClient.request(ApiClient.getService(AddressApiStore::class.java).delAddress(id), callback)
                            // The callback is kept in the manager's disposables together with its
                            // other pending requests.
                            shippingAddressManager.disposables.add(callback)
                        } else {
                            callback.onFinish()
                        }
                    }
                    .setNegativeButton(R.string.TXT_NO, DismissDialogListener())
                builder.create().show()
            } else {
                // Tapping a row only changes the selection. notifyDataSetChanged rebinds every
                // row, which moves the buttons and the check mark to that row.
                selectedAddress = v.tag as ShippingAddress
                viewModel.address = selectedAddress
                notifyDataSetChanged()
            }
        }

        /**
         * Looks up each row's views once, so binding does not repeat findViewById.
         */
        inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            var nameView: TextView = view.findViewById(R.id.tv_name)
            var streetView: TextView = view.findViewById(R.id.tv_street)
            var shipButton: Button = view.findViewById(R.id.btn_ship)
            var editButton: Button = view.findViewById(R.id.btn_edit)
            var deleteButton: Button = view.findViewById(R.id.btn_del)
            var checkImage: ImageView = view.findViewById(R.id.btn_check)

        }

        inner class DismissDialogListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

    }
}
