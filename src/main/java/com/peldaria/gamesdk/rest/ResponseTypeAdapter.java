/*
 * A Gson adapter that unwraps the service's code and data envelope before the model's own adapter
 * reads it. Writes go straight to that adapter. NetworkAgent.ResponseAdapterFactory makes one for
 * every type its converter handles.
 */
package com.peldaria.gamesdk.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.peldaria.gamesdk.util.ResponseHandler;

import java.io.IOException;

class ResponseTypeAdapter<T> extends TypeAdapter<T> {

    final NetworkAgent.ResponseAdapterFactory factory;
    final TypeAdapter<T> delegateAdapter;
    final TypeAdapter<JsonElement> elementAdapter;

    ResponseTypeAdapter(NetworkAgent.ResponseAdapterFactory factory, TypeAdapter<T> delegateAdapter,
                        TypeAdapter<JsonElement> elementAdapter) {
        this.factory = factory;
        this.delegateAdapter = delegateAdapter;
        this.elementAdapter = elementAdapter;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        delegateAdapter.write(out, value);
    }

    /**
     * Example: {"code": CODE_OK, "data": {"x": 1}} becomes {"x": 1, "internalCode": CODE_OK}. Any
     * other code, or a data value that is not an object, gives only {"internalCode": code}, and
     * other fields are dropped. Non-objects, and objects without code, pass through unchanged. A
     * non-numeric code makes getAsInt throw.
     */
    @Override
    public T read(JsonReader in) throws IOException {
        final JsonElement tree = elementAdapter.read(in);
        JsonObject extracted = null;
        if (tree.isJsonObject()) {
            final JsonObject src = tree.getAsJsonObject();
            if (src.has("code")) {
                extracted = src.get("code").getAsInt() == ResponseHandler.ErrorCodes.CODE_OK && src.has("data") && src.get("data").isJsonObject()
                        ? src.getAsJsonObject("data")
                        : new JsonObject();
                extracted.add("internalCode", src.get("code"));
            }
        }
        return delegateAdapter.fromJsonTree(extracted != null ? extracted : tree);
    }
}
