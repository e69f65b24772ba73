package cart;

import org.json.JSONObject;

import app.context.StringResources;
import app.upload2.SyleNiaApi;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.finallize.MDSelfInkShoppingCartFragment;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.OrderInfo;

/**
 * Price request of the self-ink cart: a response becomes the fragment's wallet model, and the
 * fragment is told whether pricing succeeded, with the server message on failure.
 */
public final class PriceCallback extends SyleNiaApi.ApiCallback {
    public final MDSelfInkShoppingCartFragment fragment;

    public PriceCallback(MDSelfInkShoppingCartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            fragment.walletModel = OrderInfo.convertResponseToOrderInfo(response);
        } catch (Exception e) {
            e.printStackTrace();
            fragment.onItemUpdated(StringResources.getString(R.string.strGetPriceErrorBody), false);
            return;
        }
        fragment.onItemUpdated("", true);
    }

    @Override
    public void onError(JSONObject response) {
        String message = response == null ? StringResources.getString(R.string.strGetPriceErrorBody) : response.optString("message");
        fragment.onItemUpdated(message, false);
    }
}
