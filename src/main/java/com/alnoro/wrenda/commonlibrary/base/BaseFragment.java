/*
 * Base for the app's fragments: it applies the app locale to the fragment's context before the
 * view-created chain continues, and calls the subclass's release whenever the fragment is
 * detached.
 */
package com.alnoro.wrenda.commonlibrary.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core3.AppState;

public abstract class BaseFragment extends Fragment {

    /**
     * Release cached data.
     */
    public abstract void release();

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs after the framework's detach, on every detach.
        release();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        if(AppState.getLocaleManager() != null) {
            // Skipped when no locale manager is set.
            AppState.getLocaleManager().applyLocale(getContext());
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
