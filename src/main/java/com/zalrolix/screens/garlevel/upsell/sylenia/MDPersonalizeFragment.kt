/*
 * Runs the personalization step for a card template: it builds a row of shape thumbnails from the
 * template's diecut list, hosts the card preview, and decides when checkout may go ahead. The
 * MDSyleNiaCart singleton, looked up by templateId, holds the shared state; view setup, diecut
 * selection and checkout all read or write it. onCreateView builds the views and ends with
 * updateButtonStatus, so the purchase button and the Next menu item are enabled only once the card
 * view reports a photo. onPurchaseClick leads into proceedToCheckout, which runs its guards in
 * order before handing off to the host activity. Companion helpers load a price table for the
 * chosen diecut's SKU and turn price entries into styled spans.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia

import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayItem
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayPriceEntry
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.mlkit.vision.text.kotlin.ClickActionListener
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils
import com.zalrolix.fpuk.R
import com.zalrolix.repository.PreferencesRepository
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDSyleNiaTextEditActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart
import com.viewpagerindicator.AnalyticsHolder
import app.holiday.network.HolidayPriceConfig
import app.core3.AppState
import pricing.RegionPrice
import app.display.ScreenUtils
import app.event.RotateEvent
import app.imageloading2.ImageLoader
import app.sylenia.listeners.CancelDialogClickListener
import app.sylenia.listeners.CardLayoutListener
import app.sylenia.listeners.ImageViewLoadListener
import app.sylenia.listeners.PersonalizeDismissClickListener
import app.sylenia.listeners.PersonalizeEditClickListener
import app.sylenia.listeners.PersonalizeOptionClickListener
import app.sylenia.listeners.PricePickerUpdater
import app.log.Logger
import app.upsell3.MenuHelper
import org.json.JSONObject
import pricing.CountryCheck
import app.context.StringResources
import app.ui.SpecialEffectsUtils
import app.text.TextHelper
import app.elrebex.CompatToast
import app.upload.ImageUploadManager
import app.upsell4.UpsellEntryPoint
import app.upsell4.UpsellManager
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The host activity must be an MDSyleNiaActivity, because several methods cast requireActivity()
 * to it and would throw ClassCastException under any other host.
 */
open class MDPersonalizeFragment : MDBaseSyleNiaFragment() {
    lateinit var layoutContainer: FrameLayout
    /**
     * Each child of this row is a FrameLayout whose child 0 is the thumbnail ImageView, tagged
     * with its diecut id, and whose child 1 is the highlight ImageView; selectDiecut depends on
     * that order.
     */
    @JvmField var layoutDiecuts: LinearLayout? = null
    lateinit var txtPrice0: TextView
    lateinit var txtPrice1: TextView
    lateinit var txtPrice2: TextView
    lateinit var txtSave: TextView
    lateinit var purchaseButton: Button
    var layoutPriceTotal: LinearLayout? = null
    /**
     * Stays null until it is assigned; updateButtonStatus treats null as having no photo and
     * disables the buttons.
     */
    @JvmField var cardView: CardView? = null
    /**
     * getSkuKey uses this id to find the diecut whose SKU key drives the price lookup.
     */
    @JvmField var selectedDiecutId = ""
    /**
     * onCreateOptionsMenu reads this flag; setButtonsEnabled updates it and invalidates the menu
     * so the Next item is added or left out on the rebuild.
     */
    var nextMenuEnabled = false

    /**
     * After a photo is picked, this re-checks whether the buttons may be enabled and whether the
     * low-resolution warning should show.
     */
    override fun onPhotoSelectDone() {
        updateButtonStatus()
        updateDieCutHint()
    }

    /**
     * Runs guards in a fixed order: the untouched default-text warning, then the zero-quantity
     * warning, then the network check. Each guard shows its message and returns. After that it
     * cancels uploads belonging to other templates, stores the card snapshot, and routes to one of
     * the activity's flows based on the config switches.
     */
    fun proceedToCheckout(ignoreTextWarning: Boolean) {
        // The template is marked as the selected cart item before its entry is read, so the later
        // steps act on this template.
        MDSyleNiaCart.getInstance().setSelectedCardItem(templateId)
        val cartItem = MDSyleNiaCart.getInstance().getItemByTemplateID(templateId)
        // The warning appears only when the text was never edited, is still the server default,
        // and the caller did not pass true; passing true skips this check and moves on to the
        // quantity guard.
        if (cartItem != null && !cartItem.isTextChanged && cartItem.isDefaultTextForServer && !ignoreTextWarning) {
            val text = cartItem.text
            try {
                val info = StringResources.getString(R.string.TXT_HC_WARNING_TXT_EDIT) + "\n\n" + text
                val builder = AlertDialog.Builder(requireActivity())
                builder.setMessage(info)
                    .setPositiveButton(R.string.TXT_PROCEED, PersonalizeDismissClickListener(this))
                    .setNeutralButton(R.string.TXT_LOWRESOLUTION_WARNDLG_REVIEW, PersonalizeEditClickListener(this))
                builder.show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }
        // A quantity of zero or less blocks checkout with an OK-only dialog.
        if (cartItem != null && cartItem.quantity <= 0) {
            try {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setMessage(R.string.TXT_HC_WARNING_NO_QUANTITY)
                    .setPositiveButton(R.string.TXT_OK, CancelDialogClickListener())
                builder.show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }
        // The network is checked after the two dialogs, so both warnings can still show while
        // offline.
        if (!WebUtils.isNetworkAvailable(requireActivity())) {
            CompatToast.makeText(requireActivity(), R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG).show()
            return
        }
        // cancel old uploading task
        for (it in MDSyleNiaCart.getInstance().items) {
            // Entries for the current template are skipped; every other cart item that has a photo
            // has its upload task cancelled by that photo's cart item key.
            if (it.templateId.equals(templateId, ignoreCase = true)) continue
            val photoItem = it.photoItem
            if (photoItem != null) {
                ImageUploadManager.cancelTask(requireContext(), photoItem.toUploadPhoto().cartItemKey)
            }
        }
        // cardView must be set by this point; its cached bitmap becomes the cart's preview image.
        val holidayBitmap = cardView!!.cachedBmpOfView
        MDSyleNiaCart.getInstance().setPreviewBitmap(holidayBitmap)
        val activity = requireActivity() as MDSyleNiaActivity
        // The RA switch is checked first, so it wins if the stamp switch is also on. When editing
        // from the shopping cart with a returning address already stored, the card is saved
        // straight away; otherwise the dialog is shown.
        if (HolidayPriceConfig.isHCRAEnableSwitch()) {
            if (activity.fromShoppingCartByEdit && MDSyleNiaCart.getInstance().returningAddressJSON != null) {
                activity.saveSyleNia()
            } else {
                SyleNiaDialog(activity, SyleNiaOverlayCallback(activity)).show()
            }
        } else if (HolidayPriceConfig.isHCStampEnableSwitch()) {
            // Any stored returning address is cleared, and the "-1" card item is selected before
            // the stamp flow starts.
            if (MDSyleNiaCart.getInstance().returningAddressJSON != null) {
                MDSyleNiaCart.getInstance().putReturningAddressJSON(null)
            }
            val selbeDexCart = MDSelfSelbeDexCart.getInstance()
            selbeDexCart.selectedItem = selbeDexCart.getCardItem("-1")
            activity.startSelbeDex()
        } else {
            activity.saveSyleNia()
        }
    }

    /**
     * Does nothing if the cart holds no item for this template. Empty text brings up a prompt; any
     * exception while building it is caught and printed.
     */
    fun onPurchaseClick() {
        try {
            val item = MDSyleNiaCart.getInstance().getItemByTemplateID(templateId)
            if (item != null) {
                if (TextUtils.isEmpty(item.text)) {
                    val builder = AlertDialog.Builder(requireActivity())
                    // The dialog title is left out when any of these three country checks is true;
                    // the message is always shown.
                    if (!CountryCheck.isES() && !CountryCheck.isDE() && !CountryCheck.isAT()) {
                        builder.setTitle(R.string.TXT_HC_WARNING_NO_TEXT_TITLE)
                    }
                    builder.setMessage(R.string.TXT_HC_WARNING_NO_TEXT)
                        .setPositiveButton(R.string.TXT_HC_ADD_TEXT) { dialog, which ->
                            dialog.dismiss()
                            // The editor is started through the activity with request code 0, so
                            // its result arrives at the activity's onActivityResult.
                            val intent = Intent(requireActivity(), MDSyleNiaTextEditActivity::class.java)
                            intent.putExtra("templateId", templateId)
                            requireActivity().startActivityForResult(intent, 0)
                        }
                        .setNegativeButton(R.string.common_checkout) { dialog, which ->
                            dialog.dismiss()
                            // Choosing checkout passes false, so the default-text warning in
                            // proceedToCheckout can still appear.
                            proceedToCheckout(false)
                        }
                    builder.show()
                } else {
                    proceedToCheckout(false)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns an empty string when either the template or the selected diecut cannot be found;
     * initPricePicker passes the result straight to getPriceTable.
     */
    fun getSkuKey(): String {
        val template = MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId)
        if (template != null) {
            val diecut = template.getDiecut(selectedDiecutId)
            if (diecut != null) {
                return diecut.skuKey
            }
        }
        return ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branches on resultCode, not requestCode. Code 1 needs data and marks the card as
        // saved-for-later, code 2 refreshes the caption image, and code 3 forces a photo refresh
        // without changing the saved-for-later flag.
        when (resultCode) {
            1 -> if (cardView != null) {
                if (data != null) {
                    (requireActivity() as MDSyleNiaActivity).setSavedForLater(true)
                    // If the extra is missing, the photo is treated as replaced.
                    val isPhotoReplaced = data.getBooleanExtra("isPhotoReplaced", true)
                    cardView?.refreshPhoto(isPhotoReplaced, null)
                    updateDieCutHint()
                } else {
                    Logger.e("MDPersonalizeFragment", "onActivityResult--->data==null!")
                }
            }
            2 -> if (cardView != null) {
                (requireActivity() as MDSyleNiaActivity).setSavedForLater(true)
                cardView?.refreshCaptionImage()
            }
            3 -> {
                val _cardView = cardView
                if (_cardView != null) {
                    _cardView.refreshPhoto(true, null)
                    updateDieCutHint()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The Next item is added only while the buttons are enabled; see setButtonsEnabled.
        if (nextMenuEnabled) {
            MenuHelper.CommonMenuCreation(menu, R.string.TXT_NEXT, -1)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This is required for the framework to call onCreateOptionsMenu on this fragment.
        setHasOptionsMenu(true)
        (requireActivity() as AppCompatActivity).supportActionBar
        rootView = inflater.inflate(R.layout.md_fragment_sylenia_personalize, container, false)
        layoutDiecuts = rootView.findViewById(R.id.layout_diecuts)
        // The layout is cleared before thumbnails are added, so the row holds exactly one child
        // per diecut.
        layoutDiecuts!!.removeAllViews()
        // diecut
        val template = MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId)
        if (template != null) {
            val diecuts = template.diecuts
            val diecutCount = diecuts.size
            // With zero or one diecut the row is hidden but still takes up its space, and it stays
            // empty; selectDiecut relies on an empty row in its fallback.
            if (diecutCount <= 1) {
                layoutDiecuts!!.visibility = View.INVISIBLE
            } else {
                for (i in 0 until diecutCount) {
                    val diecut = diecuts[i]
                    val diecutLayout = FrameLayout(requireActivity())
                    // Each thumbnail cell is 35 by 50 dp. Inside it the image is 28 by 28 for
                    // orientation "S" (any case) and 28 by 38 otherwise, and the highlight is 25
                    // by 25 or 25 by 32, added on top.
                    val param = FrameLayout.LayoutParams(ScreenUtils.dipToPixels(AppState.getApplication(), 35f), ScreenUtils.dipToPixels(AppState.getApplication(), 50f))
                    param.gravity = Gravity.CENTER_VERTICAL
                    layoutDiecuts!!.addView(diecutLayout, param)
                    val imgDiecutDummy = ImageView(requireActivity())
                    imgDiecutDummy.contentDescription = "image_content_template_$i"
                    imgDiecutDummy.scaleType = ImageView.ScaleType.FIT_CENTER
                    // selectDiecut compares this tag, ignoring case, to find the chosen diecut.
                    imgDiecutDummy.tag = diecut.diecutID
                    val dummyParam: FrameLayout.LayoutParams
                    if (diecut.orientation.equals("S", ignoreCase = true)) {
                        dummyParam = FrameLayout.LayoutParams(ScreenUtils.dipToPixels(AppState.getApplication(), 28f), ScreenUtils.dipToPixels(AppState.getApplication(), 28f))
                    } else {
                        dummyParam = FrameLayout.LayoutParams(ScreenUtils.dipToPixels(AppState.getApplication(), 28f), ScreenUtils.dipToPixels(AppState.getApplication(), 38f))
                    }
                    dummyParam.gravity = Gravity.CENTER
                    diecutLayout.addView(imgDiecutDummy, dummyParam)
                    var httpUri = diecut.webicon
                    if (httpUri.startsWith("//")) {
                        httpUri = SpecialEffectsUtils.concatStrings("https:", httpUri)
                    }
                    ImageLoader.getInstance().displayImageWithListener(displayOptions, httpUri, imgDiecutDummy, ImageViewLoadListener())
                    diecutLayout.setOnClickListener(PersonalizeOptionClickListener(this, imgDiecutDummy))
                    val imgDiecutHighlight = ImageView(requireActivity())
                    val highlightParam: FrameLayout.LayoutParams
                    if (diecut.orientation.equals("S", ignoreCase = true)) {
                        highlightParam = FrameLayout.LayoutParams(ScreenUtils.dipToPixels(AppState.getApplication(), 25f), ScreenUtils.dipToPixels(AppState.getApplication(), 25f))
                    } else {
                        highlightParam = FrameLayout.LayoutParams(ScreenUtils.dipToPixels(AppState.getApplication(), 25f), ScreenUtils.dipToPixels(AppState.getApplication(), 32f))
                    }
                    highlightParam.gravity = Gravity.CENTER
                    diecutLayout.addView(imgDiecutHighlight, highlightParam)
                    imgDiecutHighlight.setImageResource(R.drawable.rect_sylenia_blue)
                    imgDiecutHighlight.visibility = View.GONE
                    imgDiecutHighlight.tag = diecut.diecutID
                    // The cart item is looked up on every pass; only the thumbnail whose id
                    // matches the item's dieCutId, ignoring case, starts out highlighted.
                    val item = MDSyleNiaCart.getInstance().getItemByTemplateID(templateId)
                    if (item != null && diecut.diecutID.equals(item.dieCutId, ignoreCase = true)) {
                        imgDiecutHighlight.setBackgroundResource(R.drawable.rect_sylenia_blue)
                        imgDiecutHighlight.visibility = View.VISIBLE
                    } else {
                        imgDiecutHighlight.setBackgroundResource(android.R.color.transparent)
                        imgDiecutHighlight.visibility = View.GONE
                    }
                }
            }
        }
        val previewLayout = rootView.findViewById<LinearLayout>(R.id.layout_preview)
        previewLayout.setOnClickListener {
            val intent = Intent(requireActivity(), MDSyleNiaPreviewActivity::class.java)
            intent.putExtra("preview_templateid", templateId)
            startActivity(intent)
        }
        layoutContainer = rootView.findViewById(R.id.layout_container)
        val cardLayout = layoutContainer.findViewById<ViewGroup>(R.id.container_cardview)
        val progressBar = layoutContainer.findViewById<ProgressBar>(R.id.loading)
        // The card view setup is handed to this global layout listener, along with the container
        // and its progress bar, so it happens after the container has been laid out.
        layoutContainer.viewTreeObserver.addOnGlobalLayoutListener(CardLayoutListener(this, progressBar, cardLayout))
        val priceTextListener = ClickActionListener(this, 16)
        rootView.findViewById<FrameLayout>(R.id.layout_price_textview).setOnClickListener(priceTextListener)
        txtPrice0 = rootView.findViewById(R.id.txt_price_0)
        txtPrice1 = rootView.findViewById(R.id.txt_price_1)
        txtPrice2 = rootView.findViewById(R.id.txt_price_2)
        val spinner = rootView.findViewById<Spinner>(R.id.spinner_price)

        purchaseButton = rootView.findViewById(R.id.button_purchase)
        purchaseButton.setOnClickListener { onPurchaseClick() }
        layoutPriceTotal = rootView.findViewById(R.id.layout_pricetotal)
        val wheelPriceTotal = rootView.findViewById<ProgressBar>(R.id.wheel_pricetotal)
        val txtPriceTotal = rootView.findViewById<TextView>(R.id.txt_pricetotal)
        if (MDSyleNiaActivity.getComeFrom() === UpsellEntryPoint.LEFT_DRAWER) {
            layoutPriceTotal?.visibility = View.GONE
            purchaseButton.text = StringResources.getString(R.string.commmon_continue)
        } else {
            layoutPriceTotal?.visibility = View.GONE
            purchaseButton.text = StringResources.getString(R.string.commmon_continue)
        }
        // A saved preferences JSON can override the button label. The upsell mode's ordinal picks
        // the key; for example ordinal 7 reads "design_button_name" from the "pcu_ac" object.
        // Ordinals not listed, a missing object, or an empty name leave the continue label in
        // place. upsellMode must be non-null whenever this info exists.
        val ensightenInfo = PreferencesRepository.getInstance().pcuInfo
        var pcudealbtn = ""
        if (ensightenInfo != null) {
            var info: JSONObject? = null
            when (UpsellManager.getInstance().upsellMode!!.ordinal) {
                0, 4 -> info = ensightenInfo.optJSONObject("md_drawer")
                1, 2, 3 -> info = ensightenInfo.optJSONObject("pcu_md_mc")
                6 -> info = ensightenInfo.optJSONObject("md_ac")
                7 -> info = ensightenInfo.optJSONObject("pcu_ac")
                8, 9 -> info = ensightenInfo.optJSONObject("md_bc")
            }
            if (info != null) {
                pcudealbtn = info.optString("design_button_name")
            }
        }
        if (!TextUtils.isEmpty(pcudealbtn)) {
            purchaseButton.text = pcudealbtn
        }
        txtSave = rootView.findViewById(R.id.txt_save)
        // The save-for-later link shows only when the card cache is enabled and the screen was not
        // opened to edit an item from the shopping cart.
        txtSave.visibility = if (MDCardCacheManager.getInstance().enableCache() && !(requireActivity() as MDSyleNiaActivity).fromShoppingCartByEdit) View.VISIBLE else View.GONE
        txtSave.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        txtSave.paint.isAntiAlias = true
        // Tapping it opens the activity's save dialog and sends a RotateEvent to the analytics
        // listener, if one is registered.
        txtSave.setOnClickListener {
            (requireActivity() as MDSyleNiaActivity).showSaveForLaterDialog()
            val rotateEvent = RotateEvent()
            val tracker = AnalyticsHolder.listener
            tracker?.onEvent(rotateEvent)
        }
        // Sets the initial enabled state; if cardView has not been assigned yet, this disables the
        // button and the Next item.
        updateButtonStatus()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Returns true for every item, so all selections are consumed here. Next runs the same flow as
     * the purchase button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.navigate_next) {
            onPurchaseClick()
        } else if (id == android.R.id.home) {
            requireActivity().onBackPressed()
        }
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The action bar must be present; it is shown again if it was hidden, and the status bar
        // color is reset on each resume.
        val appbar = (requireActivity() as AppCompatActivity).supportActionBar!!
        if (!appbar.isShowing) {
            appbar.show()
        }
        ScreenUtils.setWindowStatusBarColor(requireActivity(), R.color.colorPrimaryDark)
    }

    /**
     * Keeps three things in step: the button, the total layout and the Next menu item.
     * invalidateOptionsMenu rebuilds the menu through onCreateOptionsMenu. If the fragment is
     * detached, requireActivity throws IllegalStateException, which is caught here.
     */
    fun setButtonsEnabled(enabled: Boolean) {
        purchaseButton.isEnabled = enabled
        if (layoutPriceTotal != null) {
            layoutPriceTotal!!.isEnabled = enabled
        }
        nextMenuEnabled = enabled
        try {
            requireActivity().invalidateOptionsMenu()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A null or empty id, or a row that was never created, only logs; a missing template returns
     * silently. Otherwise the matching thumbnail is highlighted and written to the cart, the
     * others are un-highlighted, and the card is redrawn with the requested id.
     */
    fun selectDiecut(diecutID: String?) {
        if (layoutDiecuts == null) {
            Logger.e("MDPersonalizeFragment", "selectDiecutByDiecutID--->m_layout_diecuts = null!")
            return
        }
        if (diecutID != null && diecutID.isNotEmpty()) {
            val syleNiaTemplate = MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId) ?: return
            Logger.d("MDPersonalizeFragment", "selectDiecutByDiecutID--->diecutID = $diecutID")
            for (i in 0 until layoutDiecuts!!.childCount) {
                val layout = layoutDiecuts!!.getChildAt(i) as FrameLayout?
                if (layout != null) {
                    // The casts rely on onCreateView adding the thumbnail first and the highlight
                    // second; a null highlight beside a non-null thumbnail would throw below.
                    val imgHighlight = layout.getChildAt(1) as ImageView?
                    val imageView = layout.getChildAt(0) as ImageView?
                    if (imageView != null) {
                        val curDiecutID = imageView.tag as String?
                        if (diecutID.equals(curDiecutID, ignoreCase = true)) {
                            imgHighlight!!.setBackgroundResource(R.drawable.rect_sylenia_blue)
                            imgHighlight.visibility = View.VISIBLE
                            // The cart takes the tag's own spelling of the id, which may differ in
                            // case from the argument.
                            MDSyleNiaCart.getInstance().updateDieCutId(templateId, curDiecutID)
                        } else {
                            imgHighlight!!.setBackgroundResource(android.R.color.transparent)
                            imgHighlight.visibility = View.GONE
                        }
                    } else {
                        Logger.e("MDPersonalizeFragment", "selectDiecutByDiecutID--->obj = null!")
                    }
                }
            }
            // Example: a template with one diecut builds no thumbnails, so the loop matches
            // nothing and the cart falls back to the template's default diecut id, while the card
            // is still redrawn with the id passed in.
            if (layoutDiecuts!!.childCount == 0) {
                MDSyleNiaCart.getInstance().updateDieCutId(templateId, syleNiaTemplate.defaultDiecutID)
            }
            cardView!!.refreshDiecut(diecutID, null)
        } else {
            Logger.e("MDPersonalizeFragment", "selectDiecutByDiecutID--->diecutID = null!")
        }
    }

    /**
     * The hint and the real price layout are shown in opposite states; if either view is missing
     * from the layout, it is skipped.
     */
    fun showPriceHint(show: Boolean) {
        val layoutHint = rootView.findViewById<View>(R.id.layout_price_hint)
        val layoutView = rootView.findViewById<LinearLayout>(R.id.layout_price_realview)
        if (layoutHint != null) {
            layoutHint.visibility = if (show) View.VISIBLE else View.GONE
        }
        if (layoutView != null) {
            layoutView.visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    /**
     * The buttons are enabled exactly when a card view exists and reports that it has a cart
     * photo.
     */
    fun updateButtonStatus() {
        var enable: Boolean
        if (cardView == null) {
            Logger.e("MDPersonalizeFragment", "updateButtonStatus--->m_cardView==null!")
            enable = false
        } else {
            enable = cardView!!.hasCartPhoto()
        }
        setButtonsEnabled(enable)
    }

    /**
     * The card's warning view is shown or hidden from the cart item's low-resolution check;
     * nothing happens while cardView is null.
     */
    fun updateDieCutHint() {
        if (cardView != null) {
            val item = MDSyleNiaCart.getInstance().getItemByTemplateID(templateId)
            val isLowRes = CardView.isLowResolution(item, null)
            val warningView = cardView!!.warningView
            warningView?.visibility = if (isLowRes) View.VISIBLE else View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun initPricePicker(ins: MDPersonalizeFragment) {
            // A missing template only logs and returns, without showing the price hint; a missing
            // or empty price table shows the hint in place of the picker.
            val syleNiaTemplate = MDSyleNiaTemplateManager.getSyleNiaTemplate(ins.templateId)
            if (syleNiaTemplate == null) {
                Logger.e("MDPersonalizeFragment", "initDefaultDiecut--->template==null")
                return
            }
            val skuKey = ins.getSkuKey()
            val entries = HolidayPriceConfig.getPriceTable(skuKey)
            if (entries != null && entries.isNotEmpty()) {
                val runnable = PricePickerUpdater(ins, entries)
                // The no-argument Handler binds to the calling thread's Looper, so this must be
                // called on a thread that has one. The updater runs on a later pass of that
                // thread's message queue, not inline.
                Handler().post(runnable)
            } else {
                Logger.e("MDPersonalizeFragment", "initCtrlPricePicker--->entries==null!")
                ins.showPriceHint(true)
            }
        }

        // 添加复数s
        @JvmStatic
        fun pluralize(s: String): String {
            // Adds "es" after s, x, z, ch or sh when the ending is all lowercase or all uppercase,
            // and "s" otherwise. For example "box" gives "boxes" and "CHURCH" gives "CHURCHES",
            // but "bacH" gives "bacHs" and "day" gives "days".
            var tmp = s
            if (tmp.endsWith("s") || tmp.endsWith("x") || tmp.endsWith("z") || tmp.endsWith("ch") || tmp.endsWith("sh")
                    || tmp.endsWith("S") || tmp.endsWith("X") || tmp.endsWith("Z") || tmp.endsWith("CH") || tmp.endsWith("SH")) {
                tmp = SpecialEffectsUtils.concatStrings(tmp, "es")
            } else {
                tmp = SpecialEffectsUtils.concatStrings(tmp, "s")
            }
            return tmp
        }

        // get price format
        @JvmStatic
        fun formatPrice(price: HolidayPriceConfig.PriceEntry?): Array<SpannableString>? {
            // Returns three spans, or null for a null entry: index 0 is the quantity text, index 1
            // is the struck-through retail price, and index 2 is the bold sale text.
            if (price == null) {
                Logger.e("MDPersonalizeFragment", "formatPrice--->entry==null")
                return null
            }
            // The decimal separator is forced to '.', so the formatted strings can be parsed back
            // by stringToFloat in locales that use a comma. If building the symbols fails, the
            // locale's default format is used instead.
            var symbols: DecimalFormatSymbols? = null
            try {
                val loc = Locale.getDefault()
                symbols = DecimalFormatSymbols(loc)
                symbols.decimalSeparator = '.'
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val dnf = if (symbols != null) {
                // The ".00" pattern always gives two decimals and no leading zero, so 0.5 becomes
                // ".50" and 12.3 becomes "12.30".
                DecimalFormat(".00", symbols)
            } else {
                DecimalFormat(".00")
            }
            var salePrice = price.sale_price
            if (HolidayPriceConfig.isRoundTotalDown()) {
                // When the round-down switch is on, the sale price is truncated toward zero, so
                // 12.99 becomes 12.0 before it is formatted.
                salePrice = salePrice.toInt().toDouble()
            }
            val strRetailPrice = dnf.format(price.retailPrice)
            val strSalePrice = dnf.format(salePrice)
            var retailPrice: String
            var salePriceStr = ""
            // The retail price is rounded to two decimals by formatting, then parsed back for
            // RegionPrice; if parsing fails, the unrounded value is used.
            retailPrice = try {
                RegionPrice.getRegionPrice(TextHelper.stringToFloat(strRetailPrice))
            } catch (e: Exception) {
                RegionPrice.getRegionPrice(price.retailPrice.toFloat())
            }
            salePriceStr = try {
                val f = TextHelper.stringToFloat(strSalePrice)
                // Whole amounts use the Int overload, so 12.00 gives 1200 % 100 == 0 and goes to
                // the Int form, while 12.50 gives 50 and keeps the Float form.
                if (((f * 100).toInt() % 100 == 0)) {
                    RegionPrice.getRegionPrice(f.toInt())
                } else {
                    RegionPrice.getRegionPrice(f)
                }
            } catch (e: Exception) {
                val f = salePrice.toFloat()
                if (((f * 100).toInt() % 100 == 0)) {
                    RegionPrice.getRegionPrice(f.toInt())
                } else {
                    RegionPrice.getRegionPrice(f)
                }
            }
            val retFormat = StringResources.getString(R.string.TXT_HC_PRICEFORMAT)
            // The quantity fills the retail format, and the region-formatted sale string fills the
            // sale format.
            val txt = String.format(retFormat, price.qty)
            val saleFormat = StringResources.getString(R.string.TXT_HC_PRICEFORMAT_SALE)
            val saleText = String.format(saleFormat, salePriceStr)
            val ret = arrayOf<SpannableString>(SpannableString(txt), SpannableString(retailPrice), SpannableString(saleText))
            val retailColorSpan = ForegroundColorSpan(-0xa9aaab)
            // indexOf on the string itself is 0, so the color and strikethrough spans cover the
            // whole retail text.
            ret[1].setSpan(retailColorSpan, retailPrice.indexOf(retailPrice), retailPrice.indexOf(retailPrice) + retailPrice.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val span = StrikethroughSpan()
            ret[1].setSpan(span, retailPrice.indexOf(retailPrice), retailPrice.indexOf(retailPrice) + retailPrice.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val saleColorSpan = ForegroundColorSpan(-0xceeef)
            // The color and bold spans cover the entire sale text, including any words from its
            // format string.
            ret[2].setSpan(saleColorSpan, 0, saleText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val styleSpan = StyleSpan(Typeface.BOLD)
            ret[2].setSpan(styleSpan, 0, saleText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return ret
        }
    }
}
