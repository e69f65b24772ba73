/*
 * Array adapter for the personalize price spinner. Each price entry is shown as three labels,
 * filled from the parts returned by MDPersonalizeFragment.formatPrice.
 */
package app.sylenia.listeners;

import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.holiday.network.HolidayPriceConfig;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment;

public final class PersonalizeSpinnerAdapter extends ArrayAdapter<HolidayPriceConfig.PriceEntry> {

    public final MDPersonalizeFragment fragment;

    public PersonalizeSpinnerAdapter(MDPersonalizeFragment fragment, FragmentActivity activity, HolidayPriceConfig.PriceEntry[] items) {
        super(activity, R.layout.md_spinner_sylenia_item, items);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View reuseView = null;
        // A row is inflated only when no view is recycled. Its height is then set to 46 dp
        // converted to pixels, so rows are 46 dp tall whatever the layout file says. A recycled
        // view already has that height.
        if (convertView == null) {
            reuseView = fragment.getActivity().getLayoutInflater().inflate(R.layout.md_spinner_sylenia_item, parent, false);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) reuseView.getLayoutParams();
            params.height = ScreenUtils.dipToPixels(AppState.getApplication(), 46);
            reuseView.setLayoutParams(params);
        } else {
            reuseView = convertView;
        }

        // The labels are looked up by id on every call, for both new and recycled rows.
        HolidayPriceConfig.PriceEntry entry = getItem(position);
        // The code reads indexes 0 to 2, so formatPrice must return at least three parts.
        SpannableString[] result = MDPersonalizeFragment.formatPrice(entry);
        ((TextView) reuseView.findViewById(R.id.spinner_item_label_0)).setText(result[0]);
        ((TextView) reuseView.findViewById(R.id.spinner_item_label_1)).setText(result[1]);
        ((TextView) reuseView.findViewById(R.id.spinner_item_label_2)).setText(result[2]);
        return reuseView;
    }
}
