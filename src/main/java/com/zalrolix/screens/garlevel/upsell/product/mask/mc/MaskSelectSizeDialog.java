/*
 * Shows mask size options as a selectable list in a dialog. The adapter makes one card per
 * CartEventB option, showing its price label, size text and image, and marks the selected row with
 * a border. The title comes from the arguments or a default resource string, and the inherited
 * description view is hidden each time the dialog starts. Each card's click goes to a
 * QuantityStepListener with the row index.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.mc;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.dialog.BaseSelectOptionsDialog;

import app.cart.events.CartEventB;
import app.context.StringResources;
import androidx.core.content.ContextCompat;
import options.OptionsAdapter;
import listeners.QuantityStepListener;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class MaskSelectSizeDialog extends BaseSelectOptionsDialog<CartEventB> {
    public MaskSizeAdapter adapter;
    /**
     * Starts empty; the adapter is built from this list the first time getAdapter runs.
     */
    public ArrayList<CartEventB> options = new ArrayList<>();
    public String title;

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final RecyclerView.Adapter getAdapter() {
        // The adapter is created once and reused; each call resets the selection to the first row
        // and redraws every row.
        if (adapter == null) {
            adapter = new MaskSizeAdapter(getContext(), options);
        }

        adapter.selectedIndex = 0;
        adapter.notifyDataSetChanged();

        return adapter;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the title stays null.
        if (getArguments() == null) {
            return;
        }

        // A missing key_title falls back to the size dialog title resource.
        title = getArguments().getString("key_title", getResources().getString(R.string.TXT_CUSHION_OPTIONS_DIALOG_TITLE_SIZE));
    }

    @Override
    public final void onStart() {
        super.onStart();
        descriptionView.setVisibility(View.GONE);
    }

    /**
     * Adds a selectedIndex to the shared options adapter and inflates md_adapter_options for each
     * row.
     */
    public final class MaskSizeAdapter extends OptionsAdapter {
        public int selectedIndex;

        public MaskSizeAdapter(Context context, ArrayList<CartEventB> options) {
            super(context, options);
        }

        @NotNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MaskSizeViewHolder(inflater.inflate(R.layout.md_adapter_options, parent, false));
        }
    }

    public final class MaskSizeViewHolder extends OptionsAdapter.OptionsViewHolder {
        public final MaskSelectSizeDialog dialog = MaskSelectSizeDialog.this;
        public TextView priceView;
        public TextView sizeView;
        public ImageView backgroundView;
        public ImageView innerView;

        public MaskSizeViewHolder(@NonNull View itemView) {
            super(itemView);

            priceView = itemView.findViewById(R.id.TextView_price);
            sizeView = itemView.findViewById(R.id.TextView_size);
            backgroundView = itemView.findViewById(R.id.ImageView_background);
            innerView = itemView.findViewById(R.id.ImageView_inner);
            TextView descriptionView = itemView.findViewById(R.id.TextView_Des);
        }

        @Override
        public final void bind(int index, Object option) {
            final CartEventB chooseSizeEvent = (CartEventB) option;

            itemView.setOnClickListener(new QuantityStepListener(this, index, 1, chooseSizeEvent));
            // Compares the row with the dialog adapter's selectedIndex; with selectedIndex 0, row
            // 0 gets the selected border and row 2 the unselected one.
            int id = index == adapter.selectedIndex ? R.drawable.img_item_border_selected : R.drawable.img_item_border_unselected;
            backgroundView.setBackgroundResource(id);

            priceView.setText(chooseSizeEvent.label);
            // A label equal to the "free" string gets the free colour and, below, a bold weight;
            // any other label gets the title colour and normal weight.
            if (TextUtils.equals(chooseSizeEvent.label, getResources().getString(R.string.free))) {
                priceView.setTextColor(ContextCompat.getColor(priceView.getContext(), R.color.color_new_style_free));
            } else {
                priceView.setTextColor(ContextCompat.getColor(priceView.getContext(), R.color.mcrib_deluxe_txt_shoppingcart_title));
            }
            // Passing the current typeface keeps the font family and changes only the style.
            priceView.setTypeface(priceView.getTypeface(), TextUtils.equals(chooseSizeEvent.label, StringResources.getString(R.string.free)) ? Typeface.BOLD : Typeface.NORMAL);
            sizeView.setText(chooseSizeEvent.size);
            innerView.setBackgroundResource(chooseSizeEvent.imageRes);
        }
    }
}
