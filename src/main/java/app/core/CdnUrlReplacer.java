package app.core;

import app.common.AppUtils;
import io.reactivex.rxjava3.functions.Function;

import org.json.JSONObject;

/** Replaces the CDN key in the URLs of a response. */
public final class CdnUrlReplacer implements Function<JSONObject, JSONObject> {
    /**
     * Any exception thrown by the replacement propagates to the caller.
     */
    @Override
    public final JSONObject apply(JSONObject obj) throws Throwable {
        return AppUtils.replaceKeyOfCDNUrl(obj);
    }
}
