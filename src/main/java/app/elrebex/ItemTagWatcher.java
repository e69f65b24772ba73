/*
 * Text watcher the debug popup attaches to the CUSTOM server field. It works like
 * HolidayTagWatcher, replacing the item's tag with the full field text after each edit.
 */
package app.elrebex;

import android.text.Editable;
import android.text.TextWatcher;

import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode.DevelopItem;

public final class ItemTagWatcher implements TextWatcher {
    public final DevelopItem item;

    public ItemTagWatcher(DevelopItem developItem) {
        this.item = developItem;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        this.item.tag = s.toString();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
