/*
 * Pages through a list of image urls in a ViewPager, one full-screen image per page. onCreate
 * reads the list and the start page from the intent extras, clamps the start page into range and
 * sets the first title itself; after that, the page-change listener keeps the title in step. The
 * inner adapter makes one ImageView per page and hands its url to the shared ImageLoader. A static
 * helper sends the OK and Cancel buttons of a select dialog to the listeners carried by a
 * PhotoWillSelectReturnType.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrolix.fplib.FBYActivity;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import app.imageloading2.ImageLoader;

/**
 * Pages through photos full screen, starting at CurrentPosition of ImageUrlList. The top line
 * shows the position; a tap on it closes the browser.
 */
public class FullScreenPhotoBrowserActivity extends FBYActivity {

    /**
     * Starts as an empty list so getCount and updateTitle work when the intent carries no list;
     * the extra's list replaces it whole when present.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fplib_activity_fullscreen_browser);
        Bundle extras = getIntent().getExtras();
        int position = 0;
        if (extras != null) {
            ArrayList<String> urls = extras.getStringArrayList("ImageUrlList");
            if (urls != null) {
                imageUrls = urls;
            }
            position = extras.getInt("CurrentPosition", 0);
        }
        titleView = findViewById(R.id.TextView_title);
        titleView.setOnClickListener(v -> finish());
        ViewPager pager = findViewById(R.id.fplib_browser_pager);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        // Clamps the start into the list: a start of 7 with 5 urls becomes 4, and an empty list
        // gives max(0, min(p, -1)) = 0, so setCurrentItem never gets a negative index.
        position = Math.max(0, Math.min(position, imageUrls.size() - 1));
        pager.setCurrentItem(position, false);
        // The listener fires only when the page changes, so the first title has to be set here.
        updateTitle(position);
    }

    private void updateTitle(int position) {
        // The place is shown 1-based: position 0 of 5 reads "1 / 5". With no urls the title is
        // blank.
        titleView.setText(imageUrls.isEmpty() ? "" : (position + 1) + " / " + imageUrls.size());
    }

    @Override
    public void release() {
    }

    /**
     * A button of a "may this photo be selected?" dialog: OK runs the caller's own OK action.
     */
    public static void onPhotoWillSelectDialogClick(FullScreenPhotoBrowserActivity activity,
                                                    SelectPhotoPicker.PhotoWillSelectReturnType returnType,
                                                    DialogInterface dialog, int which) {
        // Only the positive and negative buttons reach a listener, and only when that listener is
        // set; any other button just closes the dialog. The dismiss below runs in every case,
        // after the listener.
        if (which == DialogInterface.BUTTON_POSITIVE && returnType.okListener != null) {
            returnType.okListener.onClick(dialog, which);
        } else if (which == DialogInterface.BUTTON_NEGATIVE && returnType.cancelListener != null) {
            returnType.cancelListener.onClick(dialog, which);
        }
        dialog.dismiss();
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity test
            // pairs each view with its key and destroyItem can remove the key directly.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(imageView, imageUrls.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
