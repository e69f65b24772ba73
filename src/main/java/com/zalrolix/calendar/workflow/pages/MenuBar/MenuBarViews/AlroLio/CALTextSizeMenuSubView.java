/*
 * Lists caption sizes from a string-array resource and maps rows to CaptionSize: position 0 is
 * SMALL, 1 is MEDIUM and 2 is BIG. Each row's text size grows with its position. A row is
 * highlighted when its position pairs with currentSize. Tapping a row saves the chosen size's
 * value under the "last_size" preference and pushes the size to the manager's caption settings and
 * both menu tabs, then rebinds. The highlight itself only moves when setCurrentSize is called.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.calendar.mode.CALCaption.CaptionSize;
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.config.PreferencesManager;

@SuppressLint("NewApi")
public class CALTextSizeMenuSubView extends CALBaseAlroLioSubView {
    /**
     * Static and loaded from the application's resources when the class loads; each constructor
     * reloads it, so every instance shares one array.
     */
    public static String[] sizeLabels = AppState.getApplication().getResources().getStringArray(R.array.cal_text_menu_size);

    public RecyclerView sizeList;
    public SizeListAdapter sizeAdapter;
    public CaptionSize currentSize;

    public static final class SizeItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public SizeItemViewHolder(@NonNull TextView itemView) {
            super(itemView);

            label = itemView;
        }
    }

    public final class SizeListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // The row count comes from the resource array, not from the three CaptionSize cases.
            return sizeLabels.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SizeItemViewHolder SizeItemviewHolder = (SizeItemViewHolder)holder;

            SizeItemviewHolder.label.setText(sizeLabels[position]);

            // Position 2 gets 18.26087sp, position 1 gets 15.130436sp, and every other position
            // gets 12sp; setTextSize with a float uses sp.
            if (position == 2) {
                SizeItemviewHolder.label.setTextSize(18.26087f);
            } else if (position == 1) {
                SizeItemviewHolder.label.setTextSize(15.130436f);
            } else {
                SizeItemviewHolder.label.setTextSize(12f);
            }

            CaptionSize size = getCurrentSize();

            // Each branch needs both the row position and currentSize to match, e.g. position 1
            // with MEDIUM; a null currentSize highlights nothing.
            if (size != null && position == 2 && size == CaptionSize.BIG) {
                SizeItemviewHolder.label.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            }
            else if (size != null && position == 1 && size == CaptionSize.MEDIUM) {
                SizeItemviewHolder.label.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            }
            else if (size != null && position == 0 && size == CaptionSize.SMALL) {
                SizeItemviewHolder.label.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            }
            else {
                // The transparent reset matters because recycled rows may still carry the selected
                // background from an earlier bind.
                SizeItemviewHolder.label.setBackgroundResource(android.R.color.transparent);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setTextColor(Color.WHITE);
            // Left padding is 20dp and top/bottom padding is 5dp, converted to pixels.
            tv.setPadding(ScreenUtils.dipToPixels(AppState.getApplication(), 20),ScreenUtils.dipToPixels(AppState.getApplication(), 5),0, ScreenUtils.dipToPixels(AppState.getApplication(), 5));

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tv.setLayoutParams(lp);

            SizeItemViewHolder holder = new SizeItemViewHolder(tv);

            return holder;
        }
    }

    public CALTextSizeMenuSubView(Context context) {
        super(context);

        // Reuses the font menu's layout, so the list is found under the list_font id.
        inflater.inflate(R.layout.cal_menu_caption_font, this, true);

        sizeList = findViewById(R.id.list_font);
        sizeLabels = AppState.getApplication().getResources().getStringArray(R.array.cal_text_menu_size);
        sizeAdapter = new SizeListAdapter();

        sizeList.setAdapter(sizeAdapter);
        sizeList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        ItemClickSupport.addTo(sizeList).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                        // SMALL is the default, so position 0 and any position other than 1 or 2
                        // resolve to SMALL.
                        CaptionSize newSize = CaptionSize.SMALL;

                        if (position == 2) { //big
                            newSize = CaptionSize.BIG;
                        } else if (position == 1) {
                            newSize = CaptionSize.MEDIUM;
                        }

                        // Saved before the listener check, so the choice is stored even when no
                        // listener is set.
                        PreferencesManager.instance().putString("last_size", newSize.value);

                        // The listener must be a CALAlroLioManager; any other type throws on
                        // the cast.
                        if (captionChangeListener != null) {
                            CALAlroLioManager manager = (CALAlroLioManager) captionChangeListener;
                            manager.captionSettings.setTextStyle(newSize);
                            manager.contentMenuTab.setSizeMenuSize(newSize);
                            manager.headerMenuTab.setSizeMenuSize(newSize);
                        }

                        // currentSize is not changed here, so the rebind keeps the old highlight
                        // until setCurrentSize runs.
                        sizeAdapter.notifyDataSetChanged();
                    }
                }
        );
    }
    public CaptionSize getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(CaptionSize currentSize) {
        this.currentSize = currentSize;
        sizeAdapter.notifyDataSetChanged();
    }
}
