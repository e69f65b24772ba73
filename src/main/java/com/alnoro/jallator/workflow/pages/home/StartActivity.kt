/*
 * Runs the launcher screen and holds the page shown in its content frame. onCreate looks up the
 * drawer views and binds their clicks to the app.drawer listener classes by numeric code. It hands
 * AppController two callbacks, which onDestroy takes back only if they are still its own. It then
 * shows home, may open the first-run welcome, starts the saved-order check and, when signed out,
 * tries auto-login. The order check and onResume share checkingOrder and resumePending, so resume
 * work waits while the check runs. Deep links from the launching or a new intent go through
 * openUrl.
 */
package com.alnoro.jallator.workflow.pages.home

import account.AccountManager
import account.ApiUrls
import account.RemoteConfig
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.analytics.tracking.LocaleHelper
import app.analytics.tracking.SessionManager2
import app.click.DrawerItemHelper
import app.click.SweepstakesDrawer
import app.click.PromoBanner
import app.common.PreferenceStore
import app.common.SecretMenuHelper
import app.context.AppController
import app.core.ApiClient
import app.core.MergeApiRequester
import app.core3.AppPreferences
import app.core3.AppState
import app.dispatch2.LiveDataDispatcher
import app.drawer.AppsFlyerListener
import app.drawer.AutoLoginCallback
import app.drawer.CartRestoreTask
import app.drawer.CheckOrderCallback
import app.drawer.DrawerActionTask
import app.drawer.DrawerClickListener
import app.drawer.DrawerDelayedAction
import app.drawer.DrawerDelayedActionTask
import app.drawer.DrawerGarleVelClickListener
import app.drawer.DrawerItemClickListener
import app.drawer.LoginNavigator
import app.drawer.HomeBeginClickListener
import app.drawer.RestoreOrderManager
import app.drawer.StartActivityActionClickListener
import app.drawer.StartActivityCallback
import app.drawer.StartActivityDrawerClickListener
import app.drawer.StartActivityFragmentClickListener
import app.drawer.StartActivityMenuClickListener
import app.drawer.StartActivitySecretTapListener
import app.drawer.StartDrawerListener
import app.log.AppsFlyerHelper
import app.login.AutoLoginHelper
import app.springboard.FcSpringboardItem
import app.springboard.GiftSpringboardTile
import app.springboard.InkSpringboardItem
import app.springboard.PbSpringboardItem
import app.springboard.PtSpringboardItem
import com.alnoro.jallator.Cart
import com.alnoro.jallator.DeepLinkManager
import com.alnoro.jallator.FBYActivity
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.workflow.pages.account.OrderSummaryActivity
import com.alnoro.jallator.workflow.pages.home.drawer.SweepstakesDrawerView
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity
import com.google.android.material.navigation.NavigationView
import com.zalrolix.fp.commonbusiness.livechat.FeedbackInitScreenActivity
import com.zalrolix.fpuk.R
import com.zalrolix.repository.FPABTestRepository
import org.json.JSONObject
import solnovik.McActivityRepository
import java.io.File

/**
 * The launcher: the home page with its Begin button and the drawer menu. Drawer items post their
 * tasks (app.drawer) on drawerLayout; pages other than home are shown in place of it.
 */
class StartActivity : FBYActivity() {
    /**
     * Runs the secret-menu password check; showDebugMenu posts it on drawerLayout, so it runs on
     * the UI thread after the current event finishes.
     */
    class CallbackRunnable(private val secretMenuHelper: SecretMenuHelper, private val password: String) : Runnable {
        override fun run() {
            secretMenuHelper.onPasswordInput(password)
        }
    }

    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var menuScrollView: View
    lateinit var contentScroll: View
    lateinit var drawerScroll: View
    lateinit var logoLayout: LinearLayout
    lateinit var accountEmailText: TextView
    lateinit var remainingCountText: TextView
    lateinit var loadingProgress: View
    lateinit var signInText: TextView
    lateinit var menuHomeLayout: View
    lateinit var beginButton: View
    lateinit var welcomeDrawerButton: View
    lateinit var bannerContainer: View
    lateinit var menuView: View
    lateinit var sweepstakesDrawer: SweepstakesDrawerView
    lateinit var accountNotice: View
    lateinit var rewardNotice: View
    lateinit var garleVelLayout: View
    lateinit var garleVelNotice: View
    lateinit var frameLayout: View
    lateinit var frameNotice: View
    lateinit var holidayCartLayout: View
    lateinit var syleNiaNotice: View
    lateinit var rewardsLayout: View
    lateinit var productDealsLayout: View
    lateinit var mcCanvasNotice: View
    lateinit var maskLayout: View
    lateinit var notebookLayout: View
    lateinit var nordeVioLayout: View
    lateinit var mcMenuLayout: View
    lateinit var mcMenuNotice: View
    lateinit var freeprintCardNotice: View
    lateinit var photoTilesNotice: View
    lateinit var ixriTraNotice: View
    lateinit var inkNotice: View
    lateinit var giftNotice: View
    lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * The drawer's partner and product items, as the server lists them.
     */
    @JvmField val sweepstakesItems = ArrayList<PromoBanner>()
    /**
     * Set only by showFragment; onBackPressed and isHomeFragmentShowing test whether it is a
     * HomeBaseFragment.
     */
    @JvmField var currentFragment: Fragment? = null
    /**
     * Created once by showHome and reused on every later return to home; homeCombineFragment is
     * set to the same instance.
     */
    @JvmField var homeFragment: Fragment? = null
    @JvmField var homeCombineFragment: Fragment? = null
    @JvmField var myOrdersFragment: Fragment? = null
    @JvmField var changePasswordFragment: Fragment? = null
    @JvmField var settingsFragment: Fragment? = null
    @JvmField var progressDialog: Dialog? = null
    @JvmField var mcDialog: Dialog? = null
    @JvmField var mcPoDialog: Dialog? = null
    /**
     * A drawer item that asked for sign-in first; it is run again once the user is signed in.
     */
    @JvmField var pendingDrawerItem: View? = null
    @JvmField var debugUrl: String? = null
    @JvmField var firstResume = true
    @JvmField var imprintPending = false
    /**
     * True from onStop until the next onResume.
     */
    @JvmField var stopped = false
    @JvmField var startTimeMillis = 0L
    @JvmField var resumeTimeMillis = 0L
    @JvmField var checkOrderResult: JSONObject? = null
    /**
     * Set by startOrderCheck when a server check is sent; while true, onResume only marks
     * resumePending instead of running handlePendingResume.
     */
    @JvmField var checkingOrder = false
    @JvmField var resumePending = false
    /**
     * Kept so onDestroy can tell whether AppController still holds this activity's callback or
     * listener; a slot that another object has since taken is left alone.
     */
    private var ownActivityCallback: StartActivityCallback? = null
    private var ownPhotoListener: LoginNavigator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_activity)
        drawerLayout = findViewById(R.id.welcome_drawer_layout)
        navigationView = findViewById(R.id.drawer_menu)
        menuScrollView = findViewById(R.id.drawer_scroll)
        // menuScrollView and drawerScroll are the same view, both looked up by drawer_scroll.
        drawerScroll = findViewById(R.id.drawer_scroll)
        contentScroll = findViewById(R.id.home_view)
        logoLayout = findViewById(R.id.drawer_logo_layout)
        accountEmailText = findViewById(R.id.drawer_account_email)
        remainingCountText = findViewById(R.id.drawer_remaining_count)
        loadingProgress = findViewById(R.id.drawer_loading)
        signInText = findViewById(R.id.drawer_sign_in)
        menuHomeLayout = findViewById(R.id.drawer_home)
        beginButton = findViewById(R.id.begin_button)
        welcomeDrawerButton = findViewById(R.id.welcome_drawer_button)
        bannerContainer = findViewById(R.id.homeBanner)
        menuView = findViewById(R.id.drawer_content)
        sweepstakesDrawer = findViewById(R.id.drawer_sweepstakes)
        accountNotice = findViewById(R.id.drawer_account_notice)
        rewardNotice = findViewById(R.id.drawer_reward_notice)
        garleVelLayout = findViewById(R.id.drawer_garlevel)
        garleVelNotice = findViewById(R.id.drawer_garlevel_notice)
        frameLayout = findViewById(R.id.drawer_frame)
        frameNotice = findViewById(R.id.drawer_frame_notice)
        holidayCartLayout = findViewById(R.id.drawer_sylenia)
        syleNiaNotice = findViewById(R.id.drawer_sylenia_notice)
        rewardsLayout = findViewById(R.id.drawer_magnet)
        productDealsLayout = findViewById(R.id.drawer_product_deals)
        mcCanvasNotice = findViewById(R.id.drawer_mc_canvas_notice)
        maskLayout = findViewById(R.id.drawer_mask)
        notebookLayout = findViewById(R.id.drawer_notebook)
        nordeVioLayout = findViewById(R.id.drawer_nordevio)
        mcMenuLayout = findViewById(R.id.drawer_mc_menu)
        mcMenuNotice = findViewById(R.id.mc_mcmenu_notice)
        freeprintCardNotice = findViewById(R.id.drawer_fc_notice)
        photoTilesNotice = findViewById(R.id.drawer_pt_notice)
        ixriTraNotice = findViewById(R.id.drawer_pb_notice)
        inkNotice = findViewById(R.id.drawer_ink_notice)
        giftNotice = findViewById(R.id.drawer_gift_notice)
        // The launcher has to be registered here, before the activity is started, as the Activity
        // Result API requires; the empty callback ignores permission answers.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

        // Listeners are bound after every view is found, and updateLoginState needs signInText and
        // accountEmailText, so these steps must follow the lookups.
        drawerLayout.addDrawerListener(StartDrawerListener(this, this))
        welcomeDrawerButton.setOnClickListener(StartActivityDrawerClickListener(this, 4))
        beginButton.setOnClickListener(HomeBeginClickListener(this))
        logoLayout.setOnTouchListener(StartActivitySecretTapListener(this))
        findViewById<View>(R.id.welcome_action_bar_live_chat).setOnClickListener(StartActivityFragmentClickListener(this))
        bindDrawerClicks()
        updateLoginState(AccountManager.hasLogin())
        // The photo pickers reach the home screen (help sheet, promo overlay) through this.
        ownActivityCallback = StartActivityCallback(this)
        AppController.getInstance().activityCallback = ownActivityCallback
        // The pickers' sign-in buttons (previous orders) open the shop's sign-in through this.
        ownPhotoListener = LoginNavigator(this)
        AppController.getInstance().photoListener = ownPhotoListener
        DrawerItemHelper.drawerItemsLiveData.observe(this, LiveDataDispatcher(this, 2))
        // Each emission replaces the drawer's data and builds a new adapter for its list, rather
        // than updating the old one.
        SweepstakesDrawer.sweepStakeLiveData.observe(this) {
            sweepstakesDrawer.sweepStake = it
            sweepstakesDrawer.binding.recyclerView.adapter = sweepstakesDrawer.SweepstakesAdapter(it)
        }
        AppsFlyerHelper.registerConversionListener(this, AppsFlyerListener(this))
        // The home page is placed before the welcome activity starts, so home is already
        // underneath when the welcome closes.
        showHome()

        // A missing first_launch value counts as true, so a fresh install opens the welcome;
        // welcomeActive makes isWelcomeFinished return false from here on.
        if (PreferenceStore.instance().getBoolean("first_launch", true)) {
            welcomeActive = true
            startActivityForResult(Intent(this, WelcomeViewController::class.java), REQUEST_WELCOME)
        }
        // startOrderCheck runs before the first onResume, so if a check was sent, checkingOrder is
        // already set when that resume arrives.
        startOrderCheck()
        // The debug menu's "reset without auto-login" sets notAutoLogin.
        if (!AccountManager.hasLogin() && !AppPreferences.instance().getBoolean("notAutoLogin", false)) {
            startAutoLogin()
        }
        // A launch with a data URI is treated as a deep link; with no data, nothing is opened.
        intent.dataString?.let { openUrl(it) }
    }

    /**
     * Signs in with the session that a sibling app (not this one) shares through its provider;
     * the first sibling with complete info is asked.
     */
    fun startAutoLogin() {
        val application = AppState.getApplication()
        // For example, running as pb, the loop asks fp and then pt. If fp has no matching package
        // or no info, it moves on to pt, and the first sibling with info starts tryAutoLogin and
        // ends the loop. With no match at all, nothing happens and the user stays signed out.
        for (appName in arrayOf("fp", "pb", "pt")) {
            if (appName == AppState.getAppName().code) continue
            val matched = AutoLoginHelper.getMatchedPackage(appName, SessionManager2.sharedManager(), application) ?: continue
            val info = AutoLoginHelper.loadAutoLoginInfo(matched, appName, application) ?: continue
            AccountManager.tryAutoLogin(info.installedId, info.sessionKey, AutoLoginCallback(this, info.fromApp, info.loginType))
            return
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets the onResume that follows read the new extras in
        // handlePendingResume, not those of the first launch.
        setIntent(intent)
        intent.dataString?.let { openUrl(it) }
    }

    override fun onResume() {
        super.onResume()
        stopped = false
        // Back on the home page, a drawer item that leaves it (frame, My Deals, holiday cards) may
        // be tapped again.
        firstResume = true
        // A promo that arrives while the home page is in front shows here (FBYActivity.onPromoOverlayReceive).
        registerPromoOverlayReceiver()
        // Held back while the saved-order check is outstanding; resumePending records that a
        // resume was skipped.
        if (checkingOrder) {
            resumePending = true
        } else {
            handlePendingResume()
        }
    }

    override fun onPause() {
        // Unregistered before super.onPause, so the promo receiver is registered only between
        // onResume and onPause.
        unRegisterPromoOverlayReceiver()
        super.onPause()
    }

    override fun onStop() {
        stopped = true
        super.onStop()
    }

    override fun onDestroy() {
        val controller = AppController.getInstance()
        // Compared by identity: if another activity has since put its own callback in the
        // controller, that one is kept.
        if (controller.activityCallback === ownActivityCallback) {
            controller.activityCallback = null
        }
        if (controller.photoListener === ownPhotoListener) {
            controller.photoListener = null
        }
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back on the first-run welcome leaves the app, as Back on the home page does.
        if (requestCode == REQUEST_WELCOME && resultCode == 111) {
            // REQUEST_WELCOME pairs with the welcome launch in onCreate, and the welcome's result
            // code 111 ends this activity too.
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Three cases: an open drawer only closes; a page that is not a HomeBaseFragment returns
        // to home; on the home page, Back does the default, which finishes the activity.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers()
        } else if (currentFragment !is HomeBaseFragment) {
            showHome()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A saved cart whose checkout was started when the app last ran is first checked with the
     * server (it may have been ordered); CheckOrderCallback then continues the start.
     */
    fun startOrderCheck() {
        val lastCartId = RestoreOrderManager.getLastCartId()
        // A check needs both the checkout flag and a non-empty last cart id; if either is missing,
        // startup continues at once with no network call.
        if (!RestoreOrderManager.getCheckoutClicked() || TextUtils.isEmpty(lastCartId)) {
            continueStartup()
            return
        }
        checkingOrder = true
        // The request carries the session key when there is one, plus the cart id;
        // CheckOrderCallback receives the cart id as well.
        val params = HashMap<String, String>()
        ApiClient.addSessionKeyIfHave(params)
        params["cart_id"] = lastCartId
        ApiClient.postRequest2(ApiClient.getMethodNameQueryMap(ApiUrls.urlCheckOrder()), params, CheckOrderCallback(this, lastCartId))
    }

    /**
     * Loads the items of the saved cart in the background.
     */
    fun continueStartup() {
        val manager = RestoreOrderManager.getInstance()
        // The cart folder is the cart file path plus the current cart's guid. File.list returns
        // null when the folder is missing or not a directory, and then, as with an empty folder,
        // nothing is loaded.
        val cartFolder = File(PurpleRainApp.getLastInstance().getCartFilePath() + "/" + Cart.getInstance().cartGuid)
        val itemFiles = cartFolder.list(RestoreOrderManager.PslItemFilter())
        if (itemFiles != null && itemFiles.isNotEmpty()) {
            // The flags are set before the task is posted, so they already read loading and not
            // cancelled when the background task begins.
            manager.cancelled = false
            manager.loading = true
            PurpleRainApp.getLastInstance().postBackground(CartRestoreTask(manager, cartFolder, itemFiles))
        }
    }

    /**
     * The page jumps that other screens ask for (JUMP_TO_PAGE 0 home, 1 account settings, 2
     * contact us; the photo picker), once no order check holds the start.
     */
    fun handlePendingResume() {
        // Run for the order check (which held the start), it continues the start as well.
        if (resumePending) {
            continueStartup()
        }
        updateLoginState(AccountManager.hasLogin())
        val intent = intent
        // A missing JUMP_TO_PAGE reads as -1 and matches no branch; codes 1 and 2 are posted on
        // drawerLayout, so they run after the current resume returns.
        when (intent.getIntExtra("JUMP_TO_PAGE", -1)) {
            0 -> showHome()
            1 -> drawerLayout.post(DrawerActionTask(this, 0))
            2 -> drawerLayout.post(DrawerDelayedAction(this, 0))
        }
        if (intent.getBooleanExtra("INTENT_PARAM_SHOW_HOME", false)) {
            showHome()
        }
        if (intent.getBooleanExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false)) {
            showHistoryOrSelectPhoto(this)
        }
        // A tapped "order shipped" push (GCMIntentService) opens its order's summary.
        val orderId = intent.getStringExtra("orderId")
        // The orderId extra is removed only when its summary opens; while signed out, it stays and
        // is tried again on the next resume.
        if (!TextUtils.isEmpty(orderId) && AccountManager.hasLogin()) {
            OrderSummaryActivity.actionStart(this, orderId, -1)
            intent.removeExtra("orderId")
        }
        // The other extras are removed, so a later resume with the same intent does not repeat the
        // jump.
        intent.removeExtra("JUMP_TO_PAGE")
        intent.removeExtra("INTENT_PARAM_SHOW_HOME")
        intent.removeExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO")
    }

    fun bindDrawerClicks() {
        // Each listener class switches on its integer code, and one code can serve several views.
        // The five partner-app containers share DrawerItemClickListener code 5, and
        // productDealsLayout and mcMenuLayout share StartActivityDrawerClickListener code 3.
        menuHomeLayout.setOnClickListener(DrawerItemClickListener(this, 0))
        signInText.setOnClickListener(DrawerItemClickListener(this, 1))
        findViewById<View>(R.id.drawer_rate).setOnClickListener(DrawerItemClickListener(this, 2))
        rewardsLayout.setOnClickListener(DrawerItemClickListener(this, 3))
        nordeVioLayout.setOnClickListener(DrawerItemClickListener(this, 4))
        for (id in intArrayOf(R.id.SpringBoardItemView_fc, R.id.SpringBoardItemView_gift, R.id.SpringBoardItemView_pb,
                R.id.SpringBoardItemView_pt, R.id.sliding_menu_freeprint_ink_link_container)) {
            findViewById<View>(id).setOnClickListener(DrawerItemClickListener(this, 5))
        }
        findViewById<View>(R.id.drawer_rewards).setOnClickListener(DrawerClickListener(this, 1))
        findViewById<View>(R.id.drawer_how_it_works).setOnClickListener(DrawerClickListener(this, 2))
        findViewById<View>(R.id.drawer_website).setOnClickListener(DrawerClickListener(this, 3))
        notebookLayout.setOnClickListener(DrawerClickListener(this, 4))
        holidayCartLayout.setOnClickListener(DrawerGarleVelClickListener(this, 0))
        findViewById<View>(R.id.drawer_invite).setOnClickListener(DrawerGarleVelClickListener(this, 1))
        findViewById<View>(R.id.drawer_deluxe).setOnClickListener(DrawerGarleVelClickListener(this, 3))
        garleVelLayout.setOnClickListener(DrawerGarleVelClickListener(this, 4))
        findViewById<View>(R.id.drawer_account_settings).setOnClickListener(StartActivityActionClickListener(this, 0))
        findViewById<View>(R.id.drawer_cart).setOnClickListener(StartActivityActionClickListener(this, 1))
        findViewById<View>(R.id.drawer_imprint).setOnClickListener(StartActivityActionClickListener(this, 2))
        findViewById<View>(R.id.drawer_notebook_2105).setOnClickListener(StartActivityActionClickListener(this, 3))
        frameLayout.setOnClickListener(StartActivityMenuClickListener(this, 0))
        findViewById<View>(R.id.drawer_contact_us).setOnClickListener(StartActivityMenuClickListener(this, 1))
        findViewById<View>(R.id.drawer_settings).setOnClickListener(StartActivityMenuClickListener(this, 2))
        maskLayout.setOnClickListener(StartActivityMenuClickListener(this, 3))
        findViewById<View>(R.id.drawer_my_orders).setOnClickListener(StartActivityDrawerClickListener(this, 0))
        findViewById<View>(R.id.drawer_faq).setOnClickListener(StartActivityDrawerClickListener(this, 1))
        findViewById<View>(R.id.drawer_sti).setOnClickListener(StartActivityDrawerClickListener(this, 2))
        productDealsLayout.setOnClickListener(StartActivityDrawerClickListener(this, 3))
        mcMenuLayout.setOnClickListener(StartActivityDrawerClickListener(this, 3))
    }

    fun showHome() {
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        homeCombineFragment = homeFragment
        showFragment(homeFragment)
        // The title is cleared each time home is shown, since showFeedbackFragment sets one of its
        // own.
        setTitle("")
    }

    /**
     * Shows the page in the content area; the Begin button belongs to the home page.
     */
    fun showFragment(fragment: Fragment?) {
        // A null fragment changes nothing and leaves the current page in place.
        if (fragment == null) {
            return
        }
        currentFragment = fragment
        // commitAllowingStateLoss commits even after the activity has saved its state, at the cost
        // of that change possibly being lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss()
        beginButton.visibility = if (fragment is HomeBaseFragment) View.VISIBLE else View.GONE
    }

    fun isHomeFragmentShowing(): Boolean {
        return currentFragment is HomeBaseFragment
    }

    fun showAccountSettings() {
        // Runs the task at once on the calling thread, whereas handlePendingResume posts its
        // drawer tasks on drawerLayout.
        DrawerDelayedActionTask(this, 4).run()
    }

    fun showRewards() {
        RewardsManager.openRewards(this, RewardsManager.RewardsEntryPoint.DRAWER, null)
    }

    fun showInviteEarn(source: String) {
        RewardsManager.startInviteAndEarn(this, RewardsManager.RewardsEntryPoint.DRAWER)
    }

    fun showFeedbackFragment() {
        val fragment = FeedbackQuestionTempFragment()
        val args = Bundle()
        // The screen_name argument is this class's simple name, StartActivity, and the title
        // becomes the contact-us string.
        args.putString("screen_name", javaClass.simpleName)
        fragment.arguments = args
        showFragment(fragment)
        setTitle(LocaleHelper.getString(R.string.start_drawer_contact_us))
    }

    /**
     * Contact us needs the remote config (it says whether live chat is on).
     */
    fun showContactUsIfReady() {
        // While the remote config is not ready, the tap does nothing and nothing retries it.
        if (RemoteConfig.isReady()) {
            val intent = Intent(this, FeedbackInitScreenActivity::class.java)
            intent.putExtra("screen_name", javaClass.simpleName)
            startActivity(intent)
        }
    }

    fun showDebugMenu(password: String?) {
        // A null password is passed on as an empty string.
        drawerLayout.post(CallbackRunnable(SecretMenuHelper(this), password ?: ""))
    }

    fun openUrl(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            // Source 3 is "others" (SpecialEffectsUtils.getLocationName); 0 names no source.
            DeepLinkManager.sharedController().executeDeepLink(this, url, 3)
        }
    }

    fun openCart() {
        startActivity(Intent(this, ShoppingCartActivity::class.java))
        // The cart slides in from the right while this screen does not animate.
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
    }

    /**
     * Reports a drawer product entry: type 1 when it is shown, 2 when it is tapped.
     */
    fun trackDeeplinkClick(type: Int, name: String?, extra: String?) {
        // Any type other than 1 is reported as a click. The label joins name and extra with a
        // colon, so name a and extra b give a:b, and an empty extra gives just a.
        val event = if (type == 1) "display_drawer_deeplink" else "click_drawer_deeplink"
        ApiClient.trackEventResult(event, if (TextUtils.isEmpty(extra)) name else "$name:$extra", null)
    }

    fun updateLoginState(loggedIn: Boolean) {
        // Signed in: the sign-out label shows and the account email is shown. Signed out: the
        // login label shows and the email line is emptied and hidden.
        signInText.setText(if (loggedIn) R.string.TXT_SIGNOUT else R.string.TXT_LOGIN)
        accountEmailText.text = if (loggedIn) AccountManager.getEmail() else ""
        accountEmailText.visibility = if (loggedIn) View.VISIBLE else View.GONE
    }

    fun onLoggedOut() {
        updateLoginState(false)
        showHome()
    }

    fun onAutoLoginFinished(success: Boolean) {
        updateLoginState(AccountManager.hasLogin())
        if (success) {
            // Only a successful auto-login forces a fresh merge request for the new account.
            requestMergeData(true)
        }
    }

    /**
     * AppsFlyer gave no deep link, so nothing holds back the promo overlay of the home page.
     */
    fun onAppsFlyerConversionFailure() {
        // Acts only while the home page is the current page.
        if (isHomeFragmentShowing()) {
            app.core.PromoOverlayManager.getInstance().showWhenReady(this)
        }
    }

    /**
     * Asks for the account again (remaining free prints); up to 3 tries.
     */
    fun retryAccountInfo() {
        AccountManager.requestUpdate(object : ApiClient.ApiCallback() {
            override fun onSuccess(result: JSONObject) {
                remainingCountText.text = AccountManager.getFreeCount().toString()
                remainingCountText.visibility = View.VISIBLE
                loadingProgress.visibility = View.GONE
            }

            override fun onError(result: JSONObject) {
                // accountRetryCount lives in the companion, so every call and every instance
                // shares it. Starting from zero, a first and second error give 1 and 2 and retry;
                // the third gives 3, which stops the retries and hides the spinner, for three
                // requests at most.
                if (++accountRetryCount < 3) {
                    retryAccountInfo()
                } else {
                    loadingProgress.visibility = View.GONE
                }
            }
        })
    }

    /**
     * The drawer's product entries, as the drawer opens: the holiday card shows while its season
     * is on for this account, each campaign entry while the server offers the product that its
     * tap opens (an A/B answer outside the baseline, or the campaign menu of its activities).
     */
    fun updateSyleNiaColors() {
        holidayCartLayout.visibility = if (AccountManager.shouldShowSyleNia()) View.VISIBLE else View.GONE
        val campaigns = McActivityRepository.getInstance()
        maskLayout.isVisible = McActivityRepository.isMcMask()
        // The notebook entry shows when the repository returns an activity model for a null key.
        notebookLayout.isVisible = campaigns.getActivityModel(null) != null
        findViewById<View>(R.id.drawer_notebook_2105).isVisible = campaigns.isExperimentValid(FPABTestRepository.kABMcNotebook)
        findViewById<View>(R.id.drawer_deluxe).isVisible = McActivityRepository.isMcRibDeluxe()
        rewardsLayout.isVisible = campaigns.isExperimentValid(FPABTestRepository.kABMcMagnetBday)
        nordeVioLayout.isVisible = campaigns.isExperimentValid(FPABTestRepository.kABMcNordeVio)
        productDealsLayout.isVisible = campaigns.isMcMenuEnabled()
        mcMenuLayout.isVisible = campaigns.isMcMenuEnabled()
        // The partner apps' items show by the springboard's own rule, as on My Orders.
        FcSpringboardItem(null, findViewById(R.id.SpringBoardItemView_fc)).updateContainerVisibility()
        GiftSpringboardTile(null, findViewById(R.id.SpringBoardItemView_gift)).updateContainerVisibility()
        PbSpringboardItem(null, findViewById(R.id.SpringBoardItemView_pb)).updateContainerVisibility()
        PtSpringboardItem(null, findViewById(R.id.SpringBoardItemView_pt)).updateContainerVisibility()
        InkSpringboardItem(null, findViewById(R.id.sliding_menu_freeprint_ink_link_container)).updateContainerVisibility()
        // The heading shows over at least one of its items.
        findViewById<View>(R.id.drawer_our_apps).isVisible = intArrayOf(R.id.SpringBoardItemView_fc, R.id.SpringBoardItemView_gift,
                R.id.SpringBoardItemView_pb, R.id.SpringBoardItemView_pt, R.id.sliding_menu_freeprint_ink_link_container)
                .any { findViewById<View>(it).isVisible }
    }

    fun updateSyleNiaNotice() {
        // The notice shows only over a visible holiday entry, and only while
        // is_first_open_drawer_sylenia is true or has never been stored.
        syleNiaNotice.visibility = if (holidayCartLayout.visibility == View.VISIBLE
                && PreferenceStore.instance().getBoolean("is_first_open_drawer_sylenia", true)) View.VISIBLE else View.GONE
    }

    /**
     * The frame entry opens the upsell of the listed item that has a PCU; its id is the entry's
     * tag.
     */
    fun refreshDrawerItems() {
        // Only the first item with a non-empty pcuName counts; with none, the tag is null and the
        // frame entry is hidden.
        val frame = sweepstakesItems.firstOrNull { !TextUtils.isEmpty(it.pcuName) }
        frameLayout.tag = frame?.id
        frameLayout.visibility = if (frame != null) View.VISIBLE else View.GONE
    }

    fun reloadDrawer() {
        // Refreshes the login state, then the frame entry, then the campaign entries, each from
        // its current source.
        updateLoginState(AccountManager.hasLogin())
        refreshDrawerItems()
        updateSyleNiaColors()
    }

    companion object {
        /**
         * Request code of the first-run welcome; onActivityResult ends the activity when the
         * welcome returns 111.
         */
        const val REQUEST_WELCOME = 110

        @JvmField var welcomeActive = false
        /**
         * Set true by requestMergeData.
         */
        @JvmField var mergeApiRequested = false
        @JvmField var checkoutEnabled = false
        @JvmField var sessionFirstLaunch = true
        @JvmField var appStartTimeMillis = 0L
        /**
         * Retry counter of retryAccountInfo, shared across instances.
         */
        @JvmField var accountRetryCount = 0

        @JvmStatic
        fun isWelcomeFinished(): Boolean {
            return !welcomeActive
        }

        /**
         * Asks the server for what the home page needs: registration (promo), A/B values,
         * activities and preferences.
         */
        @JvmStatic
        fun requestMergeData(force: Boolean) {
            // The flag is set before the request is sent, and force is passed on unchanged.
            mergeApiRequested = true
            val methods = arrayListOf("register", "ab", "activity", "preferences")
            MergeApiRequester.getInstance().requestMergeData(force, true, methods, null)
        }

        @JvmStatic
        fun showHistoryOrSelectPhoto(activity: FragmentActivity) {
            HomeBaseFragment.startSelectPhoto(activity)
        }

        /**
         * A drawer "new" notice is shown until the drawer closes once while it is visible.
         */
        @JvmStatic
        fun hideNoticeOnce(activity: StartActivity, notice: View?, key: String) {
            // Acts only on a notice that is currently visible: it hides the notice and stores true
            // under key, so a hidden or null notice writes nothing.
            if (notice != null && notice.visibility == View.VISIBLE) {
                notice.visibility = View.GONE
                PreferenceStore.instance().putBoolean(key, true)
            }
        }

        /**
         * The app link of an AppsFlyer attribution.
         */
        @JvmStatic
        fun extractDeepLinkValue(activity: StartActivity, data: JSONObject): String? {
            // deep_link_value wins when present and non-empty. Otherwise af_dp is returned, or
            // null when that key is absent, since optString with a null fallback returns null. For
            // example, {af_dp=x} gives x, and {} gives null.
            val deepLink = data.optString("deep_link_value")
            return if (!TextUtils.isEmpty(deepLink)) deepLink else data.optString("af_dp", null)
        }

        @JvmStatic
        fun openCombineUrl(activity: StartActivity, deepLink: String, data: JSONObject) {
            // The combined URL goes through openUrl, so an empty result opens nothing.
            activity.openUrl(DeepLinkManager.getCombineUrl(deepLink, data))
        }
    }
}
