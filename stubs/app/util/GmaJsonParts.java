/*
 * Stand-in for the JSON tree classes (element, array, object) of the mobile ads SDK that
 * AndroidVersion names, and the JSON object and array ConsentParams builds (org.json's, with
 * unchecked put and add).
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;

class JsonNode {
    JsonArrayNode getAsArray() {
        return (JsonArrayNode) this;
    }

    JsonObjectNode getAsObject() {
        return (JsonObjectNode) this;
    }

    int getAsInt() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }
}

final class JsonArrayNode extends JsonNode {
    final ArrayList elements = new ArrayList();
}

final class JsonObjectNode extends JsonNode {
    final HashMap<String, JsonNode> members = new HashMap<>();

    JsonNode get(String key) {
        return members.get(key);
    }

    JsonObjectNode getObject(String key) {
        return (JsonObjectNode) members.get(key);
    }
}

final class JsonRecord extends org.json.JSONObject {
    @Override
    public JsonRecord put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}

final class ConsentList extends org.json.JSONArray {
    void add(Object value) {
        put(value);
    }
}
