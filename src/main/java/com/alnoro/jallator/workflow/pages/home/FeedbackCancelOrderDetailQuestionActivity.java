/*
 * Collects a free-text explanation for cancelling an order. The order id and the chosen reason id
 * arrive as intent extras, and the user types into the edit field. The Submit action then hands
 * the order id, reason and typed text to OrderDialogs.cancelOrder.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

import app.common.OrderDialogs;

/**
 * This activity is used as the page for user to input cancel order reason detail.
 *
 */
public class FeedbackCancelOrderDetailQuestionActivity extends FBYActivity {
    /**
     * Both fields are read from the launching intent in onCreate and stay null if the extra is
     * absent.
     */
    public String orderId;
    public String reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackquestiondetailpage);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle(R.string.CANCEL_ORDER_QUESTION_TITLE);
        }
        Intent myIntent = getIntent();
        if (myIntent != null) {
            orderId = myIntent.getStringExtra("orderId");
            reason = myIntent.getStringExtra("reason");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the menu item id, which is how onOptionsItemSelected
        // recognizes the Submit tap; SHOW_AS_ACTION_ALWAYS keeps it in the action bar rather than
        // the overflow.
        menu.add(Menu.NONE, R.string.TXT_CANCEL_ORDER_DETAIL_SUBMIT, Menu.NONE, getString(R.string.TXT_CANCEL_ORDER_DETAIL_SUBMIT))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            super.onBackPressed();
        } else if (itemId == R.string.TXT_CANCEL_ORDER_DETAIL_SUBMIT) {
            // The text is read only at submit time, so an empty field sends an empty detail
            // string.
            EditText editText = findViewById(R.id.cancel_order_detail_reason);
            String reasonDetail = editText.getText().toString();
            OrderDialogs.getInstance().cancelOrder(FeedbackCancelOrderDetailQuestionActivity.this, orderId, reason, reasonDetail);
        }
        return super.onOptionsItemSelected(item);
    }
}
