package com.zenveria.android.network.handler;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.media.viewer.MmpmPage;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for MMPM file (file with pages urls).
 */
public class MmpmHandler extends DefaultHandler {

	/**
	 * Found pages.
	 */
	private List<MmpmPage> pages = new ArrayList<MmpmPage>();

	/**
	 * Page index counter.
	 */
	private int pageIndexCounter;

	/**
	 * Flag of mmpm doc loading operation success.
	 */
	private boolean success;

	/**
	 * Cancel mmpm loading flag
	 */
	private boolean canceled = false;

	@Inject
	transient INetworkManager networkManager;
	@Inject
	transient IDatabaseManager databaseManager;

	/**
	 * Constructor.
	 */
	public MmpmHandler() {
		Zenveria.getComponent().inject(this);
	}

	/**
	 * Gets MMPM from file and parses it.
	 * @param url URL of MMPM file.
	 * @param itemId item id for saving to db.
	 * @return list of parsed urls to pages.
	 * @throws IOException if the document could not be loaded
	 * @throws SAXException exception while parsing document
	 */
	public List<MmpmPage> getMmpmFile(ItemId itemId, String url) throws SAXException, IOException {
		Response httpPostResponse = null;
		try {
			httpPostResponse = networkManager.openHttpConnection(url);

			// Reset on every call because the same instance keeps pages and the counter between
			// calls, so page indexes start at 0 again.
			pages.clear();
			pageIndexCounter = 0;
			Utils.parseXml(httpPostResponse.body().byteStream(), this);

			// success is set true only on an mmpm element, so a document without one is not saved
			// and ends in the IOException below.
			if (success) {
				databaseManager.saveMmpmFile(itemId, pages);
			}
		} catch (SAXException e) {
			// After cancel() the SAXException is swallowed. Otherwise it is logged and replaced by
			// a new one.
			if (!canceled) {
				Logger.getLogger().e(e);
				throw new SAXException("Can't load mmpm doc ");
			}
		} finally {
			Utils.close(httpPostResponse);
		}

		// A canceled parse throws before success is set, so it ends here as an IOException.
		if (!success) {
			throw new IOException("Can't load mmpm doc ");
		}
		return pages;
	}

	/**
	 * Stops parsing of XML stream.
	 */
	public void cancel() {
		// Checked only when an mmpm element starts, so a cancel after that element has passed does
		// not stop the parse.
		canceled = true;
	}

	/**
	 * @return True if the mmpm doc was parsed successfully.
	 */
	public boolean isSuccess() {
		return success;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("mmpm")) {
			if (canceled) {
				throw new SAXException("Parsing was canceled");
			}
			success = true;
		} else if (localName.equals("document")) {
			String url = atts.getValue("url");
			// Pages are numbered in document order: the first document element gets 0, the next 1.
			// url is null if the attribute is absent.
			pages.add(new MmpmPage(pageIndexCounter++, url));
		}
	}
}
