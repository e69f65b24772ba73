/*
 * Shows a contact-us choice screen with one row per option; a tapped row opens the order history
 * screen with a mode chosen by that row's index. optionTexts and iconResIDs are parallel arrays
 * read with the same index in onCreate. OrderNavigationListener maps that index to a
 * "select_order_state" extra, and every tap marks the request as coming from contact-us.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.account.OrderHistoryActivity;
import com.zalrolix.fpuk.R;

import app.analytics.tracking.LocaleHelper;
import app.common.AppUtils;

import androidx.core.content.ContextCompat;

public class FeedbackQuestionTempActivity extends FBYActivity {
    /**
     * Built from string resources in onCreate while still null; it must be no longer than
     * iconResIDs, because both are indexed by the same loop counter.
     */
    public String[] optionTexts = null;
    /**
     * Entry i is the icon for optionTexts[i].
     */
    public int[] iconResIDs = {R.drawable.icon_change_shipping_address, R.drawable.icon_cancel_order};
    public LinearLayout questionContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_feedbackquestiontemp);

        if (optionTexts == null) {
            optionTexts = new String[]{getResources().getString(R.string.CONTACT_US_CHANGE_ADDRESS), getResources().getString(R.string.CONTACT_US_CANCEL_ORDER)};
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            this.setTitle(R.string.contact_us);
        }

        View container = findViewById(R.id.activity_feedbackcontent);

        TextView questionTitle = container.findViewById(R.id.contactUsQuestionTitle);
        questionTitle.setText(getResources().getString(R.string.CONTACT_US_WHAT_CHANGE));
        // Under LocaleHelper.isPL(), the title keeps its own letter case and is centered.
        if (LocaleHelper.isPL()) {
            questionTitle.setAllCaps(false);
            questionTitle.setGravity(Gravity.CENTER);
        }

        questionContainer = container.findViewById(R.id.contactUsQuestionContainer);

        if (questionContainer != null) {
            for (int i = 0; i < optionTexts.length; i++) {
                LinearLayout item = (LinearLayout) View.inflate(this, R.layout.contact_us_item, null);
                if (item != null) {
                    // The tag holds the option text, which is read back just below as the row
                    // label.
                    item.setTag(optionTexts[i]);
                    item.setOnClickListener(new OrderNavigationListener(i));

                    ImageView questionIcon = item.findViewById(R.id.contactUsQuestionIcon);
                    questionIcon.setImageResource(iconResIDs[i]);

                    TextView questionText = item.findViewById(R.id.contactUsQuestionText);
                    questionText.setText(item.getTag().toString());

                    questionContainer.addView(item);

                    // With the two default options, row 0 gets the top background and a divider
                    // after it, and row 1 gets the bottom background. In a longer list, middle
                    // rows keep their default background and get a divider.
                    if (i == 0) {
                        item.setBackgroundResource(R.drawable.btn_default_holo_light_gray_top);
                        //Add border
                        TextView borderView = new TextView(this);
                        // A 1 dp divider height, converted to pixels.
                        int height = AppUtils.dipToPixels(1);
                        borderView.setHeight(height);
                        borderView.setBackgroundColor(ContextCompat.getColor(this, R.color.contact_us_border));
                        questionContainer.addView(borderView);
                    } else if (i == optionTexts.length - 1) {
                        item.setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom);
                    } else {
                        //Add border
                        TextView borderView = new TextView(this);
                        int height = AppUtils.dipToPixels(1);
                        borderView.setHeight(height);
                        borderView.setBackgroundColor(ContextCompat.getColor(this, R.color.contact_us_border));
                        questionContainer.addView(borderView);
                    }
                }
            }
        }
    }

    /**
     * Home calls super.onBackPressed and then still passes the item on to the superclass handler.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Position 0 sends "shippingaddress", position 1 sends "cancel", and any other position sends
     * no state extra.
     */
    public final class OrderNavigationListener implements View.OnClickListener {
        public int position;

        public OrderNavigationListener(int pos) {
            position = pos;
        }

        @Override
        public final void onClick(View v) {
            Intent intent = new Intent(FeedbackQuestionTempActivity.this, OrderHistoryActivity.class);

            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (position == 0) {
                intent.putExtra("select_order_state", "shippingaddress");
            } else if (position == 1) {
                intent.putExtra("select_order_state", "cancel");
            }

            intent.putExtra("from_where", "from_contact_us");

            startActivity(intent);
            // Plays slide_in_right for the incoming screen and no_animation for this one.
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);

        }
    }


}
