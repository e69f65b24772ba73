/*
 * Gives the photo-selection screen a view of the current book's cart: a count, deduplicated paths
 * and ids, ids reduced to their last segment, and the size limits. Each getter reads BookManager's
 * current book every time it is called, so it reflects whichever book is current then. A missing
 * book gives zero or an empty list.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.text.TextUtils;

import app.calendar.CalendarConfig;
import app.calendar2.CartPhotoItem;
import app.calendar2.TimestampComparator;
import app.context.PhotoSelectionState;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public final class TemplatePhotoSource implements PhotoSelectionState {
    public final CALTemplatePagerFragment fragment;

    public TemplatePhotoSource(CALTemplatePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getSelectedCount() {
        // Like the other getters, a missing current book counts as empty.
        IxriTra currentBook = BookManager.getInstance().currentBook;
        if (currentBook == null) {
            return 0;
        }
        // This counts every cart item, duplicates included, so it can exceed the size of the
        // deduplicated lists below.
        return currentBook.getCartItemsCopy().size();
    }

    @Override
    public final ArrayList<String> getPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        IxriTra currentBook = BookManager.getInstance().currentBook;
        if (currentBook != null) {
            for (CartPhotoItem item : currentBook.collectCartItems()) {
                String path = item.uri;
                // Empty paths are skipped and repeats are dropped using a linear contains check,
                // so the first occurrence keeps its place.
                if (!TextUtils.isEmpty(path) && !paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    @Override
    public final ArrayList<UniquePhotoId> getPhotoIds() {
        ArrayList<UniquePhotoId> ids = new ArrayList<>();
        IxriTra currentBook = BookManager.getInstance().currentBook;
        if (currentBook != null) {
            ArrayList<CartPhotoItem> ps = currentBook.collectCartItems();
            for (CartPhotoItem p : ps) {
                UniquePhotoId id = p.getUniquePhotoId();
                // Duplicates are found with contains, which relies on UniquePhotoId's equals;
                // empty ids are left out.
                if (!id.isEmpty() && !ids.contains(id)) {
                    ids.add(id);

                }
            }
        }
        return ids;
    }

    @Override
    public final ArrayList<String> getPhotoUrls() {
        ArrayList<String> urls = new ArrayList<>();
        IxriTra currentBook = BookManager.getInstance().currentBook;
        if (currentBook != null) {
            currentBook.collectCartItems();
            Iterator<CartPhotoItem> iterator = currentBook.collectCartItems().iterator();

            while (iterator.hasNext()) {
                CartPhotoItem cartPhotoItem = iterator.next();
                String itemId = cartPhotoItem.itemId;
                String url;
                // keep the part of the item id after its last ':'
                if (itemId != null && itemId.contains(":") && itemId.length() > itemId.lastIndexOf(":") + 1) {
                    url = itemId.substring(itemId.lastIndexOf(":") + 1);
                } else {
                    url = null;
                }
                if(url != null) {
                    urls.add(url);
                }
            }

        }
        return urls;
    }

    @Override
    public final int getSelectionLimit() {
        IxriTra currentBook = BookManager.getInstance().currentBook;
        // With no book, the limit for a non-square calendar is used.
        boolean isDouble = currentBook != null && currentBook.isSquareCalendar();
        return CalendarConfig.pageMaxNum(isDouble);
    }

    @Override
    public final void clearSelection() {
        IxriTra currentBook = BookManager.getInstance().currentBook;
        if (currentBook == null) {
            return;
        }
        // Despite the method name, no items are removed: the book's cart is sorted in place by
        // timestamp. The sort holds the book's lock while it runs.
        synchronized (currentBook) {
            Vector<CartPhotoItem> cartItems = currentBook.cartItems;
            if (cartItems != null && cartItems.size() > 0) {
                Collections.sort(currentBook.cartItems, new TimestampComparator());
            }
        }
    }

    @Override
    public final int getMinimumCount() {
        return CalendarConfig.pageMinNum();
    }

}
