/*
 * Runs once the root view has a real measured size. It stores that size in the fragment, lays out
 * the home views and builds a chain of AnimatedView entries labelled D, F, E, G, optionally H and
 * four strips, and I. Each entry gets an AnimatorSet, and some also get an end layout, and is
 * added to the shared ViewStateRegistry. The update listeners read the fragment's baseWidth and
 * baseHeight, so they depend on this setup running first. At the end, an inactive fragment starts
 * the registered sets, while an active one skips animation and applies the end layouts directly.
 */
package app.solnonia;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import app.common.PreferenceStore;
import app.display.ScreenUtils;
import solnovik.McActivityRepository;
import view.animation.AnimatedView;
import view.animation.AnimatorHolder;
import view.animation.ViewAnimations;
import view.animation.ViewStateRegistry;

/**
 * Global layout listener that fills in the HomeAnimatorFragment's size fields and wires its
 * animations; it writes most of its results straight into the fragment's public fields.
 */
public final class HomeLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HomeAnimatorFragment fragment;

    public HomeLayoutListener2(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onGlobalLayout() {
        // The root view's measured size becomes the base for every ratio below and for the update
        // listeners created here.
        fragment.baseWidth = fragment.rootView.getMeasuredWidth();
        fragment.baseHeight = fragment.rootView.getMeasuredHeight();

        // Early layout passes can report zero, so the listener stays registered until both sizes
        // are positive and then removes itself, which keeps the setup below to a single run.
        if (fragment.baseWidth > 0 && fragment.baseHeight > 0) {
            fragment.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            fragment.fitBackgroundToView(fragment.homeView, fragment.baseWidth, fragment.baseHeight);

            // fragment.mcRibHomeLayout/imageview size
            ViewGroup.LayoutParams v = fragment.mcRibHomeLayout.getLayoutParams();
            ((FrameLayout.LayoutParams)v).width = fragment.baseWidth;
            ((FrameLayout.LayoutParams)v).height = (int)(fragment.baseHeight * 0.64f);
            // The layout spans the full width and 64% of the height; with baseHeight 1000 its
            // height is 640.
            fragment.mcRibHomeLayout.setLayoutParams(v);

            ImageView mcRibHomeImage = fragment.mcRibHomeImage;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)v;

            // The drawable must be set on the image, since its intrinsic size drives the fitting
            // below.
            float viewWidth = params.width;
            float viewHeight = params.height;
            float imageWidth = mcRibHomeImage.getDrawable().getIntrinsicWidth();
            float imageHeight = mcRibHomeImage.getDrawable().getIntrinsicHeight();
            float initWidth;
            float initHeight;
            // The image is scaled uniformly until it covers the view on both axes. With a 1080x640
            // view and a 500x500 image, the view ratio 1.69 exceeds the image ratio 1, so the
            // width wins: the scale is 2.16 and the scaled size is 1080x1080.
            if ((viewWidth / viewHeight) < (imageWidth / imageHeight)) {
                // Target is more vertical than the source, so we take all the vertical space
                initHeight = viewHeight;
                initWidth = viewHeight * imageWidth / imageHeight;
            } else {
                // Target is more horizontal than the source, so we take all the horizontal space
                initWidth = viewWidth;
                initHeight = viewWidth * imageHeight / imageWidth;
            }
            // In that example translateX is 0 and translateY is 640 - 1080 = -440, so the image is
            // centred horizontally, aligned to the bottom edge, and any overflow is cut from the
            // top.
            float initScale = initWidth / imageWidth;
            float initTranslateX = (viewWidth - initWidth) / 2;
            float initTranslateY = viewHeight - initHeight;
            Matrix matrix = new Matrix();
            matrix.reset();
            // Scaling is posted before translation, so the offsets are in view pixels rather than
            // being scaled again.
            matrix.postScale(initScale, initScale);
            matrix.postTranslate(initTranslateX, initTranslateY);
            mcRibHomeImage.setImageMatrix(matrix);

            // D - animation
            fragment.animatorD = new AnimatedView(fragment.homeView);

            AnimatorHolder holderD = new AnimatorHolder();
            AnimatorSet animatorSetD = new AnimatorSet();
            // homeView collapse
            animatorSetD.play(ViewAnimations.customAnimate(fragment.homeView, McDealsHelper.bannerWidth, 0.0f, 1.0f, new FragmentHeightUpdater(fragment)));

            holderD.animatorSet = animatorSetD;
            fragment.animatorD.animators = holderD;
            // Only registered entries are started or laid out by the loops at the end of this
            // method.
            ViewStateRegistry.getInstance().addViewState(fragment.animatorD);

            // F - animation
            fragment.animatorShadowView.setBackgroundResource(fragment.getStepIndex());
            fragment.animatorF = new AnimatedView(fragment.animatorShadowView);

            AnimatorHolder holderF = new AnimatorHolder();
            AnimatorSet animatorSetF = new AnimatorSet();
            // animatorShadowView margin
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(McDealsHelper.baseWidth);
            valueAnimator.addUpdateListener(new BottomMarginUpdater(fragment));

            // F is played with no delay, so it runs alongside D when both sets are started
            // together.
            animatorSetF.play(valueAnimator);

            holderF.animatorSet = animatorSetF;
            fragment.animatorF.animators = holderF;
            ViewStateRegistry.getInstance().addViewState(fragment.animatorF);

            // E - animation
            fragment.animatorView.applyBackgroundResource(fragment.getStepIndex());
            fragment.animatorE = new AnimatedView(fragment.animatorView);

            AnimatorHolder holderE = new AnimatorHolder();
            AnimatorSet animatorSetE = new AnimatorSet();
            // animatorView height
            Animator ani = ViewAnimations.customAnimate(fragment.animatorView, McDealsHelper.bannerHeight, 0.0f, 1.0f, new TopMarginUpdater(fragment));
            ani.addListener(new VisibilityAnimatorListener(fragment));
            // after(long) delays E by McDealsHelper.homeWidth milliseconds within its own set.
            animatorSetE.play(ani).after(McDealsHelper.homeWidth);

            holderE.animatorSet = animatorSetE;
            fragment.animatorE.animators = holderE;

            // This end layout equals TopMarginUpdater's result at fraction 1. With baseHeight 1000
            // the top is 5 + 640 = 645 and the height is (int)(1000 - 645) + 1 = 356, so the
            // skipped animation lands in the same place.
            FrameLayout.LayoutParams endParams = new FrameLayout.LayoutParams(fragment.baseWidth, (int) (fragment.baseHeight - ((fragment.baseHeight * 0.005f) + (fragment.baseHeight * 0.64f))) + 1);
            endParams.topMargin = (int)(fragment.baseHeight * 0.005f + (0.64f * fragment.baseHeight));
            fragment.animatorE.layoutParams = endParams;
            ViewStateRegistry.getInstance().addViewState(fragment.animatorE);

            // The banner starts from the centred layout, which is also the start point that the G
            // offsets below are measured from.
            fragment.bannerImage.setLayoutParams(fragment.buildCenteredParams());

            // G - animation
            fragment.animatorG = new AnimatedView(fragment.bannerImage);

            AnimatorHolder holderG = new AnimatorHolder();
            AnimatorSet animatorSetG = new AnimatorSet();
            // In the deluxe case, G fades the banner's image alpha in from 0 to 255 after
            // McDealsHelper.cardWidth milliseconds. After McDealsHelper.homeWidth milliseconds it
            // scales, moves and fades it out together. The other case runs HomeViewsShowListener,
            // then scales and moves without fading, after McDealsHelper.dealsWidth milliseconds.
            if(McDealsHelper.isMcRibDeluxe()) {
                Animator fadeIn = ViewAnimations.customAnimate(fragment.bannerImage, McDealsHelper.homeHeight, 0.0f, 255.0f, new ImageAlphaUpdater(fragment));
                animatorSetG.play(fadeIn).after(McDealsHelper.cardWidth);

                // move and scale the banner to its end layout, fading it out
                FrameLayout.LayoutParams burstParams = fragment.buildBurstParams();
                FrameLayout.LayoutParams logoParams = fragment.buildCenteredParams();
                // The end width over the start width gives the scale target; for example, a burst
                // width of 300 against a centred width of 600 gives 0.5.
                float scaleX = burstParams.width / (float)logoParams.width;
                // The X and Y offsets come from comparing the centred start layout with the burst
                // end layout.
                ViewAnimations.TranslateParams translateParams = ViewAnimations.getAnimatorTranslateParam(logoParams, burstParams);
                ValueAnimator alpha = ViewAnimations.alpha(fragment.bannerImage, McDealsHelper.dealsHeight, 1.0f, 0.0f, null);
                ValueAnimator scale = ViewAnimations.scale(fragment.bannerImage, McDealsHelper.dealsHeight, 1.0f, scaleX, null);
                ValueAnimator moveX = ViewAnimations.translateX(fragment.bannerImage, McDealsHelper.dealsHeight, 0.0f, translateParams.offsetX, null);
                ValueAnimator moveY = ViewAnimations.translateY(fragment.bannerImage, McDealsHelper.dealsHeight, 0.0f, translateParams.offsetY, null);
                // with() chains these four animators so they start together at the same delay.
                animatorSetG.play(scale).with(alpha).with(moveX).with(moveY).after(McDealsHelper.homeWidth);
                // The listener is attached to the whole G set rather than to a single animator.
                animatorSetG.addListener(new BannerAnimatorListener(fragment));
            } else {
                animatorSetG.play(ViewAnimations.customAnimate(fragment.bannerImage, McDealsHelper.homeHeight, 0.0f, 255.0f, new HomeViewsShowListener(fragment))).after(McDealsHelper.cardWidth);

                // move and scale the banner to its end layout
                FrameLayout.LayoutParams burstParams = fragment.buildBurstParams();
                FrameLayout.LayoutParams logoParams = fragment.buildCenteredParams();
                float scaleX = burstParams.width / (float)logoParams.width;
                ViewAnimations.TranslateParams translateParams = ViewAnimations.getAnimatorTranslateParam(logoParams, burstParams);
                ValueAnimator scale = ViewAnimations.scale(fragment.bannerImage, McDealsHelper.dealsHeight, 1.0f, scaleX, null);
                ValueAnimator moveX = ViewAnimations.translateX(fragment.bannerImage, McDealsHelper.dealsHeight, 0.0f, translateParams.offsetX, null);
                ValueAnimator moveY = ViewAnimations.translateY(fragment.bannerImage, McDealsHelper.dealsHeight, 0.0f, translateParams.offsetY, null);
                animatorSetG.play(scale).with(moveX).with(moveY).after(McDealsHelper.dealsWidth);
            }

            holderG.animatorSet = animatorSetG;
            fragment.animatorG.animators = holderG;

            // end layout, applied directly when not animating
            fragment.animatorG.layoutParams = fragment.buildBurstParams();
            ViewStateRegistry.getInstance().addViewState(fragment.animatorG);

            // Only defaultMode 1 builds the H section: the four strip images and the burst
            // animation. Otherwise fragment.animatorH stays as it was before this method ran.
            if(fragment.defaultMode == 1) {
                // H - animation
                try {
                    if (!McDealsHelper.isMcRibDeluxe()) {
                        // The four strips are stored, in order, in extraImage, placeholderImageA,
                        // placeholderImageB and placeholderImageC.
                        for (int nCount = 0; nCount < 4; ++nCount) {
                            ImageView mImage = new ImageView(fragment.getContext());
                            mImage.setId(View.generateViewId());

                            AnimatedView lastView = new AnimatedView(mImage);

                            if (nCount == 0) {
                                fragment.extraImage = mImage;
                            } else if (nCount == 1) {
                                fragment.placeholderImageA = mImage;
                            } else if (nCount == 2) {
                                fragment.placeholderImageB = mImage;
                            } else if (nCount == 3) {
                                fragment.placeholderImageC = mImage;
                            }

                            mImage.setBackgroundResource(fragment.getStepIndex());
                            ImageView mImageFin = mImage;
                            ViewGroup mMainLayout = fragment.mainLayout;

                            float heightRatio = 0.0f;
                            float topRatio = 0.0f;
                            // The strips split one box of banner aspect into stacked bands of 40%,
                            // 20%, 20% and 20% of its height, each starting where the previous one
                            // ends.
                            if (nCount == 0) {
                                heightRatio = 0.4f;
                                topRatio = 0.0f;
                            } else if (nCount == 1) {
                                heightRatio = 0.2f;
                                topRatio = 0.4f;
                            } else if (nCount == 2) {
                                heightRatio = 0.2f;
                                topRatio = 0.6f;
                            } else if (nCount == 3) {
                                heightRatio = 0.2f;
                                topRatio = 0.8f;
                            }

                            float widthRatio = 1.0f;
                            int itemWidth = (int) (fragment.baseWidth * widthRatio);
                            // For example, with baseWidth 1080 and a bannerAspect of 1.5 the box
                            // is 720 tall. Strip 0 is 288 high at top 0, and strip 1 is 144 high
                            // at top 0.4 * 1080 / 1.5 = 288.
                            float itemHeight = itemWidth * 1.0f / McDealsHelper.bannerAspect;
                            int itemHeightA = (int) (itemHeight * heightRatio);
                            FrameLayout.LayoutParams stripParams = new FrameLayout.LayoutParams(itemWidth, itemHeightA);
                            float initMarginLeft = 0.0f;
                            float initMarginTop = 0.0f;
                            // widthRatio is 1, so itemWidth equals baseWidth and the left margin
                            // is 0. The other branches would centre a strip that is wider or
                            // narrower than the base width.
                            if (itemWidth > fragment.baseWidth) {
                                initMarginLeft = Math.abs(itemWidth - fragment.baseWidth) * -1 / 2.0f;
                            } else if (itemWidth < fragment.baseWidth) {
                                initMarginLeft = Math.abs(itemWidth - fragment.baseWidth) / 2.0f;
                            } else {
                                initMarginLeft = 0.0f;
                            }
                            initMarginTop = topRatio * (float) itemWidth / McDealsHelper.bannerAspect;
                            stripParams.leftMargin = (int) initMarginLeft;
                            stripParams.topMargin = (int) initMarginTop;

                            // Each strip is added hidden to mainLayout. Its index selects the
                            // fade-in that createFadeInAnimation builds for it.
                            mMainLayout.addView(mImageFin, stripParams);
                            mImage.setVisibility(View.GONE);
                            lastView.animators = fragment.createFadeInAnimation(nCount, mImage);

                            ViewStateRegistry.getInstance().addViewState(lastView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // if mcrib, burst adjust
                if(McDealsHelper.isMcRibDeluxe()) {
                    // In the deluxe case the burst image is swapped for the resource that
                    // McDealsHelper supplies.
                    int imageID = McDealsHelper.getDeluxeBurstImageResID();
                    fragment.burstImage.setImageResource(imageID);
                }

                // move burst
                fragment.burstImage.setLayoutParams(fragment.buildCanvasParams());
                fragment.burstImage.bringToFront();

                fragment.animatorH = new AnimatedView(fragment.burstImage);

                AnimatorHolder holderH = new AnimatorHolder();
                AnimatorSet animatorSetH = new AnimatorSet();
                Animator scaleUp = ViewAnimations.customAnimate(fragment.bannerImage, McDealsHelper.burstSize, 0.0f, 1.0f, new ScaleUpdateListener(fragment));
                // The ScaleUpdateListener animation is delayed by McDealsHelper.cardHeight
                // milliseconds within H.
                animatorSetH.play(scaleUp).after(McDealsHelper.cardHeight);

                    // move and scale the burst to its end layout
                    FrameLayout.LayoutParams bannerParams = fragment.buildBannerParams();
                    FrameLayout.LayoutParams canvasParams = fragment.buildCanvasParams();
                    // H scales and moves the burst from the canvas layout to the banner layout,
                    // after McDealsHelper.dealsWidth milliseconds.
                    float scaleH = bannerParams.width / (float)canvasParams.width;
                    ViewAnimations.TranslateParams translateH = ViewAnimations.getAnimatorTranslateParam(canvasParams, bannerParams);
                    ValueAnimator scaleAnimH = ViewAnimations.scale(fragment.burstImage, McDealsHelper.dealsHeight, 1.0f, scaleH, null);
                    ValueAnimator moveXH = ViewAnimations.translateX(fragment.burstImage, McDealsHelper.dealsHeight, 0.0f, translateH.offsetX, null);
                    ValueAnimator moveYH = ViewAnimations.translateY(fragment.burstImage, McDealsHelper.dealsHeight, 0.0f, translateH.offsetY, null);
                    animatorSetH.play(scaleAnimH).with(moveXH).with(moveYH).after(McDealsHelper.dealsWidth);

                holderH.animatorSet = animatorSetH;
                fragment.animatorH.animators = holderH;
                // The banner layout is the burst's end position when animation is skipped.
                fragment.animatorH.layoutParams = fragment.buildBannerParams();ViewStateRegistry.getInstance().addViewState(fragment.animatorH);

            }

            // canvas layout change
            fragment.canvasImage.setLayoutParams(fragment.buildRibParams());
            // I- animation
            fragment.animatorI = new AnimatedView(fragment.canvasImage);

            AnimatorHolder holderI = new AnimatorHolder();
            AnimatorSet animatorSetI = new AnimatorSet();
            // move and scale the canvas to its end layout
            FrameLayout.LayoutParams mcRibParams = fragment.buildMcRibParams();
            FrameLayout.LayoutParams ribParams = fragment.buildRibParams();
            float scaleIValue = mcRibParams.width / (float)ribParams.width;
            ViewAnimations.TranslateParams translateI = ViewAnimations.getAnimatorTranslateParam(ribParams, mcRibParams);
            ValueAnimator scaleI = ViewAnimations.scale(fragment.canvasImage, McDealsHelper.dealsHeight, 1.0f, scaleIValue, null);
            ValueAnimator moveXI = ViewAnimations.translateX(fragment.canvasImage, McDealsHelper.dealsHeight, 0.0f, translateI.offsetX, null);
            ValueAnimator moveYI = ViewAnimations.translateY(fragment.canvasImage, McDealsHelper.dealsHeight, 0.0f, translateI.offsetY, null);
            animatorSetI.play(scaleI).with(moveXI).with(moveYI).after(McDealsHelper.dealsWidth);
            animatorSetI.addListener(new AnimationEndListener(fragment));

            holderI.animatorSet = animatorSetI;
            fragment.animatorI.animators = holderI;

            // end layout, applied directly when not animating
            fragment.animatorI.layoutParams = fragment.buildMcRibParams();ViewStateRegistry.getInstance().addViewState(fragment.animatorI);

            // When the fragment is inactive, the controls are disabled during animation and the
            // registered sets are started. The cast assumes the host activity is a StartActivity.
            if(fragment.mcInactive) {
                if (fragment.getActivity() != null) {
                    StartActivity startActivity = (StartActivity) fragment.getActivity();
                    if (startActivity.welcomeDrawerButton != null) {
                        startActivity.welcomeDrawerButton.setEnabled(false);
                    }
                    if (startActivity.beginButton != null) {
                        startActivity.beginButton.setEnabled(false);
                    }
                }
                fragment.earnBonusLayout.setEnabled(false);
                fragment.mcRibHomeLayout.setEnabled(false);
                fragment.animatorView.setEnabled(false);

                ViewStateRegistry registry = ViewStateRegistry.getInstance();
                if (registry.viewStates != null && !registry.viewStates.isEmpty()) {
                    // The loop starts only entries that have a view, a holder and an animator set.
                    // Entries already in the registry are started as well as those added here.
                    for(int nCount=0; nCount<registry.viewStates.size(); ++nCount) {
                        AnimatedView animatedView = registry.viewStates.get(nCount);
                        if (animatedView.view != null && animatedView.animators != null && animatedView.animators.animatorSet != null) {
                            animatedView.animators.animatorSet.start();
                        }
                    }
                }

                // When the activity model has an experiment id, the id is saved under
                // "last_mcitem_experiment_id" in PreferenceStore.
                McActivityModel mcActivityModel = McActivityRepository.getInstance().getActivityModel(null);

                if(mcActivityModel != null && mcActivityModel.getExperimentId() != null && mcActivityModel.getExperimentId() != null) {
                    PreferenceStore.instance().putString("last_mcitem_experiment_id", mcActivityModel.getExperimentId());
                }

            } else {
                // When the fragment is active, nothing animates. The pending deep-link flag is
                // cleared, the final views are shown, and each entry's end layout is applied.
                DeepLinkManager.mcribCanvasPending = false;
                fragment.mcRibHomeLayout.setVisibility(View.VISIBLE);
                fragment.animatorView.setVisibility(View.VISIBLE);
                fragment.bannerImage.setVisibility(View.VISIBLE);

                // The deluxe banner drawable depends on device type (PHONE_1x2, PAD_3x4 or any
                // other) and on whether a partner banner is used, giving six possible images.
                if(McDealsHelper.isMcRibDeluxe()) {
                    if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PHONE_1x2) {
                        if (McActivityRepository.getInstance().usesPartnerBanner()) {
                            fragment.bannerImage.setImageResource(R.drawable.mcrib_tmobile_banner_s8);
                        } else {
                            fragment.bannerImage.setImageResource(R.drawable.mcrib_deluxe_banner_s8_final);
                        }
                    } else if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PAD_3x4) {
                        if (McActivityRepository.getInstance().usesPartnerBanner()) {
                            fragment.bannerImage.setImageResource(R.drawable.mcrib_tmobile_banner_pad);
                        } else {
                            fragment.bannerImage.setImageResource(R.drawable.mcrib_deluxe_banner_pad_final);
                        }
                    } else {
                        if (McActivityRepository.getInstance().usesPartnerBanner()) {
                            fragment.bannerImage.setImageResource(R.drawable.mcrib_tmobile_banner);
                        } else {
                            fragment.bannerImage.setImageResource(R.drawable.mcrib_deluxe_banner_final);
                        }
                    }
                }

                // The burst is shown only when defaultMode is 1, because only that mode set it up
                // above.
                if(fragment.defaultMode == 1) {
                    fragment.burstImage.setVisibility(View.VISIBLE);
                }
                fragment.canvasImage.setVisibility(View.VISIBLE);
                // homeView and the shadow view are hidden, matching what
                // VisibilityAnimatorListener would have done when E started.
                fragment.homeView.setVisibility(View.GONE);
                fragment.animatorShadowView.setVisibility(View.GONE);

                ViewStateRegistry registry = ViewStateRegistry.getInstance();
                if (registry.viewStates != null && !registry.viewStates.isEmpty()) {
                    for(int nCount=0; nCount<registry.viewStates.size(); ++nCount) {
                        AnimatedView animatedView = registry.viewStates.get(nCount);
                        // Entries with no layoutParams, such as D, F and the strips, keep their
                        // current layout.
                        if (animatedView.view != null && animatedView.layoutParams != null) {
                            animatedView.view.setLayoutParams(animatedView.layoutParams);
                        }
                    }
                }

                // The menu click listener is attached only in this non-animated path.
                fragment.mcRibHomeLayout.setOnClickListener(new McMenuClickListener(fragment));
            }
        }

    }
}
