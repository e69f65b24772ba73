/*
 * Flips the chkUpsell check box found inside the clicked view, but only when that view carries a
 * tag; views without a tag are left unchanged.
 */
package app.upsell;

import android.view.View;
import android.widget.CompoundButton;

import com.zalrolix.fpuk.R;

public final class UpsellCheckToggleListener implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        CompoundButton chk = v.findViewById(R.id.chkUpsell);
        if (v.getTag() != null) {
            chk.setChecked(!chk.isChecked());
        }
    }
}
