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

public class PollAssociationCodeHandler extends DefaultHandler {

	private static final Logger L = Logger.getLogger(PollAssociationCodeHandler.class);

	/**
	 * Stays empty when no attempt parses an associationCode status.
	 */
	private String associationCodeStatus = "";

	boolean success;

	@Inject
	transient INetworkManager networkManager;

	public PollAssociationCodeHandler() {
		Zenveria.getComponent().inject(this);
	}

	/**
	 * Poll the API for the status of an Association Code and parse it out of the response.
	 * A failed attempt is retried after a pause, up to two attempts in total.
	 *
	 * @param postData
	 *            API call data to send to the AC checker.
	 *
	 * @return string which is the status of the given association code.
	 */
	public String getAssociationCodeStatus(NetworkManager.ApiUrlHolder postData) {
		// At most two attempts. A success breaks out before the sleep. A failure is logged, its
		// response closed, then the loop waits 2 s. Every Exception is caught, so none escapes
		// this method.
		for (int attemptNo = 0; attemptNo < 2; attemptNo++) {
			Response postResponse = null;

			try {
				postResponse = networkManager.openHttpPostConnection(postData);
				Utils.parseXml(postResponse.body().byteStream(), this, true);
				break;
			} catch (FileNotFoundException e) {
				L.e(e);
			} catch (IOException e) {
				L.e(e);
			} catch (SAXException e) {
				L.e(e);
			} catch (Exception e) {
				L.e(e);
			} finally {
				Utils.close(postResponse);
			}

			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e1) {
				// there is nothing to do.
			}
		}

		return associationCodeStatus;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("response")) {
			String status = atts.getValue("status");

			if (status.equals("ok")) {
				success = true;
			}
		} else if (success) {
			// Parse the association code status
			if (localName.equals("associationCode")) {
				// Read only after a response element with status ok has been seen. The last
				// associationCode element wins.
				associationCodeStatus = atts.getValue("status");
			}
		}
	}
}
