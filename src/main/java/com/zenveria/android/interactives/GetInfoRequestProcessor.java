/*
 * Handles read requests for interactive key/value data, choosing the mode in parseUri from the key
 * in the URI. The local path answers from the database alone. The synchronized path asks the
 * server and writes what it returns into the database before answering, so later local reads see
 * the same values. Every successful answer goes through toJson, and
 * saveNotSynchronizedRequestToDatabase stores nothing.
 */
package com.zenveria.android.interactives;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Reads key/values: all of them, those whose key starts with a prefix (key given as {@code prefix*}),
 * or one key. The answer is a JSON object of the keys and values found.
 */
public class GetInfoRequestProcessor extends InfoRequestProcessor {
    private static final Logger L = Logger.getLogger(GetInfoRequestProcessor.class);
    private static final char PREFIX_MARK = '*';

    /**
     * At most one of key and prefix is non-null after parseUri; both null means a read of all
     * values.
     */
    private String key;
    private String prefix;

    public GetInfoRequestProcessor(ContextId contextId) {
        super(contextId);
    }

    @Override
    protected void parseUri(Uri uri) {
        key = getKey(uri);
        prefix = null;
        // Example: "score*" gives prefix "score" and no key, and a lone "*" gives the empty
        // prefix; the length check keeps an empty key from being indexed at -1.
        if (key != null && key.length() > 0 && key.charAt(key.length() - 1) == PREFIX_MARK) {
            prefix = key.substring(0, key.length() - 1);
            key = null;
        }
    }

    @Override
    protected WebResourceResponse processRequestLocally() throws UnsupportedEncodingException {
        final JSONObject result;
        if (prefix != null) {
            result = toJson(databaseManager.getInteractiveDataByFirstChars(prefix));
        } else if (key != null) {
            final String value = databaseManager.getInteractiveData(key);
            if (value == null) {
                return getResponse(404, "{\"message\": \"Key not found\"}");
            }
            // The single value is wrapped in a one-entry map so that every mode builds its answer
            // with toJson.
            result = toJson(java.util.Collections.singletonMap(key, value));
        } else {
            result = toJson(databaseManager.getInteractiveDataAll());
        }
        return getJsonResponse(result.toString());
    }

    @Override
    protected WebResourceResponse processRequestSynchronized() throws UnsupportedEncodingException {
        try {
            if (prefix != null) {
                final Map<String, String> values = networkManager.getInteractiveDataByFirstChars(prefix, contextId);
                // A null map from the server is not stored, and toJson turns it into an empty
                // object.
                if (values != null) {
                    databaseManager.putBulkInteractiveData(values);
                }
                return getJsonResponse(toJson(values).toString());
            } else if (key != null) {
                final String value = networkManager.getInteractiveData(key, contextId);
                // A value missing on the server answers 404 without touching the local copy.
                if (value == null) {
                    return getResponse(404, "{\"message\": \"Key not found\"}");
                }
                databaseManager.putInteractiveData(key, value);
                return getJsonResponse(toJson(java.util.Collections.singletonMap(key, value)).toString());
            } else {
                final Map<String, String> values = networkManager.getInteractiveDataAll(contextId);
                if (values != null) {
                    databaseManager.putBulkInteractiveData(values);
                }
                return getJsonResponse(toJson(values).toString());
            }
        } catch (AuthenticationException | IOException e) {
            L.e(e);
            return getErrorResponse();
        }
    }

    @Override
    protected void saveNotSynchronizedRequestToDatabase() {
        // a read changes nothing on the server: offline it is answered from the local copy only
    }

    /**
     * Builds a JSON object from the map; null gives an empty object, and an entry that JSONObject
     * rejects is logged and left out rather than failing the whole answer.
     */
    private static JSONObject toJson(Map<String, String> values) {
        final JSONObject json = new JSONObject();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (org.json.JSONException e) {
                    L.w("Skipped key " + entry.getKey(), e);
                }
            }
        }
        return json;
    }
}
