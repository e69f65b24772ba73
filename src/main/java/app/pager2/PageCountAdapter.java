/*
 * Lets an adapter report pages apart from items; IndicatorSyncHelper prefers this count.
 */
package app.pager2;

import androidx.recyclerview.widget.RecyclerView;

/** 总页数不等于 item 个数时使用 */
public abstract class PageCountAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    public abstract int getPageCount();
}
