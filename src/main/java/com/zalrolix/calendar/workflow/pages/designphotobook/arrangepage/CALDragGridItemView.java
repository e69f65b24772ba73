/*
 * Grid cell view used when arranging pages, holding the item's index, content flags and three
 * horizontal hit regions for merge drops. Both constructors register a DragItemLayoutListener on
 * global layout. updateHitRect builds bounds from the view's layout position, trimming sideInset
 * from the outer edge by column, then splits it into left, middle and right regions. The left
 * column's left region and the right column's right region are stretched back to the view edge.
 * checkHitArea maps a point in those coordinates to 1 (none), 2, 3 or 4.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.log.Logger;

import app.calendar.drag.DragItemLayoutListener;

import util.RectMath;

public class CALDragGridItemView extends FrameLayout {
	public final static int DEFAULT_INDEX = 0;
	/**item的边界区域, 一排有两张时，偶数的放在左边，奇数的放在右边**/
	public RectF bounds = new RectF();
	
	/**View左侧的合并hit 区域 */
	public RectF leftHitRect = new RectF();
	
	/**View中间的合并hit 区域 */
	public RectF middleHitRect = new RectF();
	
	/**View右侧的合并hit 区域 */
	public RectF rightHitRect = new RectF();
	
	/** 当前item对应的index **/
	public int index = -1;
	/** 标识当前item里面是否已经添加了photo**/
	public boolean hasPhotoAdded = false;
	/**标识当前view是否是处于合并状态**/
	public boolean merging = false;
	
	/** item里面有几个photo slot **/
	public int photoSlotCount = 0;
	
	/**标识是否纯文本页 **/
	public boolean isTextOnly = false;

	/**
	 * Both constructors attach the same layout listener.
	 */
	public CALDragGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getViewTreeObserver().addOnGlobalLayoutListener(new DragItemLayoutListener(this));
	}

	public CALDragGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(new DragItemLayoutListener(this));
	}
	
	// Returns 1 if no area is hit, 2 for left, 3 for middle and 4 for right
	public final int checkHitArea(int x, int y) {
		// Any empty region, as before updateHitRect has run or for a zero-size view, yields 1 (no
		// hit).
		if (leftHitRect.isEmpty() || middleHitRect.isEmpty() || rightHitRect.isEmpty()) {
			Logger.e(CALDragGridItemView.class.getSimpleName(), "checkHitArea--->rect is null!");
			return 1;
		} else {
			int ret = 1;
			// The middle region is tested first, so it wins on any overlap with the side regions.
			if (middleHitRect.contains(x, y)) {
				ret = 3;
			}
			
			else if (leftHitRect.contains(x, y)) {
				ret = 2;
			}
			
			else if (rightHitRect.contains(x, y)) {
				ret = 4;
			}

			Logger.e("DragGridViewNew", "onSwapItem_Merge--->ret = " + ret);
			return ret;
		}
	}

	public final void updateHitRect(int index) {	
		// 是左还是右, 奇数为右，偶数为左
		boolean isLeft = index % 2 == 0 ? true : false;
		
		// 左右两个view中间会有空格
		float left_d = isLeft ? ArrangePageAdapter.sideInset : 0;
		// Only the outer side is trimmed: index 4 is left, index 5 right, and a negative odd index
		// such as -1 gives -1 % 2 == -1, so it counts as right.
		float right_d = !isLeft ? ArrangePageAdapter.sideInset : 0;
		// getLeft and the other edges are relative to the parent, so hit tests take points in the
		// parent's coordinates.
		bounds = new RectF(getLeft() + left_d, getTop(), getRight() - right_d, getBottom());
		
		// bounds 3 big sections: (left, middle, right)
		leftHitRect = new RectF(bounds.left, bounds.top, RectMath.scaledWidth(bounds, 0.25F, bounds.left), bounds.bottom);
		middleHitRect = new RectF(RectMath.scaledWidth(bounds, 0.25F, bounds.left), bounds.top, RectMath.scaledWidth(bounds, 0.75F, bounds.left), bounds.bottom);
		rightHitRect = new RectF(RectMath.scaledWidth(bounds, 0.75F, bounds.left), bounds.top, bounds.left + bounds.width(), bounds.bottom);
		
		bounds = new RectF(getLeft() + left_d, getTop(), getRight() - right_d, getBottom());
		
		leftHitRect = new RectF(bounds.left, bounds.top, RectMath.scaledWidth(bounds, 0.25F, bounds.left), bounds.bottom);
		middleHitRect = new RectF(RectMath.scaledWidth(bounds, 0.25F, bounds.left), bounds.top, RectMath.scaledWidth(bounds, 0.75F, bounds.left), bounds.bottom);
		rightHitRect = new RectF(RectMath.scaledWidth(bounds, 0.75F, bounds.left), bounds.top, bounds.left + bounds.width(), bounds.bottom);
		
		// Restores the trimmed outer strip to the outer region, so touches there still count as a
		// side hit.
		if (isLeft) {
			leftHitRect.left = getLeft();
		}
		else {
			rightHitRect.right = getRight();
		}
		Logger.d("CALDragGridItemView", "updateHitRect--->index: " + this.index + ", m_rt_left = " + leftHitRect);
	}

	public int getIndex() {
		return index;
	}
	
	public int getPhotoSlotCount() {
		return photoSlotCount;
	}

	public void setDisallowInterrupt(boolean b) {
	}

	public void setHasPhotoAdded(boolean hasPhotoAdded) {
		this.hasPhotoAdded = hasPhotoAdded;
	}

	public void setIndex(int index) {
		// Logs the new index with the current width and height.
		Logger.d("CALDragGridItemView", "setIndex--->index: " + index + ", w = " + getWidth() + ", h = " + getHeight());
		this.index = index;
	}
	
	public void setIsTextOnly(boolean b) {
		isTextOnly = b;
	}

	public void setMerging(boolean merging) {
		this.merging = merging;
	}
	
	public void setPhotoSlotCount(int count) {
		this.photoSlotCount = count;
	}
}
