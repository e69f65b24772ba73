/*
 * Builds a contact screen with a live chat row on top and an email row below, and decides whether
 * the chat row can open a chat. When AppState.isSAApp() is true, chat is marked unavailable at
 * once. Otherwise a live chat info request fills liveChatAvailable and liveChatUrl, and its
 * onFinish sets liveChatReady to true. A tap on the chat row before then shows a progress dialog
 * and observes liveChatReady, so the chat or the unavailable alert appears once readiness arrives.
 * The URL actually opened comes from the LiveChatManager data request callback.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.fpuk.R;

import java.util.Objects;

import org.json.JSONObject;

import app.core3.AppState;
import app.core3.LocaleHelper;
import app.display.ScreenUtils;
import app.log.Logger;
import app.orderconfirm.DialogClickListener;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import livechat.LiveChatCallback;
import livechat.LiveChatFlowCallback;
import livechat.LiveChatManager;

public class FeedbackInitScreenActivity extends BaseActivity {

    /**
     * Read from the "screen_name" extra in onCreate and passed to the chat callback. onNewIntent
     * does not update it.
     */
    public String screenName;
    /**
     * Set only by setContactItemState. Together with a non-empty liveChatUrl, it decides whether
     * tapping chat opens it.
     */
    public boolean liveChatAvailable = false;
    /**
     * Filled from the server reply: chatbot_url, with the session key appended, when present, and
     * otherwise redirect_url. It is only checked for emptiness before opening.
     */
    public String liveChatUrl = "";
    public boolean fromLiveHelpPopup = false;
    public final static int defaultId;
    /**
     * Becomes true once availability is settled and is never set back to false in this class.
     */
    public MutableLiveData<Boolean> liveChatReady = new MutableLiveData<>(false);
    /**
     * Created on the first tap that has to wait, then reused and dismissed when liveChatReady
     * turns true.
     */
    public ProgressDialog loadingDialog = null;

    static {
        defaultId = 0;
    }

    /**
     * The URL handed to openLiveChat starts empty and is replaced by the callback's resolveChatUrl
     * for this screen, after onMessage is sent. With no callback set, openLiveChat receives an
     * empty string.
     */
    public static void openLiveChatOrShowUnavailable(FeedbackInitScreenActivity context) {
        if (context.liveChatAvailable && !TextUtils.isEmpty(context.liveChatUrl)) {
            String liveChatUrl = "";
            if (LiveChatManager.getDataRequestCallback() != null) {
                LiveChatManager.getDataRequestCallback().onMessage(context.screenName);
                liveChatUrl = LiveChatManager.getDataRequestCallback().resolveChatUrl(context.screenName);
            }
            LiveChatManager.openLiveChat(context, liveChatUrl);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.TXT_LIVE_CHAT_UNAVAILABLE_TITLE);
            alertDialog.setMessage(R.string.TXT_LIVE_CHAT_UNAVAILABLE_MSG);
            alertDialog.setPositiveButton(R.string.TXT_OK, new DialogClickListener(3));
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_init);
        recoverHomeAsUp();

        // The popup flag is later passed on by the email row when it opens chat with arguments.
        if (getIntent() != null) {
            screenName = getIntent().getStringExtra("screen_name");
            fromLiveHelpPopup = getIntent().getBooleanExtra("is_popup_from_livehelp", false);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.contact_us);

        LinearLayout container = findViewById(R.id.list_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        View emailQuestion = inflater.inflate(R.layout.contact_us_item, container, false);
        ImageView emailIconAlpha = emailQuestion.findViewById(R.id.contactUsQuestionIcon);
        emailIconAlpha.setImageResource(R.drawable.contact_us_email_icon);
        Drawable emailIcon = emailIconAlpha.getDrawable();
        ColorStateList emailStateList = ContextCompat.getColorStateList(this, R.color.colorPrimary);
        // Wrapping with DrawableCompat lets the colorPrimary tint list apply on all API levels the
        // library supports.
        Drawable wrappedDrawable = DrawableCompat.wrap(emailIcon);
        DrawableCompat.setTintList(wrappedDrawable, emailStateList);
        emailIconAlpha.setImageDrawable(wrappedDrawable);

        TextView emailText = emailQuestion.findViewById(R.id.contactUsQuestionText);
        emailText.setText(R.string.TXT_EMAIL_US);
        emailQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("FeedbackInitScreenActiv", "onClick: ");
                // With no data request callback, the tap does nothing. A LiveChatFlowCallback
                // connects by itself, and any other callback gets the launch extras, the resolved
                // URL and the popup flag.
                LiveChatCallback dataRequestCallback = LiveChatManager.getDataRequestCallback();
                if (dataRequestCallback != null) {
                    String feedbackUrl = LiveChatManager.getDataRequestCallback().resolveChatUrl(screenName);
                    if (dataRequestCallback instanceof LiveChatFlowCallback) {
                        ((LiveChatFlowCallback) dataRequestCallback).connect();
                    } else {
                        Bundle bundle = getIntent() != null ? getIntent().getExtras() : new Bundle();
                        LiveChatManager.getDataRequestCallback().openChatWithArgs(bundle, feedbackUrl, fromLiveHelpPopup);
                    }
                }
            }
        });
        emailQuestion.setBackgroundResource(R.drawable.btn_default_holo_light_gray_radius);

        // A 1dp TextView filled with the border colour serves as the divider between the rows.
        TextView gap = new TextView(this);
        gap.setHeight(ScreenUtils.dp2px(1));
        gap.setBackgroundColor(ContextCompat.getColor(this, R.color.contact_us_border));

        View questionLayout = inflater.inflate(R.layout.contact_us_item, container, false);
        ImageView icon = questionLayout.findViewById(R.id.contactUsQuestionIcon);

        icon.setImageResource(R.drawable.contact_us_chat_icon);
        Drawable chatIcon = icon.getDrawable();
        ColorStateList chatStateList = ContextCompat.getColorStateList(this, R.color.colorPrimary);
        Drawable wrapChatIcon = DrawableCompat.wrap(chatIcon);
        DrawableCompat.setTintList(wrapChatIcon, chatStateList);
        icon.setImageDrawable(wrapChatIcon);

        TextView tv = questionLayout.findViewById(R.id.contactUsQuestionText);
        tv.setText(R.string.TXT_LIVE_CHAT);
        // The chat row starts in a loading look, with the spinner shown, the arrow hidden, and the
        // icon and text at 30% opacity, until setContactItemState restyles it.
        final ProgressBar progressBar = questionLayout.findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);
        final ImageView arrow = questionLayout.findViewById(R.id.contactUsQuestionArrow);
        arrow.setVisibility(View.GONE);
        final View rightMargin = questionLayout.findViewById(R.id.right_margin);
        rightMargin.setVisibility(View.VISIBLE);
        icon.setAlpha(0.3f);
        tv.setAlpha(0.3f);

        final View contactUsItem = questionLayout;
        contactUsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Objects.equals treats a null value as not ready.
                if (Objects.equals(liveChatReady.getValue(), Boolean.TRUE)) {
                    openLiveChatOrShowUnavailable(FeedbackInitScreenActivity.this);
                } else {
                    // show progress dialog
                    try {
                        if (loadingDialog == null) {
                            loadingDialog = new ProgressDialog(FeedbackInitScreenActivity.this);
                            loadingDialog.setMessage(getString(R.string.TXT_GETTING_HISTORY_MSG));
                        }
                        loadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    FeedbackInitScreenActivity activity = FeedbackInitScreenActivity.this;
                    // Earlier observers are removed, so repeated taps while waiting leave only one
                    // registered. If the value turns true just before observe, LiveData delivers
                    // it on registration, so the tap still completes.
                    liveChatReady.removeObservers(activity);
                    liveChatReady.observe(activity, new Observer() {
                        @Override
                        public void onChanged(Object o) {

                            // Only true acts, so the false value delivered on registration is
                            // ignored.
                            if (Objects.equals((Boolean) o, true)) {
                                try {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                openLiveChatOrShowUnavailable(FeedbackInitScreenActivity.this);
                            }
                        }
                    });
                }
            }
        });

        // Rows are added in the order chat, divider, email. The backgrounds set next give the
        // first row the top shape and the last row the bottom shape, replacing the background set
        // on the email row earlier.
        container.addView(contactUsItem);
        container.addView(gap);
        container.addView(emailQuestion);

        emailQuestion.setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom);
        contactUsItem.setBackgroundResource(R.drawable.btn_default_holo_light_gray_top);

        // The row is shown as unavailable and marked ready at once, so a tap goes straight to the
        // unavailable alert.
        if (AppState.isSAApp()) {
            LiveChatManager.getDataRequestCallback();
            setContactItemState(contactUsItem, false);
            liveChatReady.setValue(true);

        } else {
            // The row is marked available before the request while liveChatUrl is still empty, but
            // a tap waits on liveChatReady, which stays false until onFinish.
            contactUsItem.setEnabled(true);
            LiveChatManager.setLiveChatUrl(liveChatUrl);
            setContactItemState(contactUsItem, true);

            // get live chat
            String language = LocaleHelper.getCountry();
            FPApiStores fpApiStores = ApiClient.getService(FPApiStores.class);
            ApiClient.request(fpApiStores.getLiveChatInfo(language), new ApiObserver() {
                @Override
                public void onSuccess(Object bean) {
                    JSONObject json = (JSONObject) bean;
                    // accept defaults to false.
                    boolean accept = JsonUtil.optBoolean(json, "accept", false);
                    if (accept) {
                        contactUsItem.setEnabled(true);
                        String redirectUrl = json.optString("redirect_url");
                        String chatbotUrl = json.optString("chatbot_url");
                        // A chatbot URL takes precedence over redirect_url. Example: chatbot_url
                        // "chat?lang=en" with session key "k" becomes "chat?lang=en&user_id=k",
                        // and with no session key it is used unchanged.
                        if (!TextUtils.isEmpty(chatbotUrl)) {
                            LiveChatManager.setIsChatBot(true);
                            if (!TextUtils.isEmpty(AppState.getSessionKey())) {
                                chatbotUrl += "&user_id=" + AppState.getSessionKey();
                            }
                            liveChatUrl = chatbotUrl;
                        } else {
                            LiveChatManager.setIsChatBot(false);
                            liveChatUrl = redirectUrl;
                        }
                        LiveChatManager.setLiveChatUrl(liveChatUrl);
                        setContactItemState(contactUsItem, true);
                    } else {
                        // On a refused reply, the server message, if any, is shown in an alert
                        // unless the activity is finishing, and the title is optional.
                        setContactItemState(contactUsItem, false);
                        // 弹框
                        String contactMessage = json.optString("message");
                        String contactTitle = json.optString("title");
                        if (!TextUtils.isEmpty(contactMessage)
                                && !isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackInitScreenActivity.this);
                            builder.setMessage(contactMessage);
                            if (!TextUtils.isEmpty(contactTitle)) {
                                builder.setTitle(contactTitle);
                            }
                            builder.setPositiveButton(R.string.TXT_OK, new DismissOnClickListener());
                            builder.create().show();
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failed request marks chat unavailable, so once liveChatReady turns true a
                    // tap shows the unavailable alert.
                    setContactItemState(contactUsItem, false);
                }

                @Override
                public void onFinish() {
                    // Readiness is raised here rather than in onSuccess or onFailure. Any tap
                    // waiting in the observer then dismisses its dialog and opens chat or the
                    // alert.
                    liveChatReady.setValue(true);
                }
            });
        }
    }

    /**
     * Both states hide the spinner and show the arrow. Enabled restores full opacity to the icon
     * and text, while disabled dims only the arrow to 30% and leaves the icon and text opacity
     * unchanged.
     */
    public void setContactItemState(View questionLayout, boolean enable) {
        liveChatAvailable = enable;
        ProgressBar progressBar = questionLayout.findViewById(R.id.loading);
        ImageView arrow = questionLayout.findViewById(R.id.contactUsQuestionArrow);
        View rightMargin = questionLayout.findViewById(R.id.right_margin);
        ImageView chatIcon = questionLayout.findViewById(R.id.contactUsQuestionIcon);
        TextView chatTextView = questionLayout.findViewById(R.id.contactUsQuestionText);
        if (enable) {
            progressBar.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            rightMargin.setVisibility(View.GONE);
            chatIcon.setAlpha(1.0f);
            chatTextView.setAlpha(1.0f);
        } else {
            progressBar.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setAlpha(0.3f);
            rightMargin.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Close item uses its string resource as its item id, which onOptionsItemSelected
        // matches.
        menu.add(0, R.string.TXT_CLOSE, 0, R.string.TXT_CLOSE).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and Close both behave like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.string.TXT_CLOSE) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the popup flag is refreshed, and screenName keeps its value from onCreate.
        fromLiveHelpPopup = intent.getBooleanExtra("is_popup_from_livehelp", false);
    }
}
