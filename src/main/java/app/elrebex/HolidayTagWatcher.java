/*
 * Text watcher holding one DevelopItem. Only the after-change hook acts; the other two are empty.
 */
package app.elrebex;

import android.text.Editable;
import android.text.TextWatcher;

import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode.DevelopItem;

/**
 * Mirrors the SYLENIA CUSTOM field into the item's tag on every edit.
 */
public final class HolidayTagWatcher implements TextWatcher {
    public final DevelopItem item;

    public HolidayTagWatcher(DevelopItem developItem) {
        this.item = developItem;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The whole current text replaces the tag, so an emptied field leaves an empty string
        // rather than null.
        this.item.tag = s.toString();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
