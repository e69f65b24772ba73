/*
 * A singleton, created on first use, that tracks saved-cart state. It keeps a checkout flag and
 * the last cart id in PreferenceStore, sends a start-over request to the server and clears the
 * local cart. clearLocalCart and CartRestoreTask share lock, cancelled, loading and pendingSave,
 * so a clear that arrives during a restore has its file cleanup put off until the restore ends.
 * hasSavedCart records whether the last restore left any items.
 */
package app.drawer;

import account.ApiUrls;
import app.common.AppLog;
import app.common.PreferenceStore;
import app.core.ApiClient;
import app.log.Logger;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public final class RestoreOrderManager {
  public static RestoreOrderManager instance;
  /**
   * Set by clearLocalCart before it waits for the lock, so a restore loop holding the lock can see
   * it and stop early.
   */
  public volatile boolean cancelled;
  public final ReentrantLock lock;
  public boolean pendingSave;
  public boolean sessionFlag;
  public volatile boolean hasSavedCart;
  /**
   * Read under the lock by clearLocalCart; CartRestoreTask clears it before releasing the lock.
   */
  public boolean loading;

  public RestoreOrderManager() {
    cancelled = false;
    lock = new ReentrantLock();
    lock.newCondition();
    loading = false;
    hasSavedCart = false;
    sessionFlag = false;
    pendingSave = false;
  }

  /**
   * Posts the cart id, plus the session key when there is one, to the start-over URL; the reply is
   * only logged.
   */
  public static void postStartOver(String inCartId) {
    ApiClient.getsInstance();
    ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
      @Override
      public void onError(JSONObject result) {
        Logger.d("postStartOver", "FAILED");
      }

      @Override
      public void onSuccess(JSONObject result) {
        Logger.d("postStartOver", "SUCCESS");
      }
    };
    HashMap<String, String> queryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlCartStartOver());
    HashMap<String, String> params = new HashMap<String, String>();
    ApiClient.addSessionKeyIfHave(params);
    params.put("cart_id", inCartId);
    ApiClient.postRequest2(queryMap, params, callback);
  }

  public static boolean getCheckoutClicked() {
    return PreferenceStore.instance().getBoolean("order_checkout_clicked", false);
  }

  /**
   * Created on the first call; later calls return the same object.
   */
  public static RestoreOrderManager getInstance() {
    if(RestoreOrderManager.instance == null) {
      RestoreOrderManager.instance = new RestoreOrderManager();
    }

    return RestoreOrderManager.instance;
  }

  public static String getLastCartId() {
    return PreferenceStore.instance().getString("last_cart_id", "");
  }

  /**
   * Deletes depth-first: a file is deleted at once, a directory is emptied and then deleted, and a
   * path that does not exist is left alone. Delete results are not checked.
   */
  public static void recursionDeleteFile(File fileOrDirectory) {
    if (fileOrDirectory.isFile()) {
      fileOrDirectory.delete();
      return;
    }
    if (fileOrDirectory.isDirectory()) {
      File[] childFile = fileOrDirectory.listFiles();
      if (childFile != null && childFile.length != 0) {
        File[] children = childFile;
        int index;
        for (index = 0; index < children.length; ++index) {
          RestoreOrderManager.recursionDeleteFile(children[index]);
        }

        fileOrDirectory.delete();
        return;
      }
      fileOrDirectory.delete();
    }
  }

  public static void removeLastCartId() {
    PreferenceStore.instance().remove("last_cart_id");
  }

  /**
   * Setting true also saves the current cart guid as last_cart_id; setting false leaves any saved
   * id in place.
   */
  public static void setCheckoutClicked(boolean value) {
    PreferenceStore.instance().putBoolean("order_checkout_clicked", value);
    if (value) {
      PreferenceStore.instance()
          .putString("last_cart_id", Cart.getInstance().cartGuid);
    }
  }

  public void clearLocalCart() {
    // Set before locking, so a restore that holds the lock can stop adding items while this call
    // waits.
    cancelled = true;
    lock.lock();
    String cartFolderPath;
    try {
      File file;
      // A restore in progress finishes first and then clears the cart
      if (loading) {
        // This return still runs the finally block, so the in-memory cart is cleared and the
        // checkout flag reset now; CartRestoreTask clears again after the load.
        pendingSave = true;
        return;
      }
      pendingSave = false;
      // The server is sent the current guid here, before resetCart in the finally block runs.
      RestoreOrderManager.postStartOver(Cart.getInstance().cartGuid);
      PreferenceStore.instance().putBoolean("square_photo_has_prompt", false);
      cartFolderPath = PurpleRainApp.getLastInstance().getCartFilePath()
          + "/" + Cart.getInstance().cartGuid;

      File cartFolder = new File(cartFolderPath);
      if (!cartFolder.exists() || !cartFolder.isDirectory()) {
        return;
      }

      // Only .psl item files are deleted; the cart folder itself is left in place.
      for (String itemFile : cartFolder.list(new PslItemFilter())) {
        try {
          file = new File(cartFolder + "/" + itemFile);
          if (file.delete()) {
            continue;
          }
          AppLog.error("Item delete failed by : " + itemFile);
        } catch (Exception e) {
          AppLog.error("Item delete failed by : " + itemFile);
        }
      }
      return;
    } catch (Exception e) {
      AppLog.error(e.toString());
      cartFolderPath = PurpleRainApp.getLastInstance().getCartFilePath();
      RestoreOrderManager.recursionDeleteFile(new File(cartFolderPath));
    } finally {
      // The finally block runs on every path, including the early returns above.
      Cart.getInstance().clearCopyOrderStored();
      Cart.getInstance().clearCart();
      Cart.getInstance().resetCart();
      RestoreOrderManager.setCheckoutClicked(false);
      PreferenceStore.instance().getInt("DropboxSelectPhotoPosition", 0);
      lock.unlock();
      // hasSavedCart is cleared only after the lock is released.
      hasSavedCart = false;
    }
  }

  /**
   * Same ".psl" suffix rule as PslFileFilter, used for item deletion.
   */
  public static final class PslItemFilter implements FilenameFilter {
    @Override
    public boolean accept(File file, String filename) {
      return filename.endsWith(".psl");
    }
  }
}
