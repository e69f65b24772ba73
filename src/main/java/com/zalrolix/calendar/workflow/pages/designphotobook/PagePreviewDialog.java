/*
 * Shows a preview of one photobook page in a dialog sized to the screen width less 30 dp on each
 * side, keeping 1120 x 1560 proportions. onCreate sizes the root view and loads the page image
 * from pageData.pageId, or from the configured URL when useCustomUrl is set and that URL is
 * non-empty. renderPage builds a view of the current book's front cover at pageData's fractional
 * size and posts a PageLayoutRunnable to the main thread. Because both methods read pageData, it
 * must be assigned before the dialog is created and before renderPage runs.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import app.calendar.binding.PagePreviewBinding;
import app.calendar.CalendarConfig;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.ImageLoader;
import app.config.ViewUtils;
import app.click2.ImageLoadListener;
import app.click2.PageLayoutRunnable;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PagePreviewDialog extends Dialog {

    /**
     * Inflated in onCreate, so it is null until the dialog has been created.
     */
    public PagePreviewBinding binding;
    public PageData pageData;
    /**
     * Pixel size of the preview's root view, computed in onCreate; renderPage scales both values
     * by pageData's fractions.
     */
    public int width;
    public int height;

    /**
     * Guards renderPage so that the layout runnable is posted once for the life of this dialog;
     * nothing in this class clears it.
     */
    public boolean loading = false;
    public boolean useCustomUrl = false;

    public PagePreviewDialog(@NonNull Context context) {
        super(context);
    }

    public void renderPage() {
        IxriTra ixriTra = BookManager.getInstance().currentBook;

        // With no current book nothing is built and loading stays false, so a later call can still
        // post the layout.
        if (ixriTra == null) return;

        var sizeX = pageData.sizeX;
        var sizeY = pageData.sizeY;
        // sizeX and sizeY are fractions of the preview size, rounded up: sizeX 0.5 with width 900
        // gives ceil(450.0) = 450 px.
        var w = (int) Math.ceil(sizeX * width);
        var h = (int) Math.ceil(sizeY * height);

        // The view is built from the front cover on each call, before the loading check.
        var pageView = ViewUtils.getPageViewByWDPageForPCU(getContext(),
                ixriTra.getFrontCover(), w, h, true, new CALPageView.ViewCallback() {
                    @Override
                    public void onPageAttached(CALPageView view) {
                    }

                    @Override
                    public void onPageDetached(CALPageView view) {
                    }

                    @Override
                    public void onAttach2() {
                    }

                    @Override
                    public void onDetach2() {
                    }
                });

        // the page layout is only scheduled once
        if (loading) return;
        // Set before posting, so a second call made while the first runnable is pending returns
        // early.
        loading = true;

        try {
            var r = new PageLayoutRunnable(this, w, h, pageView);
            AppState.getApplication().postMain(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        binding = PagePreviewBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.rootView);

        // Example: a 1080 px screen at 3x density gives 1080 - 2 * 90 = 900 px, and the height
        // becomes (int) (1560 * 900 / 1120.0) = 1253 px.
        width = ScreenUtils.getScreenSize(getContext()).getWidth() - 2 * ScreenUtils.dp2px(30);
        // keeps the 1120 x 1560 page proportions
        height = (int) (1560 * ((float) width / 1120));
        var rootLp = binding.rootView.getLayoutParams();
        rootLp.width = width;
        rootLp.height = height;

        // The page id doubles as the image address unless a custom URL replaces it.
        String imageUrl = pageData.pageId;
        if (useCustomUrl) {
            String customUrl = CalendarConfig.getAddMoreCopyABPOUrl();
            if (!TextUtils.isEmpty(customUrl)) {
                imageUrl = customUrl;
            }
        }

        ImageLoader.getInstance().displayImageFull(
                binding.pageImage,
                null,
                new ImageLoadListener(this),
                null,
                imageUrl
        );
    }

    /**
     * Holds a page's image id, its size as fractions of the preview, a scale and its sub-areas;
     * json is not set by the constructor and stays null until assigned.
     */
    public static final class PageData {
        public String pageId;
        public double sizeX;
        public double sizeY;
        public double scale;
        public JSONObject json;
        public List<PageBounds> bounds;

        public PageData(String pageId, double sizeX, double sizeY, double scale, ArrayList<PageBounds> bounds) {
            this.pageId = pageId;
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.scale = scale;
            // The given list is stored as is, so later changes to that list show through bounds.
            this.bounds = bounds;
        }
    }

    /**
     * One rectangular area of a page given as doubles; view starts null and is attached later by
     * whatever code fills it.
     */
    public static final class PageBounds {
        public double left;
        public double top;
        public double width;
        public double height;
        public View view;

        public PageBounds(double left, double top, double width, double height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.view = null;

        }
    }
}
