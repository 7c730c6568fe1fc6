/*
 * Supplies content as the parent tag name that AbstractContentListParser works with.
 */
package com.zenveria.android.network.parser;

public class ContentListParser extends AbstractContentListParser {

	private static final String CONTENT = "content";

	@Override
	protected String getParentTag() {
		return CONTENT;
	}
}
