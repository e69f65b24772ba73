package attentivesdk;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Map;

import org.json.JSONObject;

/** Serializes the custom identifiers that the Attentive creative URL carries as one JSON string. */
public final class IdentifierMapper {

    public final JsonMapper jsonMapper = new JsonMapper();

    public static final class JsonMapper {
        public String toJson(Map<?, ?> map) throws JsonProcessingException {
            return new JSONObject(map).toString();
        }
    }
}
