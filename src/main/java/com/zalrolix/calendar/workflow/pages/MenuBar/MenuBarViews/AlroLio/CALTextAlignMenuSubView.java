/*
 * Shows alignment choices as a vertical list of rows, each an icon followed by a label, and
 * highlights the row that matches currentAlign. A tap maps the row position to an alignment,
 * repaints the attached rows, and, when a listener is set, stores the alignment in the manager's
 * caption settings and pushes it to both tabs. Those tabs pass it on to setCurrentAlign of their
 * align panels, which rebinds the list. The listener must be a CALAlroLioManager because it is
 * cast directly. The row count comes from the label array, while the icons come from a fixed
 * three-entry array.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core3.AppState;
import app.display.ScreenUtils;

import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;

@SuppressLint("NewApi")
public class CALTextAlignMenuSubView extends CALBaseAlroLioSubView {

    public RecyclerView recyclerView = null;
    public AlignAdapter adapter = null;
    public CALCaption.CaptionAlign currentAlign = null;

    /**
     * Indexed by row position, 0 left, 1 centre and 2 right; this order must match the labels, the
     * highlight test in onBindViewHolder and the tap mapping.
     */
    public final static int[] alignIcons = {
            R.drawable.cal_menu_icon_alignleft,
            R.drawable.cal_menu_icon_aligncenter,
            R.drawable.cal_menu_icon_alignright
    };

    /**
     * Loaded once, when the class is initialised, from application resources; onBindViewHolder
     * indexes alignIcons by the same position, so the array must hold at most three entries.
     */
    public final static String[] alignLabels = AppState.getApplication().getResources().getStringArray(R.array.cal_text_menu_align);

    public static final class AlignViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container = null;
        public TextView textView = null;
        public ImageView iconView = null;

        public AlignViewHolder(@NonNull LinearLayout itemView) {

            super(itemView);

            this.container = itemView;
            // Rows are built in code; the icon is added before the label, so it sits on the left
            // of the horizontal container.
            this.textView = new TextView(itemView.getContext());
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setTextSize(18.0F);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(ScreenUtils.dipToPixels(AppState.getApplication(), 15.0F), ScreenUtils.dipToPixels(AppState.getApplication(), 2.0F), 0, ScreenUtils.dipToPixels(AppState.getApplication(), 2.0F));
            this.iconView = new ImageView(itemView.getContext());
            iconView.setPadding(ScreenUtils.dipToPixels(AppState.getApplication(), 15.0F), ScreenUtils.dipToPixels(AppState.getApplication(), 2.0F), 0, ScreenUtils.dipToPixels(AppState.getApplication(), 2.0F));
            container.addView(iconView);
            container.addView(textView);

            // Each row spans the list's full width and wraps its height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public final class AlignAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return alignLabels.length;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // A new horizontal container per row, with no layout inflation.
            LinearLayout container = new LinearLayout(CALTextAlignMenuSubView.this.getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER_VERTICAL);

            return new AlignViewHolder(container);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            AlignViewHolder viewHolder = (AlignViewHolder) holder;

            viewHolder.textView.setText(alignLabels[position]);
            viewHolder.iconView.setImageResource(alignIcons[position]);

            // A row is highlighted only when its position matches the current alignment; with a
            // null alignment every row is transparent.
            CALCaption.CaptionAlign _align = getCurrentAlign();
            if (_align != null && position == 0 && _align == CALCaption.CaptionAlign.LEFT) {
                viewHolder.container.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            } else if (_align != null && position == 1 && _align == CALCaption.CaptionAlign.CERTER) {
                viewHolder.container.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            } else if (_align != null && position == 2 && _align == CALCaption.CaptionAlign.RIGHT) {
                viewHolder.container.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            } else {
                viewHolder.container.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    public CALTextAlignMenuSubView(Context context) {

        super(context);

        // Inflates the font panel layout and uses its list_font recycler view as the alignment
        // list.
        inflater.inflate(R.layout.cal_menu_caption_font, this, true);
        recyclerView = findViewById(R.id.list_font);
        adapter = new AlignAdapter();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setBackgroundResource(R.color.clrBottomTabMenuBackground);

        ItemClickSupport itemClickSupport = ItemClickSupport.addTo(recyclerView);
        itemClickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // Positions outside 0 to 2 fall back to centre.
                CALCaption.CaptionAlign align = CALCaption.CaptionAlign.CERTER;

                if (position == 0)
                    align = CALCaption.CaptionAlign.LEFT;
                else if (position == 1)
                    align = CALCaption.CaptionAlign.CERTER;
                else if (position == 2)
                    align = CALCaption.CaptionAlign.RIGHT;

                // Repaints the attached child views at once, ahead of the full rebind at the end
                // of this handler.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {

                    if (position == i) {
                        recyclerView.getChildAt(i).setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
                    } else {
                        recyclerView.getChildAt(i).setBackgroundResource(android.R.color.transparent);
                    }
                }

                // For the manager's content tab this view is the align panel, so setAlignMenuText
                // leads back to setCurrentAlign here and updates currentAlign.
                if (captionChangeListener != null) {
                    CALAlroLioManager manager = (CALAlroLioManager) captionChangeListener;
                    manager.captionSettings.setCaptionFormat(align);
                    manager.contentMenuTab.setAlignMenuText(align);
                    manager.headerMenuTab.setAlignMenuText(align);
                }

                // Rebinds every row, so the highlight follows currentAlign even when no listener
                // is set.
                CALTextAlignMenuSubView.this.adapter.notifyDataSetChanged();
            }
        });
    }

    public CALCaption.CaptionAlign getCurrentAlign() {
        return currentAlign;
    }

    /**
     * Stores the value and rebinds all rows; null clears the highlight.
     */
    public void setCurrentAlign(CALCaption.CaptionAlign currentAlign) {
        this.currentAlign = currentAlign;
        this.adapter.notifyDataSetChanged();
    }
}
