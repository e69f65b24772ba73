/*
 * Loads and lists the account's bonus history. onCreate shows a progress dialog and posts the
 * account email, plus a session key if one exists, to the bonus history URL, with a
 * BonusHistoryListener for the reply. BonusHistoryAdapter turns two JSON arrays into one list:
 * bonus rows, then a single gray section row, then expired rows. The screen stays in portrait
 * after any configuration change.
 */
package com.alnoro.jallator.workflow.pages.tellafriend;

import account.ApiUrls;

import account.AccountManager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

import app.common.AppLog;

import app.common.AppUtils;

import app.core.ApiClient;

import app.analytics.tracking.ActivityMenus;

import app.analytics.tracking.LocaleHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Activity shows bonus history.
 *
 */
public class FBYBonusHistoryActivity extends FBYActivity {
    public static final int NO_FLAG = 0;

    public FBYBonusHistoryActivity self;

    public ProgressDialog progressDialog;

    public ListView historyList;

    public BonusHistoryAdapter adapter = null;

    /**
     * Any configuration change requests portrait again. Exceptions are logged and not rethrown.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // switch to portrait layout
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps a reference to this activity, used here as the progress dialog's context.
        self = this;
        setContentView(R.layout.fbybonushistory_activity);
        ActivityMenus.CommonSetActionbarIcon(this);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.TXT_HISTORY);

        historyList = this.findViewById(R.id.account_bonus_history_ListView);

        progressDialog = new ProgressDialog(self);
        progressDialog.setTitle(R.string.TXT_GETTING_HISTORY);
        progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        // The dialog is shown before the request is sent and is kept in a field, so it can still
        // be reached after onCreate returns.
        progressDialog.show();
        // get history
        ApiClient apiClient = ApiClient.getsInstance();
        String email = AccountManager.getEmail();
        BonusHistoryListener listener = new BonusHistoryListener(this);
        // The URL is turned into a method-name query map. The session key is added only if one
        // exists, and the email next to it.
        HashMap<String, String> methodNameQueryMap = apiClient.getMethodNameQueryMap(ApiUrls.urlBonusHistory());
        HashMap<String, String> params = new HashMap<>();
        apiClient.addSessionKeyIfHave(params);
        params.put("email", email);
        apiClient.postRequest2(methodNameQueryMap, params, listener);
    }

    /**
     * Every item is consumed. Only home acts, and it finishes the activity.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Positions map as follows: 0..b-1 are bonus items, b is the section row, and b+1..b+e are
     * expired items. For example, with 2 bonus and 3 expired items, position 2 is the section row
     * and position 4 shows expired index 4-2-1 = 1.
     */
    public final class BonusHistoryAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public JSONArray bonusItems = null;

        public JSONArray expiredItems = null;

        public BonusHistoryAdapter(FBYBonusHistoryActivity activity, JSONArray bonus, JSONArray expired) {
            inflater = LayoutInflater.from(activity);
            bonusItems = bonus;
            expiredItems = expired;
        }

        @Override
        public final int getCount() {
            int cnt = 0;
            int bonusCnt = bonusItems == null ? 0 : bonusItems.length();
            int expiredCnt = expiredItems == null ? 0 : expiredItems.length();
            cnt = bonusCnt + expiredCnt;
            if (cnt != 0) {
                cnt++;
            }
            return cnt;
        }

        @Override
        public final Object getItem(int position) {
            // Both methods return the position itself, not the JSON data.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // rows differ in content and height, so each one is built from a fresh view
            View vi = inflater.inflate(R.layout.account_order_history_cell, parent, false);

            JSONObject object = null;
            try {
                // set bonus information
                if ((bonusItems == null ? 0 : bonusItems.length()) > position) {
                    // add 16 more here
                    ViewGroup.LayoutParams p = vi.getLayoutParams();
                    p.height += AppUtils.dipToPixels(16);
                    vi.setLayoutParams(p);
                    object = bonusItems.getJSONObject(position);
                } else if (position == (bonusItems == null ? 0 : bonusItems.length())) {
                    TextView timeTxt = vi.findViewById(R.id.order_history_time);
                    timeTxt.setText("");
                    TextView orderIdText = vi.findViewById(R.id.order_history_orderid);
                    orderIdText.setText(R.string.TXT_EXPIRED_TABLE_SECTION);
                    int bgcolor = FBYBonusHistoryActivity.this.getResources().getColor(R.color.bg_gray);
                    vi.setBackgroundColor(bgcolor);
                    ViewGroup.LayoutParams p = vi.getLayoutParams();
                    p.height -= AppUtils.dipToPixels(10);
                    vi.setLayoutParams(p);
                    return vi;
                } else {
                    // Expired rows are 22 dp taller except in the US locale.
                    ViewGroup.LayoutParams p = vi.getLayoutParams();
                    if (!LocaleHelper.isUS()) {
                        p.height += AppUtils.dipToPixels(22);
                    }
                    vi.setLayoutParams(p);
                    object = expiredItems.getJSONObject(position - (bonusItems == null ? 0 : bonusItems.length()) - 1);
                }

                // set history information
                JSONObject raw = object.has("raw") ? (JSONObject) object.get("raw") : null;
                String orderText = "";
                if (raw != null) {
                    if (raw.getString("type").equalsIgnoreCase("INVITE")) {
                        orderText = String.format(LocaleHelper.getString(R.string.TXT_INVITE), raw.getString("number"));
                    } else if (raw.getString("type").equalsIgnoreCase("SHARE")) {
                        String target = raw.getString("target");
                        if (target.equalsIgnoreCase("FACEBOOK")) {
                            orderText = String.format(LocaleHelper.getString(R.string.TXT_SHARE_FACEBOOK), raw.getString("number"));
                        } else if (target.equalsIgnoreCase("TWITTER")) {
                            orderText = String.format(LocaleHelper.getString(R.string.TXT_SHARE_TWITTER), raw.getString("number"));
                        } else if (target.equalsIgnoreCase("GOOGLE+")) {
                            orderText = String.format(LocaleHelper.getString(R.string.TXT_SHARE_GOOGLEPLUS), raw.getString("number"));
                        }
                    } else if (raw.getString("type").equalsIgnoreCase("REGISTRY")) {
                        orderText = String.format(LocaleHelper.getString(R.string.TXT_REG), raw.getString("number"));
                    } else if (raw.getString("type").equalsIgnoreCase("USED")) {
                        orderText = String.format(LocaleHelper.getString(R.string.TXT_USED), raw.getString("number"));
                    }
                }

                TextView datetxt = vi.findViewById(R.id.order_history_time);
                datetxt.setText("(" + object.optString("date") + ")");

                TextView orderIdtext = vi.findViewById(R.id.order_history_orderid);
                // The built text is used when the invite_earn variation is baseline or the locale
                // is neither US nor UK. Otherwise the server's description is shown.
                orderIdtext.setText(
                        AccountManager.isVariationBaseline("invite_earn") || !(LocaleHelper.isUS() || LocaleHelper.isUK())
                                ? orderText : object.optString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return vi;
        }
    }
}
