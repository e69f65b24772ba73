/*
 * Shows the current page's layout choices as a grid of non-interactive previews and returns the
 * chosen one to the caller. initData clears the page's slots, reattaches the page to the current
 * book and asks the shared PageLayoutChanger to apply a filtered layout. ShapeAdapter then builds
 * one framed preview tile per layout and reuses a tile only when its tag matches. Tapping a tile
 * cancels if it is the layout the page already uses with photos. Otherwise it drops photos the new
 * layout has no slot for, applies the preview page and finishes with the page index.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.calendar2.PhotoSlot;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.media.DimensionsRepository;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangePageAdapter;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

public class CALSelectShapeActivity extends CALSelectLayoutActivity {
    @Override
    public final void initUI() {
        super.initUI();
        // Runs after super.initUI so gridView exists; adds 15dp, converted to pixels, above and
        // below the grid and none at the sides.
        gridView.setPadding(0, ScreenUtils.dipToPixels(AppState.getApplication(), 15), 0, ScreenUtils.dipToPixels(AppState.getApplication(), 15));
    }

    @Override
    public final void initData() {
        // With no current page the filter step is skipped, and the adapter still uses whatever
        // layout list the singleton already holds.
        if (currentPage != null) {
            currentPage.clearLayoutSlots(); // clear photo slots
            currentPage.setIxriTra(BookManager.getInstance().currentBook);// flush the page book to current

            PageLayoutChanger pageLayoutChanger = PageLayoutChanger.instance();
            // The page number is looked up in the book set on the line above, so this must come
            // after setIxriTra.
            int pageNumber = currentPage.ixriTra.getPageNumber(currentPage);
            pageLayoutChanger.applyLayoutWithFilter(currentPage, pageNumber, true, templateListMode);
        }
        // Read from the shared singleton after the filter call, so the adapter and getView index
        // the same list.
        layouts = PageLayoutChanger.instance().layouts;
        parentActivity = this;
        layoutAdapter = new ShapeAdapter(parentActivity);
    }

    public final void initTitle() {
        setTitle(R.string.cal_TXT_SELECT_SHAPE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final class ShapeAdapter extends PageLayoutAdapter {
        public ShapeAdapter(Context context) {
            super(context);
        }

        @Override
        public final View getView(int pos, View convertView, ViewGroup parent) {
            // The identifier is captured for both the reuse tag and the click handler's "same
            // layout" check.
            final String identifier = layouts.get(pos).getIdentifier();
            IxriTra book = BookManager.getInstance().currentBook;
            final CALPageView pageView;
            View view;
            // The tag is the string concatenation of landscape and the identifier, set at the end
            // of the new-view branch. A recycled view is reused only if it was built for this
            // exact layout and landscape value; anything else is rebuilt.
            if (convertView == null || !convertView.getTag().toString().equals(landscape + identifier)) {
                PageLayoutChanger pageLayoutChanger = PageLayoutChanger.instance();
                pageView = pageLayoutChanger
                        .getPageView(
                                parentActivity,
                                layouts.get(pos),
                                currentPage.layoutMode,
                                (int) getColumnWidth(),
                                (int) getScaledWidth(),
                                new CALPageView.ViewCallback() {
                                    @Override
                                    public void onPageAttached(final CALPageView view) {
                                        // The refresh is posted so it runs after the attach
                                        // callback returns. It redraws the preview with
                                        // currentPage's content, with the loading listener cleared
                                        // first.
                                        view.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.setPageLoadingListener(null);
                                                view.refreshPage(currentPage, true);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAttach2() {
                                    }

                                    @Override
                                    public void onDetach2() {
                                    }

                                    @Override
                                    public void onPageDetached(CALPageView view) {
                                    }

                                },
                                false, false);
                // Preview tiles are display-only: rotate, drag, zoom, caption editing and the
                // overlay are all turned off, and the view starts as unloaded and unchanged.
                pageView.isLoaded = false;
                pageView.allowRotate = false;
                pageView.allowDrag = false;
                pageView.allowZoom = false;
                pageView.changed = false;
                pageView.setCaptionEditable(false);
                pageView.hideOverlay();

                FrameLayout frameLayout = new FrameLayout(parentActivity);
                view = frameLayout;
                android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(
                        android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                        android.widget.AbsListView.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                CALSelectLayoutViewGroup calSelectLayoutViewGroup = new CALSelectLayoutViewGroup(parentActivity);
                float scaleFactor = DimensionsRepository.getExtraScaleFactor();
                // Tile size is the column width plus the cover paddings, with height scaled by the
                // extra scale factor. For example, column width 300, scale 1.5 and paddings of 10
                // on every side give 320 wide by 470 high.
                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) (getColumnWidth() + ArrangePageAdapter.coverPaddingLeft + ArrangePageAdapter.coverPaddingRight), (int) (getColumnWidth()
                        * scaleFactor + ArrangePageAdapter.coverPaddingTop + ArrangePageAdapter.coverPaddingBottom));
                layoutParam.gravity = Gravity.CENTER;
                calSelectLayoutViewGroup.setLayoutParams(layoutParam);
                // The frame background is picked by the "page_edit_bg" name, the column width and
                // whether the book is a square calendar.
                int selectLayoutResId = DimensionsRepository.getBackgroundResourceId(getContext(),
                        "page_edit_bg",
                        (int) getColumnWidth(),
                        book.isSquareCalendar());
                calSelectLayoutViewGroup.setBackgroundResource(selectLayoutResId);
                // A view can have only one parent, so a page view still attached elsewhere is
                // detached before addView, which would otherwise throw.
                if (pageView.getParent() != null && pageView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) pageView.getParent()).removeView(pageView);
                }
                // The page keeps its own pixel size and is centred inside the larger frame, so the
                // cover paddings show around it.
                android.widget.FrameLayout.LayoutParams pageLayoutParam = new FrameLayout.LayoutParams(pageView.getPageWidth(), pageView.getPageHeight());
                pageLayoutParam.gravity = Gravity.CENTER;
                calSelectLayoutViewGroup.addView(pageView, pageLayoutParam);
                calSelectLayoutViewGroup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TemplateLayout template = currentPage.getTemplate();
                        // Picking the layout the page already uses while it holds photos ends with
                        // RESULT_CANCELED, and nothing on the page is touched.
                        if (currentPage.hasPhotos() && template.getIdentifier() != null && template.getIdentifier().equals(identifier)) {
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                            return;
                        }
                        if(pageView == null) {
                            return;
                        }
                        CALPage page = pageView.getWDPage();
                        if (null != page && page.photos.size() > 0) {
                            TemplateLayout targetTemplate = page.getTemplate();
                            ArrayList<CALPhoto> photoToRemove = new ArrayList<CALPhoto>();
                            // Slots are taken for the preview page's own layoutMode, so the match
                            // is against the layout the user is about to apply.
                            ArrayList<PhotoSlot> photoSlots = targetTemplate.getPhotoSlots(page.layoutMode);
                            if (photoSlots != null && photoSlots.size() > 0) {
                                for (CALPhoto photo : page.photos) {
                                    boolean replaceOK = false;
                                    for (PhotoSlot photoSlot : photoSlots) {
                                        // A photo survives if its slot name equals any slot
                                        // caption, ignoring case. With captions "A" and "B",
                                        // photos in "a" and "b" stay and a photo in "C" is
                                        // removed.
                                        if (photo.slot.equalsIgnoreCase(photoSlot.caption)) {

                                            replaceOK = true;
                                            break;
                                        }

                                    }
                                    if (!replaceOK) {
                                        photoToRemove.add(photo);
                                    }
                                }

                                // Removal happens in a second loop so page.photos is not changed
                                // while the first loop is still iterating it.
                                for (CALPhoto calPhoto : photoToRemove) {
                                    page.removePhotoAndReport(calPhoto);
                                }
                            }
                        }

                        // The preview page, after any photo removal, is what gets applied, not
                        // currentPage.
                        applyPage(page);

                        Intent intent = new Intent();
                        // The caller always gets page_index; jumptoeditpage is only added when it
                        // is true, so the caller must treat a missing extra as false.
                        if (jumpToEditPage == true) {
                            intent.putExtra("jumptoeditpage", true);
                        }
                        intent.putExtra("page_index", pageIndex);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                frameLayout.addView(calSelectLayoutViewGroup);
                view.setTag(landscape + identifier);
            } else {
                view = convertView;
            }
            return view;
        }
    }
}
