package app.cart;

import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the journal items of the upsell cart in two places. The list has one entry per item id and
 * is filled by addJournal. The map is keyed by template id and fed by setCurrentJournal.
 */
public final class CartCacheManager {
    public static CartCacheManager sharedInstance;

    public ArrayList<JournalItem> journals = new ArrayList<>();
    public HashMap<String, JournalItem> journalsByTemplate = new HashMap<>();
    public JournalItem currentJournal;
    public boolean hasCurrentJournal;
    public boolean freeJournalFromPickInspiration;

    public static CartCacheManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new CartCacheManager();
        }
        return sharedInstance;
    }

    /**
     * The same instance is ignored. Another item with the same item id is replaced, and the new
     * one goes to the end.
     */
    public void addJournal(JournalItem item) {
        if (item == null || journals.contains(item)) {
            return;
        }
        for (int i = journals.size() - 1; i >= 0; i--) {
            if (item.itemId != null && item.itemId.equals(journals.get(i).itemId)) {
                journals.remove(i);
            }
        }
        journals.add(item);
    }

    /**
     * A non-null item is stored under its template id. Null removes the previous current item
     * from the map before clearing it.
     */
    public void setCurrentJournal(JournalItem item) {
        if (item != null) {
            journalsByTemplate.put(item.templateId, item);
        } else if (currentJournal != null) {
            journalsByTemplate.remove(currentJournal.templateId);
        }
        currentJournal = item;
        hasCurrentJournal = item != null;
    }

    public void clear() {
        journals.clear();
        journalsByTemplate.clear();
        currentJournal = null;
        hasCurrentJournal = false;
    }
}
