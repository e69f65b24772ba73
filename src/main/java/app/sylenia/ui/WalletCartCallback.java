/*
 * Handles the wallet cart API response for a wallet fragment. On success it parses the response
 * into the fragment's orderInfo and reports success. On error it runs cleanup for the error codes
 * 10, 11 and 15 and reports the server message. Each step sits in its own try block, so a thrown
 * exception is printed and the fragment is still notified.
 */
package app.sylenia.ui;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.finallize.MDSyleNiaWalletFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaOrderInfo;

import org.json.JSONObject;

import app.upload2.SyleNiaApi;
import app.holiday.network.HolidayPriceConfig;
import app.context.StringResources;

public final class WalletCartCallback extends SyleNiaApi.ApiCallback {
    public final MDSyleNiaWalletFragment fragment;
    public WalletCartCallback(final MDSyleNiaWalletFragment f) {
        fragment = f;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // If parsing throws, the fragment keeps its previous orderInfo, yet onWalletUpdated
            // below still reports success.
            fragment.orderInfo = MDSyleNiaOrderInfo
                    .convertResponseToOrderInfo(response);
            MDSyleNiaOrderInfo.convertResponseToOrderInfo(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fragment.onWalletUpdated("", true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject response) {
        String message = "";
        try {
            // A null response sets selected, reports the generic price error text and returns
            // early, skipping the final onWalletUpdated.
            if (response == null) {
                fragment.selected = true;
                fragment.onWalletUpdated(StringResources.getString(R.string.strGetPriceErrorBody), false);
                return;
            }

            // optInt gives 0 when "error" is absent, which matches no handled code; optString
            // gives an empty message when "message" is absent.
            int error = response.optInt("error");
            message = response.optString("message", "");

            // Code 11 clears cart item upload status. Code 10 updates the holiday price config and
            // closes the activity. Code 15 resets the cart GUID and closes the activity. Any other
            // code only passes its message on.
            if (11 == error) {
                MDSyleNiaCart.clearCartiItemUploadStatus();

            } else if (10 == error) {
                HolidayPriceConfig.update();
                // getActivity returns null once the fragment is detached, so finish is skipped in
                // that case.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }

            } else if (15 == error) {
                MDSyleNiaCart.resetAndRecreateCartGUID(null);
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs for every non-null error response, including codes 10 and 15 after finish was
            // requested, with an empty message when none was sent.
            fragment.onWalletUpdated(message, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
