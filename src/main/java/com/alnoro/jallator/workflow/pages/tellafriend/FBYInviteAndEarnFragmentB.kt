/*
 * Shows an invite-and-earn screen whose layout, texts and A/B-tagged reports are prepared in
 * onCreateView from the "from" argument, saved state, display size and AccountManager data. The
 * margins of the texts and share button are fractions of the display's pixel width and height, and
 * the banner and ratios change with the device-type ordinal. A share dialog's callback and the
 * public messageHandler both feed a shared progressDialog and toasts. After a credit,
 * messageHandler sends a local "refresh_remain_count" broadcast, which refreshReceiver hears; it
 * is registered in onCreate and unregistered in onDestroy. The options menu offers history or home
 * depending on the entry point.
 */
package com.alnoro.jallator.workflow.pages.tellafriend

import account.AccountManager
import account.ApiUrls
import ui.accessibility.AccessibilityUtils
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.core.ApiClient
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.alnoro.jallator.Cart
import com.alnoro.jallator.FBYBaseFragment
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.workflow.pages.home.HomeFragment
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager
import com.zalrolix.fpuk.R
import com.zalrolix.views.TextCapWordsButton
import app.common.AppLog
import app.common.AppUtils
import app.common.MarketCollectTracker
import app.display.ScreenUtils
import app.ui.LogStringHelpers
import app.imageloading2.ImageLoader
import app.invite.CallbackObserver
import app.invite.InviteEarnCallback
import app.invite.LifecycleScopeLauncher
import java.util.HashMap
import app.analytics.tracking.LocaleHelper
import app.analytics4.CaptionAlignConsumer
import app.elrebex.CompatToast
import app.rewards.NoopRewardCallbackThree
import app.rewards.NoopRewardCallbackOne

class FBYInviteAndEarnFragmentB : FBYBaseFragment(), DialogInterface.OnCancelListener {
    /**
     * Created lazily by showProgressDialog and set back to null by dismissProgressDialog, but only
     * if it was showing; a dialog that is not showing is kept and reused.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Both this and windowActivity are set to the host in onCreateView, so any use before then
     * throws; onConfigurationChanged catches and logs that case.
     */
    private lateinit var activity: FragmentActivity
    private lateinit var windowActivity: FragmentActivity
    private var bonusTextView: TextView? = null
    private var shareTwitterView: TextView? = null
    private var shareFriendsContainer: LinearLayout? = null
    private var shareFriendsView: TextView? = null
    private var shareFriendsDetailView: TextView? = null
    private var shareFriendsMaximumView: TextView? = null
    /**
     * Assigned in onCreateView and read again in onResume, which the fragment lifecycle runs after
     * the view is created.
     */
    private lateinit var inviteCodeView: TextView
    var inviteCode: String? = null

    /**
     * Read from the "from" argument in onCreateView; only DRAWER switches the options menu to the
     * history item.
     */
    private var source: RewardsManager.RewardsEntryPoint? = null

    /**
     * A new manager is created on each onCreateView; onActivityResult must forward results to it,
     * or shareCallback never fires.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Restored from STATE_SHARING in onCreateView and written back in onSaveInstanceState, so it
     * survives recreation.
     */
    private var sharing = false

    /**
     * The ratios are multiplied by displayMetrics pixel sizes; e.g. a 1080 px wide screen gives
     * 1080 * 0.06933333 = 74.88, which truncates to a 74 px side margin.
     */
    private val bonusTextMarginXRatio = 0.06933333f
    private val bonusTextMarginYRatio = 0.022653721f
    private val friendsContainerMarginRatio = 0.06933333f
    private val sideMarginRatio = 0.04f
    private val twitterTextMarginYRatio = 0.022653721f
    /**
     * These two replace friendsContainerMarginRatio and sideMarginRatio when getDeviceTypeOrdinal
     * returns 0 and the header image exists.
     */
    private val padSideMarginRatio = 0.095703125f
    private val padSideMarginRatioAlt = 0.04296875f

    /**
     * Re-read from the "fromPage" argument on every share click, not at creation.
     */
    var fromPage: String? = null

    init {
        val instance: ImageLoader = ImageLoader.getInstance()
    }

    // Broadcast receiver for refresh_remain_count.
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra counts as 0, so the broadcast sent by MSG_CREDIT, which carries no
            // extras, does not reach the observe call; only a positive count does.
            val bonus: Int = intent.getIntExtra("earned_free_count", 0)
            if (bonus > 0) {
                // Observing with the fragment as owner ties the observer to the fragment's
                // lifecycle; the bonus is handed to LifecycleScopeLauncher.
                getViewLifecycleOwnerLiveData().observe(this@FBYInviteAndEarnFragmentB, CallbackObserver(0, LifecycleScopeLauncher(this@FBYInviteAndEarnFragmentB, bonus)))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with RESULT_OK hides the keyboard; every result still goes on to
        // the callback manager below.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            hideSoftKeyboard(getActivity())
        }

        // Report ShareDialog result to the facebook pager
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Dismisses whichever dialog was cancelled, not only progressDialog.
     */
    override fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        try {
            super.onConfigurationChanged(newConfig)
            // Re-forces portrait after every configuration change; a failure, such as
            // windowActivity not yet set, is only logged.
            windowActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            AppLog.error(e.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getActivity() != null) {
            // Registration here is matched by unregisterReceiver in onDestroy under the same host
            // check.
            LocalBroadcastManager.getInstance(getActivity()!!).registerReceiver(refreshReceiver, IntentFilter("refresh_remain_count"))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (source != null && source == RewardsManager.RewardsEntryPoint.DRAWER) {
            // Exactly one item is added here, and its id doubles as its title resource, which
            // onOptionsItemSelected compares against.
            menu.add(Menu.NONE, R.string.history, Menu.NONE, R.string.history).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        } else {
            menu.add(Menu.NONE, R.string.navigate_home, Menu.NONE, R.string.navigate_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        // The content description is set only when this item is the menu's sole entry; if the host
        // has added items too, it is left as is.
        if (menu.size() == 1) {
            val it: MenuItem = menu.getItem(0)
            it.contentDescription = AccessibilityUtils.addButtonForContentDescription(it.title.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // requireArguments throws when no arguments exist, so the fragment must be built via
        // newInstacne; a null entry point is allowed.
        source = requireArguments().getSerializable("from") as RewardsManager.RewardsEntryPoint?

        // Restore saved instance state if have
        sharing = savedInstanceState != null && savedInstanceState.getBoolean(STATE_SHARING, false)

        // Share dialog
        callbackManager = CallbackManager.Factory.create()
        val shareDialog = ShareDialog(this)
        shareDialog.registerCallback(callbackManager!!, shareCallback)
        ShareDialog.canShow(ShareLinkContent::class.java)

        // Throws if the fragment is not attached when the view is created.
        activity = getActivity()!!
        windowActivity = getActivity()!!

        setHasOptionsMenu(true)
        val dm = activity.resources.displayMetrics

        val rootView = inflater.inflate(R.layout.fbyinviteandearn_fragment_b, container, false)

        val imageHeaderView = rootView.findViewById<ImageView>(R.id.image_navigation)
        var friendsContainerMargin = friendsContainerMarginRatio
        var sideMargin = sideMarginRatio
        // Without a header image the default margin ratios are kept, whatever the device type.
        if (imageHeaderView != null) {
            val deviceType: Int = LogStringHelpers.getDeviceTypeOrdinal()
            when (deviceType) {
                0 -> {
                    friendsContainerMargin = padSideMarginRatio
                    sideMargin = padSideMarginRatioAlt
                    imageHeaderView.setImageResource(R.drawable.banner_invite_and_earn_pad)
                }
                2 -> {
                    imageHeaderView.setImageResource(R.drawable.banner_invite_and_earn_spect_ratio_2)
                }
                else -> {
                    imageHeaderView.setImageResource(R.drawable.banner_invite_and_earn)
                }
            }
        }

        bonusTextView = rootView.findViewById(R.id.text_earn_bonus)
        if (bonusTextView != null) {
            val il = bonusTextView!!.getLayoutParams() as LinearLayout.LayoutParams
            // For a 1080x1920 screen: left and right 74, top 1920 * 0.022653721 = 43.49, giving
            // 43, and bottom 43 / 2 = 21.
            val l = (dm.widthPixels * bonusTextMarginXRatio).toInt()
            val t = (dm.heightPixels * bonusTextMarginYRatio).toInt()
            il.setMargins(l, t, l, t / 2)
            bonusTextView!!.setLayoutParams(il)
        }

        shareTwitterView = rootView.findViewById(R.id.text_share_twitter)
        if (shareTwitterView != null) {
            val il = shareTwitterView!!.getLayoutParams() as LinearLayout.LayoutParams
            val l = (dm.widthPixels * sideMargin).toInt()
            // The 10 px is subtracted before truncation: 43.49 - 10 = 33.49 gives a 33 px bottom
            // margin on a 1920 px tall screen.
            val t = (dm.heightPixels * twitterTextMarginYRatio - 10).toInt()
            il.setMargins(l, 0, l, t)
            shareTwitterView!!.setLayoutParams(il)
        }
        shareFriendsContainer = rootView.findViewById<LinearLayout>(R.id.share_friends_container)
        if (shareFriendsContainer != null) {
            val il = shareFriendsContainer!!.getLayoutParams() as LinearLayout.LayoutParams
            val l = (dm.widthPixels * friendsContainerMargin).toInt()
            // Unlike the others, the bottom margin is a fixed 5 dp rather than a screen fraction.
            val b = AppUtils.dipToPixels(5)
            il.setMargins(l, 0, l, b)
            shareFriendsContainer!!.setLayoutParams(il)
        }
        shareFriendsView = rootView.findViewById(R.id.text_share_friends)
        if (shareFriendsView != null) {
            val il = shareFriendsView!!.getLayoutParams() as LinearLayout.LayoutParams
            val l = (dm.widthPixels * sideMargin).toInt()
            val t = (dm.heightPixels * twitterTextMarginYRatio - 10).toInt()
            // The top margin is t - 20, so on short screens it turns negative: at 800 px, t =
            // 18.12 - 10 = 8 and the top is -12.
            il.setMargins(l, t - 20, l, t)
            shareFriendsView!!.setLayoutParams(il)
        }

        shareFriendsDetailView = rootView.findViewById(R.id.text_share_friends_detail)
        if (shareFriendsDetailView != null) {
            val il = shareFriendsDetailView!!.getLayoutParams() as LinearLayout.LayoutParams
            val l = (dm.widthPixels * sideMargin).toInt()
            val t = (dm.heightPixels * twitterTextMarginYRatio - 10).toInt()
            il.setMargins(l, 0, l, t)
            shareFriendsDetailView!!.setLayoutParams(il)
        }

        shareFriendsMaximumView = rootView.findViewById<TextView>(R.id.text_share_friends_maximum)
        if (shareFriendsMaximumView != null) {
            val il = shareFriendsMaximumView!!.getLayoutParams() as LinearLayout.LayoutParams
            val l = (dm.widthPixels * sideMargin).toInt()
            val b = AppUtils.dipToPixels(10)
            il.setMargins(l, 0, l, b)
            shareFriendsMaximumView!!.setLayoutParams(il)
            // Text size in sp follows ScreenUtils.checkDeviceType, not the ordinal used for the
            // banner: 0 gives 12, 2 gives 10, anything else 8.
            when (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()).ordinal) {
                0 -> shareFriendsMaximumView!!.setTextSize(12F)
                2 -> shareFriendsMaximumView!!.setTextSize(10F)
                else -> shareFriendsMaximumView!!.setTextSize(8F)
            }

            // Set the max bonus msg
            var maxBonusMsg = AccountManager.inviteJson.optString("max_bonus_msg")

            // A non-empty max_bonus_msg from the invite data wins; otherwise the baseline
            // variation, or any locale other than US and UK, gets the standard text and all others
            // get the _B text.
            if (TextUtils.isEmpty(maxBonusMsg)) {
                maxBonusMsg = if (AccountManager.isVariationBaseline("invite_earn") || (!LocaleHelper.isUS() && !LocaleHelper.isUK())) {
                    LocaleHelper.getString(R.string.TXT_SHARE_MAXIMUM_DETAIL)
                } else {
                    LocaleHelper.getString(R.string.TXT_SHARE_MAXIMUM_DETAIL_B)
                }
            }
            shareFriendsMaximumView!!.setText(maxBonusMsg)
        }

        // Init invite code.
        inviteCodeView = rootView.findViewById<TextView>(R.id.tv_inviteCode)
        // The same code and listener are set again in onResume, so a code changed elsewhere is
        // shown on return.
        inviteCode = AccountManager.getInviteCode()
        inviteCodeView.setText(inviteCode)
        inviteCodeView.setOnClickListener(com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 7))

        // Share button
        val shareBtn = rootView.findViewById<Button>(R.id.btnShare)
        if (shareBtn != null) {
            val il = shareBtn.getLayoutParams() as LinearLayout.LayoutParams
            // The side margin here is 10 px narrower than sideMargin alone gives, subtracted
            // before truncation.
            val l = (dm.widthPixels * sideMargin - 10).toInt()
            val b = AppUtils.dipToPixels(10)
            il.setMargins(l, 0, l, b)
            shareBtn.setLayoutParams(il)

            if (shareBtn is TextCapWordsButton) {
                val btnCapital: TextCapWordsButton = shareBtn
                btnCapital.setTextCapWords(false)
            }
            shareBtn.setText(LocaleHelper.getString(R.string.TXT_TITLE_INVITE_AND_EARN))
            shareBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // With fromPage "home", the first event below is "click_invite_and_earn_home";
                    // an empty or missing value sends only the plain event.
                    if (getArguments() != null) {
                        fromPage = requireArguments().getString("fromPage")
                    }

                    if (!TextUtils.isEmpty(fromPage)) {
                        HomeFragment.trackHomeInviteScreen(StringBuilder().append("click_invite_and_earn").append("_").append(fromPage).toString(), "invite_and_earn")
                    }
                    HomeFragment.trackHomeInviteScreen("click_invite_and_earn", "invite_and_earn")

                    // Only logged-in users report the click; group "A" means the invite_earn
                    // baseline and "B" anything else, and the session key is added to the params
                    // only if one exists.
                    if (AccountManager.hasLogin()) {
                        val abTestGroup = if (AccountManager.isVariationBaseline("invite_earn")) {
                            "A"
                        } else {
                            "B"
                        }
                        // Report the invite click with the A/B test group
                        RewardsManager.getInstance()
                        ApiClient.getsInstance()
                        val callback = NoopRewardCallbackThree()
                        val queryMap: HashMap<String, String> = ApiClient.getMethodNameQueryMap(ApiUrls.urlCustomerTypeInviteAndEarn())
                        val params = HashMap<String, String>()
                        if (!TextUtils.isEmpty(abTestGroup)) {
                            params["ab_test_group"] = abTestGroup
                        }
                        ApiClient.addSessionKeyIfHave(params)
                        ApiClient.postRequest2(queryMap, params, callback)
                    }

                    // Display
                    val intent = Intent(getContext(), WDShareActivity::class.java)
                    startActivity(intent)
                    getActivity()!!.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
                }
            })
        }
        // Runs on every onCreateView, so each recreated view posts another page-view report.
        if (AccountManager.hasLogin()) {
            val abTestGroup = if (AccountManager.isVariationBaseline("invite_earn")) {
                "A"
            } else {
                "B"
            }

            // Report the invite page view with the A/B test group
            RewardsManager.getInstance()
            ApiClient.getsInstance()
            val callback = NoopRewardCallbackOne()
            val queryMap: HashMap<String, String> = ApiClient.getMethodNameQueryMap(ApiUrls.urlInviteAndEarnViewed())
            val params = HashMap<String, String>()
            if (!TextUtils.isEmpty(abTestGroup)) {
                params["ab_test_group"] = abTestGroup
            }
            ApiClient.addSessionKeyIfHave(params)
            ApiClient.postRequest2(queryMap, params, callback)
        }

        // Logged-out users, or a layout without the detail view, keep the layout's own text;
        // otherwise the same server-first, variation-then-locale fallback as max_bonus_msg
        // applies.
        if (AccountManager.hasLogin() && shareFriendsDetailView != null) {
            var inviteBonusMsg = AccountManager.inviteJson.optString("invite_bonus_msg")
            if (TextUtils.isEmpty(inviteBonusMsg)) {
                inviteBonusMsg = if (AccountManager.isVariationBaseline("invite_earn") || (!LocaleHelper.isUS() && !LocaleHelper.isUK())) {
                    LocaleHelper.getString(R.string.TXT_SHARE_FRIENDS_DETAIL)
                } else {
                    LocaleHelper.getString(R.string.TXT_SHARE_FRIENDS_DETAIL_B)
                }
            }
            shareFriendsDetailView!!.setText(inviteBonusMsg)
        }

        // Tracked each time the view is created, after the reports above.
        HomeFragment.trackHomeInviteScreen("enter_screen", "invite_and_earn")
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()!!).unregisterReceiver(refreshReceiver)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns false for unknown ids so other handlers can still act on them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            getActivity()!!.finish()
            return true
        }
        if (item.itemId == R.string.history) {
            // History opens only if the network check passes, yet the item is consumed either way.
            if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(getActivity())) {
                val intent = Intent(getActivity(), FBYBonusHistoryActivity::class.java)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                getActivity()!!.startActivity(intent)
                getActivity()!!.overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation)
            }
            return true
        }
        if (item.itemId == R.string.navigate_home) {
            // Records a cart change and notifies the application before launching StartActivity
            // with CLEAR_TOP and the back-to-home extras; the host is then finished.
            MarketCollectTracker.getInstance()
            val cartGuid = Cart.getInstance().cartGuid
            MarketCollectTracker.saveCartChange(cartGuid, 20)
            (getActivity()!!.getApplication() as PurpleRainApp).handleCartAction(3)
            val intent = Intent(getActivity(), StartActivity::class.java)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("BACKTOHOME", true)
            intent.putExtra("JUMP_TO_PAGE", 0)
            getActivity()!!.startActivity(intent)
            getActivity()!!.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            getActivity()!!.finish()
            return true
        }
        return false
    }

    override fun onResume() {
        // Runs before super.onResume so the keyboard is hidden and the invite code refreshed each
        // time the screen returns.
        hideSoftKeyboard(getActivity())

        // Refresh invite code.
        inviteCode = AccountManager.getInviteCode()
        inviteCodeView.setText(inviteCode)
        inviteCodeView.setOnClickListener(com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 7))

        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save the snapshot of current state
        outState.putBoolean(STATE_SHARING, sharing)
    }

    override fun release() {}

    /**
     * Cancel and success do nothing here; only errors reach messageHandler.
     */
    private val shareCallback: FacebookCallback<Sharer.Result> = object : FacebookCallback<Sharer.Result> {
        override fun onCancel() {}
        override fun onError(error: FacebookException) {
            try {
                // Posts MSG_ERROR_3; when the exception has no localized message the bundle is
                // left out, so the handler reads a null "exception".
                val msg: Message = messageHandler.obtainMessage(MSG_ERROR_3)
                val exception: String? = error.localizedMessage
                if (exception != null) {
                    Bundle().apply {
                        putString("exception", exception)
                        msg.data = this
                    }
                }
                messageHandler.sendMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onSuccess(result: Sharer.Result) {
        }
    }

    /**
     * Dispatches on msg.what: the two credit codes show the progress dialog and start
     * inviteAndEarnWithEmail with a network label, error codes dismiss it and toast a message, and
     * MSG_CREDIT toasts the earned count and broadcasts a refresh. Within this class only
     * MSG_ERROR_3 is sent.
     */
    @JvmField val messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_CREDIT_FACEBOOK -> {
                    showProgressDialog(this@FBYInviteAndEarnFragmentB)
                    AccountManager.inviteAndEarnWithEmail(AccountManager.getEmail(), "FACEBOOK", InviteEarnCallback(this@FBYInviteAndEarnFragmentB))
                }
                MSG_ERROR_1 -> {
                    dismissProgressDialog(this@FBYInviteAndEarnFragmentB)
                    // Message.getData creates an empty bundle when none was set, so this is never
                    // null; the error text may be.
                    val bundle: Bundle = msg.data
                    val error: String? = bundle.getString("exception")
                    CompatToast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                }
                MSG_ERROR_2 -> {
                    dismissProgressDialog(this@FBYInviteAndEarnFragmentB)
                    // The toast appears only when AccountManager has a non-empty failure reason;
                    // the dialog is dismissed either way.
                    if (!TextUtils.isEmpty(AccountManager.getFailReason())) {
                        CompatToast.makeText(this@FBYInviteAndEarnFragmentB.activity, AccountManager.getFailReason(), Toast.LENGTH_LONG).show()
                    }
                }
                MSG_CREDIT_TWITTER -> {
                    showProgressDialog(this@FBYInviteAndEarnFragmentB)
                    AccountManager.inviteAndEarnWithEmail(AccountManager.getEmail(), "TWITTER", InviteEarnCallback(this@FBYInviteAndEarnFragmentB))
                }
                MSG_ERROR_3 -> {
                    dismissProgressDialog(this@FBYInviteAndEarnFragmentB)
                    val data: Bundle? = msg.data
                    val error: String? = data?.getString("exception")
                    CompatToast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                }
                MSG_CREDIT -> {
                    dismissProgressDialog(this@FBYInviteAndEarnFragmentB)
                    // The success text is formatted with AccountManager's earned count, read when
                    // the message is handled.
                    val view: String = String.format(LocaleHelper.getString(R.string.DLG_TEXT_INVITE_SUCCESS), AccountManager.getEarnedFreedCount())
                    CompatToast.makeText(activity, view, Toast.LENGTH_LONG).show()
                    val intent = Intent()
                    intent.setAction("refresh_remain_count")
                    // This broadcast has no earned_free_count extra, so refreshReceiver receives 0
                    // and does nothing with it.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                }
                else -> {
                }
            }
        }
    }

    companion object {
        private const val NO_FLAG = 0

        /**
         * Bundle key pairing onSaveInstanceState with the restore in onCreateView.
         */
        private const val STATE_SHARING = "STATE_SHARING"

        /**
         * The values only need to be distinct, since handleMessage matches them against msg.what.
         */
        private const val MSG_CREDIT_TWITTER = 0
        private const val MSG_ERROR_1 = 1
        private const val MSG_CREDIT = 2
        private const val MSG_ERROR_2 = 3
        private const val MSG_CREDIT_FACEBOOK = 4
        private const val MSG_ERROR_3 = 5

        /**
         * Stores the entry point under "from", which onCreateView requires through
         * requireArguments.
         */
        @JvmStatic
        fun newInstacne(source: RewardsManager.RewardsEntryPoint?): FBYInviteAndEarnFragmentB {
            val fragment = FBYInviteAndEarnFragmentB()
            val args = Bundle()
            args.putSerializable("from", source)
            fragment.arguments = args
            return fragment
        }

        /**
         * Reuses an existing dialog and resets its title and message on every call; any failure,
         * including an unset activity, is printed and swallowed.
         */
        private fun showProgressDialog(fragment: FBYInviteAndEarnFragmentB) {
            try {
                if (fragment.progressDialog == null) {
                    fragment.progressDialog = ProgressDialog(fragment.activity)
                }
                fragment.progressDialog!!.setTitle("" + LocaleHelper.getString(R.string.TXT_LOADING) + "...")
                fragment.progressDialog!!.setMessage("" + LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG) + "...")
                fragment.progressDialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun dismissProgressDialog(fbyInviteAndEarnFragmentB: FBYInviteAndEarnFragmentB?) {
            // A dismissed dialog is set to null so the next show builds a new one; a null fragment
            // or a hidden dialog is left alone.
            if (fbyInviteAndEarnFragmentB?.progressDialog != null && fbyInviteAndEarnFragmentB.progressDialog!!.isShowing()) {
                fbyInviteAndEarnFragmentB.progressDialog!!.dismiss()
                fbyInviteAndEarnFragmentB.progressDialog = null
            }
        }
    }

    /**
     * With no focused view a new View stands in, whose window token is null; the host window's
     * soft input is then set to always hidden, and any exception, including a null activity, is
     * swallowed.
     */
    fun hideSoftKeyboard(activity: Activity?) {
        try {
            val inputMethodManager: InputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
            getActivity()!!.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } catch (e: Exception) {
        }
    }
}
