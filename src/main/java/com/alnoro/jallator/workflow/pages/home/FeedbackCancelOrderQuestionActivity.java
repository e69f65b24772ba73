/*
 * Shows a list of order-cancellation reasons and routes the user's choice. Reasons come from
 * RemoteConfig.getCancelReasons as JSON objects with id, caption and msg, or from a built-in list
 * of five when that returns null. Each row carries its JSON object as the view tag, and
 * ReasonClickListener reads it back. A msg of 1 opens FeedbackCancelOrderDetailQuestionActivity
 * for free text, id "0" just goes back, and any other id cancels the order straight away through
 * OrderDialogs.
 */
package com.alnoro.jallator.workflow.pages.home;

import account.RemoteConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

import androidx.core.content.ContextCompat;

import app.common.AppUtils;
import app.common.OrderDialogs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackCancelOrderQuestionActivity extends FBYActivity {

    /**
     * Taken from the "orderId" extra in onCreate and forwarded either to the detail page or to the
     * cancel call.
     */
    public String orderId;

    public final class ReasonClickListener implements View.OnClickListener {
        public ReasonClickListener() {
        }

        @Override
        public void onClick(View v) {
            JSONObject obj = (JSONObject) v.getTag();
            if (obj != null) {
                String id = obj.optString("id");
                // With the built-in list, only the last entry, id "205", has msg 1 and opens the
                // detail page; "202" cancels immediately with an empty detail string.
                final boolean needReason = obj.optInt("msg") == 1;
                if (needReason) {
                    Intent i = new Intent(FeedbackCancelOrderQuestionActivity.this, FeedbackCancelOrderDetailQuestionActivity.class);
                    i.putExtra("orderId", orderId);
                    i.putExtra("reason", id);
                    FeedbackCancelOrderQuestionActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    FeedbackCancelOrderQuestionActivity.this.startActivity(i);
                } else {
                    if (id.equals("0")) {
                        FeedbackCancelOrderQuestionActivity.super.onBackPressed();
                    } else {
                        OrderDialogs.getInstance().cancelOrder(FeedbackCancelOrderQuestionActivity.this, orderId, id, "");
                    }
                }
            }
        }
    }

    /**
     * Parallel to reasonIds: index j of one pairs with index j of the other, so both arrays must
     * keep the same length and order.
     */
    public int[] reasonCaptionIds = new int[] {R.string.CANCEL_ORDER_QUESTION_NOT_CANCEL,
            R.string.CANCEL_ORDER_QUESTION_ADD_OR_REMOVE,
            R.string.CANCEL_ORDER_QUESTION_FASTER,
            R.string.CANCEL_ORDER_QUESTION_NOT_MEAN,
            R.string.CANCEL_ORDER_QUESTION_CANCEL};
    public String[] reasonIds = new String[] {"0", "202", "203", "204", "205"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackquestiontemp);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            setTitle(R.string.CANCEL_ORDER_QUESTION_TITLE);
        }

        Intent i = getIntent();
        if (i != null) {
            orderId = i.getStringExtra("orderId");
        }

        TextView titleView = findViewById(R.id.contactUsQuestionTitle);
        titleView.setAllCaps(false);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(R.string.CANCEL_ORDER_QUESTION_SUBTITLE);

        ViewGroup container = (LinearLayout) findViewById(R.id.contactUsQuestionContainer);
        JSONArray cancelQuestions = RemoteConfig.getCancelReasons();
        // A null result falls back to the built-in list; a non-null remote array is used as given,
        // even if it is empty.
        if (cancelQuestions == null) {
            // No remote config, we will use the hard coded list
            cancelQuestions = new JSONArray();
            try {
                // If a put throws, the catch keeps whatever entries were already added, so the
                // list may come out shorter.
                for (int j=0; j<reasonCaptionIds.length; j++) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", reasonIds[j]);
                    obj.put("caption", getResources().getString(reasonCaptionIds[j]));
                    obj.put("msg", j == (reasonCaptionIds.length - 1) ? 1 : 0);// The last reason should have a reason-input field
                    cancelQuestions.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Rows are styled by position. The first row gets the rounded-top background and a
        // following divider, and the last gets the rounded-bottom background with no divider.
        // Middle rows are followed by a divider. Five rows therefore give four dividers, and a
        // single row is treated as first, so it gets the top style and a trailing divider.
        for (int j=0; j<cancelQuestions.length(); j++) {
            JSONObject obj = cancelQuestions.optJSONObject(j);
            View listitem = (LinearLayout) View.inflate(this, R.layout.contact_us_item, null);
            if (listitem != null) {
                listitem.setTag(obj);
                listitem.setOnClickListener(new ReasonClickListener());

                String title = obj.optString("caption");
                ImageView iv = listitem.findViewById(R.id.contactUsQuestionIcon);
                iv.setVisibility(View.GONE);// We do not show icons
                TextView tv = listitem.findViewById(R.id.contactUsQuestionText);
                tv.setText(title);
                // The icon is hidden just above, so the text is inset 15 dp to take the icon's
                // place.
                if (iv.getVisibility() == View.GONE) {
                    tv.setPadding(AppUtils.dipToPixels(15), 0, 0, 0);
                }
                container.addView(listitem);

                if (j == 0) {
                    listitem.setBackgroundResource(R.drawable.btn_default_holo_light_gray_top);
                    TextView dl = new TextView(this);
                    dl.setHeight(AppUtils.dipToPixels(1));
                    dl.setBackgroundColor(ContextCompat.getColor(this, R.color.contact_us_border));
                    container.addView(dl);
                } else if (j == cancelQuestions.length()-1) {
                    listitem.setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom);
                } else {
                    TextView dl = new TextView(this);
                    dl.setHeight(AppUtils.dipToPixels(1));
                    dl.setBackgroundColor(ContextCompat.getColor(this, R.color.contact_us_border));
                    container.addView(dl);
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
