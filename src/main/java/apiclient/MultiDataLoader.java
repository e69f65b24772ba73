/*
 * Requests several named data sets in one call through the NewAPI service, asking the server to
 * refresh each key, and routes the result to the caller's observer.
 */
package apiclient;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiDataLoader {
    public final static ArrayList<String> preferenceKeys = new ArrayList<String>() {{
        add("preferences");
    }};

    static {
        new ArrayList<String>() {{
            add("customer");
        }};
        new ArrayList<String>() {{
            add("customer");
            add("preferences");
        }};
    }

    public final static MutableLiveData<List<String>> multiDataLiveData = new MutableLiveData<>();

    /**
     * The request id is JSON such as {"request_id":"<upper-case UUID>"}, and the keys become
     * entries like {"preferences":{"refresh":true}}; a null or empty list sends "{}".
     */
    public static LiveData<List<String>> getDataFromService(List<String> preferenceKeys, ApiObserver<JSONObject> apiObserver) {
        FPApiStores apiStore = ApiClient.getService(FPApiStores.class);
        JSONObject request_id = new JSONObject();
        try {
            request_id.put("request_id", UUID.randomUUID().toString().toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestId = request_id.toString();
        final Observable<JSONObject> multiData;
        JSONObject j = new JSONObject();
        if (preferenceKeys != null && !preferenceKeys.isEmpty()) {
            for (String key : preferenceKeys) {
                JSONObject jj = new JSONObject();
                try {
                    jj.put("refresh", true);
                    j.put(key, jj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        multiData = apiStore.getMultiData(requestId, null, j.toString());
        // Lists containing "preferences" are observed on the IO thread and skip the country check
        // in ApiClient.request, so that observer runs off the main thread; other lists go through
        // the check.
        if (preferenceKeys != null && preferenceKeys.contains("preferences")) {
            multiData.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(apiObserver);
        } else {
            ApiClient.request(multiData, apiObserver);
        }
        // The returned LiveData is shared and is not set by this method.
        return multiDataLiveData;
    }
}
