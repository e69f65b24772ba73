/*
 * Empty page that the customizer pager adapter returns for position zero and for any position it
 * does not map to a page.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalrolix.fpuk.R;

public class BlankFragment extends Fragment {
    public BlankFragment() {}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.md_fragment_blank, container, false);
    }
}
