/*
 * A base fragment that remembers the activity it is attached to, reads the display's metrics when
 * created and asks that activity to rebuild its options menu on each resume. The activity field is
 * set in onAttach and cleared in onDetach, so onCreate and onResume rely on running between those
 * two calls.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.display.ScreenUtils;
import com.zalrolix.calendar.CALBaseFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

public class CALCLBaseFragment extends CALBaseFragment {

    /**
     * Holds the host only between onAttach and onDetach, and is null otherwise.
     */
    public Activity activity;

    /**
     * Filled in onCreate from the window manager's default display.
     */
    public DisplayMetrics displayMetrics;

    public final boolean isLandscape() {
        return ScreenUtils.isScreenLandscape(getActivity());
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getActivity() instanceof CALDesignIxriTraActivity) {
            CALDesignIxriTraActivity ixriTraActivity = (CALDesignIxriTraActivity) getActivity();
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar();
        displayMetrics = new DisplayMetrics();
        // Reads the field that onAttach set, which the fragment lifecycle always calls before
        // onCreate.
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every resume, so menu items are rebuilt whenever this fragment comes back to the
        // front.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void release() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
