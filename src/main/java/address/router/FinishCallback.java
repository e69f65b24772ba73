package address.router;

import org.json.JSONObject;

import apiclient.ApiObserver;
import app.router.PageRouter;

/**
 * Ends the busy state of the address screen once the server has answered a delete; the address
 * list follows the local database by itself. A failure shows its message.
 */
public final class FinishCallback extends ApiObserver<JSONObject> {
    public final PageRouter router;

    public FinishCallback(PageRouter router) {
        this.router = router;
    }

    @Override
    public final void onSuccess(JSONObject json) {
    }

    @Override
    public final void onFailure(String message) {
        router.addressModel.showMessage(null, message);
    }

    @Override
    public final void onFinish() {
        router.addressModel.showIdle();
    }
}
