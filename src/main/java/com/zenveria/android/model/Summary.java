/*
 * Holds a channel count and a file count, read from XML attributes by getSummaryFromParser.
 */
package com.zenveria.android.model;

import org.xmlpull.v1.XmlPullParser;

public class Summary {

	private final int channelsCount;
	private final int filesCount;
	
	public Summary(int channelsCount, int filesCount) {
		this.channelsCount = channelsCount;
		this.filesCount = filesCount;
	}
	
	/**
	 * Reads the channelCount and fileCount attributes, with no namespace, from the parser's
	 * current tag. Each must hold a decimal integer; otherwise, or if the attribute is absent,
	 * Integer.valueOf throws NumberFormatException.
	 */
	public static Summary getSummaryFromParser(XmlPullParser parser){
		int channelCount = Integer.valueOf(parser.getAttributeValue(null, "channelCount"));
		int filesCount = Integer.valueOf(parser.getAttributeValue(null, "fileCount"));
		return new Summary(channelCount, filesCount);
	}
	
	public int getChannelsCount() {
		return channelsCount;
	}
	
	public int getFilesCount() {
		return filesCount;
	}
}
