/*
 * Shows a vertical list of the non-bold fonts from FontManager2, with each row drawn in its own
 * typeface. The row whose FontConfig is the same instance as currentFont gets the selected
 * background. Tapping a row recolors the attached rows at once. If a listener is set, the tap also
 * hands the tapped font and the current font to the manager's caption settings and to both menu
 * tabs, then rebinds the list. currentFont changes only through setCurrentFont, so the highlight
 * follows what the caller sets, not the tap itself.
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

import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.calendar2.FontManager2;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class CALTextFontMenuSubView extends CALBaseAlroLioSubView {

    public RecyclerView fontList;
    public FontListAdapter fontAdapter;

    /**
     * Snapshot taken once in the constructor with the bold entries removed, so adapter positions
     * index straight into it.
     */
    public FontConfig [] fonts;
    /**
     * Compared by reference when binding; null means no row is highlighted.
     */
    public FontConfig currentFont;

    public static final class FontItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public FontItemViewHolder(@NonNull TextView itemView) {
            super(itemView);

            label = itemView;
        }
    }

    public final class FontListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return fonts.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FontItemViewHolder fontItemviewHolder = (FontItemViewHolder)holder;

            fontItemviewHolder.label.setText(fonts[position].fontName);
            fontItemviewHolder.label.setTypeface(fonts[position].getTypeface());

            FontConfig font = getCurrentFont();

            // Reference equality: only the same FontConfig instance that the manager's list holds
            // is highlighted, and a copy with equal fields is not.
            if (font != null && font == fonts[position]) {
                fontItemviewHolder.label.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
            }
            else {
                fontItemviewHolder.label.setBackgroundResource(R.color.clrBottomTabMenuBackground);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setTextSize(18);
            tv.setTextColor(Color.WHITE);
            // Left padding is 20dp and top/bottom padding is 2dp, each converted to pixels; right
            // padding is 0.
            tv.setPadding(ScreenUtils.dipToPixels(AppState.getApplication(), 20),ScreenUtils.dipToPixels(AppState.getApplication(), 2),0, ScreenUtils.dipToPixels(AppState.getApplication(), 2));

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tv.setLayoutParams(lp);

            FontItemViewHolder holder = new FontItemViewHolder(tv);

            return holder;
        }
    }

    public CALTextFontMenuSubView(Context context) {
        super(context);

        ArrayList<FontConfig> fontSet = FontManager2.getInstance().getFonts();

        // ArrayList.clone is shallow, so removing entries below leaves the manager's list
        // untouched while the FontConfig objects stay shared, which the reference check in binding
        // relies on.
        fontSet = (ArrayList<FontConfig>)fontSet.clone();

        Iterator<FontConfig> iterator = fontSet.iterator();

        // Removing through the iterator avoids a ConcurrentModificationException while the loop
        // walks the list.
        while (iterator.hasNext()) {
            FontConfig config = iterator.next();

            if (config.bold) {
                iterator.remove();
            }
        }

        fonts = fontSet.toArray( new FontConfig[0]);

        // The inflated layout must contain list_font, or fontList is null and the setup below
        // fails.
        inflater.inflate(R.layout.cal_menu_caption_font, this, true);

        fontList = findViewById(R.id.list_font);
        fontAdapter = new FontListAdapter();

        fontList.setAdapter(fontAdapter);
        fontList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        fontList.setBackgroundResource(R.color.clrBottomTabMenuBackground);

        ItemClickSupport.addTo(fontList).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                        // Gives immediate feedback on the attached rows by child index; the
                        // notifyDataSetChanged at the end then resets every bound row's background
                        // from currentFont.
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            if (position == i) {
                                recyclerView.getChildAt(i).setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
                            }
                            else {
                                recyclerView.getChildAt(i).setBackgroundResource(android.R.color.transparent);
                            }
                        }

                        // Negative positions are ignored. The listener must be a
                        // CALAlroLioManager, or the cast throws.
                        if (captionChangeListener != null && position > -1) {
                            FontConfig newfont = fonts[position];

                            CALAlroLioManager manager = (CALAlroLioManager) captionChangeListener;
                            // The font passed second is the one held before the tap, because this
                            // handler does not update currentFont.
                            manager.captionSettings.setImagePair(newfont, currentFont);
                            manager.contentMenuTab.setFontMenuFont(newfont);
                            manager.headerMenuTab.setFontMenuFont(newfont);
                        }

                        fontAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    public FontConfig getCurrentFont() {
        return currentFont;
    }

    public void setCurrentFont(FontConfig currentFont) {
        this.currentFont = currentFont;
        // Rebinds every row so that the highlight moves to the new font.
        fontAdapter.notifyDataSetChanged();
    }
}
