/*
 * Tracks mask products for the upsell flow. addMaskItem keeps maskItems to one entry per uid, and
 * setCurrentMaskItem records the current item and its map entry. clearMaskItems drops both, along
 * with the current item and the last edited mask template id, and in two upsell modes also the
 * stored display timestamp. getInstance creates the single instance on its first call.
 */
package app.mask;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem;

import app.upsell4.UpsellWorkflow;
import app.upsell4.UpsellManager;
import app.upsell4.ProductType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import app.core3.AppPreferences;

import app.cache.TemplateManager;

import app.log.Logger;

/**
 * Holds mask items in two places. The list has one entry per uid. The map is keyed by template id
 * and fed by setCurrentMaskItem.
 */
public final class MaskManager {

  public static MaskManager sharedInstance;

  public MaskItem currentMaskItem;

  public ArrayList<MaskItem> maskItems = new ArrayList<MaskItem>();
  public HashMap maskItemsByUid = new HashMap<String, MaskItem>();

  public boolean isMaskReady;
  public boolean isMaskOn;

  public MaskManager() {
    this.isMaskReady = false;
    this.isMaskOn = false;
    new ReentrantLock();
    Long l = AppPreferences.instance().storage.getLong("mask_lastDisplayTimeStamp", 0L);
  }

  /**
   * Counts cart items of the MASK product type, independent of the lists held here.
   */
  public static int getMaskCount() {
    return MDCart.getInstance().getItemsForType(ProductType.MASK).size();
  }

  public static MaskManager getInstance() {
    if (sharedInstance == null) {
      sharedInstance = new MaskManager();
    }
    return sharedInstance;
  }

  public final void addMaskItem(MaskItem itemToAdd) {
    // An item equal to one already in the list is left where it is.
    if (maskItems.contains(itemToAdd)) {
      return;
    }

    int i = -1;
    // The loop keeps the last index whose uid matches, and that entry is removed before the new
    // item is appended. With [A(u1), B(u2)], adding C(u1) gives [B, C].
    for (int j = 0; j < maskItems.size(); j++) {
      MaskItem itemInList = maskItems.get(j);
      if (itemInList.uid.equals(itemToAdd.uid)) {
        i = j;
      }
    }
    if (i != -1) {
      maskItems.remove(i);
    }
    maskItems.add(itemToAdd);
    Logger.i("Mc_Mask", "addMaskItem  uid: " + itemToAdd.uid);
  }

  public final void clearMaskItems() {
    Logger.i("Mc_Mask", "clearMaskItems");
    maskItems.clear();
    maskItemsByUid.clear();
    currentMaskItem = null;
    TemplateManager.getInstance().clearLastEditTemplateId("mask");
    // Runs for PCU_FROM_DEEPLINK or PCU_FROM_DRAWER, passing 0 and the mask_lastDisplayTimeStamp
    // key to putLong.
    if (((UpsellManager.getInstance().upsellMode != null)
        && (UpsellManager.getInstance().upsellMode == UpsellWorkflow.PCU_FROM_DEEPLINK))
        || (UpsellManager.getInstance().upsellMode == UpsellWorkflow.PCU_FROM_DRAWER)) {
      AppPreferences.instance().putLong(0L, "mask_lastDisplayTimeStamp");
    }
  }

  public final MaskItem getCurrentMaskItem() {
    Logger.i("Mc_Mask",
        "getCurrentMaskItem  uid: "
            + (currentMaskItem == null ? "null" : currentMaskItem.uid));
    return currentMaskItem;
  }

  /**
   * Only items stored through setCurrentMaskItem are checked. Returns true at the first one whose
   * ready flag is set, and false for an empty map.
   */
  public final boolean hasPaidMaskItem() {
    if (maskItemsByUid.isEmpty()) {
      return false;
    }
    for (Map.Entry entry : (Set<Map.Entry>) maskItemsByUid.entrySet()) {
      MaskItem item = (MaskItem) entry.getValue();
      if ((item.ready)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A non-null item is stored under its template id. Null removes the previous current item from the map
   * before clearing it.
   */
  public final void setCurrentMaskItem(MaskItem item) {
    if (item != null) {
      maskItemsByUid.put(item.templateId, item);
    } else if (currentMaskItem != null) {
      maskItemsByUid.remove(currentMaskItem.templateId);
    }
    currentMaskItem = item;
    Logger.i("Mc_Mask",
        "getCurrentMaskItem  uid: "
            + (currentMaskItem == null ? "null" : currentMaskItem.uid));
  }
}
