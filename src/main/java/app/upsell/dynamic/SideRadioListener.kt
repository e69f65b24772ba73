/*
 * Shows the fragment's backImage when the back radio button is checked and makes it INVISIBLE,
 * still taking space, for the front button; other ids and a null backImage change nothing.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.RadioGroup
import com.zalrolix.fpuk.R

class SideRadioListener(val owner: DynamicSectionBuilder) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, i: Int) {
        val owner = owner
        if (i == R.id.front_radio_button) {
            if (null != owner.fragment.backImage) owner.fragment.backImage!!.visibility = View.INVISIBLE
        } else if (i == R.id.back_radio_button) if (null != owner.fragment.backImage) owner.fragment.backImage!!.visibility = View.VISIBLE
    }
}
