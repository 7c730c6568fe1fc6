/*
 * Handles a delete of interactive key/value data, with the key read from the request URI and a
 * null key meaning all data. Locally, a null key clears everything and a key removes one entry,
 * and the answer is 200 or 404. When synchronized, the server deletes first and the local entry is
 * removed only after it confirms; a keyless request gets 400 and changes nothing. Only a keyed
 * delete is ever queued as a not-synchronized record.
 */
package com.zenveria.android.interactives;

import android.net.Uri;
import android.util.Pair;
import android.webkit.WebResourceResponse;

import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.NotSynchronizedInteractiveData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Deletes one key/value, or all of them when no key is given (locally only).
 */
public class DeleteInfoRequestProcessor extends InfoRequestProcessor {
    private static final Logger L = Logger.getLogger(DeleteInfoRequestProcessor.class);

    private String key;

    public DeleteInfoRequestProcessor(ContextId contextId) {
        super(contextId);
    }

    @Override
    protected void parseUri(Uri uri) {
        // A null key is kept as is and selects the delete-all path in processRequestLocally and
        // the refusal in the synchronized path.
        key = getKey(uri);
    }

    @Override
    protected WebResourceResponse processRequestLocally() throws UnsupportedEncodingException {
        final boolean deleted = key == null
                ? databaseManager.deleteInteractiveData()
                : databaseManager.deleteInteractiveData(key);
        // A false result from either database call is answered with 404 "Key not found", the
        // delete of all data included.
        return deleted ? getResponse(200, "OK for a successful DELETE") : getResponse(404, "{\"message\": \"Key not found\"}");
    }

    @Override
    protected WebResourceResponse processRequestSynchronized() throws UnsupportedEncodingException {
        if (key == null) {
            // the server deletes keys one by one only
            return getResponse(400, "{\"message\": \"No key to delete\"}");
        }
        try {
            // When the server reports false, the answer is 404 and the local entry is left in
            // place.
            if (!networkManager.deleteInteractiveData(key, contextId)) {
                return getResponse(404, "{\"message\": \"Key not found\"}");
            }
        } catch (AuthenticationException | IOException e) {
            // Authentication and I/O failures return the generic error response before any local
            // data is touched.
            L.e(e);
            return getErrorResponse();
        }
        // The local delete runs only after the server confirmed. Its result is ignored because the
        // server side is already done.
        databaseManager.deleteInteractiveData(key);
        return getResponse(200, "OK for a successful DELETE");
    }

    /**
     * A request without a key is refused as the server refuses it, also offline: nothing local is deleted.
     */
    @Override
    public WebResourceResponse handleSynchronized() throws UnsupportedEncodingException {
        return key == null ? processRequestSynchronized() : super.handleSynchronized();
    }

    @Override
    protected void saveNotSynchronizedRequestToDatabase() {
        // A keyless delete is never queued, so a local delete-all is not replayed to the server,
        // which accepts only one key at a time.
        if (key != null) {
            // The key is paired with a null value and marked DELETE for later synchronization.
            databaseManager.saveNotSynchronizedInteractiveDataToDatabase(
                    NotSynchronizedInteractiveData.create(Pair.create(key, (String) null), NotSynchronizedStatus.DELETE, contextId));
        }
    }
}
