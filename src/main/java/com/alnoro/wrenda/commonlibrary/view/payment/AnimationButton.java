package com.alnoro.wrenda.commonlibrary.view.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Place-order button of the payment form: its label, a spinner while the card is submitted, and
 * the failed state until it is reset.
 */
public class AnimationButton extends FrameLayout {

    public interface AnimationButtonListener {
        void onClicked();

        void onAnimationEnd();
    }

    private final TextView tvPlaceOrder;
    private final ProgressBar progressBar;
    private AnimationButtonListener listener;

    public AnimationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvPlaceOrder = new TextView(context);
        addView(tvPlaceOrder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clicks count only while the button is enabled and not loading.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && isEnabled() && progressBar.getVisibility() != View.VISIBLE) {
                    listener.onClicked();
                }
            }
        });
    }

    public TextView getTvPlaceOrder() {
        return tvPlaceOrder;
    }

    public void setAnimationButtonListener(AnimationButtonListener listener) {
        this.listener = listener;
    }

    public void startLoading() {
        tvPlaceOrder.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the spinner and leaves the button disabled until reset.
     */
    public void showFailure() {
        progressBar.setVisibility(View.GONE);
        tvPlaceOrder.setVisibility(View.VISIBLE);
        setEnabled(false);
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    public void reset() {
        progressBar.setVisibility(View.GONE);
        tvPlaceOrder.setVisibility(View.VISIBLE);
        setEnabled(true);
    }
}
