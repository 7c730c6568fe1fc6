/*
 * Client for a key-value store on the server, scoped by content source slug and user id, plus a
 * replay of locally queued changes. Each remote method first calls the inherited refreshToken,
 * then builds a call to one KeyValues method with a mandatory auth token, posts it, parses the
 * body with KeyValueParser, and closes the response in a finally block. The get, set and delete
 * calls check the reply and report mismatches with IOException or a false result.
 * postNotSynchronizedData walks the queued entries from the database and removes each one only
 * after its remote call completes without a caught exception.
 */
package com.zenveria.android.network.handler;

import android.util.Pair;

import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.network.parser.KeyValueParser;
import com.zenveria.android.pieces.NotSynchronizedInteractiveData;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class InteractiveDataHandler extends NetworkHandler {

    private static final Logger L = Logger.getLogger(InteractiveDataHandler.class);

    public InteractiveDataHandler(NetworkManager networkManager) {super(networkManager);}

    public Map<String, String> getInteractiveDataAll(ContextId contextId) throws AuthenticationException, IOException {
        refreshToken();

        NetworkManager.ApiUrlHolder url = networkManager.new ApiUrlHolder("Zenveria.KeyValues.GetAll")
                .addAuthTokenMandatory()
                .addParam("source", contextId.getContentSourceSlug())
                .addParam("user_context", contextId.getUserId());

        Response response = networkManager.openHttpPostConnection(url, true);
        Map<String, String> keyValues = Collections.emptyMap();
        try {
            KeyValueParser parser = new KeyValueParser();
            // Parsing must finish before the finally block closes the response, because the stream
            // comes from the response body. A parse failure propagates after the close.
            keyValues = parser.parseKeyValueStream(response.body().byteStream());
        } finally {
            Utils.close(response);
        }
        return keyValues;
    }

    public String getInteractiveData(String key, ContextId contextId) throws AuthenticationException, IOException {
        refreshToken();
        NetworkManager.ApiUrlHolder url = networkManager.new ApiUrlHolder("Zenveria.KeyValues.Get")
                .addAuthTokenMandatory()
                .addParam("source", contextId.getContentSourceSlug())
                .addParam("user_context", contextId.getUserId())
                .addParam("key", key);

        String keyValue;

        Response response = networkManager.openHttpPostConnection(url, true);
        Map<String, String> keyValues = Collections.emptyMap();
        try {
            KeyValueParser parser = new KeyValueParser();
            keyValues = parser.parseKeyValueStream(response.body().byteStream());
            // Exactly one pair is required, and an empty reply also lands here. For example,
            // asking for a and receiving {a=1, b=2} throws.
            if (keyValues.size() != 1) {
                throw new IOException("More then one key-value pair for " + key + " key.");
            }
            // The single pair must use the requested key exactly. For example, asking for color
            // and receiving colour throws.
            if (!keyValues.containsKey(key)) {
                throw new IOException("Key-value pair with incorrect key received.");
            }
        } finally {
            Utils.close(response);
        }

        // The map is already fully parsed, so reading it after the response is closed needs no
        // stream.
        keyValue = keyValues.get(key);
        return keyValue;
    }

    public Map<String, String> getInteractiveDataByFirstChars(String firstChars, ContextId contextId)
            throws AuthenticationException, IOException {
        refreshToken();

        NetworkManager.ApiUrlHolder url = networkManager.new ApiUrlHolder("Zenveria.KeyValues.Find")
                .addAuthTokenMandatory()
                .addParam("source", contextId.getContentSourceSlug())
                .addParam("user_context", contextId.getUserId())
                .addParam("keyPrefix", firstChars);

        Map<String, String> keyValues;

        Response response = networkManager.openHttpPostConnection(url, true);
        keyValues = Collections.emptyMap();
        try {
            KeyValueParser parser = new KeyValueParser();
            // Returns whatever pairs the reply holds for the prefix, which may be none.
            keyValues = parser.parseKeyValueStream(response.body().byteStream());
        } finally {
            Utils.close(response);
        }
        return keyValues;
    }

    /**
     * The returned response has already been closed in the finally block, so its body cannot be
     * read again.
     */
    public Response putInteractiveData(Pair<String, String> kv, ContextId contextId) throws AuthenticationException, IOException {
        refreshToken();
        NetworkManager.ApiUrlHolder url = networkManager.new ApiUrlHolder("Zenveria.KeyValues.Set")
                .addAuthTokenMandatory()
                .addParam("source", contextId.getContentSourceSlug())
                .addParam("user_context", contextId.getUserId())
                .addParam("key", kv.first)
                .addParam("value", kv.second);

        Response response = networkManager.openHttpPostConnection(url, true);
        try {
            KeyValueParser parser = new KeyValueParser();
            Map<String, String> keyValues = parser.parseKeyValueStream(response.body().byteStream());

            if (keyValues.size() != 1) {
                throw new IOException("More then one or none key-value pair added.");
            }

            if (!keyValues.containsKey(kv.first)) {
                throw new IOException("Key-value pair with incorrect key received.");
            }
            // The echoed value must equal the one sent. For example, sending ("volume", "5") and
            // receiving "05" throws.
            if (!keyValues.get(kv.first).equals(kv.second)) {
                throw new IOException("Key-value pair with incorrect value received.");
            }
        } finally {
            Utils.close(response);
        }
        return response;
    }

    /**
     * Returns false when the parser reports failure and true otherwise. Transport and parse errors
     * propagate as exceptions instead.
     */
    public boolean deleteInteractiveData(String key, ContextId contextId) throws AuthenticationException, IOException {
        refreshToken();
        NetworkManager.ApiUrlHolder url = networkManager.new ApiUrlHolder("Zenveria.KeyValues.Delete").addAuthTokenMandatory()
                .addParam("source", contextId.getContentSourceSlug())
                .addParam("user_context", contextId.getUserId())
                .addParam("key", key);

        Response response = networkManager.openHttpPostConnection(url, true);

        try {
            KeyValueParser parser = new KeyValueParser();
            // The parsed pairs are ignored; only the parser's success flag decides the result.
            parser.parseKeyValueStream(response.body().byteStream());

            if (!parser.success()) {
                return false;
            }
        } finally {
            Utils.close(response);
        }
        return true;
    }

    /**
     * Synchronized on this handler, so overlapping calls on the same instance run one after
     * another, and each replay finishes before the next one reads the queue.
     */
    public synchronized void postNotSynchronizedData() {
        List<NotSynchronizedInteractiveData> dataList = databaseManager.getNotSynchronizedInteractiveData();
        for (NotSynchronizedInteractiveData data : dataList) {
            // Statuses other than ADD and DELETE fall through the switch, and those entries stay
            // queued.
            switch (data.getStatus()) {
                case ADD:
                    try {
                        networkManager.putInteractiveData(data.getKeyValue(), data.getContextId());
                        // The entry is removed only after the remote call returns, so an entry
                        // that fails with IOException or AuthenticationException stays queued for
                        // a later run.
                        databaseManager.deleteNotSynchronizedInteractiveData(data.getId());
                    } catch (IOException e) {
                        L.e(e);
                    } catch (AuthenticationException e) {
                        L.e(e);
                    }
                    break;
                case DELETE:
                    try {
                        // Only the key of the stored pair is sent for a delete.
                        networkManager.deleteInteractiveData(data.getKeyValue().first, data.getContextId());
                        databaseManager.deleteNotSynchronizedInteractiveData(data.getId());
                    } catch (IOException e) {
                        L.e(e);
                    } catch (AuthenticationException e) {
                        L.e(e);
                    }
                    break;
            }
        }
    }
}
