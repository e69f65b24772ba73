/*
 * Runs the shipping-address flow in one activity whose pages are destinations of a navigation
 * graph supplied by the configured workflow. On a fresh launch, onCreate picks the first page from
 * intent flags. When the activity is recreated, it first rebuilds the address configuration and
 * the graph from the saved bundle. Fragments and other code reach the activity through the shared
 * AddressViewModel, whose LiveData events drive navigation, back-stack pops, toolbar titles,
 * dialogs, toasts, the contact picker and a debounced loading dialog. Local broadcasts, filtered
 * by context tag, let other screens finish this one, switch its page or replace its address;
 * release unregisters the receiver and drops pending loading messages.
 */
package com.jallator.shippingaddress.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

import address.AddressCallbackRegistry
import address.AddressConfig
import address.AddressManager
import address.format.AddressDecoder
import app.core3.AppState
import app.core3.LocaleHelper
import app.display.ScreenUtils
import app.event.AddressEvent
import address.validation.ReferralStore
import address.validation.ShippingSettings
import app.elrebex.CompatToast
import app.log.AnalyticsEvents
import app.log.PermissionUtils
import app.address2.AddressViewModel
import app.router.DefaultPageRouter
import app.router.PageRouter
import app.router.UsPageRouter

import com.jallator.shippingaddress.entity.ShippingAddress
import com.jallator.shippingaddress.view.addressview.AddressWarningDialog
import com.jallator.shippingaddress.view.fragment.BaseAddressFragment
import com.jallator.shippingaddress.view.fragment.EditAddressFragment
import com.jallator.shippingaddress.view.fragment.ReviewAddressFragment
import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.zalrolix.fpuk.R

/**
 * A single-activity architecture for the (Manage shipping address).
 *
 * Using Jetpack Navigation Component.
 */
class ShippingAddressActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any navigation; navigateToDestination and the dismissEvent
     * observer dereference it with !!, so it must be set before either runs.
     */
    var toolbar: Toolbar? = null
    /**
     * The last message dialog built for event type 2, kept so onConfigurationChanged can read its
     * texts and show it again after a configuration change.
     */
    var alertDialog: AlertDialog? = null
    /**
     * The warning dialog from event types 3, 5 and 8; onConfigurationChanged cancels it and
     * reopens it through a type 3 event.
     */
    var addressDialog: AlertDialog? = null
    /**
     * Stays null until the first navigateToDestination call or the recreate branch of onCreate, so
     * each launch can choose its own start destination before the graph is set.
     */
    var navController: NavController? = null
    /**
     * Created lazily by messageHandler on message 0, reused for later shows, and dismissed by
     * message 1 or by release.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Built in onCreate before any navigation, because navigateToDestination passes it to
     * setupActionBarWithNavController on its first call.
     */
    lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Obtained in onCreate; contextTag, pendingRefresh and isSaving are copied into it from the
     * launch intent and updated again in onNewIntent.
     */
    lateinit var viewModel: AddressViewModel

    companion object {

        /**
         * Request code for picking a contact.
         */
        const val REQUEST_SELECT_CONTACT = 0x7d0

        /**
         * Intent extra key for the context tag, which is stored in viewModel.contextTag;
         * broadcasts carry their own tag under the same key and are matched against it.
         */
        const val APP_CONTEXT = "contextTag"

        /**
         * Launch flag checked first in onCreate; when true, the inmate address page becomes the
         * graph's start page and every other flag is ignored.
         */
        private const val SET_PRISON_ADDRESS_FLAG = "showPrisonRule"

        // Context => Verify address
        private const val VERIFY_ADDRESS_FLAG = "verifyAddress"

        // Context => Edit the address.
        private const val EDIT_ADDRESS_FLAG = "editAddress"

        // Context => Add a new address.
        private const val NEW_ADDRESS_FLAG = "newAddress"

        // Context => Select the address.
        private const val SELECT_ADDRESS_FLAG = "selectAddress"

        // Context => The default address.
        const val DEFAULT_ADDRESS = "defaultAddress"

        /**
         * Intent extra holding an address id, read with the edit, verify and select flags and by
         * the update broadcast.
         */
        private const val SHIPPING_ADDRESS_ID = "addressId"

        /**
         * Broadcast action that finishes the activity, but only when the broadcast's context tag
         * equals this activity's tag.
         */
        private const val ACTION_FINISH_ACTIVITY = "finish_activity"

        /**
         * Broadcast action that opens the manage page, only when the tags match and the review
         * page is currently shown.
         */
        private const val ACTION_GOTO_MANAGE_ADDRESS = "goto_manage_address"

        /**
         * Broadcast action handled whatever its tag: it replaces the address with an empty one and
         * pops back to the add or edit page.
         */
        private const val ACTION_GOTO_NEW_ADDRESS = "goto_new_address"

        /**
         * Broadcast action handled only when the tag differs from this activity's tag: it reloads
         * the address by id or restores the saved one.
         */
        private const val ACTION_UPDATE_ADDRESS = "update_address"

        /**
         * Intent extra copied into viewModel.pendingRefresh; only when it is true can back on the
         * root page be refused.
         */
        const val PENDING_REFRESH = "needCheckCancelAddress"

        /**
         * Intent extra copied into both isSaving and isDeleting; their combination decides whether
         * event type 4 and save event 2 return to the review page.
         */
        const val REVIEW_ADDRESS = "reviewAD"

        /**
         * Intent extra read with default true; while true, backing out of the edit page keeps an
         * unsaved new address as the last edit.
         */
        const val USE_LAST_EDIT = "useLastEdit"

        /**
         * This key and the next four are written by onSaveInstanceState and read by onCreate
         * before super.onCreate to rebuild AddressConfig and the graph.
         */
        private const val SAVE_INSTANCE_FIRST_NAME = "SaveInstance_firstName"

        private const val SAVE_INSTANCE_LAST_NAME = "saveInstance_lastName"

        private const val SAVE_INSTANCE_EMAIL = "saveInstance_email"

        private const val SAVE_INSTANCE_SUPPORT_HORIZONTAL = "saveInstance_supportHorizontal"

        /**
         * Holds the graph's start destination id, so the recreated graph keeps the same root page.
         */
        private const val SAVE_INSTANCE_START_FRAGMENT = "saveInstance_startFragment"
    }

    /**
     * Every Resources handed out carries the locale of AppState's country, so strings and
     * dimensions follow that country rather than the device locale. The shared configuration is
     * changed in place on each call.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val config = resources.configuration
        config.setLocale(AppState.getCountry().locale)
        resources.updateConfiguration(config, resources.displayMetrics)
        return resources
    }

    /**
     * Reads the primary navigation fragment of the nav host's child fragment manager, i.e. the
     * page being shown. It returns null when the host is missing, no page is attached yet, or the
     * page is not a BaseAddressFragment.
     */
    fun getCurrentAddressFragment(): BaseAddressFragment? {
        val navFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        navFragment?.let {
            val currentFragment = it.childFragmentManager.primaryNavigationFragment
            if (currentFragment is BaseAddressFragment) {
                return currentFragment
            }
        }
        return null
    }

    /**
     * Called from onCreate and onConfigurationChanged. The toolbar height is reapplied from the
     * dimension resource each time, since the value can differ by orientation. Without horizontal
     * support the screen is locked to portrait; with it, orientation is free and fullscreen is on
     * only in landscape.
     */
    fun updateLayoutForOrientation() {
        if (this.toolbar != null) {
            val lp = this.toolbar!!.layoutParams
            lp.height = resources.getDimensionPixelSize(R.dimen.actionBarHeight)
            this.toolbar!!.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.actionBarHeight))
            this.toolbar!!.setLayoutParams(lp)
        }
        if (AddressConfig.supportHorizontal()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            if (ScreenUtils.isScreenLandscape(this)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * The first call creates the controller, inflates the workflow's graph and makes the requested
     * id its start destination, so the first page has no back entry. Later calls set the toolbar
     * title from the node label, then navigate with slide animations or, when that page is already
     * current, call onAddressCleared on it.
     */
    fun navigateToDestination(destinationId: Int) {
        if (navController == null) {
            navController = Navigation.findNavController(this, R.id.nav_host_fragment)
            val graph = navController!!.navInflater.inflate(AddressConfig.getWorkflow().getNavGraphId())
            graph.setStartDestination(destinationId)
            navController!!.setGraph(graph, null)
            NavigationUI.setupActionBarWithNavController(this, navController!!, appBarConfiguration)
        }
        // On the first call, the current destination is already the new start id, so the else
        // branch runs; onAddressCleared is called only if the fragment can already be found.
        var focusDestination = navController!!.graph.findNode(destinationId)
        val currentDestination = navController!!.currentDestination
        if (focusDestination != null) {
            val title = "${focusDestination.label}"
            toolbar!!.setTitle(title)
        }
        // No destination yet means the graph has no current page; the title is still set, but
        // navigation is skipped.
        if (currentDestination == null) {
            return
        }
        if (currentDestination.id != destinationId) {
            // Only the enter and pop-exit animations are set, so the page slides in from the right
            // and slides back out to the right when popped.
            navController!!.navigate(
                destinationId, null,
                NavOptions.Builder()
                    .setEnterAnim(R.anim.slide_in_right)
                    .setPopExitAnim(R.anim.slide_out_right)
                    .build()
            )
        } else {
            val currentFragment = getCurrentAddressFragment()
            if (currentFragment != null) {
                currentFragment.onAddressCleared()
            }
        }
    }

    /**
     * Acts only when the manager has no address for the user's email. The first saved address from
     * ReferralStore then becomes the view model's address, unless it is a prison address while a
     * prison-verify callback is registered for this context tag. It is called from onNewIntent and
     * from the update broadcast when that broadcast has no id.
     */
    fun restoreSavedAddress() {
        ShippingAddressManager.getInstance()
        if (!ShippingAddressManager.addressExists(AddressConfig.getUserEmail())) {
            val addr = ReferralStore.getSavedFirstAddress()
            if (addr != null) {
                if (!addr.isPrisonAddress || AddressCallbackRegistry.getPrisonVerifyCallback(
                        viewModel.contextTag
                    ) == null
                ) {
                    viewModel.address = addr
                }
            }
        }
    }

    /**
     * Handles only a successful contact pick. The contact URI is decoded against the pending form,
     * and the result is pushed through refreshEvent for the observing page. Other request codes,
     * cancellation and a null intent are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_SELECT_CONTACT && resultCode == Activity.RESULT_OK && intent != null) {
            viewModel.refreshEvent.setValue(
                AddressDecoder.decode(
                    this,
                    intent.data,
                    viewModel.pendingForm
                )
            )
        }
    }

    /**
     * The keyboard is hidden first. If there is a previous back-stack entry, back just pops the
     * page; leaving the review page resets isDeleting to isSaving. On the root page, back may be
     * refused. Otherwise any unsaved new address is kept, the workflow is told the selection was
     * cancelled, the callbacks for this tag are released and the activity finishes. With no
     * controller, back goes straight to the superclass.
     */
    override fun onBackPressed() {
        ScreenUtils.hideSoftKeyboard(this)
        navController?.also { controller ->
            if (controller.previousBackStackEntry != null) {
                val current = controller.currentDestination
                current?.also { destination ->
                    if (destination.id == R.id.nav_review_address) {
                        viewModel.isDeleting = viewModel.isSaving
                    }
                }
                super.onBackPressed()
                return
            }
            // At the root page, back can be refused. Type 8 shows the warning dialog for a non-US
            // address in the US when GarleVel is in the cart or international shipping is off. A
            // pending prison verification is handed to the workflow. Both return without
            // finishing.
            AnalyticsEvents.addressSelectionScreenBackButtonTapped()
            if (viewModel.pendingRefresh) {
                // A null country makes the case-insensitive comparison false, so an address with
                // no country counts as non-US. For example, country "us" matches and skips the
                // warning.
                if (LocaleHelper.isUS() && !"US".equals(
                        viewModel.address.country,
                        ignoreCase = true
                    )
                ) {
                    if (AppState.getCurrentCartProductType() == AppState.CartProductType.GarleVel || !ShippingSettings.isInternationalEnable()) {
                        val event = AddressEvent()
                        event.type = 8
                        viewModel.uiState.value = event
                        return
                    }
                }
                if (AddressCallbackRegistry.isNeedPrisonVerify(viewModel.contextTag)) {
                    AddressConfig.getWorkflow().perform(PageRouter.Action.StartPage_ClickBackVerifyPrisonAddress)
                    return
                }
            }
            // Runs only on the edit page with USE_LAST_EDIT true (its default). An address without
            // an id is filled from the form and stored as the last edit address, which onCreate
            // reuses on the next launch that has no preferred address. An address that has an id
            // only hides the keyboard.
            val currentFragment = getCurrentAddressFragment()
            if (currentFragment is EditAddressFragment) {
                if (currentFragment.requireActivity().intent.getBooleanExtra(USE_LAST_EDIT, true)) {
                    val editingAddress = currentFragment.address
                    if (editingAddress == null || TextUtils.isEmpty(editingAddress.id)) {
                        // ShippingAddress.obtain supplies a target object, so fillAddress always
                        // has an address to write into.
                        if (currentFragment.address == null) {
                            currentFragment.address = (ShippingAddress.obtain())
                        }
                        if (TextUtils.isEmpty(currentFragment.address!!.id)) {
                            // Keep the unsaved address so it can be restored later; an empty UK address is skipped.
                            currentFragment.presenter!!.fillAddress(currentFragment.address)
                            if (!(LocaleHelper.isUK() && currentFragment.address!!.isEmptyUKAddress)) {
                                // When isLastActivity is true, the inmate data is cleared before
                                // the address is stored, so it is not restored later.
                                if (AddressCallbackRegistry.isLastActivity()) {
                                    currentFragment.address!!.inmate = (null)
                                }
                                AddressCallbackRegistry.setLastEditAddress(currentFragment.address)
                                ScreenUtils.hideSoftKeyboard(currentFragment.activity)
                            }
                        }
                    } else {
                        ScreenUtils.hideSoftKeyboard(currentFragment.activity)
                    }
                }
            }
            // onResume points the workflow's addressModel at this view model, so the update
            // broadcast and the cancel callback use this activity's model and context tag.
            var address = viewModel.address
            with(AddressConfig.getWorkflow()) {
                address?.let {
                    addressModel.broadcastUpdate(it.id)
                }
                AddressCallbackRegistry.onCancelAddressSelect(addressModel.contextTag, address)
                AddressCallbackRegistry.release(viewModel.contextTag)
            }
        }
        // Reached after the root-page cleanup and also when there is no controller at all; it ends
        // in the normal back handling.
        super.onBackPressed()
    }

    /**
     * After the layout is redone, an open dialog is rebuilt. A message dialog's title and body are
     * read back, the dialog is cancelled, and it is shown again through showMessage. An open
     * warning dialog is cancelled, and a type 3 event reopens it on the manage page.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        this.updateLayoutForOrientation()
        if (this.alertDialog != null && this.alertDialog!!.isShowing) {
            val messageView = alertDialog!!.findViewById<TextView>(com.facebook.R.id.alertTitle)
            val bodyView = alertDialog!!.findViewById<TextView>(android.R.id.message)
            // If either text view cannot be found, the message dialog is left open as it is.
            if (messageView != null && bodyView != null) {
                val title = messageView.text.toString()
                val body = bodyView.text.toString()
                alertDialog!!.cancel()
                viewModel.showMessage(title, body)
            }
        } else {
            if (this.addressDialog != null && this.addressDialog!!.isShowing) {
                addressDialog!!.cancel()
                val event = AddressEvent()
                event.type = 3
                viewModel.uiState.value = event
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // On recreation, the address configuration is rebuilt from the saved names, email and
        // horizontal flag before super.onCreate, so it exists when the saved fragments are
        // recreated. The workflow is chosen by LocaleHelper.isUS, and the last edit address and
        // the outside selection id are cleared.
        if (savedInstanceState != null) {
            val initData = AddressConfig.ConfigData()
            val firstName = savedInstanceState.getString(SAVE_INSTANCE_FIRST_NAME)
            val lastName = savedInstanceState.getString(SAVE_INSTANCE_LAST_NAME)
            val email = savedInstanceState.getString(SAVE_INSTANCE_EMAIL)
            val supportHorizontal =
                savedInstanceState.getBoolean(SAVE_INSTANCE_SUPPORT_HORIZONTAL, true)
            initData.firstName = (firstName)
            initData.lastName = (lastName)
            initData.email = (email)
            initData.workflow = if (LocaleHelper.isUS()) UsPageRouter() else DefaultPageRouter()
            initData.supportsHorizontal = (supportHorizontal)
            AddressManager.getInstance().config = AddressConfig(initData)
            AddressCallbackRegistry.setLastEditAddress(null)
            AddressCallbackRegistry.setOutsideSelectAddressId(null)
        }
        super.onCreate(savedInstanceState)

        // Add action filter.
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_FINISH_ACTIVITY)
        intentFilter.addAction(ACTION_GOTO_MANAGE_ADDRESS)
        intentFilter.addAction(ACTION_GOTO_NEW_ADDRESS)
        intentFilter.addAction(ACTION_UPDATE_ADDRESS)
        // Registered before the content view is set; release is where it is unregistered again.
        LocalBroadcastManager.getInstance(this).registerReceiver(addressReceiver, intentFilter)
        setContentView(R.layout.activity_shipping_address)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Must follow setSupportActionBar, since it sizes the toolbar that was just found.
        updateLayoutForOrientation()
        appBarConfiguration = AppBarConfiguration.Builder().build()
        viewModel = ViewModelProvider(this).get(
            AddressViewModel::class.java
        )
        // A missing extra leaves the tag null; Kotlin == treats two nulls as equal, so a null tag
        // matches broadcasts that carry no tag.
        viewModel.contextTag = intent.getStringExtra(APP_CONTEXT)
        viewModel.pendingRefresh = intent.getBooleanExtra(PENDING_REFRESH, false)
        viewModel.isSaving = intent.getBooleanExtra(REVIEW_ADDRESS, false)
        // isDeleting starts equal to isSaving; leaving the review page in onBackPressed resets it
        // to the same value.
        viewModel.isDeleting = viewModel.isSaving

        /** View initialization */

        viewModel.errorEvent.observe(this,

            // Desired page.
            {
                // errorEvent carries a destination id, which is opened through the same path used
                // on launch.
                navigateToDestination(it)
            })
        // A null value pops the top page; an id pops back to that destination and keeps it on the
        // stack.
        viewModel.successEvent.observe(this, {
            navController?.apply {
                if (it == null) popBackStack() else popBackStack(it, false)
            }
        })
        viewModel.dismissEvent.observe(this,
            {
                toolbar!!.setTitle(it)
            })
        // Dispatches on the event type; any type not listed below is ignored.
        viewModel.uiState.observe(this,
            {
                when (it.type) {
                    // Types 5 and 8 both open the warning dialog and differ only in the first
                    // showDialog argument, false here and true for type 8, which onBackPressed
                    // emits.
                    5 -> {
                        AddressWarningDialog(this).apply {
                            addressDialog = showDialog(
                                false,
                                viewModel.contextTag,
                                viewModel.address
                            )
                        }
                    }

                    8 -> {
                        AddressWarningDialog(this).apply {
                            addressDialog = showDialog(
                                true,
                                viewModel.contextTag,
                                viewModel.address
                            )
                        }
                    }

                    // When active, the workflow is told the selection was cancelled, the callbacks
                    // for this tag are released and back is run. When inactive, the stack pops to
                    // the graph's start page, a non-empty id is broadcast, and then the address is
                    // either delivered through onAddressGot or, when isSaving, isDeleting and
                    // advertisement data all hold, the review page is shown through showErrorCode.
                    4 -> {
                        if (it.active) {
                            val config = AddressConfig.getWorkflow()
                            viewModel.address?.also { addr ->
                                config.addressModel.broadcastUpdate(addr.id)
                            }
                            AddressCallbackRegistry.onCancelAddressSelect(
                                config.addressModel.contextTag,
                                viewModel.address
                            )
                            AddressCallbackRegistry.release(viewModel.contextTag)
                            onBackPressed()
                        } else {
                            navController!!.popBackStack(
                                navController!!.graph.startDestination,
                                false
                            )
                            if (!TextUtils.isEmpty(viewModel.address.id)) {
                                viewModel.broadcastUpdate(viewModel.address.id)
                            }
                            if (viewModel.isSaving && viewModel.isDeleting && AddressCallbackRegistry.getAdvertisementData() != null) {
                                viewModel.showErrorCode(R.id.nav_review_address)
                            } else
                                AddressCallbackRegistry.onAddressGot(
                                    viewModel.contextTag,
                                    viewModel.address
                                )
                        }
                    }

                    // A plain title and message dialog whose OK button has no listener, so it just
                    // dismisses; it is stored for onConfigurationChanged.
                    2 -> {
                        val builder =
                            AlertDialog.Builder(this, R.style.MyDialogTheme).apply {
                                setTitle(it.title)
                                setPositiveButton(R.string.TXT_OK, null)
                                setMessage(it.message)
                            }
                        alertDialog = builder.create()
                        alertDialog!!.show()
                    }

                    // Pops back to the manage page, keeping it, before the warning dialog reopens;
                    // if the manage page is not on the stack, the pop does nothing.
                    3 -> {
                        navController!!.popBackStack(
                            R.id.nav_manage_address,
                            false
                        )
                        AddressWarningDialog(this).apply {
                            addressDialog = showDialog(
                                false,
                                viewModel.contextTag,
                                viewModel.address
                            )
                        }
                    }
                    1 -> {
                        CompatToast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                    }
                    // The loading dialog is debounced by 200 ms. A show schedules message 0 and
                    // cancels a pending hide; a hide schedules message 1 and cancels a pending
                    // show. For example, show at 0 ms and hide at 100 ms removes message 0 before
                    // it fires, so the dialog never appears.
                    0 -> {
                        if (it.active) {
                            // 200 milliseconds.
                            messageHandler.sendEmptyMessageDelayed(
                                0,
                                200
                            )

                            // Cancel finish loading.
                            messageHandler.removeMessages(1)
                        } else {
                            // 200 milliseconds.
                            messageHandler.sendEmptyMessageDelayed(
                                1,
                                200
                            )

                            // Cancel show loading.
                            messageHandler.removeMessages(0)
                        }
                    }
                }
            })
        viewModel.saveEvent.observe(this,
            {
                // Value 1 opens the contact picker, asking for the contacts permission first when
                // needed. Value 2 pops back to the review page when advertisement data exists and
                // isSaving is true, and otherwise to the graph's start page.
                when (it) {
                    1 -> {
                        val permissions =
                            arrayOf(Manifest.permission.READ_CONTACTS)
                        PermissionUtils.getInstance()
                        if (PermissionUtils.hasAllPermissions(this, permissions)) {
                            val intent =
                                Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                            // The picker starts only if some activity can handle the pick intent;
                            // otherwise nothing happens.
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivityForResult(intent, REQUEST_SELECT_CONTACT)
                            }
                        } else {
                            PermissionUtils.getInstance()
                            // Once the user answers, onRequestPermissionsResult starts the same
                            // picker.
                            PermissionUtils.requestPermissionsFromActivity(
                                this,
                                permissions,
                                REQUEST_SELECT_CONTACT
                            )
                        }
                    }
                    2 -> {
                        run {
                            if (AddressCallbackRegistry.getAdvertisementData() != null && viewModel.isSaving) {
                                navController!!.popBackStack(
                                    R.id.nav_review_address,
                                    false
                                )
                            } else {
                                navController!!.popBackStack(
                                    navController!!.graph.startDestination,
                                    false
                                )
                            }
                        }
                    }
                }
            })
        // On a fresh launch the first true flag wins, in this order: prison, edit, new, verify;
        // after those come the select and preferred-address cases.
        if (null == savedInstanceState) {
            if (intent.getBooleanExtra(SET_PRISON_ADDRESS_FLAG, false)) {
                navigateToDestination(R.id.nav_inmate_address)
            } else if (intent.getBooleanExtra(EDIT_ADDRESS_FLAG, false)) {
                val addressId = intent.getStringExtra(SHIPPING_ADDRESS_ID)
                AddressManager.getInstance()
                viewModel.address = (AddressManager.getAddressById(addressId))
                navigateToDestination(R.id.nav_edit_address)
            } else if (intent.getBooleanExtra(NEW_ADDRESS_FLAG, false)) {
                navigateToDestination(R.id.nav_add_address)
            } else if (intent.getBooleanExtra(VERIFY_ADDRESS_FLAG, false)) {
                val addressId = intent.getStringExtra(SHIPPING_ADDRESS_ID)
                AddressManager.getInstance()
                viewModel.address = (AddressManager.getAddressById(addressId))
                navigateToDestination(R.id.nav_verify_address)
            } else {
                // Without any page flag, the start page depends on whether the user's email has a
                // preferred address.
                val emailAddress = AddressConfig.getUserEmail()
                AddressManager.getInstance()
                val preferAddress = AddressManager.findPreferredAddress(emailAddress)
                if (preferAddress != null) {
                    viewModel.address = (preferAddress)
                    // With the select flag and an id, the manage page opens, and the address is
                    // the one with that id unless it is missing or marked hidden with "Y"; then
                    // the preferred address is kept.
                    if (intent.getBooleanExtra(SELECT_ADDRESS_FLAG, false)) {
                        val addrId = intent.getStringExtra(SHIPPING_ADDRESS_ID)
                        if (null != addrId) {
                            // Navigate to manage address fragment.
                            navigateToDestination(R.id.nav_manage_address)
                            AddressManager.getInstance()
                            val address =
                                AddressManager.getAddressById(addrId)
                            if (address != null && "Y" != address.hidden) {
                                viewModel.address = (address)
                            } else {
                                viewModel.address = (preferAddress)
                            }
                        } else {
                            // With the select flag but no id, DEFAULT_ADDRESS (default true) opens
                            // the add page; false clears the address and opens the manage page.
                            if (intent.getBooleanExtra(
                                    DEFAULT_ADDRESS,
                                    true
                                )
                            ) {
                                navigateToDestination(R.id.nav_add_address)
                            } else {
                                viewModel.address = (null)
                                navigateToDestination(R.id.nav_manage_address)
                            }
                        }
                    } else {
                        // Without the select flag, the preferred address is shown on the review
                        // page.
                        navigateToDestination(R.id.nav_review_address)
                    }
                } else {
                    // Is a background loading task still running?
                    val manager = ShippingAddressManager.getInstance()
                    val loadTask = manager.loadTask
                    val syncTask = manager.syncTask
                    // A task counts as running when it exists and is not disposed. In that case
                    // loading is shown, and AddressLoadCallback is set as the manager's listener
                    // instead of opening a page now.
                    val inProgress = (loadTask != null && !loadTask.isDisposed) ||
                            (syncTask != null && !syncTask.isDisposed)
                    if (inProgress) {
                        viewModel.showLoading()
                        val task = AddressLoadCallback(this, emailAddress)
                        ShippingAddressManager.getInstance().listener = task
                    } else {
                        // With nothing loading, the add page opens, prefilled with the last edit
                        // address kept by onBackPressed when there is one.
                        if (null != AddressCallbackRegistry.getLastEditAddress()) {
                            viewModel.address = AddressCallbackRegistry.getLastEditAddress()
                            navigateToDestination(R.id.nav_add_address)
                        } else {
                            navigateToDestination(R.id.nav_add_address)
                        }
                    }
                }
            }
        } else {
            // On recreation, the graph is rebuilt with the saved start destination, so the root
            // page matches the one before the activity was recreated.
            navController = Navigation.findNavController(this, R.id.nav_host_fragment)
            val graph = navController!!.navInflater.inflate(AddressConfig.getWorkflow().getNavGraphId())
            graph.setStartDestination(savedInstanceState.getInt(SAVE_INSTANCE_START_FRAGMENT))
            navController!!.setGraph(graph, null)
            NavigationUI.setupActionBarWithNavController(this, navController!!, appBarConfiguration)
        }
    }

    /**
     * The stored intent is replaced, so later reads such as USE_LAST_EDIT in onBackPressed see the
     * new extras. contextTag and pendingRefresh are refreshed, isSaving is not, and the saved
     * address is restored if needed.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        viewModel.contextTag = intent!!.getStringExtra(APP_CONTEXT)
        viewModel.pendingRefresh = intent.getBooleanExtra(PENDING_REFRESH, false)
        restoreSavedAddress()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow goes through onBackPressed, so it gets the same refusal, save and cancel
        // handling as the back key.
        return if (item.itemId == android.R.id.home) {
            this.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.getInstance()
        // Granted only if there is at least one result and every result is granted.
        val allGranted = grantResults.isNotEmpty() && grantResults.all { it == 0 }
        if (allGranted) {
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, REQUEST_SELECT_CONTACT)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the workflow always points at the model of the activity in
        // front.
        AddressConfig.getWorkflow().addressModel = viewModel
    }

    /**
     * Saves what onCreate needs to rebuild AddressConfig before super.onCreate. The start
     * destination falls back to the manage page when no controller exists yet.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SAVE_INSTANCE_FIRST_NAME, AddressConfig.getUserFirstName())
        outState.putString(SAVE_INSTANCE_LAST_NAME, AddressConfig.getUserLastName())
        outState.putString(SAVE_INSTANCE_EMAIL, AddressConfig.getUserEmail())
        outState.putBoolean(SAVE_INSTANCE_SUPPORT_HORIZONTAL, AddressConfig.supportHorizontal())
        outState.putInt(
            SAVE_INSTANCE_START_FRAGMENT,
            navController?.graph?.startDestination ?: R.id.nav_manage_address
        )
    }

    override fun onStart() {
        super.onStart()
        // Display and hide are logged as a pair on start and stop, and the display source is
        // always the fixed text "Unknown".
        AnalyticsEvents.addressScreenDisplayed("Unknown")
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.addressScreenHidden()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Needs navController to exist; it is set by the first navigation or by the recreate
        // branch of onCreate.
        return NavigationUI.navigateUp(
            navController!!,
            appBarConfiguration
        ) || super.onSupportNavigateUp()
    }

    /**
     * Dismisses a visible loading dialog, clears the manager's disposables, unregisters the
     * broadcast receiver and drops queued show and hide messages, so no loading dialog appears
     * after release.
     */
    override fun release() {
        progressDialog?.also {
            if (it.isShowing)
                it.dismiss()
        }
        ShippingAddressManager.getInstance().also { manager ->
            manager.disposables.clear()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addressReceiver)
        messageHandler.run {
            removeMessages(1)
            removeMessages(0)
        }
    }

    /**
     * FINISH and GOTO_MANAGE act only on a matching tag, GOTO_NEW acts whatever the tag, and
     * UPDATE acts only on a different tag. A broadcast matching no branch is ignored.
     */
    val addressReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            val contextTag = intent.getStringExtra(APP_CONTEXT)
            if (action == ACTION_FINISH_ACTIVITY && viewModel.contextTag == contextTag) {
                finish()
            } else if (action == ACTION_GOTO_MANAGE_ADDRESS && viewModel.contextTag == contextTag) {
                if (getCurrentAddressFragment() is ReviewAddressFragment) {
                    navigateToDestination(R.id.nav_manage_address)
                }
            } else if (action == ACTION_GOTO_NEW_ADDRESS) {
                // Add a new address for user.
                viewModel.address = (ShippingAddress())

                // Pops back to the add page, or to the edit page if the add page is not on the
                // stack; if neither is on the stack, the page stays as it is.
                if (null != navController) {
                    if (!navController!!.popBackStack(R.id.nav_add_address, false)) {
                        navController!!.popBackStack(R.id.nav_edit_address, false)
                    }
                }
            } else if (action == ACTION_UPDATE_ADDRESS && viewModel.contextTag != contextTag) {
                val cacheId =
                    intent.getStringExtra(SHIPPING_ADDRESS_ID)
                // An empty or missing id falls back to restoreSavedAddress instead of a lookup.
                if (!TextUtils.isEmpty(cacheId)) {
                    ShippingAddressManager.getInstance()
                    viewModel.address = (
                            ShippingAddressManager.getAddressById(cacheId))
                } else {
                    // Restore the saved address.
                    restoreSavedAddress()
                }
            }
        }
    }

    /**
     * Runs on the main looper; message 0 shows the loading dialog and message 1 hides it, both
     * posted with the 200 ms delay from event type 0.
     */
    val messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(handleMsg: Message) {
            super.handleMessage(handleMsg)
            when (handleMsg.what) {
                // Show the loading dialog.
                0 -> {
                    with(this@ShippingAddressActivity) {
                        // A delayed message can arrive after the activity is destroyed, so showing
                        // is skipped then.
                        if (!isDestroyed) {
                            if (null == progressDialog) {
                                progressDialog = ProgressDialog(
                                    this, R.style.MyDialogTheme
                                )
                                this.progressDialog!!.setMessage(
                                    getString(
                                        R.string.TXT_PAYMENT_PROCESSING
                                    )
                                )
                                // The dialog cannot be cancelled by the user; only message 1 or
                                // release closes it.
                                this.progressDialog!!.setCancelable(false)
                            }
                            progressDialog!!.show()
                        }
                    }
                }
                // Hide the loading dialog.
                1 -> {
                    with(this@ShippingAddressActivity) {
                        progressDialog?.also {
                            if (it.isShowing) it.dismiss()
                        }
                    }
                }
            }
        }
    }
}
