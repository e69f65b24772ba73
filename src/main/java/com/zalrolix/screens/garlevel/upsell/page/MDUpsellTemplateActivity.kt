/*
 * Runs the upsell design flow for one product (mask, journal or dynamic) by showing one cached
 * fragment at a time in a single container. The screens are the designer welcome, the design list,
 * the designer, the text editor, the AI message writer, the size page, the exit page, the series
 * list and the serial detail. onCreate reads the product, builds the layout and picks the first
 * screen. Each show method sets the toolbar's title, insets and back arrow from the AppSettings
 * screen configs, then calls showFragment, which hides every other fragment. Because the fragments
 * live in fields and are reused, onBackPressed finds the current screen by testing their
 * visibility in a fixed order. From the designer, Continue leads to an exit page or checkout,
 * while the cancel and exit dialogs clear the product's cart options before leaving.
 */
package com.zalrolix.screens.garlevel.upsell.page

import ui.accessibility.AccessibilityUtils
import app.ui3.AnalyticsHelper
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import apiclient.ApiObserver
import app.orderconfirm.DialogClickListener
import app.colors.ColorUtils
import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.zalrolix.common.MDCart
import com.zalrolix.fpuk.R
import com.zalrolix.screens.MDBaseDesignFragment
import com.zalrolix.screens.MDBaseEditTextFragment
import com.zalrolix.screens.MDBaseTemplateFragment
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageArguments
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicGiftBlanketPOFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicSizeFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.DesignerWelcomeFragment
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalPhoto
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalTextEditFragment
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskTextEditFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUExitFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUPreviewFragment
import com.zalrolix.screens.select.template.MDSelectTemplateFragment
import com.viewpagerindicator.AnalyticsHolder
import app.core3.AppState
import app.photos2.MaskDialogColorListener
import app.preview2.DialogStyleListener
import app.galnovio.DynamicViewModel
import app.cart.dynamic.DynamicItemManager
import app.galnovio.LookupConsumer
import app.event.FilterEvent
import app.event.PrintEvent
import app.event.ReorderEvent
import app.event.SortEvent
import app.cart.CartCacheManager
import livechat.LiveChatManager
import app.log.Logger
import app.mask.MaskManager
import solnovik.McActivityRepository
import app.garlevel.GarleVelHelper
import app.garlevel.GarleVelRouter
import org.json.JSONException
import org.json.JSONObject
import app.designer.AppSettings
import app.designer.DesignerFragments
import app.skus.SkuCache
import app.template.TemplateRegistry
import app.cache.TemplateManager
import app.toggle.EventTracker
import app.upload.ImageUploadManager
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import app.upsell4.UpsellWorkflow
import app.upsell3.ProductJsonManager
import app.upsell3.UploadStateViewModel
import android.os.Parcel
import android.os.Parcelable
import app.display.ScreenUtils
import java.util.Locale

class MDUpsellTemplateActivity : MDBaseUpsellActivity(), UpsellManager.UpsellCallback {

    /**
     * Id of the design now in the designer. It is set when a design is opened from onCreate or
     * showDesigns, and it is read by back navigation, the exit page and the AI message arguments.
     */
    @JvmField var templateId: String? = null
    @JvmField var customProgressLayout: ViewGroup? = null
    @JvmField var fragmentContainer: View? = null
    @JvmField var editNoteText: TextView? = null
    @JvmField var previewText: TextView? = null
    @JvmField var saveButton: Button? = null
    @JvmField var doneMenuItem: MenuItem? = null
    /**
     * Taken from the "isFromUploading" intent extra. When true, onCreate skips the welcome and the
     * list and opens a design straight away.
     */
    @JvmField var fromUploading = false
    /**
     * Created only for a DYNAMIC product, either in onCreate or when onBackPressed needs the photo
     * mode; it stays null for the other products.
     */
    @JvmField var dynamicViewModel: DynamicViewModel? = null

    /**
     * Each screen's fragment is created on first use and kept, so a later visit shows the same
     * instance with its state. onBackPressed decides where back goes by checking which of these is
     * visible.
     */
    @JvmField var viewPagerFragment: MDBaseTemplateFragment? = null
    @JvmField var designFragment: MDBaseDesignFragment? = null
    @JvmField var editTextFragment: MDBaseEditTextFragment? = null
    @JvmField var aiMessageFragment: AIMessageFragment? = null
    @JvmField var sizeFragment: DynamicSizeFragment? = null
    @JvmField var giftBlanketFragment: DynamicGiftBlanketPOFragment? = null
    @JvmField var seriesListFragment: SeriesPcuListFragment? = null
    @JvmField var serialDetailFragment: SerialPcuDetailFragment? = null
    @JvmField var selectTemplateFragment: MDSelectTemplateFragment? = null
    @JvmField var designerWelcomeFragment: DesignerWelcomeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The custom_print designer keeps the window from moving for the keyboard; every other
        // designer lets the window resize above it.
        if ("custom_print" == AppSettings.getInstance().designerType) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        // Marks the upsell as active in the shared UpsellManager for as long as this flow runs.
        UpsellManager.getInstance().setUpsellActive(true)
        fromUploading = intent.getBooleanExtra("isFromUploading", false)
        // Outside the GarleVel flow the product comes from the intent. A missing extra leaves
        // product as the base class set it, and a value that is not a ProductType throws on the
        // cast, which is caught and logged.
        if (!fromGarleVel) {
            try {
                val p = intent.getSerializableExtra("INTENT_PARAM_PRODUCT")
                if (p != null) product = p as ProductType
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Logger.debug("test mydeal", " product = $product")
        // The view model is scoped to this activity, so any fragment of it that asks for
        // UploadStateViewModel reads these four values, each copied from a launch flag of the base
        // activity.
        val viewModel = ViewModelProvider(this).get(UploadStateViewModel::class.java)
        viewModel.uploading.value = directlyToDesign
        viewModel.uploadDone.value = updateRealCartData
        viewModel.uploadFailed.value = fromShoppingCartByEdit
        viewModel.cancelled.value = fromReorder
        // Reports the design page view; TemplateTrackCallback only logs the response.
        EventTracker.trackMugEvent("design_page", TemplateTrackCallback())
        setContentView(R.layout.md_activity_upsell_template)
        customProgressLayout = findViewById(R.id.layout_custom_progress)
        editNoteText = customProgressLayout!!.findViewById(R.id.tv_edit_note)
        previewText = customProgressLayout!!.findViewById(R.id.tv_preview)
        fragmentContainer = findViewById(R.id.layout_fragment)
        saveButton = findViewById(R.id.editor_save_button)
        // The save button starts visible as Continue, but most show methods hide it again once
        // their screen opens.
        saveButton!!.visibility = View.VISIBLE
        saveButton!!.setText(R.string.TXT_BUTTON_CONTINUE)
        // Clicks do nothing without a designer. When the label matches the No Thanks string the
        // screen simply closes; otherwise onContinue runs only if the designer accepts the save.
        saveButton!!.setOnClickListener {
            if (designFragment != null) {
                if (saveButton!!.text == AppState.getResource().getString(R.string.BTN_NO_THANKS)) {
                    finish()
                } else if (designFragment!!.onSaveClicked()) {
                    onContinue()
                }
            }
        }
        // Product-specific state is reset before the first screen: the mask clears the sku cache,
        // the journal clears the cart cache, and the dynamic product gets its view model.
        if (product == ProductType.MASK) {
            SkuCache.getInstance().clearSkuInfos()
        } else if (product == ProductType.JOURNAL) {
            CartCacheManager.getInstance().clear()
        } else if (product == ProductType.DYNAMIC) {
            dynamicViewModel = ViewModelProvider(this).get(DynamicViewModel::class.java)
        }
        // The first screen is chosen in this order: a resumed upload, a direct jump to the design,
        // a series upsell, the welcome page if configured, and otherwise showDesigns.
        if (product != null) {
            if (fromUploading) {
                // For example, with no last template and design ids ["a", "b"], the upload resumes
                // on "a", and templateId becomes "a" before the design is shown.
                var startTemplateId = TemplateManager.instance.lastTemplateId
                if (TextUtils.isEmpty(startTemplateId)) {
                    val list = designIds()
                    // With no last template and an empty id list, startTemplateId stays empty and
                    // showTemplate still runs with it.
                    if (list.size > 0) {
                        startTemplateId = list.get(0)
                    }
                }
                templateId = startTemplateId
                showTemplate(startTemplateId)
            } else if (directlyToDesign) {
                // A direct jump reopens the last template even when its id is empty or null.
                templateId = TemplateManager.instance.lastTemplateId
                showTemplate(templateId)
            } else if (GarleVelHelper.isSeriesUpsellActive()) {
                showSeriesList()
            } else {
                // The select_designer_welcome config wins when both exist; designer_welcome is the
                // fallback.
                var screenConfig = AppSettings.getInstance().findScreenConfig("select_designer_welcome")
                if (screenConfig == null) {
                    screenConfig = AppSettings.getInstance().findScreenConfig("designer_welcome")
                }
                if (screenConfig != null) {
                    // The welcome page has no continue step, so the save button is hidden and the
                    // title gets a 16 dp start inset.
                    getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, 16F), 0)
                    saveButton!!.setVisibility(View.INVISIBLE)
                    if (product != null) {
                        if (designerWelcomeFragment == null) {
                            designerWelcomeFragment = DesignerWelcomeFragment()
                        }
                        setTitle(R.id.editor_bar_title, R.string.TXT_CHOOSE_YOUR_DESIGN)
                        // The same config is looked up again, this time through the screenConfigs
                        // map, to style the welcome page's toolbar.
                        var designerConfig = AppSettings.getInstance().screenConfigs["select_designer_welcome"]
                        if (designerConfig == null) {
                            designerConfig = AppSettings.getInstance().screenConfigs["designer_welcome"]
                        }
                        if (designerConfig != null) {
                            val titleStyle = designerConfig.titleStyle
                            // A shown title sets the text and the back arrow, which follows
                            // backStyle or shows when backStyle is missing. A white bar takes the
                            // CTA colour. A hidden title hides the whole toolbar.
                            if (titleStyle != null && titleStyle.show) {
                                setTitle(R.id.editor_bar_title, titleStyle.text)
                                if (supportActionBar != null) {
                                    if (designerConfig.backStyle != null) {
                                        supportActionBar!!.setDisplayHomeAsUpEnabled(designerConfig.backStyle.show)
                                    } else {
                                        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                                    }
                                }
                                if (designerConfig.titleStyle.barIsWhite) {
                                    applyToolbarStyle(this@MDUpsellTemplateActivity, designerConfig.ctaButtonStyle.color)
                                }
                                getmToolbar().setVisibility(View.VISIBLE)
                            } else {
                                getmToolbar().setVisibility(View.GONE)
                            }
                        }
                    }
                    // In the NORMAL_POST_PCU mode the back arrow and the title are removed,
                    // whatever the welcome config asked for.
                    if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
                        if (supportActionBar != null) {
                            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                            supportActionBar!!.setDisplayShowTitleEnabled(false)
                        }
                        getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(16F), 0)
                    }
                    showFragment(designerWelcomeFragment)
                } else {
                    showDesigns()
                }
            }
            // The custom_print designer shows the step progress bar (edit note and preview) over
            // every first screen.
            if ("custom_print" == AppSettings.getInstance().designerType) {
                customProgressLayout?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * The designs after the designer welcome, as the screen opens without one: the design list in
     * dynamic mode, else the first design.
     */
    fun showDesigns() {
        if (AppSettings.getInstance().dynamicUpsell) {
            showTemplateList()
        } else {
            // With an empty id list nothing is shown and templateId keeps its old value.
            val list = designIds()
            if (list.size > 0) {
                templateId = list.get(0)
                showTemplate(list.get(0))
            }
        }
    }

    /**
     * The product's designs in order: a dynamic product's are its pcu's (AppSettings); the shop's
     * designs of the journal and of the mask are kept in their registries (TemplateManager), the
     * journal's in their sort order, as its design list shows them.
     */
    private fun designIds(): List<String> = when (product) {
        // sortedBy keeps the map's entry order for equal sort orders; for example, orders {x=2,
        // y=1} give ["y", "x"].
        ProductType.JOURNAL -> journal.TemplateRegistry.templates.entries.sortedBy { it.value.sortOrder }.map { it.key }
        ProductType.MASK -> TemplateRegistry.templates.keys.toList()
        else -> AppSettings.getInstance().templateIds
    }

    /**
     * The product kind here comes from UpsellManager.loadLastProductType rather than from this
     * activity's product field.
     */
    fun onContinue() {
        when (UpsellManager.loadLastProductType()) {
            ProductType.JOURNAL, ProductType.MASK, ProductType.DYNAMIC -> {
            }
            else -> {
                // Only products other than journal, mask and dynamic save the designer's preview
                // bitmap before moving on.
                designFragment?.savePreviewBitmap()
            }
        }
        // Storage box upsells report a SortEvent to the shared analytics listener when the design
        // is continued.
        if (UpsellManager.getInstance().currentUpsell?.let { GarleVelHelper.isStorageBoxType(it) } == true) {
            val sortEvent = SortEvent()
            AnalyticsHolder.listener?.onEvent(sortEvent)
        }
        // A dynamic designer is told that the upsell step is closing before the flow leaves it.
        if (designFragment != null && designFragment is DynamicFragment) (designFragment as DynamicFragment).onUpsellDismissed()
        // A pcu with an exit page goes on to it after its design.
        if (AppSettings.getInstance().screenConfigs["exit_page"] != null) {
            showExitPage()
            return
        }
        handleCheckout()
    }

    /**
     * The exit page after the design: the tiles' (its exit_page screen) after the tiles preview, the gift blanket's
     * otherwise. Back returns from it to the design.
     */
    fun showExitPage() {
        // The kind of the exit fragment is fixed when it is first created, so later calls reuse
        // that same instance even if the designer has changed since.
        if (giftBlanketFragment == null) {
            giftBlanketFragment = if (designFragment is TilesPCUPreviewFragment) TilesPCUExitFragment() else DynamicGiftBlanketPOFragment()
        }
        // The exit page works on the dynamic item of the current design.
        giftBlanketFragment!!.dynamicItemId = templateId
        showFragment(giftBlanketFragment)
    }

    /**
     * Enables the save button in white when the upsell is requested; otherwise disables it and
     * greys its text.
     */
    override fun onUpsellResult(requested: Boolean) {
        saveButton?.let {
            if (requested) {
                it.setEnabled(true)
                it.setTextColor(Color.WHITE)
            } else {
                it.setEnabled(false)
                it.setTextColor(ContextCompat.getColor(this@MDUpsellTemplateActivity, R.color.radio_button_disable_color))
            }
        }
    }

    /**
     * Reports the refusal, drops the deeplink source so it is not reused, and hands the end of the
     * upsell to the base activity.
     */
    fun onNoThanks() {
        EventTracker.trackMugEvent("no_thanks", NoThanksTrackCallback())
        UpsellManager.getInstance().lastDeeplinkSource = ""
        onUpsellDone()
    }

    fun showFragment(fragment: Fragment?) {
        if (fragment == null) return
        val fm = supportFragmentManager
        // Pending commits, such as the removals in showTemplate and showAIMessage, are run first
        // so that the fragment list and isAdded reflect them.
        fm.executePendingTransactions()
        val ft = fm.beginTransaction()
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        try {
            // Every fragment is hidden and then only the target is shown or added, so at most this
            // one stays visible, which the visibility checks in onBackPressed rely on.
            if (fm.fragments != null) for (f in fm.fragments) {
                if (f != null) ft.hide(f)
            }
            // Small dynamic screens use the alternative container layout_fragment_s, while all
            // others use layout_fragment.
            if (fragment.isAdded()) ft.show(fragment) else ft.add(if (isSmallDynamicScreen()) R.id.layout_fragment_s else R.id.layout_fragment, fragment, null)
        } catch (e: Exception) {
            e.printStackTrace()
            // If building the hide or show steps throws, the target replaces the container's
            // content instead.
            ft.replace(if (isSmallDynamicScreen()) R.id.layout_fragment_s else R.id.layout_fragment, fragment, null)
        }
        try {
            // Committing with possible state loss lets screens switch after onSaveInstanceState
            // without throwing, at the cost of this change not being saved.
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    fun exitUpsell() {
        // The activity finishes first. GarleVel flows then clear the promo flag, flows with upsell
        // items go back to the GarleVel list, and the rest route back with the PCA source.
        finish()
        if (fromGarleVel) UpsellManager.getInstance().promoFlag = false
        else if (UpsellManager.getInstance().hasUpsellItems()) openGarleVelList() else GarleVelRouter.garleVelBack(GarleVelRouter.UpsellSource.PCA, null)
        // The designer's selection is cleared on every exit path.
        AppSettings.getInstance().clearSelection()
    }

    fun isSmallDynamicScreen(): Boolean {
        // Applies only to DYNAMIC products on screens at most 1280 high and 800 wide that are not
        // PAD_3x4. For example, 720 x 1280 qualifies, while 1080 x 1920 does not.
        return UpsellManager.loadLastProductType() == ProductType.DYNAMIC &&
                ScreenUtils.getScreenHeight(this) <= 1280 &&
                ScreenUtils.getScreenWidth(this) <= 800 &&
                ScreenUtils.checkDeviceType(AppState.getApplication()) != ScreenUtils.ScreenType.PAD_3x4
    }

    fun showTemplate(id: String?) {
        // The designer uses a negative start inset and always shows the back arrow, unless a
        // config below turns it off.
        getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, -16F), 0)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        saveButton!!.setVisibility(View.INVISIBLE)
        // In dynamic upsell mode each opened design is logged with its id. A JSONException from
        // put is logged, and the event is still sent without the id.
        if (AppSettings.getInstance().dynamicUpsell) {
            val properties = AnalyticsHelper.buildCommonProperties()
            try {
                properties.put("Template", id)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            AnalyticsHelper.logEvent("GarleVel.Designer.Template.Selected", properties)
        }
        when (product) {
            ProductType.MASK -> {
                setTitle(R.id.editor_bar_title, R.string.TXT_PERSONALIZE_MASK)
                // The first mask design passes its id through the fragment arguments. Later
                // designs change the attached fragment directly, and requireActivity throws if it
                // is no longer attached.
                if (designFragment == null) {
                    val args = Bundle()
                    args.putString("templateId", id)
                    designFragment = MaskFragment()
                    designFragment!!.arguments = args
                } else {
                    val fragment = designFragment as MaskFragment
                    fragment.templateId = id
                    fragment.maskTemplate = TemplateRegistry.getMaskTemplate(id)

                    // A new mask view is built for each new template.
                    fragment.maskView = McMaskView(fragment.requireActivity(), null)
                }
            }
            ProductType.JOURNAL -> {
                setTitle(R.id.editor_bar_title, R.string.TXT_MAKE_MY_JOURNAL)
                // The first journal design is created with arguments. Later ones set the new
                // template on the same fragment and remove it, so that showFragment adds it again.
                if (designFragment == null) {
                    val args = Bundle()
                    args.putString("templateId", id)
                    designFragment = JournalFragment()
                    designFragment!!.arguments = args
                } else {
                    val fragment = designFragment as JournalFragment
                    fragment.templateId = id
                    fragment.journalTemplate = journal.TemplateRegistry.getTemplate(id)
                    // activity!! requires the journal fragment to be attached at this point.
                    val fragmentManager = fragment.activity!!.supportFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    transaction.remove(fragment)
                    transaction.commitAllowingStateLoss()
                }
            }
            ProductType.DYNAMIC -> {
                // The template's layouts go back to their default sub-layout each time it opens.
                LookupConsumer().accept(id)
                val designerConfig = DesignerFragments.findDesignerConfig()
                // The designer is the first factory name that has a screen config, or null when
                // none has one.
                val designerName = DesignerFragments.designerFactories.keys.firstOrNull { AppSettings.getInstance().screenConfigs[it] != null }
                // form_preview_designer gets a new fragment on every design. Other designers reuse
                // the existing one, and the first is made by its factory or falls back to
                // DynamicFragment.
                if (designerConfig != null && TextUtils.equals(designerName, "form_preview_designer")) {
                    designFragment = DesignerFragments.createDesignerFragment(designerName!!)
                } else if (designFragment == null) {
                    designFragment = if (!TextUtils.isEmpty(designerName)) DesignerFragments.createDesignerFragment(designerName!!) else DynamicFragment()
                }
                doneMenuItem?.setVisible(false)
                // Step 3 colours both progress labels.
                setStepTitleColor(3)
                if (designerConfig != null) {
                    // A pt_preview page style swaps in a tiles preview designer and a pt colour
                    // status bar and toolbar; an existing tiles preview is left as it is.
                    if (designFragment !is TilesPCUPreviewFragment && designerConfig.configs["page_style"] != null) {
                        val pageStyle = designerConfig.configs["page_style"]!!
                        if (TextUtils.equals(pageStyle.type, "pt_preview")) {
                            ScreenUtils.setWindowStatusBarColor(this, R.color.order_summary_pt_pcu_text_color)
                            getmToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.order_summary_pt_pcu_text_color))
                            designFragment = TilesPCUPreviewFragment()
                        }
                    }
                    val titleStyle = designerConfig.titleStyle
                    if (titleStyle.show) {
                        setTitle(R.id.editor_bar_title, titleStyle.text)
                        if (supportActionBar != null) {
                            supportActionBar!!.setDisplayHomeAsUpEnabled(designerConfig.backStyle.show)
                        }
                        if (designerConfig.titleStyle.barIsWhite) applyToolbarStyle(this, designerConfig.ctaButtonStyle.color)
                    } else {
                        getmToolbar().setVisibility(View.GONE)
                    }
                    // NORMAL_POST_PCU outside dynamic upsell mode drops the back arrow and the
                    // title even though the config may have shown them.
                    if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
                        if (!AppSettings.getInstance().dynamicUpsell) {
                            if (supportActionBar != null) {
                                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                                supportActionBar!!.setDisplayShowTitleEnabled(false)
                            }
                            getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(16F), 0)
                        }
                    }
                }
                // Every designer chosen above is used as a DynamicFragment here, and the cast
                // throws for any other kind.
                val dFragment = designFragment as DynamicFragment
                Logger.info("DynamicFragment", "setTemplateId templateId = $id")
                dFragment.templateId = id
                val item = DynamicItemManager.getInstance().getItem(id)
                // The design's cart items are put back into the cart when it has no item with
                // their id; items with an empty id are skipped.
                if (item != null && item.cartItems != null && !item.cartItems.isEmpty()) {
                    for (cartItem in item.cartItems) {
                        val itemId = cartItem.itemId
                        if (!TextUtils.isEmpty(itemId)) {
                            if (MDCart.getInstance().findItemById(itemId) == null) MDCart.getInstance().addItemIfAbsent(cartItem)
                        }
                    }
                }
            }
            else -> {
            }
        }
        // Any other product shows whatever designer is kept, and nothing is shown if there is
        // none.
        showFragment(designFragment)
    }

    /**
     * Shows the design list for the product. The one pager fragment is made on first call for the
     * current product and reused afterwards.
     */
    fun showTemplateList() {
        getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, 16F), 0)
        saveButton!!.setVisibility(View.INVISIBLE)
        if (product != null) {
            when (product) {
                ProductType.MASK -> {
                    if (viewPagerFragment == null) {
                        viewPagerFragment = MaskViewPagerFragment()
                    }
                    setTitle(R.id.editor_bar_title, R.string.TXT_CHOOSE_MY_DESIGN)
                    if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                }
                ProductType.JOURNAL -> {
                    if (viewPagerFragment == null) {
                        viewPagerFragment = JournalViewPagerFragment()
                    }
                    setTitle(R.id.editor_bar_title, R.string.TXT_MAKE_MY_JOURNAL)
                    if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                }
                ProductType.DYNAMIC -> {
                    if (viewPagerFragment == null) {
                        viewPagerFragment = DynamicViewPagerFragment()
                    }
                    setTitle(R.id.editor_bar_title, R.string.TXT_CHOOSE_YOUR_DESIGN)
                    doneMenuItem?.setVisible(false)
                    // Step 1 greys the edit note and leaves the preview label as it was.
                    setStepTitleColor(1)
                    // Dynamic lists take their toolbar from the select_template config; with no
                    // config the default title stays.
                    val designerConfig = AppSettings.getInstance().screenConfigs["select_template"]
                    if (designerConfig != null) {
                        val titleStyle = designerConfig.titleStyle
                        if (titleStyle.show) {
                            setTitle(R.id.editor_bar_title, titleStyle.text)
                            if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(designerConfig.backStyle.show)
                            if (designerConfig.titleStyle.barIsWhite) applyToolbarStyle(this, designerConfig.ctaButtonStyle.color)
                            getmToolbar().setVisibility(View.VISIBLE)
                        } else {
                            getmToolbar().setVisibility(View.GONE)
                        }
                    }
                }
                else -> setTitle(R.id.editor_bar_title, R.string.TXT_CHOOSE_YOUR_DESIGN)
            }
        }
        // NORMAL_POST_PCU removes the back arrow and the title for every product, after any config
        // styling.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                supportActionBar!!.setDisplayShowTitleEnabled(false)
            }
            getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(16F), 0)
        }
        showFragment(viewPagerFragment)
    }

    /**
     * Shows the template selection screen, whose toolbar comes from the select_design config;
     * without that config the toolbar is left as it was.
     */
    fun showSelectTemplate() {
        if (selectTemplateFragment == null) {
            selectTemplateFragment = MDSelectTemplateFragment()
        }
        val config = AppSettings.getInstance().screenConfigs["select_design"]
        if (config != null) {
            val titleStyle = config.titleStyle
            if (titleStyle.show) {
                setTitle(R.id.editor_bar_title, titleStyle.text)
                if (supportActionBar != null) {
                    supportActionBar!!.setDisplayHomeAsUpEnabled(config.backStyle.show)
                }
                if (config.titleStyle.barIsWhite) applyToolbarStyle(this, config.ctaButtonStyle.color)
                getmToolbar().setVisibility(View.VISIBLE)
            } else {
                getmToolbar().setVisibility(View.GONE)
            }
        }
        showFragment(selectTemplateFragment)
    }

    /**
     * The size page of a DYNAMIC template, titled from the "select_size" screen config. Back
     * returns to the designer of the template.
     */
    fun showSizePage(id: String?) {
        // The size page always shows the back arrow unless select_size's backStyle hides it; a
        // hidden title hides the whole toolbar.
        getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, -16F), 0)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (sizeFragment == null) sizeFragment = DynamicSizeFragment()
        val config = AppSettings.getInstance().screenConfigs["select_size"]
        if (config != null) {
            if (config.titleStyle != null && config.titleStyle.show) {
                setTitle(R.id.editor_bar_title, config.titleStyle.text)
                if (config.backStyle != null) supportActionBar?.setDisplayHomeAsUpEnabled(config.backStyle.show)
            } else {
                getmToolbar().setVisibility(View.GONE)
            }
        }
        // The size fragment is pointed at the given template each time it is shown.
        sizeFragment!!.templateId = id
        showFragment(sizeFragment)
    }

    /**
     * The serial detail uses the white toolbar with primary colour tint and an empty title. A
     * failed title lookup is logged and the page is shown anyway.
     */
    fun showSerialDetail() {
        if (serialDetailFragment == null) serialDetailFragment = SerialPcuDetailFragment()
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        applyToolbarStyle(this, null)
        try {
            (getmToolbar().findViewById<View>(R.id.editor_bar_title) as TextView).text = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        showFragment(serialDetailFragment)
        saveButton!!.setVisibility(View.INVISIBLE)
    }

    fun showSeriesList() {
        // && binds before ||, so the arrow shows when coming from GarleVel with upsell items, or
        // when the upsell has no source. This matches onBackPressed, which ignores back on this
        // list when a source is set.
        val title = fromGarleVel && UpsellManager.getInstance().hasUpsellItems() ||
                TextUtils.isEmpty(UpsellManager.getInstance().source)
        getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, if (title) -16F else 16F), 0)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(title)
        if (seriesListFragment == null) {
            seriesListFragment = SeriesPcuListFragment()
            // The save button is hidden only when the list is first created.
            saveButton!!.setVisibility(View.INVISIBLE)
        }
        showFragment(seriesListFragment)
    }

    /**
     * The AI message writer over the message editor. A chosen message goes back into the editor.
     */
    fun showAIMessage() {
        // The card's message: its product kind (the messages are kept per kind), pcu, font,
        // design and sku.
        val editor = editTextFragment as? EditMessageFragment
        val watcher = editor?.captionWatcher
        // A null product is sent as ordinal 0. The font is the edit state's font family, or else
        // the caption's font name.
        val arguments = AIMessageArguments(product?.ordinal ?: 0, AppSettings.getInstance().selectedPcuName,
            watcher?.editState?.font?.fontFamily ?: watcher?.caption?.fontName, templateId, editor?.dynamicItem?.skuKey)
        // A writer kept for another card is replaced, so its messages target the current card.
        val kept = aiMessageFragment
        // Arguments are compared with equals, so a writer built for the same card is kept with its
        // state.
        if (kept != null && kept.messageArguments != arguments) {
            supportFragmentManager.beginTransaction().remove(kept).commitAllowingStateLoss()
            aiMessageFragment = null
        }
        if (aiMessageFragment == null) {
            // The callback returns to the message editor and puts the chosen text into it.
            aiMessageFragment = AIMessageFragment.newInstance(arguments) { text ->
                showFragment(editTextFragment)
                (editTextFragment as? EditMessageFragment)?.applyMessage(text)
            }
        }
        showFragment(aiMessageFragment)
    }

    /**
     * Opens the text editor with the progress bar shown and no selected caption.
     */
    fun showTextEditPage(side: Int, tId: String?) {
        customProgressLayout?.setVisibility(View.VISIBLE)
        // With an empty caption id, the custom message editor takes its backup caption from the
        // layout's first text slot.
        prepareEditText(side, tId, "")
    }

    /**
     * The checks run in a fixed order: size page, template selection, designer, AI writer, text
     * editor, exit page, serial detail and series list. After those come the design list and the
     * product's own exit.
     */
    override fun onBackPressed() {
        val pcu = ProductType.DYNAMIC
        // The keyboard is hidden before any screen change.
        ScreenUtils.hideSoftKeyboard(this, fragmentContainer)
        // From the size page a dynamic product goes back to its designer, while the others go back
        // to the design list.
        if (sizeFragment != null && sizeFragment!!.isVisible) {
            if (product == pcu) showTemplate(templateId) else showTemplateList()
            return
        }
        if (selectTemplateFragment != null && selectTemplateFragment!!.isVisible) {
            showTemplate(templateId)
            return
        }
        // A dynamic product outside dynamic upsell and series mode returns nothing here and goes
        // on to the checks below.
        if (designFragment != null && designFragment!!.isVisible) {
            when (product) {
                ProductType.MASK -> {
                    val fragment = designFragment as MaskFragment
                    val pa = fragment.activity as MDUpsellTemplateActivity
                    // The mask list is told not to reset its position, so it reopens where the
                    // user left it.
                    if (pa.viewPagerFragment != null && pa.viewPagerFragment is MaskViewPagerFragment) {
                        val args = Bundle()
                        args.putBoolean("resetPosition", false)
                        pa.viewPagerFragment!!.arguments = args
                    }
                    (fragment.activity as MDUpsellTemplateActivity).showTemplateList()
                    return
                }
                ProductType.DYNAMIC -> if (AppSettings.getInstance().dynamicUpsell) {
                    // In dynamic upsell mode, custom_print goes back to the text edit page for the
                    // current design, and the other designers go back to the list.
                    if ("custom_print" == AppSettings.getInstance().designerType) {
                        showTextEditPage(0, templateId)
                    } else {
                        showTemplateList()
                    }
                    return
                } else if (GarleVelHelper.isSeriesUpsellActive()) {
                    // A series design with a pcu preview asks before leaving, while one without a
                    // preview returns to the serial detail.
                    if (designFragment != null && designFragment!!.pcuPreviewFragment != null) {
                        showCancelDialog()
                    } else {
                        showSerialDetail()
                    }
                    return
                }
                else -> {
                    showTemplateList()
                    return
                }
            }
        }
        // Back from the AI writer returns to the message editor.
        if (aiMessageFragment != null && aiMessageFragment!!.isVisible) {
            showTextEditPage(0, templateId)
            return
        }
        if (editTextFragment != null && editTextFragment!!.isVisible) {
            if (selectTemplateFragment != null) {
                // In photo mode, a dynamic editor that holds another template than the current one
                // goes back to template selection after its caption menu is closed.
                if (editTextFragment is DynamicTextEditFragment) {
                    val editTextFragment = editTextFragment as DynamicTextEditFragment
                    if (!TextUtils.equals(editTextFragment.templateId, templateId) && dynamicViewModel!!.isPhotoMode) {
                        editTextFragment.alroLioManager?.dismiss(false)
                        showSelectTemplate()
                        return
                    }
                }
            }
            // Each editor kind goes back to the designer of its own template, with the caption
            // menu closed first where it has one.
            if (editTextFragment is MaskTextEditFragment) {
                val frag = editTextFragment as MaskTextEditFragment
                frag.alroLioManager.dismiss(false)
                (frag.activity as MDUpsellTemplateActivity).showTemplate(frag.templateId)
            } else if (editTextFragment is JournalTextEditFragment) {
                val frag = editTextFragment as JournalTextEditFragment
                (frag.activity as MDUpsellTemplateActivity).showTemplate(frag.templateId)
            } else if (editTextFragment is DynamicTextEditFragment) {
                val frag = editTextFragment as DynamicTextEditFragment
                frag.alroLioManager?.dismiss(false)
                // The designer is shown 200 ms after the caption menu is dismissed, on the looper
                // of the calling thread.
                Handler().postDelayed({ showTemplate(frag.templateId) }, 200)
            } else if ("custom_print" == AppSettings.getInstance().designerType) {
                (editTextFragment as EditMessageFragment).onContinue()
            } else {
                showTemplate(templateId)
            }
            return
        }
        // Leaving the exit page clears the ordered items and returns to the designer after 200 ms.
        if (giftBlanketFragment != null && giftBlanketFragment!!.isVisible) {
            if (giftBlanketFragment is DynamicGiftBlanketPOFragment) {
                DynamicItemManager.getInstance().clearOrderedItems()
                Handler().postDelayed({ showTemplate(templateId) }, 200)
            } else if (giftBlanketFragment is TilesPCUExitFragment) {
                val exitFragment = giftBlanketFragment as TilesPCUExitFragment
                DynamicItemManager.getInstance().clearOrderedItems()
                Handler().postDelayed({ showTemplate(templateId) }, 200)
            }
            return
        }
        if (serialDetailFragment != null && serialDetailFragment!!.isVisible) {
            showSeriesList()
            return
        }
        if (seriesListFragment != null && seriesListFragment!!.isVisible) {
            // From GarleVel with upsell items the default back runs, but while the upsell has a
            // source back is ignored.
            if (fromGarleVel && UpsellManager.getInstance().hasUpsellItems()) {
                super.onBackPressed()
                return
            }
            if (!TextUtils.isEmpty(UpsellManager.getInstance().source)) {
                return
            }
            super.onBackPressed()
            return
        }
        // In dynamic upsell mode, with no design list visible, the default back closes the screen.
        if (viewPagerFragment == null || !viewPagerFragment!!.isVisible) {
            if (AppSettings.getInstance().dynamicUpsell) {
                super.onBackPressed()
                return
            }
        }
        // Masks and journals leave through their design list fragment.
        if (product == ProductType.MASK) {
            (viewPagerFragment as MaskViewPagerFragment).onExitRequested()
            return
        }
        if (product == ProductType.JOURNAL) {
            (viewPagerFragment as JournalViewPagerFragment).exitUpsell()
            return
        }
        val isPrinter = "custom_print" == AppSettings.getInstance().designerType
        if (isPrinter) {
            // The custom_print designer reports a PrintEvent on this exit.
            val printEvent = PrintEvent()
            AnalyticsHolder.listener?.onEvent(printEvent)
        }
        if (fromGarleVel) {
            // Express shipping upsells ignore back here.
            if (UpsellManager.isExpressShippingUpsell(UpsellManager.getInstance().currentUpsell)) return
            UpsellManager.getInstance().promoFlag = false
            if (ProductJsonManager.childLinkPending) {
                showExitDialog()
            } else {
                var upsellMode = false
                // For a dynamic product the photo mode comes from the view model, which is created
                // here if needed.
                if (UpsellManager.loadLastProductType() == pcu) {
                    dynamicViewModel = ViewModelProvider(this).get(DynamicViewModel::class.java)
                    upsellMode = dynamicViewModel!!.isPhotoMode
                }
                // A designer with a pcu preview, or photo mode, asks for confirmation first.
                // Storage box upsells first report a FilterEvent in photo mode and a ReorderEvent
                // otherwise.
                if (designFragment != null && (designFragment!!.pcuPreviewFragment != null || upsellMode) ||
                        isPrinter && upsellMode) {
                    if (UpsellManager.getInstance().currentUpsell?.let { GarleVelHelper.isStorageBoxType(it) } == true) {
                        if (upsellMode) {
                            val filterEvent = FilterEvent()
                            AnalyticsHolder.listener?.onEvent(filterEvent)
                        } else {
                            val reorderFlowStarted = ReorderEvent()
                            AnalyticsHolder.listener?.onEvent(reorderFlowStarted)
                        }
                    }
                    showCancelDialog()
                } else {
                    // Without a product an empty list is used. An empty cart leaves through the
                    // default back, and for an Mc UI product it first clears its options and
                    // refuses the upsell; items in the cart ask first.
                    val items: List<*> = if (product != null) MDCart.getInstance().getItemsForType(product) else ArrayList<Any>()
                    if (items.size == 0) {
                        if (McActivityRepository.isMcUI(product)) {
                            if (product != null) MDCart.getInstance().clearOptionsOfType(product)
                            onNoThanks()
                        }
                        UpsellManager.getInstance().lastDeeplinkSource = ""
                        super.onBackPressed()
                    } else {
                        showCancelDialog()
                    }
                }
            }
        } else if (viewPagerFragment != null && viewPagerFragment!!.isVisible) {
            // Outside GarleVel, back on the list only acts for dynamic products, and in the
            // NORMAL_POST_PCU mode it does nothing.
            if (product == pcu) {
                if (ProductJsonManager.childLinkPending) {
                    showExitDialog()
                } else if (UpsellManager.getInstance().upsellMode != UpsellWorkflow.NORMAL_POST_PCU) {
                    // Any current cart item or ordered item asks first. Otherwise a PCA first
                    // product exits the upsell, and any other case refuses it.
                    if (UpsellManager.getInstance().getCurrentCartItem() != null || DynamicItemManager.getInstance().orderedItems.size > 0) {
                        showCancelDialog()
                    } else {
                        val upsell = UpsellManager.getInstance().currentUpsell
                        if (upsell != null && upsell.products != null && upsell.products.size > 0) {
                            val product = upsell.products[0]
                            if (product != null && product.isPca) exitUpsell() else onNoThanks()
                        } else {
                            onNoThanks()
                        }
                    }
                }
            }
        } else if (seriesListFragment == null || !seriesListFragment!!.isVisible) {
            showCancelDialog()
        }
    }

    fun prepareEditText(side: Int, tId: String?, selectedCaptionId: String?) {
        // The title reads Add Text, unless a mask template's first text slot has default text or
        // its current caption has text, in which case it reads Edit Text.
        var titleId = R.string.TXT_HC_ADD_TEXT
        var hasTitle = false
        if (product == ProductType.MASK) {
            val maskTemplate = TemplateRegistry.getMaskTemplate(tId)
            val slot = if (maskTemplate != null) maskTemplate.getFirstTextSlot() else null
            if (slot != null) {
                val caption = MaskManager.getInstance().getCurrentMaskItem().getFirstCaption()
                hasTitle = !TextUtils.isEmpty(slot.defaultText) || caption != null && !TextUtils.isEmpty(caption.getText())
            }
        }
        if (hasTitle) titleId = R.string.TXT_MASK_EDIT_TEXT
        setTitle(R.id.editor_bar_title, titleId)
        getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, -16F), 0)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        saveButton!!.setVisibility(View.INVISIBLE)
        when (product) {
            ProductType.MASK -> {
                if (editTextFragment == null) {
                    editTextFragment = MaskTextEditFragment()
                }
                (editTextFragment as MaskTextEditFragment).templateId = tId
                (editTextFragment as MaskTextEditFragment).maskItem = MaskManager.getInstance().getCurrentMaskItem()
            }
            ProductType.JOURNAL -> {
                if (editTextFragment == null) {
                    editTextFragment = JournalTextEditFragment()
                }
                (editTextFragment as JournalTextEditFragment).templateId = tId
                val journal = CartCacheManager.getInstance().currentJournal
                (editTextFragment as JournalTextEditFragment).savedJournal = journal
                val currentJournal = copyParcelable(journal, JournalItem.CREATOR)
                // Template, sku, photos, captions, cart items, quantity and colour are assigned
                // again from the original after the parcel copy.
                currentJournal.templateId = journal.templateId
                currentJournal.skuKey = journal.skuKey
                currentJournal.photos.clear()
                val photos = journal.photos
                if (photos != null) {
                    for (i in photos.indices) {
                        val photo = photos.get(i)
                        // Each photo is parcel-copied, then given the original's slot, photo id
                        // and, when present, its edit meta.
                        val jPhoto = copyParcelable(photo, JournalPhoto.CREATOR)
                        jPhoto.slot = photo.slot
                        val editMeta: MDPhotoEditHelper.MDImageMeta? = photo.editMeta
                        if (editMeta != null) jPhoto.editMeta = editMeta
                        jPhoto.photoId = photo.photoId
                        currentJournal.setPhoto(jPhoto)
                    }
                }
                currentJournal.captions.clear()
                val captions = journal.captions
                if (captions != null) {
                    for (i in captions.indices) {
                        // Each caption goes in through its copy().
                        currentJournal.setCaption(captions.get(i).copy())
                    }
                }
                currentJournal.cartItems.clear()
                val cartItems = journal.cartItems
                if (cartItems != null) {
                    for (i in cartItems.indices) {
                        currentJournal.setCartItem(cartItems.get(i))
                    }
                }
                currentJournal.quantity = journal.quantity
                currentJournal.color = journal.color
                (editTextFragment as JournalTextEditFragment).currentJournal = currentJournal
                (editTextFragment as JournalTextEditFragment).side = side
            }
            // Dynamic products use the custom message editor when custom_message_text is
            // configured, and the plain text editor otherwise.
            ProductType.DYNAMIC -> {
                val selectDesignerConfig = AppSettings.getInstance().screenConfigs["custom_message_text"]
                if (selectDesignerConfig != null) {
                    if (editTextFragment == null) {
                        editTextFragment = EditMessageFragment()
                        // When editing from the cart, a new editor first spreads this item's
                        // caption to the others with the same extra id.
                        if (fromShoppingCartByEdit) {
                            val dynamicItem = DynamicItemManager.getInstance().getItem(tId)
                            if (dynamicItem != null) EditMessageFragment.propagateCaptionToOthers(dynamicItem.extraId, tId)
                        }
                    }
                    // The text step shows the Next menu item and colours the edit note as step 2.
                    doneMenuItem?.setVisible(true)
                    setStepTitleColor(2)
                    var title: String? = null
                    val designerConfig = DesignerFragments.findDesignerConfig()
                    val titleStyle = selectDesignerConfig.titleStyle
                    if (titleStyle != null && titleStyle.show) {
                        getmToolbar().setVisibility(View.VISIBLE)
                        // With existing text, the title comes from the designer config or falls
                        // back to Edit Text. Without it, the title comes from this config or falls
                        // back to Add Text.
                        if (hasCustomText(tId)) {
                            if (designerConfig != null && designerConfig.titleStyle != null) title = designerConfig.titleStyle.text
                            if (TextUtils.isEmpty(title)) title = getString(R.string.TXT_MASK_EDIT_TEXT)
                        } else {
                            title = selectDesignerConfig.titleStyle.text
                            if (TextUtils.isEmpty(title)) title = getString(R.string.TXT_HC_ADD_TEXT)
                        }
                        setTitle(R.id.editor_bar_title, title)
                        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(selectDesignerConfig.backStyle.show)
                    } else {
                        getmToolbar().setVisibility(View.GONE)
                    }
                    (editTextFragment as EditMessageFragment).templateId = tId
                    (editTextFragment as EditMessageFragment).dynamicItem = DynamicItemManager.getInstance().getItem(tId)
                    (editTextFragment as EditMessageFragment).backupCaption = selectedCaptionId
                    // Without a selected caption, the backup is the default text of the first text
                    // slot in the item's layout.
                    if (TextUtils.isEmpty(selectedCaptionId) && (editTextFragment as EditMessageFragment).dynamicItem != null) {
                        val dynamicItem = (editTextFragment as EditMessageFragment).dynamicItem
                        (editTextFragment as EditMessageFragment).backupCaption = AppSettings.getInstance().findLayout(dynamicItem!!.templateId, dynamicItem.layoutId).getFirstTextSlot()?.defaultText
                    }
                } else {
                    if (editTextFragment == null) editTextFragment = DynamicTextEditFragment()
                    val config = AppSettings.getInstance().screenConfigs["edit_text"]
                    if (config != null) {
                        val styleItem = config.titleStyle
                        if (styleItem != null && styleItem.show) {
                            getmToolbar().setVisibility(View.VISIBLE)
                            setTitle(R.id.editor_bar_title, if (hasCustomText(tId)) getString(R.string.TXT_MASK_EDIT_TEXT) else getString(R.string.TXT_HC_ADD_TEXT))
                            if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(config.backStyle.show)
                        } else {
                            getmToolbar().setVisibility(View.GONE)
                        }
                    }
                    (editTextFragment as DynamicTextEditFragment).templateId = tId
                    (editTextFragment as DynamicTextEditFragment).item = DynamicItemManager.getInstance().getItem(tId)
                    (editTextFragment as DynamicTextEditFragment).selectedCaptionId = selectedCaptionId
                }
            }
            else -> {
            }
        }
        showFragment(editTextFragment)
    }

    /**
     * Step 1 greys the edit note. Step 2 colours the edit note primary and greys the preview
     * label, and step 3 colours both primary.
     */
    fun setStepTitleColor(step_Value: Int) {
        if (step_Value == 1) {
            editNoteText?.let {
                it.setTextColor(getColor(R.color.text_light_gray))
                TextViewCompat.setCompoundDrawableTintList(it, ContextCompat.getColorStateList(this@MDUpsellTemplateActivity, R.color.text_light_gray))
            }
        } else {
            editNoteText?.let {
                it.setTextColor(getColor(R.color.colorPrimary))
                TextViewCompat.setCompoundDrawableTintList(it, ContextCompat.getColorStateList(this@MDUpsellTemplateActivity, R.color.colorPrimary))
            }

            previewText?.setTextColor(getColor(if (step_Value == 3) R.color.colorPrimary else R.color.text_light_gray))
        }
    }

    fun showCancelDialog() {
        // Editing from the cart skips the dialog. A series upsell returns to the serial detail
        // with its preview and selection cleared, and the others refuse the upsell.
        if (fromShoppingCartByEdit) {
            if (GarleVelHelper.isSeriesUpsellActive()) {
                designFragment?.pcuPreviewFragment = null
                AppSettings.getInstance().clearSelection()
                showSerialDetail()
            } else onNoThanks()
            return
        }
        try {
            // Without a current upsell or products this throws, the exception is logged below, and
            // no dialog shows.
            val upsellProduct = UpsellManager.getInstance().currentUpsell!!.products[0]
            if (ProductType.DYNAMIC == UpsellManager.loadLastProductType()) {
                // For dynamic products with add another po and a non-PCA product, ordered items or
                // an active sync switch to the exit dialog.
                if (GarleVelHelper.hasAddAnotherPo() && (upsellProduct == null || !upsellProduct.isPca)) {
                    if (DynamicItemManager.getInstance().orderedItems.size > 0) {
                        showExitDialog()
                        return
                    }
                    if (ProductJsonManager.syncEnabled) {
                        showExitDialog()
                        return
                    }
                }
            }
            val dialog = AlertDialog.Builder(this)
                    .setTitle(R.string.TXT_ARE_YOU_SURE)
                    .setMessage(R.string.DLG_TEXT_CANCEL_UPSELL)
                    .setPositiveButton(R.string.TXT_YES) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // Yes clears the product's cart options, and for masks and journals also
                        // their items or cache, before leaving.
                        if (product != null) {
                            MDCart.getInstance().clearOptionsOfType(product)
                            when (product) {
                                ProductType.MASK -> MaskManager.getInstance().clearMaskItems()
                                ProductType.JOURNAL -> CartCacheManager.getInstance().clear()
                                else -> {
                                }
                            }
                        }
                        // PCA exits the upsell. A series returns to the serial detail after
                        // unlinking, and any other case unlinks and refuses the upsell.
                        if (upsellProduct != null && upsellProduct.isPca) {
                            exitUpsell()
                        } else if (GarleVelHelper.isSeriesUpsellActive()) {
                            designFragment?.pcuPreviewFragment = null
                            AppSettings.getInstance().clearSelection()
                            ProductJsonManager.removeCurrentLinked()
                            showSerialDetail()
                        } else {
                            ProductJsonManager.removeCurrentLinked()
                            onNoThanks()
                        }
                    }
                    .setNegativeButton(R.string.TXT_NO, DismissClickListener()).create()
            // The dialog is styled by MaskDialogColorListener when it shows.
            dialog.setOnShowListener(MaskDialogColorListener(this, dialog, 1))
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to the designer, if any.
        designFragment?.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("StringFormatMatches")
    fun showExitDialog() {
        // Editing from the cart leaves without a dialog, the same way showCancelDialog does.
        if (fromShoppingCartByEdit) {
            if (GarleVelHelper.isSeriesUpsellActive()) {
                designFragment?.pcuPreviewFragment = null
                AppSettings.getInstance().clearSelection()
                showSerialDetail()
            } else onNoThanks()
            return
        }
        val catalogEntry = AppSettings.getInstance().getCatalogEntry()
        // The catalog name is lowercased with the default locale and fills both placeholders of
        // the message, with an empty name when there is no entry.
        var name: String? = if (catalogEntry != null) catalogEntry.name else ""
        if (!TextUtils.isEmpty(name)) {
            name = name!!.lowercase(Locale.getDefault())
        }
        val message = String.format(getString(R.string.TXT_DYNAMIC_EXIT_MSG), name, name)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.TXT_ARE_YOU_SURE)
        builder.setMessage(message)
        // Exit refuses the upsell, the negative button keeps editing through
        // DialogClickListener(5), and the neutral button goes to checkout.
        builder.setPositiveButton(R.string.TXT_BUTTON_EXIT) { _, _ -> onNoThanks() }
        builder.setNegativeButton(R.string.TXT_MASK_EXIT_CONTINUE, DialogClickListener(5))
        builder.setNeutralButton(R.string.common_checkout) { _, _ -> handleCheckout() }
        val alertDialog = builder.create()
        alertDialog.setOnShowListener(DialogStyleListener(this, alertDialog, 0))
        alertDialog.show()
    }

    /**
     * Gives the toolbar a white bar and a grey status bar, then tints the back arrow and title
     * with the hex colour, or with the primary colour when none is given.
     */
    fun applyToolbarStyle(upsellTemplateActivity: BaseActivity, barcolor: String?) {
        try {
            ScreenUtils.setWindowStatusBarColor(upsellTemplateActivity, R.color.text_light_gray)
            upsellTemplateActivity.getmToolbar().setBackgroundResource(R.color.clrWhite)
            val titleText = upsellTemplateActivity.getmToolbar().findViewById<View>(R.id.editor_bar_title) as TextView?
            if (supportActionBar != null) {
                val upArrow = ContextCompat.getDrawable(this, com.facebook.R.drawable.abc_ic_ab_back_material)!!
                if (!TextUtils.isEmpty(barcolor)) {
                    upArrow.setColorFilter(ColorUtils.colorWithHexString(barcolor), PorterDuff.Mode.SRC_ATOP)
                    titleText?.setTextColor(ColorUtils.colorWithHexString(barcolor))
                } else {
                    upArrow.setColorFilter(AppState.getResource().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
                    titleText?.setTextColor(AppState.getResource().getColor(R.color.colorPrimary))
                }
                supportActionBar!!.setHomeAsUpIndicator(upArrow)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores the primary toolbar with a dark status bar and a white back arrow and title.
     */
    fun applyPrimaryToolbarStyle(upsellTemplateActivity: MDUpsellTemplateActivity) {
        try {
            ScreenUtils.setWindowStatusBarColor(upsellTemplateActivity, R.color.colorPrimaryDark)
            upsellTemplateActivity.getmToolbar().setBackgroundResource(R.color.colorPrimary)
            if (upsellTemplateActivity.supportActionBar != null) {
                val upArrow = ContextCompat.getDrawable(this, com.facebook.R.drawable.abc_ic_ab_back_material)!!
                upArrow.setColorFilter(ColorUtils.colorWithHexString("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                supportActionBar!!.setHomeAsUpIndicator(upArrow)
                val titleText = upsellTemplateActivity.getmToolbar().findViewById<View>(R.id.editor_bar_title) as TextView?
                titleText?.setTextColor(ColorUtils.colorWithHexString("#ffffff"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onUpsellDismissed() {}

    override fun onNavBarStateChanged(visibility: Boolean) {
        super.onNavBarStateChanged(visibility)
        // Navigation bar changes are passed on to the design list, if any.
        viewPagerFragment?.onVisibilityChanged(visibility)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        // custom_print adds a Next item that starts hidden; prepareEditText shows it, and the
        // designer and dynamic list hide it.
        if ("custom_print" == AppSettings.getInstance().designerType) {
            // 10001 is the help menu item added by the base activity
            val helpMenu = menu.findItem(10001)
            helpMenu?.setVisible(false)
            doneMenuItem = menu.add(Menu.NONE,
                    R.id.menu_custom_message_done, Menu.NONE,
                    R.string.TXT_NEXT)
            doneMenuItem?.let {
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                it.setContentDescription(AccessibilityUtils.addButtonForContentDescription(
                        R.string.TXT_NEXT))
                it.setVisible(false)
            }
        }
        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId: Int = item.getItemId()
        // Home acts like back. navigate_next finishes the screen for GarleVel flows with items;
        // otherwise it cancels the cart's tag upload and refuses the upsell.
        if (itemId == android.R.id.home) {
            onBackPressed()
        } else if (itemId == R.id.navigate_next) {
            if (fromGarleVel && UpsellManager.getInstance().hasUpsellItems()) {
                finish()
            } else {
                ImageUploadManager.cancelTagTask(this, MDCart.getInstance().cartId)
                GarleVelRouter.garleVelNoThanks(this)
            }
        } else if (item.getItemId() == 10001) {
            LiveChatManager.showHelpBottomSheet(this)
            return true
        } else if (item.getItemId() == R.id.menu_custom_message_done) {
            if (editTextFragment != null && editTextFragment!!.isVisible) {
                editTextFragment?.let {
                    if (it is EditMessageFragment) it.saveCaption(false)
                }
            }
        }
        // Every item but help also goes to the base handler.
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Sync is turned off whenever the screen stops, so the exit dialog check in
        // showCancelDialog no longer counts it.
        ProductJsonManager.syncEnabled = false
    }

    companion object {
        const val defaultValue = 0

        /** A copy of a Parcelable made by writing it to a Parcel and reading it back. */
        private fun <T : Parcelable> copyParcelable(source: T, creator: Parcelable.Creator<T>): T {
            // Data is read back from position 0, and the parcel is recycled even when reading
            // throws.
            val parcel = Parcel.obtain()
            try {
                source.writeToParcel(parcel, 0)
                parcel.setDataPosition(0)
                return creator.createFromParcel(parcel)
            } finally {
                parcel.recycle()
            }
        }

        @JvmStatic
        fun hasCustomText(templateType: String?): Boolean {
            // Returns true when the item's first caption has text or its layout's first text slot
            // has default text. For example, an empty caption with slot text "Happy day" gives
            // true.
            val dynamicItem = DynamicItemManager.getInstance().getItem(templateType)
            if (dynamicItem.captions.size > 0) {
                val caption = dynamicItem.captions[0]
                if (caption != null && !TextUtils.isEmpty(caption.getText())) return true
            }
            val layout = AppSettings.getInstance().findLayout(dynamicItem.templateId, dynamicItem.layoutId)
            if (layout.textSlots.size > 0) {
                val textSlot = layout.textSlots[0]
                if (textSlot != null && !TextUtils.isEmpty(textSlot.defaultText)) return true
            }
            return false
        }

        @JvmStatic
        fun removeEmptyDynamicItems() {
            // Items with a quantity of 0 or less are removed through the iterator while the map is
            // being walked.
            val iterator = DynamicItemManager.getInstance().orderedItems.entries.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next().value
                if (item.getQuantityFor(item.skuKey) <= 0) {
                    iterator.remove()
                } else {
                    val clientLayout = AppSettings.getInstance().findLayout(item.templateId, item.layoutId)
                    // Incomplete items whose layout has photo slots set each photo's cart item to
                    // a slot count of 1 for their sku; any other item does this for its first cart
                    // item.
                    if (clientLayout.photoSlots.size > 0 && !item.isComplete) {
                        for (photo: GalnoVio in item.photos) {
                            val cartItem = MDCart.getInstance().findItemById(photo.photoId)
                            cartItem?.let { it.setSlotCount(1, item.skuKey) }
                        }
                    } else {
                        val cartItem = item.firstCartItem
                        cartItem?.let { it.setSlotCount(1, item.skuKey) }

                    }
                }
            }
        }

    }

    /**
     * Logs the design page tracking response and ignores failures.
     */
    class TemplateTrackCallback : ApiObserver<JSONObject>() {
        override fun onSuccess(resp: JSONObject?) {
            val json = resp as JSONObject?
            Logger.debug("urlTrackMugs", json?.toString() ?: "")
        }

        override fun onFailure(error: String?) {

        }

        override fun onFinish() {

        }
    }

    /**
     * Logs both the response and the error of the no thanks tracking.
     */
    class NoThanksTrackCallback : ApiObserver<JSONObject>() {
        override fun onFailure(error: String?) {
            Logger.debug("urlTrackMugs", error)
        }

        override fun onSuccess(resp: JSONObject?) {
            val json = resp as JSONObject?
            Logger.debug("urlTrackMugs", json?.toString() ?: "")
        }

        override fun onFinish() {

        }
    }

    /**
     * Closes the dialog without any other action.
     */
    class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

    }
}
