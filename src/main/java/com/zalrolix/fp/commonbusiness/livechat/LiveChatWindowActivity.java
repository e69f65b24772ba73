/*
 * Shows the live chat's shared web view full-screen in a bottom sheet, and hides the floating chat
 * window while this window is open. onCreate takes the web view from LiveChatHolder, moves it into
 * this layout, points it back at this activity and registers a file-chooser launcher on it. It
 * also loads the end and minimise texts from the stored chatbot settings. closeChatWindow undoes
 * the open state: it finishes the activity, marks the window closed, resets the session and shows
 * the floating window again. release unregisters the launcher and reapplies the current locale.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import app.log.Logger;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Lifecycle;

import chatlifecycle.LiveChatLifecycleCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalrolix.fplib.FBYActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import app.core3.AppState;
import com.alnoro.wrenda.commonlibrary.tools.LifecycleUtils;
import com.zalrolix.fpuk.R;

import chatstate.LiveChatState;

import livechat.LiveChatFileChooser;

import livechatcore.LiveChatFloatManager;
import livechatcore.LiveChatHolder;
import livechatcore.LiveChatSheetCallback;

import app.activity.contract.StartIntentForResultContract;

import app.display.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.core3.LocaleHelper;
import app.common.PreferenceStore;

public class LiveChatWindowActivity extends FBYActivity {

    public static final int DEFAULT_INT = 0;
    public LinearLayout detailContainer;
    public LiveChatWebView webView;
    /**
     * Filled in by onCreate from the stored settings or the string resources, and empty only
     * before then.
     */
    public String endChatAlertText = "";
    public String endChatText = "";
    public String minimizeChatText = "";
    /**
     * Starts true so the first onResume does not reconnect. onPause clears it, and onResume
     * reconnects while it is false.
     */
    public boolean visible = true;
    public final LiveChatLifecycleCallback lifecycleCallback = new LiveChatLifecycleCallback(this);

    public final boolean isApplyImeInsetsEnabled() {
        return true;
    }

    /**
     * Static, so other code can close a given window. Besides finishing without a transition, it
     * marks the window closed and resets the session before showing the floating window with the
     * owner and params held in LiveChatHolder.
     */
    public static void closeChatWindow(LiveChatWindowActivity activity) {
        activity.finish();
        // Zero for both animation resources means the close plays no exit transition.
        activity.overridePendingTransition(DEFAULT_INT, DEFAULT_INT);
        LiveChatState.INSTANCE.getWindowState().isOpen = false;
        LiveChatState.INSTANCE.getSession().reset();
        LiveChatFloatManager.showLiveChatFloatWindow(LiveChatHolder.getInstance().floatWindowOwner, LiveChatHolder.getInstance().floatWindowParams);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        startOnCreateTrace(savedInstanceState);
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_AppCompat_Translucent);
        setContentView(R.layout.activity_live_chat_window);

        detailContainer = findViewById(R.id.detail_container);
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.drawable.bg_live_chat_window_toolbar);

        // The web view is owned by LiveChatHolder rather than created here, and the floating
        // window is hidden while this full window shows it.
        webView = LiveChatHolder.getInstance().webView;
        LiveChatFloatManager.hideLiveChatFloatWindow();
        String tmp_chatbot_settings = PreferenceStore.instance().getString("chatbot_settings", "");

        // Default values
        String defaultEndChatAlert = getString(R.string.TXT_KEEP_CHAT_MESSAGE);
        String defaultEndChat = getResources().getString(R.string.TXT_KEEP_CHAT_END);
        String defaultMinimizeChat = getResources().getString(R.string.TXT_KEEP_CHAT_KEEP);

        // Text that does not parse takes the catch branch, which uses all three defaults. A parsed
        // object that lacks a key gets that key's default from optString.
        try {
            JSONObject CHATBOT_SETTINGS = new JSONObject(tmp_chatbot_settings);
            endChatAlertText = CHATBOT_SETTINGS.optString("end_chat_alert", defaultEndChatAlert);
            endChatText = CHATBOT_SETTINGS.optString("end_chat", defaultEndChat);
            minimizeChatText = CHATBOT_SETTINGS.optString("minimize_chat", defaultMinimizeChat);
        } catch (JSONException e) {
            Logger.e("JSON Parsing", "Error parsing chatbot settings", e);
            // Use default values if parsing fails
            endChatAlertText = defaultEndChatAlert;
            endChatText = defaultEndChat;
            minimizeChatText = defaultMinimizeChat;
        }

        findViewById(R.id.close).setOnClickListener(v -> {
            LiveChatWindowActivity.closeChatWindow(this);
        });

        LinearLayout open_webview_layout = findViewById(R.id.view_window);
        // When the layout has no view_window, the web view is neither attached here nor given a
        // launcher.
        if (open_webview_layout != null) {
            open_webview_layout.getLayoutParams().height = ScreenUtils.getScreenHeight(this);
            LiveChatWebView inflatedWebView = webView;
            // A view that already has a parent cannot be added to another, so the old parent is
            // emptied first. This clears all of that parent's children, not just the web view.
            if (inflatedWebView.getParent() != null) {
                ((ViewGroup) inflatedWebView.getParent()).removeAllViews();
            }
            FrameLayout frameLayout = findViewById(R.id.webview_content);
            frameLayout.addView(inflatedWebView);

            inflatedWebView.activity = this;
            // Registered in onCreate because a result launcher may only be registered before the
            // activity is started. release unregisters it.
            inflatedWebView.activityResultLauncher = registerForActivityResult(
                    new StartIntentForResultContract(),
                    new LiveChatFileChooser(inflatedWebView)
            );

        }
        BottomSheetBehavior<LinearLayout> behavior = BottomSheetBehavior.from(detailContainer);
        // With the peek height equal to the screen height, the sheet's collapsed state already
        // covers the whole screen.
        behavior.setPeekHeight(ScreenUtils.getScreenHeight(this), false);

        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new LiveChatSheetCallback(this);
        behavior.addBottomSheetCallback(bottomSheetCallback);
        LifecycleUtils.INSTANCE.observe(this, Lifecycle.State.CREATED, lifecycleCallback);
        stopOnCreateTrace();
    }

    @Override
    public final void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public final void onResume() {
        startOnResumeTrace();
        super.onResume();

        Logger.i("LiveChatWebView", "onResume isSelectPicture: " + LiveChatFloatManager.isSelectPicture());
        try {
            // reconnect the chat when returning to the window, unless a picture was being selected
            if (!visible && !LiveChatFloatManager.isSelectPicture()) {
                LiveChatWebView inflatedWebView = webView;
                // Posted to the web view's queue so the script runs on its thread after pending
                // work. The script's result is ignored.
                inflatedWebView.post(() -> inflatedWebView.evaluateJavascript("reConnect()", null));
            }
            // Cleared on every resume, so only the one return from picking a picture skips the
            // reconnect.
            LiveChatFloatManager.setSelectPicture(false);
        } catch (Exception e) {
        }
        stopOnResumeTrace();
    }

    @Override
    public final void onStart() {
        startOnStartTrace();
        super.onStart();
        stopOnStartTrace();
    }

    @Override
    public final void release() {
        ScreenUtils.hideSoftKeyboard(this);

        // The web view is held by LiveChatHolder beyond this activity, so the launcher registered
        // on it in onCreate is unregistered here.
        ActivityResultLauncher activityResultLauncher = webView.activityResultLauncher;
        if (activityResultLauncher != null) {
            activityResultLauncher.unregister();
        }

        try {
            // Restore the current locale on the application and on this activity.
            LocaleHelper.fixLocale(AppState.getApplication(), LocaleHelper.getCurrentLocale());
            LocaleHelper.fixLocale(this, LocaleHelper.getCurrentLocale());
        } catch (Exception e) {
        }
    }
}
