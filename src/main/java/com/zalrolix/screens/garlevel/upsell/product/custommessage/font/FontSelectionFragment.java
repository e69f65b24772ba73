/*
 * Shows a vertical list of fonts for the message editor and keeps one of them selected. onCreate
 * reads defaultFontName and isRs from the arguments. onCreateView then builds a fresh adapter and,
 * if customizerClickListener was set beforehand, fills it from the page layout of that editor's
 * template. Finally it preselects the default font. getSelectedFont and selectFont use the adapter
 * and layout manager, so they only work after onCreateView.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.font;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.CustomizerMenuView;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragmentHolder;

import app.font.FontAdapter;

import java.util.ArrayList;

import app.designer.AppSettings;

import app.layout3.PageLayout;

import app.font2.FontConfig;

public class FontSelectionFragment extends Fragment {
    public RecyclerView recyclerView;
    public FontAdapter fontAdapter;
    public LinearLayoutManager layoutManager;
    public CustomizerMenuView.CustomizerClickListener customizerClickListener;
    public String defaultFontName;
    public boolean isRs;

    public final FontConfig getSelectedFont() {
        FontAdapter fontAdapter = this.fontAdapter;
        // Returns null both when nothing is selected (index -1) and when the index no longer fits
        // the current list.
        int selectedIndex = fontAdapter.selectedIndex;
        if (selectedIndex < 0 || selectedIndex >= fontAdapter.fonts.size()) {
            return null;
        }
        return fontAdapter.fonts.get(fontAdapter.selectedIndex);
    }

    public final void selectFont(String fontFamily) {
        FontAdapter fontAdapter = this.fontAdapter;
        int i = 0;
        while (true) {
            // Linear search by fontFamily where the first match wins and -1 means no match. For
            // example, with families [A, B, C], selecting "B" gives 1 and "Z" gives -1. Every
            // listed font needs a non-null fontFamily for equals to be called.
            if (i >= fontAdapter.fonts.size()) {
                i = -1;
                break;
            } else if (fontAdapter.fonts.get(i).fontFamily.equals(fontFamily)) {
                break;
            } else {
                i++;
            }
        }
        fontAdapter.selectedIndex = i;
        // Refreshes the whole list so that both the previously selected row and the new one redraw
        // their selection state.
        fontAdapter.notifyDataSetChanged();
        // With no match the list is scrolled back to the top
        this.layoutManager.scrollToPositionWithOffset(i < 0 ? 0 : i, 0);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys, or no arguments at all, leave defaultFontName null and isRs false.
            this.defaultFontName = arguments.getString("defFontName");
            this.isRs = arguments.getBoolean("isRS");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.md_fragment_font_selection, viewGroup, false);
        this.recyclerView = inflate.findViewById(R.id.rvFontSelection);
        // Each new view gets a new adapter sharing the click listener, so a recreated view starts
        // from an empty font list until it is filled below.
        FontAdapter fontAdapter = new FontAdapter(this.customizerClickListener);
        this.fontAdapter = fontAdapter;
        this.recyclerView.setAdapter(fontAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        this.layoutManager = linearLayoutManager;
        this.recyclerView.setLayoutManager(linearLayoutManager);
        CustomizerMenuView.CustomizerClickListener customizerClickListener = this.customizerClickListener;
        PageLayout pageLayout = null;
        if (customizerClickListener != null) {
            // Throws ClassCastException if the listener does not also implement
            // EditMessageFragmentHolder.
            EditMessageFragment editMessageFragment = ((EditMessageFragmentHolder) customizerClickListener).getFragment();
            pageLayout = AppSettings.getInstance().getPageLayout(editMessageFragment.templateId);
        }
        if (pageLayout != null) {
            ArrayList fonts = new ArrayList();
            // In isRs mode a "No Script" entry is added first, so it sits at index 0 ahead of the
            // layout's nodes; otherwise the layout's frames are listed.
            if (this.isRs) {
                fonts.add(FontConfig.createWDFontObject("No Script", "No Script", "No Script", "", ""));
                fonts.addAll(pageLayout.getNodes());
            } else {
                if (pageLayout.frames == null) {
                    // A null frames list is replaced on the shared page layout itself, so later
                    // readers of that layout get an empty list instead of null.
                    pageLayout.frames = new ArrayList();
                }
                fonts.addAll(pageLayout.frames);
            }
            FontAdapter adapter = this.fontAdapter;
            // The adapter's own list is cleared and refilled in place rather than replaced by a
            // new list.
            adapter.fonts.clear();
            adapter.fonts.addAll(fonts);
            adapter.notifyDataSetChanged();
        }
        // Preselection runs after the list is filled so the search can see the fonts. A name
        // missing from the list leaves nothing selected.
        if (!TextUtils.isEmpty(this.defaultFontName)) {
            selectFont(this.defaultFontName);
        }
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // Detaching the adapter and layout manager lets the RecyclerView drop them once the
            // view is gone. The fontAdapter and layoutManager fields stay set, so later selection
            // calls still reach the old objects.
            recyclerView.setAdapter(null);
            this.recyclerView.setLayoutManager(null);
            this.recyclerView = null;
        }
        super.onDestroyView();
    }
}
