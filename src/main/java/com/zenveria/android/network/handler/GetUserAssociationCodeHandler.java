/*
 * Fetches an association code: getCode posts the request, parses the body with this SAX handler,
 * and returns the value attribute of a code element that follows an ok response element. At most
 * two attempts are made, with a two-second sleep after each failed one. An empty string comes back
 * if both attempts fail or no code element is read.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.inject.Inject;

import okhttp3.Response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUserAssociationCodeHandler extends DefaultHandler {

    private static final Logger L = Logger.getLogger(GetUserAssociationCodeHandler.class);

    /**
     * Neither field is reset between calls, so a second getCode on the same instance starts from
     * the previous state.
     */
    boolean success;
    /**
     * Starts empty so a failed fetch returns an empty string. A code element without a value
     * attribute sets this to null.
     */
    String code = "";

    @Inject
    transient INetworkManager networkManager;

    public GetUserAssociationCodeHandler() {Zenveria.getComponent().inject(this);}

    public String getCode(NetworkManager.ApiUrlHolder holder) {
        // Any failure is retried once after a short pause
        for (int i = 0; i < 2; i++) {
            Response response = null;
            try {
                response = networkManager.openHttpPostConnection(holder);
                Utils.parseXml(response.body().byteStream(), this, true);
                // Any completed parse returns here, including one where the status was not ok, in
                // which case the code is still unset.
                return code;
            } catch (FileNotFoundException e) {
                L.e(e);
            } catch (IOException e) {
                L.e(e);
            } catch (SAXException e) {
                L.e(e);
            } catch (Exception e) {
                L.e(e);
            } finally {
                // The response is closed on both the success and the failure path, before any
                // sleep.
                Utils.close(response);
            }
            try {
                // This is reached only after a caught exception. An interrupt during the sleep is
                // ignored and the next attempt goes ahead.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }

        return code;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
        if (localName.equals("response")) {
            String status = attributes.getValue("status");
            if (status.equals("ok")) {
                success = true;
            }
        } else if (success && localName.equals("code")) {
            code = attributes.getValue("value");
        }
    }
}
