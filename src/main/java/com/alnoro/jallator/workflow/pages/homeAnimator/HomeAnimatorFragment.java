/*
 * Base home-screen fragment that inflates a layout chosen by a subclass, looks up the shared views
 * and decides whether the promotional mode is active. It does that by matching the current
 * activity model's experiment id against the last stored one. Each view creation writes a
 * device-specific table of timings and ratios into McDealsHelper's static fields. The build*Params
 * methods combine that table with baseWidth and baseHeight to size and place the banner, card,
 * burst and badge images, and createFadeInAnimation uses it to stagger card fades. A local
 * broadcast receiver, registered in onCreate and unregistered in release, re-shows the
 * invite-and-earn button. onResume logs tracking events, requests the promo overlay and refreshes
 * the banner once after a price load.
 */
package com.alnoro.jallator.workflow.pages.homeAnimator;

import account.AccountManager;
import account.DialogClickHandler;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import view.animation.AnimatedView;
import view.animation.AnimatorHolder;
import view.animation.ViewAnimations;
import view.animation.ViewStateRegistry;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import mctype.McTypeProvider;
import app.core.ApiClient;
import app.core.PromoOverlayManager;
import app.display.ScreenUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import app.solnonia.HomeLayoutListener;
import app.solnonia.HomeTrackingListener;
import app.solnonia.ItemLeftMarginUpdater;
import app.solnonia.McDealsHelper;
import app.solnonia.HomeLayoutListener2;
import solnovik.McActivityRepository;
import solnovik.McMenuTracker;
import app.photoedit.PhotoEditState;
import app.common.PreferenceStore;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.HomeFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

public abstract class HomeAnimatorFragment extends HomeBaseFragment {
    public HomeAnimatorView animatorView;
    public View animatorShadowView;
    public ImageView homeView;
    public ImageView mcRibHomeImage;
    public ImageView placeholderImageA;
    public ImageView placeholderImageB;
    public ImageView placeholderImageC;
    public AnimatedView animatorD;
    public AnimatedView animatorE;
    public AnimatedView animatorF;
    public AnimatedView animatorG;
    public AnimatedView animatorH;
    public AnimatedView animatorI;
    public ImageView bannerImage;
    public ImageView burstImage;
    public ImageView canvasImage;
    public ImageView extraImage;
    public FrameLayout mainLayout;

    public LinearLayout earnBonusLayout;
    public FrameLayout mcRibHomeLayout;
    /**
     * Pixel basis for all six build*Params methods; while both are zero, each of those methods
     * yields zero sizes and margins.
     */
    public int baseWidth;
    public int baseHeight;

    public View rootView;

    public int defaultMode = 1;
    /**
     * Evaluated when the fragment object is constructed and again in onCreateView, so a
     * stored-experiment mismatch can trigger leaveUpsellMode on each evaluation.
     */
    public boolean mcInactive = !checkMcExperiment();

    public static final int NO_OFFSET = 0;

    /**
     * Returns true at once while PhotoEditState.priceLoaded is set. Otherwise it returns true only
     * when the activity model and its experiment id both exist and the id equals the stored
     * last_mcitem_experiment_id, ignoring case; for example, stored "ab" and model id "AB" match.
     * A differing id also leaves upsell mode, while a null model or null id returns false without
     * leaving it.
     */
    public static boolean checkMcExperiment() {
        boolean matched = false;

        if (PhotoEditState.getInstance().priceLoaded) {
            return true;
        }

        McActivityModel model = McActivityRepository.getInstance().getActivityModel(null);
        if (model != null && model.getExperimentId() != null) {
            String lastExperimentId = PreferenceStore.instance().getString("last_mcitem_experiment_id", "");
            if (model.getExperimentId().equalsIgnoreCase(lastExperimentId)) {
                matched = true;
            } else {
                UpsellManager.getInstance().leaveUpsellMode();
            }
        }
        return matched;
    }

    public abstract int getLayoutId();
    public abstract String getScreenTag();
    public abstract int getStepIndex();
    public abstract void setupViews();
    public abstract String getHomeSource();

    @Override
    public final void release() {
        // Drops the base-class bitmap reference and unregisters the receiver added in onCreate.
        // Both calls go through the application context's LocalBroadcastManager, so they reach the
        // same manager.
        if (backgroundBitmap != null) {
            backgroundBitmap = null;
        }
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().getApplicationContext()).unregisterReceiver(inviteBroadcastReceiver);
    }

    @Override
    public final void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // Registration lasts from onCreate until release, not only while the view exists, so
        // invite broadcasts arriving between view teardown and release still reach the receiver.
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().getApplicationContext()).registerReceiver(inviteBroadcastReceiver, new IntentFilter("action_show_invite_earn"));
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);

        // Recomputed on every view creation so defaultMode, set at the end of this method,
        // reflects the current price-load flag and stored experiment id.
        mcInactive = !checkMcExperiment();

        mainLayout = rootView.findViewById(R.id.main);
        mcRibHomeLayout = rootView.findViewById(R.id.mcrib_home);
        mcRibHomeImage = rootView.findViewById(R.id.mcrib_home_image);

        homeView = rootView.findViewById(R.id.home_view);
        animatorView = rootView.findViewById(R.id.animator_view);
        animatorShadowView = rootView.findViewById(R.id.animator_shadow_view);
        bannerImage = rootView.findViewById(R.id.img_banner);
        burstImage = rootView.findViewById(R.id.img_burst);
        canvasImage = rootView.findViewById(R.id.img_canvas);

        earnBonusLayout = rootView.findViewById(R.id.earn_bonus_layout);
        // Only earn_bonus_layout is used; the alternate invite layout is hidden when the subclass
        // layout has one.
        if (rootView.findViewById(R.id.earn_bonus_layout_b) != null) {
            rootView.findViewById(R.id.earn_bonus_layout_b).setVisibility(View.GONE);
        }

        // Runs after the shared views are looked up, so subclass code can use them, and before the
        // background loads into homeView.
        setupViews();

        loadHomeBackground(null, homeView);

        // Every subclass layout needs earn_bonus_layout, since the listener is set without a null
        // check.
        earnBonusLayout.setOnClickListener(inviteClickListener);

        // These values go into McDealsHelper's static fields, so they are shared by all instances
        // and rewritten on each view creation; dealsWidth below copies bannerWidth and so equals
        // 2000.
        int longDuration = (int) 2000.0F;

        McDealsHelper.baseWidth = longDuration;
        McDealsHelper.bannerWidth = longDuration;
        int shortDuration = (int) 1000.0F;
        McDealsHelper.bannerHeight = shortDuration;
        McDealsHelper.homeWidth = longDuration;
        McDealsHelper.homeHeight = shortDuration;
        McDealsHelper.cardWidth = shortDuration;
        McDealsHelper.burstSize = (int) 250.0F;
        McDealsHelper.cardHeight = shortDuration;
        McDealsHelper.dealsHeight = shortDuration;

        McDealsHelper.dealsWidth = McDealsHelper.bannerWidth;
        McDealsHelper.dealsDelay = (int) 500.0F;
        McDealsHelper.dealsPadding = (int) 100.0F;

        // Exactly one of three ratio tables is applied: phone 1x2, pad 3x4, or the last branch for
        // any other type. A build*Params call uses whichever table the most recent view creation
        // wrote.
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PHONE_1x2) {
            McDealsHelper.bannerAspect = 1.7932752F;
            McDealsHelper.cardAspect = 0.7861635F;
            McDealsHelper.badgeAspect = 0.9896907F;
            McDealsHelper.shadowRatio = 0.08F;
            McDealsHelper.overlayRatio = 0.66F;
            McDealsHelper.fadeRatio = 0.7F;
            McDealsHelper.fullScale = 1.0f;
            McDealsHelper.borderRatio = 0.06F;
            McDealsHelper.insetRatio = 0.21F;
            McDealsHelper.edgeRatio = 0.06F;
            McDealsHelper.cornerRatio = 0.61F;
            McDealsHelper.strokeRatio = 0.53F;
            McDealsHelper.zoomFactor = 2.0F;
            McDealsHelper.glowRatio = 0.32F;
            McDealsHelper.maskRatio = 0.65F;
            McDealsHelper.haloRatio = 0.32F;
            McDealsHelper.tintRatio = 0.2F;
            McDealsHelper.highlightRatio = 0.78F;
            McDealsHelper.dimRatio = 0.66F;
        }
        else if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PAD_3x4) {
            McDealsHelper.bannerAspect = 2.7876587F;
            McDealsHelper.cardAspect = 0.7861635F;
            McDealsHelper.badgeAspect = 0.9896907F;
            McDealsHelper.shadowRatio = 0.18F;
            McDealsHelper.overlayRatio = 0.67F;
            McDealsHelper.fadeRatio = 1.0F;
            McDealsHelper.fullScale = 1.0f;
            McDealsHelper.borderRatio = 0.0F;
            McDealsHelper.insetRatio = 0.09F;
            McDealsHelper.edgeRatio = 0.06F;
            McDealsHelper.cornerRatio = 0.58F;
            McDealsHelper.strokeRatio = 0.63F;
            McDealsHelper.zoomFactor = 2.5F;
            McDealsHelper.glowRatio = 0.24F;
            McDealsHelper.maskRatio = 0.68F;
            McDealsHelper.haloRatio = 0.25F;
            McDealsHelper.tintRatio = 0.16F;
            McDealsHelper.highlightRatio = 0.82F;
            McDealsHelper.dimRatio = 0.65F;
        }
        else {
            McDealsHelper.bannerAspect = 1.875F;
            McDealsHelper.cardAspect = 0.7861635F;
            McDealsHelper.badgeAspect = 0.9896907F;
            McDealsHelper.shadowRatio = 0.08F;
            McDealsHelper.overlayRatio = 0.63F;
            McDealsHelper.fadeRatio = 0.7F;
            McDealsHelper.fullScale = 1.0f;
            McDealsHelper.borderRatio = 0.0F;
            McDealsHelper.insetRatio = 0.22F;
            McDealsHelper.edgeRatio = 0.06F;
            McDealsHelper.cornerRatio = 0.585F;
            McDealsHelper.strokeRatio = 0.54F;
            McDealsHelper.zoomFactor = 2.1F;
            McDealsHelper.glowRatio = 0.28F;
            McDealsHelper.maskRatio = 0.65F;
            McDealsHelper.haloRatio = 0.35F;
            McDealsHelper.tintRatio = 0.2F;
            McDealsHelper.highlightRatio = 0.78F;
            McDealsHelper.dimRatio = 0.65F;
        }

        ImageView mcImage = this.mcRibHomeImage;
        ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance());
        mcImage.setImageResource(getHomeBgResId(true));

        // The registry is reached through getInstance, so clearing here drops entries left by any
        // earlier view before HomeLayoutListener2 is added.
        ViewStateRegistry.getInstance().viewStates.clear();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new HomeLayoutListener2(this));

        // The inactive case sets defaultMode to 2. Otherwise it is set back to the initial
        // value.
        if (mcInactive) {
            defaultMode = 2;
        } else {
            defaultMode = 1;
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Only a StartActivity host is handled; each of its two buttons is re-enabled if present.
        if(getActivity() instanceof StartActivity) {
            StartActivity activity = (StartActivity) getActivity();
            if (activity.welcomeDrawerButton != null) {
                activity.welcomeDrawerButton.setEnabled(true);
            }
            if(activity.beginButton!=null) {
                activity.beginButton.setEnabled(true);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen logs it again.
        ApiClient.getsInstance().trackScreenEvent("enter_screen", "home_view", null, new HomeTrackingListener());

        McMenuTracker.trackMcMenuHomeView(McTypeProvider.getMcType(), getHomeSource());
        McMenuTracker.ampTrackMcABHomeDisplayed(McTypeProvider.getMcType());
        McMenuTracker.ampTrackMcMenuHomeDisplayed();
        McMenuTracker.newTrackMcMenuHomeView();

        // The overlay is requested only in active mode and only while attached to an activity.
        if (!mcInactive && getActivity() != null) {
            PromoOverlayManager.getInstance().showWhenReady(getActivity());
        }

        if (McDealsHelper.isMcRibDeluxe()) {
            burstImage.setImageResource(McDealsHelper.getDeluxeBurstImageResID());
        }

        // A Handler created here uses the calling thread's looper, so refreshBanner runs after
        // onResume returns. Clearing the flag right away means later resumes skip the refresh and
        // checkMcExperiment no longer short-circuits to true on its account.
        if(PhotoEditState.getInstance().priceLoaded) {

            Handler handler = new Handler();
            handler.post(this::refreshBanner);
            PhotoEditState.getInstance().priceLoaded = false;
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver.OnGlobalLayoutListener listener = new HomeLayoutListener(this);
        // Added only when the layout has mcrib_home_image; layouts without it never register
        // HomeLayoutListener.
        if (mcRibHomeImage != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Casts the host to StartActivity, so a click under any other host fails at the cast.
     */
    public View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("WrongConstant")
        public final void onClick(View it) {
            HomeFragment.trackHomeInviteScreen("click_invite_and_earn", "home_view");
            StartActivity startActivity = (StartActivity) getActivity();
            // Logged-in users go straight to invite-and-earn; others get a sign-up prompt whose
            // positive button is handled by DialogClickHandler and whose negative button just
            // dismisses.
            if (AccountManager.hasLogin()) {
                startActivity.showInviteEarn("home");
            } else {
                AlertDialog dialog = new AlertDialog.Builder(startActivity).setTitle(R.string.INVITE_EARN_MESSAGE_TITLE).setMessage(R.string.INVITE_EARN_MESSAGE_BODY).setPositiveButton(R.string.TXT_SIGN_UP, new DialogClickHandler(2, HomeAnimatorFragment.this, startActivity)).setNegativeButton(R.string.TXT_NO_THANKS, null).create();
                dialog.show();
                // The message view is looked up after show(), when the dialog has built its
                // content; break strategy 0 is Android's simple strategy, which fills each line
                // greedily.
                TextView textView = dialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setBreakStrategy(0);
                }
            }
        }
    };

    public BroadcastReceiver inviteBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Repeats the invite setup from onCreateView, re-finding the layout in rootView and
            // hiding the alternate, then also makes the main layout visible and reattaches the
            // click listener.
            if (intent != null) {
                String showInviteAction = "action_show_invite_earn";
                String action = intent.getAction();
                if (action != null && action.equals(showInviteAction)) {
                    HomeAnimatorFragment home = HomeAnimatorFragment.this;
                    home.earnBonusLayout = home.rootView.findViewById(R.id.earn_bonus_layout);
                    if (HomeAnimatorFragment.this.rootView.findViewById(R.id.earn_bonus_layout_b) != null) {
                        HomeAnimatorFragment.this.rootView.findViewById(R.id.earn_bonus_layout_b).setVisibility(View.GONE);
                    }

                    View earnBonusLayout = HomeAnimatorFragment.this.earnBonusLayout;
                    if (earnBonusLayout != null) {
                        earnBonusLayout.setVisibility(View.VISIBLE);
                    }

                    HomeAnimatorFragment fragment = HomeAnimatorFragment.this;
                    fragment.earnBonusLayout.setOnClickListener(fragment.inviteClickListener);
                }
            }
        }
    };

    /**
     * Width is baseWidth times 1.0 and height follows bannerAspect. A wider card gets a negative
     * left margin of half the overflow and a narrower one a positive half of the gap, which
     * centers it. Example: baseWidth 1080 with the last table gives 1080 by 576 and margin 0.
     */
    public final FrameLayout.LayoutParams buildCenteredParams() {
        int cardWidth = (int) (baseWidth * 1.0f);
        int cardHeight = (int) (cardWidth / McDealsHelper.bannerAspect);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);

        int marginLeft = 0;
        int marginTop = 0;

        if (cardWidth > baseWidth) {
            marginLeft = baseWidth - cardWidth;
            marginLeft = -1 * Math.abs(marginLeft) / 2;
        }
        else if (cardWidth < baseWidth) {
            marginLeft = baseWidth - cardWidth;
            marginLeft = Math.abs(marginLeft) / 2;
        }

        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        return layoutParams;
    }

    /**
     * Widens the card by inset on each side and shifts it left by inset so it overhangs both edges
     * equally; a negative inset uses unscaled baseWidth instead. Example with the phone table and
     * baseWidth 1000: inset 60, width 1120, height 1424, left margin -60, top margin 0.21 times
     * baseHeight.
     */
    public final FrameLayout.LayoutParams buildRibParams() {
        int inset = (int) (McDealsHelper.borderRatio * baseWidth);
        int width = (int) (McDealsHelper.fullScale * baseWidth + inset * 2);
        if (inset < 0) {
            width = baseWidth + inset * 2;
        }
        int height = (int) (width / McDealsHelper.cardAspect);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

        layoutParams.leftMargin = inset * -1;
        layoutParams.topMargin = (int) (McDealsHelper.insetRatio * baseHeight);
        return layoutParams;
    }

    /**
     * Sizes a card widened by edge on both sides, then divides both dimensions by zoomFactor.
     * Example with the phone table and baseWidth 1000: edge 60 gives 1060 by 1348, which becomes
     * 530 by 674 after dividing by 2.0. The left margin is 530 minus 60, that is 470.
     */
    public final FrameLayout.LayoutParams buildMcRibParams() {
        int edge = (int) (McDealsHelper.edgeRatio * baseWidth);
        float imageWidth = edge * 2 + baseWidth;
        int imageHeight = (int) (imageWidth / McDealsHelper.cardAspect);
        float zoom = McDealsHelper.zoomFactor;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (imageWidth / zoom), (int) (imageHeight / zoom));
        layoutParams.leftMargin = (int) (McDealsHelper.strokeRatio * baseWidth + edge * -1);
        layoutParams.topMargin = (int) (McDealsHelper.cornerRatio * baseHeight);
        return layoutParams;
    }

    /**
     * Width scales by fadeRatio, but height comes from the unscaled baseWidth over bannerAspect,
     * and the image is pulled left by shadowRatio. Example with the last table and baseWidth 1000:
     * 700 by 533, left margin -80, top margin 0.63 times baseHeight.
     */
    public final FrameLayout.LayoutParams buildBurstParams() {
        float shadowRatio = McDealsHelper.shadowRatio;
        int width = baseWidth;
        int imageWidth = (int) (McDealsHelper.fadeRatio * width);
        int imageHeight = (int) (width / McDealsHelper.bannerAspect);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.leftMargin = (int) (shadowRatio * width) * -1;
        layoutParams.topMargin = (int) (McDealsHelper.overlayRatio * baseHeight);
        return layoutParams;
    }

    /**
     * A badge sized from tintRatio with height from badgeAspect, positioned from highlightRatio
     * and dimRatio. Example with the last table and baseWidth 1000: 200 by 202.
     */
    public final FrameLayout.LayoutParams buildBannerParams() {
        int width = (int)(McDealsHelper.tintRatio * baseWidth);
        int height = (int)(width / McDealsHelper.badgeAspect);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = (int)(McDealsHelper.highlightRatio * baseWidth);
        layoutParams.topMargin = (int)(McDealsHelper.dimRatio * baseHeight);
        return layoutParams;
    }

    /**
     * Same shape as buildBannerParams but driven by glowRatio, maskRatio and haloRatio. Example
     * with the last table and baseWidth 1000: 280 by 282, left margin 650.
     */
    public final FrameLayout.LayoutParams buildCanvasParams() {
        int width = (int)(McDealsHelper.glowRatio * baseWidth);
        int height = (int)(width / McDealsHelper.badgeAspect);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = (int)(McDealsHelper.maskRatio * baseWidth);
        layoutParams.topMargin = (int)(McDealsHelper.haloRatio * baseHeight);
        return layoutParams;
    }

    /**
     * Gives each card its own AnimatorSet, holding the animator that ViewAnimations.customAnimate
     * builds from dealsDelay, a 0-to-1 range and a margin updater bound to this image; the set is
     * returned in a new AnimatorHolder.
     */
    public final AnimatorHolder createFadeInAnimation(int cardIndex, ImageView imageView) {
        AnimatorHolder animatorHolder = new AnimatorHolder();
        AnimatorSet animatorSet = new AnimatorSet();
        ItemLeftMarginUpdater updateListener = new ItemLeftMarginUpdater(this, imageView);

        AnimatorSet.Builder builder = animatorSet.play(ViewAnimations.customAnimate(imageView, McDealsHelper.dealsDelay, 0.0f, 1.0f, updateListener));
        // each item starts one padding step after the previous one
        int totalDuration = cardIndex * McDealsHelper.dealsPadding + McDealsHelper.cardWidth;
        builder.after(totalDuration);

        // The card becomes visible as its fade-in starts.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageView.setVisibility(View.VISIBLE);
            }
        });

        animatorHolder.animatorSet = animatorSet;
        return animatorHolder;
    }

}
