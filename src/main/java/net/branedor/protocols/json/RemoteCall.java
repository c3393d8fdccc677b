/*
 * Builds one outgoing message as a Gson JsonObject that starts with a "method" member, adds fields
 * with put, and renders the whole object as compact JSON text through toString.
 */
package net.branedor.protocols.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One message to a client: a JSON object naming the client's "method", with its fields.
 */
public class RemoteCall {

    private static final Gson gson = new Gson();
    private final JsonObject json = new JsonObject();

    public RemoteCall(String method) {
        json.addProperty("method", method);
    }

    public RemoteCall(String method, String directTo) {
        this(method);
        json.addProperty("directTo", directTo);
    }

    /**
     * addProperty replaces an existing key, so putting "method" again overwrites the name given to
     * the constructor.
     */
    public void put(String key, String value) {
        json.addProperty(key, value);
    }

    public void put(String key, Number value) {
        json.addProperty(key, value);
    }

    public void put(String key, Boolean value) {
        json.addProperty(key, value);
    }

    public void put(String key, JsonElement value) {
        json.add(key, value);
    }

    public static JsonElement serialize(Object o) {
        return gson.toJsonTree(o);
    }

    @Override
    public String toString() {
        // For new RemoteCall("ping", "T1") this gives {"method":"ping","directTo":"T1"}; Gson
        // escapes newlines inside values, so the text always fits on one line.
        return json.toString();
    }
}
