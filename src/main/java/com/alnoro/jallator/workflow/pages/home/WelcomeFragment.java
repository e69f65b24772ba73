/*
 * Fills the welcome screen with a background bitmap scaled to cover the root layout, then places
 * action buttons over it with sizes worked out from the root height. The factory keeps the bitmap,
 * context and layout type in fields rather than the argument Bundle, and it sets layout type 4.
 * Sizes are unknown while the view is built, so onCreateView registers a one-shot global-layout
 * listener that does all scaling and placement after the first layout pass. Type 4 shows a
 * continue button and a product-info button; type 3 shows a website block with one button.
 * onDestroy recycles the bitmap.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SessionManager2;
import app.analytics4.CaptionAlignConsumer;
import app.common.AppUtils;
import app.display.ScreenUtils;
import app.drawer.MoreInfoOverlay;
import app.strings.MessageStrings;
import app.welcome.WelcomeResource;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

public class WelcomeFragment extends FBYBaseFragment {

    /**
     * Only its drawableId reaches the argument Bundle; the whole reference is kept here.
     */
    public WelcomeResource.DrawableRef welcomeItem;
    public int layoutType;
    public Bitmap backgroundBitmap;
    /**
     * Context given to the factory, used by the network check in the product-info click handler.
     */
    public Context context;

    public WelcomeFragment() {
        // Required empty public constructor
    }

    /**
     * From here the fragment owns the bitmap: onDestroy recycles it, so the caller must not draw
     * it afterwards. A null bitmap leaves the field null, and the listener then lays out nothing.
     */
    public static WelcomeFragment newInstacne(Context context, WelcomeResource.DrawableRef resId, Bitmap backgroundBitmap){
        WelcomeFragment frag = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("BackgroundResourceID", resId.drawableId);
        args.putString("shownButton", "BEGIN_PRODUCTINFO");
        frag.setArguments(args);
        frag.context = context;
        if(null != backgroundBitmap){
            frag.backgroundBitmap = backgroundBitmap;
        }
        frag.layoutType = 4;
        frag.welcomeItem = resId;
        return frag;

    }

    @Override
    public void release() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout;
        layout = inflater.inflate(R.layout.welcome_imageview, container, false);

        // The app language is put back each time this view is built.
        SessionManager2.sharedManager().applyLocale();
        final ImageView detailView = layout.findViewById(R.id.welcome_webview_detail);

        if (detailView != null) {
            // The try guards only the width read and the listener registration; the listener body
            // runs later, outside it.
            try {
                // Screen width, read now for the continue button width; other sizes use the root
                // layout's size instead.
                int widthPixels = getActivity().getResources().getDisplayMetrics().widthPixels;
                final RelativeLayout parenLayout = layout.findViewById(R.id.root_layout);
                if(parenLayout != null){
                    // Root width and height are zero until the first layout pass, so the work
                    // waits for onGlobalLayout.
                    parenLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {
                                    // Removed first so the block runs once; later passes,
                                    // including those caused by the setLayoutParams calls below,
                                    // do not re-enter.
                                    parenLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    if(null == backgroundBitmap){
                                        return;
                                    }
                                    float w = parenLayout.getWidth();
                                    float h = parenLayout.getHeight();
                                    float tw = backgroundBitmap.getWidth();
                                    float th = backgroundBitmap.getHeight();
                                    float ow, oh;
                                    int type;
                                    // The bitmap is scaled to cover the root. If the root is
                                    // relatively narrower, height is matched (type 0) and the
                                    // sides overflow; otherwise width is matched (type 1) and the
                                    // bottom overflows. Example: root 1080x1800 and bitmap
                                    // 1000x1700 give 0.6 > 0.588, so type 1, ow 1080, oh 1836.
                                    if (w / h <= tw / th) {
                                        ow = h * tw / th;
                                        oh = h;
                                        type = 0;
                                    } else {
                                        ow = w;
                                        oh = w * th / tw;
                                        type = 1;
                                    }
                                    // One factor for both axes keeps the aspect ratio; the example
                                    // gives 1.08.
                                    float scale = ow / tw;
                                    Matrix matrix = new Matrix();
                                    matrix.reset();
                                    matrix.postScale(scale, scale);
                                    // Zero for type 0, negative for type 1 (1800 - 1836 = -36 in
                                    // the example); later margins add it to move items down by the
                                    // cropped amount.
                                    float topOffset = h -oh;
                                    // For type 1 leftOffset is 0 and there is no vertical shift,
                                    // so the picture is top-aligned with its bottom cropped; type
                                    // 0 centres it with a negative leftOffset.
                                    if(type != 0) {
                                        float leftOffset = (w - ow) / 2;
                                        matrix.postTranslate(leftOffset, 0);
                                    }else{
                                        float leftOffset = (w - ow) / 2;
                                        matrix.postTranslate(leftOffset, topOffset);
                                    }

                                    detailView.setImageMatrix(matrix);
                                    detailView.setImageBitmap(backgroundBitmap);

                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailView.getLayoutParams();
                                    // The image view is stretched to the root's full size with no
                                    // side margins.
                                    params.leftMargin = 0;
                                    params.rightMargin = 0;
                                    params.width = (int)w;
                                    params.height = (int)(h);
                                    detailView.setLayoutParams(params);
                                    detailView.setImageBitmap(backgroundBitmap);
                                    if(layoutType == 4) {
                                        final Button continueButton = layout.findViewById(R.id.welcome_contineu_button);
                                        if (continueButton != null) {
                                            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
                                            WelcomeResource.DrawableRef welcomeRef = welcomeItem;
                                            // Margin is 4% and height one eleventh of root height
                                            // plus 2 dp; the example gives 72 px and 163 px plus 2
                                            // dp before the cap.
                                            double rate = 0.04, heightModifier = 11.0;
                                            buttonParams.bottomMargin = (int) (h * rate);
                                            buttonParams.height = (int) (h / heightModifier) + AppUtils.dipToPixels(2);
                                            // 80% of the screen width, not of the root width.
                                            buttonParams.width = (int) (widthPixels * 0.8);
                                            int buttonMaxHeight = ScreenUtils.dipToPixels(getContext(), 56f);
                                            // Capped at 56 dp however tall the root is.
                                            if (buttonParams.height > buttonMaxHeight) {
                                                buttonParams.height = buttonMaxHeight;
                                            }
                                            // For type 1 the margin drops by half the cropped
                                            // height (72 - 18 = 54 in the example), then rises by
                                            // a fifth of the capped button height.
                                            if(type != 0) {
                                                buttonParams.bottomMargin = (int)(buttonParams.bottomMargin + (topOffset/2));
                                                buttonParams.bottomMargin = buttonParams.bottomMargin + buttonParams.height/5;
                                            }
                                            // Smaller button for these locales, except on 1x2 phones and 3x4 pads
                                            if ( ( LocaleHelper.isNL() || LocaleHelper.isPL() || LocaleHelper.isSE() || ( LocaleHelper.isBE() && LocaleHelper.isLaunguageNL()) )
                                                    && (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) != ScreenUtils.ScreenType.PHONE_1x2)
                                                    && (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) != ScreenUtils.ScreenType.PAD_3x4) ) {
                                                // These cuts follow the cap and the type 1 shift, so
                                                // they scale the final values; Spanish is only
                                                // checked when the first condition fails.
                                                buttonParams.height = (int)(buttonParams.height * 0.8);
                                                buttonParams.bottomMargin = (int)(buttonParams.bottomMargin * 0.5);
                                            }
                                            else if (LocaleHelper.isES()) {
                                                buttonParams.height = (int)(buttonParams.height * 0.8);
                                                buttonParams.bottomMargin = (int)(buttonParams.bottomMargin * 0.7);
                                            }
                                            continueButton.setLayoutParams(buttonParams);
                                            // Text is 30% of the final button height in pixels, so
                                            // it shrinks with the locale cuts too.
                                            continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (buttonParams.height * 0.30));
                                            continueButton.setGravity(Gravity.CENTER);
                                            continueButton.setVisibility(View.VISIBLE);
                                            continueButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    StartActivity.welcomeActive = false;
                                                    // Same exit as the website button in layout type 3.
                                                    getActivity().finish();
                                                }
                                            });
                                        }
                                        Button productInfoButton = layout.findViewById(R.id.welcome_product_info);
                                        if (productInfoButton != null) {
                                            RelativeLayout.LayoutParams productParams = (RelativeLayout.LayoutParams) productInfoButton.getLayoutParams();
                                            WelcomeResource.DrawableRef welcomeRef = welcomeItem;
                                            // 10% of root height tall and 13% up from the bottom:
                                            // 180 and 234 px in the example.
                                            double heightModifier = 0.1, rate = 0.13;
                                            productParams.height = (int) (h * heightModifier);
                                            productParams.bottomMargin = (int) (h * rate);

                                            // Unlike the continue button, the full topOffset is
                                            // added: 234 - 36 = 198 in the example.
                                            if(type != 0) {
                                                productParams.bottomMargin = (int)(productParams.bottomMargin + topOffset);
                                            }
                                            productInfoButton.setLayoutParams(productParams);
                                            productInfoButton.setVisibility(View.VISIBLE);
                                            productInfoButton.setContentDescription(MessageStrings.getInstance().getMessage(R.id.welcome_product_info));
                                            productInfoButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Nothing happens unless the network check, given
                                                    // the factory context, passes and the host is alive
                                                    // and not finishing.
                                                    if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(context) && (null != getActivity()) && (!getActivity().isFinishing())) {
                                                        try {
                                                            MoreInfoOverlay overlay = new MoreInfoOverlay(getActivity(), 0);
                                                            overlay.show();
                                                            // Set after show() but still runs on any later
                                                            // dismissal; a host that is not a
                                                            // WelcomeViewController throws ClassCastException,
                                                            // which is printed.
                                                            overlay.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                    try {
                                                                        ((WelcomeViewController) getActivity()).onProductInfoDismissed();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    else if(layoutType == 3) {
                                        // The factory sets 4, so this branch needs layoutType set
                                        // to 3 on the instance.
                                        final LinearLayout myAccountContentLayout = layout.findViewById(R.id.website_layout);
                                        if (myAccountContentLayout != null) {
                                            RelativeLayout.LayoutParams stiParams = (RelativeLayout.LayoutParams) myAccountContentLayout.getLayoutParams();
                                            double rate = 0.046, heightModifier = 0.08;
                                            stiParams.bottomMargin = (int) (h * rate);
                                            if(type != 0) {
                                                stiParams.bottomMargin = (int)(stiParams.bottomMargin + (topOffset/2));
                                                // stiParams.height here is still the layout's own
                                                // height, before the next step replaces it with 8%
                                                // of root height.
                                                stiParams.bottomMargin = stiParams.bottomMargin + stiParams.height/2;
                                            }
                                            stiParams.height = (int) (h * heightModifier);
                                            double widthModifier = 0.7;
                                            // Width follows the root width, unlike the continue
                                            // button's screen width.
                                            stiParams.width = (int) (w * widthModifier);

                                            myAccountContentLayout.setLayoutParams(stiParams);
                                            myAccountContentLayout.setVisibility(View.VISIBLE);

                                            // Looked up without a null check; the click closes the
                                            // host like the continue button.
                                            Button myAccountButton = layout.findViewById(R.id.sti_button);
                                            myAccountButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    StartActivity.welcomeActive = false;
                                                    getActivity().finish();
                                                }
                                            });
                                        }
                                    }

                                }
                            }
                    );
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (null != backgroundBitmap) {
                // Recycling frees the pixel memory at once; nulling the field stops this fragment
                // from touching the bitmap again.
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
