/*
 * Shows one item of a past order with its shipment status, and offers actions such as changing the
 * address, tracking, cancelling, invoices, preview, sharing and reordering. onCreate reads the
 * order JSON, the item index, the product type and the shipment attempt from the launching intent,
 * and derives the shipment and the order flags from them. It then builds the primary and secondary
 * button lists by filtering fixed string-id arrays against order state, followed by the promo
 * springboard tiles and the cover thumbnail. Clicks go through performAction, which either acts at
 * once or shows progress and requests the order history with OrderDetailResponseHandler. Reorder
 * photos come back through onPhotosLoaded, which reads pendingAction to choose between the cart,
 * address selection and sign-in.
 */
package com.alnoro.jallator.workflow.pages.account

import com.google.mlkit.vision.text.kotlin.ClickActionListener
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.alnoro.jallator.Cart
import com.alnoro.jallator.FBYActivity
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.workflow.pages.home.FeedbackQuestionActivity
import com.alnoro.jallator.workflow.pages.home.view.SpringBoardItemView
import com.alnoro.jallator.workflow.pages.reviewphoto.ReviewPhotoActivity
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fpuk.R

import account.AccountManager
import account.ShippingAddressFlow
import address.AddressCallbackRegistry
import address.AddressManager

import app.account.callbacks.FCMyOrderLinkHolder
import app.account.callbacks.GiftLinkBanner
import app.account.callbacks.InvoiceEmailCallback
import app.account.callbacks.InvoiceSaveCallback
import app.account.callbacks.MyOrderInkLinkBanner
import app.account.callbacks.PBMyOrderLinkHolder
import app.account.callbacks.PTMyOrderLinkHolder
import app.analytics.tracking.ActivityMenus
import app.analytics.tracking.LocaleHelper
import app.common.AppLog
import app.common.AppUtils
import app.common.MarketCollectTracker
import app.common.OrderDialogs
import app.common.PreferenceStore
import app.analytics4.CaptionAlignConsumer
import app.core.ApiClient
import app.display.ScreenUtils
import app.log.Logger
import app.core3.AppPreferences
import app.springboard.SpringboardPresenter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is also the photo-load listener, so the album photos it asks for during a reorder
 * are delivered to onPhotosLoaded on this same screen instance.
 */
class MyOrderDetailActivity() : FBYActivity(), AlbumPhotoLoader.PhotosLoadedListener {
    /**
     * Copied from the shipment's delivered value at the end of the order parsing in onCreate.
     */
    var shipmentTag: String? = null
    /**
     * The order's shipping address id. It is used to look up the address cell, in the
     * canEditAddress checks, when changing the address, and as the selected address when
     * reordering into the cart.
     */
    var addressId: String? = null
    /**
     * Read from the "selected_product_type_id" extra, which gives 0 when absent. Type 5 enables
     * preview, and it also selects the shipment through getShipforAttempt.
     */
    var productTypeId: Int = 0
    /**
     * Which shipment attempt to show. It is passed with productTypeId and the item state to
     * OrderInfo.getShipforAttempt.
     */
    var attempt = 0
    /**
     * Index into order.items that selectedItem and onResume read. It comes from the
     * "selected_index" extra and defaults to 0.
     */
    var selectedIndex = 0
    var extraInfo: String? = null
    /**
     * Starts as an empty OrderInfo, so it stays non-null when no "selected_order" extra arrives or
     * the JSON fails to parse. It becomes null only if convertObject returns null.
     */
    var order: OrderInfo? = OrderInfo()
    /**
     * Default instance so the shipment!! dereferences in onCreate have an object when no order was
     * parsed. It is replaced by getShipforAttempt when the order is present.
     */
    var shipment: OrderInfo.Shipment? = OrderInfo.Shipment()
    /**
     * orderId and orderNumber are both filled from order.id. orderId names the screen and is sent
     * to the reorder calls, while orderNumber goes to the dialogs, tracking and invoice requests.
     */
    var orderId: String? = null
    @JvmField var orderNumber: String? = null
    var albumId: String? = null
    /**
     * Set when a reorder or send-to-friends flow starts from performAction. onBackPressed clears
     * it once and records a cart change.
     */
    var previewPending = false
    /**
     * The last action type given to performAction, with -1 meaning none yet. onPhotosLoaded reads
     * it after the photos arrive: 1 opens the cart and 3 opens address selection.
     */
    var pendingAction = -1
    /**
     * Marker tags set on the track row and the shipping row, so that the background pass in
     * onCreate can find those rows again by tag.
     */
    var trackTag: String? = "track_tag"
    var shippingTag: String? = "shipping_tag"
    lateinit var primaryButtonContainer: LinearLayout
    lateinit var secondaryButtonContainer: LinearLayout
    lateinit var coverContainer: LinearLayout
    lateinit var bookinfoContainer: LinearLayout
    lateinit var bookCoverOnlineContainer: FrameLayout
    lateinit var purchasedThumbnail: ImageView
    lateinit var purchasedOverlay: ImageView
    /**
     * Set to this in onCreate. showProgress, openReviewPhoto and the options menu use it, so
     * calling them before onCreate would hit an uninitialised lateinit.
     */
    lateinit var activityContext: MyOrderDetailActivity
    /**
     * Created lazily by showProgress and reused for every later title and message. dismissProgress
     * hides it without clearing the field.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * The address view inside the shipping row. It stays null if no shipping row was inflated.
     */
    var addressCell: AddressCellView? = null

    /**
     * Springboard views bound in onCreate. Each container is handed to a link holder that decides
     * whether its tile counts as visible.
     */
    lateinit var springBoardContainer: LinearLayout
    lateinit var ixritraLinkContainer: ViewGroup
    lateinit var phototileLinkContainer: ViewGroup
    lateinit var freeprintCardLinkContainer: ViewGroup
    lateinit var freeprintInkLinkContainer: ViewGroup
    lateinit var giftLinkContainer: ViewGroup
    lateinit var ixritraItem: SpringBoardItemView
    lateinit var phototileItem: SpringBoardItemView
    lateinit var freeprintCardItem: SpringBoardItemView
    lateinit var freeprintInkItem: SpringBoardItemView
    lateinit var giftItem: SpringBoardItemView

    companion object {
        /**
         * Shared across all instances as a static field and recalculated by computeCoverSize in
         * each onCreate. It sets the square size of the online cover frame and the height of the
         * book info block.
         */
        @JvmField var coverSize = 500

        /**
         * Maps each springboard tile's view id to the campaign prefix the click listener extends.
         * The gift tile uses "fg", the same tag onCreate reports for it in the springboard event.
         */
        @SuppressLint("UseSparseArrays")
        val resourceIdTags: HashMap<Int, String> = HashMap()
        const val defaultFlag = 0

        /**
         * Fills the map once, when the companion is first loaded, before any tile can be clicked.
         */
        init {
            resourceIdTags[R.id.SpringBoardItemView_pb] = "pb"
            resourceIdTags[R.id.SpringBoardItemView_pt] = "pt"
            resourceIdTags[R.id.SpringBoardItemView_fc] = "fc"
            resourceIdTags[R.id.SpringBoardItemView_ink] = "ink"
            resourceIdTags[R.id.SpringBoardItemView_gift] = "fg"
        }

        /**
         * Action codes: 0 is review or preview of photos, 1 is reorder, 2 is late order, and 3 is
         * send to friends, which runs through the same reorder path. pendingAction is recorded
         * before anything else so that onPhotosLoaded and the history response handler both see
         * the type. Each case either finishes with an early return or shows a progress dialog and
         * falls through to the order history request at the end.
         */
        fun performAction(instance: MyOrderDetailActivity, type: Int) {
            instance.pendingAction = type
            when (type) {
                0 -> {
                    // Example: hasBookDetails true with albumId "a1" opens review photo at once.
                    // With an empty albumId the method shows progress and requests the history
                    // instead.
                    if (instance.hasBookDetails && !instance.albumId.isNullOrEmpty()) {
                        instance.openReviewPhoto()
                        return
                    }
                    instance.showProgress(LocaleHelper.getString(R.string.TXT_GETTING_BOOK_DETAILS), LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG))
                }
                1, 3 -> {
                    // Reorder (1) and send (3) act at once only when the album is ready. Otherwise
                    // they wait for fresh history.
                    if (instance.isPreviewable) {
                        instance.previewPending = true

                        // An item with a realCartItemId is reordered on its own. Its thumbnail is
                        // stored under "garlevelPreviewPath" first, when present.
                        if (instance.selectedItem != null && !TextUtils.isEmpty(instance.selectedItem!!.realCartItemId)) {
                            // 重买MyDeals
                            if (instance.selectedItem != null && !TextUtils.isEmpty(instance.selectedItem!!.thumbnail)) {
                                // Stored before the reorder call so that the reorder flow can read
                                // the item thumbnail from preferences.
                                AppPreferences.instance().putString("garlevelPreviewPath", instance.selectedItem!!.thumbnail)
                            }
                            // Reorders just this cart item with its product type and album. The
                            // last argument is true only for send to friends (type 3).
                            OrderDialogs.getInstance().reorder(instance, instance.orderId, instance.selectedItem!!.realCartItemId, instance.selectedItem!!.productTypeId.toString(), instance.albumId, type == 3)
                            return
                        }
                        // Without a realCartItemId the whole order is reordered, passing the same
                        // send flag.
                        OrderDialogs.getInstance().reorderOrder(instance, instance.orderId, instance.albumId, type == 3)
                        return
                    }
                    // Album not ready yet: shows reorder progress and falls through to refetch the
                    // history.
                    instance.showProgress("", LocaleHelper.getString(R.string.DLG_TEXT_REORDER))
                }
                2 -> {
                    // A late order has no direct action here. It always shows progress and fetches
                    // the history.
                    instance.showProgress(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY), LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG))
                }
            }
            // Reached only when no case returned early. The handler receives the instance and the
            // type so it can continue the pending action once the history arrives.
            ApiClient.getOrderHistory(AccountManager.getEmail(), "", null, OrderDetailResponseHandler(instance, type))
        }
    }

    /**
     * Skips the call while the activity is finishing and logs any exception from dismissing, so a
     * late network callback does not crash the screen.
     */
    fun dismissProgress() {
        try {
            if (isFinishing()) return

            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            AppLog.error(e.toString())
        }
    }

    /**
     * Looks up order.items at selectedIndex. It returns null only when order is null, and an index
     * outside the list is not guarded here.
     */
    val selectedItem: OrderInfo.OrderItem?
        get() {
            if (order != null) {
                return order!!.items!!.get(selectedIndex)
            }
            return null
        }

    /**
     * Cover side length: a third of the screen width in portrait (orientation 1), otherwise a
     * third of the height. Example: a 1080-pixel-wide portrait screen gives 360. The pixel sizes
     * come from the application resources, and the orientation comes from this activity's
     * configuration.
     */
    fun computeCoverSize(): Int {
        val displayMetrics = PurpleRainApp.getLastInstance().getResources().getDisplayMetrics()
        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels
        return ((if (getResources().getConfiguration().orientation == 1) widthPixels.toFloat() else heightPixels.toFloat()) / 3.0f).toInt()
    }

    /**
     * Rows of the top button list, in display order. The -1 entry is the address cell, which is
     * the only entry built from change_shipping_address_item. The other two rows are shown only
     * when their conditions in onCreate hold.
     */
    var primaryActionIds = intArrayOf(
        /*Address cell*/
        -1,
        R.string.TXT_EDIT_SHIPPING,
        R.string.TXT_TRACK_MY_ORDER
    )

    /**
     * The position of each id is the action code given to OrderActionClickListener. The codes are
     * 0 cancel, 1 late, 2 contact us, 3 invoice, 4 preview, 5 send to friends and 6 reorder, so
     * reordering the array changes what each row does.
     */
    var secondaryActionIds = intArrayOf(
        R.string.TXT_CANCEL_MY_ORDER, R.string.TXT_MYORDER_LATE, R.string.CONTACT_US_PHOTO_BOOK_PROBLEM, R.string.TXT_VIEW_INVOICE, R.string.TXT_PREVIEW, R.string.TXT_SEND_TO_FRIENDS,
        R.string.TXT_REORDER_PRINTS
    )
    /**
     * Filled from the order's isPrintableReady, isAlbumReady and isReprinted. They decide whether
     * performAction can act directly, and whether the edit and cancel actions go straight to the
     * feedback or mixed-order dialog.
     */
    var hasBookDetails = false
    var isPreviewable = false
    var editLocked = false

    // The preview content.
    var previewTextView: TextView? = null

    /**
     * Loading view added over the online cover. It is hidden at once when there is no thumbnail to
     * load.
     */
    @JvmField var loadingFrame: FrameLayout? = null
    /**
     * Product type 15 items load their thumbnail at 500x500 with coverDisplayOptions. Any other
     * type loads at 600x600 with the default thumbnail options.
     */
    val smallImageSize = app.imageloading2.ImageSize(500, 500)
    val largeImageSize = app.imageloading2.ImageSize(600, 600)
    /**
     * Both are built in init during construction, before onCreate uses them for the thumbnail
     * preload.
     */
    val coverDisplayOptions: app.imageloading2.DisplayOptions
    val defaultDisplayOptions: app.imageloading2.DisplayOptions

    /**
     * Copies every field of the thumbnail options into a new builder, then overrides scaleMode.
     * This gives the cover options the same loading, error, caching and transform behaviour with a
     * different scale mode.
     */
    init {
        // Same settings as the thumbnail options, except that the scale mode is 2
        val thumbnailDisplayOptions = app.context.AppController.getThumbnailDisplayOptions(false)
        val builder = app.imageloading2.DisplayOptions.Builder()
        builder.loadingResId = thumbnailDisplayOptions.loadingResId
        builder.errorResId = thumbnailDisplayOptions.errorResId
        builder.emptyResId = thumbnailDisplayOptions.emptyResId
        builder.downsampling = thumbnailDisplayOptions.downsampling
        builder.skipCache = thumbnailDisplayOptions.skipCache
        builder.fadeIn = thumbnailDisplayOptions.fadeIn
        builder.priority = thumbnailDisplayOptions.priority
        builder.pixelFormat = thumbnailDisplayOptions.pixelFormat
        builder.progressiveDecode = thumbnailDisplayOptions.progressiveDecode
        builder.transformType = thumbnailDisplayOptions.transformType
        builder.repeatCount = thumbnailDisplayOptions.repeatCount
        builder.transformation = thumbnailDisplayOptions.transformation
        builder.progressListener = thumbnailDisplayOptions.progressListener
        builder.usePreviousDrawable = thumbnailDisplayOptions.usePreviousDrawable
        builder.scaleMode = 2
        coverDisplayOptions = app.imageloading2.DisplayOptions(builder)
        // A second, separate fetch of the same thumbnail options, kept unchanged for non-cover
        // items.
        defaultDisplayOptions = app.context.AppController.getThumbnailDisplayOptions(false)
    }

    /**
     * Returns quietly after the network helper has alerted the user. With no album id it shows an
     * OK-only dialog that cannot be dismissed by cancelling.
     */
    fun openReviewPhoto() {
        // go to review photo activity
        if (!CaptionAlignConsumer.checkNetworkAvailableAndAlert(activityContext)) return

        if (albumId != null && !albumId!!.isEmpty()) {
            val it = Intent(this, ReviewPhotoActivity::class.java)
            it.putExtra("album_id", albumId)
            it.putExtra("order_id", orderId)
            startActivity(it)
        } else {
            val alertDialog = AlertDialog.Builder(this).setTitle(R.string.Review_Photo_Dialog_Title).setMessage(R.string.Review_Photo_Dialog_Message).setCancelable(false)
                .setPositiveButton(R.string.TXT_OK, null)
            val dialog = alertDialog.create()
            dialog.show()
        }
    }

    /**
     * Has two outcomes. Items with a realCartItemId get a reorder prompt holding the photos, and
     * any other item copies the photos into the cart items and then moves on to the cart, address
     * or sign-in step.
     */
    override fun onPhotosLoaded(photosMap: HashMap<String, Photo>?) {
        val item = selectedItem
        // The prompt path closes the reorder progress first. A null map becomes an empty one so
        // that ReorderCallback always holds a map.
        if (item != null && !TextUtils.isEmpty(item.realCartItemId)) {
            OrderDialogs.getInstance().dismissProgress()

            val promptDialog = ReorderPromptDialog(this@MyOrderDetailActivity)
            promptDialog.listener = ReorderCallback(this@MyOrderDetailActivity, photosMap ?: HashMap())
            promptDialog.show()
            return
        }

        // Each cart item is matched to a photo in three steps: by its itemId, then by its upload
        // guid, then by position in the photo list. Items keep their current uri when the map is
        // null or empty.
        if (photosMap != null && photosMap.size > 0) {
            Logger.e("MyOrderDetailActivity", "OnSuccessGetPhotos--->error! photos==null!")
            val cartItems = Cart.getInstance().getItems()
            val photos: MutableList<Photo> = ArrayList(photosMap.values)
            for (index in cartItems.indices) {
                val cartItem = cartItems[index]
                var photo = photosMap[cartItem.itemId ?: ""]

                // if we don't have old history mapping update to cart item, try to search the photo by uuid
                if (photo == null && cartItem.uploadInfo != null) {
                    photo = photosMap[cartItem.uploadInfo!!.guid ?: ""]
                }

                if (photo == null) {
                    // 取不到，用index对应order的item和cartitem
                    val photoIndex = if (index <= photos.size - 1) index else photos.size - 1
                    photo = photos[photoIndex]
                }

                // Copies the full path, the low-res preview and the size, and passes true to
                // setImageSize, into the cart item.
                if (photo != null) {
                    cartItem.setUri(photo.path, cartItem.itemId)
                    cartItem.preview = photo.lowResPath
                    cartItem.setImageSize(photo.width, photo.height, true)
                }
            }
        }
        // Dismissed on this path as well, after the cart items are updated and before navigating.
        OrderDialogs.getInstance().dismissProgress()
        try {
            val data = Bundle()
            if (AccountManager.hasLogin()) {
                if (AccountManager.hasAddress()) {
                    // Only pendingAction 1 and 3 navigate here. Any other value does nothing once
                    // the photos are copied.
                    when (pendingAction) {
                        1 -> {
                            // update address book address
                            val address = AddressManager.getAddressById(order!!.addressId)
                            ShippingAddressFlow.setSelectedAddressId(addressId)
                            Cart.getInstance().setShippingAddress(address)
                            val intent = Intent()
                            intent.setClass(this, ShoppingCartActivity::class.java)
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
                        }
                        3 -> {
                            // Sets the "reviewAD" flag on this activity's own intent. The
                            // no-address branch below reads it later to decide whether an ad
                            // banner may be shown.
                            intent.putExtra("reviewAD", true)
                            AccountManager.getAddressBook().showAddressSelection(this, false)
                        }
                    }
                } else {
                    // A logged-in user without a saved address is sent to create a new one first.
                    // Its result goes to the address book's selection callback.
                    var addressBook = AccountManager.getAddressBook()
                    var isNavigatedByUpdateAddressCell = intent.getBooleanExtra("reviewAD", false)
                    AddressManager.getInstance().openNewAddress(this, true, addressBook.createSelectionCallback(this, false))
                    // The ad content and callback are cleared unless the user came through the
                    // address-cell flow and the address book actually showed its banner.
                    if (!isNavigatedByUpdateAddressCell || !addressBook.showAdBannerIfEligible(this)) {
                        AddressCallbackRegistry.setADContent(null)
                        AddressManager.setAdCallback(this, null)
                    }
                }
            } else {
                // Users who are not logged in go to sign-in, which is told to forward to the
                // shipping address page next.
                data.putInt("SelectPage", 1)
                val signIn = Intent(this, SigninActivity::class.java)
                signIn.putExtra("ForwardPage", "ShippingAddressActivity")
                signIn.addCategory(Intent.CATEGORY_DEFAULT)
                startActivity(signIn)
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
            }
        } catch (e: Exception) {
            // Navigation failures are sent to analytics instead of being thrown, so the screen
            // stays open.
            AppLog.sendExceptionToGA(e)
        }
    }

    /**
     * super runs first, so the cart change is recorded and handleCartAction is triggered after the
     * back navigation has begun, and only while a reorder is pending.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (previewPending) {
            previewPending = false
            MarketCollectTracker.saveCartChange(Cart.getInstance().cartGuid, 8)
            PurpleRainApp.getLastInstance().handleCartAction(1)
        }
    }

    /**
     * Only logs the new orientation. The activity handles the change itself, and nothing is laid
     * out again or remeasured here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("MyOrderDetailActivity", "onConfigurationChanged--->Landscape!")
        } else {
            Logger.d("MyOrderDetailActivity", "onConfigurationChanged--->portrait!")
        }
    }

    // Track order
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val trackingNumber = shipment!!.trackingNumbers[item.getItemId()]
        OrderDialogs.openTrackShipment(this, trackingNumber, orderNumber)
        return true
    }

    /**
     * Order of work: parse the extras, bind the views, build the primary rows, the secondary rows,
     * the status text and the springboard, then size the containers and load the cover. The row
     * builders read order, shipment and the flags, so the parsing must come first.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_selfservice_order_detail)
        activityContext = this
        try {
            // The action bar title is set to the generic order label here. It is replaced by the
            // order id once an order is parsed.
            val actionBar = getSupportActionBar()
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                setTitle(R.string.ORDER_NUMBER)
            }
        } catch (e: Exception) {
        }

        val intent = getIntent()
        var extras = intent.getExtras()
        // With no extras at all, order and shipment keep their empty defaults and all ids stay
        // null.
        if (extras != null) {
            productTypeId = extras.getInt("selected_product_type_id")
            val selectedItemId = extras.getString("selected_item_id")
            attempt = extras.getInt("selected_attempt")
            selectedIndex = extras.getInt("selected_index")
            val selectedOrder = extras.getString("selected_order")
            if (!TextUtils.isEmpty(selectedOrder)) {
                try {
                    // A parse failure only prints the stack trace. order then keeps its default
                    // empty instance.
                    order = OrderInfo.convertObject(JSONObject(selectedOrder), "order") as OrderInfo?
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            if (order != null) {
                val orderItem = selectedItem
                // An absent selected item is treated as state 16 when choosing the shipment for
                // the given product type and attempt.
                shipment = OrderInfo.getShipforAttempt(productTypeId, attempt, orderItem?.state ?: 16, order!!.shipments)
                orderId = order!!.id
                setTitle(orderId)
                var date_order = order!!.dateOrdered
                orderNumber = order!!.id
                addressId = order!!.addressId
                albumId = order!!.albumId
                // Ready flags that performAction uses to decide whether to act now or refetch the
                // history first.
                hasBookDetails = order!!.isPrintableReady
                isPreviewable = order!!.isAlbumReady
                editLocked = order!!.isReprinted
                extraInfo = order!!.reprintsJson
                shipmentTag = shipment!!.delivered
            }
        }

        // These lateinit views must exist in activity_selfservice_order_detail, otherwise later
        // use throws.
        primaryButtonContainer = findViewById(R.id.container_btns)
        coverContainer = findViewById(R.id.container_cover)
        bookinfoContainer = findViewById(R.id.bookinfo)
        val bookCover = findViewById<LinearLayout>(R.id.bookcover)
        val loading = findViewById<ProgressBar>(R.id.loading)
        bookCoverOnlineContainer = findViewById(R.id.bookcoveronline)
        purchasedThumbnail = findViewById(R.id.purchased_thumbnail)
        purchasedOverlay = findViewById(R.id.purchased_overlay)

        // Preview is offered only for product type 5 orders with an album.
        previewTextView = findViewById(R.id.tv_preview)
        // The click guard repeats the visibility test, so a tap on an invisible view still does
        // nothing for other products.
        if (previewTextView != null) {
            previewTextView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (productTypeId == 5 && !TextUtils.isEmpty(albumId)) performAction(this@MyOrderDetailActivity, 0)
                }
            })
            previewTextView!!.setVisibility(if (productTypeId == 5 && !TextUtils.isEmpty(albumId)) View.VISIBLE else View.INVISIBLE)
        }

        val inflater = LayoutInflater.from(this)
        var addrCellLayout: LinearLayout
        // Rows are added in array order. A row is skipped when its condition fails, so a screen
        // can end up with zero, one, two or three primary rows.
        for (index in primaryActionIds.indices) {
            // Example: a shipment with no tracking numbers, or one in shipped_dormant state, gets
            // no track row.
            if (primaryActionIds[index] == R.string.TXT_TRACK_MY_ORDER && (shipment!!.trackingNumbers.size == 0 || shipment!!.displayInfo.shipState == OrderInfo.ShipState.shipped_dormant)) continue

            // 要先判断后台返回配置,是否可以编辑shipffing
            if (primaryActionIds[index] == R.string.TXT_EDIT_SHIPPING) {
                // The edit-shipping row needs both an order state of auto_sending or printing and
                // the showChangeAddressButton flag on the order.
                val isShowEditShippingAddress: Boolean = if (order != null) {
                    val orderState = order!!.orderState
                    (orderState == OrderInfo.OrderState.auto_sending || orderState == OrderInfo.OrderState.printing) && order!!.showChangeAddressButton
                } else {
                    false
                }
                if (!isShowEditShippingAddress) {
                    continue
                }
            }
            // Track and edit rows reuse the contact-us row layout with its icon hidden. The
            // listener receives the string id, which ShippingOrTrackClickListener switches on.
            if (primaryActionIds[index] == R.string.TXT_TRACK_MY_ORDER || primaryActionIds[index] == R.string.TXT_EDIT_SHIPPING) {
                addrCellLayout = inflater.inflate(R.layout.ixritra_contact_us_item, primaryButtonContainer, false) as LinearLayout
                if (addrCellLayout.findViewById<View?>(R.id.contactUsQuestionIcon) != null) addrCellLayout.findViewById<View?>(R.id.contactUsQuestionIcon).setVisibility(View.GONE)
                val title = addrCellLayout.findViewById<TextView>(R.id.contactUsQuestionText)
                title.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.mybook_nocount_color))

                (title.getLayoutParams() as LinearLayout.LayoutParams).leftMargin = AppUtils.dipToPixels(15)

                addrCellLayout.setOnClickListener(ShippingOrTrackClickListener(primaryActionIds[index]))
                title.setText(primaryActionIds[index])
                val arrow = addrCellLayout.findViewById<ImageView>(R.id.contactUsQuestionArrow)

                // The track row gets white bold text, a white-tinted arrow (-0x1 is opaque white)
                // and trackTag, which later gives it the green bottom background.
                if (primaryActionIds[index] == R.string.TXT_TRACK_MY_ORDER) {
                    title.setTextColor(getResources().getColor(R.color.clrWhite))
                    title.setTypeface(null, Typeface.BOLD)

                    val arrowIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_right, null)
                    DrawableCompat.setTint(arrowIcon!!, -0x1)
                    arrow.setImageDrawable(arrowIcon)
                    addrCellLayout.setTag(trackTag)
                }
            } else {
                // This is only for shipping now
                addrCellLayout = inflater.inflate(R.layout.change_shipping_address_item, primaryButtonContainer, false) as LinearLayout
                addrCellLayout.setTag(shippingTag)
                if (addrCellLayout.findViewById<View?>(R.id.contactUsQuestionIcon) != null) addrCellLayout.findViewById<View?>(R.id.contactUsQuestionIcon).setVisibility(View.GONE)
                val title = addrCellLayout.findViewById<TextView>(R.id.contactUsQuestionText)
                title.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.mybook_nocount_color))
                addressCell = addrCellLayout.findViewById(R.id.address_cell)

                // try to get the address
                val selectedAddressId = addressId
                // The address lookup failing only prints the trace. The cell then keeps its layout
                // default visibility.
                try {
                    val address = AccountManager.getAddressBook().getAddressById(selectedAddressId)
                    val cell = addressCell
                    if (cell != null && address != null) {
                        cell.setCellMode(AddressCellView.CellMode.CELL_SELFSERVICE)
                        // bindAddress returning false hides the cell, so a row without a
                        // displayable address shows no address text.
                        if (!cell.bindAddress(address)) cell.setVisibility(View.GONE)
                        else cell.setVisibility(View.VISIBLE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val titleParams = title.getLayoutParams() as LinearLayout.LayoutParams
                titleParams.leftMargin = AppUtils.dipToPixels(15)
                titleParams.topMargin = AppUtils.dipToPixels(10)
                title.setLayoutParams(titleParams)

                // Assumes the layout contains address_cell. A missing cell would throw here.
                val cellParams = addressCell!!.getLayoutParams() as LinearLayout.LayoutParams
                cellParams.leftMargin = AppUtils.dipToPixels(4)
                cellParams.bottomMargin = AppUtils.dipToPixels(10)
                cellParams.topMargin = AppUtils.dipToPixels(10)
                addressCell!!.setLayoutParams(cellParams)

                addrCellLayout.findViewById<View?>(R.id.contactUsQuestionArrow).setVisibility(View.GONE)
                title.setVisibility(View.GONE)
            }
            primaryButtonContainer.addView(addrCellLayout)
        }

        // Background rules: no rows hides the container, and a single row gets the standalone
        // background. Several rows get a top and a bottom background, with a green bottom when the
        // last row is the track row.
        if (primaryButtonContainer.getChildCount() == 0) {
            primaryButtonContainer.setVisibility(View.GONE)
        } else if (primaryButtonContainer.getChildCount() == 1) {
            primaryButtonContainer.setBackgroundResource(0)
            primaryButtonContainer.getChildAt(0).setBackgroundResource(R.drawable.order_detail_holo_light)
        } else {
            // Middle rows keep their inflated background unless they are the shipping row.
            for (i in 0 until primaryButtonContainer.getChildCount()) {
                if (i == 0) {
                    primaryButtonContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_default_holo_light_gray_top)
                } else if (i == primaryButtonContainer.getChildCount() - 1) {
                    val tag = primaryButtonContainer.getChildAt(primaryButtonContainer.getChildCount() - 1).getTag()
                    if (trackTag == tag) {
                        primaryButtonContainer.getChildAt(primaryButtonContainer.getChildCount() - 1)
                            .setBackgroundResource(R.drawable.btn_default_holo_light_green_bottom)
                    } else {
                        primaryButtonContainer.getChildAt(primaryButtonContainer.getChildCount() - 1).setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom)
                    }
                }
                // Runs after the top and bottom rules for the same index, so the shipping row's
                // background replaces them. Example: with two rows, the shipping row at index 0
                // gets btn_order_detail_holo_light.
                val tag = primaryButtonContainer.getChildAt(i).getTag()
                if (tag != null && tag.toString() == shippingTag) {
                    // the shipping address cell gets its own background
                    if (i == 0 && primaryButtonContainer.getChildCount() != 1) {
                        primaryButtonContainer.getChildAt(i).setBackgroundResource(R.drawable.btn_order_detail_holo_light)
                    } else if (i == primaryButtonContainer.getChildCount() - 1) {
                        primaryButtonContainer.getChildAt(i).setBackgroundResource(R.drawable.btn_order_detail_holo_light_bottom)
                    } else {
                        primaryButtonContainer.getChildAt(i).setBackgroundResource(R.color.clrWhite)
                    }
                }
            }
        }

        secondaryButtonContainer = findViewById(R.id.container_btns2)
        for (index in secondaryActionIds.indices) {
            // Each index has its own visibility rule, and any index without one is always shown.
            // Cancel (0) needs canCancelOrder.
            if (index == 0 && !(OrderDialogs.canCancelOrder(order, selectedItem, shipment))) continue

            if (index == 1) {
                // The late-order row appears only for shipped orders whose shipment is not
                // dormant.
                if (order!!.orderState != OrderInfo.OrderState.shipped || shipment!!.displayInfo.shipState == OrderInfo.ShipState.shipped_dormant) {
                    continue
                }
            }

            // Contact us about a problem is offered only once the order has shipped.
            if (index == 2 && order!!.orderState != OrderInfo.OrderState.shipped) continue

            // Preview needs product type 5 and an order that is neither content-blocked nor
            // stripped of photos.
            if (index == 4) {
                var bookCondition = false
                if (productTypeId == 5 && !(order!!.contentBlock) && !(order!!.isPhotosRemoved)) bookCondition = true
                if (!bookCondition) continue
            }

            // Send to friends (5) and reorder (6) both depend on OrderDialogs.canEditAddress for
            // this order, item, product type and address.
            if (index == 5) {
                val canEditAddress = OrderDialogs.canEditAddress(order, selectedItem, productTypeId, addressId)
                if (!canEditAddress) continue
            }

            if (index == 6 && !(OrderDialogs.canEditAddress(order, selectedItem, productTypeId, addressId))) continue

            // 可以取消
            if (index == 7 && !(OrderDialogs.canCancelOrder(order, selectedItem, shipment))) continue

            if (index == 8 && !(OrderDialogs.canCancelOrder(order, selectedItem, shipment))) continue

            // The row layout is the same for every secondary action. Only the text and the action
            // index differ.
            var addrCellLayout = inflater.inflate(R.layout.ixritra_contact_us_item, secondaryButtonContainer, false) as LinearLayout
            if (addrCellLayout.findViewById<View?>(R.id.contactUsQuestionIcon) != null) addrCellLayout.findViewById<View?>(R.id.contactUsQuestionIcon).setVisibility(View.GONE)
            val title = addrCellLayout.findViewById<TextView>(R.id.contactUsQuestionText)
            title.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.mybook_nocount_color))

            (title.getLayoutParams() as LinearLayout.LayoutParams).leftMargin = AppUtils.dipToPixels(15)
            // The listener receives the array index, not the string id, so the index-to-action
            // mapping in OrderActionClickListener must match secondaryActionIds.
            addrCellLayout.setOnClickListener(OrderActionClickListener(index))
            title.setText(secondaryActionIds[index])

            // This action is "Reorder prints" but actual garlevel
            if (index == 6 && selectedItem != null && !TextUtils.isEmpty(selectedItem!!.realCartItemId)) {
                title.setText(LocaleHelper.getString(R.string.TXT_REORDER_GARLEVEL))
            }

            // The late row keeps its original text only when the ship state is shipped_very_late.
            // Any other shipped state shows the contact-us late wording.
            if (index == 1 && shipment!!.displayInfo.shipState != OrderInfo.ShipState.shipped_very_late) {
                title.setText(LocaleHelper.getString(R.string.CONTACT_US_ORDER_LATE))
            }
            secondaryButtonContainer.addView(addrCellLayout)
        }

        // With no rows the loop does nothing, and the container is left visible but empty.
        if (secondaryButtonContainer.getChildCount() == 1) {
            secondaryButtonContainer.getChildAt(0).setBackgroundResource(R.drawable.bg_round_rectangle)
        } else {
            for (i in 0 until secondaryButtonContainer.getChildCount()) {
                if (i == 0) {
                    secondaryButtonContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_default_holo_light_gray_top)
                } else if (i == secondaryButtonContainer.getChildCount() - 1) {
                    secondaryButtonContainer.getChildAt(secondaryButtonContainer.getChildCount() - 1).setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom)
                }
            }
        }

        // ship status and shipping date/delivery date
        val tv_shipping_time_lbl = findViewById<TextView>(R.id.tv_shipping_time_lbl)
        val tv_arrive_time_lbl = findViewById<TextView>(R.id.tv_arrive_time_lbl)

        // primaryText is always set. The arrival label is shown only when primaryDetail is
        // non-null.
        val displayInfo = shipment!!.displayInfo
        tv_shipping_time_lbl.setText(displayInfo.primaryText)
        if (displayInfo.primaryDetail == null) {
            tv_arrive_time_lbl.setVisibility(View.GONE)
        } else {
            tv_arrive_time_lbl.setVisibility(View.VISIBLE)
            tv_arrive_time_lbl.setText(displayInfo.primaryDetail)
        }
        springBoardContainer = findViewById(R.id.container_sb)
        ixritraLinkContainer = findViewById(R.id.sliding_menu_ixritra_link_container)
        phototileLinkContainer = findViewById(R.id.sliding_menu_phototile_link_container)
        freeprintCardLinkContainer = findViewById(R.id.sliding_menu_freeprint_card_link_container)
        giftLinkContainer = findViewById(R.id.sliding_menu_gift_link_container)
        freeprintInkLinkContainer = findViewById(R.id.sliding_menu_freeprint_ink_link_container)
        // init springboard
        val listener = View.OnClickListener { view ->
            var campaignTag = resourceIdTags[view.getId()]
            // The campaign tag is built once, from the id prefix plus the order detail suffix, and
            // stored on the view. Example: the first tap on the pb tile gives
            // "pb_springboard_Order_Detail", and later taps reuse that tag.
            if (view.tag == null || !(view.tag.toString()).contains("_springboard_Order_Detail")) {
                campaignTag += "_springboard_Order_Detail"
                view.tag = campaignTag
            }
            PurpleRainApp.getLastInstance().handleAppAction(view.tag.toString())
        }
        // A 10dp padding converted to pixels and applied to every tile icon.
        val btn_margin = ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance().getApplicationContext(), 10f)
        ixritraItem = findViewById(R.id.SpringBoardItemView_pb)
        ixritraItem.setAppName(PreferenceStore.instance().getString("get_pb_my_order", LocaleHelper.getString(R.string.TXT_GET_FREE_IXRITRA)))
        ixritraItem.setOnClickListener(listener)
        ixritraItem.setIconPadding(btn_margin)

        phototileItem = findViewById(R.id.SpringBoardItemView_pt)
        phototileItem.setOnClickListener(listener)
        phototileItem.setAppName(PreferenceStore.instance().getString("get_pt_my_order", LocaleHelper.getString(R.string.TXT_GET_FREE_PHOTOTILE)))
        phototileItem.setIconPadding(btn_margin)

        freeprintCardItem = findViewById(R.id.SpringBoardItemView_fc)
        freeprintCardItem.setOnClickListener(listener)
        freeprintCardItem.setAppName(PreferenceStore.instance().getString("get_fc_my_order", LocaleHelper.getString(R.string.TXT_GET_FREE_PHOTOCARD)))
        freeprintCardItem.setIconPadding(btn_margin)

        giftItem = findViewById(R.id.SpringBoardItemView_gift)
        giftItem.setOnClickListener(listener)
        giftItem.setAppName(PreferenceStore.instance().getString("get_gift_my_order", LocaleHelper.getString(R.string.TXT_GET_FREE_GIFT)))
        giftItem.setIconPadding(btn_margin)

        freeprintInkItem = findViewById(R.id.SpringBoardItemView_ink)
        freeprintInkItem.setOnClickListener(listener)
        freeprintInkItem.setAppName(PreferenceStore.instance().getString("get_ink_my_order", LocaleHelper.getString(R.string.TXT_GET_FREE_INK)))
        freeprintInkItem.setIconPadding(btn_margin)
        // tiles collects the visible tiles for background styling. appTags collects their tags for
        // the market view event.
        val tiles = ArrayList<SpringBoardItemView>()
        val postData = JSONObject()
        val appTags = ArrayList<String>()

        // The tiles are checked in pb, pt, fc, ink and gift order. That order fixes which tile
        // gets the top and bottom backgrounds.
        val pbBanner = PBMyOrderLinkHolder(ixritraLinkContainer)
        if (pbBanner.isLinkVisible()) {
            tiles.add(ixritraItem)
            appTags.add("pb")
        }

        val ptBanner = PTMyOrderLinkHolder(phototileLinkContainer)
        if (ptBanner.isLinkVisible()) {
            tiles.add(phototileItem)
            appTags.add("pt")
        }

        val fcBanner = FCMyOrderLinkHolder(freeprintCardLinkContainer)
        if (fcBanner.isLinkVisible()) {
            tiles.add(freeprintCardItem)
            appTags.add("fc")
        }

        val inkBanner = MyOrderInkLinkBanner(freeprintInkLinkContainer)
        if (inkBanner.isLinkVisible()) {
            tiles.add(freeprintInkItem)
            appTags.add("ink")
        }

        val giftBanner = GiftLinkBanner(giftLinkContainer)
        if (giftBanner.isGiftEnabled()) {
            tiles.add(giftItem)
            appTags.add("fg")
        }

        // The view event is sent only when at least one tile is visible, otherwise the whole
        // springboard is hidden.
        if (appTags.size > 0) {
            try {
                postData.put("app", JSONArray(appTags))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ApiClient.trackMarketEvent("view_my_order_springboard", postData.toString())
        } else {
            springBoardContainer.setVisibility(View.GONE)
        }
        // Two or more tiles get top and bottom backgrounds, and a single tile gets only the top
        // one.
        if (tiles.size > 1) {
            tiles[0].setBackgroundResource(R.drawable.btn_default_holo_light_gray_top)
            tiles[tiles.size - 1].setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom)
        } else if (tiles.size == 1) {
            tiles[0].setBackgroundResource(R.drawable.btn_default_holo_light_gray_top)
        }
        // Each banner holder is refreshed through its own presenter, whether or not its tile was
        // counted as visible.
        SpringboardPresenter.create(pbBanner).refreshAll()
        SpringboardPresenter.create(ptBanner).refreshAll()
        SpringboardPresenter.create(inkBanner).refreshAll()
        SpringboardPresenter.create(fcBanner).refreshAll()
        SpringboardPresenter.create(giftBanner).refreshAll()

        // Must run before the cover frame and book info sizes below, which read coverSize.
        coverSize = computeCoverSize()

        // The cover container spans the full screen width. Both button lists use the width minus
        // 20dp.
        val configs = ScreenUtils.getDisplayMetrics(this)
        val screenWidth = configs.widthPixels
        val coverParams = coverContainer.getLayoutParams() as FrameLayout.LayoutParams
        coverParams.width = screenWidth
        coverContainer.setLayoutParams(coverParams)

        val buttonsParams = primaryButtonContainer.getLayoutParams()
        buttonsParams.width = screenWidth - AppUtils.dipToPixels(20)
        primaryButtonContainer.setLayoutParams(buttonsParams)

        secondaryButtonContainer.getLayoutParams().width = screenWidth - AppUtils.dipToPixels(20)
        secondaryButtonContainer.setLayoutParams(secondaryButtonContainer.getLayoutParams())

        // Changes the layout params in place without calling setLayoutParams, so the new size
        // applies at the next layout pass.
        bookCoverOnlineContainer.getLayoutParams().width = coverSize
        bookCoverOnlineContainer.getLayoutParams().height = coverSize

        // Hides the preview text regardless of the visibility chosen for it earlier in onCreate.
        previewTextView!!.setVisibility(View.GONE)

        val loadingView = LayoutInflater.from(this).inflate(R.layout.md_view_sylenia_loading, null) as FrameLayout
        loadingFrame = loadingView
        bookCoverOnlineContainer.addView(loadingView)

        val onlineSelectedItem = selectedItem
        if (onlineSelectedItem != null && !TextUtils.isEmpty(onlineSelectedItem.thumbnail)) {
            // The listener receives the item, so the load result can be applied to the thumbnail
            // views for that item.
            app.imageloading2.ImageLoader.getInstance().preloadImage(onlineSelectedItem.thumbnail, if (onlineSelectedItem.productTypeId == 15) smallImageSize else largeImageSize,
                if (onlineSelectedItem.productTypeId == 15) coverDisplayOptions else defaultDisplayOptions,
                OrderDetailImageLoadListener(this, onlineSelectedItem))
        } else {
            // With no thumbnail URL, the default cover shows in the overlay and the spinner is
            // hidden at once.
            purchasedThumbnail.setVisibility(View.GONE)
            purchasedOverlay.setVisibility(View.VISIBLE)
            purchasedOverlay.setImageResource(R.drawable.fp_cover_default_thumbnail)

            if (loadingFrame != null) loadingFrame!!.setVisibility(View.GONE)
        }
        // The book info block is as tall as the cover so that it lines up beside it.
        val bookinfoParams = bookinfoContainer.getLayoutParams() as LinearLayout.LayoutParams
        bookinfoParams.height = coverSize
        bookinfoParams.topMargin = 0
        bookinfoContainer.setLayoutParams(bookinfoParams)
    }

    // context menu method
    override fun onCreateContextMenu(menu: ContextMenu, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Should support multiple tracker number
        menu.setHeaderTitle(R.string.TXT_TRACK_MY_ORDER)
        // One entry per tracking number, labelled from 1 while its id is the 0-based index that
        // onContextItemSelected reads.
        for (i in shipment!!.trackingNumbers.indices) menu.add(0, i, 0,
            LocaleHelper.getString(R.string.TXT_TRACK_PACKAGE) + " " + (i + 1).toString())
    }

    /**
     * Returns true for every item, so no menu event is passed on. Home behaves like the back key,
     * including the pending-reorder handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
        } else {
            ActivityMenus.CommangMenuOperation(activityContext, this@MyOrderDetailActivity, 0, item)
        }
        return true
    }

    /**
     * Refreshes the item title on each resume from order.items at selectedIndex, before
     * super.onResume.
     */
    override fun onResume() {
        val bookinfo_name = findViewById<TextView>(R.id.bookinfo_name)
        if (bookinfo_name != null) bookinfo_name.setVisibility(View.GONE)

        val bookinfo_item_title_pages = findViewById<TextView>(R.id.bookinfo_pages)
        if (bookinfo_item_title_pages != null) {
            bookinfo_item_title_pages.setVisibility(View.VISIBLE)
            // A null order gives a null text. Otherwise the title comes from the same item that
            // selectedItem returns.
            bookinfo_item_title_pages.setText(if (order != null) order!!.items!!.get(selectedIndex).title else null)
            bookinfo_item_title_pages.setTextColor(getResources().getColor(R.color.color_21))
            bookinfo_item_title_pages.setTypeface(Typeface.DEFAULT_BOLD)
        }

        // Forces the book info block to lay out and redraw after the title change.
        val bookinfo = findViewById<LinearLayout>(R.id.bookinfo)
        bookinfo.forceLayout()
        bookinfo.postInvalidate()

        super.onResume()
    }

    /**
     * Reuses one dialog, so calls made while it is shown only replace the title and message.
     * Exceptions, for example from showing on a finished activity, are logged.
     */
    fun showProgress(title: String?, msg: String?) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(activityContext)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(msg)
            progressDialog!!.show()
        } catch (e: Exception) {
            AppLog.error(e.toString())
        }
    }

    /**
     * Marker type for the reorder prompt's listener field. It declares no methods.
     */
    interface ReorderPromptListener

    /**
     * The reorder prompt's listener: the order's screen and the order's photos by id.
     */
    class ReorderCallback(@JvmField val activity: MyOrderDetailActivity, @JvmField val photosById: HashMap<String, Photo>) : ReorderPromptListener

    /**
     * Prompt shown by onPhotosLoaded before reordering an item that has a realCartItemId.
     */
    inner class ReorderPromptDialog(context: Context) : Dialog(context) {
        var listener: ReorderPromptListener? = null
        var showEditButton: Boolean = true

        public override fun onCreate(savedInstanceState: Bundle?) {
            // The no-title feature is requested before super.onCreate and setContentView, as a
            // window feature must be requested before content is added.
            window!!.requestFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dlg_reorder_prompt)
            setCancelable(true)
            // Back closes the prompt, but a touch outside it does not.
            setCanceledOnTouchOutside(false)

            findViewById<TextView>(R.id.tv_title).setText(this@MyOrderDetailActivity.getString(R.string.DLG_TITLE_REORDER_EDIT_CONFIRM_2))
            findViewById<TextView>(R.id.tv_edit).setText(this@MyOrderDetailActivity.getString(R.string.str_edit_design))

            var btn_edit = findViewById<Button>(R.id.tv_edit)
            // showEditButton is read only here, so it must be set before the dialog is first
            // shown.
            if (!showEditButton) btn_edit.setVisibility(View.GONE)
            var btn_keep = findViewById<Button>(R.id.tv_keep)
            var btn_cancel = findViewById<Button>(R.id.tv_cancel_real)

            // Edit and keep go on with the reorder; cancel only closes the prompt.
            btn_edit.setOnClickListener(ClickActionListener(this, 1))
            btn_keep.setOnClickListener(ClickActionListener(this, 1))
            // Cancel dismisses the prompt without notifying the listener.
            btn_cancel.setOnClickListener { view: View? ->
                dismiss()
            }
        }
    }

    /**
     * Handles the primary rows, switching on the string id the row was built with.
     */
    inner class ShippingOrTrackClickListener(var actionId: Int) : View.OnClickListener {
        @SuppressLint("NonConstantResourceId")
        override fun onClick(v: View) {
            var orderInfo: OrderInfo
            Logger.d("MyOrderDetailActivity", "onClick: $actionId")
            when (actionId) {
                R.string.TXT_EDIT_SHIPPING -> {
                    // A reprinted order cannot be edited, so the user gets the feedback dialog
                    // instead.
                    if (editLocked) {
                        OrderDialogs.showFeedbackDialog(this@MyOrderDetailActivity, orderNumber)
                        return
                    }

                    orderInfo = order!!

                    // Both the change-address flag and the designated-product flag must hold
                    // before the order state is checked.
                    if (!orderInfo.canChangeAddress) {
                        OrderDialogs.showFeedbackDialog(this@MyOrderDetailActivity, orderNumber)
                        return
                    }
                    if (!orderInfo.isDesignatedProduct) {
                        OrderDialogs.showFeedbackDialog(this@MyOrderDetailActivity, orderNumber)
                        return
                    }
                    // Switches on the enum position, so reordering OrderInfo.OrderState would
                    // change these cases. State 0 always allows the change, state 1 allows it only
                    // for a designated vendor, and every other state gets the feedback dialog.
                    when (orderInfo.orderState.ordinal) {
                        0 -> {
                            // Clears "reviewAD" so that a later onPhotosLoaded does not treat this
                            // as the address-cell flow.
                            intent.putExtra("reviewAD", false)
                            OrderDialogs.getInstance().changeShippingAddress(this@MyOrderDetailActivity, orderNumber, addressId)
                        }

                        1 -> if (order!!.isDesignatedVendor) {
                            intent.putExtra("reviewAD", false)
                            OrderDialogs.getInstance().changeShippingAddress(this@MyOrderDetailActivity, orderNumber, addressId)
                        } else OrderDialogs.showFeedbackDialog(this@MyOrderDetailActivity, orderNumber)

                        else -> {
                            OrderDialogs.showFeedbackDialog(this@MyOrderDetailActivity, orderNumber)
                        }
                    }
                }
                R.string.TXT_TRACK_MY_ORDER -> {
                    // One tracking number opens tracking directly. Several open the context menu,
                    // and none does nothing.
                    if (shipment!!.trackingNumbers.size == 1) OrderDialogs.openTrackShipment(this@MyOrderDetailActivity, shipment!!.trackingNumbers[0], orderNumber)
                    else if (shipment!!.trackingNumbers.size > 1) {
                        registerForContextMenu(v)
                        v.showContextMenu()
                    }
                }
            }
            // Runs after every click. The view is registered right before showContextMenu, so the
            // menu is already open when the registration is removed.
            unregisterForContextMenu(v)
        }
    }

    /**
     * Handles the secondary rows by array index. The index must match the position of the row's
     * string in secondaryActionIds.
     */
    inner class OrderActionClickListener(var actionId: Int) : View.OnClickListener {
        // click listener
        override fun onClick(v: View) {
            var mOrderInfo: OrderInfo
            Logger.d("MyOrderDetailActivity", "onClick: $actionId")
            when (actionId) {
                // This is only for Cancel Order/Cannot Cancel Order
                0 -> {
                    // Reprinted orders go straight to the mixed-order cancel dialog.
                    if (editLocked) {
                        OrderDialogs.showMixedOrderCancelDialog(this@MyOrderDetailActivity, orderNumber)
                        return
                    }
                    mOrderInfo = order!!
                    // Non-designated products can be cancelled only in auto_sending or printing
                    // state, and then through the mixed-order dialog.
                    if (!mOrderInfo.isDesignatedProduct) {
                        val orderState = mOrderInfo.orderState
                        if (orderState != OrderInfo.OrderState.auto_sending && orderState != OrderInfo.OrderState.printing) {
                            OrderDialogs.showCannotCancelDialog(this@MyOrderDetailActivity, orderNumber)
                            return
                        }
                        OrderDialogs.showMixedOrderCancelDialog(this@MyOrderDetailActivity, orderNumber)
                        return
                    }
                    // Switches on the enum position. Position 1 depends on the vendor, 2 cannot be
                    // cancelled, 0 and 5 ask for confirmation, and everything else gets feedback.
                    when (mOrderInfo.orderState.ordinal) {
                        1 -> {
                            if (order!!.isDesignatedVendor)
                                OrderDialogs.showCancelConfirmDialog(this@MyOrderDetailActivity, orderNumber)
                            else OrderDialogs.showMixedOrderCancelDialog(this@MyOrderDetailActivity, orderNumber)
                        }
                        2 -> OrderDialogs.showCannotCancelDialog(this@MyOrderDetailActivity, orderNumber)
                        0, 5 -> OrderDialogs.showCancelConfirmDialog(this@MyOrderDetailActivity, orderNumber)
                        else -> OrderDialogs.showFeedbackDialog(this@MyOrderDetailActivity, orderNumber)
                    }
                }
                // Order late
                1 -> performAction(this@MyOrderDetailActivity, 2)
                // This is only for Contact us
                2 -> {
                    // Opens the feedback form with its title, priority, subject, type and screen
                    // name filled in.
                    val contactUsIntent = Intent(this@MyOrderDetailActivity, FeedbackQuestionActivity::class.java)
                    contactUsIntent.putExtra("title", LocaleHelper.getString(R.string.TXT_FEEDBACKQUESTION_TITLE))
                    contactUsIntent.putExtra("priority", "High")
                    contactUsIntent.putExtra("subject", "Order Problem")
                    contactUsIntent.putExtra("type", "Other")
                    contactUsIntent.addCategory(Intent.CATEGORY_DEFAULT)
                    contactUsIntent.putExtra("screen_name", "MyOrderDetailActivity")
                    startActivity(contactUsIntent)
                    overridePendingTransition(R.anim.fade_in, R.anim.no_animation)
                }

                // View invoice
                3 -> {
                    // Opens the order summary for this order number with the flag set to true.
                    OrderSummaryActivity.actionStart(this@MyOrderDetailActivity, true, orderNumber)
                }

                // Preview, only for product type 5
                4 -> {
                    // Checks the product type again at click time before requesting the photo
                    // preview action.
                    if (productTypeId == 5) {
                        performAction(this@MyOrderDetailActivity, 0)
                    }
                }

                // This is only for Send To Friends
                5 -> {
                    // Send to friends runs the reorder path with the send flag.
                    performAction(this@MyOrderDetailActivity, 3)
                }

                // This is only for Reorder Prints
                6 -> {
                    // Code 1 either reorders at once or, when the album is not ready, refetches
                    // the history first.
                    performAction(this@MyOrderDetailActivity, 1)
                }

                7 -> {
                    // get Invoice
                    showProgress(null, LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG))
                    // Requests the order invoice as a jpg. The result and the progress dialog
                    // shown above are handled by InvoiceSaveCallback.
                    apiclient.ApiClient.request(apiclient.ApiClient.getService(FPApiStores::class.java).getInvoice(orderNumber, "jpg"),
                        InvoiceSaveCallback(this@MyOrderDetailActivity) as apiclient.ApiObserver<JSONObject>)
                }

                // The same invoice request as a pdf, with the result handled by
                // InvoiceEmailCallback.
                8 -> {
                    showProgress(null, LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG))
                    apiclient.ApiClient.request(apiclient.ApiClient.getService(FPApiStores::class.java).getInvoice(orderNumber, "pdf"),
                        InvoiceEmailCallback(this@MyOrderDetailActivity) as apiclient.ApiObserver<JSONObject>)
                }
            }
        }
    }

}
