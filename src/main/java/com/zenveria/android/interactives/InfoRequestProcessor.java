package com.zenveria.android.interactives;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.INetworkManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.inject.Inject;

/**
 * <pre>
 * Processes a key/value ("info") request of an interactive: either on the local copy only,
 * or synchronized with the server. Requests made offline are kept in the database and
 * sent to the server once online.
 * </pre>
 */
public abstract class InfoRequestProcessor {

    private static final String MIME_JSON = "application/json";
    private static final String ENCODING = "UTF-8";

    @Inject
    transient IZenveria app;

    @Inject
    transient IDatabaseManager databaseManager;

    @Inject
    transient INetworkManager networkManager;

    protected final ContextId contextId;

    public InfoRequestProcessor(ContextId contextId) {
        Zenveria.getComponent().inject(this);
        this.contextId = contextId;
    }

    /**
     * Reads the data of the request from its URI.
     */
    protected abstract void parseUri(Uri uri);

    /**
     * Processes the request on the local copy of the data.
     */
    protected abstract WebResourceResponse processRequestLocally() throws UnsupportedEncodingException;

    /**
     * Processes the request on the server and updates the local copy.
     */
    protected abstract WebResourceResponse processRequestSynchronized() throws UnsupportedEncodingException;

    /**
     * Keeps the request in the database until it can be sent to the server.
     */
    protected abstract void saveNotSynchronizedRequestToDatabase();

    /**
     * @return the response of the request processed locally
     */
    public WebResourceResponse handleLocally() throws UnsupportedEncodingException {
        return processRequestLocally();
    }

    /**
     * @return the response of the request processed on the server; when offline the request is
     * processed locally and kept for later synchronization
     */
    public WebResourceResponse handleSynchronized() throws UnsupportedEncodingException {
        if (app.isOffline()) {
            saveNotSynchronizedRequestToDatabase();
            return processRequestLocally();
        }
        return processRequestSynchronized();
    }

    /**
     * @return a response with the status code, the reason phrase as status and as body
     */
    protected static WebResourceResponse getResponse(int code, String reasonPhrase) throws UnsupportedEncodingException {
        if (code < 100 || code > 599 || (code >= 300 && code < 400)) {
            // not a status a web resource response can carry
            code = 500;
        }
        final String phrase = reasonPhrase == null || reasonPhrase.isEmpty() ? String.valueOf(code) : reasonPhrase;
        final WebResourceResponse response = new WebResourceResponse(MIME_JSON, ENCODING,
                new ByteArrayInputStream(phrase.getBytes(ENCODING)));
        response.setStatusCodeAndReasonPhrase(code, phrase);
        return response;
    }

    /**
     * @return a successful response with the JSON body
     */
    protected static WebResourceResponse getJsonResponse(String json) throws UnsupportedEncodingException {
        final WebResourceResponse response = new WebResourceResponse(MIME_JSON, ENCODING,
                new ByteArrayInputStream(json.getBytes(ENCODING)));
        response.setStatusCodeAndReasonPhrase(200, "OK");
        return response;
    }

    /**
     * @return the response of a request that failed
     */
    protected static WebResourceResponse getErrorResponse() throws UnsupportedEncodingException {
        return getResponse(500, "{\"message\": \"The request could not be processed\"}");
    }

    /**
     * @return the key named by the last path segment, or null when the URI names the whole store
     */
    static String getKey(Uri uri) {
        final String last = uri.getLastPathSegment();
        if (last == null || InfoRequestProcessorFactory.isRootSegment(last)) {
            return null;
        }
        return last;
    }
}
