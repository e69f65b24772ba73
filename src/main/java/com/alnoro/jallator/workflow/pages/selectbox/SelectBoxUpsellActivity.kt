/*
 * Shows a select-box screen with two BoxItemView cards, the gift box above the storage box, split
 * by a 5dp space. Both cards are built from the CartSummary.UpSellingCell passed in the intent
 * under "upsellItem". A missing banner gives an empty carousel and the default button text. The
 * tracking helpers record which box option was chosen, and onCreate sends a screen-displayed
 * event.
 */
package com.alnoro.jallator.workflow.pages.selectbox

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import banner.upsell.ImageItemCreator
import app.analytics.events.AmpliHolder
import app.analytics.events.StorageBoxSelectBoxScreenDisplayedEvent
import app.toggle.EventTracker
import app.analytics4.BoxOptionTracker
import com.alnoro.jallator.FBYActivity
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary
import com.zalrolix.fpuk.R
import app.binding.ToolbarContainerBinding
import dispatch.DualRunnable2
import app.display.ScreenUtils
import app.util2.ImageViewHolderFactory
import banner.upsell.BoxItemBinder
import banner.upsell.ImageItemBinder
import banner.upsell.StorageBoxClickAction
import banner.upsell.UpsellConfirmAction

class SelectBoxUpsellActivity : FBYActivity() {
	lateinit var itemObj: CartSummary.UpSellingCell
	lateinit var binding: ToolbarContainerBinding
	val sourceScreen = "shopping_cart"
	private val requestCode = 887


	/**
	 * Records the gift box as the Standard option and logs click_giftbox against the shopping cart
	 * source.
	 */
	fun trackGiftBoxClicked() {
		BoxOptionTracker.trackBoxOption("Standard")
		EventTracker.trackScreenEventWithMap("click_giftbox", sourceScreen, null)
	}

	/**
	 * Records the storage box as the Premium option and logs an upsell_workflow item_click that
	 * carries the sku.
	 */
	fun trackStorageBoxClicked(sku: String) {
		BoxOptionTracker.trackBoxOption("Premium")
		EventTracker.trackScreenEventWithMap(
			"upsell_workflow",
			sourceScreen,
			mapOf(
				"event_type" to "item_click",
				"sku" to sku,
				"upsell_entrance" to "",
				"upsell_source" to "md",
				"upsell_type" to listOf(83),
				"upsell_workflow" to "bc"
			)
		)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_select_box_upsell)
		binding = ToolbarContainerBinding.bind(findViewById(R.id.ll_content))

		// The cast throws if the extra is absent or of another type, so the caller must pass an
		// UpSellingCell.
		itemObj = intent.getSerializableExtra("upsellItem") as CartSummary.UpSellingCell


		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		setTitle(R.string.TXT_SELECT_BOX)


		val bannerUpsellItem = itemObj.bannerUpsell?.giftBox

		// itemList is reassigned for the storage card below; each card keeps the list it was given
		// at construction.
		var itemList = bannerUpsellItem?.linkList?: emptyList()

		val boxItemContainer = binding.llBox

		val view =
			BoxItemView(
				context = this,
				banner = bannerUpsellItem,
				data = itemList,
				onCreateViewHolder = ImageItemCreator(),
				onBindViewHolder = ImageItemBinder(bannerUpsellItem),
				onAddOrderClick = UpsellConfirmAction(this,bannerUpsellItem)
			)

		view.setCtaButtonText(bannerUpsellItem?.buttonText?: view.resources.getString(R.string.TXT_ADD_TO_ORDER))

		// Weight 1 with zero height makes both cards split the container's free height equally.
		boxItemContainer.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply { weight = 1f })

		val desView = Space(this).apply{
			layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtils.dp2px(5f).toInt())
		}

		boxItemContainer.addView(desView)

		val storageBannerItem = itemObj.bannerUpsell?.storageBox
		itemList = storageBannerItem?.linkList?: emptyList()
		val storageBoxView =
			BoxItemView(
				context = this,
				banner = storageBannerItem,
				data = itemList,
				onCreateViewHolder = ImageViewHolderFactory(),
				onBindViewHolder = BoxItemBinder(storageBannerItem),
				onAddOrderClick = StorageBoxClickAction(this)
			)
		storageBoxView.setCtaButtonText(storageBannerItem?.buttonText?: storageBoxView.resources.getString(R.string.TXT_CUSTOM_YOUR_BOX))

		boxItemContainer.addView(storageBoxView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply { weight = 1f })
		// Posted, so DualRunnable2 runs later on the main thread instead of during onCreate.
		boxItemContainer.post(DualRunnable2(16, this@SelectBoxUpsellActivity, storageBannerItem))

		EventTracker.trackScreenEventWithMap("select_box",sourceScreen,null)
		AmpliHolder.ampli.track(StorageBoxSelectBoxScreenDisplayedEvent())
	}



	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		// Only the toolbar Up arrow is handled, and it maps to back navigation; every other item
		// returns false.
		if(item.itemId == android.R.id.home){
			onBackPressed()
			return true
		}
		return false
	}

}
