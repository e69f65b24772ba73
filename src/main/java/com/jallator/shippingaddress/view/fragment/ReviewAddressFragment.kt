/*
 * Shows the chosen shipping address for confirmation before shipping. In saving mode, or for a
 * prison address, it can replace the normal ship and change buttons with an advertisement panel.
 * onResume works out the address and the panel again each time the fragment returns. The single
 * onClick tells the clicked view apart by reference and either navigates through workflow or hands
 * the advertisement clicks to AddressCallbackRegistry.
 */
package com.jallator.shippingaddress.view.fragment

import address.AddressConfig
import address.AddressManager
import address.AddressCallbackRegistry
import address.advertisement.AdvertisementData
import address.binding.ReviewAddressBinding
import app.router.PageRouter
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.display.ScreenUtils
import app.event.PreviewEvent
import app.event.RefreshEvent
import app.log.AnalyticsEvents
import app.toggle.EventTracker
import app.util6.ClickUtils
import com.zalrolix.fpuk.R
import com.viewpagerindicator.AnalyticsHolder
class ReviewAddressFragment : BaseAddressFragment(), View.OnClickListener {
    lateinit var binding: ReviewAddressBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ReviewAddressBinding.inflate(inflater,container,false)
        return binding.root

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_next) {
            AnalyticsEvents.addressScreenNextButtonTapped()
            // Goes through the ship button's own listener, including its fast-click guard. If
            // onResume found no address, no listener is set and this does nothing.
            binding.shipButton.performClick()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        var address = viewModel.address
        // A missing address, or one with an empty id, is replaced by the preferred address for
        // display only. viewModel.address is not updated, so the advertisement clicks still pass
        // the view model's value.
        if (address == null || TextUtils.isEmpty(address.id)) {
            AddressManager.getInstance()
            address =
                AddressManager.findPreferredAddress(AddressConfig.getUserEmail())
        }
        // With no address at all, the texts stay empty and none of the three listeners is set.
        if (address != null) {
            binding.nameText.text = address.firstName + " " + address.lastName
            binding.streetText.text = address.toAddressString()
            binding.shipButton.setOnClickListener(this)
            binding.changeButton.setOnClickListener(this)
            binding.changeText.setOnClickListener(this)
        }
        // Outside saving mode, and for any address that is not a prison address, null is passed,
        // which brings back the plain ship and change layout.
        if (viewModel.isSaving || address?.isPrisonAddress == true) {
            val advertisement = AddressCallbackRegistry.getAdvertisementData()
            showAdvertisement(advertisement)
        } else {
            showAdvertisement(null)
        }
    }

    fun showAdvertisement(ad: AdvertisementData?) {
        // A hidden advertisement is treated the same as none.
        if (ad == null || ad.hidden) {
            binding.changeButton.visibility = View.VISIBLE
            binding.changeText.visibility = View.GONE
            binding.shipButton.visibility = View.VISIBLE
            binding.adLayout.visibility = View.GONE
        } else {
            binding.changeButton.visibility = View.GONE
            binding.changeText.visibility = View.VISIBLE
            binding.shipButton.visibility = View.GONE
            binding.adLayout.visibility = View.VISIBLE
            binding.adTitleText.text = ad.title
            binding.adContentText.text = ad.content
            binding.adShipButton.text = ad.actionText
            binding.withoutAdShippingButton.text = ad.skipText
            // The banner is filled in asynchronously once the image has loaded. A failed load
            // returns early and leaves the banner without an image.
            app.imageloading2.ImageLoader.getInstance().preloadImage(ad.imageUrl, null, null, object : app.imageloading2.ImageLoadListener() {
                override fun onLoadingComplete(
                    imageUri: String?,
                    view: View?,
                    loadedImage: Bitmap?
                ) {
                    if (loadedImage == null) return
                    var width = binding.adBannerImage.width
                    // Before layout the view width is 0, so the screen width minus 60dp is used
                    // instead.
                    if (width <= 0) {
                        width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(60f)
                    }
                    val lp = binding.adBannerImage.layoutParams
                    // Keeps the image's aspect ratio. For example, a width of 1000 px and a
                    // 600x300 image give a height of 500 px.
                    lp.height =
                        (width * 1f * loadedImage.height / loadedImage.width).toInt()
                    binding.adBannerImage.setImageBitmap(loadedImage)
                }
            })
            binding.adShipButton.setOnClickListener(this)
            binding.adBannerImage.setOnClickListener(this)
            binding.withoutAdShippingButton.setOnClickListener(this)
            // The screen-enter event is tracked every time the panel is shown, which includes each
            // onResume.
            EventTracker.getInstance()
            EventTracker.trackEnterScreenWithCallback("custom_message", null, null)
        }
    }

    override fun onClick(v: View) {
        // Both ship buttons lead to the same place. isFastClick drops rapid repeat taps, so a
        // double tap navigates only once.
        if (v === binding.shipButton || v === binding.withoutAdShippingButton) {
            if (ClickUtils.isFastClick()) {
                return
            }
            viewModel.isDeleting = false
            val event = PreviewEvent()
            AnalyticsHolder.listener?.onEvent(event)
            workflow.navigate(PageRouter.Destination.ReviewPage_ShipToAddress)
        } else if (v === binding.changeButton || v === binding.changeText) {
            val event = RefreshEvent()
            AnalyticsHolder.listener?.onEvent(event)
            workflow.navigate(PageRouter.Destination.ReviewPage_ChangeAddress)
            // This runs after navigate. It leaves the deleting flag set exactly when the view
            // model is not in saving mode.
            viewModel.isDeleting = !viewModel.isSaving
        } else if (v === binding.adShipButton) {
            // Advertisement clicks go to the registry together with the context tag, the view
            // model's address and the host activity, and nothing is navigated here.
            AddressCallbackRegistry.onAdvertisementButtonClick(viewModel.contextTag, viewModel.address, requireActivity())
        } else if (v === binding.adBannerImage) {
            AddressCallbackRegistry.onAdvertisementBannerClick(viewModel.contextTag, viewModel.address, requireActivity())
        }
    }
}
