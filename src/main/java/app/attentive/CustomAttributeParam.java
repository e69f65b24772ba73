/*
 * On construction, reads the key and value of one string-to-string map entry.
 */
package app.attentive;

import java.util.Map;

public final class CustomAttributeParam {
    public CustomAttributeParam(Map.Entry<String, String> entry) {
        String value = entry.getValue();
        String key = entry.getKey();
    }
}
