/*
 * Posts an API call with retries and uses itself as the SAX handler for the XML reply, reducing
 * the outcome to one string. Each attempt records the status code, the Content-Type header and the
 * raw body in a PostResponse. It then parses the body, and startElement appends "ok" or
 * "code|message" to the shared buffer retval. A failed attempt instead writes a 400x code and the
 * exception text and waits two seconds before the next try. The last attempt's text becomes the
 * parsed body.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.io.DirectByteBuffer;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.inject.Inject;

import okhttp3.Response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PostHandler extends DefaultHandler {

	public static final boolean LOG = false;

	private static final Logger L = Logger.getLogger(PostHandler.class);

	/**
	 * Outcome text shared between post and startElement. Parsing appends to it, so post must
	 * create it before any parse runs.
	 */
	private StringBuffer retval = null;

	/**
	 * Set by a fail response that carries a contentType, so that only the err element after it is
	 * recorded.
	 */
	private boolean inFail = false;

	@Inject
	transient INetworkManager networkManager;

	public PostHandler() {
		Zenveria.getComponent().inject(this);
	}

	/**
	 * With possibleTimes of zero or less the loop never runs, and the result has an empty parsed
	 * body and no status code.
	 */
	public PostResponse post(NetworkManager.ApiUrlHolder postData, int possibleTimes) {
		retval = new StringBuffer(50);
		PostResponse response = new PostResponse();

		for (int attemptNo = 0; attemptNo < possibleTimes; attemptNo++) {
			Response postResponse = null;
			// Clears the previous attempt's text, so the final parsed body reflects only the last
			// attempt.
			retval.setLength(0);

			try {
				postResponse = networkManager.openHttpPostConnection(postData);
				response.setStatusCode(postResponse.code());
				String headerContentType = postResponse.header("Content-Type");
				if (headerContentType != null) {
					response.addHeader("Content-Type", headerContentType);
				}
				// The body is read fully into memory so the same bytes can be kept as raw text and
				// then parsed.
				DirectByteBuffer bb = Utils.readFully(postResponse.body().byteStream());
				response.setBodyRaw(bb.toString());
				Utils.parseXml(bb.asInputStream(), this, true);
				// Leaving the loop on success also skips the two-second pause.
				break;
			} catch (FileNotFoundException e) {
				L.e(e);
				// FileNotFoundException is caught before its superclass IOException, so it gets
				// 4002 rather than 4000. The text is the code, a '|', then the exception's string
				// form.
				retval.append(4002).append('|').append(e);
			} catch (IOException e) {
				L.e(e);
				retval.append(4000).append('|').append(e);
			} catch (SAXException e) {
				L.e(e);
				retval.append(4001).append('|').append(e);
			} catch (Exception e) {
				L.e(e);
				retval.append(4004).append('|').append(e);
			} finally {
				Utils.close(postResponse);
			}

			// Reached only after a failed attempt, since a success breaks out of the loop first.
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e1) {
				// there is nothing to do.
			}
		}

		// Example: a reply of status="fail" contentType="x" followed by an err element with
		// code="12" and message="Bad" gives "12|Bad". A reply with neither an ok status nor a
		// recorded err gives an empty string.
		response.setBodyParsed(retval.toString());
		return response;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if ("response".equals(localName)) {
			String status = atts.getValue("status");
			String contentType = atts.getValue("contentType");
			if ("ok".equals(status)) {
				retval.append(status);
			} else if ("fail".equals(status) && contentType != null) {
				inFail = true;
			}
		} else if ("err".equals(localName) && inFail) {
			// Parse the <err> tag...
			String codeStr = atts.getValue("code");
			String msgStr = atts.getValue("message");

			retval.append(codeStr).append('|').append(msgStr);

			// Reset so that only the first err element after a fail response is appended.
			inFail = false;
		}
	}

}
