/*
 * Shows the facility addresses in AddressStore.prisonMapAddresses as a single-choice list and
 * ships to the chosen one. onViewCreated selects the first entry by default, reports the list size
 * to analytics and attaches the adapter, which reads that same shared list for every row. Tapping
 * a row only moves the selection and rebinds all rows. Tapping the ship button copies the entry
 * into the view model's address and routes to the warning, save or inmate-address page.
 */
package com.jallator.shippingaddress.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import address.AddressCallbackRegistry
import address.binding.SelectMapAddressBinding
import model.AddressItem
import address.validation.AddressStore
import address.validation.CorrectionalFacilityStore
import app.event.SmartStreetPageLoadEvent
import app.identify.PornIdentifyManager
import app.router.PageRouter
import com.jallator.shippingaddress.entity.CorrectionalFacility
import com.jallator.shippingaddress.entity.ShippingAddress
import com.zalrolix.fpuk.R
import com.viewpagerindicator.AnalyticsHolder
class SelectMapAddressFragment : BaseAddressFragment() {
    lateinit var binding: SelectMapAddressBinding
    /**
     * Rows are matched to this entry by facilityName alone, so two entries with the same
     * facilityName would both show as selected.
     */
    var selectedAddress: AddressItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = SelectMapAddressBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A selection made before the view was recreated is kept; otherwise the first entry is
        // chosen, so onBindViewHolder always has an entry to compare against.
        if (selectedAddress == null) {
            selectedAddress = AddressStore.prisonMapAddresses!![0]
        }
        // A null list reports a count of 0; the event takes the count as a Double, so 3 entries
        // are sent as 3.0.
        val count =
            if (AddressStore.prisonMapAddresses == null) 0 else AddressStore.prisonMapAddresses!!.size
        val event = SmartStreetPageLoadEvent(count.toDouble())
        AnalyticsHolder.listener?.onEvent(event)
        binding.recyclerView.setAdapter(AddressAdapter())
    }


    /**
     * One adapter instance listens to both the row and the ship button, and onClick tells them
     * apart by view id.
     */
    inner class AddressAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return AddressViewHolder(layoutInflater.inflate(R.layout.item_selectmap_address, parent, false))
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            val holder = holder as AddressViewHolder
            // The position indexes straight into the shared store list, so that list must not
            // change without notifying the adapter.
            val mapAddress = AddressStore.prisonMapAddresses!![position]
            holder.nameView.setText(mapAddress.facilityName)
            // This ShippingAddress is built only to format the street text with toAddressString
            // and is not kept.
            val address = ShippingAddress()
            address.address1 = mapAddress.address1
            address.address2 = mapAddress.address2
            address.state = mapAddress.state
            address.zipCode = mapAddress.zip
            address.city = mapAddress.city
            holder.streetView.setText(address.toAddressString())
            // Only the selected row shows the ship button and a selected check mark.
            val isSelected = mapAddress.facilityName == selectedAddress!!.facilityName
            if (isSelected) {
                holder.shipButton.visibility = View.VISIBLE
            } else {
                holder.shipButton.visibility = View.GONE
            }
            holder.checkView.setSelected(isSelected)
            // Both views carry the entry as their tag so onClick can recover it without a position
            // lookup.
            holder.itemView.setTag(mapAddress)
            holder.shipButton.setTag(mapAddress)
            holder.itemView.setOnClickListener(this)
            holder.shipButton.setOnClickListener(this)
        }

        override fun getItemCount(): Int {
            return if (AddressStore.prisonMapAddresses == null) 0 else AddressStore.prisonMapAddresses!!.size
        }

        override fun onClick(view: View) {
            if (view.id == R.id.btn_ship) {
                selectedAddress = view.tag as AddressItem
                // The choice is also stored in AddressStore.printSplitInfo, so it is available
                // outside this fragment.
                AddressStore.printSplitInfo = selectedAddress

                // The view model's address is changed in place and marked as a prison address,
                // whether or not the entry's inmatePass is set.
                var address: ShippingAddress = viewModel.getAddress()
                address.address1 =selectedAddress!!.address1
                address.address2 = selectedAddress!!.address2
                address.city = selectedAddress!!.city
                address.zipCode = selectedAddress!!.zip
                address.state = selectedAddress!!.state
                address.isPrisonAddress = true
                // The edited address is passed back to the view model after its fields have been
                // changed.
                viewModel.setAddress(address)
                if (selectedAddress!!.inmatePass) {
                    // Prison addresses may have to pass the warning page before saving
                    if (!CorrectionalFacilityStore.isPrisonRuleShowed() && !AddressCallbackRegistry.isNeedPrisonVerify(viewModel.contextTag)) {
                        // The identify check decides which of the two facility data sets is read.
                        val cm: CorrectionalFacility? =
                            if (PornIdentifyManager.isIdentify()) CorrectionalFacilityStore.getCorrectionalFacilityBData() else CorrectionalFacilityStore.getCorrectionalFacilityData()
                        if (cm != null && cm.switch_setting == 1) {
                            workflow.navigate(PageRouter.Page.SmartStreetVerify_WarningPage)
                            // Returning here keeps the save navigation below from also running.
                            return
                        }
                    }
                    workflow.navigate(PageRouter.Page.SmartStreetPage_Save)
                } else {
                    // Entries without inmatePass go to the inmate address page instead.
                    workflow.navigate(PageRouter.Page.SmartStreetVerify_InmateAddress)
                }
            } else {
                // A row tap only changes the selection, and notifyDataSetChanged rebinds every row
                // so the ship button and check mark move to the new entry.
                selectedAddress = view.tag as AddressItem
                notifyDataSetChanged()
            }
        }

        /**
         * The four child views are looked up once per holder, so binding a recycled row needs no
         * further findViewById calls.
         */
        inner class AddressViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
            var nameView: TextView
            var streetView: TextView
            var shipButton: Button
            var checkView: ImageView

            init {
                nameView =
                    view.findViewById<View>(R.id.tv_name) as TextView
                streetView =
                    view.findViewById<View>(R.id.tv_street) as TextView
                shipButton =
                    view.findViewById<View>(R.id.btn_ship) as Button
                checkView =
                    view.findViewById<View>(R.id.btn_check) as ImageView
            }
        }
    }
}
