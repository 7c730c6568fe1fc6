/*
 * Mutable holder for one response's status code, raw and parsed body text, and headers; callers
 * fill it through the setters and read it back through the getters.
 */
package com.zenveria.android.network.handler;

import java.util.HashMap;
import java.util.Map;

public class PostResponse {
    private int statusCode;
    private String body, bodyParsed;
    private Map<String, String> responseHeaders = new HashMap<>();

    public PostResponse() {
        super();
    }

    public void setBodyRaw(String body) {
        this.body = body;
    }

    public void setBodyParsed(String bodyParsed) {
        this.bodyParsed = bodyParsed;
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    /**
     * The map is keyed by name, so a repeated header name keeps only its last value.
     */
    public void addHeader(String name, String value) {
        responseHeaders.put(name, value);
    }

    public String getBodyRaw() {
        return body;
    }

    public String getBodyParsed() {
        return bodyParsed;
    }

    /**
     * Returns a copy, so changes made by the caller never reach the stored headers.
     */
    public Map<String, String> getHeaders() {
        return new HashMap<>(responseHeaders);
    }

    public int getStatusCode() {
        return statusCode;
    }

}
