package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alnoro.jallator.Cart;
import com.zalrolix.fpuk.R;

/**
 * Pages of the select size screen: one page per cart photo, in cart order. The page shown now is
 * kept in currentView.
 */
public final class SelectSizeAdapter extends PagerAdapter {
    public final SelectSizeActivity activity;
    public View currentView;

    public SelectSizeAdapter(SelectSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return Cart.getInstance().getItems().size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return activity.createPage(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (currentView == object) {
            currentView = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    /**
     * notifyDataSetChanged rebuilds every page from the cart.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Binds the pages on screen again to their cart items, without rebuilding them.
     */
    public void refresh() {
        ViewGroup pager = activity.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            SelectSizeActivity.ItemViewHolder holder = (SelectSizeActivity.ItemViewHolder) pager.getChildAt(i).getTag(R.id.size_view_item);
            if (holder != null) {
                SelectSizeActivity.bindViewHolder(holder, SelectSizeActivity.getCartItem(holder.position), false);
            }
        }
    }
}
