/*
 * Pager adapter that reports five pages, with titles taken from CustomizerMenuView.doneLabels.
 * getItem returns null, so the adapter supplies only titles and a count.
 */
package editmessage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.CustomizerMenuView;

public final class FiveTabPagerAdapter extends FragmentPagerAdapter {

    public FiveTabPagerAdapter(FragmentManager fm) {
        // The value 0 is FragmentPagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT.
        super(fm, 0);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Positions of 5 or more get an empty title instead of reading doneLabels.
        if (position < 5) {
            return CustomizerMenuView.doneLabels[position];
        }
        return "";
    }

    @Override
    public final int getCount() {
        return 5;
    }

    @NonNull
    @Override
    public final Fragment getItem(int position) {
        return (null);
    }
}
