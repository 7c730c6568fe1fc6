package com.zenveria.android.interactives;

import android.net.Uri;

import com.zenveria.android.model.ContextId;

/**
 * Creates the processor of a key/value ("info" or "syncedinfo") request of an interactive, by the
 * request method given in the {@code method} query parameter (GET when absent).
 */
public final class InfoRequestProcessorFactory {

    private static final String METHOD_PARAMETER = "method";
    private static final String PUT = "PUT";
    private static final String POST = "POST";
    private static final String DELETE = "DELETE";
    private static final String GET = "GET";

    private static final String INFO_ROOT = "info";
    private static final String SYNCED_INFO_ROOT = "syncedinfo";

    private InfoRequestProcessorFactory() {
    }

    /**
     * @return the processor of the request, with the request data read from the URI
     * @throws UnsupportedOperationException for an unknown method
     */
    public static InfoRequestProcessor create(Uri uri, ContextId contextId) {
        final String method = uri.getQueryParameter(METHOD_PARAMETER);
        final InfoRequestProcessor processor;
        if (method == null || GET.equalsIgnoreCase(method)) {
            processor = new GetInfoRequestProcessor(contextId);
        } else if (PUT.equalsIgnoreCase(method) || POST.equalsIgnoreCase(method)) {
            processor = new PutInfoRequestProcessor(contextId);
        } else if (DELETE.equalsIgnoreCase(method)) {
            processor = new DeleteInfoRequestProcessor(contextId);
        } else {
            throw new UnsupportedOperationException("Unsupported method " + method);
        }
        processor.parseUri(uri);
        return processor;
    }

    /**
     * @return whether the path segment is the root of the key/value requests (no key)
     */
    static boolean isRootSegment(String segment) {
        return INFO_ROOT.equals(segment) || SYNCED_INFO_ROOT.equals(segment);
    }
}
