/*
 * Inflates the welcome layout and insets its detail image by a tenth of the screen width on each
 * side, with no bitmap or buttons set up.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.common.AppLog;

import com.alnoro.jallator.FBYBaseFragment;
import com.zalrolix.fpuk.R;

public class WelcomeImageViewFragment extends FBYBaseFragment {

    public WelcomeImageViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void release() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout;
        layout = inflater.inflate(R.layout.welcome_imageview, container, false);

        ImageView detailView = layout.findViewById(R.id.welcome_webview_detail);
        if (detailView != null) {
            try {
                int widthPixels = getActivity().getResources().getDisplayMetrics().widthPixels;
                // The view's own params object is edited in place before the first layout, so no
                // setLayoutParams call is made; a 1080 px wide screen gives 108 px margins.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailView.getLayoutParams();
                params.leftMargin = widthPixels/10;
                params.rightMargin = widthPixels/10;
            } catch (Exception e) {
                // Exceptions are reported through AppLog; an OutOfMemoryError is swallowed and the
                // layout is returned as inflated.
                AppLog.sendExceptionToGA(e);
            }
            catch (OutOfMemoryError e) {

            }
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
