/*
 * Lists caption text sizes, one row per label in the text_menu_size string array, and highlights
 * the row matching currentSize. Row 0 stands for SMALL, row 1 for MEDIUM and row 2 for BIG. Each
 * of these labels is drawn at a growing text size, so the list previews the difference.
 * setCurrentSize stores the size and rebinds every row to move the highlight. Taps are passed to a
 * MultiTargetListener built with this view.
 */
package com.zalrolix.screens.garlevel.upsell.menu.alrolio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.dispatch2.MultiTargetListener;

import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;

@SuppressLint("NewApi")
public class WDTextSizeMenuSubView extends WDBaseAlroLioSubView {
    public RecyclerView list;
    public SizeAdapter adapter;
    public MDBaseCaption.CaptionSize currentSize;

    /**
     * Loaded from application resources when the class is first used and loaded again in each
     * constructor. Its length sets the row count.
     */
    public static String[] sizeLabels = AppState.getApplication().getResources().getStringArray(R.array.text_menu_size);

    public MDBaseCaption.CaptionSize getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(MDBaseCaption.CaptionSize currentSize) {
        this.currentSize = currentSize;
        // Rebinds all rows so the highlight follows the new size.
        adapter.notifyDataSetChanged();
    }

    public WDTextSizeMenuSubView(Context context) {
        super(context);

        // Uses the same layout and list_font RecyclerView as the font menu.
        inflater.inflate(R.layout.md_menu_caption_font, this, true);

        list = findViewById(R.id.list_font);
        sizeLabels = AppState.getApplication().getResources().getStringArray(R.array.text_menu_size);
        adapter = new SizeAdapter();
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // This class does not change currentSize on a tap; the listener receives the tap.
        ItemClickSupport.addTo(list)
                .setOnItemClickListener(new MultiTargetListener(this, 24));
    }

    public final class SizeAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(ScreenUtils.dipToPixels(AppState.getApplication(), 20.0F), ScreenUtils.dipToPixels(AppState.getApplication(), 5.0F), 0, ScreenUtils.dipToPixels(AppState.getApplication(), 5.0F));
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new SizeViewHolder(textView);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SizeViewHolder sizeHolder = (SizeViewHolder)holder;

            sizeHolder.textView.setText(sizeLabels[position]);
            // Sizes are in sp: 12 for row 0, about 15.1 for row 1 and about 18.3 for row 2. Any
            // row past 2 also gets 12.
            sizeHolder.textView.setTextSize(position==2 ? 18.26087f : (position==1 ? 15.130436f : 12.0f));

            MDBaseCaption.CaptionSize currentSize=WDTextSizeMenuSubView.this.getCurrentSize();
            // Only rows 0 to 2 can be highlighted, each for its own CaptionSize. Any other row, or
            // a null currentSize, gets a transparent background.
            if (position == 2 && currentSize == MDBaseCaption.CaptionSize.BIG) {
                sizeHolder.textView.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            } else if (position == 1 && currentSize == MDBaseCaption.CaptionSize.MEDIUM) {
                sizeHolder.textView.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            } else if (position == 0 && currentSize == MDBaseCaption.CaptionSize.SMALL) {
                sizeHolder.textView.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            } else {
                sizeHolder.textView.setBackgroundResource(android.R.color.transparent);
            }
        }

        @Override
        public final int getItemCount() {
            // The row count follows the label array, not the three positions mapped to sizes in
            // onBindViewHolder.
            return sizeLabels.length;
        }
    }

    public static final class SizeViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public SizeViewHolder(@NonNull TextView itemView) {
            super(itemView);
            this.textView = itemView;
        }
    }

}
