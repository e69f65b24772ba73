/*
 * Pager adapter that reports two pages, with titles taken from CustomizerMenuView.menuLabels.
 * getItem returns null, so the adapter supplies only titles and a count.
 */
package editmessage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.CustomizerMenuView;

public final class TwoTabPagerAdapter extends FragmentPagerAdapter {

    public TwoTabPagerAdapter(FragmentManager fm) {
        // The value 0 is FragmentPagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT.
        super(fm, 0);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Positions of 2 or more get an empty title instead of reading menuLabels.
        if (position < 2) {
            return CustomizerMenuView.menuLabels[position];
        }
        return ("");
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @NonNull
    @Override
    public final Fragment getItem(int position) {
        return (null);
    }
}
