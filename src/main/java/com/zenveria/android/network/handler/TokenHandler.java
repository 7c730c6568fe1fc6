/*
 * Fetches a token by posting to an API URL and parsing the XML reply, with this same object acting
 * as the SAX handler. parse makes up to two attempts with a two-second pause between them. The
 * startElement, characters and endElement callbacks record success, the token id and the token
 * text in fields that the getters expose afterwards. The network manager is injected in the
 * constructor through the Zenveria component.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.Zenveria;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.inject.Inject;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TokenHandler extends DefaultHandler {
    private static final int ATTEMPTS = 2;
    private String tokenId;
    private String token;
    private boolean success = false;
    private boolean inToken = false;
    @Inject
    transient INetworkManager networkManager;

    public TokenHandler() {
        Zenveria.getComponent().inject(this);
    }

    public void parse(NetworkManager.ApiUrlHolder apiUrl) throws IOException {
        // With ATTEMPTS at 2, a failure on j=1 closes the response, sleeps and retries, while a
        // failure on j=2 is rethrown wrapped as an IOException.
        for (int j = 1; j <= ATTEMPTS; j++) {
            Response response = networkManager.openHttpPostConnection(apiUrl, false);
            try {
                final ResponseBody body = response.body();
                Utils.parseXml(body.byteStream(), this, true);
                return;
            } catch (InterruptedIOException e) {
                throw e;
            } catch (Exception e) {
                if (j == ATTEMPTS) {
                    throw Utils.newIOException(e);
                }
            } finally {
                // Closes the response after a success, after a failure, and before the retry
                // sleep.
                Utils.close(response);
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Turns thread interruption into the I/O exception type this method declares.
                throw new InterruptedIOException(e.toString());
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("response") && attributes.getValue("status").equals("ok")) {
            success = true;
        }
        if (success && localName.equals("token")) {
            this.tokenId = attributes.getValue("id");
            // Starts the token text empty so that characters can append the pieces SAX may deliver
            // in several chunks.
            this.token = "";
            inToken = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("token")) {
            inToken = false;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Only text inside a token element of a successful response is kept.
        if (success && inToken)
            token += new String(ch, start, length);
    }
}
