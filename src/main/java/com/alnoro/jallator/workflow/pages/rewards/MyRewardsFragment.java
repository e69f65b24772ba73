/*
 * Shows the signed-in user's rewards page: a header with avatar, full name and a print count and
 * date line, above a two-tab pager that holds the locked and earned reward lists. Arguments
 * written by newInstance are read in onCreate, and onCreateView then builds the header and pager,
 * asks RewardsManager to load rewards with this fragment as the callback, and posts a
 * module-registration request. Loaded rewards come back through onSuccess, which shows a reward
 * overlay once per reward name per account, holding it in pendingOverlay for onResume while the
 * fragment is off screen, and opens a deep-linked reward. onActivityResult and
 * onRequestPermissionsResult carry the avatar flow from permission to gallery pick, circular crop,
 * display and upload.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import account.AccountManager;
import account.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.PreferenceStore;
import androidx.core.content.ContextCompat;
import app.core.ApiClient;
import app.core.PromoOverlayManager;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import app.core3.InstalledIdManager;
import app.log.AnalyticsEvents;
import app.log.HashUtils;
import app.log.Logger;
import app.log.PermissionUtils;
import app.product.FragmentInfo;
import app.analytics4.PushRegistry;
import app.rewards.AvatarController;
import app.rewards.NoopRewardCallbackTwo;
import app.rewards.Reward;
import app.rewards.RewardOverlayLoader;
import app.rewards.RewardsFilterListener;
import app.rewards.RewardsPageListener;
import app.elrebex.CompatToast;
import app.analytics.tracking.LocaleHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fpuk.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MyRewardsFragment extends FBYBaseFragment implements RewardsManager.RewardsCallback {
    /**
     * Set in onCreateView; onError uses it as the dialog and toast context and does nothing while
     * it is still null.
     */
    public FragmentActivity hostActivity = null;
    /**
     * Name of the reward to open from a deep link; it may become null in onCreate when the
     * argument is absent, and openDeepLinkedReward resets it to "" after opening the reward so the
     * detail page opens only once.
     */
    public String perkName = "";
    public RadioGroup tabGroup;
    public ViewPager viewPager;
    public RewardPagerAdapter pagerAdapter;
    public TextView userNameText;
    public TextView printDateText;
    public RewardsManager.RewardsEntryPoint rewardsSource;
    public ImageView avatarView;
    public AvatarController avatarController;
    public TextView defaultAvatarText;
    public ProgressBar loadingBar;
    /**
     * Overlay payload that onSuccess received while the fragment was hidden or not resumed;
     * onResume shows it, and showRewardOverlay clears it.
     */
    public JSONObject pendingOverlay;

    /**
     * The perk name goes into the arguments only when it is non-empty, so onCreate reads null in
     * that case.
     */
    public static MyRewardsFragment newInstance(RewardsManager.RewardsEntryPoint source, String perkName) {
        MyRewardsFragment fragment = new MyRewardsFragment();
        Bundle args = new Bundle();
        args.putSerializable("from", source);
        if (!TextUtils.isEmpty(perkName)) {
            args.putString("perk_name", perkName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Context Menu Logic
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The item id is the string resource id because onCreateOptionsMenu adds the home item
        // under R.string.navigate_home; the event is reported as handled even when the host is not
        // a StartActivity.
        if (id == R.string.navigate_home) {
            if (getActivity() != null && getActivity() instanceof StartActivity) {
                ((StartActivity) getActivity()).reloadDrawer();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rewardsSource = (RewardsManager.RewardsEntryPoint) getArguments().getSerializable("from");
            perkName = getArguments().getString("perk_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_rewards, container, false);
        hostActivity = getActivity();
        LinearLayout header = view.findViewById(R.id.header);
        tabGroup = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);
        avatarView = view.findViewById(R.id.avitar_icon);
        defaultAvatarText = view.findViewById(R.id.default_avatar_icon_text);
        printDateText = view.findViewById(R.id.my_reward_user_print_date);
        userNameText = view.findViewById(R.id.my_reward_user_name);
        loadingBar = view.findViewById(R.id.loading);
        // The home menu item only exists when the page was opened from the drawer.
        if (rewardsSource != null && rewardsSource == RewardsManager.RewardsEntryPoint.DRAWER) {
            setHasOptionsMenu(true);
        }
        // Any failure in this header block skips the rest of the header, but the tab listener and
        // the pager below are still set up.
        try {
            Context context = PurpleRainApp.getLastInstance();
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Slabo13px-Regular.ttf");
            defaultAvatarText.setTypeface(typeface);
            /***************************************** Header Begin ******************************************/
            avatarController = new AvatarController(this);
            avatarController.progressBar = loadingBar;
            avatarController.initialsText = defaultAvatarText;
            avatarController.avatarImage = avatarView;
            avatarController.avatarImage.setOnClickListener(avatarController);
            try {
                String avatarUrl = AccountManager.getAvatar();
                // A stored avatar URL takes priority; without one, a Facebook sign-in loads the
                // Facebook picture, otherwise the initials placeholder is shown.
                if (avatarUrl == null || avatarUrl.isEmpty()) {
                    if (!FacebookGalleryProvider.getSignStatus()) {
                        avatarController.showInitials();
                    } else {
                        avatarController.loadFacebookAvatar();
                    }
                } else {
                    avatarController.loadAvatarImage(avatarUrl, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(AvatarController.TAG, "setmRoundImageView: set avitar icon view exception");
            }
            String name = AccountManager.getAccountFirstName() + " " + AccountManager.getAccountLastName();
            userNameText.setText(name);
            String totalJallaTorCount = String.valueOf(AccountManager.getFreePhotoPrintedCount());
            String freeDateCreated = AccountManager.getDateCreated();
            // The format takes the printed count first and the creation date second; every "|" in
            // the result is then padded with spaces.
            String printDate = String.format(getResources().getString(R.string.TXT_AVATAR_PRINTS_DATE), totalJallaTorCount, freeDateCreated);
            printDateText.setText(printDate.replace("|", " | "));
            // size the avatar relative to the screen width
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Multiplying before dividing keeps precision under integer division: a 1080 px wide
            // screen gives 1080 * 180 / 750 = 259 px.
            int nSize = dm.widthPixels * 180 / 750; // 180:750
            FrameLayout.LayoutParams alp = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
            alp.width = nSize;
            alp.height = nSize;
            avatarView.setLayoutParams(alp);

            // The initials text gets the same square size so it covers the image area exactly;
            // both casts need a FrameLayout parent, and a mismatch falls into the catch below.
            FrameLayout.LayoutParams initialsParams = (FrameLayout.LayoutParams) defaultAvatarText.getLayoutParams();
            initialsParams.width = nSize;
            initialsParams.height = nSize;
            defaultAvatarText.setLayoutParams(initialsParams);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("MyOrdersFragment", "initHeader: failed" + e.getLocalizedMessage());
        }
        tabGroup.setOnCheckedChangeListener(new RewardsFilterListener(this));
        /*************************************** Content Begin *****************************************/
        try {
            // Page order fixes the tab positions: locked at 0 and earned at 1. Both pages share
            // one empty Bundle.
            pagerAdapter = new RewardPagerAdapter(getChildFragmentManager(), hostActivity);
            Bundle arguemnts = new Bundle();
            String lockedTitle = getString(R.string.TXT_LOCKED);
            pagerAdapter.pageItems.add(new FragmentInfo(arguemnts, MyLockedRewardsFragment.class, lockedTitle));
            pagerAdapter.notifyDataSetChanged();
            String earnedTitle = getString(R.string.TXT_EARNED);
            pagerAdapter.pageItems.add(new FragmentInfo(arguemnts, MyEarnedRewardsFragment.class, earnedTitle));
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new RewardsPageListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("MyOrdersFragment", "initContent: failed" + e.getLocalizedMessage());
        }
        // When the new icon should show and the rewards variation is enabled, the
        // enableShowNewIcon flag in the AccountInfo store is cleared.
        if (RewardsManager.getInstance().shouldShowNewIcon()) {
            if (RewardsManager.getInstance().isRewardsVariationEnabled()) {
                PurpleRainApp.getLastInstance().findItem("AccountInfo").putBoolean2("enableShowNewIcon", false);
            }
        }
        // The first-earn flag is kept per account by prefixing the key with the email; once it is
        // stored as true, the manager's first-earn state is switched off.
        if (PurpleRainApp.getLastInstance().findItem("AccountInfo").getBoolean(AccountManager.getEmail() + "#$#FirstEarn#", false)) {
            RewardsManager.getInstance().setFirstEarn(false);
        }
        // Results come back through onSuccess or onError on this fragment.
        RewardsManager.getInstance().loadRewards(this);
        // register the rewards module, reporting where the page was opened from
        ApiClient apiClient = ApiClient.getsInstance();
        // With no entry point, "from" is put into the request parameters as null.
        String from = rewardsSource == null ? null : rewardsSource.toString();
        NoopRewardCallbackTwo registerListener = new NoopRewardCallbackTwo();
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlRegisterModule());
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        ApiClient.addSessionKeyIfHave(params);
        // Fire-and-forget request. Its outcome is ignored by the no-op callback and does
        // not affect the page.
        apiClient.postRequest2(methodNameQueryMap, params, registerListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AvatarController controller = avatarController;
        // Request 1 is the gallery pick; the chosen image is sent to a square crop of at most
        // 200x200 px, saved as JPEG at quality 80 to user_avatar.jpg in the app's private
        // "image-crop-picker" folder, overwriting the previous crop.
        if (requestCode == 1) {
            // a photo was picked: crop it into the round avatar
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                if (imageUri == null) {
                    Log.d(AvatarController.TAG, "imagePickerResult: Cannot resolve image uri");
                } else {
                    try {
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                        options.setCompressionQuality(80);
                        options.setCircleDimmedLayer(true);
                        options.setStatusBarColor(ContextCompat.getColor(controller.fragment.getActivity(), R.color.dark_primary_color));
                        options.setHideBottomControls(false);
                        options.setToolbarColor(ContextCompat.getColor(controller.fragment.getActivity(), R.color.primary_color));
                        options.setToolbarTitle(controller.fragment.getString(R.string.TXT_SELECT_PHOTO));
                        File cropDir = controller.fragment.getContext().getFileStreamPath("image-crop-picker");
                        if (!cropDir.exists()) {
                            cropDir.mkdirs();
                        }
                        String cropDirPath = cropDir.getPath();
                        // The crop is started with the controller's fragment as the result target,
                        // so its result arrives under UCrop.REQUEST_CROP.
                        UCrop.of(imageUri, Uri.fromFile(new File(cropDirPath, "user_avatar.jpg"))).withMaxResultSize(200, 200)
                                .withAspectRatio(200.0f, 200.0f).withOptions(options)
                                .start(controller.fragment.getContext(), controller.fragment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
            Uri output = UCrop.getOutput(data);
            if (output == null) {
                Log.d(AvatarController.TAG, "croppingResult: Cannot resolve image uri");
            } else {
                String path = output.getPath();
                if (TextUtils.isEmpty(path)) {
                    Log.d(AvatarController.TAG, "croppingResult: Cannot resolve image path");
                } else if (!path.startsWith("http://") && !path.startsWith("https://")) {
                    try {
                        RoundedBitmapDrawable avatarDrawable = RoundedBitmapDrawableFactory.create(controller.fragment.getResources(), path);
                        avatarDrawable.setCircular(true);
                        controller.avatarImage.setImageDrawable(avatarDrawable);
                        if (controller.initialsText.getVisibility() != View.GONE) {
                            controller.initialsText.setVisibility(View.GONE);
                        }
                        RewardsManager rewardsManager = RewardsManager.getInstance();
                        String fileHash = HashUtils.getFileHash(path);
                        File file = new File(path);
                        rewardsManager.uploadAvatarImage(fileHash, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(AvatarController.TAG, "croppingResult: roundImageView is failed!");
                    }
                } else {
                    Log.d(AvatarController.TAG, "croppingResult: Cannot select remote files");
                }
            }
        }
    }

    @Override
    public void release() {
        // Dropping the adapter makes onResume skip its page refresh.
        pagerAdapter = null;
    }

    @Override
    public void onRewardsChanged() {
        // nothing to refresh on this page
    }

    @Override
    public void onSuccess(JSONObject rewards) {
        try {
            // Off screen the payload is kept for onResume rather than showing a dialog now; the
            // deep link and badge updates below run in either case.
            if (isHidden() || !isVisible() || !isResumed()) {
                pendingOverlay = rewards;
            } else {
                showRewardOverlay(rewards);
            }
            openDeepLinkedReward();

            // Any exception in this handler is caught and only printed.
            RewardsManager.getInstance().markAvailableEarnsShown();
            RewardsManager.getInstance().updateBadgeCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject errorData) {
        try {
            // Network and server errors get a dialog whose retry button runs
            // RetryRewardClickListener; the "later" button has no listener, so it only closes the
            // dialog. All other errors show their message in a short toast.
            if (errorData.has("network_error") || errorData.has("frserver_error")) {
                if (hostActivity != null) {
                    String message = errorData.optString("message");
                    DialogInterface.OnClickListener positiveListener = new RetryRewardClickListener(this);
                    DialogInterface.OnClickListener negativeListener = null;

                    new AlertDialog.Builder(hostActivity).setTitle(R.string.strGetPriceErrorTitle)
                            .setMessage(message)
                            .setNegativeButton(R.string.strGetPriceErrorLater, negativeListener)
                            .setPositiveButton(R.string.strGetPriceErrorAgain, positiveListener)
                            .create().show();
                }
            } else {
                if (hostActivity != null) {
                    String message = errorData.optString("message");
                    CompatToast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Acts only for a deep-link entry with a perk name. It gathers every reward list in
     * rewardsByStatus, in the map's iteration order, and opens the first reward whose name matches
     * exactly.
     */
    public void openDeepLinkedReward() {
        if (!TextUtils.isEmpty(perkName) && rewardsSource == RewardsManager.RewardsEntryPoint.DEEP_LINK) {
            RewardsManager rewardsManager = RewardsManager.getInstance();
            ArrayList<Reward> allRewards = new ArrayList<>();
            for (Map.Entry<String, ArrayList<Reward>> entry : rewardsManager.rewardsByStatus.entrySet()) {
                allRewards.addAll(entry.getValue());
            }
            Reward deepLinkedItem = null;
            for (Reward item : allRewards) {
                if (TextUtils.equals(item.name, perkName)) {
                    deepLinkedItem = item;
                    break;
                }
            }
            if (deepLinkedItem == null) {
                // With no match perkName is kept, so a later onSuccess tries the lookup again.
                return;
            }
            Intent intent = new Intent(getActivity(), RewardsDetailPageActivity.class);
            Bundle data = new Bundle();
            data.putSerializable("rewardItem", deepLinkedItem);
            data.putSerializable("from", rewardsSource);
            intent.putExtras(data);
            // The detail page is started from the host activity with request code 200, so that
            // result goes to the activity.
            getActivity().startActivityForResult(intent, 200);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
            perkName = "";
        }
    }

    /**
     * Shown reward names are stored per account under "reward_item_name" plus the email. Example:
     * stored {"A"} with overlay "B" shows the dialog and stores {"A","B"}; overlay "A" shows
     * nothing and stores the set unchanged.
     */
    public void showRewardOverlay(JSONObject rewards) {
        JSONObject overlayObj = rewards.optJSONObject("reward_overlay");
        if (overlayObj != null) {
            Reward overlayReward = Reward.convertRewards(overlayObj);
            if (overlayReward != null) {
                Set<String> shownRewards = PreferenceStore.instance().getStringSet("reward_item_name" + AccountManager.getEmail(), null);
                if (shownRewards == null) {
                    shownRewards = new HashSet<>();
                    RewardOverlayLoader dialog = new RewardOverlayLoader(getActivity(), overlayReward);
                    dialog.reward2 = overlayReward;
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    if (!shownRewards.contains(overlayReward.name)) {
                        RewardOverlayLoader dialog = new RewardOverlayLoader(getActivity(), overlayReward);
                        dialog.reward2 = overlayReward;
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }
                shownRewards.add(overlayReward.name);
                PreferenceStore preferenceStore = PreferenceStore.instance();
                String rewardUserKey = "reward_item_name" + AccountManager.getEmail();
                preferenceStore.store.preferences.putStringSet2(rewardUserKey, shownRewards);
            }
        }
        // Cleared whether or not a dialog was shown, so onResume never replays the same payload.
        pendingOverlay = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means only this page's items appear; the home item is added only for the
        // drawer entry point.
        menu.clear();
        if (rewardsSource != null && rewardsSource == RewardsManager.RewardsEntryPoint.DRAWER) {
            MenuItem menuItem = menu.add(0, R.string.navigate_home, 0, LocaleHelper.getString(R.string.navigate_home));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 11 is the avatar permission request. When all permissions are granted, an
        // existing old install id is passed to crash reporting, analytics, the account, the push
        // registry and the promo manager, and then the gallery opens; a denial is only logged.
        if (requestCode == 11) {
            if (PermissionUtils.getInstance().hasAllPermissions(getContext(), AvatarController.PERMISSIONS)) {
                String id = InstalledIdManager.checkOldIdExisted();
                if (!TextUtils.isEmpty(id)) {
                    FirebaseCrashlytics.getInstance().setUserId(id);
                    AnalyticsEvents.setDeviceId(id);
                    AccountManager.setAutoLoginInstallId(id);
                    PushRegistry.uploadPushTokenAndRemoveTempInstallId(PurpleRainApp.getLastInstance(), id);
                    PromoOverlayManager.getInstance().registerTestTime();
                }
                avatarController.openGallery();
            } else {
                Logger.e(getClass().getSimpleName(), "permission denied");
            }
        }
    }

    @Override
    public void onResume() {
        // Because getItemPosition reports every page as gone, this refresh rebuilds both pages;
        // the deferred overlay is shown before super.onResume runs.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (pendingOverlay != null) {
            showRewardOverlay(pendingOverlay);
        }
        super.onResume();
    }

    /**
     * Builds each page from the FragmentInfo at its position: the page's class is instantiated
     * with that entry's arguments.
     */
    public static final class RewardPagerAdapter extends FragmentStatePagerAdapter {
        public final ArrayList<FragmentInfo> pageItems = new ArrayList<>();
        public FragmentActivity hostActivity = null;

        /**
         * As a result every notifyDataSetChanged call destroys the current pages and builds new
         * ones through getItem, so page state is not kept.
         */
        @Override
        public int getItemPosition(Object object) {
            // position none: pages are recreated on every data set change
            return -2;
        }

        public RewardPagerAdapter(FragmentManager fm, FragmentActivity activity) {
            super(fm);
            this.hostActivity = activity;
        }

        /**
         * @return the number of pages to show
         */
        @Override
        public int getCount() {
            if (pageItems != null) {
                return pageItems.size();
            }
            return 0;
        }

        /**
         * Return the {@link Fragment} to be displayed at {@code position}.
         * <p/>
         * <p>Here we get the page information stored for that position
         * and then try to instantiate a new {@link Fragment} instance and return it.</p>
         */
        @Override
        public Fragment getItem(int position) {
            // A bad position or a class that fails to instantiate yields an empty Fragment, so the
            // pager still gets a page.
            try {
                FragmentInfo info = pageItems.get(position);
                return Fragment.instantiate(hostActivity, info.fragmentClass.getName(), info.arguments);
            } catch (Exception e) {
                return new Fragment();
            }
        }

        /**
         * Return the title of the item at {@code position}, in upper case.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range: position 3 with two pages maps to 1, the earned
            // title.
            return pageItems.get(position % pageItems.size()).title.toUpperCase();
        }
    }
}
