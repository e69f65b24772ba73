package app.core;

import app.common.AppUtils;
import functions.ResultFunction;

import org.json.JSONObject;

/** Replaces the CDN key in the URLs of a response. */
public final class CdnUrlReplacer implements ResultFunction<JSONObject, JSONObject> {
    /**
     * Any exception thrown by the replacement propagates to the caller.
     */
    @Override
    public final JSONObject apply(JSONObject obj) throws Throwable {
        return AppUtils.replaceKeyOfCDNUrl(obj);
    }
}
