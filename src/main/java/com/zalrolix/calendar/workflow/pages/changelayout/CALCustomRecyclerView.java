/*
 * A RecyclerView whose touch handling, when its layout manager is a GridLayoutManager, runs
 * through a GestureDetector. Taps over an item are passed to
 * CALTemplatePagerFragment.onPageChosen, and while singlePageMode is on, flings or finger lifts
 * snap the grid to its first or last visible item. With interceptTouches left true it takes every
 * gesture from its children, so all input reaches onTouchEvent. The GridGestureListener built in
 * the constructor holds a reference to this view, and setLayoutManager and setOnItemClickListener
 * copy the grid manager and click listener into it.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;

public class CALCustomRecyclerView extends RecyclerView {

    /**
     * setOnItemClickListener copies this into gestureListener; assigning the public field directly
     * leaves the listener's copy unchanged, so taps keep using the old one.
     */
    public OnItemClickListener onItemClickListener = null;
    public boolean interceptTouches = true;

    /**
     * GridGestureListener.onFling also reads this through its recyclerView reference, so one flag
     * governs both the fling snap and the lift snap.
     */
    public boolean singlePageMode = true;

    public GestureDetector gestureDetector=null;
    public GridGestureListener gestureListener=null;


    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if(gestureListener!=null){
           gestureListener.itemClickListener=onItemClickListener;
        }
    }

    public CALCustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the layout manager is set during super construction, for example from an XML
        // attribute, the overridden setLayoutManager runs while gestureListener is still null.
        // Passing getLayoutManager() here is what hands that grid manager to the listener.
        gestureListener=new GridGestureListener(this,this.getLayoutManager());
        gestureDetector = new GestureDetector(this.getContext(),gestureListener);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Only grid managers reach the listener; setting any other kind leaves its earlier grid
        // manager in place, and onTouchEvent then falls back to plain RecyclerView handling.
        if(layout instanceof GridLayoutManager){
            if(gestureListener!=null){
                gestureListener.gridLayoutManager=(GridLayoutManager) layout;
            }
        }
    }

    /**
     * Declares no methods. onSingleTapUp casts the listener to
     * CALTemplatePagerFragment.PageItemClickListener to reach its fragment; any other
     * implementation makes that cast throw inside the try, so the tap is consumed and only a stack
     * trace is printed.
     */
    public interface OnItemClickListener {
    }

    public static final class GridGestureListener extends GestureDetector.SimpleOnGestureListener {

        public static final String logTag = GridGestureListener.class.getSimpleName();
        public CALCustomRecyclerView recyclerView = null;
        public GridLayoutManager gridLayoutManager =null;
        public OnItemClickListener itemClickListener = null;

        public GridGestureListener(CALCustomRecyclerView recyclerView,LayoutManager layoutManager) {
            this.recyclerView = recyclerView;
            if(layoutManager!=null && layoutManager instanceof  GridLayoutManager){
               this.gridLayoutManager=(GridLayoutManager) layoutManager;
            }
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            Logger.d(logTag, "onDown ");
            return false;
        }

        @Override
        public final void onShowPress(MotionEvent e) {
            Logger.d(logTag, "onShowPress ");
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            Logger.d(logTag, "onSingleTapUp ");
            int eventAction = e.getAction();
            if (eventAction == MotionEvent.ACTION_UP) {
                View mView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (mView != null) {
                    int position = gridLayoutManager.getPosition(mView);
                    if(position!=RecyclerView.NO_POSITION){
                        OnItemClickListener listener = itemClickListener;
                        if (listener != null) {
                            try {
                                CALTemplatePagerFragment.onPageChosen(((CALTemplatePagerFragment.PageItemClickListener) listener).fragment, mView);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Returns true whenever a listener is set, even if onPageChosen threw,
                            // so onTouchEvent stops here and the lift snap is skipped for this
                            // tap.
                            return true;
                        }
                    }
                }
            }
            // With no child under the finger, no adapter position or no listener, the base returns
            // false and the ACTION_UP falls through to the distance-based snap in onTouchEvent.
            return super.onSingleTapUp(e);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Logger.d(logTag, "onScroll ");

            // Returning false lets moves reach super.onTouchEvent, so the grid still follows the
            // finger during a drag.
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            Logger.d(logTag, "onLongPress ");
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logger.d(logTag, "onFling ");
            if(!recyclerView.singlePageMode){
                // The base returns false, so the lift reaches onTouchEvent, whose non-single-page
                // branch hands it to RecyclerView's own fling.
                return super.onFling(e1,e2,velocityX,velocityY);
            }
            int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem= gridLayoutManager.findLastVisibleItemPosition();
            View firstView=gridLayoutManager.findViewByPosition(firstVisibleItem);
            View lastView=gridLayoutManager.findViewByPosition(lastVisibleItem);

            try {
                // Negative velocityX is a leftward fling; smoothScrollToPosition scrolls until the
                // target item is in view, so this moves forward to the last partly visible item.
                if (velocityX < 0) {//像左滑，show last item
                    gridLayoutManager.smoothScrollToPosition(recyclerView, null, lastVisibleItem);
                } else {//像右滑，show first item
                    gridLayoutManager.smoothScrollToPosition(recyclerView, null, firstVisibleItem);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Consuming the fling's ACTION_UP keeps onTouchEvent from also running the distance
            // snap for the same lift.
            return true;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes each gesture from the children at ACTION_DOWN. Item views never see
        // touches, and taps are resolved here through findChildViewUnder instead.
        if (interceptTouches) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public float downX=0;
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector == null || getLayoutManager()==null || !(getLayoutManager() instanceof GridLayoutManager) ){
            return super.onTouchEvent(event);
        }
        if(gestureDetector.onTouchEvent(event)){
            return true;
        }else if(singlePageMode){
            GridLayoutManager gridLayoutManager=(GridLayoutManager)getLayoutManager();
            int eventAction = event.getAction();
            // Only DOWN and UP are handled here; ACTION_MOVE and other actions reach super, so the
            // list scrolls with the finger.
            switch (eventAction){
                case MotionEvent.ACTION_DOWN:{
                    downX=event.getX();
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    float upX=event.getX();
                    float distanceX=upX-downX;

                    Logger.d("CALCustomRecyclerView", " downX:"+downX  + " distanceX:"+distanceX);

                    int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem= gridLayoutManager.findLastVisibleItemPosition();
                    if(firstVisibleItem== RecyclerView.NO_POSITION){
                        return super.onTouchEvent(event);
                    }
                    View firstView=gridLayoutManager.findViewByPosition(firstVisibleItem);

                    // With items 300 px wide, the threshold is 300/3 = 100 (integer division). A
                    // 60 px leftward drag (distanceX -60) scrolls back to firstVisibleItem, while
                    // a 150 px leftward drag goes on to lastVisibleItem.
                    if(Math.abs(distanceX)<firstView.getWidth()/3){//只滑动1/3以下，当作没发生滑动,回缩到原处
                        if(distanceX<0){
                            gridLayoutManager.smoothScrollToPosition(this, null, firstVisibleItem);
                        }else {
                            gridLayoutManager.smoothScrollToPosition(this, null, lastVisibleItem);
                        }
                    }else{
                        if (distanceX < 0) {//像左滑，show last item
                            gridLayoutManager.smoothScrollToPosition(this, null, lastVisibleItem);
                        } else {//像右滑，show first item
                            gridLayoutManager.smoothScrollToPosition(this, null, firstVisibleItem);
                        }
                    }
                    // The lift is not passed to super, so RecyclerView starts no fling of its own
                    // after the snap.
                    return true;
                }
            }
            return super.onTouchEvent(event);
        }else {
            return super.onTouchEvent(event);
        }

    }

    public void setIsSinglePageMode(boolean isSinglePageMode){
        singlePageMode=isSinglePageMode;
    }

}
