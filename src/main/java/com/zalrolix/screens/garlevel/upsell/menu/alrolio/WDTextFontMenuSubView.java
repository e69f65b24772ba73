/*
 * Shows the available fonts as a vertical list in which each row draws the font's name in that
 * font, and applies a tapped font to the caption. setFonts supplies the array and setCurrentFont
 * the font to highlight; both make FontAdapter rebind every row. A tap repaints row backgrounds.
 * It then hands the font at that position to the WDAlroLioManager set as captionChangeListener,
 * which stores it in its settings and passes it to both its tab views.
 */
package com.zalrolix.screens.garlevel.upsell.menu.alrolio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.autofit.TextFitter;
import app.display.ScreenUtils;
import app.font2.FontConfig;

import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;
import com.zalrolix.views.MDTextView;

public class WDTextFontMenuSubView extends WDBaseAlroLioSubView  {
    public RecyclerView list;
    public FontAdapter adapter;
    /**
     * Null until setFonts runs; until then the adapter reports zero rows.
     */
    public FontConfig[] fonts = null;

    /**
     * Matched by reference when binding, so it must be the very instance held in fonts to be
     * highlighted.
     */
    public FontConfig currentFont;

    public static final int NO_INDEX = 0;

    public FontConfig getCurrentFont() {
        return this.currentFont;
    }

    public void setCurrentFont(FontConfig currentFont) {
        this.currentFont = currentFont;
        // Rebinding every row moves the highlight to the new font.
        adapter.notifyDataSetChanged();
    }

    public WDTextFontMenuSubView(Context context) {
        super(context);

        inflater.inflate(R.layout.md_menu_caption_font, this, true);

        list = findViewById(R.id.list_font);
        adapter = new FontAdapter();
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        list.setBackgroundResource(R.color.clrBottomTabMenuBackground);

        ItemClickSupport.addTo(list)
                .setOnItemClickListener((recyclerView, position, view) -> {
                    // Paints the selected color on the child whose index equals the tapped
                    // position and clears every other attached child.
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        recyclerView.getChildAt(i).setBackgroundResource(position == i ? R.color.clrBottomTabMenuSelectedColor : android.R.color.transparent);
                    }
                    // The tapped font goes to the caption and to both tab views. The listener
                    // must be the WDAlroLioManager.
                    if (captionChangeListener != null && position > -1) {
                        // The check above skips -1, RecyclerView's value for no position. The
                        // position indexes the same fonts array the adapter bound.
                        FontConfig newFont = fonts[position];
                        WDAlroLioManager manager = (WDAlroLioManager) captionChangeListener;
                        manager.menuSettings.setModel(newFont);
                        manager.primaryMenuView.setFontMenuFont(newFont);
                        manager.alroLioView.setFontMenuFont(newFont);
                    }
                    // Rebinds so onBindViewHolder redraws each highlight from currentFont.
                    adapter.notifyDataSetChanged();
                });
    }

    public void setFonts(FontConfig[] fonts) {
        this.fonts = fonts;
        adapter.notifyDataSetChanged();
    }

    public final class FontAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MDTextView textView = new MDTextView(getContext());
            textView.setDrawDebugLine(false);
            // The 28dp line height equals the 28dp row height set below, so one line fills each
            // row.
            textView.setLineHeight((float) ScreenUtils.dp2px(28.0F));
            textView.setTextAlign(257);
            textView.setTextSlotPadding(0.0f);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(ScreenUtils.dp2px(20.0F), 0, 0, 0);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPixels(28.0F)));

            return new FontViewHolder(textView);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FontViewHolder fontHolder = (FontViewHolder)holder;
            FontConfig font = fonts[position];
            fontHolder.textView.setWdFont(font);
            fontHolder.textView.setText(font.fontName);
            // A sampleSize of zero or less means the font has not been measured yet.
            if (font.sampleSize<=0) {
                // compute and cache the preview text size once per font
                TextFitter f = new TextFitter();
                Typeface tf = font.getTypeface();
                String sampleText = font.getSampleText();
                // The fitted size is stored on the FontConfig itself, so later binds of the same
                // font skip the fitting.
                font.sampleSize = f.fitTextSize(ScreenUtils.dp2px(20.0F), tf, sampleText);
            }
            fontHolder.textView.setTextSize(font.sampleSize);

            FontConfig current = getCurrentFont();
            // A separate FontConfig with equal fields does not count as current here.
            if (current != null && current == fonts[position]) {
                fontHolder.textView.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            } else {
                fontHolder.textView.setBackgroundResource(R.color.clrBottomTabMenuBackground);
            }
        }

        @Override
        public final int getItemCount() {
            return fonts == null ? 0 : fonts.length;
        }
    }

    public static final class FontViewHolder extends RecyclerView.ViewHolder {

        public MDTextView textView;

        public FontViewHolder(@NonNull MDTextView itemView) {
            super(itemView);
            this.textView = itemView;
        }
    }

}
