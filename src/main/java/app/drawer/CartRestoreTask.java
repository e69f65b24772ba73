/*
 * Reloads saved cart items from JSON files in a cart folder into Cart, then applies cached
 * photo-frame edit info. This work runs under RestoreOrderManager's lock. After unlocking, it
 * broadcasts "save_order_load_finished" and sets hasSavedCart from the item count. It then either
 * clears the cart, if a clear was requested during the load, or uploads the cart.
 */
package app.drawer;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.AppLog;
import app.core.CartUploader;
import app.log.Logger;
import app.security.prefs.JsonFileReader;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;

import java.io.File;

import org.json.JSONObject;

public final class CartRestoreTask implements Runnable {
  public final RestoreOrderManager manager;
  public final File cartFolder;
  public final String[] itemFiles;

  public CartRestoreTask(RestoreOrderManager manager, File cartFolder, String[] itemFiles) {
    this.manager = manager;
    this.cartFolder = cartFolder;
    this.itemFiles = itemFiles;
  }

  @Override
  public void run() {
    RestoreOrderManager manager = this.manager;
    // clearLocalCart takes the same lock, so a clear waits until the whole load, including edit
    // info, has finished.
    manager.lock.lock();
    try {
      for (String itemFile : itemFiles) {
        // Stop loading items once the cart has been cleared
        if (manager.cancelled) {
          break;
        }
        try {
          // Each item file is read and added on its own; a bad file is logged and the loop moves
          // on to the next one.
          JSONObject item = JsonFileReader.getJSONFormFile(cartFolder + "/" + itemFile);
          if (!Cart.getInstance().addItemFromJson(item)) {
            AppLog.error("Item load failed by : " + itemFile);
          }
        } catch (Exception e) {
          AppLog.sendExceptionToGA(e);
        }
      }
      Cart cart = Cart.getInstance();
      try {
        // Edit info is applied after all items are added, so it can refer to them; a failure here
        // leaves the loaded items in place.
        cart.applyItemEditInfo(
            JsonFileReader.getJSONFormFile(Cart.getPhotoFramesCachePath(PurpleRainApp.getLastInstance())));
      } catch (Exception e) {
        AppLog.sendExceptionToGA(e);
      }
    } catch (Exception e) {
      AppLog.sendExceptionToGA(e);
    } finally {
      // loading is cleared before unlocking, so a clearLocalCart waiting on the lock finds no load
      // in progress.
      manager.loading = false;
      manager.lock.unlock();
    }
    // The broadcast is sent after the lock is released, whether or not the items loaded.
    Intent intent = new Intent();
    intent.setAction("save_order_load_finished");
    LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(intent);
    if (Cart.getInstance().getItems().size() > 0) {
      this.manager.hasSavedCart = true;
    } else {
      this.manager.hasSavedCart = false;
    }
    Logger.i("ResotreOrderManager", "hasSavedCart " + this.manager.hasSavedCart);
    // pendingSave set by clearLocalCart during the load means the restored cart is cleared rather
    // than uploaded.
    if (this.manager.pendingSave) {
      this.manager.clearLocalCart();
      this.manager.pendingSave = false;
    } else {
      CartUploader.uploadAppCart(PurpleRainApp.getLastInstance());
    }
  }
}
