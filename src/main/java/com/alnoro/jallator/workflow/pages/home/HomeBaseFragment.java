/*
 * Forms the base of the home screen. It attaches a banner, and for UK and US locales an app tray
 * view, beside its own view, and keeps both in step with the lifecycle. Each resume re-reads the
 * banner JSON and hides the tray, and the first pause after the tray exists records a tray event
 * with a roll result that is cached across calls. The background image is decoded into the shared
 * backgroundBitmap field with a sample size matched to the screen, and is retried at lower
 * resolution on failure; fitBackgroundToView then places that same bitmap. startSelectPhoto resets
 * several pieces of workflow state before opening the photo picker.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.core.ApiClient;

import app.springboard.EmptyJsonListener;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.view.AppTrayView;
import com.alnoro.jallator.workflow.pages.home.view.HomeBgImageView;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.alnoro.wrenda.commonlibrary.view.LiveText;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoParams;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

import app.common.AppUtils;
import app.common.PreferenceStore;

import app.core3.AppState;
import app.core3.AppPreferences;
import app.analytics.tracking.LocaleHelper;


import app.display.ScreenUtils;

import app.events.GalleryPageStateCleaner;

import java.util.HashMap;

import app.drawer.PickerFlowListener;
import app.drawer.TouchBlockingListener;


import app.garlevel.GarleVelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBaseFragment extends FBYBaseFragment
{
    /**
     * Created once in the static block and shared by every instance; startSelectPhoto hands it to
     * the picker.
     */
    public static PickerFlowListener pickerListener;
    public LiveText banner;
    public AppTrayView appTrayView;
    /**
     * Set by loadHomeBackground or decodeBackgroundSample and read by fitBackgroundToView, so the
     * load must run before the fit for anything to be drawn.
     */
    public Bitmap backgroundBitmap;
    /**
     * A value of 2 keeps the home banner hidden even when its data parses; any other value lets it
     * show.
     */
    public int bannerMode = 1;

    static
    {
        pickerListener = new PickerFlowListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is re-read on every resume, so changes to the stored banner appear when the
        // user comes back.
        this.refreshBanner();
        if (this.appTrayView != null) {
            this.appTrayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting dismissed before tracking makes the event fire at most once per tray instance,
        // however many pauses follow.
        if (this.appTrayView != null && !this.appTrayView.dismissed) {
            this.appTrayView.dismissed = true;
            HashMap extraParams = new HashMap<>();
            // The roll result is stored under "app_tray_realRollResult" the first time, so every
            // later report sends that same value instead of a new roll.
            String result = AppPreferences.instance().getString("app_tray_realRollResult", null);
            if (result == null) {
                result = AppTrayView.getRealRollResult();
                AppPreferences.instance().putString("app_tray_realRollResult", result);
                extraParams.put("real_roll_result", result);
            } else {
                extraParams.put("real_roll_result", result);
            }
            ApiClient.getsInstance().trackScreenEvent("app_tray", "home_view", extraParams, new EmptyJsonListener());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Only a StartActivity host is asked to merge data; other hosts get nothing extra on
        // start.
        if (getActivity() instanceof StartActivity) {
            ((StartActivity) getActivity()).requestMergeData(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The banner and tray are added to the view's parent rather than into the view, so they
        // become siblings of the fragment layout; the cast requires that parent to be a ViewGroup
        // at this point.
        ViewGroup rootView = (ViewGroup)view.getParent();
        android.view.ViewGroup.LayoutParams param = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        banner = new LiveText(getActivity(), null);
        banner.setLayoutParams(param);
        banner.setOnTouchListener(new TouchBlockingListener());
        rootView.addView(banner);

        // Outside UK and US locales appTrayView stays null, and onResume and onPause skip it.
        if (LocaleHelper.isUK() || LocaleHelper.isUS()) {
            appTrayView = new AppTrayView(view.getContext(), null);
            appTrayView.setVisibility(View.GONE);
            rootView.addView(appTrayView);
        }
    }

    /**
     * Reads "homeBanner" from the preference store. A missing value or a JSON parse error ends at
     * the hide step below, while a successful parse returns early after bannerMode chooses the
     * visibility.
     */
    public final void refreshBanner() {
        if (this.banner != null) {
            String bannerOnHomepage = PreferenceStore.instance().getString("homeBanner", null);
            JSONObject data = null;
            if (bannerOnHomepage != null) {
                try {
                    data = new JSONObject(bannerOnHomepage);
                    this.banner.setBanner(data, "emergency_banner", false);
                    if (this.bannerMode == 2) {
                        this.banner.setVisibility(View.GONE);
                    } else {
                        this.banner.setVisibility(View.VISIBLE);
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.banner.setVisibility(View.GONE);
        }
    }

    @Override
    public void release()
    {
    }

    /**
     * Every call in this class passes false.
     */
    public static int getHomeBgResId(boolean highQuality){
        return HomeBgImageView.BackgroundPicker.getBackgroundResource(highQuality);
    }

    /**
     * bounds must already hold outWidth and outHeight from a bounds-only decode, and the sample
     * size comes from comparing the screen's pixel count with the image's. Example: a 1080×1920
     * screen has 2,073,600 pixels; a 2000×3000 image has 6,000,000, a quarter of which is
     * 1,500,000. The screen count is larger, so the first branch applies and the sample is 1 at
     * high quality or 2 otherwise.
     */
    public final void decodeBackgroundSample(DisplayMetrics displayMetrics, BitmapFactory.Options bounds, boolean highQuality, int resourceId){
        try
        {
            int screenSize = displayMetrics.widthPixels * displayMetrics.heightPixels;
            int bitmapSize = bounds.outWidth * bounds.outHeight;
            if(screenSize > bitmapSize / 4)
            {
                bounds.inSampleSize = 1 * (highQuality ? 1 : 2);
                // The options are passed here too, so the sample size applies in this branch.
                backgroundBitmap = BitmapFactory.decodeResource(PurpleRainApp.getLastInstance().getResources(), resourceId, bounds);
            }
            else if(screenSize > bitmapSize / 16)
            {
                // Example: a 4000×6000 image (24,000,000 pixels) against the same screen fails the
                // quarter test (6,000,000) but passes the sixteenth test (1,500,000), so the
                // sample is 2, or 4 at low quality.
                bounds.inSampleSize = 2 * (highQuality ? 1 : 2);
                backgroundBitmap = BitmapFactory.decodeResource(PurpleRainApp.getLastInstance().getResources(), resourceId, bounds);
            }
            else
            {
                // Still larger images use sample 4, or 8 at low quality.
                bounds.inSampleSize = 4 * (highQuality ? 1 : 2);
                backgroundBitmap = BitmapFactory.decodeResource(PurpleRainApp.getLastInstance().getResources(), resourceId, bounds);
            }
        }
        catch(Exception e)
        {
            // A failure at high quality retries once with the sample doubled. A failure at low
            // quality ends here and leaves backgroundBitmap as it was.
            if(highQuality)
            {
                decodeBackgroundSample(displayMetrics, bounds, false, resourceId);
            }
        }
        catch(OutOfMemoryError oome)
        {
            // Requests garbage collection before the retry, to make room for the smaller decode.
            System.gc();
            if(highQuality)
            {
                decodeBackgroundSample(displayMetrics, bounds, false, resourceId);
            }
        }
    }

    /**
     * Each exception or out-of-memory error retries with the sample size doubled, e.g. 2, then 4,
     * then 8. The first decode that returns without throwing gives the result, which BitmapFactory
     * returns as null if the data cannot be decoded.
     */
    public final Bitmap decodeResourceSafely(int resourceId, int sampleSize)
    {
        Bitmap background = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            background = BitmapFactory.decodeResource(getResources(), resourceId, options);
        }
        catch(Exception e)
        {
            background = decodeResourceSafely(resourceId, sampleSize * 2);
        }
        catch(OutOfMemoryError oome)
        {
            System.gc();
            background = decodeResourceSafely(resourceId, sampleSize * 2);
        }
        return background;
    }

    public final void loadHomeBackground(LinearLayout bottomLayout, ImageView mBackgroundImageView){

        // Devices not flagged as possible tablets and measuring under 6 inches take the sampled
        // path; the other branches decode at full size first.
        double mInches = ((PurpleRainApp) AppState.getApplication()).getScreenDiagonal();
        DisplayMetrics displayMetrics = PurpleRainApp.getLastInstance().getResources().getDisplayMetrics();

        if (!ScreenUtils.isPossibleTabletDevice(PurpleRainApp.getLastInstance()) && !(mInches >= 6))
        {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            int backgroundResourceId = 0;
            // Ordinals 1 to 3 each pick the resource and a locale-specific height factor; any
            // other ordinal leaves backgroundResourceId at 0.
            switch(ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()).ordinal()){
                case 1:
                    backgroundResourceId = getHomeBgResId(false);
                    if (LocaleHelper.isDE() || LocaleHelper.isNL() || LocaleHelper.isPL() || LocaleHelper.isAT())
                        {
                            // The margin is the screen height minus its factor share, minus 40 dp.
                            // Example: with heightPixels 1920, 1920 × 0.92788464 ≈ 1781.5, which
                            // leaves 138 after truncation; if 40 dp is 120 pixels, the margin is
                            // 18. A result of 0 or less leaves the layout untouched, and
                            // bottomLayout's params must be RelativeLayout.LayoutParams for the
                            // cast.
                            int offset = (int)(displayMetrics.heightPixels - displayMetrics.heightPixels *0.92788464f) - AppUtils.dipToPixels(40);
                            if (offset > 0 && null != bottomLayout) {
                                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bottomLayout
                                        .getLayoutParams();
                                rlp.bottomMargin = offset;
                                bottomLayout.setLayoutParams(rlp);
                            }
                        }

                    break;
                case 2:
                    backgroundResourceId = getHomeBgResId(false);
                    if (LocaleHelper.isDE() || LocaleHelper.isAT())
                    {
                        int offset = (int)(displayMetrics.heightPixels - displayMetrics.heightPixels *0.9041916f) - AppUtils.dipToPixels(40);
                        if (offset > 0 && null != bottomLayout) {
                            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bottomLayout
                                    .getLayoutParams();
                            rlp.bottomMargin = offset;
                            bottomLayout.setLayoutParams(rlp);
                        }
                    }
                    break;
                case 3:
                    backgroundResourceId = getHomeBgResId(false);
                    if (LocaleHelper.isDE() || LocaleHelper.isNL() || LocaleHelper.isPL() || LocaleHelper.isAT())
                    {
                        int offset = (int)(displayMetrics.heightPixels - displayMetrics.heightPixels *0.8958333f) - AppUtils.dipToPixels(40);
                        if (offset > 0 && null != bottomLayout) {
                            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bottomLayout
                                    .getLayoutParams();
                            rlp.bottomMargin = offset;
                            bottomLayout.setLayoutParams(rlp);
                        }
                    }
                    break;
            }

            // With inJustDecodeBounds set, this decode only fills outWidth and outHeight. The flag
            // has to be cleared next, or the sampled decode would also return no pixels.
            BitmapFactory.decodeResource(PurpleRainApp.getLastInstance().getResources(), backgroundResourceId, bounds);
            bounds.inJustDecodeBounds = false;
            decodeBackgroundSample(displayMetrics, bounds, true, backgroundResourceId);
        }
        else if(ScreenUtils.getScreenRatio(AppState.getApplication()) == 1.3333334F)
        {
            int backgroundResourceId = getHomeBgResId(false);
            if (LocaleHelper.isDE() || LocaleHelper.isAT() || LocaleHelper.isNL())
                    {
                         int offset = (int)(displayMetrics.heightPixels - displayMetrics.heightPixels * 0.9140625f) - AppUtils.dipToPixels(40);
                         if( offset > 0 && null != bottomLayout)
                         {
                             RelativeLayout.LayoutParams rlp =(RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                             rlp.bottomMargin = offset;
                             bottomLayout.setLayoutParams(rlp);
                         }
                    }

            try {
                // A full-resolution decode is tried first, and only an out-of-memory error leads
                // to the sampled retry starting at 2.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResourceId);
            }catch(OutOfMemoryError e)
            {
                backgroundBitmap = decodeResourceSafely(backgroundResourceId,2);
            }
        }
        else
        {

            int backgroundResourceId = getHomeBgResId(false);
            if (LocaleHelper.isDE() || LocaleHelper.isAT() || LocaleHelper.isNL())
            {
                int offset = (int)(displayMetrics.heightPixels - displayMetrics.heightPixels * 0.8958333f) - AppUtils.dipToPixels(40);
                if( offset > 0 && null != bottomLayout)
                {
                    RelativeLayout.LayoutParams rlp =(RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                    rlp.bottomMargin = offset;
                    bottomLayout.setLayoutParams(rlp);
                }
            }
            try {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResourceId);
            }catch(OutOfMemoryError e)
            {
                backgroundBitmap = decodeResourceSafely(backgroundResourceId, 2);
            }

        }

        // A failed or null decode leaves the image view showing whatever it had before.
        if(backgroundBitmap != null)
        {
            mBackgroundImageView.setImageBitmap(backgroundBitmap);
        }
    }

    // Scales the bitmap to cover the view, centred horizontally and aligned to the bottom.
    public final void fitBackgroundToView(ImageView backgroundImageView, int vw, int vh)
    {
        if(null != backgroundBitmap && backgroundImageView != null)
        {
            // Compares aspect ratios to choose which side fills the view. Example: a 1080×1920
            // view (0.5625) with a 1500×2000 bitmap (0.75) takes the first branch, giving height
            // 1920, width 1440, scale 0.96, dx −180 and dy 0, so 180 pixels are cropped on each
            // side.
            float vr = (float)vw / vh;
            float bw = (float)backgroundBitmap.getWidth();
            float bh = (float)backgroundBitmap.getHeight();
            float br = bw / bh;
            float sw = 0;
            float sh = 0;
            if(vr < br)
            {
                sh = vh;
                sw = (float)vh * bw / bh;
            }
            else
            {
                sw = vw;
                sh = (float)vw * bh / bw;
            }

            // One scale factor for both axes keeps the bitmap's proportions. Because dy is vh
            // minus sh, the bottom edge stays pinned, and a scaled image taller than the view
            // loses only its top.
            float scale = sw / bw;
            float dx = (vw - sw) / 2.0F;
            float dy = vh - sh;
            Matrix tempMatrix = new Matrix();
            tempMatrix.reset();
            tempMatrix.postScale(scale, scale);
            tempMatrix.postTranslate(dx, dy);
            // ImageView applies this matrix only when its scale type is MATRIX.
            backgroundImageView.setImageMatrix(tempMatrix);
            backgroundImageView.setImageBitmap(backgroundBitmap);
        }
    }

    /**
     * Sets checkoutEnabled and, for a StartActivity, unregisters its promo overlay receiver. It
     * then resets the upsell workflow, GarleVel, the gallery state and the internal updater, and
     * all of these steps run before the picker is shown.
     */
    public static void startSelectPhoto(Activity activity)
    {
        StartActivity.checkoutEnabled = true;
        if(activity instanceof StartActivity) {
            ((StartActivity) activity).unRegisterPromoOverlayReceiver();
        }

        UpsellManager.getInstance().resetWorkflowMode();
        GarleVelHelper.getInstance().exitGarleVel(true);

        GalleryPageStateCleaner.clear();
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);

        SelectPhotoParams params = new SelectPhotoParams();
        // Recent photos are enabled, and the picker opens in select-photo mode for prints with the
        // shared static pickerListener.
        params.enableRecentPhoto = true;


        SelectPhotoPicker.showForPrints(activity, params, SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO, null, false, true, pickerListener);

    }
}
