/*
 * Collects a device session for fraud checks through DataCollector and exposes it as a JSON
 * string. getDeviceDataCustom starts a run under a fresh session id, and the completion callback
 * stores the id and merchant id and sets deviceDataReady. waitDeviceData lets a caller wait for
 * that flag without blocking, polling on the main thread for up to ten seconds. The static state
 * is shared process-wide, and clearBrainTreeCorrelationId resets it so that a new run can start.
 */
package jalvafen;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.kount.api.DataCollector;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.core3.AppState;
import app.log.Logger;

/***
 * braintree FraudProtect技术处理风控的工具类
 */
public final class DeviceDataUtil {

  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Makes requestDeviceDataAtLaunch start collection at most once, until
   * clearBrainTreeCorrelationId resets the flag.
   */
  public static boolean deviceDataRequested;
  public static String correlationId;
  /**
   * Volatile so that a write from the collection callback is seen by the polling runnable on the
   * main thread.
   */
  public static volatile boolean deviceDataReady;
  public static int merchantId = 604086;

  public static void requestDeviceDataAtLaunch(AppCompatActivity currentActivity) {
    // The activity is only checked for null, falling back to the last known one. If neither
    // exists, nothing starts and the flag stays unset.
    currentActivity = currentActivity == null ? BaseActivity.getLastPossibleActivity() : currentActivity;
    if (currentActivity != null) {
      if (!deviceDataRequested) {
        deviceDataRequested = true;
        getDeviceDataCustom();
      }
    }
  }

  public static void clearBrainTreeCorrelationId() {
    correlationId = null;
    deviceDataRequested = false;
    deviceDataReady = false;
  }


  public static String getBrainTreeCorrelationId() {
    // Returns "time_out" when no completed run has stored an id since startup or the last clear.
    String deviceData = TextUtils.isEmpty(correlationId) ? "time_out" : correlationId;
    Logger.i("BrainTreeDeviceDataUtil", "deviceData " + deviceData);
    return deviceData;
  }

  public static void setBrainTreeCorrelationId(String id) {
    correlationId = id;
  }

  /**
   * Keeps the first six and last four characters and replaces each middle character with one X, so
   * 16 digits become 6 digits, then XXXXXX, then 4 digits. A null value, or one shorter than 10
   * characters, is returned unchanged; a 10-character value has no middle and is also unchanged.
   */
  public static String getCCNumberMask(String ccNumber) {
    if (ccNumber != null && ccNumber.length() >= 10) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < ccNumber.length() - 10; i++) {
        sb.append("X");
      }
      StringBuilder cc = new StringBuilder(ccNumber);
      cc.replace(6, ccNumber.length() - 4, sb.toString());
      return cc.toString();
    }
    return ccNumber;
  }


  // 步骤一：初始化
  public static void initJalvafenMarchantId(int merchantId) {
    DeviceDataUtil.merchantId = merchantId;
  }


  // 步骤二：请求device data
  public static void getDeviceDataCustom() {
    // Cleared first so that waitDeviceData waits for this run instead of returning at once.
    deviceDataReady = false;
    DataCollector.getInstance().setContext(AppState.getApplication());
    DataCollector.getInstance().setMerchantID(merchantId);
    DataCollector.getInstance().setEnvironment(DataCollector.ENVIRONMENT_PRODUCTION);
    // A random UUID with its hyphens removed gives a 32-character hex session id.
    String sessionId = UUID.randomUUID().toString().replace("-", "");
    DataCollector.getInstance().collectForSession(sessionId, new DeviceSessionCallback(sessionId));
  }

  // 步骤三：得到device data信息
  public static final class DeviceSessionCallback implements DataCollector.CompletionHandler {

    public final String sessionId;

    public DeviceSessionCallback(String sessionId) {
      this.sessionId = sessionId;
    }

    @Override
    public void completed(String sessionID) {
      onDeviceDataReturned(sessionID);
    }

    @Override
    public void failed(String sessionID, DataCollector.Error error) {
      // A failure is only logged. deviceDataReady stays false, so waiters run out the ten-second
      // limit.
      Logger.i("BrainTreeDeviceDataUtil", "device data failed deviceSessionId:" + sessionID + " error:" + error);
    }

    public static void onDeviceDataReturned(String result) {
      Logger.i("BrainTreeDeviceDataUtil", "dataHasReturn deviceSessionId:" + result);
      JSONObject json = new JSONObject();
      try {
        json.put("device_session_id", result);
        json.put("fraud_merchant_id", merchantId);
      } catch (JSONException ignored) {
      }
      setBrainTreeCorrelationId(json.toString());
      deviceDataReady = true;
    }
  }


  // 步骤四：等待device data
  public static void waitDeviceData(@NonNull DeviceDataCompleteListener deviceDataCompleteListener) {
    if (deviceDataReady) {
      deviceDataCompleteListener.onComplete();
      return;
    }
    long start = System.currentTimeMillis();
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!deviceDataReady
            && (System.currentTimeMillis() - start) < 10000) {
          Logger.i("BrainTreeDeviceDataUtil", "postDelayed ");
          mainHandler.postDelayed(this, 1000);
        } else {
          Logger.i("BrainTreeDeviceDataUtil", "deviceDataCallBack onComplete ");
          // Drops only this loop's pending post on the shared mainHandler.
          mainHandler.removeCallbacks(this);
          deviceDataCompleteListener.onComplete();
        }
      }
    });
  }


  public interface DeviceDataCompleteListener {

    void onComplete();
  }
}
