/*
 * Keeps the filter radio buttons in step with the rewards pager: when page 0 or 1 is selected, the
 * matching locked or earned button in the fragment's tab group is checked. Scroll callbacks are
 * left empty, and any other page index changes nothing.
 */
package app.rewards;

import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.alnoro.jallator.workflow.pages.rewards.MyRewardsFragment;
import com.zalrolix.fpuk.R;

public final class RewardsPageListener implements ViewPager.OnPageChangeListener {
    public final MyRewardsFragment fragment;

    public RewardsPageListener(MyRewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int i) {
        switch (i) {
            case 0:
                ((RadioButton) fragment.tabGroup.findViewById(R.id.radio_locked)).setChecked(true);
                break;
            case 1:
                ((RadioButton) fragment.tabGroup.findViewById(R.id.radio_earned)).setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
