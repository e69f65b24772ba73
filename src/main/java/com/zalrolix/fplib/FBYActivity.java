/*
 * Base activity that adds lifecycle timing traces, a fullscreen flag that follows orientation, and
 * a local image update receiver. The landscape field holds the last applied orientation, so
 * onConfigurationChanged changes the window flags only on a real flip. onCreate applies the flag
 * from the starting configuration. A receiver is created and registered in onCreate and again in
 * each onResume; onDestroy unregisters the one held in the field and clears it.
 */
package com.zalrolix.fplib;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.log.Logger;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.model.LiveChatParams;
import com.zalrolix.fplib.workflow.selectphoto.MediaStoreImageUpdateManager;

public abstract class FBYActivity extends BaseActivity {
    private static final String TAG = "FBYActivity";
    /**
     * True while the fullscreen flag is applied for landscape; first set from the configuration in
     * onCreate.
     */
    private boolean landscape = false;
    public MediaStoreImageUpdateManager.LocalImageUpdateReceiver mLocalImageUpdateReceiver;
    /**
     * Each start/stop pair passes the same label, such as "onCreate", so the trace can pair them.
     */
    private final ScreenTrace screenTrace = new ScreenTrace(this);

    /**
     * The live-chat context of this screen (page name and title); null where the screen sets none.
     */
    public LiveChatParams getChatParams() {
        // Default for screens without live chat; subclasses override it to supply their page name
        // and title.
        return null;
    }

    /**
     * savedInstanceState is not used here.
     */
    public void startOnCreateTrace(Bundle savedInstanceState) {
        screenTrace.start("onCreate");
    }

    public void stopOnCreateTrace() {
        screenTrace.stop("onCreate");
    }

    public void startOnStartTrace() {
        screenTrace.start("onStart");
    }

    public void stopOnStartTrace() {
        screenTrace.stop("onStart");
    }

    public void startOnResumeTrace() {
        screenTrace.start("onResume");
    }

    public void stopOnResumeTrace() {
        screenTrace.stop("onResume");
    }

    /**
     * Sets or clears the flag unconditionally, unlike onConfigurationChanged, because at creation
     * there is no earlier state to compare with.
     */
    private void onNatureStateScreenOrientation(Configuration newConfig) {
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            landscape  = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            // The flag is added only when coming from portrait, so a change that stays landscape
            // leaves the window untouched.
            if (!landscape) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            landscape = true;

        } else {
            if (landscape) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            landscape = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onApplyWindowInsets onCreate: ");
        registerLocalImageUpdateReceiver();
        // Uses the current configuration, so an activity started in landscape opens fullscreen.
        onNatureStateScreenOrientation(getResources().getConfiguration());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters whichever receiver the field last stored.
        unregisterLocalImageUpdateReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onApplyWindowInsets onResume: ");

        // make sure the local image receiver is always registered.
        registerLocalImageUpdateReceiver();

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onApplyWindowInsets onStart: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onApplyWindowInsets onStop: ");
    }

    public void registerLocalImageUpdateReceiver() {
        // Each call makes a new receiver and replaces the field, so only the latest instance is
        // held for unregistering.
        mLocalImageUpdateReceiver = new MediaStoreImageUpdateManager.LocalImageUpdateReceiver(this);
        MediaStoreImageUpdateManager.registerLocalImageUpdateReceiver(this, mLocalImageUpdateReceiver);
    }

    public void unregisterLocalImageUpdateReceiver() {
        MediaStoreImageUpdateManager.unregisterLocalImageUpdateReceiver(this, mLocalImageUpdateReceiver);
        // Cleared so the activity holds no reference to the released receiver.
        mLocalImageUpdateReceiver = null;
    }
}
