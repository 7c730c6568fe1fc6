/*
 * Handles a PUT of key/value pairs for interactive data, where the pairs arrive as JSON in the
 * last segment of the request URI. parseUri must run first, because the other three overrides read
 * the keyValues map it fills. processRequestLocally writes all pairs to the database in one bulk
 * call. processRequestSynchronized sends each pair over the network and then stores it locally.
 * saveNotSynchronizedRequestToDatabase queues each pair with ADD status for later. Both response
 * paths answer with 200 or 201 and a phrase looked up in codePhrase.
 */
package com.zenveria.android.interactives;

import android.net.Uri;
import android.util.Pair;
import android.webkit.WebResourceResponse;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.NotSynchronizedInteractiveData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class PutInfoRequestProcessor extends InfoRequestProcessor {
    private static final Logger L = Logger.getLogger(PutInfoRequestProcessor.class);
    private static final int codesNumber = 2;
    /**
     * Static and shared by every instance; each constructor puts the same two entries again, so
     * the contents stay the same, and the capacity is sized for those two codes.
     */
    private static Map<Integer, String> codePhrase = new HashMap<>(codesNumber);

    // Data for processing request
    private Map<String, String> keyValues;

    public PutInfoRequestProcessor(ContextId contextId) {
        super(contextId);

        codePhrase.put(200, "OK for a successful PUT of an update to an existing key");
        codePhrase.put(201, "OK for a successful PUT of a new key (key not seen before)");
    }

    @Override
    protected void parseUri(Uri uri) {
        // Expects a JSON array of objects with string "key" and "value" members; for example
        // [{"key":"a","value":"1"}] yields a→1.
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(uri.getLastPathSegment());
        // The map is reused between requests and cleared, so pairs from an earlier request never
        // carry into this one.
        if(keyValues == null) {
            keyValues = new HashMap<>();
        } else {
            keyValues.clear();
        }

        // A segment that is not an array leaves the map empty, elements that are not objects are
        // skipped, and a repeated key keeps its last value.
        if(jsonElement.isJsonArray()) {
            for (JsonElement element : jsonElement.getAsJsonArray()) {
                if(element.isJsonObject()) {
                    keyValues.put(element.getAsJsonObject().get("key").getAsString(),
                            element.getAsJsonObject().get("value").getAsString());
                }
            }
        }
    }

    @Override
    protected WebResourceResponse processRequestLocally()
            throws UnsupportedEncodingException {
        // The database layer's return value serves both as the response status and as the key for
        // its phrase.
        int code = databaseManager.putBulkInteractiveData(keyValues);

        return getResponse(code, codePhrase.get(code));
    }

    @Override
    protected WebResourceResponse processRequestSynchronized()
            throws UnsupportedEncodingException {

        // Starts as 201 (every key new); with an empty map the loop makes no network call and 201
        // is returned.
        int code = 201;
        Response response;

        for(Map.Entry<String, String> itemMap : keyValues.entrySet()) {

            try {
                // One request per pair: if the third pair throws, the error response is returned,
                // but the first two pairs have already been sent and stored locally.
                response = networkManager.putInteractiveData(Pair.create(itemMap.getKey(), itemMap.getValue()), contextId);
            } catch (AuthenticationException e) {
                return onSynchronizeError(e);
            } catch (IOException e) {
                return onSynchronizeError(e);
            }

            // Reached only when the network call returned without throwing.
            databaseManager.putInteractiveData(itemMap.getKey(), itemMap.getValue());

            // if any request receives 200 (update of an existing key),
            // the overall result code becomes 200
            if(response.code() == 200) {
                code = 200;
            }
        }

        return getResponse(code, codePhrase.get(code));

    }

    /**
     * Shared by both catch branches: it logs the exception and returns the base class's error
     * response, which ends the loop early.
     */
    private static WebResourceResponse onSynchronizeError(Exception e) throws UnsupportedEncodingException {
        L.e(e);
        return getErrorResponse();
    }

    @Override
    protected void saveNotSynchronizedRequestToDatabase() {
        // Each pair becomes its own queued record marked ADD with this processor's contextId; an
        // empty map queues nothing.
        for(Map.Entry<String, String> itemMap : keyValues.entrySet()) {
            databaseManager.saveNotSynchronizedInteractiveDataToDatabase(
                    NotSynchronizedInteractiveData.create(Pair.create(itemMap.getKey(), itemMap.getValue()), NotSynchronizedStatus.ADD, contextId));

        }
    }
}
