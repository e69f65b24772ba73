/*
 * Shows one reward in detail and lets the user act on it. onCreate reads the Reward and entry
 * point from the launching intent, sizes and loads the header and badge images, calls bindReward
 * to fill the texts, the code row and the action button, then posts a customer-viewed request. The
 * action button either posts a redeem request, whose reply may open a dialog of server-defined
 * ButtonUriClickListener buttons, or opens the share screen or a deep link. A local broadcast
 * named RewardsManager.TAG + "_do_refresh" makes refreshReceiver find the reward again in
 * RewardsManager's lists and rebind it. skipRefresh keeps the first onResume from reloading
 * rewards.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import account.AccountManager;
import account.ApiUrls;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.common.AppUtils;
import app.common.HtmlSpanParser;
import app.imageloading2.ImageSize;
import app.core.ApiClient;
import app.rewards.NoopRewardCallbackOne;
import app.rewards.Reward;
import app.elrebex.CompatToast;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.tellafriend.WDShareActivity;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardsDetailPageActivity extends FBYActivity {
    /**
     * Reward on display: set from the "rewardItem" extra in onCreate and replaced by
     * refreshReceiver with the matching entry from RewardsManager.
     */
    public Reward reward;
    /**
     * Read from the "from" extra; passed to every deep-link call made from this page, including
     * those from ButtonUriClickListener.
     */
    public RewardsManager.RewardsEntryPoint entryPoint;
    public LinearLayout inviteCodeLayout;
    public TextView staticInviteCodeView;
    public TextView inviteCodeText;
    public ImageView unlockBorderImage;
    public ProgressBar loadingBar;

    public ImageView headerBackImage;
    public RelativeLayout circleImageRoot;
    public AppCompatButton downloadButton;
    public TextView badgeNameView;
    public TextView badgeDescView;
    public TextView dateView;
    /**
     * Set at the end of onCreate and cleared by the next onResume, so only the resume that follows
     * creation skips the reward reload.
     */
    public boolean skipRefresh;

    /**
     * Hides the target view and shows the spinner until the loader calls back, then shows the view
     * with the bitmap. The spinner is shared, so the first callback to arrive hides it even if
     * another load is still running.
     */
    public void loadImageInto(String url, final ImageView imageView, ImageSize size) {
        imageView.setVisibility(View.INVISIBLE);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        MDResourceHelper.getInstance().loadImageWithPlaceholder(url, size, imageView, -1, new MDResourceHelper.ImageLoadCallback() {
            @Override
            public void onImageResult(String s,View view,Bitmap loadedImage) {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * Fills the page from the given reward and returns at once on null. Called by onCreate and
     * again by refreshReceiver. It relies on downloadButton, dateView and the invite-code views
     * that onCreate has already looked up.
     */
    public void bindReward(final Reward reward) {
        if (reward == null) {
            return;
        }
        badgeNameView = findViewById(R.id.badge_name);
        if (!TextUtils.isEmpty(reward.badgeName)) {
            badgeNameView.setVisibility(View.VISIBLE);
            badgeNameView.setText(reward.badgeName);
            // The new size is relative to the current one: a 42 px name becomes 45 px.
            float sizePx = badgeNameView.getTextSize();
            badgeNameView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizePx + 3);
        }
        badgeDescView = findViewById(R.id.badge_desc);
        // HtmlSpanParser is tried first. Any exception from it falls back to AppUtils.fromHtml, so
        // the description still shows as text.
        try {
            HtmlSpanParser parser = new HtmlSpanParser();
            Spanned strText = parser.parseHtml(this, reward.badgeDescription);
            badgeDescView.setText(strText);
        } catch (Exception e) {
            badgeDescView.setText(AppUtils.fromHtml(reward.badgeDescription));
        }

        downloadButton.setText(reward.buttonText);
        // buttonType 2 keeps the button active, yellow when rewardStatus is 2 and default-coloured
        // otherwise. Type 1 greys it out and disables it. Type 3 hides it. Any other value leaves
        // the button as it is.
        if (reward.buttonType == 2) {
            if (reward.rewardStatus == 2) {
                androidx.core.view.ViewCompat.setBackgroundTintList(downloadButton, androidx.core.content.ContextCompat.getColorStateList(this, R.color.btn_default_holo_light_yellow_color));
            } else {
                androidx.core.view.ViewCompat.setBackgroundTintList(downloadButton, androidx.core.content.ContextCompat.getColorStateList(this, R.color.btn_default_holo_light_color));
            }
        } else if (reward.buttonType == 1) {
            androidx.core.view.ViewCompat.setBackgroundTintList(downloadButton, androidx.core.content.ContextCompat.getColorStateList(this, R.color.btn_default_holo_gray_color));
            downloadButton.setEnabled(false);
        } else if (reward.buttonType == 3) {
            downloadButton.setVisibility(View.GONE);
        }
        // Status 3 shows the redemption date; every other status shows the date accomplished.
        if (reward.rewardStatus == 3) {
            dateView.setText(reward.dateRedeemed);
        } else {
            dateView.setText(reward.dateAccomplished);
        }
        // Shrinks the date text to 1 px below its current size.
        dateView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, dateView.getTextSize() - 1);
        //invite code handling
        if (reward.inviteEarn || !TextUtils.isEmpty(reward.promoCode)) {
            inviteCodeLayout.setVisibility(View.VISIBLE);
            if (reward.inviteEarn) {
                staticInviteCodeView.setText(R.string.your_invite_code);
                inviteCodeText.setText(AccountManager.getInviteCode());
            } else {
                staticInviteCodeView.setText(R.string.TXT_YOUR_PROMO_CODE);
                inviteCodeText.setText(reward.promoCode);
            }

            // Copies whatever the code view shows at tap time to the clipboard under the label
            // "Invite Code". A dialog then confirms the copy, and its OK button only dismisses it.
            inviteCodeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) PurpleRainApp.getLastInstance().getSystemService(PurpleRainApp.getLastInstance().CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Invite Code", inviteCodeText.getText());
                    clipboard.setPrimaryClip(clip);
                    new AlertDialog.Builder(RewardsDetailPageActivity.this)
                            .setMessage(R.string.TXT_INVITE_CODE_COPY)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            });
        } else {
            inviteCodeLayout.setVisibility(View.GONE);
        }
        // The button's side margins are a fixed fraction of screen width: on a 1080 px screen that
        // is (int)(1080 × 0.11706…) = 126 px. The cast requires the button's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams mg = (LinearLayout.LayoutParams ) downloadButton.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int margin11Percent = (int)(dm.widthPixels * 0.11706349206349206);
        mg.leftMargin = margin11Percent;
        mg.rightMargin = margin11Percent;
        // A description ending in </p> or </span>, in any letter case, pulls the next block up by
        // 16 dp. That block is the invite-code row when it is visible, with the button 16 dp below
        // it, or otherwise the button itself. Any other ending gives both the row and the button a
        // 16 dp top margin.
        if (reward.badgeDescription.toLowerCase().endsWith("</p>") || reward.badgeDescription.toLowerCase().endsWith("</span>")) {
            if (inviteCodeLayout.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams newmg = (LinearLayout.LayoutParams ) inviteCodeLayout.getLayoutParams();
                newmg.topMargin = AppUtils.dipToPixels(-16);
                inviteCodeLayout.setLayoutParams(newmg);
                mg.topMargin = AppUtils.dipToPixels(16);
            }
            else {
                mg.topMargin = AppUtils.dipToPixels(-16);
            }
        } else {
            LinearLayout.LayoutParams newmg = (LinearLayout.LayoutParams ) inviteCodeLayout.getLayoutParams();
            newmg.topMargin = AppUtils.dipToPixels(16);
            inviteCodeLayout.setLayoutParams(newmg);
            mg.topMargin = AppUtils.dipToPixels(16);
        }
        downloadButton.setLayoutParams(mg);
        LinearLayout.LayoutParams badgemg = (LinearLayout.LayoutParams ) badgeDescView.getLayoutParams();
        // The description's side margins are the button's plus 15 dp: at density 3 that is 126 +
        // 45 = 171 px.
        badgemg.leftMargin = badgemg.rightMargin = AppUtils.dipToPixels(15) + margin11Percent;
        badgeDescView.setLayoutParams(badgemg);

        // Uses the reward passed to this call, not the field; each bindReward sets a new listener.
        // Status 2 without a promo code redeems through the server. In every other case,
        // buttonFunction 2 opens the share screen and 1 opens buttonUri as a deep link, and other
        // values do nothing.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reward.rewardStatus == 2) {
                    if (TextUtils.isEmpty(reward.promoCode)) {
                        // Try redeem the reward
                        RewardsManager manager = RewardsManager.getInstance();
                        int perkId = reward.perkId;
                        // Only onSuccess acts: a reply without a non-empty "message" shows
                        // nothing, and errors are ignored.
                        RewardsManager.RewardsCallback callback = new RewardsManager.RewardsCallback(){
                            @Override
                            public void onRewardsChanged() {
                                // Nothing here
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                if (!response.optString("message", "").isEmpty()) {
                                    //Pop up message from server
                                    String title = response.optString("title","");
                                    String message = response.optString("message","");
                                    JSONArray buttons = response.optJSONArray("button");
                                    AlertDialog dialog = new AlertDialog.Builder(RewardsDetailPageActivity.this)
                                            .setTitle(title).setMessage(message).create();
                                    // The last button gets id -1, the one before it -2, and so on
                                    for (int i = 1; i <= buttons.length(); i++) {
                                        int index = buttons.length() - i;
                                        // The ids -1, -2 and -3 are
                                        // DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
                                        // BUTTON_NEUTRAL. With two buttons, i=1 puts index 1 on
                                        // the positive button and i=2 puts index 0 on the negative
                                        // one.
                                        dialog.setButton(Integer.valueOf("-" + i),
                                                buttons.optJSONObject(index).optString("button_text"),
                                                new ButtonUriClickListener(RewardsDetailPageActivity.this, buttons, index));
                                    }
                                    dialog.show();
                                }
                            }

                            @Override
                            public void onError(JSONObject error) {
                                return;
                            }
                        };
                        ApiClient.getsInstance();
                        // Posts perk_id, plus the session key when there is one, to the redeem
                        // URL. The reply goes to a RewardsLoadListener built from the manager and
                        // the callback above.
                        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlRedeemReward());
                        HashMap<String, String> params = new HashMap<>();
                        params.put("perk_id", String.valueOf(perkId));
                        ApiClient.addSessionKeyIfHave(params);
                        ApiClient.postRequest2(methodNameQueryMap, params, new RewardsLoadListener(manager, callback));
                    } else {
                        // With a promo code present, status 2 takes the same share-or-deep-link
                        // path as the other statuses instead of redeeming.
                        if (reward.buttonFunction == 2) {
                            // tell a friend
                            Intent intent = new Intent(RewardsDetailPageActivity.this, WDShareActivity.class);
                            // The "from_rewards" flag tells WDShareActivity that it was opened
                            // from this page.
                            intent.putExtra("from_rewards", true);
                            startActivity(intent);
                        } else if (reward.buttonFunction == 1) {
                            // deeplink
                            DeepLinkManager.sharedController().handleJallaTorUrl(RewardsDetailPageActivity.this, reward.buttonUri, entryPoint);
                        }
                    }
                } else {
                    if (reward.buttonFunction == 2) {
                        // tell a friend
                        Intent intent = new Intent(RewardsDetailPageActivity.this, WDShareActivity.class);
                        intent.putExtra("from_rewards", true);
                        startActivity(intent);
                    } else if (reward.buttonFunction == 1) {
                        // deeplink
                        DeepLinkManager.sharedController().handleJallaTorUrl(RewardsDetailPageActivity.this, reward.buttonUri, entryPoint);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewards_detail_page);
        Intent fromIntent = getIntent();
        // Null when the intent carries no "from" extra; it is then passed on as null to deep-link
        // calls.
        entryPoint = (RewardsManager.RewardsEntryPoint)fromIntent.getSerializableExtra("from");
        // Unregistered in onDestroy, and earlier when a share_twitter push URI is opened.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(RewardsManager.TAG + "_do_refresh"));
        // Enable back function for ActionBar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // bindReward uses these views, so they must be looked up before it runs.
        downloadButton = findViewById(R.id.btnDownloadToUnlock);
        unlockBorderImage = findViewById(R.id.imgUnlockWhiteBorder);
        loadingBar = findViewById(R.id.loading);
        dateView = findViewById(R.id.date_accomplished);
        headerBackImage = findViewById(R.id.header_back);
        circleImageRoot = findViewById(R.id.circle_image_root);
        inviteCodeLayout = findViewById(R.id.invite_code_layout);
        staticInviteCodeView = findViewById(R.id.static_invite_code);
        inviteCodeText = findViewById(R.id.text_invite_code);
        setTitle(R.string.TXT_REWARDS);
        applyToolbarBranding();
        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                reward = (Reward) b.getSerializable("rewardItem");
            }
        }

        if (reward != null) {
            String borderUrl = reward.badgeUrl;
            if (!TextUtils.isEmpty(borderUrl)) {
                // The border image is requested as a square at the rewards_white_border_width
                // dimension.
                int bsize = (int) getResources().getDimension(R.dimen.rewards_white_border_width);
                ImageSize borderSize = new ImageSize(bsize, bsize);
                loadImageInto(borderUrl, unlockBorderImage, borderSize);
            }
            // The header, circle and border are resized only when a wallpaper is set; otherwise
            // they keep their layout sizes.
            if (!TextUtils.isEmpty(reward.wallpaper)) {
                String backgroundUrl = reward.wallpaper;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                LinearLayout.LayoutParams mg = (LinearLayout.LayoutParams)headerBackImage.getLayoutParams();
                mg.width = dm.widthPixels;
                // Header height is a fixed ratio of width: on a 1080 px screen, (int)(1080 ×
                // 0.53968257) = 582 px, and the image is requested at 1080 × 582.
                mg.height = (int)(mg.width * 0.53968257f);
                headerBackImage.setLayoutParams(mg);
                ImageSize backSize = new ImageSize(dm.widthPixels, mg.height);
                loadImageInto(backgroundUrl, headerBackImage, backSize);

                LinearLayout.LayoutParams rmg = (LinearLayout.LayoutParams) circleImageRoot.getLayoutParams();
                // The circle is a square about 29.8 % of screen width, 321 px on a 1080 px screen.
                // A top margin of minus half that, -160 px, pulls it up over the header's lower
                // edge.
                rmg.width = rmg.height = (int)(dm.widthPixels * 0.29761904f);
                rmg.setMargins(0, -((int)(rmg.width * 0.5)), 0, 0);
                circleImageRoot.setLayoutParams(rmg);

                //make unlockBorderImage the same size as circleImageRoot
                RelativeLayout.LayoutParams mg1 = (RelativeLayout.LayoutParams) unlockBorderImage.getLayoutParams();
                mg1.width = rmg.width;
                mg1.height = rmg.width;
                unlockBorderImage.setLayoutParams(mg1);

            }
        }

        // Runs even when reward is null; bindReward then returns without touching the views.
        bindReward(reward);
        // Set after binding so that the onResume that follows creation does not trigger a reload.
        skipRefresh = true;
        // Marks a new, unseen reward as seen by storing false under the key "<email>#$#<reward
        // name>" in the AccountInfo store.
        if (reward != null && reward.isNewUnseen()) {
            PurpleRainApp.getLastInstance().findItem("AccountInfo")
                    .putBoolean2(AccountManager.getEmail() + "#$#" + reward.name, false);
        }
        // Opening a reward at status 2 clears its earned mark by name in RewardsManager.
        if (reward != null && reward.rewardStatus == 2) {
            RewardsManager.clearEarn(reward.name);
        }
        int perkId = reward.perkId;
        ApiClient.getsInstance();
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlCustomerViewed());
        HashMap<String, String> params = new HashMap<>();
        // Sends the id as text, for example 17 as "17". A negative id is sent as an empty perk_id.
        params.put("perk_id", String.valueOf(perkId >= 0 ? perkId : ""));
        ApiClient.addSessionKeyIfHave(params);
        // Nothing on this page waits on the reply to the viewed report.
        ApiClient.postRequest2(methodNameQueryMap, params, new NoopRewardCallbackOne());
    }

    /**
     * On each refresh broadcast, returns early if the button exists but is disabled or hidden, so
     * such a page is never rebound. Otherwise it searches available rewards, then redeemed ones,
     * rebinds the first entry whose name matches and whose status is not 1, and stops.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (downloadButton != null) {
                if (!(downloadButton.isEnabled() && downloadButton.getVisibility() == View.VISIBLE)) {
                    return;
                }
            }
            // Refresh
            ArrayList<Reward> rewardList = new ArrayList<>();
            rewardList.addAll(RewardsManager.getInstance().getAvailableRewards());
            rewardList.addAll(RewardsManager.getInstance().getRedeemedRewards());
            for (Reward item : rewardList) {
                // Skips entries with another name and entries still at status 1; the first
                // remaining match wins.
                if (!item.name.equals(reward.name) || item.rewardStatus == 1) {
                    continue;
                }
                // For share_twitter, a set pushNotification is shown as a long toast. A set
                // pushUri is opened through executeDeepLink with 3, the receiver is unregistered
                // and the page finishes. The rebind below still runs on the finishing page.
                if (item.name.equals("share_twitter")) {
                    //check for popup message
                    if (!TextUtils.isEmpty(item.pushNotification)) {
                        CompatToast.makeText(RewardsDetailPageActivity.this, item.pushNotification, Toast.LENGTH_LONG).show();
                    }
                    //share_twitter perk triggers different workflow. notice here
                    if (!TextUtils.isEmpty(item.pushUri)) {
                        //open the push uri, unregister this broadcast receiver
                        DeepLinkManager.sharedController().executeDeepLink(RewardsDetailPageActivity.this, item.pushUri, 3);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
                        finish();
                    }
                }
                // Update current binding
                reward = item;
                bindReward(reward);
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item)
    {
        // The Up arrow acts as Back; the call then still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            // Do what we want to do when back is clicked.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloads rewards, with a null callback, only on resumes after the first and only while
        // the reward is at status 1.
        if (!skipRefresh) {
            if (reward != null && reward.rewardStatus == 1) {
                RewardsManager.getInstance().loadRewards(null);
            }
        }
        skipRefresh = false;
        // Paired with onStop, which switches the rewards toolbar theme off again.
        RewardsManager.getInstance().setRewardsToolbarTheme(RewardsDetailPageActivity.this, true);
    }

    @Override
    public void onStop() {
        RewardsManager.getInstance().setRewardsToolbarTheme(RewardsDetailPageActivity.this, false);
        super.onStop();
    }
}
