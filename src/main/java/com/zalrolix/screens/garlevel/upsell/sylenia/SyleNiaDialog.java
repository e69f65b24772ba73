/*
 * Shows a non-cancelable overlay whose background image comes from the callback's URL. Its two
 * text buttons report accept or decline to the callback and then close the dialog. onCreate
 * inflates the layout and starts the image load. layoutButtons must run after that, since it sizes
 * contentLayout and places both buttons by scaling the design-size constants to the current
 * screen.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.sylenia.listeners.ImageLoadCompleteListener;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import com.zalrolix.fpuk.R;

public final class SyleNiaDialog extends Dialog
{
    /**
     * Supplies the background image URL and receives true from the primary button or false from
     * the secondary one.
     */
    public interface OverlayCallback
    {
        void onResult(boolean submitAddress);
        String getUrl();
    }

    public OverlayCallback listener;

    public FrameLayout contentLayout;

    public TextView primaryButton;
    public TextView secondaryButton;

    public Activity activity;
    public final DisplayOptions imageOptions;
    public ImageView backgroundView;

    // REQUIRES: parent is not null
    public SyleNiaDialog(final Activity parent, final OverlayCallback listener) {
        super(parent, R.style.WebViewDialog);

        DisplayOptions.Builder displayOptionsBuilder = new DisplayOptions.Builder();
        displayOptionsBuilder.downsampling = true;
        displayOptionsBuilder.skipCache = true;
        displayOptionsBuilder.fadeIn = true;
        displayOptionsBuilder.progressiveDecode = true;
        displayOptionsBuilder.priority = 1;
        displayOptionsBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        imageOptions = new DisplayOptions(displayOptionsBuilder);
        activity = parent;
        this.listener = listener;
    }


    // EFFECTS: layout the two buttons
    public void layoutButtons() {
        final ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();


        // Width is the screen width less 34dp, and height keeps the 1120 by 1560 design ratio; a
        // 1080px screen where 34dp is 102px gives 978 wide and 978 / 1120 * 1560 = 1362 high after
        // truncation.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dipToPixels(activity, 34.0f);
        layoutParams.height = (int)((layoutParams.width / designWidth) * designHeight);

        primaryButton = new TextView(activity);
        contentLayout.addView(primaryButton);

        // The cast relies on addView having given the button FrameLayout params from
        // contentLayout, and the screen-width call needs the parent activity to be a
        // FragmentActivity.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)primaryButton.getLayoutParams();
        params.width = (ScreenUtils.getScreenWidth((FragmentActivity) activity) - ScreenUtils.dipToPixels(activity, 120.0f));
        // Heights and bottom margins scale by dialog height over 1560; at 1362 the primary button
        // is 130px tall with a 132px margin and the secondary 83px with 34px, so the primary sits
        // above the secondary, both bottom-centred.
        params.height = (int)((layoutParams.height / designHeight) * primaryButtonDesignHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = (int)((layoutParams.height / designHeight) * primaryButtonDesignMargin);

        secondaryButton = new TextView(activity);
        contentLayout.addView(secondaryButton);

        params = (FrameLayout.LayoutParams)secondaryButton.getLayoutParams();
        params.width = (ScreenUtils.getScreenWidth((FragmentActivity)activity) - ScreenUtils.dipToPixels(activity, 200.0f));
        params.height = (int)((layoutParams.height / designHeight) * secondaryButtonDesignHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = (int)((layoutParams.height / designHeight) * secondaryButtonDesignMargin);

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onResult(true);
                dismiss();
            }
        });

        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onResult(false);
                dismiss();
            }
        });
    }

    // EFFECTS: is overriding
    @Override
    public void dismiss() {
        super.dismiss();

        // Disposing after super.dismiss releases any subscriptions held in helper; a disposed
        // CompositeDisposable also disposes anything added to it later.
        helper.dispose();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_dialog_add_mask);

        contentLayout = findViewById(R.id.rlContentLayout);
        backgroundView = findViewById(R.id.ivDialogBg);

        // A null callback yields an empty URL here rather than a crash.
        String url = (listener != null) ? listener.getUrl() : "";

        ImageLoader.getInstance().displayImageFull(backgroundView, imageOptions, new ImageLoadCompleteListener(this), new ImageSize(1500, 1500), url);

        // With cancel turned off, back presses and outside touches leave the dialog open.
        setCancelable(false);
    }

    public CompositeDisposable helper = new CompositeDisposable();

    /**********************************************************/
    /******************* START::DESIGN SIZE *******************/
    /**********************************************************/
    public float designWidth   = 1120f;
    /**
     * These two numbers fix the dialog's aspect ratio; the button constants below are measured on
     * the same 1560-high design and scale by the same factor.
     */
    public float designHeight  = 1560f;

    // | Top Guide
    public float primaryButtonDesignHeight  = 149f;
    public float primaryButtonDesignMargin = 152f;

    // | Bottom Guide
    public float secondaryButtonDesignHeight  = 96f;
    public float secondaryButtonDesignMargin = 40f;

    /**********************************************************/
    /******************** END::DESIGN SIZE ********************/
    /**********************************************************/
}
