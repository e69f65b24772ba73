/*
 * Abstract fragment base that ties content refresh and cleanup to the fragment lifecycle.
 * Subclasses supply refreshContent, which runs after the view is created and again each time the
 * fragment is shown after being hidden. They also supply release, which runs on detach. A helper
 * can resize a view's height when the host is an upsell template screen flagged as small.
 */
package com.zalrolix.screens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core3.AppState;
import app.display.ScreenUtils;

import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;

public abstract class MDBaseFragment extends Fragment {

    public void onVisibilityChanged(boolean visible) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // onDetach is final, so release always runs after the framework detach and no subclass can
        // skip it.
        release();
    }

    public abstract void release();

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The locale is applied before refreshContent so the refreshed text uses it. A null locale
        // manager just skips that step.
        if (AppState.getLocaleManager() != null) {
            AppState.getLocaleManager().applyLocale(getActivity());
        }
        refreshContent();
    }

    public abstract void refreshContent();

    /**
     * Only resizes when the host reports a small dynamic screen. Example: a screen 720 px wide
     * gives a ratio of 1080/720 = 1.5, so with a height of 1280 the view becomes 1920 px tall. At
     * 1440 px wide the ratio is 0.75, below 1, and nothing changes.
     */
    public final void scaleViewHeightToScreen(View view) {
        if (getActivity() != null) {
            boolean isResize = false;
            if (getActivity() instanceof MDUpsellTemplateActivity) {
                isResize = ((MDUpsellTemplateActivity) getActivity()).isSmallDynamicScreen();
            }

            if (isResize) {
                if (view == null) {
                    return;
                }
                float ratio = 1080f / ScreenUtils.getScreenWidth(getActivity());
                if (ratio < 1f) {
                    return;
                }
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * ratio);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Exceptions here are printed and dropped, whereas a refresh failing in onViewCreated is
        // not caught.
        if (!hidden) {
            try {
                refreshContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
