/*
 * Draws a centred row of dots for the pages of a ViewPager, or of a RecyclerView through a
 * RecyclerPageCallback, and highlights the current one. Its state is dotCount, currentPosition and
 * positionOffset. The setters keep the position inside the count and the offset inside 0..1, and
 * each change triggers a redraw. setupWithViewPager moves its page and adapter listeners from the
 * previous pager to the new one, so only one pager drives the dots at a time.
 */
package com.zalrolix.views.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.pager2.RecyclerPageCallback;

/**
 * Row of dots showing the current page of a pager. The selected dot is drawn in the active color;
 * while scrolling, the highlight slides between two dots by the position offset.
 */
public class GiftPagerIndicator extends View {
    private static final int ACTIVE_COLOR = 0xFF333333;
    private static final int INACTIVE_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotCount;
    private int currentPosition;
    private float positionOffset;
    private float dotRadius;
    private float dotSpacing;
    private boolean enabledIndicator = true;
    @Nullable private ViewPager viewPager;
    @Nullable private RecyclerPageCallback<?> pageCallback;
    @Nullable private ViewPager.OnPageChangeListener pageChangeListener;
    @Nullable private ViewPager.OnAdapterChangeListener adapterChangeListener;

    public GiftPagerIndicator(Context context) {
        this(context, null);
    }

    public GiftPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are fixed in dp and converted to pixels: at density 2 the radius is 7 px and the
        // gap is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3.5f * density;
        dotSpacing = 8f * density;
    }

    public int getDotCount() {
        return dotCount;
    }

    /** Sets the number of dots; the current position is clamped to the new range. */
    public void setDotCount(int count) {
        // A negative count counts as zero. An unchanged count returns early, with no relayout.
        int newCount = Math.max(0, count);
        if (newCount == dotCount) {
            return;
        }
        dotCount = newCount;
        // If the count drops from 5 to 3 while dot 4 is selected, the selection moves to dot 2; at
        // a count of 0 it becomes 0.
        if (currentPosition >= dotCount) {
            currentPosition = Math.max(0, dotCount - 1);
        }
        positionOffset = 0f;
        requestLayout();
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Selects a dot without any scroll offset. Out-of-range positions are ignored. */
    public void setCurrentPosition(int position) {
        // While dotCount is 0 no position is accepted, so the count has to be set first, as
        // setupWithViewPager does.
        if (position < 0 || position >= dotCount) {
            return;
        }
        currentPosition = position;
        positionOffset = 0f;
        invalidate();
    }

    /** Moves the highlight a fraction (0..1) of the way from the dot at position to the next one. */
    public void setPositionOffset(float offset, int position) {
        if (position < 0 || position >= dotCount) {
            return;
        }
        currentPosition = position;
        positionOffset = Math.max(0f, Math.min(1f, offset));
        invalidate();
    }

    /**
     * Follows the pager: the dot count comes from its adapter and the highlight from its scroll.
     * The options object may carry a boolean field "enabled"; a disabled indicator stays hidden.
     */
    public void setupWithViewPager(@Nullable ViewPager pager, @Nullable Object options) {
        // A disabled indicator is set to GONE here, and onDraw checks the flag too.
        enabledIndicator = readEnabled(options);
        setVisibility(enabledIndicator ? VISIBLE : GONE);
        setupWithViewPager(pager);
    }

    /** Follows the pages of a RecyclerView through the callback, replacing an earlier one. */
    public void attachToRecyclerView(RecyclerView recyclerView, RecyclerPageCallback<RecyclerView> callback) {
        // The earlier callback is detached so that two callbacks never update the dots at once.
        if (pageCallback != null) {
            pageCallback.detachFromPager();
        }
        callback.attachToPager(this, recyclerView);
        pageCallback = callback;
    }

    public void setupWithViewPager(@Nullable ViewPager pager) {
        // Passing the same pager again does nothing, so its listeners are never added twice.
        // Passing null removes the old listeners and clears the dots.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        viewPager = pager;
        if (pager == null) {
            setDotCount(0);
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        setDotCount(adapter == null ? 0 : adapter.getCount());
        setCurrentPosition(pager.getCurrentItem());
        pager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The count is synced first because the adapter's item count can change without an
                // adapter swap, and a position past the old count would be rejected.
                syncCount();
                setPositionOffset(offset, position);
            }

            @Override
            public void onPageSelected(int position) {
                syncCount();
                setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // When the adapter is swapped, the dots are recounted and the pager's current item is
        // selected again.
        pager.addOnAdapterChangeListener(adapterChangeListener = (vp, oldAdapter, newAdapter) -> {
            setDotCount(newAdapter == null ? 0 : newAdapter.getCount());
            setCurrentPosition(vp.getCurrentItem());
        });
    }

    private void syncCount() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            setDotCount(viewPager.getAdapter().getCount());
        }
    }

    /**
     * Reads a public boolean field "enabled" first, then a getEnabled() method. A getter result
     * that is not Boolean TRUE gives false, and any reflection failure gives true.
     */
    private static boolean readEnabled(@Nullable Object options) {
        if (options == null) {
            return true;
        }
        try {
            java.lang.reflect.Field f = options.getClass().getField("enabled");
            return f.getBoolean(options);
        } catch (ReflectiveOperationException | RuntimeException e) {
            try {
                java.lang.reflect.Method m = options.getClass().getMethod("getEnabled");
                return Boolean.TRUE.equals(m.invoke(options));
            } catch (ReflectiveOperationException | RuntimeException e2) {
                return true;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five dots with radius 7 and gap 16 need 5 × 14 + 4 × 16 = 134 px plus padding;
        // resolveSize keeps the result within the parent's limits.
        int w = (int) (getPaddingLeft() + getPaddingRight()
                + dotCount * dotRadius * 2 + Math.max(0, dotCount - 1) * dotSpacing);
        int h = (int) (getPaddingTop() + getPaddingBottom() + dotRadius * 2);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a single dot, or none, nothing is drawn, though onMeasure still reserves the space.
        if (dotCount <= 1 || !enabledIndicator) {
            return;
        }
        float step = dotRadius * 2 + dotSpacing;
        float total = dotCount * dotRadius * 2 + (dotCount - 1) * dotSpacing;
        // The row is centred in the full width, padding ignored, and startX is the centre of the
        // first dot: width 200 and total 134 give 33 + 7 = 40.
        float startX = (getWidth() - total) / 2f + dotRadius;
        float cy = getHeight() / 2f;
        paint.setColor(INACTIVE_COLOR);
        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(startX + i * step, cy, dotRadius, paint);
        }
        // The offset slides the highlight between dots: position 1 with offset 0.5 and step 30
        // gives startX + 45, halfway between dots 1 and 2.
        float activeX = startX + (currentPosition + positionOffset) * step;
        paint.setColor(ACTIVE_COLOR);
        canvas.drawCircle(activeX, cy, dotRadius, paint);
    }
}
