/*
 * Requests the Facebook custom audience third-party ID through the Graph API and checks it against
 * the ID held in SecurePrefs. The request uses a null access token and the application context,
 * and asks only for that one field. It is executed with executeAndWait, which blocks the calling
 * thread until the request completes. The callback logs an "Action" event when no ID is stored or
 * the fetched one differs, and it logs the fetched value in every case.
 */
package facebook;

import app.context.AppController;
import app.log.Logger;
import app.util2.SecurePrefs;

import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/**
 * Fetches the Facebook custom audience third-party ID and reports an action event when it differs from the stored one.
 */

public final class FetchAppUserId implements Runnable {

    /**
     * hasAppUserId is static, so the call made through this field does not read the instance and
     * does not fail if the field is null.
     */
    public final AppUserIdCache store;

    public FetchAppUserId(AppUserIdCache storage) {
        store = storage;
    }

    @Override
    public void run() {
        try {

            GraphRequest request = GraphRequest.newCustomAudienceThirdPartyIdRequest(

                    null, AppController.getInstance().appContext.getApplicationContext(),

                    new GraphRequest.Callback() {

                        @Override

                        public void onCompleted(GraphResponse response) {

                            // Stays null unless the response JSON has the field. In that case the
                            // comparison is skipped, but the null is still logged below.
                            String appUserId = null;

                            if(response!=null) {

                                try {

                                    // A null JSON object or any failure while reading it ends in
                                    // the catch below, which leaves appUserId null.
                                    JSONObject jsonObject = response.getJSONObject();

                                    if (jsonObject.has("custom_audience_third_party_id")) {

                                        // An empty string returned here is non-null, so it still
                                        // goes on to the comparison.
                                        appUserId = jsonObject.optString("custom_audience_third_party_id");

                                    }

                                }

                                catch(Exception e) {

                                    // A missing or malformed response leaves the ID unset.

                                }

                            }

                            if(appUserId!=null) {

                                //if we don't have a stored one OR it differs from the stored one, send the AppUserID

                                if(!store.hasAppUserId() || !SecurePrefs.instance().getString("FB_AppUserID", null).equals(appUserId)) {

                                    Logger.s("Action", "FB User ID");

                                }

                            }

                            Logger.i("MyApp", "FacebookAppUserID: " + appUserId);

                        }

                    });

            // Restricts the response to the single field that the callback reads.
            Bundle parameters = new Bundle();

            parameters.putString("fields", "custom_audience_third_party_id");

            request.setParameters(parameters);

            request.executeAndWait();

        }
        catch(Exception e) {

            e.printStackTrace();

        }
    }
}
