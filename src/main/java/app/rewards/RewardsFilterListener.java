/*
 * Keeps the rewards pager in step with the filter radio buttons: the locked button shows page 0
 * and the earned button page 1, each with a smooth scroll, and any other checked id is ignored.
 */
package app.rewards;

import android.annotation.SuppressLint;
import android.widget.RadioGroup;

import com.alnoro.jallator.workflow.pages.rewards.MyRewardsFragment;
import com.zalrolix.fpuk.R;

public final class RewardsFilterListener implements RadioGroup.OnCheckedChangeListener {
    public final MyRewardsFragment fragment;

    public RewardsFilterListener(MyRewardsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Lint flags switches on resource ids because they are not compile-time constants in library
     * modules; the annotation silences that warning here.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_locked:
                fragment.viewPager.setCurrentItem(0, true);
                break;
            case R.id.radio_earned:
                fragment.viewPager.setCurrentItem(1, true);
                break;
        }
    }
}
