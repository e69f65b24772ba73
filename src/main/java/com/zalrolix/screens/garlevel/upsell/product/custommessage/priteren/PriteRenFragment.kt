/*
 * Shows a fragment with one "try" button whose click only forwards to the listener's
 * openMagicMessage, as onOptionClick does. The listener is assigned from outside after the
 * fragment is created; while it is null, both the button and onOptionClick do nothing.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.priteren

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import app.core3.AppState
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.custommessage.CustomizerMenuView

class PriteRenFragment : Fragment() {

    @JvmField var listener: CustomizerMenuView.CustomizerClickListener? = null

    /**
     * The chosen option is ignored, so every option opens the same message screen.
     */
    val onOptionClick: (PriteRenTextOption) -> Unit = { listener?.openMagicMessage() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.md_fragment_priteren, container, false)
        val btnTry: AppCompatButton = view.findViewById(R.id.btnTry)
        // The font is loaded again from the application's assets each time the view is created.
        btnTry.typeface = Typeface.createFromAsset(AppState.getApplication().assets, "fonts/ProximaNova-SemiBold.otf")
        btnTry.setOnClickListener { listener?.openMagicMessage() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
