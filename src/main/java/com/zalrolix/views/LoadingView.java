/*
 * Full-area loading overlay that inflates its layout and shows either an animated GIF loaded
 * through Glide or a rotating spinner image. The mode comes from useGifLoader, which is read from
 * the styleable attribute only in the two-argument constructor and is true otherwise. initViews
 * must see it already set. startLoading and stopLoading toggle both the view's visibility and the
 * visible flag that isShown reports.
 */
package com.zalrolix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.zalrolix.fpuk.R;
import app.glide.util.GlideUtils;
import app.glide.util.RequestHolder;

public class LoadingView extends RelativeLayout {

    public boolean visible;
    public boolean useGifLoader = true;
    public ImageView spinnerView;
    public ImageView gifView;
    public View normalLayout;
    public RelativeLayout dialogRoot;
    public TextView titleView;
    public TextView messageView;

    public LoadingView(Context context) {
        super(context);
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        // Read before initViews, which branches on it.
        useGifLoader = array.getBoolean(0, true);
        array.recycle();
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Being clickable lets the overlay consume taps so they do not reach views beneath it.
        setClickable(true);
        inflate(getContext(), R.layout.layout_loading_dialog_gifts, this);
        normalLayout = findViewById(R.id.layout_loading_normal);
        dialogRoot = findViewById(R.id.RelativeLayout_loading_dialog_root);
        titleView = findViewById(R.id.ProgressBar_loading_title);
        messageView = findViewById(R.id.ProgressBar_loading_text);
        gifView = findViewById(R.id.image_loading);
        spinnerView = findViewById(R.id.ProgressBar_loading_dialog);

        if (useGifLoader) {
            // setViewVisibility tolerates ids that are absent from the inflated layout.
            setViewVisibility(GONE, normalLayout);
            setViewVisibility(VISIBLE, gifView);

            if (gifView != null) {
                RequestHolder holder = null;
                RequestManager requestManager = GlideUtils.with(getContext()).requestManager;
                // Without a request manager no GIF is loaded and the image view stays empty.
                if (requestManager != null) {
                    holder = new RequestHolder<>(requestManager.asGif());
                }
                if (holder != null) {
                    RequestBuilder builder = holder.request = holder.request.load(R.drawable.loading_indicator);
                    if (gifView != null) {
                        builder.into(gifView);
                    }
                }
            }
        } else {
            setViewVisibility(VISIBLE, normalLayout);
            setViewVisibility(GONE, gifView);

            if (spinnerView != null) {
                startSpinnerRotation();
            }
        }
    }

    public void startLoading() {
        visible = true;
        // Restarts the rotation only when none is attached, since stopLoading clears it; a running
        // rotation is not reset.
        if (!useGifLoader && spinnerView != null && spinnerView.getAnimation() == null) {
            startSpinnerRotation();
        }
        setVisibility(VISIBLE);
    }

    private void startSpinnerRotation() {
        // One full turn about the image center every 500 ms, at constant speed, repeating until
        // cleared.
        RotateAnimation anim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(500);
        anim.setRepeatCount(Animation.INFINITE);
        spinnerView.startAnimation(anim);
    }

    /**
     * Hides the overlay and stops the spinner's turning.
     */
    public void stopLoading() {
        visible = false;
        if (spinnerView != null) {
            spinnerView.clearAnimation();
        }
        setVisibility(GONE);
    }

    public void setLoadingSpinnerDrawable(int spinnerDrawableResId) {
        if (spinnerView != null) {
            spinnerView.setImageResource(spinnerDrawableResId);
        }
    }

    @Override
    public final boolean isShown() {
        // Reports the flag rather than the framework's visibility check, so it stays false until
        // startLoading even if the view is visible.
        return visible;
    }

    public static void setViewVisibility(int visibility, View view) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
