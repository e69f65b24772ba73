/*
 * Contact-us page that shows FeedbackQuestionTempFragment in its content container and forwards
 * the caller's "screen_name" extra as the fragment's argument.
 */
package com.alnoro.jallator.workflow.pages.home;

import androidx.fragment.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

public class FeedbackMailActivity extends FBYActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_mail);

        androidx.fragment.app.Fragment cbFragment = new FeedbackQuestionTempFragment();

        // Passing the screen name as a fragment argument lets the fragment read it through
        // getArguments, and arguments are kept when the fragment is recreated.
        Bundle bd = new Bundle();
        bd.putString("screen_name", getIntent().getStringExtra("screen_name"));
        cbFragment.setArguments(bd);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(com.facebook.R.id.content, cbFragment, null);
        transaction.commit();
        setTitle(R.string.contact_us);
        setHomeAsUp(R.drawable.ic_action_arrow_left, true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow behaves like system back; returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
