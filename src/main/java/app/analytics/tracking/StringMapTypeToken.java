/*
 * Gson type token carrying Map<String, String> so loadFinishOverrides parses with its generic
 * type.
 */
package app.analytics.tracking;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {
}
