/*
 * Shows a full-screen rewards welcome image loaded from a remote-config URL and scaled to the
 * screen width, with one button whose action depends on the entry point passed in the "from"
 * extra. Order-summary and deep-link entries go on to MyRewardsActivity, while every other entry
 * just closes this screen. Creating the screen also turns off the manager's rewards-screen flag
 * and hides the "no thanks" link.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import account.RemoteConfig;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.common.AppUtils;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;
import app.analytics.tracking.LocaleHelper;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.views.TextCapWordsButton;

public class MyRewardsWelcomeActivity extends FBYActivity {
    public RewardsManager.RewardsEntryPoint rewardsSource;
    public MyRewardsWelcomeActivity welcomeActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fp_activity_sylenia_fullscreen_image);
        welcomeActivity = this;
        rewardsSource = (RewardsManager.RewardsEntryPoint) getIntent().getSerializableExtra("from");
        ImageView imageView = findViewById(R.id.image_full_screen);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        MDResourceHelper.getInstance().loadImage(RemoteConfig.getRewardsWelcomeUrl(),
                imageView, new MDResourceHelper.ImageLoadCallback() {
            @Override
            public void onImageResult(String s, View view, Bitmap loadedImg) {
                Matrix matrix = new Matrix();
                int factor = AppUtils.getScreenWidth(welcomeActivity);
                float scale = factor * 1.0f / loadedImg.getWidth();
                matrix.postScale(scale, scale);
                ImageView imageView = (ImageView) view;
                imageView.setImageMatrix(matrix);
            }
        });
        TextCapWordsButton button = findViewById(R.id.button_personalize);
        // French text keeps its own capitalization rather than having each word capitalized.
        if (LocaleHelper.isFR()) {
            button.setTextCapWords(false);
        }
        button.setText(R.string.SEE_MY_REWARDS);
        int colorId = R.color.btn_default_holo_reward_black_color;
        ColorStateList color = ContextCompat.getColorStateList(this, colorId);
        ViewCompat.setBackgroundTintList(button, color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For these two entry points the welcome screen stays on the back stack under the
                // rewards page; any other source just returns to the previous screen.
                if (rewardsSource == RewardsManager.RewardsEntryPoint.ORDER_SUMMARY || rewardsSource == RewardsManager.RewardsEntryPoint.DEEP_LINK) {
                    Intent intent = new Intent(welcomeActivity, MyRewardsActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("from", rewardsSource);
                    welcomeActivity.startActivity(intent);
                    welcomeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                } else {
                    finish();
                }
            }
        });
        // INVISIBLE rather than GONE keeps the link's space in the layout.
        findViewById(R.id.txt_nothanks).setVisibility(View.INVISIBLE);
        RewardsManager.getInstance().setRewardsScreenEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden again on every resume so the image stays full screen after returning to this
        // screen.
        AppUtils.hideStatusBar(this);
    }
}
