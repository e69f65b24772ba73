package app.attentive;

import java.util.Collections;
import java.util.Map;

/**
 * The identifiers Attentive knows a visitor by. AttentiveManager merges newly given values over
 * the stored ones and sends each non-null one as a creative URL parameter.
 */
public final class UserIdentifiers {
    public String visitorId;
    public String clientUserId;
    public String phone;
    public String email;
    public String sessionId;
    public String keyId;
    public Map<String, String> customIdentifiers = Collections.emptyMap();

    /** The value itself unless it is null, else the fallback. */
    public static Object coalesce(Object value, Object fallback) {
        return value != null ? value : fallback;
    }
}
