package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.CustomizerMenuView;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;
import com.zalrolix.views.quadavik.PCUTextView;

/**
 * <code>DrariNoEditConsumer</code> is a deferred task that lays out a fragment's views
 * using the given top and bottom offsets.
 */
public final class DrariNoEditConsumer implements Runnable {

    public final Fragment fragment;

    public final int topOffset;

    public final int bottomOffset;

    public final int mode;
    /**
     * Constructs a new <code>DrariNoEditConsumer</code> instance.
     * 
     * @param fragment - an <code>{@link EditMessageFragment}</code>
     * @param topOffset - a <code>int</code>
     * @param bottomOffset - a <code>int</code>
     * @param mode - selects which fragment's layout is adjusted
     */
    public DrariNoEditConsumer(Fragment fragment, int topOffset, int bottomOffset, int mode) {
    	this.mode = mode;
        this.fragment = fragment;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public final void run() {
    	
    	// Every mode casts to EditMessageFragment; a fragment of another type throws
    	// ClassCastException.
    	switch(mode){
    	
    	default:
    	   
	        final EditMessageFragment instance = (EditMessageFragment) fragment;
	        final int topOff = topOffset;
	        final int botOff = bottomOffset;
	        // Reads laid-out heights, which are 0 until the views have been measured. This is why
	        // the work runs as a deferred task.
	        int measuredHeight = instance.getView().getHeight() - topOff - botOff;
	        int measuredTextHeight = instance.editText.getHeight();
	        float scale = instance.editText.getScaleX();
	        FrameLayout.LayoutParams layoutParams =  (FrameLayout.LayoutParams) instance.contentLayout.getLayoutParams();
	        // Centres contentLayout in the height left between the offsets, then shifts it by
	        // textOffsetY. For example, a 1000 view with offsets 100 and 200 leaves 700. A 300
	        // content gives (700-300)/2 = 200, plus textOffsetY.
	        layoutParams.topMargin = (int) ((measuredHeight - instance.contentLayout
	                .getHeight()) / 2.0F + instance.textOffsetY);
	        instance.contentLayout.setLayoutParams(layoutParams);
	        // Gives editContentLayout a copy of the same params so both layouts overlap exactly.
	        instance.editContentLayout.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
	        PCUTextView view = instance.quadaVik.getCaptionMap().get(instance.captionKey);
	        // An empty rect offset into quadaVik's coordinates yields the caption view's top-left
	        // corner inside quadaVik.
	        Rect r = new Rect();
	        if (view != null) {
	            instance.quadaVik.offsetDescendantRectToMyCoords(view,r);
	            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) view.getLayoutParams();
	            // Only width and height are copied. Position comes solely from the margins taken
	            // from r.
	            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(l.width , l.height);
	            lp.leftMargin = r.left;
	            lp.topMargin = r.top;
	            instance.pcuTextContainer.setLayoutParams(lp);
	        }
	        // The debug flag is cleared after use, so this menu setup runs once.
	        if(EditMessageFragment.debugEnabled) {
	            CustomizerMenuView menuView = instance.customizerMenu;
	            menuView.selectPriteRenTab();
	            menuView.getTabLayout().setVisibility(View.GONE);
	            EditMessageFragment.debugEnabled = false;
	        }
    	}
    }
   
}
