/*
 * ViewPager that wraps the given adapter in a LoopAdapterWrapper and translates between real page
 * indexes and the wrapper's raw indexes. setCurrentItem shifts a real index up by two, and
 * getCurrentItem maps a raw index back through toRealPosition. A listener registered in the
 * constructor jumps without animation to the matching real page when scrolling settles on a
 * boundary slot, then forwards translated events to the user's listener. Swiping can be turned
 * off, and exceptions during touch handling are caught.
 */
package com.alnoro.wrenda.commonlibrary.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.log.LoopAdapterWrapper;

public class LoopViewPager extends ViewPager {

    /**
     * Replaced on every setAdapter call and null until the first one, which is why most methods
     * check it.
     */
    public LoopAdapterWrapper loopAdapter;
    public OnPageChangeListener userPageChangeListener;
    public boolean boundaryCaching = true;
    public boolean swipeEnabled = true;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registered through super, because this class's setOnPageChangeListener only stores the
        // caller's listener and would leave no internal one.
        super.setOnPageChangeListener(new OnPageChangeListener() {

            // Starts at -1, below any real index, so the first selection is always forwarded and
            // later repeats of the same page are dropped.
            private float lastPosition = -1;
            // Offset seen on the previous onPageScrolled; a boundary jump needs this value and the
            // current offset both to be 0.
            private float lastPositionOffset = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                if (loopAdapter != null) {
                    int position = getRawCurrentItem();
                    int realCurrentPosition = loopAdapter.toRealPosition(position);

                    // Scroll view to the real first position
                    if (state == ViewPager.SCROLL_STATE_IDLE && (position == 1
                            || position == loopAdapter.getCount() - 2
                            || position == 0 || position == loopAdapter.getCount() - 1)) {
                        // Example: idle at raw position 1 with toRealPosition returning r, this
                        // calls setCurrentItem(r, false), which lands on raw r + 2 without
                        // animation.
                        setCurrentItem(realCurrentPosition, false);
                    }
                }

                if (userPageChangeListener != null) {
                    userPageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int realPosition = position;
                if (loopAdapter != null) {
                    // Scroll view to the real first position
                    realPosition = loopAdapter.toRealPosition(position);
                    // Two consecutive zero offsets mean the page has come to rest on a boundary
                    // slot; a single zero offset does not trigger the jump.
                    if (positionOffset == 0
                            && lastPositionOffset == 0
                            && (position == 1
                            || position == loopAdapter.getCount() - 2)) {
                        setCurrentItem(realPosition, false);
                    }
                }
                lastPositionOffset = positionOffset;


                if (userPageChangeListener != null) {
                    if (realPosition != loopAdapter.wrappedAdapter.getCount() - 1) {
                        userPageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                    } else {
                        // If last viewpager swipe from the last to the first one, then we need to limit the position and offset
                        // Otherwise the indicator will behave weird
                        if(positionOffset > 0.5){
                            // Example: on the last real page, an offset of 0.7 is reported as page
                            // 0 with offset 0, and 0.3 is reported as the last page with offset 0;
                            // pixel offsets are always reported as 0 here.
                            userPageChangeListener.onPageScrolled(0, 0, 0);
                        } else {
                            userPageChangeListener.onPageScrolled(realPosition, 0, 0);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                int realPosition = loopAdapter.toRealPosition(position);
                if (lastPosition != realPosition) {
                    lastPosition = realPosition;
                    if (userPageChangeListener != null) {
                        userPageChangeListener.onPageSelected(realPosition);
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The caching flag is copied before super.setAdapter hands the wrapper to the pager.
        loopAdapter = new LoopAdapterWrapper(adapter);
        loopAdapter.boundaryCaching = boundaryCaching;
        super.setAdapter(loopAdapter);
        // Real page 0, which becomes raw position 2.
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the wrapped adapter rather than the wrapper, or null before any setAdapter call.
        return loopAdapter != null ? loopAdapter.wrappedAdapter : null;
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter != null ? loopAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    private int getRawCurrentItem() {
        return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public final void setCurrentItem(int item, boolean smoothScroll) {
        // Convert the real position to the position inside the wrapping adapter
        item = item + 2;
        // Example: real index 3 becomes raw index 5; the internal listener's jumps also pass real
        // indexes through here.
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Does not call super, so the internal listener stays registered.
        userPageChangeListener = listener;
    }

    /**
     * Set to cache boundary pictures or not.
     *
     * @param caching true if yes, false otherwise.
     */
    public void setBoundaryCaching(boolean caching) {
        boundaryCaching = caching;
        if (loopAdapter != null) {
            loopAdapter.boundaryCaching = caching;
        }
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }


    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false stops the pager from taking over touches.
        if (!swipeEnabled) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        try {
            // Any exception is printed, and the event is reported as not consumed.
            return super.onTouchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
