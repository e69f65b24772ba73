/*
 * RecyclerView adapter that shows DeluxeItem options and tracks one selected position.
 * onBindViewHolder sets each row's border from selectedPosition, fills price, size and image, and
 * installs an OptionClickListener carrying that row's position and item. The listener writes
 * selectedPosition back through the holder's getOptionsAdapter and triggers a full rebind. The
 * incoming list is copied into the adapter's own ArrayList at construction.
 */
package com.zalrolix.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;
import androidx.core.content.ContextCompat;
import app.optin.DeluxeItem;
import app.context.StringResources;

import java.util.ArrayList;

public final class OptionsAdapter extends RecyclerView.Adapter {

    /**
     * Starts at 0, so the first row is selected by default; -1 turns off border updates in
     * onBindViewHolder.
     */
    public int selectedPosition;

    public ArrayList items = new ArrayList();

    public OnOptionSelectedListener listener;

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.md_adapter_options, parent, false));
    }


    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder castHolder = (OptionViewHolder) holder;
        OptionViewHolder viewHolder = castHolder;
        // With selectedPosition at -1 no background is set here, so a recycled row keeps whatever
        // border it last had.
        if (this.selectedPosition != -1) {
            viewHolder.backgroundView.setBackgroundResource(position == this.selectedPosition ? R.drawable.img_item_border_selected : R.drawable.img_item_border_unselected);
        }

        DeluxeItem item = (DeluxeItem) this.items.get(position);
        // A fresh listener per bind keeps the captured position in step with the row's current
        // position after rebinding.
        holder.itemView.setOnClickListener(new OptionClickListener(viewHolder, position, item));
        viewHolder.priceText.setText(item.label);
        // Items whose label equals the localized free string get the free color and, on the next
        // statement, style 1 (Typeface.BOLD); all other labels get the normal color and style 0
        // (Typeface.NORMAL).
        viewHolder.priceText.setTextColor(TextUtils.equals(item.label, StringResources.getString(R.string.free)) ? ContextCompat.getColor(viewHolder.priceText.getContext(), R.color.color_new_style_free) : ContextCompat.getColor(viewHolder.priceText.getContext(), R.color.mcrib_deluxe_txt_shoppingcart_title));
        TextView priceView = viewHolder.priceText;
        // Passing the current typeface keeps its family and changes only the style.
        priceView.setTypeface(priceView.getTypeface(), TextUtils.equals(item.label, StringResources.getString(R.string.free)) ? 1 : 0);
        viewHolder.sizeText.setText(item.size);
        viewHolder.innerView.setBackgroundResource(item.imageRes);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Items are copied with addAll, so later changes to dataList are not seen here; dataList must
     * not be null.
     */
    public OptionsAdapter(ArrayList dataList) {
        this.selectedPosition = 0;
        this.items.addAll(dataList);
    }

    /**
     * The given position replaces the default 0 after the copy; -1 disables selection borders.
     */
    public OptionsAdapter(ArrayList dataList, int selectedPosition) {
        this(dataList);
        this.selectedPosition = selectedPosition;
    }


    public interface OnOptionSelectedListener {

        void onOptionSelected(DeluxeItem item);
    }

    /**
     * Inner (non-static) so each holder can hand click listeners the adapter that created it.
     */
    public final class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView priceText;
        public TextView sizeText;
        public ImageView backgroundView;
        public ImageView innerView;

        public OptionViewHolder(@NonNull View view) {
            super(view);
            priceText = view.findViewById(R.id.TextView_price);
            sizeText = view.findViewById(R.id.TextView_size);
            backgroundView = view.findViewById(R.id.ImageView_background);
            innerView = view.findViewById(R.id.ImageView_inner);
        }

        // The adapter this holder belongs to.
        public OptionsAdapter getOptionsAdapter() {
            return OptionsAdapter.this;
        }
    }
}
