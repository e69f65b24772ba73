/*
 * Builds the square-cell photo grid for ReviewPhotoActivity and opens a full-screen browser when a
 * cell is tapped. The activity creates the fragment through newInstance and owns the adapters;
 * onCreateView binds the grid to the activity's onlinePhotoAdapter and exposes progressBar for the
 * activity to hide. Cell size is derived from the screen width and recomputed on every layout
 * pass. The grid uses four columns when the screen is taller than wide and eight when it is wider,
 * and the new size is pushed to both adapters. release clears this fragment's references to the
 * activity and the grid.
 */
package com.alnoro.jallator.workflow.pages.reviewphoto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.common.AppLog;
import app.common.AppUtils;

import com.alnoro.jallator.FBYBaseFragment;
import com.zalrolix.fplib.workflow.selectphoto.FullScreenPhotoBrowserActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.GridView.TwoWayAdapterView;
import com.zalrolix.fplib.workflow.selectphoto.common.GridView.TwoWayGridView;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ReviewPhotoFragment extends FBYBaseFragment {

    public ReviewPhotoActivity activity;
    public ProgressBar progressBar;

    public TwoWayGridView gridView;
    /**
     * Static, so one value is shared by every instance; onCreateView resets it to 4, and the
     * layout listener switches it between 4 and 8.
     */
    public static int columnCount = 4;

    /**
     * Stores the owning activity directly, so a fragment made here already has it when
     * onCreateView runs.
     */
    public static ReviewPhotoFragment newInstance(ReviewPhotoActivity _activity,
                                                  Source s, String albumId) {
        ReviewPhotoFragment fragment = new ReviewPhotoFragment();
        fragment.activity = _activity;
        Album album = new Album();
        album.id = albumId;

        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_review_photo, container,
                false);

        // Any exception while building the view is caught and ignored, so the inflated layout is
        // still returned even if the grid is only partly set up.
        try {

            // A fragment that the system restores is not built through newInstance, so in that
            // case activity is taken from getActivity.
            if(activity == null) {
                activity = (ReviewPhotoActivity)getActivity();
            }

            columnCount = 4;
            gridView = view.findViewById(R.id.grid);
            gridView.setNumColumns(columnCount);
            gridView.setNumRows(-1);
            gridView.setScrollDirectionPortrait(0);
            gridView.setScrollDirectionLandscape(1);
            gridView.setHorizontalSpacing(AppUtils.dipToPixels(2));
            gridView.setVerticalSpacing(AppUtils.dipToPixels(2));

            // The layout's web view is hidden on this screen.
            View webview = view.findViewById(R.id.web);
            webview.setVisibility(View.GONE);

            progressBar = view.findViewById(R.id.progressIndicator);
            // The spinner starts visible; the activity hides it when photos arrive or the network
            // drops.
            if (progressBar != null) {
                if(progressBar.getVisibility() != View.VISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The width left after the gaps between columns is split evenly. If dipToPixels(2)
            // returned 6, a 1080-pixel screen with 4 columns gives (1080 - 3*6) / 4 = 265, with
            // the remainder dropped by integer division. Rows use the same value, so cells are
            // square.
            int imageWidth = (displaymetrics.widthPixels - (columnCount - 1) * AppUtils.dipToPixels(2)) / columnCount;
            gridView.setColumnWidth(imageWidth);
            gridView.setRowHeight(imageWidth);

            /**
             * Recompute the column count and cell size whenever the layout changes,
             * e.g. after a rotation.
             */
            ViewTreeObserver ob = gridView.getViewTreeObserver();
            // Runs after every layout pass, not only after rotations, and stays registered for the
            // life of the view tree.
            ob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public final void onGlobalLayout() {
                    // release nulls gridView, and this check then keeps the listener from touching
                    // the released grid.
                    if (gridView == null) return;
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int screenWidth = displaymetrics.widthPixels;
                    int screenHeight = displaymetrics.heightPixels;
                    // A 2340 by 1080 screen counts as wide and gets 8 columns; with 6-pixel gaps
                    // each cell is (2340 - 42) / 8 = 287 pixels.
                    if (screenWidth > screenHeight) {
                        columnCount = 8;
                    }
                    else {
                        columnCount = 4;
                    }
                    int imageWidth = (screenWidth - (columnCount - 1) * AppUtils.dipToPixels(2)) / columnCount;
                    gridView.setColumnWidth(imageWidth);
                    gridView.setRowHeight(imageWidth);

                    ReviewPhotoActivity act = (ReviewPhotoActivity) getActivity();
                    // A NullPointerException, for instance when an adapter does not exist yet, is
                    // swallowed, and the adapters keep their previous image size.
                    try {
                        act.albumAdapter.setupImageSize(imageWidth, imageWidth);
                        act.onlinePhotoAdapter.setupImageSize(imageWidth, imageWidth);
                    } catch (NullPointerException e) {
                    }
                }

            });

            gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
            {
                @Override
                public final void onItemClick(TwoWayAdapterView < ? > parent,
                										View view,
                										int position,
                										long id) {
                    try {
                        // Collects the full-size path of every non-null photo in adapter order.
                        // The list becomes null if the activity or adapter is gone, and the tap is
                        // then ignored, as it is for an empty list.
                        ArrayList <String> images = new ArrayList <String> ();
                        int count = activity.onlinePhotoAdapter.getCount();
                        for (int i = 0; i < count; ++i) {
                            try {
                                if (activity == null || activity.onlinePhotoAdapter == null) {
                                    images = null;
                                    break;
                                }
                                Photo p = activity.onlinePhotoAdapter.getItem(i);
                                if (p != null) {
                                    images.add(p.path);
                                }
                            }
                            catch (Exception ex) {
                                AppLog.sendExceptionToGA(ex);
                            }
                        }
                        if (images == null || images.size() <= 0) {
                            return;
                        }

                        // The start index is the position of the first photo whose path matches
                        // the tapped one, ignoring case: with paths A, b, B, tapping the third
                        // gives 1.
                        Photo p = activity.onlinePhotoAdapter.getItem(position);
                        int currentPosition = 0;
                        count = activity.onlinePhotoAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            Photo sp = activity.onlinePhotoAdapter.getItem(i);
                            if (sp != null && sp.path.compareToIgnoreCase(p.path) == 0) {
                                break;
                            }
                            currentPosition++;
                        }
                        int selectedItemCount = 1;

                        // The browser receives the whole path list, the start index and a
                        // selection count fixed at 1, flagged as coming from review; the new
                        // screen slides in from the right.
                        Intent intent = new Intent(getActivity(), FullScreenPhotoBrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("ImageUrlList", images);
                        bundle.putInt("CurrentPosition", currentPosition);
                        bundle.putInt("SelectedItems", selectedItemCount);
                        bundle.putBoolean("isFromReviewPhotos", true);
                        intent.putExtras(bundle);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    }
                    catch (Exception ex) {
                    }
                }
           });

            // The grid shows the activity's own adapter, so photos that loadPrintablePhotos adds
            // there appear here.
            gridView.setAdapter(activity.onlinePhotoAdapter);
            RelativeLayout emptyPhotoView = view.findViewById(R.id.emptyPhotoView);
        } catch (Exception ex) {

        }

        return view;
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Called from the activity's onDestroy. After this, a tap ends without opening anything, and
     * the layout listener stops at its gridView check.
     */
    @Override
    public final void release() {
        activity = null;
        gridView = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

}
